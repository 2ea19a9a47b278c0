/*
 * Checks that the resume position a reporter keeps in the database is bound to one user, one
 * course and one video. setUp initialises the database helper with the app's schema upgrader
 * before any reporter is built. The assertions then compare what other reporters see for the same
 * video.
 */
package com.obdera.chinaacc.jijiao.pad.player.record;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obdera.chinaacc.jijiao.pad.db.SchemaUpgrader;
import com.obdera.frame.db.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resume position, built as PlayController builds the reporter: (context, uid, cwID, cwareID).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatReporterTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DbHelper.init(new SchemaUpgrader(app));
    }

    @Test
    public void savedPositionIsResumedForThatUserAndCourseOnly() {
        PlayerStatReporter reporter = new PlayerStatReporter(app, "u1", "c1", "cw1");
        // reportEventOnce creates the row at 0 and reportEvent moves it to 61000. The second
        // reportEventOnce must leave 61000 in place, so it does not overwrite a row that already
        // exists.
        reporter.reportEventOnce("101", 0);
        reporter.reportEvent("101", 61000);
        // opening the video again inserts no second row and keeps the position
        reporter.reportEventOnce("101", 0);
        assertEquals(61000, reporter.getEventCount("101"));

        // Changing only the user or only the course gives 0, and so does an unknown video on the
        // same reporter, so 0 is what a missing row reads as.
        assertEquals(0, new PlayerStatReporter(app, "u2", "c1", "cw1").getEventCount("101"));
        assertEquals(0, new PlayerStatReporter(app, "u1", "c2", "cw1").getEventCount("101"));
        assertEquals(0, reporter.getEventCount("102"));
    }
}
