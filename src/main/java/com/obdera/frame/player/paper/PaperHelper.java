/*
 * Decides where a video's lecture notes come from and hands them on. loadPaper prefers the server
 * answers and falls back to the encrypted copy in the video folder. It then reports the timeline
 * to the PaperListener, and finally either shows an empty page or passes the text to the
 * PaperCallback.
 */
package com.obdera.frame.player.paper;

import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * 讲义的加载：优先用网络取得的讲义，没有时读下载时保存在视频目录下的副本（见{@link PaperPlayer}）。
 */
public class PaperHelper {

    // 视频目录下保存的讲义（用应用key加密）和时间表
    static final String PAPER_FILE = "paper.dat";
    static final String TIME_FILE = "papertime.dat";

    private PaperUI paperUI;
    private PaperCallback paperCallback;
    private PaperListener paperListener;
    private PaperEmptyListener emptyListener;

    PaperHelper(PaperUI paperUI, PaperCallback paperCallback) {
        this.paperUI = paperUI;
        this.paperCallback = paperCallback;
    }

    public void setPaperCallback(PaperCallback paperCallback) {
        this.paperCallback = paperCallback;
    }

    public void setPaperListener(PaperListener paperListener) {
        this.paperListener = paperListener;
    }

    public void setEmptyListener(PaperEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * 加载一个视频的讲义，须在主线程调用
     *
     * @param localDir 视频的下载目录
     * @param appKey 本地讲义副本的解密key
     * @param vid 视频id
     * @param kcjy GetKcjy.aspx的应答
     * @param kcjyAshx getKcjy.ashx的应答，GetKcjy.aspx没有讲义时使用
     * @param timeList getTime.ashx的应答
     */
    public void loadPaper(String localDir, String appKey, String vid, String kcjy, String kcjyAshx, String timeList) {
        paperUI.vid = vid;
        // The GetKcjy.aspx answer wins when both answers have text; the ashx answer is used only
        // when kcjy is empty.
        String paper = StringUtils.isNotEmpty(kcjy) ? kcjy : kcjyAshx;
        boolean online = StringUtils.isNotEmpty(paper);
        // The local copy is read only when no online text came in, a folder was given, and
        // paper.dat exists there. In that case the saved timetable also replaces the timeList
        // argument, and a missing papertime.dat reads as an empty one.
        if (!online && StringUtils.isNotEmpty(localDir) && new File(localDir, PAPER_FILE).exists()) {
            try {
                paper = CryptoUtils.decrypt(appKey, readFile(new File(localDir, PAPER_FILE)));
                timeList = readFile(new File(localDir, TIME_FILE));
            } catch (Exception e) {
                Logger.error("PaperHelper", "读取本地讲义失败 " + e);
                paper = "";
            }
        }
        // The listener gets the parsed timeline even when there is no paper, so it may receive an
        // empty list.
        if (paperListener != null) {
            paperListener.onPaperList(PaperTimeline.parse(timeList));
        }
        // With no paper, the view itself gets an empty page and the callback is not called. With
        // paper but no callback, nothing is shown at all.
        if (StringUtils.isEmpty(paper)) {
            Logger.info("PaperHelper", "没有讲义 vid=" + vid);
            paperUI.showPaper("");
        } else if (paperCallback != null) {
            // online was fixed before the fallback, so text from the local copy always goes to
            // onPaperShow and server text always goes to onPaperRequest.
            if (online) {
                paperCallback.onPaperRequest(paper);
            } else {
                paperCallback.onPaperShow(paper);
            }
        }
    }

    /**
     * Reads the whole file as UTF-8 in 4 KB chunks. A missing file gives "" instead of an
     * exception, and the stream is closed even when a read fails.
     */
    static String readFile(File file) throws IOException {
        if (!file.exists()) {
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
