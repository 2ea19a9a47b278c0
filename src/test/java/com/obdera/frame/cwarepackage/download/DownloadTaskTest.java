/*
 * Fetches the same stub-server file three times: whole, paused, and resumed over a shortened copy.
 * The checks right after each start() call rely on it having returned with the file written. All
 * tasks share the URL and file name and differ only in the target folder.
 */
package com.obdera.frame.cwarepackage.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.obdera.frame.cwarepackage.download.bean.Index;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

public class DownloadTaskTest {

    private static final String URL = "http://downloads.example/cw1/101.mp4?sid=S1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pausedTaskStopsAndTheNextOneGoesOnFromTheEndOfTheFile() throws Exception {
        StubServer.start();
        File whole = new File(folder.newFolder("whole"), "videofile.mp4");
        task(whole.getParentFile()).start();
        File part = new File(folder.newFolder("part"), "videofile.mp4");
        DownloadTask paused = task(part.getParentFile());
        // Paused before start, the task stops early and leaves a shorter file.
        paused.setPaused(true);
        paused.start();
        assertTrue(part.length() < whole.length());

        byte[] head = new byte[1000];
        Arrays.fill(head, (byte) 'x');
        // The partial file is replaced by 1000 'x' bytes. A resumed task goes on from the file's
        // end, so the result is those bytes followed by the whole file from offset 1000.
        Files.write(part.toPath(), head);
        task(part.getParentFile()).start();
        byte[] expected = Files.readAllBytes(whole.toPath());
        // Expected result: the whole file with its first 1000 bytes overwritten by 'x'.
        System.arraycopy(head, 0, expected, 0, head.length);
        assertArrayEquals(expected, Files.readAllBytes(part.toPath()));
    }

    private static DownloadTask task(File dir) {
        return new DownloadTask(new Index(0, 0), "c1", "cw1", "101", URL, dir.getPath(), "videofile.mp4", 4,
                null, null, null, null);
    }
}
