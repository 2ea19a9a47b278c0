/*
 * Drives SplashActivity through a first launch and through later launches, and checks which screen
 * it starts each time. The first test runs the application's onCreate with storage mounted. It
 * checks what that start leaves behind: the download directory, the device key, the database
 * schema, and the fetched web URL and private key. It then pages through the guide. The second
 * test stores a real login and checks both the route to the main screen and the fallback once the
 * stub server is reset. startedBySplash builds a fresh SplashActivity on every call, so each call
 * is a separate launch that sees the preferences left by earlier steps.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.chinaacc.jijiao.pad.preferences.AppConfig;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.prefs.UserPrefs;
import com.obdera.lib.util.KeyUtils;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@Test
	public void firstStartPreparesTheAppAndGoesThroughTheGuideToTheRegions() throws Exception {
		// Storage has to report mounted before onCreate runs, or the download directory asserted
		// below could not exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().onCreate();
		Intent guide = startedBySplash();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "jijiao/download").isDirectory());
		assertEquals(KeyUtils.getKey(RuntimeEnvironment.getApplication()), AppConfig.deviceKey);
		DbHelper.getInstance().rawQuery("select * from BASE_REGION", null).close(); // the schema is there
		// The web URL and the private key arrive asynchronously, so the test idles until both
		// preferences are non-empty instead of asserting at once.
		AppTestSupport.idleUntil("web links and token", new Callable<Boolean>() {
			public Boolean call() {
				return !UserPreferences.getInstance().getString(UserPreferences.webUrlKey, "").isEmpty()
						&& !UserPrefs.getInstance().getPrivateKey().isEmpty();
			}
		});
		GuideActivity activity = (GuideActivity) AppTestSupport.start(guide);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_viewpager);
		// The loop starts at page 1 and steps to the last page; the next assertion expects
		// RegionActivity to have been started once the last page is reached.
		for (int i = 1; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
		}
		assertEquals(RegionActivity.class.getName(), AppTestSupport.nextStarted(activity).getComponent().getClassName());
		// A later launch goes straight to the regions, so the guide is not shown again.
		assertEquals(RegionActivity.class.getName(), startedBySplash().getComponent().getClassName());
	}

	@Test
	public void laterStartWithAStoredLoginOpensMainAndAnyFailureTheRegions() throws Exception {
		// One launch happens before the login, so the launch under test is not a first start.
		startedBySplash();
		StubServer.markPaid("30001");
		AppTestSupport.loginToMain("4403", "44030001", "sz123456");
		// Only the flag is cleared and the stored credentials stay, yet the splash is still
		// expected to reach MainActivity and to set UserPrefs' login state.
		UserPreferences.getInstance().setBoolean(UserPreferences.isLoginKey, false); // a login stored before the flag
		Intent main = startedBySplash();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(UserPrefs.getInstance().isLogin());
		// The region extra is the one for the login's area code 4403.
		assertEquals("深圳市", ((MediaFile) main.getSerializableExtra(RegionActivity.EXTRA_REGION)).getName());
		StubServer.reset();
		// With the stub server reset, the stored login no longer succeeds, and the splash is
		// expected to fall back to RegionActivity.
		assertEquals(RegionActivity.class.getName(), startedBySplash().getComponent().getClassName());
	}

	/**
	 * Builds a new SplashActivity through setup on every call and returns the intent that it
	 * started.
	 */
	private static Intent startedBySplash() throws Exception {
		return AppTestSupport.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}
}
