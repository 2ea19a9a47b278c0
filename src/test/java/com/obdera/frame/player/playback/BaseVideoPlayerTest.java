package com.obdera.frame.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obdera.frame.cwarepackage.CwareInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Online play: the play URL built from the item's address, the single IP put in as its host, and the IP list walked
 * on player errors (against the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseVideoPlayerTest {

    private final List<String> played = new ArrayList<String>();
    private int errors;
    private BaseVideoPlayer player;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        player = new BaseVideoPlayer() {
            protected void playUrl(String url) { played.add(url); }
            public void onStart() { }
            public void onError2(int i) { }
            public void onProgress(int time, int duration) { }
            public void pause() { }
            public void seekTo(int position) { }
            public void stop() { }
            public void releasePlayer() { }
            public int getPlayerState() { return 0; }
            public void prepare() { }
        };
        player.activity = Robolectric.setupActivity(Activity.class);
        player.setErrorListener(new BaseVideoPlayer.ErrorListener() {
            public boolean onError(int errorCode) { return false; }
            public boolean onError() { errors++; return false; }
        });
    }

    @Test
    public void playUrlGoesToTheMobileHostWithSidTimeAndMsg() {
        assertEquals("http://mobile.videohost.example/cw1/1.mp4?sid=S&time=T&msg=M",
                PlayUrlBuilder.buildPlayUrl("rtsp://real.videohost.example/cw1/1.mp4", "S", "M", "T"));
        assertEquals("http://mobile.videohost.example/cw1/1.mp4?sid=&time=T&msg=",
                PlayUrlBuilder.buildPlayUrl("http://v.videohost.example:8080/cw1/1.mp4", "", "", "T"));
        assertEquals("http://mobile.videohost.example/cw1/1.mp4?a=1&sid=&time=T&msg=",
                PlayUrlBuilder.buildPlayUrl("cw1/1.mp4?a=1", "", "", "T"));
        assertEquals("", PlayUrlBuilder.buildPlayUrl("", "", "", "T"));
    }

    @Test
    public void streamPlaysOnTheSingleIpThenOnEachListedIpAndEveryStreamStartsTheListAnew() {
        player.openVideo(new CwareInfo(), true, "http://v.videohost.example:8080/cw1/101.mp4", "", "");
        waitFor(1);
        String url = played.get(0);
        assertTrue(url, url.startsWith("http://127.0.0.1/cw1/101.mp4?sid=&time="));
        assertTrue(url, url.endsWith("&msg=127.0.0.1"));

        // a player error walks the IP list (one entry here); past its end the error is reported
        player.playWithIp();
        waitFor(2);
        assertTrue(played.get(1), played.get(1).startsWith("http://127.0.0.1/cw1/101.mp4?sid=&time="));
        player.playWithIp();
        waitForErrors(1);
        assertEquals(2, played.size());

        // the next stream tries the list from its first entry again
        player.openVideo(new CwareInfo(), true, "/cw1/102.mp4", "", "");
        waitFor(3);
        player.playWithIp();
        waitFor(4);
        assertTrue(played.get(3), played.get(3).startsWith("http://127.0.0.1/cw1/102.mp4?"));
        assertEquals(1, errors);
    }

    @Test
    public void listedIpsAreTriedInTurn() {
        player.fullUrl = "http://mobile.videohost.example/cw1/1.mp4?sid=";
        player.tryIpAt("10.0.0.1#10.0.0.2");
        player.tryIpAt("10.0.0.1#10.0.0.2");
        assertEquals("http://10.0.0.1/cw1/1.mp4?sid=", played.get(0));
        assertEquals("http://10.0.0.2/cw1/1.mp4?sid=", played.get(1));
        assertEquals(0, errors);
        player.tryIpAt("10.0.0.1#10.0.0.2");
        assertEquals(2, played.size());
        assertEquals(1, errors);
    }

    private void waitFor(int count) {
        long end = System.currentTimeMillis() + 10000;
        while (played.size() < count && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(count, played.size());
    }

    private void waitForErrors(int count) {
        long end = System.currentTimeMillis() + 10000;
        while (errors < count && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(count, errors);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
