/*
 * Navigation helpers shared by the UI tests. main logs member 10001 in and waits for the course
 * list. tab clicks a bottom tab and returns the fragment view through shown, and coursewares and
 * chapters each go one screen deeper. Every wait goes through AppTestSupport.idleUntil with a
 * named condition, so callers get views whose adapters are already filled. texts flattens a view
 * tree into bracketed strings, so a whole row can be compared in one assertion.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import static com.obdera.chinaacc.jijiao.pad.AppTestSupport.idleUntil;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;

import stubserver.StubServer;

/**
 * Test helper: the main screen of member 10001 (marked paid) after a real login, its bottom tabs and the screens the
 * course tab opens (course 2015: coursewares 企业会计准则解读 and 内部控制规范).
 */
public final class CourseScreens {

	/**
	 * Only static helpers; never instantiated.
	 */
	private CourseScreens() {
	}

	public static FragmentActivity main() throws Exception {
		// The paid mark is set on the stub server before logging in, so the login already sees it.
		StubServer.markPaid("10001");
		final FragmentActivity main = (FragmentActivity) AppTestSupport.start(
				AppTestSupport.loginToMain("1101", "11010001", "bj123456"));
		final ListView courses = (ListView) main.findViewById(R.id.yearList);
		// The year list is filled after the activity starts. Waiting for a non-empty adapter keeps
		// callers from reading an empty screen.
		idleUntil("the courses", () -> courses.getAdapter() != null && courses.getAdapter().getCount() > 0);
		return main;
	}

	/** Clicks bottom tab i (0 课程, 1 考试, 2 学习记录) and returns the view of the fragment it shows. */
	public static View tab(FragmentActivity main, int i, String tag) throws Exception {
		((ViewGroup) main.findViewById(R.id.main_center_item_container)).getChildAt(i).performClick();
		// The click adds the tab's fragment, but its view may not exist yet, so shown waits for
		// it.
		return shown(main, tag);
	}

	/** The course tab's list of coursewares, once filled. */
	public static ListView coursewares(FragmentActivity main) throws Exception {
		final ListView list = (ListView) tab(main, 0, "课程").findViewById(R.id.cwareListView);
		idleUntil("the coursewares", () -> list.getAdapter() != null);
		return list;
	}

	/** Taps a row of the course list; returns the chapter list once the server's chapters are in. */
	public static ExpandableListView chapters(FragmentActivity main, int row) throws Exception {
		((ListView) main.findViewById(R.id.cwareListView)).performItemClick(null, row, row);
		final ExpandableListView list = (ExpandableListView) shown(main, "章节").findViewById(R.id.videoListView);
		// Only a list with exactly two groups and CH1011 first counts as the server's chapters;
		// any other list keeps the wait going.
		idleUntil("the server's chapters", () -> {
			ExpandableListAdapter adapter = list.getExpandableListAdapter();
			return adapter != null && adapter.getGroupCount() == 2
					&& "CH1011".equals(((VideoChapter) adapter.getGroup(0)).getChapterId());
		});
		return list;
	}

	/**
	 * performItemClick takes a flat position, which counts group headers and visible children, so
	 * the packed (group, child) position is converted first.
	 */
	public static void tapChild(ExpandableListView list, int group, int child) {
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group,
				child)), 0);
	}

	/** The text of every TextView under the view, in order, each in brackets. */
	public static String texts(View view) {
		// A TextView ends the recursion, and its text is bracketed even when empty, which gives
		// "[]".
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder out = new StringBuilder();
		// Children are walked depth first in child order, and views that are neither TextViews nor
		// ViewGroups add nothing. For example, a row holding a title and an empty label gives
		// "[title][]".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	/** The view of the fragment shown under the tag, once there. */
	public static View shown(final FragmentActivity main, final String tag) throws Exception {
		// Both the fragment and its created view must exist; findFragmentByTag alone can return a
		// fragment whose view is still null.
		idleUntil("the fragment " + tag, () -> {
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
			return fragment != null && fragment.getView() != null;
		});
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}
}
