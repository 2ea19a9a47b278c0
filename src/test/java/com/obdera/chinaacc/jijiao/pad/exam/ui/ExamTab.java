/*
 * Wraps a MainActivity controller after a real login against StubServer and offers the steps the
 * exam tests share. These are opening a paper, starting and leaving the exam screen, and tapping
 * options and answer-card cells. Pages of the exam tab stack in the right pane, so every lookup
 * goes through top(), the last child there.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.ui.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Test helper: the 考试 tab of a paid member (uid 10001, course C2015 with the mock paper 301 and the official
 * paper 302), reached through a real login, and the exam screens that it starts.
 */
final class ExamTab {
	final ActivityController<MainActivity> main;

	/** Logs member 10001 in (marked paid), waits for the courses and taps the 考试 tab. */
	ExamTab() throws Exception {
		StubServer.markPaid("10001");
		main = Robolectric.buildActivity(MainActivity.class,
				AppTestSupport.loginToMain("1101", "11010001", "bj123456")).setup();
		final ListView courses = (ListView) main.get().findViewById(R.id.yearList);
		AppTestSupport.idleUntil("the courses", new Callable<Boolean>() {
			public Boolean call() {
				return courses.getAdapter() != null && courses.getAdapter().getCount() > 0;
			}
		});
		((ViewGroup) main.get().findViewById(R.id.main_center_item_container)).getChildAt(1).performClick();
		AppTestSupport.idleUntil("the paper list", new Callable<Boolean>() {
			public Boolean call() {
				View list = main.get().findViewById(R.id.lv_select);
				return list != null && ((ListView) list).getAdapter() != null;
			}
		});
	}

	/** The page on top of the right pane. */
	View top() {
		ViewGroup pane = (ViewGroup) main.get().findViewById(R.id.container_right);
		// The page added last is the last child, so it is taken as the one on top.
		return pane.getChildAt(pane.getChildCount() - 1);
	}

	String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the page on top of the right pane holds the view. */
	void await(String page, int id) throws Exception {
		AppTestSupport.idleUntil(page, () -> top().findViewById(id) != null);
	}

	/** Taps the first paper of the mock or the official tab and lets its page load its questions. */
	void openPaper(boolean official) throws Exception {
		if (official) {
			top().findViewById(R.id.rb_official_exam).performClick();
		}
		((ListView) top().findViewById(R.id.lv_select)).performItemClick(null, 0, 0);
		AppTestSupport.idleUntil("the paper page", () -> {
			TextView start = (TextView) top().findViewById(R.id.tv_start);
			// The pattern matches either the empty text or the downloading text, whose dots match
			// any character. The wait therefore ends once the page shows any other start,
			// continue, failure or no-attempts text.
			return start != null && !start.getText().toString().matches("|试题下载中...");
		});
	}

	/** Taps 开始考试 / 继续考试 and starts the exam screen with the intent the page sends, as the system would. */
	ActivityController<ExamMainActivity> start() throws Exception {
		top().findViewById(R.id.tv_start).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Pausing and stopping main mirrors the lifecycle of a screen covered by a new activity;
		// back() reverses it later.
		main.pause().stop();
		// The intent goes through a Parcel, so the exam screen receives copies of the serialized
		// extras rather than the page's own objects.
		return Robolectric.buildActivity(ExamMainActivity.class, parcel(intent)).setup();
	}

	/** Back on the main screen after an exam screen closed. */
	void back() throws Exception {
		main.restart().resume();
		// Runs the work posted during restart and resume so that the page shows its refreshed
		// state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent the activity started, passed through a Parcel as between two activities. */
	static Intent started(Activity activity) throws Exception {
		return parcel(AppTestSupport.nextStarted(activity));
	}

	private static Intent parcel(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Reading starts from the current position, so the parcel is rewound to 0 after writing;
		// without this the read would begin at the end.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// The Parcel goes back to the pool once the copy is made.
		parcel.recycle();
		return copy;
	}

	/** Taps an option of a question page (the pager holds the shown page and its neighbours). */
	static void tap(Activity exam, int page, int option) {
		ViewGroup flow = (ViewGroup) exam.findViewById(R.id.viewFlow);
		// page indexes the pager's children, not question numbers, so it must be a page the pager
		// currently holds.
		ViewGroup options = (ViewGroup) flow.getChildAt(page).findViewById(R.id.tv_options);
		((ViewGroup) options.getChildAt(option)).getChildAt(0).performClick();
	}

	/** Taps a number cell of the answer card. */
	static void tapCard(Activity screen, int group, int cell) {
		ListView card = (ListView) screen.findViewById(R.id.lv_answercard);
		// The group row and its cell are built from the adapters, so a cell can be tapped without
		// any layout.
		GridView grid = (GridView) card.getAdapter().getView(group, null, card).findViewById(R.id.gv_question_index);
		grid.getAdapter().getView(cell, null, grid).performClick();
	}

	/** An attempt at the paper used up elsewhere: an empty paper handed straight to the server. */
	static void attemptElsewhere(String examId) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(
				"http://exam.example/mobileApi/JxjyUpload/SetExamData").openConnection();
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		out.write(("<ret><examID>" + examId + "</examID><agentID>1101</agentID><Uid>10001</Uid></ret>")
				.getBytes("UTF-8"));
		out.close();
		// Asking for the response code sends the request and waits for the reply, so the attempt
		// is counted before the test goes on.
		post.getResponseCode();
		post.disconnect();
	}
}
