/*
 * Builds the address a courseware file is downloaded from. The video or audio address is chosen by
 * docIndex. A relative address is prefixed with DOWNLOAD_HOST. The course key is appended as a
 * URL-encoded sid query parameter. Empty or missing addresses yield "" rather than null.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.CwareInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 课件下载地址
 */
public class DownloadHelper {

    /** 相对地址的下载服务器 */
    private static final String DOWNLOAD_HOST = "http://downloads.example";

    /**
     * The download address of the courseware's video (docIndex 0) or audio (docIndex 1); "" when
     * the courseware has none.
     */
    public static String getDownloadUrl(CwareInfo cware, int docIndex, String encryptKey) {
        // Only 1 selects audio; 0 or any other number selects the video address.
        String mediaUrl = docIndex == 1 ? cware.getAudioUrl() : cware.getVideoUrl();
        return buildDownloadUrl(cware, mediaUrl, encryptKey);
    }

    /**
     * The media address made absolute (a relative one is on the download server), with the
     * course key as parameter sid: for example "/cw1/v1.mp4" and key "k1" give
     * "http://downloads.example/cw1/v1.mp4?sid=k1". "" when the address is empty.
     */
    public static String buildDownloadUrl(CwareInfo cware, String mediaUrl, String key) {
        // Null, empty and whitespace-only addresses all return "".
        if (mediaUrl == null || mediaUrl.trim().length() == 0) {
            return "";
        }
        String url = mediaUrl.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = DOWNLOAD_HOST + (url.startsWith("/") ? "" : "/") + url;
        }
        try {
            // An address that already has a query gets "&": "a.mp4?x=1" with key "k1" gives
            // "a.mp4?x=1&sid=k1". A null key is encoded as "", giving "sid=".
            return url + (url.contains("?") ? "&" : "?") + "sid="
                    + URLEncoder.encode(key == null ? "" : key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so in practice this branch is never reached; if
            // it were, the address would be returned without sid.
            return url;
        }
    }
}
