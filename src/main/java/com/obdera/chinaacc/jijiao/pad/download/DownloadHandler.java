/*
 * Runs the download life cycle of the documents in one courseware for one user and course, driven
 * by callbacks from BaseDownloader. Starting or resuming gets a URL from DownloadHelper and stores
 * it on the CwareInfo, encoded when DownloadConfig asks for it. A first start also records a file
 * path. The task then goes into DownloadQueue and into this downloader, and DownloadService is
 * started. Stopping removes the task from both; if it was the queue's current task, it also
 * broadcasts an update and saves the URL. onSuccess deletes the downloaded file and its record.
 */
package com.obdera.chinaacc.jijiao.pad.download;

import android.content.Context;
import android.content.Intent;

import com.obdera.frame.cwarepackage.CwareInfo;
import com.obdera.frame.cwarepackage.download.DownloadHelper;
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.bean.Index;
import com.obdera.frame.cwarepackage.download.config.DownloadConfig;
import com.obdera.frame.cwarepackage.download.dao.BaseDownloadDao;
import com.obdera.frame.cwarepackage.download.entity.TaskRecord;
import com.obdera.frame.downloader.BaseDownloader;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtils;

import java.io.File;

/**
 * Download callbacks for one courseware (cwareId) of one user and course. Each Index names
 * one document in it. Statuses set here are 0 after deletion, 3 while waiting and 4 when stopped.
 */
public class DownloadHandler extends BaseDownloader<Index, CwareInfo> {
    private String userId;
    private String courseId;
    private String cwareId;
    private BaseDownloadDao taskRecord;
    private String packageId;
    private String encryptKey;

    /**
     * 构造函数
     *
     * @param c
     *            上下文
     * @param userId
     * @param courseId
     * @param cwareId
     *            要下载的课件ID
     * @param encryptKey
     * @param taskRecord
     *            下载记录
     */
    public DownloadHandler(Context c, String userId, String courseId,
                           String cwareId,String packageId,String encryptKey,
                           BaseDownloadDao taskRecord) {
        super();
        this.context = c;
        this.userId = userId;
        this.courseId = courseId;
        this.cwareId = cwareId;
        this.packageId=packageId;
        this.encryptKey = encryptKey;
        this.taskRecord = taskRecord;
        // The DAO is put on the static DownloadQueue before load is given this downloader's queue
        // and cwareId.
        DownloadQueue.setRecordService(taskRecord);
        DownloadQueue.load(getQueue(), cwareId);
    }

    /**
     * 成功时
     *
     * @param result
     *            课件信息
     */
    @Override
    public void onSuccess(CwareInfo result) {
        // This callback removes the local copy: it deletes the file when a path is stored, then
        // the record keyed by cwareId and file name, and sets status 0. A null result does
        // nothing.
        if (result != null) {
            String filePath = result.getPath();
            if (StringUtils.isNotEmpty(filePath)) {
                FileUtils.deleteFile(filePath);
            }
            taskRecord.deleteDownload(cwareId, result.getFileName());
            result.setStatus(0);
        }
    }

    /**
     * 开始下载
     *
     * @param docPath
     *            课程存放路径
     * @param cwareInfo
     *            课件信息
     */
    protected void startDownload(Index docPath, CwareInfo cwareInfo) {
        // 添加下载任务到数据里
        TaskRecord task = new TaskRecord();
        // The TaskRecord's path-url field carries packageId, and its video id field carries the
        // file name.
        task.setPathUrl(packageId);
        task.setScId(courseId);
        task.setCwareId(cwareId);
        task.setIndex(docPath);
        // docIndex is the media type that onDownloadStart set, or the one a resume kept.
        task.setDocIndex(cwareInfo.getDocIndex());
        task.setVideoId(cwareInfo.getFileName());
        task.setUrl(cwareInfo.getDownloadUrl());
        task.setSize(cwareInfo.getSize());
        task.setName(cwareInfo.getName());
        // The task is registered with DownloadQueue first, then with this downloader. Only
        // after both is DownloadService started.
        DownloadQueue.addTask(task);
        // 开始下载
        addCwareTask(docPath);
        Intent service = new Intent(context, DownloadService.class);
        context.startService(service);
    }

    /**
     * 开始下载
     *
     * @param docPath
     *            课程存放路径
     * @param cware
     *            课件信息
     * @param mediaType
     *            媒体类型
     */
    @Override
    public void onDownloadStart(Index docPath, CwareInfo cware,
                                int mediaType) {
        // 添加视频课件下载授权信息
        //参数：（课件信息，文档编号，课程加解密秘钥）返回数据出来
        String url = DownloadHelper.getDownloadUrl(cware, mediaType,
                encryptKey);
        // With no URL, nothing is recorded or queued and the status is left as it was. The toast
        // asks the user to pull the list to refresh, or to log out, log in and refresh again.
        if (StringUtils.isEmpty(url)) {
            //"请下拉列表刷新数据重试，不行则注销重新登录后再下拉刷新列表数据
            ToastUtils.showToast(context,
                    "请下拉列表刷新数据重试，不行则注销重新登录后再下拉刷新列表数据");
        } else {
            // The global DownloadConfig flag decides whether the stored URL is run through
            // StringUtils.encode. onDownloadStop later saves whichever form is stored.
            if (DownloadConfig.isEncrypted()) {
                cware.setDownloadUrl(StringUtils.encode(url));
            } else {
                cware.setDownloadUrl(url);
            }
            cware.setDocIndex(mediaType);
            // 开始更新下载课件明细数据库信息
            String fileName = cware.getFileName();
            // The path and the download record are created only on the first start; later starts
            // keep the stored path. Example: savePath "/sdcard/dl" and cwareId "c1" give
            // "/sdcard/dl/c1/" followed by StringUtils.toFileName(fileName).
            if (StringUtils.isEmpty(cware.getPath())) {
                String filePath = savePath + File.separator + cwareId
                        + File.separator + StringUtils.toFileName(fileName);
                taskRecord.addDownload(cwareId, fileName, mediaType,  userId,
                        filePath);
                cware.setPath(filePath);
            }

            // 如果该课件这一秒可以开始下载，则给UI反映正在等待
            startDownload(docPath, cware);
            // Status 3 (waiting) is set right after queueing, whether or not the service has
            // picked the task up yet.
            cware.setStatus(3);
        }
    }

    /**
     * 停止下载
     *
     * @param docPath
     *            课程存放路径
     * @param cwareInfo
     *            课件下载信息
     */
    @Override
    public void onDownloadStop(Index docPath, CwareInfo cwareInfo) {

        TaskRecord task = DownloadQueue.getCurrent();
        // The broadcast and the saved URL happen only when the queue's current task is this
        // document. For any other task, both are skipped.
        if ((task != null) && (task.getCwareId().equals(cwareId))
                && (task.getIndex().equals(docPath))) {// 如果课件id一样并且课程位置一样的话，进行发布
            Intent intent = new Intent();
            intent.putExtra("cmd", 4);
            intent.putExtra("cwareID", cwareId);
            intent.putExtra("index", docPath);
            intent.setAction("com.obdera.frame.downloadUpdate");// 发送下载更新广播
            context.sendBroadcast(intent);
            taskRecord.updateDownloadUrl(cwareId, cwareInfo.getFileName(),
                   cwareInfo.getDownloadUrl());
        }
        // Removal from DownloadQueue and from this downloader runs in every case. Status 4 is what
        // makes resumeDownload restart it.
        DownloadQueue.removeTask(cwareId, docPath);// 删除任务
        deleteCwareTask(docPath);
        // 已停止
        cwareInfo.setStatus(4);
    }

    /**
     * 继续下载
     *
     * @param docPath
     *            课程存放路径
     * @param result
     *            课件信息
     * @param docSize
     *            课件中文档的编号
     */
    @Override
    public void resumeDownload(Index docPath, CwareInfo result,
                               int docSize) {
        // 仅处理已停止的课件
        if (result.getStatus() == 4) {
            // 添加视频课件下载授权信息
            String url = DownloadHelper.getDownloadUrl(result, result.getDocIndex(),
                    encryptKey);
            // A restart uses the media type saved in docIndex, not the docSize argument. With no
            // URL the method returns and the status stays 4.
            if (StringUtils.isEmpty(url)) {
                ToastUtils.showToast(context,
                        "请下拉列表刷新数据重试，不行则注销重新登录后再下拉刷新列表数据");
                return;
            } else {
                if (DownloadConfig.isEncrypted()) {
                    result.setDownloadUrl(StringUtils.encode(url));
                } else {
                    result.setDownloadUrl(url);
                }

                // The status update below also runs when the incoming status was not 4; then
                // nothing is queued, but the status still becomes 3.
                startDownload(docPath, result);
            }
        }
        // 如果该课件这一秒可以开始下载，则给UI反映正在等待
        result.setStatus(3);
    }
}
