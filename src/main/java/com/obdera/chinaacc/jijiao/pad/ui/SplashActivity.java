/*
 * Decides where the app starts after the splash. It first requests a web URL and a token, then
 * compares the stored version code with the installed one. A changed version opens GuideActivity.
 * Otherwise, a saved agent id and last user id lead to a silent login with credentials from the
 * QUERY_LOGINTYPE query. A login answering code 0, isPay 1 and OpenCourse 1 saves the user and
 * opens MainActivity with the saved region. Every other outcome opens RegionActivity: no saved
 * ids, no network, an error or a refused login. Each route finishes the splash.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.RegionDao;
import com.obdera.chinaacc.jijiao.pad.db.SchemaUpgrader;
import com.obdera.chinaacc.jijiao.pad.loader.EmptyLoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.ListLoader;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.RequestLoader;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.CourseDetail;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.chinaacc.jijiao.pad.model.Option;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.chinaacc.jijiao.pad.util.LoginHelper;
import com.obdera.chinaacc.jijiao.pad.util.WebUrlHelper;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.cwarepackage.download.DownloadUtils;
import com.obdera.frame.upload.TokenFetcher;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.KeyUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.widget.ToastUtils;

import java.util.List;
import java.util.Map;

/** 闪屏页 */
public class SplashActivity extends BaseSplashActivity {
	/**
	 * Message what 1 opens GuideActivity and 2 opens RegionActivity. Other values are ignored but
	 * still reported as handled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				openActivity(GuideActivity.class);
				break;
			case 2:
				openActivity(RegionActivity.class);
				break;
			}
			return true;
		}
	});

	@Override
	protected void startNavigation() {
		WebUrlHelper.fetchWebUrl(this, null);
		// The token callback is empty, so the navigation below does not wait for it.
		new TokenFetcher() {
			
			@Override
			public void onTokenReceived() {
				
			}
		}.requestToken(context);
		// checkVersionChanged also stores the current code. A first install stores 0 against, say,
		// 5 and shows the guide; the next launch compares 5 with 5 and skips it.
		if (checkVersionChanged()) {
			postStep(1, 200);
		} else {

			String agentIdStr = UserPreferences.getInstance().getString(
					UserPreferences.agentIdKey, "");
			String lastUidStr = UserPreferences.getInstance().getString(
					UserPreferences.lastUidKey, "");
			// Both saved values must be non-empty; otherwise the user picks a region again.
			if (!TextUtils.isEmpty(agentIdStr)
					&& !TextUtils.isEmpty(lastUidStr)) {
				// The agent id is restored first, so RegionDao.getRegion later looks up this
				// agent's region.
				AppPreferences.setAgentId(agentIdStr);
				final ListLoader loader = new ListLoader<CourseDetail>(
						UrlBuilder.QueryType.QUERY_LOGINTYPE);
				loader.addListener(new EmptyLoadListener() {
					@Override
					public void onComplete() {
						List<CourseDetail> details = (List<CourseDetail>) loader.getData();
						if (details != null && !details.isEmpty()) {
							// Only the first CourseDetail is used for the login.
							loginWithDetail(details.get(0));
						} else {
							postStep(2, 200);
						}
					}
				});
				loader.reload();
			} else {
				postStep(2, 200);
			}
		}
	}

	private void loginWithDetail(CourseDetail detail) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				final LoginHelper.LoginParams params = new LoginHelper.LoginParams();
				String userName = "";
				String password = "";
				List<Option> options = detail.getOptions();
				// Option 0 holds the user name in its remark and option 1 the password. A list
				// with a single option makes get(1) throw, and the outer catch turns that into
				// step 2.
				if (options != null && !options.isEmpty()) {
					userName = options.get(0).getRemark();
					Option passwordOption = options.get(1);
					password = passwordOption.getRemark();
					// title=2，密码是加密的，否则密码是明文
					if ("2".equals(passwordOption.getTitle())) {
						// A failed decryption is only printed, and the login goes ahead with the
						// password in its stored form.
						try {
							password = CryptoUtils
									.decrypt(KeyUtils.getKey(this), password);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				params.memberId = userName;// 工号
				params.password = password;// 密码
				params.username = detail.getLoginUrl();// 用户名
				// The loader is built from the request type alone, so the parameters travel
				// through this field on the shared REQUEST_LOGIN constant. Any other user of that
				// constant sees them.
				UrlBuilder.RequestType.REQUEST_LOGIN.info = new RequestInfo.Builder()
						.setData(params).build();
				final RequestLoader<Map<String, String>> loader = new RequestLoader<Map<String, String>>(
						UrlBuilder.RequestType.REQUEST_LOGIN);
				loader.addListener(new LoadListener() {

					@Override
					public void onError(Throwable error) {
						postStep(2, 200);
					}

					@Override
					public void onComplete() {
						Map<String, String> map = loader.getData();
						if (map != null && !map.isEmpty()) {
							String code = map.get("code");
							String isPay = map.get("isPay");
							String isOpen = map.get("OpenCourse");
							// The three values are compared as exact strings, so code 0 with isPay
							// 0 still leads to region selection.
							if ("0".equals(code) && "1".equals(isPay)
									&& "1".equals(isOpen)) {
								saveUserInfo(map);
								MediaFile region = RegionDao
										.getRegion(AppPreferences.getAgentId());
								// Unlike the Handler steps, this opens MainActivity at once with
								// no delay.
								openActivity(MainActivity.class, region);
							} else {
								postStep(2, 200);
							}
						} else {
							postStep(2, 200);
						}

					}

				});
				loader.reload();
			} catch (Exception ex) {
				postStep(2, 200);
				ex.printStackTrace();
			}

		} else {
			// 没网络，直接跳转
			postStep(2, 200);
		}
	}

	protected void saveUserInfo(Map<String, String> result) {
		// The uid and MemberID come from the login response, and a missing key passes null to the
		// setter.
		AppPreferences.setUserId(result.get("uid"));
		AppPreferences.setMemberId(result.get("MemberID"));
		UserPreferences.getInstance().setBoolean(UserPreferences.isLoginKey, true);
	}

	/**
	 * A null region adds no extra. finish follows startActivity so back does not return to the
	 * splash.
	 */
	private void openActivity(Class<?> cls, MediaFile region) {
		Intent intent = new Intent(this, cls);
		if (region != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(RegionActivity.EXTRA_REGION, region);
			intent.putExtras(bundle);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.transit_fragment_open, R.anim.anim_left_out);
		finish();
	}

	private void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	private void postStep(int step, long delay) {
		handler.sendMessageDelayed(handler.obtainMessage(step), delay);
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.splash_layout);
	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void findViews() {
	}

	private boolean checkVersionChanged() {
		boolean versionChanged = false;
		// If the version lookup throws, 1 is compared with the stored value. The stored default of
		// 0 means a first run always counts as changed.
		int currentCode = 1;
		try {
			currentCode = DeviceInfo.getVersionCode(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (UserPreferences.getInstance().getInt(
				UserPreferences.versionCodeKey, 0) != currentCode) {
			UserPreferences.getInstance().setInt(
					UserPreferences.versionCodeKey, currentCode);
			versionChanged = true;
		} else {
			versionChanged = false;
		}
		return versionChanged;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// The storage check only shows a toast and never stops startup.
		checkSdCard();
		runUpgrade(new SchemaUpgrader(context));
	}

	 private void checkSdCard() {
	 if (!DownloadUtils.isStorageAvailable()) {
	 ToastUtils.showToast(context,
	 "没有SD卡或可用空间影响正常使用，请检查SD卡或释放空间");
	 }
	 }
}
