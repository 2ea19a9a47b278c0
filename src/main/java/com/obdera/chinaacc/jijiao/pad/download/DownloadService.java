/*
 * Runs queued downloads one at a time and reports their state through
 * "com.obdera.frame.downloadUpdate" broadcasts, whose "cmd" extra says what happened. A worker
 * thread started in onCreate takes the head of DownloadQueue, makes it current, and builds and
 * starts a DownloadTask for it in downloadNext. It then drops both the queue record and the
 * matching task, and repeats until the queue is empty, when the service stops itself. DownloadTask
 * reports back through DownloadMessageHandler, which updates the notification, writes progress and
 * completion through the DAO, and rebroadcasts. Pause, pause-all and network-loss broadcasts reach
 * three receivers; pause-all clears the shared queue, so the worker finds it empty on its next
 * read.
 */
package com.obdera.chinaacc.jijiao.pad.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.DownloadTask;
import com.obdera.frame.cwarepackage.download.DownloadUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.frame.cwarepackage.download.dao.BaseDownloadDao;
import com.obdera.frame.cwarepackage.download.bean.Index;
import com.obdera.frame.cwarepackage.download.entity.TaskRecord;
import com.obdera.frame.player.paper.PaperPlayer;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StorageUtils;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ProgressNotification;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载服务，负责处理下载任务，并广播下载过程变化（进度、完毕）
 */
public class DownloadService extends Service {

	private Context appContext;
	// 下载广播接收器
	private DownloadPauseReceiver pauseReceiver;
	// 下载服务停止广播接收器
	private PauseAllReceiver pauseAllReceiver;
	// 配置文件
	private Properties config = AppConfig.getInstance().getProperties();
	// 通知栏
	private ProgressNotification progressNotification;
	// handler
	private DownloadMessageHandler messageHandler;
	// 下载任务节点列表
	private List<DownloadTask> downloadTasks;
	// 视频保存目录
	private String storageDir;
	// 文件名称
	private String fileName;
	// 当前下载节点保存时采用计数器来减少保存到数据库的次数。
	private int saveCounter = 4;
	/**
	 * Taken from DownloadQueue in onCreate and handed to every DownloadTask as well as used by the
	 * handler, so progress from both sides lands in the same table.
	 */
	private BaseDownloadDao downloadDao;

	// 网络状态的广播接收器
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isNetworkAvailable = false;
			// Only a lost connection acts here; a regained connection does nothing, because
			// pausing has already cleared the queued records.
			if (NetworkUtils.isNetworkAvailable(context)) {
				isNetworkAvailable = true;
			}
			if (!isNetworkAvailable) {
				// 如果网络状态不可用，则暂停所有任务。
				pauseAllDownloads();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		pauseReceiver = new DownloadPauseReceiver();
		pauseAllReceiver = new PauseAllReceiver();
		messageHandler = new DownloadMessageHandler();
		// The worker thread, the handler and the receivers all walk and change this list; a
		// CopyOnWriteArrayList iterator reads a snapshot, so removing an element inside those
		// loops does not throw.
		downloadTasks = new CopyOnWriteArrayList<DownloadTask>();
		storageDir = StorageUtils.getStorageDir(appContext);
		downloadDao = DownloadQueue.getDownloadDao();
		progressNotification = ProgressNotification.create(appContext, "下载",
				R.drawable.ic_launcher);
		// Registered before the worker starts, so a pause or a network loss during the first
		// download is already heard; onDestroy unregisters all three and relies on this having
		// run.
		registerReceivers();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<TaskRecord> list = DownloadQueue.getQueue();
				// The queue is read afresh after each item, so records added while one downloads
				// are picked up, and a cleared queue ends the loop.
				while (list.size() > 0) {
					TaskRecord taskRecord = list.get(0);
					// downloadNext reads the record back through DownloadQueue.getCurrent, and the
					// handler checks the current record's URL, so current must be set before the
					// call.
					DownloadQueue.setCurrent(taskRecord);
					downloadNext(); // 下载
					// The record leaves the queue once downloadNext returns, whether a task was
					// started, the download failed, or it was skipped for lack of storage.
					DownloadQueue.remove(taskRecord);
					if (downloadTasks != null) {
						try {
							Iterator<DownloadTask> iterator = downloadTasks
									.iterator();
							while (iterator.hasNext()) {
								DownloadTask task = iterator.next();
								// The task is found by cware ID and video ID, and only the first
								// match is removed.
								if (task.getCwareId().equals(taskRecord.getCwareId())
										&& task.videoId.equals(taskRecord.getVideoId())) {
									downloadTasks.remove(task);
									break;
								}
							}
							// Waits one second before taking the next record.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					list = DownloadQueue.getQueue();
				}
				// Stopping the service leads to onDestroy, which pauses any task still listed and
				// unregisters the receivers.
				stopSelf();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		pauseAllDownloads();
		unregisterReceiver(pauseReceiver);
		unregisterReceiver(pauseAllReceiver);
		unregisterReceiver(networkReceiver);
		pauseReceiver = null;
		networkReceiver = null;
		progressNotification.cancel();
		super.onDestroy();
	}

	private void registerReceivers() {
		IntentFilter pauseFilter = new IntentFilter();
		// The service sends its own status broadcasts on this same action, so this receiver also
		// hears them; DownloadPauseReceiver acts only when cmd is 4.
		pauseFilter.addAction("com.obdera.frame.downloadUpdate");
		registerReceiver(pauseReceiver, pauseFilter);

		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, networkFilter);

		IntentFilter pauseAllFilter = new IntentFilter();
		pauseAllFilter.addAction("pauseFileDownloader");
		registerReceiver(pauseAllReceiver, pauseAllFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 下载具体实现方法
	 */
	private void downloadNext() {
		TaskRecord currentRecord = DownloadQueue.getCurrent();
		// With no current record there is nothing to download and no broadcast is sent.
		if (currentRecord == null) {
			return;
		}
		
		Index index = currentRecord.getIndex();
		String uri = currentRecord.getUrl();
		fileName = currentRecord.getName();
		String saveDir = StudyDataDao.getSaveDir(currentRecord.getScId(), currentRecord.getVideoId());		
		// A stored path that names the file itself is cut back to its directory, e.g.
		// "a/b/videofile.dat" becomes "a/b".
		if (saveDir.contains("videofile.dat")) {
			saveDir = saveDir.substring(0, saveDir.lastIndexOf("/"));
		}
		
		FileUtils.createDir(saveDir);
		// With no directory or no URL, no task is built; a cmd -1 failure broadcast goes out
		// instead.
		if (StringUtils.isEmpty(saveDir) || StringUtils.isEmpty(uri)) {
			notifyDownloadFailed(currentRecord.getCwareId(), currentRecord.getVideoId(), index);
			return;
		}
		
		// Too little storage pauses everything, which clears the queue, so the remaining records
		// are not tried either.
		if (!DownloadUtils.isStorageAvailable(appContext, saveDir)) {
			pauseAllDownloads();
			return;
		}
		
		// The constructor itself sends the point-test requests for this video; the object is not
		// kept, and the questions are saved later from the responses.
		new PointTestLoader(appContext, currentRecord.getVideoId(),currentRecord.getScId());
		
		String fileName="";
		// The target file name follows the URL: ".mp4" also sets up the paper decryption key URLs,
		// ".zip" gets a host prefix if the path is relative, and any other URL gets an empty name.
		if (uri.contains(".mp4")) {
			loadPaperKeys(currentRecord, saveDir);
			fileName="videofile.mp4";
		} else if (uri.contains(".zip")) {
			if(!uri.contains("http://") && !uri.contains("https://"))
			{
				uri="http://downloads.example"+uri;
			}
			fileName="videofile.zip";
		}

		// 任务具体的下载任务
		DownloadTask task = new DownloadTask(index, currentRecord.getScId(),currentRecord.getCwareId(), currentRecord.getVideoId(), uri, saveDir,
				fileName, 4, messageHandler, appContext,storageDir,downloadDao);

		// The task is listed before it starts, so a pause or failure that arrives during start can
		// find it.
		downloadTasks.add(task);
		try {
			task.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (task != null) {
				task.cancel();
			}
			// If start throws, the task is cancelled and a failure broadcast is sent for this
			// record.
			notifyDownloadFailed(currentRecord.getCwareId(), currentRecord.getVideoId(), index);
		}
	}

	/**
	 * 设置试卷解密key的获取地址
	 * 
	 * @param taskRecord
	 * @param saveDir
	 */
	private void loadPaperKeys(TaskRecord taskRecord, String saveDir) {
		// Builds the PaperPlayer for this video, then gives it the three URLs it fetches its keys
		// from.
		PaperPlayer paperPlayer = new PaperPlayer(appContext,
				taskRecord.getCwareId(),taskRecord.getPathUrl(), taskRecord.getVideoId(), saveDir, storageDir);
		// 获取试卷解密key
        String id = StringUtils.normalize(taskRecord.getVideoId());
        // The timestamp is sent as keytime and also hashed into key, together with the cware ID
        // and the normalized id, so both values must come from this one formatDate call.
        String tempKeytime = DateUtils.formatDate(new Date());
        String tempKey = CryptoUtils.encrypt(taskRecord.getCwareId() + id + tempKeytime + "YOUR_KCJY_KEY_SALT");		
		Map<String, String> kcjyParams = new HashMap<String, String>();
		kcjyParams.put("cwareID", taskRecord.getCwareId());
		kcjyParams.put("id", id);
		kcjyParams.put("keytime", tempKeytime);
		kcjyParams.put("key", tempKey);
		String kcjyURL = StringUtils.buildUrl("http://courses.example/Netwangxiao/api/GetKcjy.aspx", kcjyParams);
		
		// One parameter map feeds both the getKcjy and the getTime URLs, so they share the same
		// Pkey, Ptime, id and pathurl.
		Map<String, String> map = new HashMap<String, String>();		
		String nowTime = DateUtils.formatDate(new Date());
		map.put("Pkey", CryptoUtils.encrypt("YOUR_PKEY_SALT" + nowTime)); // 时间加密
		map.put("Ptime", nowTime);
		map.put("id", id);
		map.put("pathurl", taskRecord.getPathUrl());
		String kcaeURL = StringUtils.buildUrl("http://lessons.example/netwangxiao/api/getKcjy.ashx", map);
		String kcttURL = StringUtils.buildUrl("http://lessons.example/netwangxiao/api/getTime.ashx", map);
		paperPlayer.setKeyUrls(kcjyURL,kcaeURL,kcttURL); // 设置节点key获取的url

	}

	private void pauseAllDownloads() {
		List<TaskRecord> items = DownloadQueue.getQueue();
		// When the queue is empty, nothing is paused and no broadcast is sent.
		if (items == null || items.size() <= 0) { // 如果任务队列为空直接退出，节约时间
			return;
		}
		// 设置当前任务暂停状态
		if (DownloadQueue.getCurrent() != null && downloadTasks != null) {
			for (DownloadTask tasknode : downloadTasks) {
				tasknode.setPaused(true);
			}
		}
		// 清空下载任务队列
		DownloadQueue.clear();
		// 任务Activity更新
		Intent updateIntent = new Intent();
		// cmd 0 tells listeners that everything was paused and the queue cleared.
		updateIntent.setAction("com.obdera.frame.downloadUpdate");
		updateIntent.putExtra("cmd", 0);
		sendBroadcast(updateIntent);
	}

	private void notifyDownloadFailed(String cwareID, String videoId,
			Index index) {
		if (downloadTasks != null) {
			// Every task with this cware ID and video ID is paused, not only the first one.
			for (DownloadTask tasknode : downloadTasks) {
				if (tasknode.getCwareId().equals(cwareID)
						&& tasknode.videoId.equals(videoId)) {
					tasknode.setPaused(true);
				}
			}
		}
		// 取消前台状态
		progressNotification.cancel();
		// 广播下载失败
		Intent cancelintent = new Intent();
		// The failure broadcast carries cwareID and index but not the video ID.
		cancelintent.setAction("com.obdera.frame.downloadUpdate");
		cancelintent
				.putExtra("cmd", -1);
		cancelintent.putExtra("cwareID", cwareID);
		cancelintent.putExtra("index", index);
		sendBroadcast(cancelintent);
	}

	class PauseAllReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			pauseAllDownloads();
		}
	}

	/**
	 * 下载状态Receiver<br/>
	 * 接收到暂停时，将下载任务的暂停状态设置为true
	 * 
	 */
	final class DownloadPauseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd defaults to -1 and is ignored; only cmd 4, a pause request, is acted
			// on.
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == 4) {
				String cwareID = intent.getStringExtra("cwareID");
				Index index = (Index) intent
						.getSerializableExtra("index");
				if (downloadTasks != null) {
					Iterator<DownloadTask> iterator = downloadTasks.iterator();
					while (iterator.hasNext()) {
						DownloadTask task = iterator.next();
						// Matches on cware ID and on Index equality, and pauses only the first
						// task that is not already paused.
						if (task.getCwareId().equals(cwareID)
								&& task.getIndex().equals(index)
								&& !task.isPaused()) {
							// 设置暂停
							task.setPaused(true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 下载消息处理
	 * 
	 */
	@SuppressWarnings("unchecked")
	private class DownloadMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			// msg.obj must be a map holding cwareID, index and videoId; the Handler is bound to
			// the main looper because it was built in onCreate.
			Map<String, Object> data = (Map<String, Object>) msg.obj;
			String cwareID = (String) data.get("cwareID");
			Index index = (Index) data.get("index");
			String videoid = (String) data.get("videoId");
			switch (msg.what) {
			case 5: {
				int downloadSize = (Integer) data.get("downloadSize");
				int fileSize = (Integer) data.get("size");
				int percent = (Integer) data.get("percent");
				progressNotification.update(percent, fileName);
				// For an mp4 whose downloaded size has reached its file size, e.g. 1000 of 1000,
				// the row is marked complete and cmd 8 is sent instead of a progress broadcast;
				// other files finish only through message 8.
				if(downloadSize>=fileSize&&DownloadQueue.getCurrent().getUrl().contains(".mp4"))
				{
					downloadDao.markDownloaded(cwareID,
							videoid);
					// 广播下载完成
					intent.setAction("com.obdera.frame.downloadUpdate");
					intent.putExtra("cmd",
							8);
					intent.putExtra("cwareID", cwareID);
					intent.putExtra("index", index);
					sendBroadcast(intent);
					break;
				}
				DownloadQueue.getCurrent().setDownloadSize(downloadSize);
				saveCounter++;
				// With the counter starting at 4, the first progress message raises it to 5 and
				// saves at once; the next four raise it to 1 through 4 without saving, and the
				// fifth saves again, so the database gets every fifth update.
				if (saveCounter > 4) {
					downloadDao.updateDownloadSize(cwareID,
							videoid,
							downloadSize);
					saveCounter = 0;
				}
				// 构造广播
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 5);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				intent.putExtra("downloadSize", downloadSize);
				intent.putExtra("size", fileSize);
				intent.putExtra("percent", percent);
				// 发送广播
				sendBroadcast(intent);
				break;
			}
			// Passes message 6 on as cmd 6 with only the cware ID and index.
			case 6:
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 6);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			// Completion marks the row as downloaded, clears the notification and broadcasts cmd
			// 8.
			case 8:
				// 更改DB，更新数据库
				downloadDao.markDownloaded(cwareID,
						videoid);
				// 取消前台状态
				progressNotification.cancel();
				// 广播下载完成
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 8);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case -1:
				notifyDownloadFailed(cwareID, videoid, index);
				break;
			case 7: // 删除任务节点
				// 在任务队列里删除节点
				if (downloadTasks != null) {
					Iterator<DownloadTask> iterator = downloadTasks.iterator();
					while (iterator.hasNext()) {
						DownloadTask task = iterator.next();
						if (task.getCwareId().equals(cwareID)
								&& task.videoId.equals(videoid)) {
							// Unlike the worker thread, this removes every matching task rather
							// than stopping at the first.
							downloadTasks.remove(task);
						}
					}
				}
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 7);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			}
		}
	}

}
