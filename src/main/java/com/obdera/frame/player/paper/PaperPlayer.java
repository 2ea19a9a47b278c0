/*
 * Fetches a video's lecture notes and timetable during download and saves them in the video
 * folder. setKeyUrls starts a new thread, and savePaper tries the aspx address and then the ashx
 * one. The notes are written encrypted with the key from KeyUtils and the timetable as plain text.
 * That key must match the appKey later given to PaperHelper.loadPaper, or the saved copy shows as
 * blank.
 */
package com.obdera.frame.player.paper;

import android.content.Context;

import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.KeyUtils;
import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 下载视频时取得其讲义和时间表，保存到视频目录下供离线播放时显示（见{@link PaperHelper}）。
 */
public class PaperPlayer {

    private Context context;
    private String videoId;
    private String saveDir;

    public PaperPlayer(Context context, String cwareId, String pathUrl, String videoId, String saveDir, String storageDir) {
        this.context = context;
        this.videoId = videoId;
        this.saveDir = saveDir;
    }

    /**
     * 设置讲义与时间表的地址（已带参数），并在后台线程取得后保存
     */
    public void setKeyUrls(final String kcjyUrl, final String kcjyAshxUrl, final String timeUrl) {
        // Each call starts its own thread and returns at once, and nothing reports back when
        // saving finishes or fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                savePaper(kcjyUrl, kcjyAshxUrl, timeUrl);
            }
        }).start();
    }

    private void savePaper(String kcjyUrl, String kcjyAshxUrl, String timeUrl) {
        String paper = StringUtils.fetchWithParams(kcjyUrl, new HashMap<String, String>());
        if (StringUtils.isEmpty(paper)) {
            paper = StringUtils.fetchWithParams(kcjyAshxUrl, new HashMap<String, String>());
        }
        // When neither address returns notes, nothing is written, so any paper.dat already in the
        // folder stays as it was.
        if (StringUtils.isEmpty(paper)) {
            Logger.info("PaperPlayer", "没有讲义 videoId=" + videoId);
            return;
        }
        String timeList = StringUtils.fetchWithParams(timeUrl, new HashMap<String, String>());
        try {
            // The notes file is written first, so if it fails the timetable is skipped. A failure
            // after it leaves notes without a timetable, which PaperHelper reads as an empty list.
            writeFile(new File(saveDir, PaperHelper.PAPER_FILE), CryptoUtils.encrypt(KeyUtils.getKey(context), paper));
            // A null timetable answer is saved as an empty file.
            writeFile(new File(saveDir, PaperHelper.TIME_FILE), timeList == null ? "" : timeList);
        } catch (Exception e) {
            Logger.error("PaperPlayer", "保存讲义失败 " + e);
        }
    }

    /**
     * Writes the text as UTF-8, replacing any old content of the file, and closes the stream even
     * if the write fails.
     */
    private static void writeFile(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
