/*
 * Exercises the course tab against the stub server. setUp logs member 10001 in through
 * CourseScreens.main, and each test then reaches the courseware list, the chapter page or the sync
 * bar through CourseScreens' helpers. Study time is written through PlayerStatReporter and
 * downloads through CourseDownloadDao, so the assertions see what the screens build from the
 * database together with the server's answers. The chapter fragment is looked up by its tag.
 * Popping it off the back stack before reopening it makes the list load again.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import static com.obdera.chinaacc.jijiao.pad.AppTestSupport.idleUntil;
import static com.obdera.chinaacc.jijiao.pad.ui.fragment.CourseScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.download.CourseDownloadDao;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.chinaacc.jijiao.pad.player.PlayController;
import com.obdera.chinaacc.jijiao.pad.player.record.PlayerStatReporter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The course tab of member 10001: coursewares, their chapters and the study-time sync. */
@RunWith(RobolectricTestRunner.class)
public class CourseListFragmentTest {

	private FragmentActivity main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		// The database is opened before the login, because the DAOs used in the tests read and
		// write it.
		AppTestSupport.openDatabase();
		main = CourseScreens.main();
	}

	@Test
	public void coursewaresAreListedWithTheLastPlayedAndOnlyOneOpenOnMobileOpensItsChapters() throws Exception {
		// A 60-second progress report on video 1001 of CW101 makes that courseware the last
		// played. That is why row 0 is expected to carry the play02 icon and row 1 the play01
		// icon.
		new PlayerStatReporter(main, "10001", "C2015-101", "CW101").reportProgress("1001", "C2015-101", 60, "10001");
		ListView list = CourseScreens.coursewares(main);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("[企业会计准则解读][]", texts(row));
		assertEquals(R.drawable.download_list_icon_play02, icon(row));
		row = list.getAdapter().getView(1, null, list);
		assertEquals("[内部控制规范][]", texts(row));
		assertEquals(R.drawable.download_list_icon_play01, icon(row));

		// Row 1 is a courseware that has not been opened. Tapping it is expected to show a toast
		// and to add no chapter fragment.
		list.performItemClick(null, 1, 1);
		// Idling the main looper lets the work queued by the click run before the toast and the
		// fragment manager are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("课程暂未开通,请时常关注", ShadowToast.getTextOfLatestToast());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("章节"));

		CourseScreens.chapters(main, 0);
		assertEquals("[企业会计准则解读【目录】]", texts(main.getSupportFragmentManager().findFragmentByTag("章节")
				.getView().findViewById(R.id.nameTextView)));
	}

	@Test
	public void chaptersBringTheirPointsAndDownloadStateAndPlayOpensThePlayerOnTheTappedVideo() throws Exception {
		CourseScreens.coursewares(main);
		ExpandableListView list = CourseScreens.chapters(main, 0);
		// Group 0 is the first chapter. Child (1, 0) is the first video of the second chapter, and
		// its last text view reads 0%.
		assertEquals("[第一章 总则]", texts(list.getExpandableListAdapter().getGroupView(0, true, null, list)));
		assertEquals("[第三讲 收入准则][][0%]", texts(list.getExpandableListAdapter().getChildView(1, 0, true, null,
				list)));
		// 20 of 31 minutes: the server holds 1200 s of study, and the courseware's videos last 10
		// + 12 + 9 minutes.
		assertEquals("[本课程已学：20分钟／31分钟]", texts(main.getSupportFragmentManager().findFragmentByTag("章节")
				.getView().findViewById(R.id.downloadTypeView)));
		// Opening the chapters stores one knowledge point for video 1001, at 120 s.
		assertEquals(Arrays.asList(120), StudyDataDao.getKnowledgePointTimes("1001"));

		// video 1002 downloaded (recorded as the download service records it); the list opened again merges that
		CourseDownloadDao downloads = new CourseDownloadDao(main);
		downloads.addDownload("CW101", "1002", 0, "10001", "/sdcard/CW101/1002");
		downloads.markDownloaded("CW101", "1002");
		// Popping the chapter fragment and tapping row 0 again rebuilds the list, so the download
		// recorded after the first load is merged in.
		main.getSupportFragmentManager().popBackStackImmediate();
		// Taps video 1002, the second child of chapter 0.
		CourseScreens.tapChild(CourseScreens.chapters(main, 0), 0, 1);

		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		// The intent carries the tapped item's course and courseware ids, the courseware base URL,
		// the course id, the courseware name, the chapter id and the video id.
		assertEquals(Arrays.asList("C2015-101", "CW101", "http://v.videohost.example:8080/cware/101/", "S2015",
				"企业会计准则解读", "CH1011", "1002"), Arrays.asList(play.getStringExtra("cwID"),
				play.getStringExtra("cwareID"), play.getStringExtra("cwareUrl"), play.getStringExtra("courseID"),
				play.getStringExtra("cwareName"), play.getStringExtra("videoChapterID"),
				play.getStringExtra("videoID")));
		// The chapter list travels as a serializable ArrayList, which is why the cast is
		// unchecked.
		@SuppressWarnings("unchecked")
		VideoDetail video = ((ArrayList<VideoChapter>) play.getSerializableExtra("videoChapters")).get(0)
				.getVideos().get(1);
		// Video 1002 in the intent reflects the download: status 1 and the path recorded above.
		assertEquals(Arrays.asList("1002", 1, 0, "/sdcard/CW101/1002"), Arrays.asList(video.getFileName(),
				video.getStatus(), video.getMediaType(), video.getPath()));
	}

	@Test
	public void syncUploadsTheLocalStudyTimeDeletesItAndReloadsTheServersTotals() throws Exception {
		// five minutes of video 1001, recorded as the player records them
		PlayerStatReporter recorder = new PlayerStatReporter(main, "10001", "C2015-101", "CW101");
		// The event is reported before the progress, in the same order the player records them.
		recorder.reportEventOnce("1001", 0);
		recorder.reportProgress("1001", "C2015-101", 300, "10001");

		// The sync bar and its button hang off the root view, not off the list, so they are looked
		// up from there.
		final View courses = CourseScreens.coursewares(main).getRootView();
		final TextView sync = (TextView) courses.findViewById(R.id.upLoadingButton);
		assertEquals(View.VISIBLE, courses.findViewById(R.id.upLoadingLayout).getVisibility());
		assertEquals("有未同步的记录，点击同步", sync.getText().toString());
		sync.performClick();
		// The sync runs asynchronously, so the test waits for the button's success text rather
		// than for a fixed time.
		idleUntil("the sync", () -> "课程记录已同步".equals(sync.getText().toString()));
		// After the upload, no local results remain for member 10001.
		assertFalse(StudyDataDao.hasResults("10001"));
		// the server's total: 1200 s before, plus the 300 s sent
		assertEquals(1500, StudyDataDao.getStudyTime("10001", "C2015-101"));
		// The bar is hidden separately from the text change, so it gets its own wait.
		idleUntil("the sync bar hidden", () -> courses.findViewById(R.id.upLoadingLayout).getVisibility() == View.GONE);
	}

	/**
	 * Returns the resource id that the last-played image's drawable was created from, read through
	 * its Robolectric shadow, because the drawables themselves cannot be compared.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.lastPlayImageView)).getDrawable()).getCreatedFromResId();
	}
}
