/*
 * Tests the settings screen opened from a logged-in main screen that setUp builds for every test:
 * the head with the member and the days left, the avatar picked from the gallery, the download and
 * play options with the folder picker, the update check, the about screen's hidden switch, and the
 * consultation page. row and text reach views by container and child index, so the tests depend on
 * the order of rows in each container.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.chinaacc.jijiao.pad.util.ImageCache;
import com.obdera.frame.cwarepackage.download.config.DownloadConfig;
import com.obdera.frame.player.PlayerSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Kept so that openSettings and the consult button can use it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
		main = MainActivityTest.open(MainActivityTest.login("10001", "1101", "11010001", "bj123456"));
	}

	private SettingActivity openSettings() throws Exception {
		main.findViewById(R.id.setting).performClick();
		return (SettingActivity) AppTestSupport.start(AppTestSupport.nextStarted(main));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View row(Activity activity, int container, int row) {
		return ((ViewGroup) activity.findViewById(container)).getChildAt(row);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theHeadShowsTheMemberTheDaysLeftAndTheNewAvatar() throws Exception {
		// C2016 ends 2099/12/31 (the first course, C2015, has ended: the head then shows 29 days)
		((ListView) main.findViewById(R.id.yearList)).performItemClick(null, 1, 1);
		SettingActivity settings = openSettings();
		assertEquals("BJ10001,加油", text(settings, R.id.tv_username));
		// The count is taken from today, so the assertion stays right as time passes.
		assertEquals("距离关课还有:  " + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2099, 12, 31)) + "天",
				text(settings, R.id.tv_endday));

		// Tapping the avatar opens a popup whose local entry asks for a content result. The test
		// then serves a 400x300 PNG under a content address and returns it as the result.
		settings.findViewById(R.id.cicleimageview).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.rl_local).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] picture = png.toByteArray();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(settings.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
			public InputStream get() {
				return new ByteArrayInputStream(picture);
			}
		});
		shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertNotNull(((ImageView) settings.findViewById(R.id.cicleimageview)).getDrawable());
		// kept at most 100x100, in the picture's proportions
		Bitmap avatar = ImageCache.getInstance().loadBitmap("10001");
		assertEquals(100, avatar.getWidth());
		assertEquals(75, avatar.getHeight());
	}

	@Test
	public void downloadAndPlaySettingsAreStoredAndThePickedFolderIsShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With Robolectric's 4096-byte blocks, 25600 available blocks make 104857600 bytes, shown
		// as 100M on download row 0.
		ShadowStatFs.registerStats("/tmp", 100000, 30000, 25600); // 100 MB free
		SettingActivity settings = openSettings();
		((CheckBox) row(settings, R.id.container_down, 1).findViewById(R.id.settingitem_cb)).toggle();
		assertFalse(AppSettings.isDownloadOnlyInWifi());
		row(settings, R.id.container_down, 2).performClick();
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb2)).setChecked(true);
		assertEquals(1, AppSettings.getDownloadMediaType());
		assertEquals("音频", text(row(settings, R.id.container_down, 2), R.id.tv_right));
		((CheckBox) row(settings, R.id.container_play, 0).findViewById(R.id.settingitem_cb)).toggle();
		assertFalse(AppSettings.isPlayOnlyInWifi());
		row(settings, R.id.container_play, 1).performClick();
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb2)).setChecked(true);
		assertEquals(1, AppSettings.getPlayMode());
		assertEquals("音频", text(row(settings, R.id.container_play, 1), R.id.tv_right));

		// Row 3 opens the folder picker for a result. The entry titled tmp is picked, and the
		// picker's result is handed back to settings by hand.
		row(settings, R.id.container_down, 3).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		PathActivity path = (PathActivity) AppTestSupport.start(pick.intent);
		ListView folders = (ListView) path.findViewById(R.id.folderListView);
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			if ("tmp".equals(((Map<?, ?>) folders.getAdapter().getItem(i)).get("title"))) {
				folders.performItemClick(null, i, i);
			}
		}
		assertEquals("当前路径：/tmp", text(path, R.id.pathTextView));
		path.findViewById(R.id.bar_action_iv).performClick();
		assertTrue(path.isFinishing());
		shadowOf(settings).receiveResult(pick.intent, shadowOf(path).getResultCode(), shadowOf(path).getResultIntent());
		assertEquals(settings.getString(R.string.setting_download_path, "/tmp"),
				text(row(settings, R.id.container_down, 3), R.id.tv_path));
		assertEquals("100M", text(row(settings, R.id.container_down, 0), R.id.tv_right));
	}

	@Test
	public void updateCheckAboutAndConsultation() throws Exception {
		SettingActivity settings = openSettings();
		row(settings, R.id.container_other, 0).performClick();
		// Other dialogs can be the latest first, so the wait is for an AlertDialog. Its positive
		// button starts the download address.
		AppTestSupport.idleUntil("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("http://downloads.example/app.apk", AppTestSupport.nextStarted(settings).getDataString());

		row(settings, R.id.container_other, 1).performClick();
		AboutActivity about = (AboutActivity) AppTestSupport.start(AppTestSupport.nextStarted(settings));
		assertEquals("V1.0", text(about, R.id.tv_version));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		try {
			// Five logo taps turn the encode mode on. The sixth shows the toast and turns off both
			// the player encode mode and download encryption.
			for (int i = 0; i < 5; i++) {
				about.findViewById(R.id.logo).performClick();
			}
			assertTrue(PlayerSettings.getInstance().isEncodeMode());
			about.findViewById(R.id.logo).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("已开启隐藏功能", ShadowToast.getTextOfLatestToast());
			assertFalse(PlayerSettings.getInstance().isEncodeMode() || DownloadConfig.isEncrypted());
		} finally {
			// both settings are static: later tests expect the default
			AppSettings.applyDownloadMode(true);
		}

		// The consult button lives on main and opens the consultation page.
		main.findViewById(R.id.consult).performClick();
		Activity consult = AppTestSupport.start(AppTestSupport.nextStarted(main));
		assertEquals("咨询与服务", text(consult, R.id.titlebarTextView));
	}
}
