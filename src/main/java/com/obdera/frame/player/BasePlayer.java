/*
 * Base activity for the player screens. onCreate sets up shared state and the subclass views, then
 * asks for audio focus and listens for connectivity changes. Focus and network events reach
 * subclasses only through the abstract hooks, and onDestroy undoes both registrations before the
 * subclass cleans up. Subclasses share the views, the handler, the config properties and the paper
 * timeline through protected fields.
 */
package com.obdera.frame.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.player.paper.PaperTimeline;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.playback.BaseVideoPlayer;
import com.obdera.lib.util.NetworkUtils;

import java.util.Properties;

/**
 * 播放页基类。onCreate依次调用initLayout、findViews、initHandler、initViewState；
 * 来电等其他声音占用时暂停（onPlayerPause），占用结束后继续（onPlayerStart）；网络恢复/断开时调用onNetworkConnected/onNetworkLost；
 * 销毁时调用onPlayerDestroy。
 */
public abstract class BasePlayer extends Activity {

    protected String tag;
    protected Activity context;
    // 配置文件
    protected Properties prop;
    protected BaseVideoPlayer videoPlayer;
    // 讲义
    protected PaperUI paperUI;
    protected LinearLayout paperContainer;
    protected PaperTimeline paperTimeline;
    // 控制按钮
    protected View exitButton, previousButton, playPauseButton, nextButton, speedButton, showToolButton;
    protected SeekBar seekBar;
    protected TextView timeText;
    protected Handler messageHandler;
    protected String url, cwareUrl, cwareName;
    protected int videoIndex;
    protected int seekDirection = -1;
    // 讲义隐藏（只看视频）模式
    protected boolean lectureMode;
    // 控制面板是否显示
    protected boolean controlsVisible;

    private AudioManager audioManager;

    /**
     * Only a full gain resumes playback, while a permanent or transient loss pauses it. A
     * transient loss that allows ducking and a transient gain match neither branch, so playback is
     * left as it is.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                onPlayerStart();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                onPlayerPause();
            }
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(ctx)) {
                onNetworkConnected();
            } else {
                onNetworkLost();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and tag are set first, and prop and paperTimeline are set before initLayout, so
        // every subclass step can use them.
        context = this;
        tag = getClass().getSimpleName();
        prop = AppConfig.getInstance().getProperties();
        paperTimeline = new PaperTimeline();
        initLayout();
        findViews();
        initHandler();
        initViewState();
        // Focus is requested only after the subclass steps have run, so a focus callback finds the
        // views and handler already set up.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver runs once soon after
        // registering and one of the network hooks fires at start even when nothing has changed.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Focus is dropped and the receiver removed before onPlayerDestroy, so no focus or network
        // hook can reach a player that is being torn down.
        audioManager.abandonAudioFocus(focusListener);
        unregisterReceiver(networkReceiver);
        onPlayerDestroy();
        super.onDestroy();
    }

    /**
     * 设置布局
     */
    protected abstract void initLayout();

    /**
     * 查找控制按钮、进度条和时间
     */
    protected void findViews() {
        // Only the shared controls are looked up here. playPauseButton comes from the id
        // playButton, speedButton and showToolButton stay null unless a subclass sets them, and
        // any id missing from the layout gives null.
        exitButton = findViewById(R.id.exitButton);
        previousButton = findViewById(R.id.previousButton);
        playPauseButton = findViewById(R.id.playButton);
        nextButton = findViewById(R.id.nextButton);
        seekBar = (SeekBar) findViewById(R.id.trackSeekbar);
        timeText = (TextView) findViewById(R.id.timeTextView);
    }

    protected abstract void initHandler();

    protected abstract void initViewState();

    protected abstract void onPlayerStart();

    protected abstract void onPlayerPause();

    protected abstract void onPlayerDestroy();

    protected abstract void onNetworkConnected();

    protected abstract void onNetworkLost();
}
