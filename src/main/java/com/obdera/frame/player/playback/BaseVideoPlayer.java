/*
 * Abstract base for a video player; subclasses supply the playback primitives such as playUrl,
 * prepare, pause, stop and releasePlayer. openVideo is the entry point. For a stream it asks a
 * single-IP service, builds the play URL with PlayUrlBuilder and plays it, and playWithIp and
 * tryIpAt later walk a fetched IP list. For local courseware it checks the folder, self-encodes or
 * decrypts videofile.mp4 and plays it, and it downloads the file again when decryption throws
 * BadPaddingException. A one-second Timer and the main-looper uiHandler bring ticks,
 * loading-dialog requests and download completion back to the UI thread, while the touch listener
 * turns horizontal drags into seeks and vertical drags into volume changes.
 */
package com.obdera.frame.player.playback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.encode.Encode;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.cwarepackage.CwareInfo;
import com.obdera.frame.cwarepackage.download.DownloadHelper;
import com.obdera.frame.cwarepackage.download.DownloadTask;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.PlayerSettings;
import com.obdera.frame.player.listener.ControlListener;
import com.obdera.frame.player.request.IpListRequest;
import com.obdera.frame.player.request.SingleIpRequest;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.KeyUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.DialogUtils;
import com.obdera.lib.widget.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;

/**
 * 播放器基类，处理触摸、音量、加载对话框以及在线/本地视频的加载
 * 
 */
public abstract class BaseVideoPlayer {

    // 父控件
    protected Activity activity;
    //播放按钮
    protected View playButton;
    protected boolean streaming = false;// 是否在线播放
    protected boolean completed = false; // 是否播放完毕
    protected boolean playing = false;// 是否正在播放
    protected boolean touching = false;// 触摸播放窗口（开启，seek，音量）
    protected boolean adjustingVolume = false;// 是否正在调整音量
    protected boolean seeking = false;// 是否正在拖动seek
    protected boolean active = false;// 是否已激活
    protected boolean locked = false;// 是否锁屏
    protected String playMode = "0"; // 播放模式
    protected int duration = 0; // 视频的总时长
    protected int retryCount = 0;
    protected int lastPosition = 0;
    protected int currentPosition = 0;
    protected int durationHint = 0;
    /********************************************音量控制********************************************/
    protected AudioManager audioManager; // 音量管理器
    protected int maxVolume; // 最大音量
    /**
     * -1 means the volume has not been read yet. adjustVolume fills this from the music stream on
     * the first volume drag and uses it as the base for every drag after that.
     */
    protected int savedVolume = -1; // 当前音量
    /**
     * Set by openVideo and then replaced by fetchPlayUrl with the built play URL. playWithIp and
     * tryIpAt use it as the template whose host they swap. playFromDisk overwrites it with a
     * download URL, which downloadRunnable then reads.
     */
    protected String fullUrl = ""; // 完整的视频路径，包括参数
    /**
     * Position in the '#'-separated IP list that tryIpAt tries next.
     */
    protected int ipIndex = 0; // 尝试ip编号
    protected Properties config = AppConfig.getInstance().getProperties(); // 配置文件
    protected StateListener stateListener;
    protected ReadyCallback readyCallback;
    protected boolean fullscreen = false; // 是否全屏
    protected boolean paused = false; // 播放暂停判断
    protected String videoPath; // 视频路径
    protected ErrorListener errorListener;
    protected SeekController seekController;
    protected ControlListener controlListener;
    protected TickListener tickListener;
    /**
     * First entry of the single-IP response. It is played once and then set to "", so a later
     * playWithIp call falls back to fetchIpList.
     */
    private String ipAddress;
    /**
     * Kept by openVideo so that MSG_DOWN_LOAD_FILE can call playFromDisk again after a download.
     */
    private CwareInfo cwareInfo;

    public boolean isPaused() {
        return paused;
    }

    /**
     * 设置是否全屏
     * 
     * @param fullscreen
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * 是否在线播放
     * 
     * @return
     */
    public boolean isStreaming() {
        return streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isTouching() {
        return touching;
    }

    public void setTouching(boolean flag) {
        this.touching = flag;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isActive() {
        return active;
    }

    protected abstract void playUrl(String url);

    public abstract void onStart();

    public abstract void seekToPosition(int position);

    public abstract void fitVideoSize(int videoWidth, int videoHeight);

    public abstract void pause();

    public abstract void seekTo(int position);

    /**
     * 停止播放
     */
    public abstract void stop();

    /**
     * 释放播放器
     */
    public abstract void releasePlayer();

    /**
     * 获得当前的播放位置
     */
    public abstract int getCurrentPosition();

    public abstract void prepare();

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 检查文件路径以及文件是否存在
     *
     * @param path
     * @return
     */
    public boolean checkLocalVideo(String path) {
        // Passes only when path is a non-empty directory that holds a regular file named
        // videofile.mp4. An empty path reports -1, and a missing folder or file reports -6. Every
        // failing case calls errorListener, so it has to be set before this runs.
        if (StringUtils.isNotEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                String fullPath = path + File.separator + "videofile.mp4";
                File videoFile = new File(fullPath);
                if (videoFile.exists() && videoFile.isFile()) {
                    return true;
                } else {
                    errorListener.onError(-6);
                }
            } else {
                errorListener.onError(-6);
            }
        } else {
            errorListener.onError(-1);
        }
        return false;

    }

    /******************************************** 本地视频解密播放 **************************************************/
    private void playFromDisk(CwareInfo cwareInfo, String path) {
        // streaming is cleared before any check, so every early return below leaves it off. The file
        // is checked again because this also runs from MSG_DOWN_LOAD_FILE after a download, not
        // only from openVideo.
        streaming = false;
        if (!checkLocalVideo(path)) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The device key is both the decryption key below and the key passed to DownloadTask. An
        // empty key stops playback.
        String deviceKey = KeyUtils.getKey(activity);
        if (StringUtils.isEmpty(path) || StringUtils.isEmpty(deviceKey)) {
            ToastUtils.showToast(activity.getApplicationContext(), "读取下载课件失败！");
            return;
        }
        // 拿到视频文件地址
        String fullFileName = path + File.separator + "videofile.mp4";
        try {
            // 未加密的视频文件先做自加密
            int version = Encode.isEncode(fullFileName);
            if (version == 0) {
                int ret = Encode.Encodefile4self(fullFileName, KeyUtils.getKey(activity));
                Logger.info("BaseAVPlayUI", "encodefile4self ret is:" + ret);
            }
        } catch (Exception e) {
            // A failure in the encode check or in self-encoding is only printed, so playback still
            // goes ahead with the file as it is.
            e.printStackTrace();
        }
        // With self-encoding enabled, files that pass isHeaderEncrypted play directly and the others are
        // decrypted first. Otherwise every file is decrypted before playing.
        if (PlayerSettings.getInstance().isSelfEncodeEnabled()) {
            // 文件不存在时，切换到另一个SDCard路径查找
            File file = new File(fullFileName);
            if (!file.exists()) {
                if (path.contains("sdcard0")) {
                    path = path.replace("sdcard0", "sdcard1");
                } else if (path.contains("sdcard1")) {
                    path = path.replace("sdcard1", "sdcard0");
                }
            }
            // 根据文件头中0的个数判断是否直接播放
            if (isHeaderEncrypted(fullFileName)) {
                Logger.info("BaseAVPlayUI", "video is new proxyFile");
                ToastUtils.showToast(activity.getApplicationContext(), "开始播放本地视频");
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                try {
                    playUrl(fullFileName);
                } catch (Exception e) {
                    Logger.error("BaseAVPlayUI", e.toString());
                    e.printStackTrace();
                }
            } else {
                Logger.info("BaseAVPlayUI", "video is old File");
                // 针对老视频文件进行播放
                try {
                    // 释放播放器资源
                    releasePlayer();
                    // The player is released before decryptVideo opens videofile.mp4 for writing.
                    // decryptVideo throws BadPaddingException when videofile.dat is missing, and
                    // the catch below turns that into a fresh download. A false result plays
                    // nothing.
                    boolean decrypted = VideoFileDecrypter.decryptVideo(activity, path, deviceKey);
                    if (decrypted) {
                        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        try {
                            playUrl(path + File.separator + "videofile.mp4");
                        } catch (Exception e) {
                            Logger.error("BaseAVPlayUI", e.toString());
                            e.printStackTrace();
                        }
                    }
                } catch (BadPaddingException exception) {
                    exception.printStackTrace();
                    Logger.error("BaseAVPlayUI", "读取下载课件失败！" + exception.toString());
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // downloadRunnable reads fullUrl and videoPath when it runs, so the
                        // download URL is stored here before the worker thread starts. A
                        // successful download comes back to playFromDisk through
                        // MSG_DOWN_LOAD_FILE.
                        fullUrl =
                                DownloadHelper.buildDownloadUrl(cwareInfo, cwareInfo.getVideoUrl(), "");
                        Logger.info("BaseAVPlayUI", fullUrl);
                        new Thread(downloadRunnable).start();
                    } else {
                        ToastUtils.showToast(activity, "读取解密文件失败");
                    }
                } catch (IOException e) {
                    Logger.error("BaseAVPlayUI", e.toString());
                    ToastUtils.showToast(activity, "读取视频文件失败");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 释放播放器资源
            releasePlayer();
            try {
                // 文件不存在时，切换到另一个SDCard路径查找
                String mp4Path = path + File.separator + "videofile.mp4";
                File file = new File(mp4Path);
                if (!file.exists()) {
                    if (path.contains("sdcard0")) {
                        path = path.replace("sdcard0", "sdcard1");
                    } else if (path.contains("sdcard1")) {
                        path = path.replace("sdcard1", "sdcard0");
                    }
                }
                // The same decrypt-then-play path as the old-file branch above, but taken for
                // every file when self-encoding is off.
                boolean decrypted = VideoFileDecrypter.decryptVideo(activity, path, deviceKey);
                if (decrypted) {
                    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    try {
                        playUrl(path + File.separator + "videofile.mp4");
                    } catch (Exception e) {
                        Logger.error("BaseAVPlayUI", e.toString());
                        e.printStackTrace();
                    }
                }
            } catch (BadPaddingException exception) {
                exception.printStackTrace();
                Logger.error("BaseAVPlayUI", "读取下载课件失败！" + exception.toString());
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    fullUrl =
                            DownloadHelper.buildDownloadUrl(cwareInfo, cwareInfo.getVideoUrl(), "");
                    Logger.info("BaseAVPlayUI", fullUrl);
                    new Thread(downloadRunnable).start();
                } else {
                    ToastUtils.showToast(activity, "读取解密文件失败");
                }
            } catch (IOException e) {
                Logger.error("BaseAVPlayUI", e.toString());
                ToastUtils.showToast(activity, "读取文件失败");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ProgressTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only posts MSG_TICK and leaves uiHandler to call
         * tickListener on the main thread. No tick is sent while the player is inactive, not
         * playing, or being touched.
         */
        public void run() {
            if (active && playing && !touching) {
                uiHandler.sendEmptyMessage(MSG_TICK);
            }
        }
    }

    /**
     * Both are null when no timer is running. startProgressTimer and stopProgressTimer create and
     * clear them together.
     */
    protected Timer progressTimer;
    protected TimerTask progressTask;

    /**
     * 设置状态监听器
     */
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 设置准备监听器
     */
    public void setReadyCallback(ReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    /**
     * 设置异常监听器
     */
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * 设置拖动控制
     */
    public void setSeekController(SeekController seekController) {
        this.seekController = seekController;
    }

    /**
     * 设置控制监听器
     */
    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * 设置滴答监听器
     */
    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    // 屏幕属性
    protected float touchDownX = 0;
    /**
     * Where ACTION_DOWN landed. ACTION_MOVE measures the drag from here, and ACTION_UP counts less
     * than 5 px of travel on both axes as a tap.
     */
    protected float touchDownY = 0;

    /*************************************************************************
     * 触屏监听器
     *************************************************************************/
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Window size scales swipes. A full-width horizontal swipe is onSeekGesture(±1.0), and a
            // full-height vertical swipe changes the volume by maxVolume.
            Display display = activity.getWindowManager().getDefaultDisplay();
            int winWidth = display.getWidth();
            int winHeight = display.getHeight();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                touchDownX = event.getX();
                touchDownY = event.getY();
            }

                break;

            case MotionEvent.ACTION_MOVE: {
                // 滑动屏幕调整播放进度和音量
                float dx = event.getX() - touchDownX;
                float dy = touchDownY - event.getY();
                float absDx = Math.abs(dx);
                float absDy = Math.abs(dy);
                // When |dx| equals |dy| the move does nothing. A horizontal drag seeks only if the
                // touch began in the top two thirds of the window, so on a 1080 px tall window
                // touchDownY must be below 720.
                if (absDx > absDy) {
                    // 判断是进度，还是音量
                    if (Math.abs(touchDownY) < winHeight * 2.0 / 3.0 && !adjustingVolume) {
                        // Both gestures need more than 20 px of travel. For example, dx=270 on a
                        // 1080 px wide window calls onSeekGesture(0.25).
                        if (absDx > 20) {
                            seeking = true;
                            seekController.onSeekGesture(dx / winWidth);
                        }
                    }
                } else if (absDx < absDy) {
                    // Once seeking has started, a drag cannot turn into a volume change until
                    // ACTION_UP clears the flag. In the same way, adjustingVolume blocks seeking
                    // in the branch above.
                    if (!seeking) {
                        if (absDy > 20) {
                            adjustingVolume = true;
                            // dy is measured as down minus current y, so an upward drag is
                            // positive and raises the volume.
                            adjustVolume(dy / winHeight);
                        }
                    }
                }
            }
                break;

            case MotionEvent.ACTION_UP:
                if (Math.abs(touchDownX - event.getX()) < 5 && Math.abs(touchDownY - event.getY()) < 5) {
                    // 单点切换控制组件
                    touching = false;
                    if (controlListener != null) {
                        controlListener.showControls(true);
                        seeking = false;
                    }
                }
                // 拖动停止，定位播放
                if (seeking) {
                    // After a drag the seek is committed and touching stays set; otherwise
                    // touching is cleared. onSeekEnd runs in every case, so seekController must be
                    // set before any touch arrives.
                    seekController.onSeekConfirm();
                } else {
                    touching = false;
                }
                seekController.onSeekEnd();
                seeking = false;
                adjustingVolume = false;
                break;
            default:
                break;
            }
            return true;
        };

    };
    // 视频显示
    protected SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;
    // 加载中状态栏对话框
    protected Dialog loadingDialog;
    /**本地视频文件下载任务*/
    protected Runnable downloadRunnable = new Runnable() {
        // Runs on a worker thread started by playFromDisk. On success it posts MSG_DOWN_LOAD_FILE
        // after 500 ms so that playback restarts on the main thread. A false result or any
        // exception reports -4.
        @Override
        public void run() {
            String key = KeyUtils.getKey(activity);
            DownloadTask task = new DownloadTask(fullUrl, videoPath, key);
            try {
                // 子线程下载视频
                if (task.download()) {
                    Message msg = new Message();
                    msg.what = MSG_DOWN_LOAD_FILE;
                    msg.obj = key;
                    uiHandler.sendMessageDelayed(msg, 500);
                } else {
                    if (errorListener != null) {
                        errorListener.onError(-4);
                    }
                }
            } catch (Exception e) {
                Logger.info("BaseAVPlayUI", String.valueOf(e.getMessage()));
                if (errorListener != null) {
                    errorListener.onError(-4);
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * 打开一个视频
     *
     * @param fullUrl 在线视频地址
     * @param path 本地视频目录
     * @param sid 用户编号
     */
    public void openVideo(CwareInfo cwareInfo,boolean isStream,String fullUrl,String path,String sid) {
        // The inputs are saved and the timer is started before the active check, so a call while
        // active only refreshes these fields. prepare runs before either source is tried. A stream
        // needs a non-empty fullUrl or it reports -6, and local playback reports its own errors
        // through checkLocalVideo.
        this.cwareInfo = cwareInfo;
        this.videoPath = path;
        this.fullUrl = fullUrl;
        startProgressTimer();

        Logger.info("BaseAVPlayUI", "------视频加载入口-------");
        Logger.info("BaseAVPlayUI", "path--->" + path + "====fullUrl--->" + this.fullUrl);
        if (this.active) {
            return;
        }
        prepare();
        this.completed = false;
        if (isStream) {
            Logger.info("BaseAVPlayUI", "------Online-------");
            // 在线播放
            if (StringUtils.isNotEmpty(this.fullUrl)) {
                Logger.info("BaseAVPlayUI", "------Online----fullUrl--->" + this.fullUrl);
                fetchPlayUrl(this.fullUrl, sid);
            } else {
                Logger.info("BaseAVPlayUI", "------isOnline----fullUrl==null-----");
                if (errorListener != null) {
                    errorListener.onError(-6);
                }
            }
        } else {
            Logger.info("BaseAVPlayUI", "------offOnline--------");
            // 离线缓存播放
            if (checkLocalVideo(path)) {
                Logger.info("BaseAVPlayUI", "从本地加载音视频");
                playFromDisk(cwareInfo, this.videoPath);
            }
        }
    }

    /**
     * 关闭视频
     */
    public void stopPlayback() {
        // The hide request goes through uiHandler, so the dialog is always dismissed on the main
        // thread.
        stop();
        stopProgressTimer();
        requestHideDialog();
    }

    /**
     * 调整音量
     */
    private void adjustVolume(float distance) {
        // distance is a fraction of the window height. For example, with maxVolume 15, savedVolume
        // 5 and distance 0.4, the result is (int)6.0 + 5 = 11. Distance -0.5 gives -7 + 5 = -2,
        // which is clamped to 0. The offset counts from the touch-down point and is not
        // accumulated, and nothing changes while paused.
        if (!isPaused()) {
            if (savedVolume == -1) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (savedVolume < 0) {
                    savedVolume = 0;
                }
            }
            int newVolume = (int) (maxVolume * distance) + savedVolume;
            if (newVolume > maxVolume) {
                newVolume = maxVolume;
            } else if (newVolume < 0) {
                newVolume = 0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 请求展示Dialog
     */
    protected void requestShowDialog() {
        // Posted rather than called, so it can be used from any thread.
        uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
    }

    /**
     * 展示Dialog
     */
    protected void showLoadingDialog() {
        // The dialog is built once and reused. Its text depends on whether playMode is "1" or "2".
        // The back key finishes the activity, and returning false leaves the key event unconsumed.
        if (loadingDialog == null) {
            if ("1".equals(playMode) || "2".equals(playMode)) {
                loadingDialog =
                        DialogUtils.createProgressDialog(activity,
                                "课程正在加载中，听课过程中，会自动弹出知识点测试哟~");
            } else {
                loadingDialog =
                        DialogUtils.createProgressDialog(activity,
                                activity.getString(R.string.player_load_rtsp));
            }
            loadingDialog.setCancelable(false);
            // 按返回键时关闭页面
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        activity.finish();
                    }
                    return false;
                }
            });
        }
        if (activity != null && !activity.isFinishing()) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

    }

    /**
     * 请求关闭Dialog
     */
    protected void requestHideDialog() {
        uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
    }

    /**
     * 关闭Dialog
     */
    protected void hideLoadingDialog() {
        if (activity != null && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            // cancel is used rather than dismiss, so a cancel listener on the dialog would also
            // run.
            loadingDialog.cancel();
        }
    }

    /**
     * 启动进度条Timer
     */
    protected void startProgressTimer() {
        // Does nothing while a task exists. Otherwise it reuses or creates the Timer and ticks
        // first after 1 s and then every 1 s.
        if (progressTask == null) {
            progressTask = new ProgressTask();
            if (progressTimer == null) {
                progressTimer = new Timer();
            }
            progressTimer.schedule(progressTask, 1000L, 1000L);
        }
    }

    /**
     * 关闭进度条Timer
     */
    protected void stopProgressTimer() {
        // A cancelled java.util.Timer cannot schedule again, so both references are nulled and the
        // next startProgressTimer builds a new Timer.
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * 获取ip，拼接播放地址后播放
     */
    protected void fetchPlayUrl(String url, String sid) {
        // Without a network it stops and calls onError(). Otherwise it shows the loading dialog
        // and requests a single IP, which Volley answers on the main thread. pubDate is fixed
        // once, so both the success path and the error path use the same time parameter.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            stopPlayback();
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        requestShowDialog();
        // A new stream tries the IP list from its first entry again.
        ipIndex = 0;
        final String pubDate = DateUtils.formatDate(new Date());
        SingleIpRequest ipRequest =
                new SingleIpRequest(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // "A#B" gives ipAddress A and msg B, and "A" gives msg "". An empty
                        // response splits to [""], so the built URL plays with its host unchanged.
                        // A response of only "#" splits to nothing, so nothing is played.
                        String[] ipList = response.split("#");
                        if (ipList.length > 0) {
                            ipAddress = ipList[0];
                            String msg = ipList.length > 1 ? ipList[1] : "";
                            fullUrl = PlayUrlBuilder.buildPlayUrl(url, sid, msg, pubDate);
                            if (StringUtils.isNotEmpty(ipAddress)) {
                                String playUrl = StringUtils.replaceHost(fullUrl, ipAddress);
                                Logger.info("BaseAVPlayUI", "优先请求指定ip，地址=" + playUrl);
                                playUrl(playUrl);
                                ipAddress = "";
                            } else {
                                playUrl(fullUrl);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("BaseAVPlayUI",VolleyErrorHelper.getMessage(error, activity)+ "获取单个IP失败");
                        // When the IP request fails, the URL is built with an empty msg and played
                        // on its own host.
                        fullUrl = PlayUrlBuilder.buildPlayUrl(url, sid, "", pubDate);
                        playUrl(fullUrl);
                    }
                });
        // The tag lets release cancel this request.
        BaseApplication.getInstance().addToRequestQueue(ipRequest, "BaseAVPlayUI");
    }

    public void playWithIp() {
        // Plays fullUrl on the stored single IP if one is left. Because that clears ipAddress,
        // each later call fetches the IP list again, and tryIpAt picks the next entry by ipIndex.
        if (StringUtils.isNotEmpty(ipAddress)) {
            String playUrl = StringUtils.replaceHost(fullUrl, ipAddress);
            Logger.info("BaseAVPlayUI", "ip地址=" + playUrl);
            playUrl(playUrl);
            ipAddress = "";
        } else {
            fetchIpList();
        }
    }

    /**
     * 尝试顺序ip
     */
    private void fetchIpList() {
        // Stops playback and calls onError() when there is no network or when the list request
        // fails.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            stopPlayback();
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        final String ipUrl = DeviceInfo.getIpListUrl(activity);
        IpListRequest ipListRequest =
                new IpListRequest(ipUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        tryIpAt(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("BaseAVPlayUI",VolleyErrorHelper.getMessage(error, activity) + "获取IP列表失败" );
                        stopPlayback();
                        if (errorListener != null) {
                            errorListener.onError();
                        }
                    }
                });
        BaseApplication.getInstance().addToRequestQueue(ipListRequest, "BaseAVPlayUI");
    }

    /**
     * Each call tries the entry at ipIndex and then advances it. With "a#b", the first two calls
     * try a and b, and the third stops playback and reports an error. fetchPlayUrl resets ipIndex
     * for every new stream.
     */
    protected void tryIpAt(String ips) {
        if (StringUtils.isNotEmpty(ips)) {
            Logger.info("BaseAVPlayUI", ips);
            String[] ipList = ips.split("#");
            String ip;
            if (ipIndex < ipList.length) {
                ip = ipList[ipIndex];
            } else {
                stopPlayback();
                if (errorListener != null) {
                    errorListener.onError();
                }
                return;
            }
            String playUrl = StringUtils.replaceHost(fullUrl, ip);
            // ipIndex is advanced before the log line, so the log counts attempts from 1.
            ipIndex++;
            Logger.info("BaseAVPlayUI", "第" + ipIndex + "次ip，地址=" + playUrl);
            playUrl(playUrl);
        } else {
            stopPlayback();
            if (errorListener != null) {
                errorListener.onError();
            }
        }
    }

    public void release() {
        // Pending requests tagged BaseAVPlayUI are cancelled first, so their callbacks cannot call
        // playUrl after the references below are nulled. After this, uiHandler is null, and the
        // dialog requests and ticks can no longer be posted.
        BaseApplication.getInstance().cancelPendingRequests("BaseAVPlayUI");
        // 先关闭对话框和计时器，再释放引用
        hideLoadingDialog();
        stopProgressTimer();
        activity = null;
        uiHandler = null;
        stateListener = null;
        errorListener = null;
        readyCallback = null;
        touchListener = null;
    }

    /***************************** handler ****************************************/
    protected final static int MSG_SHOW_LOADING = 0x100001;
    /**
     * The message codes that uiHandler handles. MSG_HIDE_CONTROL hides the controls only while the
     * player is both playing and touched.
     */
    protected final static int MSG_HIDE_LOADING = 0x100002;
    protected static final int MSG_TICK = 0x1000;
    protected final static int MSG_DOWN_LOAD_FILE = 0x1001;
    protected final static int MSG_HIDE_CONTROL = 0x20000;

    /** 主线程ui事件处理 */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Every case runs on the main looper, so dialog work and playFromDisk happen on the UI
        // thread even when posted from the Timer or the download thread.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_SHOW_LOADING:
                showLoadingDialog();
                break;

            case MSG_HIDE_LOADING:
                hideLoadingDialog();
                break;

            // 从本地加载音视频,下载完成
            case MSG_DOWN_LOAD_FILE:
                playFromDisk(cwareInfo, videoPath);
                break;
            case MSG_TICK: {
                if (tickListener != null) {
                    tickListener.onTick();
                }
                break;
            }
            case MSG_HIDE_CONTROL: {
                if (isPlaying() && isTouching()) {
                if (controlListener != null) {
                    controlListener.showControls(false);
                    }
                }
                break;
            }

            }
            super.handleMessage(msg);
        }
    };

    public interface StateListener {
        void onCompletion();
    }

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * 错误时的回调
     */
    public interface ErrorListener {

        /**
         * Codes sent by this class are -1 for an empty local path, -6 for a missing local file or
         * an empty stream URL, and -4 for a failed download. The variant without arguments is used
         * for network and IP-list failures.
         */
        boolean onError(int errorCode);

        boolean onError();
    }

    public interface TickListener {
        boolean onTick();
    }

    /**
     * 文件头100字节中0的个数少于20时返回true，读取失败时也返回true
     */
    protected boolean isHeaderEncrypted(String path) {
        try {
            java.io.RandomAccessFile f = new java.io.RandomAccessFile(new File(path), "r");
            int bufLen = 100;
            byte[] buf = new byte[bufLen];
            // A single read of at most 100 bytes. In a shorter file the unread bytes stay 0 and
            // count as zeros. For example, 15 zero bytes returns true and 30 returns false.
            f.read(buf, 0, bufLen);
            int num0 = 0;
            for (int i = 0; i < bufLen; i++) {
                if (buf[i] == 0) {
                    num0++;
                }
            }
            f.close();
            return num0 < 20;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }

}
