/*
 * Base for courseware downloaders. The UI calls canDownload first, then startDownload,
 * pauseDownload, resumeDownload or deleteDownload, and each public call forwards to a hook that a
 * subclass implements. Subclasses keep the list of waiting or running items with addCwareTask and
 * deleteCwareTask, and the UI reads that list through getQueue.
 */
package com.obdera.frame.downloader;

import android.content.Context;
import android.os.Environment;

import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.cwarepackage.CwareInfo;
import com.obdera.frame.cwarepackage.download.DownloadUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课件下载器：界面通过它开始、暂停、继续和删除下载，子类处理具体的任务。
 * <p>
 * I names one item of the list (its index), C the courseware. The queue holds the indexes that
 * are waiting or downloading. savePath is the download folder chosen in the settings (the
 * configured "downloadpath" on the external storage by default); it is read again at every
 * start.
 */
public abstract class BaseDownloader<I, C extends CwareInfo> {

    protected Context context;
    protected String savePath;
    /**
     * Kept in the order items were added. getQueue returns this same list, not a copy, so changes
     * a caller makes to it show up here.
     */
    private List<I> tasks = new ArrayList<I>();

    public List<I> getQueue() {
        return tasks;
    }

    protected void addCwareTask(I index) {
        // contains compares with equals on I, so adding an item that is already queued leaves the
        // list unchanged and never makes a duplicate.
        if (!tasks.contains(index)) {
            tasks.add(index);
        }
    }

    protected void deleteCwareTask(I index) {
        // Removes the first equal item only; removing an item that is not in the list does
        // nothing.
        tasks.remove(index);
    }

    /**
     * A download needs the network (Wi-Fi when the settings ask for it) and room in the download
     * folder; otherwise the user is told why and false is returned.
     */
    public boolean canDownload() {
        // The checks run in a fixed order and stop at the first failure, so only one toast is
        // shown: first no network, then Wi-Fi-only without Wi-Fi, then too little room in the
        // download folder.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "网络不可用，无法下载");
            return false;
        }
        if (AppSettings.isDownloadOnlyInWifi() && !NetworkUtils.isWifiConnected(context)) {
            ToastUtils.showToast(context, "已设置仅在WiFi下下载");
            return false;
        }
        if (!DownloadUtils.isStorageAvailable(context, getSavePath())) {
            ToastUtils.showToast(context, "存储空间不足，无法下载");
            return false;
        }
        return true;
    }

    public void startDownload(I index, C cware, int mode) {
        // The folder is read here, before the hook, so onDownloadStart always sees the folder the
        // settings name at this moment.
        savePath = getSavePath();
        onDownloadStart(index, cware, mode);
    }

    public void pauseDownload(I index, C cware) {
        onDownloadStop(index, cware);
    }

    public abstract void resumeDownload(I index, C cware, int mode);

    /**
     * Removes the downloaded file and its record; onSuccess does it.
     */
    public void deleteDownload(C cware) {
        onSuccess(cware);
    }

    protected abstract void onSuccess(C cware);

    protected abstract void onDownloadStart(I index, C cware, int mode);

    protected abstract void onDownloadStop(I index, C cware);

    private String getSavePath() {
        String defaultPath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + AppConfig.getInstance().getProperties().getProperty("downloadpath");
        return AppSettings.getDownloadPath(defaultPath);
    }
}
