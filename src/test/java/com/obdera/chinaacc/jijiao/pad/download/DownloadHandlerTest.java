/*
 * Checks that a new DownloadHandler rebuilds its queue from the shared DownloadQueue, taking only
 * entries whose courseware matches its own. setUp starts the database through DbHelper with a
 * SchemaUpgrader, seeds one course_video row for video 101 of cw1, and builds the handler under
 * test. tearDown empties the static DownloadQueue so that entries queued in one test never carry
 * over into the next.
 */
package com.obdera.chinaacc.jijiao.pad.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdera.chinaacc.jijiao.pad.db.SchemaUpgrader;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.bean.Index;
import com.obdera.frame.db.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {

    private Application app;
    private DownloadHandler handler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DbHelper must be initialised before the insert, because the next statement reaches the
        // database through DbHelper.getInstance.
        DbHelper.init(new SchemaUpgrader(app));
        DbHelper.getInstance().execSQL(
                "insert into course_video (vid, cwareid, cwId) values (?, ?, ?)",
                new Object[] { "101", "cw1", "c1" });
        handler = new DownloadHandler(app, "u1", "c1", "cw1", "pkg", "S1",
                new CourseDownloadDao(app));
    }

    @After
    public void tearDown() {
        DownloadQueue.clear();
    }

    private static VideoDetail video(String id) {
        VideoDetail video = new VideoDetail();
        video.setFileName(id);
        video.setVideoUrl("/cw1/" + id + ".mp4");
        return video;
    }

    @Test
    public void aReopenedListTakesUpTheQueuedVideosOfItsCoursewareOnly() {
        handler.startDownload(new Index(0, 0), video("101"), 0);
        handler.startDownload(new Index(0, 1), video("102"), 0);

        // Two videos queued under cw1 must both be picked up by a second handler for cw1, while a
        // handler for cw2 must find nothing, although both read the same static queue.
        assertEquals(2, new DownloadHandler(app, "u1", "c1", "cw1", "pkg", "S1", new CourseDownloadDao(app))
                .getQueue().size());
        assertTrue(new DownloadHandler(app, "u1", "c1", "cw2", "pkg", "S1", new CourseDownloadDao(app))
                .getQueue().isEmpty());
    }
}
