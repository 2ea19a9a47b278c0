/*
 * Tests the main screen: the course list and title, tab fragments with back and swipe, exam-tab
 * visibility per area, upload of pending point answers, and the welcome links with their web
 * screen. login, open, tab and title are package-level helpers that the feedback and settings
 * tests reuse. open returns only once the course list has rows, so callers can read the title at
 * once.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.model.UserInfo;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.BaseFragment;
import com.obdera.chinaacc.jijiao.pad.util.PointUploader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
	}

	/** Logs the member in for real (marked paid) and returns the MainActivity intent the app starts. */
	static Intent login(String uid, String area, String memberId, String password) throws Exception {
		// Marking the user paid first lets the real login go through to the main screen.
		StubServer.markPaid(uid);
		return AppTestSupport.loginToMain(area, memberId, password);
	}

	/** Opens the main screen and waits for its course list. */
	static MainActivity open(Intent intent) throws Exception {
		final MainActivity main = (MainActivity) AppTestSupport.start(intent);
		// The list fills asynchronously, and an adapter that has no rows yet does not count.
		AppTestSupport.idleUntil("the course list", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.yearList);
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return main;
	}

	static void tab(MainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.main_center_item_container)).getChildAt(index).performClick();
		// Running the main looper applies the fragment changes posted by the click before callers
		// look fragments up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(MainActivity main) {
		// The title comes from the centre pane's title bar, which names the selected course.
		return ((TextView) main.findViewById(R.id.container_center).findViewById(R.id.titlebarTextView)).getText()
				.toString();
	}

	@Test
	public void theFirstCourseIsSelectedATapSelectsAnotherAndOfflineTheStoredCoursesShow() throws Exception {
		Intent intent = login("10001", "1101", "11010001", "bj123456");
		MainActivity main = open(intent);
		FragmentManager fragments = main.getSupportFragmentManager();
		assertEquals("2015年会计人员继续教育北京市", title(main));
		// The first tab opens the course fragment. Picking the second course removes that
		// fragment, so no pane shows the old course, and opening the tab again shows C2016.
		tab(main, 0);
		((ListView) main.findViewById(R.id.yearList)).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2016年会计人员继续教育北京市", title(main));
		assertNull(fragments.findFragmentByTag("课程"));
		tab(main, 0);
		assertEquals("C2016", ((ChapterInfo) fragments.findFragmentByTag("课程").getArguments()
				.getSerializable(BaseFragment.EXTRA_KEY)).getCourseId());

		// Reopening with the same intent while offline lists both stored courses and selects the
		// first one again.
		AppTestSupport.setOnline(false);
		MainActivity offline = open(intent);
		assertEquals(2, ((ListView) offline.findViewById(R.id.yearList)).getAdapter().getCount());
		assertEquals("2015年会计人员继续教育北京市", title(offline));
	}

	@Test
	public void tabsSwitchTheRightPaneAndBackOrARightSwipePopsIt() throws Exception {
		MainActivity main = open(login("10001", "1101", "11010001", "bj123456"));
		FragmentManager fragments = main.getSupportFragmentManager();
		// Beijing has exams: the exam tab shows
		assertEquals(View.VISIBLE, ((ViewGroup) main.findViewById(R.id.main_center_item_container))
				.getChildAt(1).getVisibility());
		// Each tab shows only its own fragment and replaces the previous one, so the back stack
		// holds exactly one entry.
		String[] shown = { "课程", "考试", "课程记录" };
		for (int i = 0; i < shown.length; i++) {
			tab(main, i);
			for (String tag : shown) {
				assertEquals(tag, tag.equals(shown[i]), fragments.findFragmentByTag(tag) != null);
			}
			assertEquals(1, fragments.getBackStackEntryCount());
		}
		// Back needs both the down and the up event before it pops the pane.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, fragments.getBackStackEntryCount());

		tab(main, 0);
		int[] at = new int[2];
		main.findViewById(R.id.container_right).getLocationOnScreen(at);
		long t = SystemClock.uptimeMillis();
		// The gesture starts 10 px inside the right pane and moves 80 px right and 2 px down, a
		// horizontal swipe that pops the course fragment.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + 90, at[1] + 12, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + 90, at[1] + 12, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fragments.findFragmentByTag("课程"));
	}

	@Test
	public void theExamTabHidesWhenTheAreaHasNeitherExamNorSimulation() throws Exception {
		// Area 4403 has no exam and no simulation, so tab 1 is gone.
		MainActivity shenzhen = open(login("30001", "4403", "44030001", "sz123456"));
		assertEquals(View.GONE, ((ViewGroup) shenzhen.findViewById(R.id.main_center_item_container))
				.getChildAt(1).getVisibility());
	}

	/**
	 * Queues one point answer for user 10001 under question id tid.
	 */
	private static void answerPoint(String tid) {
		UserInfo answer = new UserInfo();
		answer.setPointTitle("知识点" + tid);
		answer.setQuestionId(tid);
		answer.setAnswer("A");
		StudyDataDao.insertExamUpload(answer, "BJ10001", "10001", "1", "2015-03-09 10:00:00", "C2015-101", "9001");
	}

	/**
	 * Counts user 10001's queued rows and closes the cursor.
	 */
	private static int pendingPoints() {
		android.database.Cursor rows = StudyDataDao.queryExamUploads("10001");
		int count = rows.getCount();
		rows.close();
		return count;
	}

	@Test
	public void enteringMainUploadsEveryPendingPointAnswerAndDeletesThem() throws Exception {
		Intent intent = login("10001", "1101", "11010001", "bj123456");
		answerPoint("70001");
		answerPoint("70002");
		// Only starting main is needed to send the queue. The wait ends once the rows are deleted,
		// and the server has them in insertion order with TID and Uid.
		AppTestSupport.start(intent);
		AppTestSupport.idleUntil("the rows deleted", new Callable<Boolean>() {
			public Boolean call() {
				return pendingPoints() == 0;
			}
		});
		List<Map<String, String>> points = StubServer.received("points");
		assertEquals(2, points.size());
		assertEquals("70001", points.get(0).get("TID"));
		assertEquals("70002", points.get(1).get("TID"));
		assertEquals("10001", points.get(1).get("Uid"));
	}

	@Test
	public void aPointAnsweredWhileTheUploadRunsStaysForTheNextUpload() throws Exception {
		login("10001", "1101", "11010001", "bj123456");
		answerPoint("70001");
		// 70002 is queued while the upload of 70001 is still running. Only the row that was sent
		// is deleted, which leaves one row and one upload.
		PointUploader.uploadPendingPoints(RuntimeEnvironment.getApplication());
		answerPoint("70002");
		AppTestSupport.idleUntil("the sent row deleted", new Callable<Boolean>() {
			public Boolean call() {
				return pendingPoints() < 2;
			}
		});
		assertEquals(1, pendingPoints());
		assertEquals(1, StubServer.received("points").size());
	}

	@Test
	public void welcomeLinksOpenTheStoredAddressesInAWebScreenThatRefreshesAndGoesBack() throws Exception {
		final MainActivity main = open(login("10001", "1101", "11010001", "bj123456"));
		// The stored preference holds four comma-separated addresses. The first link opens the
		// first one, and the phone link opens the fourth.
		main.findViewById(R.id.kuaiji_link_web).performClick();
		Intent first = AppTestSupport.nextStarted(main);
		assertEquals("http://www.school.example/", first.getStringExtra("EXTRA_URL"));
		assertEquals("http://www.school.example/,http://www.school.example/jixu/,http://www.school.example/shop/,"
				+ "http://www.school.example/m/", UserPreferences.getInstance().getString(UserPreferences.webUrlKey, ""));
		main.findViewById(R.id.jixu_link_phone).performClick();
		assertEquals("http://www.school.example/m/", AppTestSupport.nextStarted(main).getStringExtra("EXTRA_URL"));

		// The web screen loads the address from EXTRA_URL and titles itself with EXTRA_TITLE.
		WebViewActivity web = (WebViewActivity) AppTestSupport.start(first);
		WebView page = (WebView) web.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(page);
		assertEquals("http://www.school.example/", shadow.getLastLoadedUrl());
		assertEquals(first.getStringExtra("EXTRA_TITLE"), ((TextView) web.findViewById(R.id.titlebarTextView)).getText().toString());
		// the shadow calls the page callbacks but keeps no history of its own
		shadow.performSuccessfulPageLoadClientCallbacks();
		shadow.pushEntryToHistory("http://www.school.example/");
		// Refresh keeps the same page. With a single history entry the back button stays hidden; a
		// second entry shows it, and pressing it returns to the first page.
		web.findViewById(R.id.bar_action_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.school.example/", page.getUrl());
		assertEquals(View.GONE, web.findViewById(R.id.iv_web_back).getVisibility());
		page.loadUrl("http://www.school.example/jixu/");
		shadow.pushEntryToHistory("http://www.school.example/jixu/");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, web.findViewById(R.id.iv_web_back).getVisibility());
		web.findViewById(R.id.iv_web_back).performClick();
		assertEquals("http://www.school.example/", page.getUrl());
	}
}
