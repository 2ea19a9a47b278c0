/*
 * Drives the video chapter screen of a logged-in main activity through Robolectric and checks what
 * each download action does to the rows, the shared DownloadQueue, the saved files and the stored
 * download info. setUp starts the server and database, marks the member paid, logs in, turns on
 * download mode, empties the queue and records every downloadUpdate broadcast in updates. Each
 * test opens the list with openVideos and acts on and reads a video by its file name through tap
 * and row. startService builds the DownloadService from the intent the screen started and gives it
 * one start command. Helpers that change views idle the main looper afterwards, so posted work has
 * run before the next assertion.
 */
package com.obdera.chinaacc.jijiao.pad.download;

import static com.obdera.chinaacc.jijiao.pad.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.chinaacc.jijiao.pad.player.PlayController;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.chinaacc.jijiao.pad.widget.AlertSettingDialog;
import com.obdera.chinaacc.jijiao.pad.widget.TitleBar;
import com.obdera.encode.Encode;
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.bean.Index;
import com.obdera.frame.db.DbHelper;
import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * Downloads as VideoFragment starts them (member 10001, courseware CW101 with videos 1001, 1002 in chapter CH1011
 * and 1003 in CH1012), the DownloadService's worker run for real against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {

    /**
     * Application context that the receivers are registered on and whose ConnectivityManager the
     * network helper changes.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every downloadUpdate intent received since setUp, in arrival order. The full-run test scans
     * it for a progress update.
     */
    private final List<Intent> updates = new ArrayList<Intent>();
    private FragmentActivity main;
    /**
     * Root view of the fragment tagged 章节, set by openVideos. click, text, list and row all look
     * up views under it, so openVideos must run before any of them.
     */
    private View videos;
    /**
     * The settings activity last opened by openSettings. chooseFolder takes the folder screen from
     * the intent this activity started.
     */
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.openDatabase();
        StubServer.markPaid("10001");
        main = (FragmentActivity) AppTestSupport.start(AppTestSupport.loginToMain("1101", "11010001", "bj123456"));
        AppSettings.applyDownloadMode(true);
        // The queue is static and outlives each test, so it is emptied and its current entry is
        // cleared before anything is queued.
        DownloadQueue.clear();
        DownloadQueue.setCurrent(null);
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.obdera.frame.downloadUpdate"));
    }

    @Test
    public void managedListQueuesPausesResumesAndDownloadsEachVideoWithItsNotesAndTests() throws Exception {
        openVideos(true);
        // The title bar action switches the list into download management, where a tap on a row
        // queues, pauses or resumes that video. Outside this mode, as the offline test shows, the
        // same tap starts the player.
        click(R.id.bar_action_iv);
        tap("1001");
        // A queued row joins its status and percent with a tab, while a paused row uses a newline,
        // so the expected strings differ by that character.
        assertEquals("队列中\t0%", row("1001"));
        tap("1001");
        assertEquals("暂停\n0%", row("1001"));
        tap("1001");
        assertEquals("队列中\t0%", row("1001"));
        // batch mode: select all, download the rest, pause all, download all again
        click(R.id.actionButton);
        click(R.id.allButton);
        click(R.id.startDownButton);
        // Selecting all and starting queues the two videos not yet queued, which gives three with
        // 1001. The wait also requires the start button's label to read 下载 again.
        idleUntil("3 queued", () -> DownloadQueue.getQueue().size() == 3
                && text(R.id.startDownButton).equals("下载"));
        click(R.id.allButton);
        click(R.id.pauseButton);
        // Pausing all removes every entry from the queue. The wait watches 1003, the last row,
        // together with the pause button's label.
        idleUntil("all paused", () -> row("1003").equals("暂停\n0%") && text(R.id.pauseButton).equals("暂停"));
        assertTrue(DownloadQueue.getQueue().isEmpty());
        click(R.id.allButton);
        click(R.id.startDownButton);
        idleUntil("3 queued again", () -> DownloadQueue.getQueue().size() == 3
                && text(R.id.startDownButton).equals("下载"));
        // an update of another courseware is not for these rows
        app.sendBroadcast(new Intent("com.obdera.frame.downloadUpdate").putExtra("cmd", 8)
                .putExtra("cwareID", "CW102").putExtra("index", new Index(1, 0)));
        // Index (1, 0) is 1003's position in CW101, because openVideos made sure that group 0 is
        // CH1011. 1003 still showing queued proves that an update for CW102 is matched on its
        // courseware before its index is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("队列中\t0%", row("1003"));

        // The worker now runs for real, so the wait below covers all three downloads finishing one
        // after another.
        Service service = startService();
        idleUntil("all downloaded", () -> row("1001").equals("完成") && row("1002").equals("完成")
                && row("1003").equals("完成"));
        assertEquals("已下载：3/3", text(R.id.downloadNumView));
        // The service stops itself only after the queue has been drained.
        idleUntil("the service stopped", () -> shadowOf(service).isStoppedBySelf());
        // Progress updates carry cmd 5 and a percent extra, and at least one update with a percent
        // above zero must have been broadcast during the run.
        assertTrue(updates.stream().anyMatch(i -> i.getIntExtra("cmd", 0) == 5 && i.getIntExtra("percent", 0) > 0));
        for (String vid : new String[] { "1001", "1002", "1003" }) {
            // Each video is saved in the directory that StudyDataDao derives from the cwId
            // C2015-101 and the video id. The video file must be exactly 128 * 1024 bytes, a
            // non-empty paper.dat must sit beside it, and the stored isDownload flag must be 1.
            File dir = new File(StudyDataDao.getSaveDir("C2015-101", vid));
            assertEquals(128 * 1024, new File(dir, "videofile.mp4").length());
            assertTrue(new File(dir, "paper.dat").length() > 0);
            assertEquals(1, StudyDataDao.getDownloadInfo("C2015-101", vid).get("isDownload"));
        }
        // The point-test questions reach the QUESTIONS table on their own schedule, so the test
        // waits for the three rows instead of asserting them at once.
        idleUntil("the point tests", () -> DbHelper.getInstance().rawQuery("select TID from QUESTIONS", null)
                .getCount() == 3);
    }

    @Test
    public void aFileOfUnderAHundredBytesShowsItsShareQueuedAndPaused() throws Exception {
        openVideos(true);
        click(R.id.bar_action_iv);
        tap("1001");
        // 16 of 64 bytes gives 16 * 100 / 64 = 25. The 25% shown while queued is still shown after
        // the pause.
        progress(16, 64);
        assertEquals("队列中\t25%", row("1001"));
        tap("1001");
        assertEquals("暂停\n25%", row("1001"));
        // A size of zero must show 0%, so the screen's percent calculation has to cope with a zero
        // divisor.
        progress(16, 0);
        assertEquals("暂停\n0%", row("1001"));
    }

    @Test
    public void lostNetworkPausesTheQueueAndTheServiceStops() throws Exception {
        openVideos(true);
        click(R.id.bar_action_iv);
        tap("1001");
        tap("1002");
        tap("1003");
        // This second receiver reacts to every update with cmd 8 by removing the active network
        // and sending the connectivity broadcast. The expected rows show that the loss takes
        // effect after 1001 is complete and before 1002 has any progress.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("cmd", 0) == 8) {
                    network(-1);
                    app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
                }
            }
        }, new IntentFilter("com.obdera.frame.downloadUpdate"));
        Service service = startService();
        idleUntil("the rest paused", () -> row("1003").equals("暂停\n0%"));
        // The lost network cancels all remaining downloads and shows this toast, which leaves 1002
        // and 1003 paused at 0%.
        assertEquals("网络异常或存储空间不足，取消全部下载", ShadowToast.getTextOfLatestToast());
        assertEquals("完成", row("1001"));
        assertEquals("暂停\n0%", row("1002"));
        idleUntil("the service stopped", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(DownloadQueue.getQueue().isEmpty());
        // 1003 never started, so no video file was created for it.
        assertFalse(new File(StudyDataDao.getSaveDir("C2015-101", "1003"), "videofile.mp4").exists());
    }

    @Test
    public void downloadedVideoIsListedPlaysOfflineEncryptedWithTheDeviceKeyAndIsDeleted() throws Exception {
        openVideos(true);
        click(R.id.bar_action_iv);
        tap("1001");
        startService();
        idleUntil("downloaded", () -> row("1001").equals("完成"));
        File file = new File(StudyDataDao.getSaveDir("C2015-101", "1001"), "videofile.mp4");
        // The raw bytes on disk are kept so they can be compared with what the local URL streams
        // back later.
        byte[] media = Files.readAllBytes(file.toPath());
        // Two back presses leave the chapter list and the course screen, which returns to the main
        // activity's course fragment.
        click(R.id.backButton);
        click(R.id.backButton);

        // the downloaded tab lists the courseware, and offline its list plays the file
        View courses = main.getSupportFragmentManager().findFragmentByTag("课程").getView();
        // downloadLayout switches the course fragment to its downloaded tab. That tab lists the
        // single courseware with 1 of its 3 videos saved.
        courses.findViewById(R.id.downloadLayout).performClick();
        ListView list = (ListView) courses.findViewById(R.id.cwareListView);
        idleUntil("the downloaded tab", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("1/3", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.downloadNumTextView)).getText().toString());
        // With no active network, the courseware and its chapter list must open from stored data.
        // For this reason openVideos is called with false and does not wait for the server's
        // chapter order.
        network(-1);
        list.performItemClick(null, 0, 0);
        openVideos(false);
        assertEquals("已下载：1/3", text(R.id.downloadNumView));
        List<DataSource> played = new ArrayList<DataSource>();
        // Every data source the player prepares is recorded and reported back with a duration of
        // 600000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        // Outside download management the tap starts PlayController. Robolectric only records that
        // start, so the activity is built from the recorded intent and set up by hand.
        tap("1001");
        ActivityController<PlayController> playing = Robolectric.buildActivity(PlayController.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Activity player = playing.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(player
                .findViewById(R.id.surfaceView))).getFakeSurfaceHolder();
        // The fake surface holder never announces itself, so each registered callback is told the
        // surface exists, which lets playback begin. The loop runs over a copy so that a callback
        // changing the holder's list does not disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idleUntil("offline play", () -> !played.isEmpty());
        // The player must open the saved file through StringUtils.getLocalUrl rather than through
        // its plain path.
        assertEquals(DataSource.toDataSource(StringUtils.getLocalUrl(file.getPath())), played.get(0));
        // Encode.isEncode reports 1 for the saved file, and the local URL streams exactly the
        // bytes stored on disk.
        assertEquals(1, Encode.isEncode(file.getPath()));
        InputStream in = new URL(StringUtils.getLocalUrl(file.getPath())).openStream();
        assertArrayEquals(media, in.readAllBytes());
        // The player activity is paused, stopped and destroyed before the chapter list is used
        // again.
        playing.pause().stop().destroy();

        // batch mode: select the one video and delete it
        click(R.id.actionButton);
        // In batch mode a tap selects the row instead of playing or queuing it.
        tap("1001");
        click(R.id.deleteButton);
        idleUntil("deleted", () -> row("1001").equals("未下载"));
        // Deleting removes the video's whole save directory as well as its stored download record.
        assertFalse(file.getParentFile().exists());
        assertNull(StudyDataDao.getDownloadInfo("C2015-101", "1001"));
    }

    @Test
    public void wifiOnlyModeAndFolderSetInSettingsAreTheOnesTheDownloadUses() throws Exception {
        // On a mobile network with the default settings, the tap is refused with a toast and no
        // service is started.
        network(ConnectivityManager.TYPE_MOBILE);
        openVideos(true);
        click(R.id.bar_action_iv);
        tap("1001");
        assertEquals("已设置仅在WiFi下下载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedService());

        File folder = new File(Environment.getExternalStorageDirectory(), "courses");
        // In the download settings container, child 1 holds the checkbox that is cleared here,
        // child 2 opens the mode dialog, and child 3 opens the folder screen.
        ViewGroup settings = openSettings();
        ((CompoundButton) settings.getChildAt(1).findViewById(R.id.settingitem_cb)).setChecked(false);
        // Ticking the audio checkbox makes the next queued URL point at the audio file.
        mode(settings, false);
        settings.getChildAt(3).performClick();
        chooseFolder(folder);
        // Now allowed on mobile, the tap queues the audio URL carrying the sid, and the save
        // directory becomes CW101/1001 inside the chosen folder.
        tap("1001");
        assertEquals("http://v.videohost.example:8080/audio/101/1001.mp4?sid=S2015",
                DownloadQueue.getQueue().get(0).getUrl());
        assertEquals(new File(folder, "CW101/1001").getPath(), StudyDataDao.getSaveDir("C2015-101", "1001"));

        // paused, and back later with video as the default: it goes on with its audio
        tap("1001");
        // Video is made the default. The two back presses and the reopened courseware then rebuild
        // the chapter list from scratch.
        mode(openSettings(), true);
        click(R.id.backButton);
        click(R.id.backButton);
        ((ListView) main.findViewById(R.id.cwareListView)).performItemClick(null, 0, 0);
        openVideos(true);
        click(R.id.bar_action_iv);
        // Resuming keeps the audio URL that the paused download started with, despite the new
        // default.
        tap("1001");
        assertEquals("http://v.videohost.example:8080/audio/101/1001.mp4?sid=S2015",
                DownloadQueue.getQueue().get(0).getUrl());
    }

    /** Opens the chapter list of courseware CW101 (online: once the server's list is in). */
    private void openVideos(boolean online) throws Exception {
        // The course fragment exists only after the first call. Later calls skip the tab and
        // courseware clicks and go straight to waiting for the chapter list.
        if (main.getSupportFragmentManager().findFragmentByTag("课程") == null) {
            ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_center_item_container);
            ListView courses = (ListView) main.findViewById(R.id.yearList);
            idleUntil("the courses", () -> tabs.getChildCount() > 0 && courses.getAdapter() != null
                    && courses.getAdapter().getCount() > 0);
            // The first tab opens the course fragment, and its first courseware is then opened.
            tabs.getChildAt(0).performClick();
            idleUntil("the course list", () -> main.findViewById(R.id.cwareListView) != null
                    && ((ListView) main.findViewById(R.id.cwareListView)).getAdapter() != null);
            ((ListView) main.findViewById(R.id.cwareListView)).performItemClick(null, 0, 0);
        }
        // The fragment and its view are looked up inside the poll, so videos ends up holding the
        // view that exists once the list is ready.
        idleUntil("the video list", () -> {
            android.support.v4.app.Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("章节");
            videos = fragment == null ? null : fragment.getView();
            ExpandableListAdapter adapter = videos == null ? null
                    : ((ExpandableListView) videos.findViewById(R.id.videoListView)).getExpandableListAdapter();
            // Two chapter groups are required in both cases, and the check that CH1011 is the
            // first chapter applies only online.
            return adapter != null && adapter.getGroupCount() == 2 && (!online || "CH1011"
                    .equals(((VideoDetail) adapter.getChild(0, 0)).getChapterId()));
        });
        // A final idle runs anything that was posted while the list was filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the settings activity from the main screen's setting view and returns its download
     * settings container.
     */
    private ViewGroup openSettings() throws Exception {
        main.findViewById(R.id.setting).performClick();
        settings = AppTestSupport.start(AppTestSupport.nextStarted(main));
        return (ViewGroup) settings.findViewById(R.id.container_down);
    }

    /**
     * Child 2 of the container opens an AlertSettingDialog, and the checkbox for the chosen mode
     * is ticked in it.
     */
    private static void mode(ViewGroup settings, boolean video) {
        settings.getChildAt(2).performClick();
        AlertSettingDialog dialog = (AlertSettingDialog) ShadowDialog.getLatestDialog();
        (video ? dialog.getVideoCheckBox() : dialog.getAudioCheckBox()).setChecked(true);
    }

    /** Walks the folder screen that the settings opened down to the folder, and confirms it. */
    private void chooseFolder(File folder) throws Exception {
        // The folder is created and given StatFs figures, so that the folder screen can list it
        // and report its space.
        folder.mkdirs();
        ShadowStatFs.registerStats(folder, 100000, 100000, 100000);
        Activity screen = AppTestSupport.start(AppTestSupport.nextStarted(settings));
        ListView folders = (ListView) screen.findViewById(R.id.folderListView);
        TextView path = (TextView) screen.findViewById(R.id.pathTextView);
        // Each round clicks the listed entry whose info is the longest path prefix of the target,
        // going one level deeper until the path text ends with the folder. The appended slashes
        // stop an entry such as /a from matching /ab.
        while (!path.getText().toString().endsWith(folder.getPath())) {
            int next = -1;
            for (int i = 0, length = 0; i < folders.getCount(); i++) {
                String info = (String) ((Map<?, ?>) folders.getItemAtPosition(i)).get("info");
                if ((folder.getPath() + "/").startsWith(info + "/") && info.length() > length) {
                    next = i;
                    length = info.length();
                }
            }
            folders.performItemClick(null, next, 0);
        }
        ((TitleBar) screen.findViewById(R.id.titlebarholder)).getTitleBarHolder().getActionIcon().performClick();
    }

    private ExpandableListView list() {
        return (ExpandableListView) videos.findViewById(R.id.videoListView);
    }

    /**
     * Searches every group and child for the file name and returns its group and child positions.
     * A missing video fails the test.
     */
    private int[] at(String vid) {
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (vid.equals(((VideoDetail) adapter.getChild(g, c)).getFileName())) {
                    return new int[] { g, c };
                }
            }
        }
        throw new AssertionError("no video " + vid);
    }

    private void tap(String vid) throws Exception {
        int[] at = at(vid);
        // The packed child position is turned into the flat position that performItemClick
        // expects, which depends on which groups are expanded.
        list().performItemClick(null, list().getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(at[0], at[1])), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the video's row shows: its status text, or 完成 / 未下载 by its icon. */
    private String row(String vid) {
        int[] at = at(vid);
        // A fresh row view is built from the adapter on every call, so it reflects the adapter's
        // current state rather than a recycled view.
        View row = list().getExpandableListAdapter().getChildView(at[0], at[1], false, null, list());
        TextView status = (TextView) row.findViewById(R.id.download_status);
        if (status.getVisibility() == View.VISIBLE) {
            return status.getText().toString();
        }
        ImageView icon = (ImageView) row.findViewById(R.id.download_image_status);
        // Complete and undownloaded rows hide the status text, so the icon's source drawable id
        // tells them apart. Any other icon gives an empty string.
        int id = shadowOf(icon.getDrawable()).getCreatedFromResId();
        return id == R.drawable.download_icon_complete ? "完成"
                : id == R.drawable.download_icon_nodownload ? "未下载" : "";
    }

    /** The service's progress broadcast for video 1001 (chapter 0, video 0 of CW101). */
    private void progress(int downloaded, int size) {
        // The intent carries the same extras the screen reads from the service: cmd 5, the
        // courseware, the index, and the downloaded and total sizes.
        app.sendBroadcast(new Intent("com.obdera.frame.downloadUpdate").putExtra("cmd", 5).putExtra("cwareID", "CW101")
                .putExtra("index", new Index(0, 0)).putExtra("downloadSize", downloaded).putExtra("size", size));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Service startService() {
        // Robolectric records started services instead of running them. The next recorded service
        // must be DownloadService, which is then created and given one start command with start id
        // 1.
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    private void click(int id) throws Exception {
        videos.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) videos.findViewById(id)).getText().toString();
    }

    private void network(int type) {
        // A negative type clears the active network. Any other type sets a connected network of
        // that type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

}
