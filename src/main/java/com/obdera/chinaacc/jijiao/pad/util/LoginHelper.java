/*
 * Logs a user in, either against the server or, without a network connection, against values
 * stored on the device, and reports through a LoginCallback. Online login sends the params through
 * the shared REQUEST_LOGIN request type. It maps the response code to a success, a callback
 * failure or a toast. Offline login compares the entered member ID and password with the course
 * options' remarks in order, decrypting those titled "2". It needs a uid saved under lastUidKey.
 * Both paths first reject an empty member ID or password.
 */
package com.obdera.chinaacc.jijiao.pad.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.pad.model.CourseDetail;
import com.obdera.chinaacc.jijiao.pad.model.Option;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.RequestLoader;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.KeyUtils;
import com.obdera.lib.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理登录 在线登录不通过http返回的提示为准，离线直接提示
 */
public class LoginHelper {

    /**
     * Network availability alone picks the path; the offline path never contacts the server.
     */
    public static void login(Context context, LoginParams params, LoginCallback callback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            onlineLogin(context, params, callback);
        } else {
            offlineLogin(context, params, callback);
        }
    }

    private static void onlineLogin(final Context context, LoginParams params, final LoginCallback callback) {
        String validateMsg = validateParams(params);
        if (validateMsg != null && callback != null) {
            callback.onFailure(validateMsg);
            return;
        }

        LoadingHelper.show(context, "正在登录...");
        // The request data is placed on the static REQUEST_LOGIN enum value, so it is shared
        // state. It is set before the loader for that type is built and reloaded.
        UrlBuilder.RequestType.REQUEST_LOGIN.info = new RequestInfo.Builder().setData(params).build();
        final RequestLoader<Map<String, String>> loader = new RequestLoader<Map<String, String>>(UrlBuilder.RequestType.REQUEST_LOGIN);
        loader.addListener(new LoadListener() {
            @Override
            public void onError(Throwable e) {
                LoadingHelper.dismiss(context);
                if (callback != null) {
                    callback.onFailure("登录超时,请稍后重试");
                }
            }

            @Override
            public void onComplete() {
                LoadingHelper.dismiss(context);
                Map<String, String> data = loader.getData();
                String code = data.get("code");
                // Success needs code "0", isPay "1" and OpenCourse "1"; only then does the
                // callback get the response map. Other isPay values show a toast instead of
                // calling the callback, using moreInfo when it is not empty.
                if ("0".equals(code)) {// 登录成功，判断课程权限状态
                    String isPay = data.get("isPay");
                    if ("1".equals(isPay)) {
                        String OpenCourse = data.get("OpenCourse");
                        if ("1".equals(OpenCourse)) {
                            if (callback != null) {
                                    callback.onSuccess(data);
                            }
                        } else {
                            Toast.makeText(context, "您的课程还未开通或已关闭", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("0".equals(isPay)) {
                        Toast.makeText(context, "未开通课程", Toast.LENGTH_SHORT).show();
                    } else {
                        String moreInfo = data.get("moreInfo");
                        moreInfo = TextUtils.isEmpty(moreInfo) ? "登录失败" : moreInfo;
                        Toast.makeText(context, moreInfo, Toast.LENGTH_SHORT).show();
                    }

                } else if ("-3".equals(code)) {
                    if (callback != null) {
                        callback.onFailure("用户名或密码输入错误");
                    }
                } else if ("-1".equals(code)) {
                    if (callback != null) {
                        callback.onFailure("验证错误");
                    }
                } else if ("-2".equals(code)) {
                    if (callback != null) {
                        callback.onFailure("登录信息错误");
                    }
                }
            }
        });
        loader.reload();
    }

    private static void offlineLogin(Context context, LoginParams params, LoginCallback callback) {
        Map<String, String> map = verifyCredentials(context, params);
        // An "info" entry marks failure, and its value is the message. Without one, the map holds
        // uid and, when there are options, MemberID, and is passed to onSuccess.
        if (map.containsKey("info")) {
            String info = map.get("info");
            if (callback != null) {
                callback.onFailure(info);
            }
        } else {
            if (callback != null) {
                callback.onSuccess(map);
            }
        }

    }

    private static String validateParams(LoginParams params) {
        if (params == null || TextUtils.isEmpty(params.memberId) || TextUtils.isEmpty(params.password)) {
            return "您输入的信息 有误,请重新输入";
        }
        return null;
    }

    private static Map<String, String> verifyCredentials(Context context, LoginParams params) {
        Map<String, String> map = new HashMap<String, String>();
        String message = validateParams(params);
        if (message == null) {
            // Offline login requires a stored uid. Without one, the result carries an empty info
            // and the user is told to check the network.
            String lastUid = UserPreferences.getInstance().getString(UserPreferences.lastUidKey, "");
            if (!"".equals(lastUid)) {
                map.put("uid", lastUid);
                // Option i is checked against arrays[i], so the first option is matched with the
                // member ID and the second with the password. The first mismatch stops the loop.
                List<Option> options = params.checkItems.getOptions();
                String[] arrays = new String[]{params.memberId, params.password};
                for (int i = 0; i < options.size(); i++) {
                    Option o = options.get(i);
                    String mRemark = o.getRemark();
                    if ("2".equals(o.getTitle())) {
                        try {
                            // If decryption throws, the remark is compared as stored.
                            mRemark = CryptoUtils.decrypt(KeyUtils.getKey(context), mRemark);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String remark = arrays[i];
                    map.put("MemberID", arrays[0]);
                    if (!remark.equals(mRemark)) {
                        map.put("info", "您输入的信息 有误,请重新输入");
                        return map;
                    }
                }
            } else {
                map.put("info", "");
                Toast.makeText(context, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
            }
        } else {
            map.put("info", message);
        }
        return map;
    }

    public interface LoginCallback<T> {
        void onSuccess(T result);

        void onFailure(String error);
    }

    /**
     * The string fields start as empty strings; checkItems has no default and is read only by
     * offline login.
     */
    public static class LoginParams {
        public String memberId = "";
        public String password = "";
        public String username = "";
        public CourseDetail checkItems;
    }
}
