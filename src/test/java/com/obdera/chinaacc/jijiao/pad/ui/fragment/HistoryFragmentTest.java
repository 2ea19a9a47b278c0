/*
 * Drives the study-record tab against the stub server, with local study time written through
 * PlayerStatReporter. The test checks the sync when the tab opens, a second sync triggered by
 * pull, and the record-detail fragment reached by tapping the first courseware's row. totalMinutes
 * reads the total from the list's first child and is polled through idleUntil, so list must be set
 * before either helper runs.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import static com.obdera.chinaacc.jijiao.pad.AppTestSupport.idleUntil;
import static com.obdera.chinaacc.jijiao.pad.ui.fragment.CourseScreens.texts;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.player.record.PlayerStatReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The study-record tab of member 10001 (course 2015, 1200 s of 企业会计准则解读 on the server). */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

	private FragmentActivity main;
	/**
	 * Read by totalMinutes and pull; assigned by the test once the tab is shown.
	 */
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
		main = CourseScreens.main();
	}

	@Test
	public void recordsPerCoursewareAreSyncedOnOpenAndOnPullAndTheDetailShowsMinutesAndChapters() throws Exception {
		// study of video 1001, recorded as the player records it
		PlayerStatReporter recorder = new PlayerStatReporter(main, "10001", "C2015-101", "CW101");
		recorder.reportEventOnce("1001", 0);
		recorder.reportProgress("1001", "C2015-101", 300, "10001");

		View history = CourseScreens.tab(main, 2, "课程记录");
		list = (ExpandableListView) history.findViewById(R.id.historyListView);
		final TextView state = (TextView) history.findViewById(R.id.prompt2);
		// The server's 1200 s plus the 300 s recorded gives 1500 s, which is 25 minutes, and that
		// total appears only after the upload.
		idleUntil("the first sync", () -> "25".equals(totalMinutes()));
		assertEquals("所有学习记录已同步", state.getText().toString());
		assertEquals("[企业会计准则解读]", texts(list.getExpandableListAdapter().getGroupView(0, false, null, list)));
		assertEquals("[内部控制规范]", texts(list.getExpandableListAdapter().getGroupView(1, false, null, list)));

		// 120 s more, not yet sent.
		recorder.reportProgress("1001", "C2015-101", 120, "10001");
		pull();
		// 1500 + 120 = 1620 s, which is 27 minutes, after the sync the pull starts.
		idleUntil("the sync on pull", () -> "27".equals(totalMinutes()));

		// study not sent yet counts as local minutes
		recorder.reportProgress("1001", "C2015-101", 60, "10001");
		// Group 0 is expanded so that its child has a flat position for tapChild.
		list.expandGroup(0);
		CourseScreens.tapChild(list, 0, 0);
		View detail = CourseScreens.shown(main, "记录详情");
		final ExpandableListView chapters = (ExpandableListView) detail.findViewById(R.id.detailList);
		idleUntil("the chapters", () -> chapters.getExpandableListAdapter() != null);
		// The total stays at 27 minutes of synced time, while the unsent 60 s shows as 1 local
		// minute.
		assertEquals("[企业会计准则解读【记录】][27分钟][1分钟]", texts(detail.findViewById(R.id.courseName))
				+ texts(detail.findViewById(R.id.total)) + texts(detail.findViewById(R.id.local)));
		assertEquals("[第一章 总则][第二章 收入]", texts(chapters.getExpandableListAdapter().getGroupView(0, true, null,
				chapters)) + texts(chapters.getExpandableListAdapter().getGroupView(1, true, null, chapters)));
		assertEquals(2, chapters.getExpandableListAdapter().getChildrenCount(0));
		// the video's studied minutes add up its three sessions: 300 + 120 + 60 s
		View video = chapters.getExpandableListAdapter().getChildView(0, 0, false, null, chapters);
		// 480 s is 8 minutes. The pattern strips the leading bracket and everything from the first
		// slash, which leaves only the studied part.
		assertEquals("已学：8", texts(video.findViewById(R.id.download_status)).replaceAll("^\\[|/.*", ""));
	}

	private String totalMinutes() {
		// Returns null while no adapter is set, so the caller's equals check fails and the wait
		// goes on instead of throwing.
		if (list.getExpandableListAdapter() == null) {
			return null;
		}
		// The child view is inflated from the adapter on every call, so it reflects the current
		// data.
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		return ((TextView) child.findViewById(R.id.totalStudyTimeTextView)).getText().toString();
	}

	/** Pulls the list down past its header and lets go. */
	private void pull() {
		// All three events share one down time, as one gesture. The move to y 900 carries the
		// touch far past the header, and the release happens at the same point.
		long now = SystemClock.uptimeMillis();
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 900 },
				{ MotionEvent.ACTION_UP, 900 } }) {
			// step[0] holds the action as a float and is cast back to int.
			MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], 10, step[1], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
