/*
 * Keeps four web URLs as one comma-joined preference string and fetches them from the server.
 * fetchWebUrl passes the loaded DisplayLabels, or null on error, to the callback, then clears the
 * RequestLimiter record for the URL. It returns without calling the callback when offline or when
 * the limiter refuses. loadWebUrlConfig reads the stored string back into a DisplayLabels.
 */
package com.obdera.chinaacc.jijiao.pad.util;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.jijiao.pad.model.DisplayLabels;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.RequestLoader;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.lib.util.NetworkUtils;

/**
 * 处理webUrl
 *
 */
public abstract class WebUrlHelper {
    /**
     * Expects url1 to url4 joined by commas in that order.
     */
    public static void saveWebUrl(String urls) {
        UserPreferences.getInstance().setString(UserPreferences.webUrlKey, urls);
    }

    public static DisplayLabels loadWebUrlConfig() {
        DisplayLabels result = null;
        try {
            String stored = UserPreferences.getInstance().getString(
                    UserPreferences.webUrlKey, "");
            // An empty or missing value gives null.
            if (!TextUtils.isEmpty(stored)) {
                result = new DisplayLabels();
                // With fewer than four parts the index error is caught, and the object is returned
                // with only the fields set before it, so "a,b" fills url1 and url2. split also
                // drops trailing empty parts, so "a,b,," fills the same two.
                String[] urls = stored.split(",");
                result.url1 = urls[0];
                result.url2 = urls[1];
                result.url3 = urls[2];
                result.url4 = urls[3];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String buildWebUrl(Context context) {
        return new UrlBuilder(context).getBaseUrl(
                UrlBuilder.RequestType.REQUEST_WEBURL);
    }

    public static void fetchWebUrl(final Context context, final ResultCallback<DisplayLabels> callback) {
        final String url = buildWebUrl(context);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (!RequestLimiter.canRequest(1, url)) {
            return;
        }
        final RequestLoader<DisplayLabels> loader = new RequestLoader<DisplayLabels>(
                UrlBuilder.RequestType.REQUEST_WEBURL);
        loader.addListener(new LoadListener() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onComplete() {
                DisplayLabels labels = loader.getData();
                if (callback != null) {
                    callback.onResult(labels);
                }
                // The limiter record is cleared only after a completed load, not after an error.
                RequestLimiter.clearRecord(url);
            }
        });
        loader.reload();
    }

    public static interface ResultCallback<T> {
        void onResult(T result);
    }


}
