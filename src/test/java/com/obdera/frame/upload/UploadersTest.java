package com.obdera.frame.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Process;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.request.RequestLimiter;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadersTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("userprefs", Context.MODE_PRIVATE);
	}

	private static Map<String, String> received(final String what) throws Exception {
		AppTestSupport.idleUntil(what, new Callable<Boolean>() {
			public Boolean call() {
				return !StubServer.received(what).isEmpty();
			}
		});
		return StubServer.received(what).get(0);
	}

	@Test
	public void useTimePhoneInfoAndMemberLevelAreSentAndTheirStateIsUpdated() throws Exception {
		prefs.edit().putLong("PREFERENCE_USE_TIME", 3600).putBoolean("PREFERENCE_UPLOAD_MEMBERLEVEL", true).commit();
		new UseTimeUploader(app).uploadUseTime("3600");
		assertEquals("3600", received("useTime").get("totaltime"));
		AppTestSupport.idleUntil("the use time reset", new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getLong("PREFERENCE_USE_TIME", -1) == 0;
			}
		});

		new PhoneInfoUploader(app).uploadPhoneInfo("wifi#120,4g#30,broken");
		JSONObject content = new JSONObject(received("phoneInfo").get("content"));
		assertEquals(2, content.getJSONArray("apprun").length());
		assertEquals("4g", content.getJSONArray("apprun").getJSONObject(1).getString("network"));
		assertEquals("1", content.getJSONObject("phone").getString("platform"));
		AppTestSupport.idleUntil("the phone info marked sent", new Callable<Boolean>() {
			public Boolean call() {
				return !RequestLimiter.canRequest(1, "/batchUploadBaseInfo.shtm");
			}
		});

		// a member is logged in (the frame's flag) and the build names its member level
		UserPreferences.getInstance().setBoolean(UserPreferences.isLoginKey, true);
		Bundle meta = new Bundle();
		meta.putString("memberLevel", "3");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		new MemberLevelUpdater(app).updateMemberLevel();
		assertEquals("3", received("memberLevel").get("memberLevel"));
		AppTestSupport.idleUntil("the member level marked sent", new Callable<Boolean>() {
			public Boolean call() {
				return !prefs.getBoolean("PREFERENCE_UPLOAD_MEMBERLEVEL", true);
			}
		});
	}

	@Test
	public void aRefusedSignatureSaysSoOpensTheOfficialDownloadAndExits() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };
		// a plain host screen, registered as the app's screens register themselves (BaseUiActivity)
		final Activity screen = Robolectric.setupActivity(Activity.class);
		((BaseApplication) app).getActivityManager().addActivity(screen);
		new SignChecker(screen).checkSign();
		AppTestSupport.idleUntil("the app closed", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请使用官方客户端！", ShadowToast.getTextOfLatestToast());
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://downloads.example/app.apk", download.getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(RequestLimiter.canRequest(1, "/checkSign.shtm"));
	}
}
