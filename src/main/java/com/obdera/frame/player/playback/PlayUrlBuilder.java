/*
 * Turns a stored video path into a mobile play URL. Known prefixes are mapped to a fixed host and
 * bare paths are prefixed with it, then sid, time and msg are appended as query parameters.
 */
package com.obdera.frame.player.playback;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtils;

/**
 * 给视频路径拼接参数
 *
 *
 */
public class PlayUrlBuilder {

    /**
     * 组建播放路径，参数包括：视频地址，sid，msg（可以为空），时间
     *
     * @return
     */
    public static String buildPlayUrl(String videoPath, String sid, String msg, String pubDate) {
        // An empty videoPath returns "" with no parameters. Prefixes are tested in order, and the
        // first match wins. For example, "a/b.mp4" becomes the fixed host plus
        // "/a/b.mp4?sid=S&time=T&msg=", and an existing "?" makes the parameters start with "&".
        String url = "";
        if (StringUtils.isNotEmpty(videoPath)) {
            if (videoPath.startsWith("rtsp://real")) {
                url = videoPath.replaceFirst("rtsp://real", "http://mobile");
            } else if (videoPath.startsWith("http://res")) {
                url = videoPath.replaceFirst("http://res", "http://mobile");
            }else if(videoPath.startsWith("http://v")){
                url=videoPath.replaceFirst("http://v.videohost.example:8080","http://mobile.videohost.example");
            }else if (videoPath.startsWith("/")) {
                url = "http://mobile.videohost.example" + videoPath;
            } else {
                url = "http://mobile.videohost.example/" + videoPath;
            }
            if (url.contains("?")) {
                url += "&" + "sid=" + sid + "&time=" + pubDate + "&msg=" + msg;
            } else {
                url += "?" + "sid=" + sid + "&time=" + pubDate + "&msg=" + msg;
            }
            Logger.info("PlayUrlUtil", "url======" + url);
        }
        return url;
    }

}
