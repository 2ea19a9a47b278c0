/*
 * Plays coursewares through PlayController opened from the chapter list, using Robolectric's
 * shadows of MediaPlayer, SurfaceView and WebView. setUp hooks the shadow MediaPlayer so every
 * data source requested is logged in played and the latest player is kept in media. Tests then
 * wait on played and on the player state rather than on time. The tests cover failover after a
 * stream error, switching videos with the saved position, lecture notes kept in step with the
 * video, the knowledge-point quiz and its upload row, and a source that cannot be opened.
 */
package com.obdera.chinaacc.jijiao.pad.player;

import static com.obdera.chinaacc.jijiao.pad.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.player.record.PlayerStatReporter;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.CourseScreens;
import com.obdera.lib.util.DateUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The player opened from the chapter list of member 10001 (courseware CW101: 1001 and 1002 in chapter CH1011, 1003
 * in CH1012; video 1001 has knowledge point 501 at 120 s and lecture paragraphs p1 from 0 s and p2 from 300 s),
 * online on wifi. Robolectric's MediaPlayer plays every address as 10 minutes; with firstFails the first one never
 * gets ready.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {

	/**
	 * Every data source requested, in order; its size counts the addresses tried.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();
	/**
	 * The info provider reads it at each request, so it must be set before open.
	 */
	private boolean firstFails;
	private FragmentActivity main;
	private ActivityController<PlayController> controller;
	private PlayController player;
	/**
	 * The MediaPlayer created last, replaced whenever the player builds a new one.
	 */
	private MediaPlayer media;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// 600000 ms is the 10-minute duration; a preparation delay of -1 keeps the first
			// source from ever getting ready.
			return new ShadowMediaPlayer.MediaInfo(600000, firstFails && played.size() == 1 ? -1 : 0);
		});
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> media = mediaPlayer);
		main = CourseScreens.main();
	}

	@Test
	public void streamsFailsOverToTheListedIpSwitchesVideosAndResumesWhereItStopped() throws Exception {
		firstFails = true;
		open(0, 0);
		idleUntil("the single IP's address", () -> played.size() == 1);
		assertEquals(stream("/video/101/1001.mp4"), played.get(0));
		// An error on the first source makes the player ask again, and the second request is for
		// the same path.
		shadowOf(media).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		playing(2);
		assertEquals(stream("/video/101/1001.mp4"), played.get(1));
		assertEquals("第一讲 会计准则概述", text(R.id.titleTextView));

		player.findViewById(R.id.playButton).performClick();
		assertEquals(State.PAUSED, shadowOf(media).getState());
		player.findViewById(R.id.playButton).performClick();
		assertEquals(State.STARTED, shadowOf(media).getState());
		// Seeking to 90 s before switching gives a position to save and to return to.
		seek(90000);
		assertEquals(90000, media.getCurrentPosition());

		player.findViewById(R.id.nextButton).performClick();
		playing(3);
		assertEquals(stream("/video/101/1002.mp4"), played.get(2));
		assertEquals("第二讲 会计要素", text(R.id.titleTextView));
		PlayerStatReporter positions = new PlayerStatReporter(player, "10001", "C2015-101", "CW101");
		// Leaving 1001 for the next video stored its position, 90000 ms, under the video id.
		assertEquals(90000, positions.getEventCount("1001"));

		player.findViewById(R.id.previousButton).performClick();
		playing(4);
		assertEquals(stream("/video/101/1001.mp4"), played.get(3));
		assertEquals("已跳到上次播放的位置", ShadowToast.getTextOfLatestToast());
		// Coming back to 1001 seeks to the saved position, and the toast announces it.
		assertTrue(media.getCurrentPosition() >= 90000);

		// leaving the screen keeps where it stopped and the seconds studied
		final String shown = text(R.id.timeTextView);
		// Waits for the shown time to change so at least one tick of playing passes before
		// pausing. That pause must raise the saved position past 90000 and record study time.
		idleUntil("a second played", () -> !shown.equals(text(R.id.timeTextView)));
		controller.pause();
		assertTrue(positions.getEventCount("1001") > 90000);
		assertTrue(StudyDataDao.getTotalResultTimeMinutes("10001", "C2015-101") > 0);
		controller.stop().destroy();
	}

	@Test
	public void lectureNotesFollowTheVideoAndATappedParagraphMovesIt() throws Exception {
		open(0, 0);
		playing(1);
		// The notes WebView is the first child of paperView.
		final ShadowWebView notes = shadowOf((WebView) ((ViewGroup) player.findViewById(R.id.paperView)).getChildAt(0));
		idleUntil("the notes at p1", () -> "javascript:syncPaper('p1')".equals(notes.getLastLoadedUrl()));
		// The notes are loaded as HTML with one div per paragraph id, and the video at 0 s lies in
		// p1.
		assertTrue(notes.getLastLoadDataWithBaseURL().data.startsWith(
				"<div id=\"p1\">会计准则概述：准则体系的构成。</div><div id=\"p2\">基本准则与具体准则的关系。</div>"));

		// the page's tap on paragraph p2
		Object page = notes.getJavascriptInterface("paperBridge");
		Method tap = page.getClass().getMethod("onPaperTap", String.class);
		// setAccessible lets the reflective call reach the method even when the bridge class is
		// not public.
		tap.setAccessible(true);
		tap.invoke(page, "p2");
		idleUntil("the video at p2", () -> "javascript:syncPaper('p2')".equals(notes.getLastLoadedUrl()));
		// Paragraph p2 starts at 300 s, so the tap seeks the video there and the notes sync to p2.
		assertTrue(media.getCurrentPosition() >= 300000);

		seek(10000);
		// Seeking back to 10 s falls in p1, so the notes follow back to it.
		idleUntil("the notes back at p1", () -> "javascript:syncPaper('p1')".equals(notes.getLastLoadedUrl()));
		controller.pause().stop().destroy();
	}

	@Test
	public void atAKnowledgePointTheVideoStopsForItsQuestionAndTheAnswerIsKeptForUpload() throws Exception {
		toThePoint();
		assertEquals(View.VISIBLE, player.findViewById(R.id.Exam).getVisibility());
		assertEquals(State.PAUSED, shadowOf(media).getState());
		assertEquals("“会计准则体系”知识点测验", text(R.id.titlebarTextView));

		// the right answer: B of the choice question, 正确 for the true/false one
		ViewGroup options = (ViewGroup) player.findViewById(R.id.help_dialog);
		// The point's question is either a four-option choice, answered at index 1, or a
		// true/false one, answered at index 0, so the option count picks which child to tap.
		options.getChildAt(options.getChildCount() == 4 ? 1 : 0).performClick();
		player.findViewById(R.id.Button_Submit).performClick();
		assertEquals("可以继续学习啦！", text(R.id.resultTextView));
		Cursor upload = StudyDataDao.queryExamUploads("10001");
		assertEquals(1, upload.getCount());
		upload.moveToFirst();
		// The upload row ties together the courseware SCID, the test id 9001 and IsTrue 1 for the
		// right answer.
		assertEquals(Arrays.asList("C2015-101", "9001", "1"), Arrays.asList(upload.getString(
				upload.getColumnIndex("SCID")), upload.getString(upload.getColumnIndex("TestID")), upload.getString(
				upload.getColumnIndex("IsTrue"))));
		upload.close();

		player.findViewById(R.id.Button_continue).performClick();
		assertEquals(View.GONE, player.findViewById(R.id.Exam).getVisibility());
		assertEquals(State.STARTED, shadowOf(media).getState());
		controller.pause().stop().destroy();
	}

	@Test
	public void leavingThePlayerDuringAQuizStopsItsAnswerTimer() throws Exception {
		toThePoint();
		assertEquals(View.VISIBLE, player.findViewById(R.id.Exam).getVisibility());
		controller.pause().stop().destroy();
		String used = text(R.id.viewUseTime);
		// Three seconds of looper time after destroy leave the use-time text unchanged, so no
		// answer timer is still ticking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(used, text(R.id.viewUseTime));
	}

	@Test
	public void aStreamThatCannotBeOpenedIsReported() throws Exception {
		// Any request for this source throws the IOException when its data source is set.
		ShadowMediaPlayer.addException(stream("/video/101/1001.mp4"), new IOException("cannot open"));
		open(0, 0);
		idleUntil("the error's toast", () -> player.getString(R.string.player_error_connection).equals(
				ShadowToast.getTextOfLatestToast()));
		// The latest dialog is not left showing after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		controller.pause().stop().destroy();
	}

	/** Opens video 1001, waits for its point tests and plays it to its knowledge point at 120 s. */
	private void toThePoint() throws Exception {
		open(0, 0);
		playing(1);
		// The point's two questions are fetched after playback starts, and the quiz needs them
		// stored before it can open.
		idleUntil("the point's questions", () -> StudyDataDao.getQuestionIds("501").size() == 2);
		seek(120000);
		// the clock held at 120 s while the ticks (one a second) see it, then the point's delay
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end;) {
			// idle() runs only what is due without moving the looper clock, while the sleeps let
			// about 1.5 s of real time pass.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The 1.2 s of looper time covers the point's delay before the quiz shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
	}

	/** Taps the video in the chapter list and opens the player it starts; the surface comes up as on a device. */
	private void open(int group, int child) throws Exception {
		CourseScreens.coursewares(main);
		CourseScreens.tapChild(CourseScreens.chapters(main, 0), group, child);
		// The player is built from the intent that the chapter tap started.
		controller = Robolectric.buildActivity(PlayController.class, shadowOf(main).getNextStartedActivity()).setup();
		player = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(player.findViewById(
				R.id.surfaceView))).getFakeSurfaceHolder();
		// Iterates a copy of the callbacks so that one which adds or removes a callback does not
		// disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	/** Waits until the count-th address plays and a tick has shown the time. */
	private void playing(final int count) throws Exception {
		// An exact count catches an extra request as well as a missing one.
		idleUntil("address " + count + " playing", () -> played.size() == count && shadowOf(media).getState()
				== State.STARTED && text(R.id.timeTextView).length() > 0);
	}

	/** Drags the seek bar to the position and lets go. */
	private void seek(int position) {
		SeekBar bar = (SeekBar) player.findViewById(R.id.trackSeekbar);
		bar.setProgress(position);
		// The release is sent through onStopTrackingTouch as a finished drag would send it, then
		// the looper runs what that posts.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** What the player asks for a stream: the stand-in's single IP in place of the host, with its msg. */
	private static DataSource stream(String path) {
		// The expected request carries an empty sid and today's date in time, so a run that
		// crosses midnight would not match.
		return DataSource.toDataSource("http://127.0.0.1" + path + "?sid=&time=" + DateUtils.formatDate(new Date())
				+ "&msg=127.0.0.1");
	}
}
