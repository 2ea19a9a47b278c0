/*
 * Drives the settings screen reached from the main screen to check the two ways out: logout ends
 * the session, and exit keeps it. setUp marks member 20001 paid on the stub server, so the real
 * login in each test reaches the main screen. confirm presses the positive button of the latest
 * dialog, because both flows ask for confirmation before they act.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.download.DownloadService;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseUiActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
		StubServer.markPaid("20001");
	}

	@Test
	public void logoutFromTheSettingsClearsTheLoginAndFinishesEveryScreen() throws Exception {
		// The login for area 4401 stores user 20001, as the exit test later reads back.
		Activity main = AppTestSupport.start(AppTestSupport.loginToMain("4401", "44010001", "gz123456"));
		main.findViewById(R.id.setting).performClick();
		Activity settings = AppTestSupport.start(AppTestSupport.nextStarted(main));
		settings.findViewById(R.id.setting_logout).performClick();
		confirm();
		// Logout finishes the settings screen and also the main screen below it. It empties the
		// user id and the agent id, stops the download service and starts the region screen from
		// settings.
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertEquals("", AppPreferences.getUserId());
		assertEquals("", AppPreferences.getAgentId());
		assertEquals(DownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(RegionActivity.class.getName(), AppTestSupport.nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void exitKeepsTheLoginAndTheCloseButtonOfADialogScreenOnlyClosesIt() throws Exception {
		Intent mainIntent = AppTestSupport.loginToMain("4401", "44010001", "gz123456");
		Activity main = AppTestSupport.start(mainIntent);
		main.findViewById(R.id.setting).performClick();
		Activity settings = AppTestSupport.start(AppTestSupport.nextStarted(main));
		// The title-bar action closes only the settings screen, so main must still be running.
		settings.findViewById(R.id.bar_action_iv).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(main.isFinishing());
		// Back on main also asks for confirmation. After confirming, main finishes, but the user
		// id and agent id stay stored, unlike after logout.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		assertTrue(main.isFinishing());
		assertEquals("20001", AppPreferences.getUserId());
		assertEquals("4401", AppPreferences.getAgentId());
	}

	/**
	 * Asserting that the dialog is showing makes a flow that never asked for confirmation fail
	 * here, rather than by clicking a view that is not on screen.
	 */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tv_positive).performClick();
	}
}
