/*
 * Drives the upload helpers against the in-process StubServer and checks both what reached it and
 * the local state each helper leaves behind. The requests complete asynchronously, so every check
 * waits through AppTestSupport.idleUntil for a condition instead of asserting at once. The
 * member-level test logs in through the real screens first, and the signature test installs a
 * different signing certificate before the check runs.
 */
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
import android.os.Process;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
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
import org.robolectric.shadows.ShadowDialog;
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

	/**
	 * Waits until the stub has recorded a request under this name, then returns the parameters of
	 * the first one; later requests of the same kind are not looked at.
	 */
	private static Map<String, String> received(final String what) throws Exception {
		AppTestSupport.idleUntil(what, new Callable<Boolean>() {
			public Boolean call() {
				return !StubServer.received(what).isEmpty();
			}
		});
		return StubServer.received(what).get(0);
	}

	@Test
	public void useTimeAndPhoneInfoAreSentAndTheirStateIsUpdated() throws Exception {
		prefs.edit().putLong("PREFERENCE_USE_TIME", 3600).commit();
		new UseTimeUploader(app).uploadUseTime("3600");
		assertEquals("3600", received("useTime").get("totaltime"));
		// Polled rather than read once, since the reset comes only after the asynchronous request
		// has been handled.
		AppTestSupport.idleUntil("the use time reset", new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getLong("PREFERENCE_USE_TIME", -1) == 0;
			}
		});

		// Three comma-separated network#seconds entries with a malformed last one; the assertions
		// below expect two apprun items, the second being 4g, so "broken" must be dropped.
		new PhoneInfoUploader(app).uploadPhoneInfo("wifi#120,4g#30,broken");
		JSONObject content = new JSONObject(received("phoneInfo").get("content"));
		assertEquals(2, content.getJSONArray("apprun").length());
		assertEquals("4g", content.getJSONArray("apprun").getJSONObject(1).getString("network"));
		assertEquals("1", content.getJSONObject("phone").getString("platform"));
		AppTestSupport.idleUntil("the phone info marked sent", new Callable<Boolean>() {
			public Boolean call() {
				// The upload records its path in RequestLimiter, so this check turns false once it
				// is done.
				return !RequestLimiter.canRequest(1, "/batchUploadBaseInfo.shtm");
			}
		});
	}

	@Test
	public void theManifestsMemberLevelIsSentWhileAMemberIsLoggedInOnly() throws Exception {
		AppTestSupport.openDatabase();
		// The stub marks 20001 as paid before logging in, and memberLevel "1" is then expected for
		// the logged-in member.
		StubServer.markPaid("20001");
		Activity main = AppTestSupport.start(AppTestSupport.loginToMain("4401", "44010001", "gz123456"));
		new MemberLevelUpdater(app).updateMemberLevel();
		assertEquals("1", received("memberLevel").get("memberLevel"));
		AppTestSupport.idleUntil("the member level marked sent", new Callable<Boolean>() {
			public Boolean call() {
				return !prefs.getBoolean("PREFERENCE_UPLOAD_MEMBERLEVEL", true);
			}
		});

		// Logs out through the settings screen and its confirmation dialog, so the next
		// updateMemberLevel runs with no member logged in.
		main.findViewById(R.id.setting).performClick();
		Activity settings = AppTestSupport.start(AppTestSupport.nextStarted(main));
		settings.findViewById(R.id.setting_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
		new MemberLevelUpdater(app).updateMemberLevel();
		final int[] queued = { 0 };
		// cancelAll only walks the queue here: the filter counts requests tagged
		// AUpdateAppMemberLevel and returns false, so nothing is cancelled.
		BaseApplication.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> request) {
				queued[0] += "AUpdateAppMemberLevel".equals(request.getTag()) ? 1 : 0;
				return false; // counts, cancels none
			}
		});
		assertEquals(0, queued[0]);
	}

	@Test
	public void aRefusedSignatureSaysSoOpensTheOfficialDownloadAndExits() throws Exception {
		// Replaces the package's signatures with an arbitrary one; the stub answers checkSign with
		// a refusal and a download path.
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
		// Runs the main looper's pending tasks so the toast is shown before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请使用官方客户端！", ShadowToast.getTextOfLatestToast());
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://downloads.example/app.apk", download.getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The refused check is still recorded, so canRequest answers false for its path within a
		// day.
		assertFalse(RequestLimiter.canRequest(1, "/checkSign.shtm"));
	}
}
