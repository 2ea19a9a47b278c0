/*
 * Downloads one file over a single HTTP connection into saveDir/fileName, continuing a partial
 * file with a Range request. Two constructors serve two paths. The service constructor carries a
 * Handler and DAO and is driven by start(), which posts started, progress, stopped and complete
 * messages and unpacks zips. The three-argument constructor has neither and is driven by
 * download(), which restarts from zero and encrypts the result with Encode. Both share fetch(),
 * which stores the total size through the DAO and stops between reads when setPaused(true) or
 * cancel() is called from another thread.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Handler;

import com.obdera.encode.Encode;
import com.obdera.frame.cwarepackage.download.bean.Index;
import com.obdera.frame.cwarepackage.download.dao.BaseDownloadDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载一个文件到保存目录。start() blocks until the file is complete, paused or failed (failures
 * are thrown). A partly downloaded file is continued from its end when the server answers a
 * Range request with 206. A ".zip" is unpacked into the save folder and removed.
 * <p>
 * Messages to the handler, obj = Map{cwareID, index, videoId[, downloadSize, size, percent]}:
 * 6 started (size known), 5 progress (the last one has downloadSize == size), 8 complete,
 * 7 stopped by setPaused or cancel.
 */
public class DownloadTask {

    /**
     * Applied to both connect and read, in milliseconds (30 s).
     */
    private static final int TIMEOUT = 30 * 1000;

    public String videoId;
    private Index index;
    private String cwareId;
    private String url;
    private String saveDir;
    private String fileName;
    private Handler handler;
    private BaseDownloadDao dao;
    private String key;
    /**
     * volatile because another thread sets these while fetch's read loop checks them.
     */
    private volatile boolean paused;
    private volatile boolean cancelled;

    /**
     * threadCount, context and storageDir are the service's settings; the file is fetched over one
     * connection, and the service checks the storage before it starts a task.
     */
    public DownloadTask(Index index, String scId, String cwareId, String videoId, String url,
            String saveDir, String fileName, int threadCount, Handler handler, Context context,
            String storageDir, BaseDownloadDao dao) {
        this.index = index;
        this.cwareId = cwareId;
        this.videoId = videoId;
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.handler = handler;
        this.dao = dao;
    }

    /**
     * Fetches url into path/videofile.mp4 and encrypts it there with key (Encode), so the copy
     * plays on this device only.
     */
    public DownloadTask(String url, String path, String key) {
        // handler and dao stay null on this path, so post sends nothing and no size is written to
        // the DAO.
        this.url = url;
        this.saveDir = path;
        this.fileName = "videofile.mp4";
        this.key = key;
    }

    public void start() throws Exception {
        // The folder is not created here and an existing file is kept, so a partial download is
        // resumed.
        File file = new File(saveDir, fileName);
        if (!fetch(file)) {
            // A pause or cancel posts 7 and skips both unzipping and the complete message.
            post(7, null);
            return;
        }
        // The suffix check is case-sensitive. The archive is deleted only after unzip returns, so
        // a failed unpack throws and leaves the zip in place.
        if (fileName.endsWith(".zip")) {
            unzip(file);
            file.delete();
        }
        post(8, null);
    }

    /**
     * @return true when the file is complete
     */
    public boolean download() throws Exception {
        new File(saveDir).mkdirs();
        File file = new File(saveDir, fileName);
        // Any earlier copy is removed first, so this path always downloads from byte zero and
        // never sends a Range header.
        file.delete();
        if (!fetch(file)) {
            return false;
        }
        // Encryption happens only on a complete file and only when a non-empty key was given.
        if (key != null && key.length() > 0) {
            Encode.Encodefile4self(file.getPath(), key);
        }
        return true;
    }

    public void cancel() {
        cancelled = true;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getCwareId() {
        return cwareId;
    }

    public Index getIndex() {
        return index;
    }

    /**
     * @return false when stopped before the end
     */
    private boolean fetch(File file) throws IOException {
        // Existing bytes set the resume point; for example, a 1000-byte partial file leads to the
        // header "bytes=1000-".
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (done > 0) {
            connection.setRequestProperty("Range", "bytes=" + done + "-");
        }
        int code = connection.getResponseCode();
        // Any status except 200 and 206 throws, including a range that starts at or past the end
        // of the file.
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        if (code == HttpURLConnection.HTTP_OK) {
            // A server that ignores Range answers 200 with the whole file. done becomes 0, so the
            // stream below opens in overwrite mode instead of append mode.
            done = 0;
        }
        long length = connection.getContentLength();
        // The total is the resumed offset plus the body length: 1000 bytes on disk and
        // Content-Length 9000 give 10000. An unknown length gives -1.
        long size = length < 0 ? -1 : done + length;
        if (size > 0 && dao != null) {
            dao.updateSize(cwareId, videoId, (int) size);
        }
        // Sent even when the size is unknown, before the first byte is read.
        post(6, null);
        InputStream in = connection.getInputStream();
        // Appends only when resuming (done > 0), otherwise the file is truncated.
        OutputStream out = new FileOutputStream(file, done > 0);
        try {
            byte[] buffer = new byte[16 * 1024];
            int lastPercent = -1;
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                // Checked after each read, so a stop drops the chunk just read but keeps all
                // earlier bytes on disk for a later resume. The finally block still closes
                // everything.
                if (paused || cancelled) {
                    return false;
                }
                out.write(buffer, 0, n);
                done += n;
                // With done 2500 of 10000 this gives 25. A message is sent only when the whole
                // percent changes and before the last byte. When the size is -1, done < size never
                // holds, so no progress is posted inside the loop.
                int percent = size > 0 ? (int) (done * 100 / size) : 0;
                if (percent != lastPercent && done < size) {
                    lastPercent = percent;
                    postProgress(done, size, percent);
                }
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        if (size <= 0 && dao != null) {
            // When the length was unknown, the final byte count is stored as the size instead.
            dao.updateSize(cwareId, videoId, (int) done);
        }
        // The final progress always reports downloadSize == size and 100 percent, even when the
        // total was unknown beforehand.
        postProgress(done, done, 100);
        return true;
    }

    private void unzip(File zip) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[16 * 1024];
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // Entry paths are resolved under saveDir, and each entry overwrites any file of
                // the same name.
                File target = new File(saveDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Needed because an archive may list a file before, or without, an entry for its
                // folder.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private void postProgress(long downloadSize, long size, int percent) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("downloadSize", (int) downloadSize);
        data.put("size", (int) size);
        data.put("percent", percent);
        post(5, data);
    }

    private void post(int what, Map<String, Object> data) {
        // Without a handler (the download() path) no message is built.
        if (handler == null) {
            return;
        }
        if (data == null) {
            data = new HashMap<String, Object>();
        }
        // These keys are added to every message, so receivers can match it to its list row through
        // Index.equals.
        data.put("cwareID", cwareId);
        data.put("index", index);
        data.put("videoId", videoId);
        handler.sendMessage(handler.obtainMessage(what, data));
    }
}
