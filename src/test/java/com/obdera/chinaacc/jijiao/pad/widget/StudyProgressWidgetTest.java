/*
 * Checks the study-progress ring on MainActivity and the trainer button. The first test goes from
 * the empty state through the course tab and the chapter page, which stores three videos in
 * COURSE_VIDEO. It then writes ten minutes of study directly through StudyDataDao and expects the
 * ring, its labels and the continue button to follow. shown idles the main looper before looking a
 * fragment up, so earlier clicks have taken effect.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.player.PlayController;
import com.obdera.chinaacc.jijiao.pad.ui.MainActivity;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.CourseScreens;
import com.obdera.frame.db.DbHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyProgressWidgetTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
		main = (MainActivity) CourseScreens.main();
	}

	private Fragment shown(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void theRingShowsTheLastStudiedCoursewareAndContinueOpensThePlayerOnIt() throws Exception {
		// The ring's sweepAngle field is read directly in the assertion below.
		ProgressCircle ring = (ProgressCircle) main.findViewById(R.id.circle);
		assertEquals("选择课程", ((TextView) main.findViewById(R.id.desc)).getText().toString());
		// With no study yet, continue opens the course tab rather than the player.
		main.findViewById(R.id.continue_layout).performClick();
		final ListView cwares = (ListView) shown("课程").getView().findViewById(R.id.cwareListView);
		AppTestSupport.idleUntil("the coursewares", new Callable<Boolean>() {
			public Boolean call() {
				return cwares.getAdapter() != null && cwares.getAdapter().getCount() > 0;
			}
		});
		// the chapter page stores the courseware's videos (10 + 12 + 9 minutes)
		cwares.performItemClick(null, 0, 0);
		// Polls the row count of COURSE_VIDEO until it reaches the courseware's three videos,
		// closing the cursor on every poll.
		AppTestSupport.idleUntil("the videos stored", new Callable<Boolean>() {
			public Boolean call() {
				android.database.Cursor videos = DbHelper.getInstance().rawQuery("select * from COURSE_VIDEO", null);
				int count = videos.getCount();
				videos.close();
				return count == 3;
			}
		});
		// what the player records after ten minutes of video 1001
		StudyDataDao.insertResultAll("1001", "C2015-101", 600, AppPreferences.getUserId());
		// The main looper is idled so the screen can pick up the row written directly to the
		// database.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("继续学习", ((TextView) main.findViewById(R.id.desc)).getText().toString());
		assertEquals("第一讲 会计准则概述", ((TextView) main.findViewById(R.id.lastname)).getText().toString());
		// 10 studied of 31 total minutes: 10 / 31 × 360 ≈ 116.13 degrees, within 0.01.
		assertEquals(10f / 31 * 360, ring.sweepAngle, 0.01);

		// Now continue opens the player on the last studied video, 1001 in chapter CH1011.
		main.findViewById(R.id.continue_layout).performClick();
		Intent play = AppTestSupport.nextStarted(main);
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		assertEquals("C2015-101", play.getStringExtra("cwID"));
		assertEquals("CH1011", play.getStringExtra("videoChapterID"));
		assertEquals("1001", play.getStringExtra("videoID"));
	}

	@Test
	public void theTrainerOpensTheInstructionsOfTheSelectedCourse() throws Exception {
		main.findViewById(R.id.iv_train).performClick();
		final Fragment panel = shown("培训说明");
		// The instructions are filled in asynchronously, so the test waits for non-empty text.
		AppTestSupport.idleUntil("the instructions", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) panel.getView().findViewById(R.id.content)).getText().length() > 0;
			}
		});
		// the course's own text (its sid), not the area's
		assertEquals("本课程含两个课件，学完后可参加考试。",
				((TextView) panel.getView().findViewById(R.id.content)).getText().toString().trim());
	}
}
