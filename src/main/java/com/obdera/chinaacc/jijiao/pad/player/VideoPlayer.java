/*
 * Plays one playlist item at a time through an Android MediaPlayer drawn on the activity's
 * SurfaceView, and reports lifecycle events to the listeners inherited from BaseVideoPlayer. A
 * play begins in surfaceCreated, which picks streaming or local from network availability and
 * calls openVideo. playUrl may rewrite the source when encode mode is on, then prepare,
 * setDataSource and prepareAsync lead to onPrepared, which sets active and calls readyCallback.
 * The flags playing, active and touching gate the transport methods, and onStart, pause and
 * seekToPosition act only once active is set. needsEncode and originalPath carry state between
 * playUrl, onError and the two release methods.
 */
package com.obdera.chinaacc.jijiao.pad.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.player.playlist.MediaPlaylist;
import com.obdera.chinaacc.jijiao.pad.player.utils.UrlUtils;
import com.obdera.encode.Encode;
import com.obdera.encode.EncodeServer;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.PlayerSettings;
import com.obdera.frame.player.playback.BaseVideoPlayer;
import com.obdera.lib.util.KeyUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtils;

import java.io.File;
import java.io.IOException;

public class VideoPlayer extends BaseVideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * Created lazily by prepare and set back to null by release, and by onError for any error
     * other than MEDIA_ERROR_UNKNOWN, so most methods check it for null first.
     */
    private MediaPlayer mediaPlayer; // 媒体播放器

    /**
     * Made visible by onInfo on MEDIA_INFO_BUFFERING_START and hidden again on
     * MEDIA_INFO_BUFFERING_END.
     */
    private ProgressBar loadingBar;

    private MediaPlaylist playlist;

    protected String recordId;

    /**
     * Read and reset only by seekTo.
     */
    protected boolean resumeAfterSeek = true;

    private String courseId;
    private EncodeServer encoder;
    /**
     * Stays false until onError sees a first MEDIA_ERROR_UNKNOWN. Once it is true, playUrl skips
     * the encode-mode branch and uses the isEncode/Decodefile branch, and both release paths may
     * run Encodefile4self on originalPath.
     */
    private boolean needsEncode = false;
    /**
     * Empty until playUrl first runs, after which it holds the url as passed in, before any
     * rewrite.
     */
    private String originalPath = "";

    /**
     * The layout must contain surfaceView, progressBar and playButton, because the findViewById
     * results are used without null checks. Playback does not start here: registering this as the
     * SurfaceHolder callback defers it to surfaceCreated.
     */
    public VideoPlayer(Activity activity, MediaPlaylist media, String recordId, String courseId, String playMode) {
        this.activity = activity;
        playlist = media;
        this.recordId = recordId;
        this.courseId = courseId;
        this.playMode = playMode;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        surfaceView = (SurfaceView) activity.findViewById(R.id.surfaceView);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setOnTouchListener(touchListener);
        surfaceHolder = surfaceView.getHolder(); // SurfaceHolder是SurfaceView的控制接口
        // setType is ignored on newer Android versions, which set the surface type automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this); // 因为这个类实现了SurfaceHolder.Callback接口，所以回调参数直接this
        // 加载进度条
        loadingBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        playButton = activity.findViewById(R.id.playButton);
        // 加密类对象
        encoder = new EncodeServer(activity);

    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /*
     * (non-Javadoc)
     * @see com.obdera.frame.player.playback.BaseVideoPlayer#onStart()
     */
    @Override
    public void onStart() {
        // Resuming is skipped until onPrepared has set active, and while fullscreen is set.
        if (active) {
            if (mediaPlayer != null && !fullscreen) {
                playing = true;
                mediaPlayer.start();
                playButton.setBackgroundResource(R.drawable.pause_button);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.obdera.frame.player.playback.BaseVideoPlayer#pause()
     */
    @Override
    public void pause() {

        // The dialog is hidden even when the player is not yet active.
        requestHideDialog();
        if (active) {
            if (mediaPlayer != null) {
                playing = false;
                mediaPlayer.pause();
                playButton.setBackgroundResource(R.drawable.play_button);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.obdera.frame.player.playback.BaseVideoPlayer#stop()
     */
    @Override
    public void stop() {
        // The dialog is hidden only if playback was running. stop is also reached from
        // surfaceDestroyed, onError and onCompletion.
        if (playing) {
            requestHideDialog();
        }
        if (mediaPlayer != null) {
            playing = false;
            mediaPlayer.stop();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.obdera.frame.player.playback.BaseVideoPlayer#release()
     */
    @Override
    public void release() {
        // Stops the progress timer and frees the MediaPlayer, so a later play needs prepare to
        // create a new one.
        stopProgressTimer();
        if (mediaPlayer != null) {
            mediaPlayer.stop(); // 停止
            mediaPlayer.release(); // 释放
            mediaPlayer = null;
        }
        // In encode mode the service is stopped. A file that needed the fallback path
        // (needsEncode) and for which isEncode returns 0 is run through Encodefile4self again with
        // the device key.
        if (PlayerSettings.getInstance().isEncodeMode()) {
            encoder.stop(); // 杀死加密服务

            if (needsEncode && Encode.isEncode(originalPath) == 0) {
                int ret = Encode.Encodefile4self(originalPath, KeyUtils.getKey(activity));
                Logger.info("AVPlayUI", "encodefile4self ret is:" + ret);
            }

        }
        // After the listeners are cleared, the callbacks that null-check them (onCompletion, the
        // playUrl error path, onError) report nothing.
        stateListener = null;
        errorListener = null;
        readyCallback = null;
        super.release();
    }

    @Override
    public void seekToPosition(int position) {
        if (active) {
            if (mediaPlayer != null) {
                // Negative positions are ignored. touching stays true until onSeekComplete clears
                // it.
                if (position >= 0) {
                    touching = true;
                    mediaPlayer.seekTo(position);
                }
            }
        }
    }

    @Override
    public void releasePlayer() {
        // Unlike release, this only resets the flags and keeps the MediaPlayer for reuse. The
        // isEncode check below runs whether or not encode mode is on.
        playing = false;
        active = false;
        touching = false;
        if (needsEncode && Encode.isEncode(originalPath) == 0) {
            int ret = Encode.Encodefile4self(originalPath, KeyUtils.getKey(activity));
            Logger.info("AVPlayUI", "encodefile4self ret is:" + ret);
        }
        requestHideDialog();
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            // The reading is cached in currentPosition. With no player, 0 is returned and the
            // cache is left unchanged.
            currentPosition = mediaPlayer.getCurrentPosition();
            return currentPosition;
        }
        return 0;
    }

    @Override
    public void prepare() {
        // The player is created and wired to every listener only once. Later calls stop the same
        // instance and reset it to the idle state, which setDataSource requires.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(); // 创建媒体播放器
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this); // 设置播放结束事件监听器
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
        } else {
            mediaPlayer.stop(); // 停止
            mediaPlayer.reset(); // 重置
        }
    }

    /**
     * (non-Javadoc)
     * @see
     * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
     * , int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info("AVPlayUI", "surfaceChanged..........");
    }

    /**
     * (non-Javadoc)
     * @see
     * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
     * )
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        playlist.getResumeIndex();

        Logger.info("AVPlayUI", "surfaceCreated............");
        // The listener gets code -3 when the surface is created and -2 when it is destroyed.
        if (errorListener != null) {
            errorListener.onError(-3);
        }
        // streaming records whether a network is up; playUrl reads it to choose between the
        // streaming path and the local-file path.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            streaming = true;
        } else {
            streaming = false;
        }
        // The file name passed here is the item's download URL, which MediaPlaylist.playWithMode
        // sets.
        openVideo(playlist.getCurrentItem(), isStreaming(), playlist.getFileName(), playlist.getVideoPath(), "");

    }

    /**
     * (non-Javadoc)
     * @see
     * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
     * )
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("AVPlayUI", "surfaceDestroyed..........");
        if (errorListener != null) {
            errorListener.onError(-2);
        }
        // Every media type but audio (1) is drawn on this surface, so those are stopped and
        // released when the surface goes away; surfaceCreated then opens the item again.
        if (playlist.getMediaType() != 1) {
            stop();
            releasePlayer();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.media.MediaPlayer.OnInfoListener#onInfo(android.media.MediaPlayer
     * , int, int)
     */
    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        Log.i("AVPlayUI", "onInfo" + what);
        // Returning false reports the info event as not handled.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            loadingBar.setVisibility(View.VISIBLE);
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            loadingBar.setVisibility(View.GONE);
            break;
        // MEDIA_INFO_UNKNOWN shows a toast asking the user to check the network.
        case MediaPlayer.MEDIA_INFO_UNKNOWN:
            ToastUtils.showToast(activity, activity.getString(R.string.player_load_net_check));
            break;
        default:
            break;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android
     * .media.MediaPlayer)
     */
    @Override
    public void onSeekComplete(MediaPlayer player) {
        // Clears the touching flag set by seekToPosition and resumes playback if it was paused.
        touching = false;
        if (!playing) {
            onStart();
        }
        requestHideDialog();
        // Queues MSG_HIDE_CONTROL to run 10 000 ms later.
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, 10 * 1000);
    }

    /**
     * (non-Javadoc)
     * @see
     * android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged
     * (android.media.MediaPlayer, int, int)
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // MediaPlayer reports a width of 0 while the size is unknown or there is no video;
        // skipping it keeps fitVideoSize from dividing by zero.
        if (width > 0) {
            fitVideoSize(width, height);
        }
    }

    /**
     * (non-Javadoc)
     * @see com.obdera.frame.player.playback.BaseVideoPlayer#fitVideoSize(int, int)
     */
    @Override
    public void fitVideoSize(int videoWidth, int videoHeight) {
        // The video is scaled to fit the screen while its aspect ratio is kept. Example: on a
        // 1280x800 screen (ratio 1.6), a 640x480 video (ratio 1.33) takes the height branch,
        // giving 800/480 = 1.667 and a 1066x800 surface. A 640x360 video (ratio 1.78) takes the
        // width branch, giving a factor of 2 and a 1280x720 surface.
        float screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        float screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        float widthRatio = screenWidth / videoWidth;
        float heightRatio = screenHeight / videoHeight;
        int availableWidth = 0, availableHeight = 0;
        if ((screenWidth / screenHeight) > (videoWidth / (float) videoHeight)) {
            availableWidth = (int) (videoWidth * heightRatio);
            availableHeight = (int) (videoHeight * heightRatio);
        } else {
            availableWidth = (int) (videoWidth * widthRatio);
            availableHeight = (int) (widthRatio * videoHeight);
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = availableWidth;
        params.height = availableHeight;
        surfaceView.setLayoutParams(params);
        Logger.info("AVPlayUI", "onVideoSizeChanged..........");
    }

    /*
     * (non-Javadoc)
     * @see com.obdera.frame.player.playback.BaseVideoPlayer#playUrl(java.lang.String)
     */
    @Override
    protected void playUrl(String url) {
        try {

            // Keeps the original path so that release and releasePlayer can encode the same file,
            // even after url has been rewritten below.
            originalPath = url;
            // A stream is proxied through the EncodeServer. The encoder is given the original
            // host, and url becomes the address built by UrlUtils.buildSecureUrl. A local file is
            // checked and its url rewritten to a local URL instead.
            if (PlayerSettings.getInstance().isEncodeMode() && !needsEncode) {
                encoder.init(streaming); // 创建加密服务
                if (streaming) {
                    encoder.setHost(UrlUtils.getHost(url));
                    encoder.start();
                    url = UrlUtils.buildSecureUrl("127.0.0.1:11211", url);
                } else {
                    // When a key file exists for the video and isHeaderEncrypted is false,
                    // Encodefile4self runs. The key file is then deleted, so this step runs only
                    // once per file.
                    File keyFile = new File(StringUtils.getKeyPath(url));
                    if (keyFile.exists() && !isHeaderEncrypted(url)) {
                        Encode.Encodefile4self(url, KeyUtils.getKey(activity));
                        if (!keyFile.delete()) {
                            Logger.error("AVPlayUI", "delete key file error");
                        }
                    }

                    // At this point url still equals originalPath, so a result of 0 runs
                    // Encodefile4self on the same file.
                    int ret = Encode.isEncode(url);
                    if (ret == 0) {
                        ret = Encode.Encodefile4self(originalPath, KeyUtils.getKey(activity));
                        Logger.info("AVPlayUI", "encodefile4self ret is:" + ret);
                    }
                    encoder.setKey(KeyUtils.getKey(activity));
                    // setDataSource later receives this rewritten local URL, not the file path.
                    url = StringUtils.getLocalUrl(url);
                    encoder.start(); // 创建加密服务
                }

            } else {
                // This branch runs outside encode mode, or after needsEncode was set. A result of
                // 1 from isEncode runs Decodefile with the key, and any other result is only
                // logged.
                int ret = Encode.isEncode(url);
                if (ret == 1) {
                    ret = Encode.Decodefile(url, KeyUtils.getKey(activity));
                    Logger.info("AVPlayUI", "decodefile ret is:" + ret);
                } else {
                    Logger.info("AVPlayUI", "decodefile ret is" + ret);
                }

            }
        } catch (Exception e) {
            // A failure here is logged only, and playback continues with whatever url holds at
            // that point.
            e.printStackTrace();
            Logger.error("AVPlayUI", e.toString());
        }
        // prepareAsync returns at once, and onPrepared or onError follows. A setup exception, such
        // as a source that cannot be opened, hides the loading dialog and is reported through
        // errorListener.onError(), as a failed play error is.
        try {
            prepare();
            mediaPlayer.setDataSource(url); // 指定需要播放的文件
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Audio (media type 1) plays without a surface; the others are given the display.
            if (playlist.getMediaType() != 1) { // 音视频
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync(); // 进行缓冲
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            requestHideDialog();
            if (null != errorListener) {
                errorListener.onError();
            }
        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {
        Logger.info("AVPlayUI", "onBufferingUpdate" + bufferingProgress);
    }

    /**
     * 播放错误监听
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Logger.error("AVPlayUI", "onError.........." + what);
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            stop();
            // && binds before ||, so this reads (position == 1 && !locked) || active. The first such
            // error sets needsEncode and plays the file again through the decode branch; a later
            // one with a listener attached is reported through onError.
            if (playlist.getPosition() == 1 && !locked || active) {
                requestHideDialog();
                if (null != errorListener && needsEncode) {
                    errorListener.onError();
                } else {
                    needsEncode = true;
                    // Replaying originalPath with needsEncode now true sends playUrl down the
                    // isEncode/Decodefile branch on the file as first given.
                    playUrl(originalPath);
                }
            } else {
                playWithIp();
            }
        } else {
            // Any other error code stops the timer and frees the player without calling
            // errorListener.
            stopProgressTimer();
            if (mediaPlayer != null) {
                mediaPlayer.stop(); // 停止
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * 当播放准备
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.info("AVPlayUI", "onPrepared..........");
        // Setting active unlocks onStart, pause and seekToPosition. The duration is read from the
        // now prepared player.
        active = true;
        // readyCallback must be set before preparation finishes.
        duration = mediaPlayer.getDuration();
        readyCallback.onReady();
    }

    /**
     * seekTo方法的实现
     */
    @Override
    public void seekTo(int currentTime) {
        // Example with a duration of 600000: seekTo(1) and seekTo(600000) skip the seek and the
        // toast, while seekTo(30000) seeks and shows the last-position tip.
        if (mediaPlayer != null) {
            // Targets of 1 ms or less, or at or beyond the end, are not sought. Playback still
            // resumes unless resumeAfterSeek is false, which suppresses one resume and then resets the
            // flag.
            if ((currentTime <= 1) || (currentTime >= mediaPlayer.getDuration())) {
            } else {
                mediaPlayer.seekTo(currentTime);
                ToastUtils.show(activity.getApplicationContext(), R.string.player_tip_lastposition);
            }
            if (resumeAfterSeek) {
                onStart();
                requestHideDialog();
            } else {
                resumeAfterSeek = true;
            }
            // The hide-control message is queued even when no seek was made.
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, 10 * 1000);
        }

    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Logger.info("AVPlayUI", "onCompletion..........");
        // completed is set before the session ends. stop and then releasePlayer leave the
        // MediaPlayer allocated for prepare to reuse.
        completed = true;
        stop();
        releasePlayer();
        if (null != stateListener) {
            stateListener.onCompletion();
        }
    }
}
