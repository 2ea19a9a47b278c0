/*
 * Subclasses BaseVideoPlayer with no-op playback methods, records every URL passed to playUrl and
 * counts calls to the no-argument onError. The PlayUrlBuilder cases check the host rewrite and the
 * query appended. The IP test calls tryIpAt repeatedly with the same '#'-separated list to walk
 * it, then starts a new stream through openVideo and expects the walk to begin again.
 */
package com.obdera.frame.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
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
 * Online play: the play URL built from the item's address, and the IP list walked on player errors (the single-IP
 * start and its failover: PlayControllerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseVideoPlayerTest {

    /**
     * URLs given to playUrl, in call order.
     */
    private final List<String> played = new ArrayList<String>();
    /**
     * Counts calls to the no-argument onError only.
     */
    private int errors;
    private BaseVideoPlayer player;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        player = new BaseVideoPlayer() {
            protected void playUrl(String url) { played.add(url); }
            public void onStart() { }
            public void seekToPosition(int position) { }
            public void fitVideoSize(int videoWidth, int videoHeight) { }
            public void pause() { }
            public void seekTo(int position) { }
            public void stop() { }
            public void releasePlayer() { }
            public int getCurrentPosition() { return 0; }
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
        // The scheme and host become the mobile host, the path stays, and sid, time and msg are
        // appended in that order, even when empty.
        assertEquals("http://mobile.videohost.example/cw1/1.mp4?sid=S&time=T&msg=M",
                PlayUrlBuilder.buildPlayUrl("rtsp://real.videohost.example/cw1/1.mp4", "S", "M", "T"));
        assertEquals("http://mobile.videohost.example/cw1/1.mp4?sid=&time=T&msg=",
                PlayUrlBuilder.buildPlayUrl("http://v.videohost.example:8080/cw1/1.mp4", "", "", "T"));
        // An address without a host gets the mobile host, and the existing query is kept with the
        // new parameters joined by '&'.
        assertEquals("http://mobile.videohost.example/cw1/1.mp4?a=1&sid=&time=T&msg=",
                PlayUrlBuilder.buildPlayUrl("cw1/1.mp4?a=1", "", "", "T"));
        assertEquals("", PlayUrlBuilder.buildPlayUrl("", "", "", "T"));
    }

    @Test
    public void listedIpsAreTriedInTurnAndEachStreamStartsTheListAnew() throws Exception {
        // fullUrl is set directly; tryIpAt swaps its host for each listed IP.
        player.fullUrl = "http://mobile.videohost.example/cw1/1.mp4?sid=";
        player.tryIpAt("10.0.0.1#10.0.0.2");
        player.tryIpAt("10.0.0.1#10.0.0.2");
        assertEquals("http://10.0.0.1/cw1/1.mp4?sid=", played.get(0));
        assertEquals("http://10.0.0.2/cw1/1.mp4?sid=", played.get(1));
        assertEquals(0, errors);
        // With the list used up, a third call plays nothing and reports one error.
        player.tryIpAt("10.0.0.1#10.0.0.2");
        assertEquals(2, played.size());
        assertEquals(1, errors);

        // the next stream (played first on the single IP) tries the list from its first entry again
        player.openVideo(new CwareInfo(), true, "/cw1/102.mp4", "", "");
        // openVideo first plays on the single IP asynchronously, hence the wait for a third URL.
        AppTestSupport.idleUntil("the stream on the single IP", () -> played.size() == 3);
        player.tryIpAt("10.0.0.1#10.0.0.2");
        // The URL is passed as the message so a failure shows what was played.
        assertTrue(played.get(3), played.get(3).startsWith("http://10.0.0.1/cw1/102.mp4?"));
        assertEquals(1, errors);
    }
}
