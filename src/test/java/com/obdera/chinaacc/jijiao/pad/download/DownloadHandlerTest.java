package com.obdera.chinaacc.jijiao.pad.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.obdera.chinaacc.jijiao.pad.db.SchemaUpgrader;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.bean.Index;
import com.obdera.frame.cwarepackage.download.entity.TaskRecord;
import com.obdera.frame.db.DbHelper;

import java.util.List;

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
    public void queuedInOrderPausedOutOfTheQueueAndResumedAtItsEnd() {
        VideoDetail first = video("101");
        VideoDetail second = video("102");
        handler.startDownload(new Index(0, 0), first, 0);
        handler.startDownload(new Index(0, 1), second, 0);
        List<TaskRecord> queue = DownloadQueue.getQueue();
        assertEquals(new Index(0, 0), queue.get(0).getIndex());
        assertEquals("http://downloads.example/cw1/101.mp4?sid=S1", queue.get(0).getUrl());
        assertEquals(first.getPath(), StudyDataDao.getSaveDir("c1", "101"));

        handler.pauseDownload(new Index(0, 0), first);
        assertFalse(handler.getQueue().contains(new Index(0, 0)));
        handler.resumeDownload(new Index(0, 0), first, 0);
        queue = DownloadQueue.getQueue();
        assertEquals(2, queue.size());
        assertEquals(new Index(0, 1), queue.get(0).getIndex());
        assertEquals(new Index(0, 0), queue.get(1).getIndex());

        DownloadHandler reopened = new DownloadHandler(app, "u1", "c1", "cw1", "pkg", "S1",
                new CourseDownloadDao(app));
        assertEquals(2, reopened.getQueue().size());
    }
}
