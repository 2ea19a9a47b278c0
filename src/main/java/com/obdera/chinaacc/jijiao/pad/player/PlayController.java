/*
 * Plays the videos of a courseware chapter list alongside a lecture-notes panel, records study
 * progress, and pauses at timed knowledge points to show a short quiz. onCreate must call
 * readIntentExtras, then initExamData, then initPlayer: the extras supply the ids and chapter
 * indexes, initExamData builds the playlist and the recorder from them, and initPlayer uses both.
 * Player callbacks then drive the screen. Each tick runs onPlaybackTick, which moves the seek bar,
 * syncs the notes, counts down the idle prompt and posts quiz messages to examHandler. The tick
 * count in studySeconds is sent through studyRecorder.reportProgress and reset to zero on pause,
 * destroy, previous, next and completion.
 */
package com.obdera.chinaacc.jijiao.pad.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.download.PointTestLoader;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.CourseDetail;
import com.obdera.chinaacc.jijiao.pad.model.PlaybackProgress;
import com.obdera.chinaacc.jijiao.pad.model.UserInfo;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.chinaacc.jijiao.pad.player.playlist.MediaPlaylist;
import com.obdera.chinaacc.jijiao.pad.player.record.PlayerStatReporter;
import com.obdera.chinaacc.jijiao.pad.player.utils.PanelAnimator;
import com.obdera.chinaacc.jijiao.pad.player.utils.ShakeListener;
import com.obdera.chinaacc.jijiao.pad.player.popup.ExitPopupWindow;
import com.obdera.chinaacc.jijiao.pad.preferences.AppConfig;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.BasePlayer;
import com.obdera.frame.player.listener.ControlListener;
import com.obdera.frame.player.paper.PaperCallback;
import com.obdera.frame.player.paper.PaperEmptyListener;
import com.obdera.frame.player.paper.PaperListener;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.paper.PaperUIForClass;
import com.obdera.frame.player.playback.BaseVideoPlayer;
import com.obdera.frame.player.playback.SeekController;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields used here but not declared here, such as videoPlayer, paperUI, paperTimeline,
 * messageHandler, seekBar, timeText, prop, cwareUrl and videoIndex, come from the superclass
 * chain.
 */
public class PlayController extends BasePlayer {
  private Button hideToolButton;
  private ImageView favoritesButton;
  private Button paperButton;
  private RelativeLayout paperLayout;
  private FrameLayout noteLayout;
  private RelativeLayout titleLayout;
  private LinearLayout controlLayout;
  private ImageView helpImage;
  /**
   * Bound to the title and control layouts in initPlayer; toggleControls calls showPanels on it
   * and hideControls calls hidePanels.
   */
  private PanelAnimator controlHelper;
  private String cwareID, courseID;
  /**
   * Read from the intent. Keys the download media-type lookups, the progress reports and the quiz
   * upload rows.
   */
  private String cwID;
  // 播放器
  private MediaPlaylist playerModel;
  /**
   * When true, onResume passes the display size to fitVideoSize with the longer side first.
   */
  private boolean useVitamio;
  //学习记录
  private PlayerStatReporter studyRecorder;
  /**
   * studySeconds grows by one on every player tick and is zeroed each time it is reported.
   * lastPaperSeconds holds the whole-second position seen by the previous updatePaperProgress
   * call.
   */
  private int studySeconds = 0, lastPaperSeconds = 0;
  /**
   * 上次停留时间
   */
  private int seekPosition;
  private View volumeBrightnessView;
  private ImageView operationBg;
  private TextView fastTextView;
  private TextView titleText;
  protected boolean autoPlay = true;
  ShakeListener shakeListener;
  /**
   * Set by locateChapter; it stays 0 when no chapter id matches.
   */
  private int chapterIndex;
  private ArrayList<VideoChapter> videoChapters;
  //考试
  private RelativeLayout examLayout;
  private LinearLayout answerPanel, resultPanel;
  private TextView titlebarText, userAnswerText, correctAnswerText, questionResolveView, paperPartNameView, questionTopicView,
      useTimeView;
  private LinearLayout optionsContainer;
  /**
   * showQuestion appends to this list and never clears it, so every caller assigns a new empty
   * list first; otherwise options from the previous question would remain.
   */
  private ArrayList<PlaybackProgress> questionOptions;
  private UserInfo currentQuestion;
  /**
   * Maps a question id to the indexes of the picked options. showQuestion replaces the map, so
   * picks never carry over to the next question.
   */
  private HashMap<Integer, ArrayList<Integer>> selectedOptions;
  private Button submitButton;
  private LinearLayout submitLayout;
  private TextView continueButton, againButton, backButton, resultText, leftPromptText;
  // 定时提示
  private List<CourseDetail> listTime;
  /**
   * The first login record for the agent; its lock-screen seconds become the idle countdown.
   */
  private CourseDetail courseDetail;
  private int currentQuestionId;
  private int answerResult;
  private String pointId;
  private AlertDialog dialog;
  private ExitPopupWindow exitPopupWindow;
  /**
   * seekStartPosition is -1 when no seek gesture is under way. tipTimes is the idle countdown
   * lowered once per playing tick, and tipTimesDefault is the value it is reset to.
   */
  private int seekStartPosition = -1, seekTargetPosition, tipTimes, tipTimesDefault = 0;
  /**
   * Quiz mode for the courseware. "0" turns off the knowledge-point checks. "2" shows the result
   * with continue always available. Any other value lets the learner continue only after a correct
   * answer.
   */
  private String p_hasExam;
  /**
   * Positions of the knowledge points in the current video, in the seconds that formatSeconds
   * takes. They are reloaded whenever switchVideo changes the item.
   */
  private ArrayList<Integer> knowledgePointTimes;

  /**
   * 回答结果
   */
  private boolean isAnswerd;
  private Handler examHandler;
  /**
   * A left shake requests reverse landscape and a right shake requests landscape. Each call is
   * skipped when that orientation is already requested.
   */
  ShakeListener.ShakeCallback shakeCallback = new ShakeListener.ShakeCallback() {
    @Override
    public void onShakeLeft() {
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
      }

    }

    @Override
    public void onShakeRight() {
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    }
  };

  /**
   * 生命周期相关
   **/
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The three init calls below depend on each other in this order, because each one reads fields
    // that the one before it sets.
    super.onCreate(savedInstanceState);
    Logger.info(tag, "onCreate");
    // 获得播放参数
    readIntentExtras();
    initExamData();
    // 初始化播放器
    initPlayer();
    // 摇动切换屏幕方向
    shakeListener = ShakeListener.getInstance(context);
    shakeListener.setCallback(shakeCallback);
    shakeListener.start();
  }

  private void initPlayer() {
    // Quiz trigger times are loaded for the item the playlist starts on, before the first tick can
    // test them.
    knowledgePointTimes = StudyDataDao.getKnowledgePointTimes(playerModel.getCurrentVideoId());
    // 知识点测验（考试相关）
    new PointTestLoader(context, playerModel.getCurrentVideoId(), cwID);
    // 讲义部分
    paperUI = new PaperUIForClass(context, cwareID, cwareUrl, playerModel.getCurrentVideoId(), paperCallback);
    // The paper callback goes both to the constructor and to the helper, so requests from either
    // path reach onPaperRequest.
    paperContainer.addView(paperUI);
    paperUI.paperHelper.setPaperListener(paperListener);
    paperUI.paperHelper.setEmptyListener(paperEmptyListener);
    paperUI.paperHelper.setPaperCallback(paperCallback);
    titleText.setText(playerModel.getCurrentItem().getName());
    int mediaType = StudyDataDao.getDownloadMediaType(cwID, playerModel.getCurrentVideoId());
    // The item starts at position 0 in the mode given by the download record; the playlist's
    // resulting media type then picks the panel layout.
    playerModel.playWithMode(mediaType, 0);
    // A media type of 0 starts in lecture mode. Anything else starts in video mode.
    if (playerModel.getMediaType() == 0) {
      showLectureMode();
    } else {
      showVideoMode();
    }
    controlHelper.bindViews(titleLayout, controlLayout);

    // 播放器
    if (prop.getProperty("hasVitamio").equals("false")) {
      useVitamio = false;
      videoPlayer = new VideoPlayer(context, playerModel, cwareID, courseID, p_hasExam);
      speedButton.setVisibility(View.INVISIBLE);

    } else {
      useVitamio = false;
      videoPlayer = new VideoPlayer(context, playerModel, cwareID, courseID, p_hasExam);
    }
    // 事件监听
    videoPlayer.setStateListener(completionListener);
    videoPlayer.setErrorListener(errorListener);
    videoPlayer.setSeekController(gestureListener);
    videoPlayer.setControlListener(toolVisibilityListener);
    videoPlayer.setTickListener(progressListener);
    paperUI.setOnSyncPlayerListener(paperSyncListener);
    helpImage.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        helpImage.setVisibility(View.GONE);

      }
    });
    // Registered last so onReady can rely on every other listener already being set.
    videoPlayer.setReadyCallback(playbackStartListener);
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.player_layout);
  }

  @Override
  protected void onStart() {
    Logger.info(tag, "onStart");
    // onPlayerStart resumes playback and hides the controls only when the player is active, so a
    // first start before preparation does nothing here.
    onPlayerStart();
    super.onStart();
  }

  @Override
  protected void onResume() {
    Logger.info(tag, "onResume");
    // Shows the panels and schedules message 1 to hide them in 10000 ms, or hides them if they
    // were already showing.
    toggleControls();
    if (useVitamio) {
      int layout_width = getWindowManager().getDefaultDisplay().getWidth();
      int layout_height = getWindowManager().getDefaultDisplay().getHeight();
      if (layout_width > layout_height) {
        videoPlayer.fitVideoSize(layout_width, layout_height);
      } else {
        videoPlayer.fitVideoSize(layout_height, layout_width);
      }
    }
    super.onResume();
  }

  @Override
  protected void onPause() {
    Logger.info(tag, "onPause");
    // Only an active player saves anything. In lecture mode (media type 0) playback is also
    // paused; in video mode the position is saved and playback is left running.
    if (videoPlayer.isActive() == true) {
      if (playerModel.getMediaType() == 0) {
        saveStudyRecord();
        pausePlayback();
      } else {
        saveStudyRecord();
      }
      // Pending tick seconds are flushed so that time watched before the activity leaves the
      // foreground is not lost.
      if (studySeconds > 0) {
        studyRecorder.reportProgress(playerModel.getCurrentVideoId(), cwID, studySeconds, AppPreferences.getUserId());
        studySeconds = 0;
      }
    }
    super.onPause();
  }

  @Override
  protected void onStop() {
    Logger.info(tag, "onStop");
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    Logger.info(tag, "onDestroy");
    if (NetworkUtils.isNetworkAvailable(this)) {

    }

    // The exam handler's messages are removed so that the repeating message 101 stops and message
    // 100 cannot open a quiz after teardown.
    videoPlayer.stopPlayback();
    if (studySeconds > 0) {
      studyRecorder.reportProgress(playerModel.getCurrentVideoId(), cwID, studySeconds, AppPreferences.getUserId());
      studySeconds = 0;
    }
    shakeListener.stop();
    examHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request 0 with result 1 is handled, and data must then carry a "position" extra. The
    // value is kept in seekPosition as well, so the ready callback seeks there again if the player
    // prepares after this.
    if (requestCode == 0 && resultCode == 1) {
      Logger.debug(tag, "position=" + data.getIntExtra("position", 0));
      seekPosition = data.getIntExtra("position", 0);
      videoPlayer.seekToPosition(data.getIntExtra("position", 0));
      updateSeekBar(data.getIntExtra("position", 0));
      startPlayback();
      toggleControls();
    }
  }

  private void initExamData() {
    studyRecorder = new PlayerStatReporter(context, AppPreferences.getUserId(), cwID, cwareID);
    controlHelper = new PanelAnimator();
    // The lock-screen value is parsed once here; later resets copy tipTimesDefault and do not read
    // the record again.
    listTime = StudyDataDao.getUserLogins(AppPreferences.getAgentId());
    // At least one login record must exist for the token, and its getLockScreenSecond() value must parse as
    // an int. Otherwise onCreate throws here.
    courseDetail = listTime.get(0);
    tipTimesDefault = Integer.parseInt(courseDetail.getLockScreenSecond());
    tipTimes = tipTimesDefault;
    p_hasExam = StudyDataDao.getPointOpenMode(cwareID);
    // Built from the chapter and video indexes found by locateChapter; with no match these stay at
    // their previous values.
    playerModel = new MediaPlaylist(chapterIndex, videoIndex, videoChapters);
    // Message 100 opens a quiz and starts the answer timer. Message 101 adds one second to
    // useTimeTime and reposts itself every 1000 ms until isStartUseTime is cleared or onDestroy
    // removes it.
    examHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {

        switch (msg.what) {
          case 100 /* 到达指定的时间段时，显示试题 */:
            // A point with no question ids shows no quiz, and playback continues.
            if (StudyDataDao.getQuestionIds(pointId).size() == 0) {
              return;
            }

            pausePlayback();
            examLayout.setVisibility(View.VISIBLE);
            isStartUseTime = true;
            useTimeTime = 0;
            questionOptions = new ArrayList<PlaybackProgress>();
            // Picks a random index in [0, size). With 4 ids, Math.random() of 0.6 gives 2.4,
            // truncated to 2.
            currentQuestionId = StudyDataDao.getQuestionIds(pointId).get(
                (int) (Math.random() * StudyDataDao.getQuestionIds(pointId).size()));
            showQuestion(currentQuestionId);
            examHandler.sendEmptyMessageDelayed(101, 1000L);

            break;
          case 101 /* 用于计时 */:
            useTimeTime++;
            useTimeView.setText(formatTime(useTimeTime));
            if (isStartUseTime) {
              examHandler.sendEmptyMessageDelayed(101, 1000L);
            }
            break;
          default:
            break;
        }
      }
    };

  }

  @Override
  protected void initHandler() {
    // Message 1 hides the control panels; message 2, sent by onPlaybackTick when the idle
    // countdown reaches zero, pauses playback and asks whether to go on.
    messageHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            hideControls();
            break;
          case 2:
            pausePlayback();
            showTimeoutDialog();
            break;
          default:
            break;
        }
        super.handleMessage(msg);
      }
    };
  }

  @Override
  protected void findViews() {
    super.findViews();
    hideToolButton = (Button) findViewById(R.id.player_hide_tool);
    favoritesButton = (ImageView) findViewById(R.id.favoritesButton);
    paperButton = (Button) findViewById(R.id.paper_btn);
    paperLayout = (RelativeLayout) findViewById(R.id.paperLayout);
    noteLayout = (FrameLayout) findViewById(R.id.noteRelative);
    paperContainer = (LinearLayout) findViewById(R.id.paperView);
    titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
    controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
    helpImage = (ImageView) findViewById(R.id.helpImageView);
    volumeBrightnessView = findViewById(R.id.operation_volume_brightness);
    operationBg = (ImageView) findViewById(R.id.operation_bg);
    fastTextView = (TextView) findViewById(R.id.fast_textview);
    speedButton = findViewById(R.id.speed_btn);
    showToolButton = findViewById(R.id.player_show_tool);
    titleText = (TextView) findViewById(R.id.titleTextView);
    // 考试
    examLayout = (RelativeLayout) findViewById(R.id.Exam);
    answerPanel = (LinearLayout) findViewById(R.id.layout1);
    resultPanel = (LinearLayout) findViewById(R.id.layout2);
    titlebarText = (TextView) findViewById(R.id.titlebarTextView);
    userAnswerText = (TextView) findViewById(R.id.text1);
    correctAnswerText = (TextView) findViewById(R.id.text2);
    questionResolveView = (TextView) findViewById(R.id.questionResolveTextView);
    paperPartNameView = (TextView) findViewById(R.id.paperPartNameTextView);
    questionTopicView = (TextView) findViewById(R.id.questionTopicTextView);
    useTimeView = (TextView) findViewById(R.id.viewUseTime);
    optionsContainer = (LinearLayout) findViewById(R.id.help_dialog);
    submitButton = (Button) findViewById(R.id.Button_Submit);
    submitLayout = (LinearLayout) findViewById(R.id.button_submit_layout);
    continueButton = (TextView) findViewById(R.id.Button_continue);
    againButton = (TextView) findViewById(R.id.Button_again);
    backButton = (TextView) findViewById(R.id.Button_back);
    resultText = (TextView) findViewById(R.id.resultTextView);
    leftPromptText = (TextView) findViewById(R.id.LeftPromptTextView);
  }

  @Override
  protected void initViewState() {
    exitButton.setOnClickListener(showExitDialogListener);
    favoritesButton.setVisibility(View.INVISIBLE);
    previousButton.setOnClickListener(previousListener);
    playPauseButton.setOnClickListener(playButtonListener);
    nextButton.setOnClickListener(nextListener);
    hideToolButton.setOnClickListener(hideToolListener);
    paperButton.setOnClickListener(paperButtonListener);
    speedButton.setVisibility(View.INVISIBLE);
    showToolButton.setOnClickListener(toolbarToggleListener);
    seekBar.setOnSeekBarChangeListener(seekBarListener);
    bindListeners();
  }

  /**
   * The dialog is created once and reused, so its title keeps the tipTimesDefault value it had
   * when it was first shown.
   */
  private void showTimeoutDialog() {
    if (dialog == null) {
      dialog = new AlertDialog.Builder(this).create();
      dialog.setTitle("您超过" + tipTimesDefault + "秒未与课件交互，是否继续听课？");
      dialog.setButton("确定", dialogListener);
    }
    dialog.show();
  }

  /**
   * Once playback has completed, position 0 is reported. Otherwise the current position must be above 0,
   * or nothing is recorded. Exceptions are only logged, so callers in lifecycle and navigation
   * code carry on.
   */
  private void saveStudyRecord() {
    try {
      if (playerModel.getCurrentItem() != null && (videoPlayer.isActive() || videoPlayer.isCompleted())) {
        int position = 0;
        if (!videoPlayer.isCompleted()) {
          position = videoPlayer.getCurrentPosition();
          if (position <= 0) {
            return;
          }
        }
        studyRecorder.reportEvent(playerModel.getCurrentVideoId(), position);
      }
    } catch (Exception ex) {
      Logger.info(tag, String.valueOf(ex.getMessage()));
    }
  }

  /**
   * 切换到当前选中的视频，网络不可用或仅允许WiFi时给出提示
   */
  private boolean switchVideo(int startPosition) {
    // Returns false without touching the player when there is no current item or when the network
    // checks fail; previous, next and completion then move the playlist back. Only a media type of
    // -1 triggers the network and wifi-only checks.
    boolean switched = false;
    VideoDetail video = playerModel.getCurrentItem();
    if (video != null) {
      int mediaType = StudyDataDao.getDownloadMediaType(cwID, playerModel.getCurrentVideoId());
      if (mediaType == -1) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
          ToastUtils.show(getApplicationContext(), R.string.global_no_internet);
          return switched;
        }
        if (AppSettings.isPlayOnlyInWifi() && !NetworkUtils.isWifiConnected(context)) {
          ToastUtils.show(getApplicationContext(), R.string.global_open_only_wifi);
          return switched;
        }
      }
      titleText.setText(playerModel.getCurrentItem().getName());
      // The start position is passed on to the playlist; paperButtonListener passes 3 and the
      // navigation paths pass 0.
      playerModel.playWithMode(mediaType, startPosition);
      if (video.getMediaType() == 0) {
        showLectureMode();
      } else {
        showVideoMode();
      }
      // The old player is released before the new item is opened, and the knowledge-point times
      // are reloaded so quiz checks follow the new video.
      videoPlayer.releasePlayer();
      knowledgePointTimes = StudyDataDao.getKnowledgePointTimes(playerModel.getCurrentVideoId());
      new PointTestLoader(context, playerModel.getCurrentVideoId(), cwID);
      // Streaming is chosen from network availability at switch time and is then passed to
      // openVideo, which also gets both the remote URL and the local path.
      if (NetworkUtils.isNetworkAvailable(context)) {
        videoPlayer.setStreaming(true);
      } else {
        videoPlayer.setStreaming(false);
      }
      videoPlayer.openVideo(playerModel.getCurrentItem(), videoPlayer.isStreaming(), playerModel.getVideoUrl(),
          playerModel.getVideoPath(), "");
      syncLearningRecord();
      switched = true;
    }
    return switched;
  }

  /**
   * Confirming the idle dialog restarts the countdown from tipTimesDefault and resumes playback.
   */
  private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      dialog.dismiss();
      tipTimes = tipTimesDefault;
      startPlayback();
    }
  };

  /**
   * 监听
   */
  private View.OnClickListener hideToolListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      hideControls();
    }
  };
  /**
   * Progress is saved and tick seconds flushed before checking isFirst, so even a press on the
   * first video records the time watched.
   */
  private View.OnClickListener previousListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // 上报观看
      saveStudyRecord();
      if (studySeconds > 0) {
        studyRecorder.reportProgress(playerModel.getCurrentVideoId(), cwID, studySeconds, AppPreferences.getUserId());
        studySeconds = 0;
      }
      if (playerModel.isFirst()) {
        ToastUtils.show(context, R.string.player_first_video);
        return;
      }
      // If switching fails, moveToNext puts the playlist back on the video that is still loaded.
      if (playerModel.moveToPrevious()) {
        if (!switchVideo(0)) {
          playerModel.moveToNext();
        }
      }
    }
  };
  private View.OnClickListener nextListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // 上报观看
      saveStudyRecord();
      if (studySeconds > 0) {
        studyRecorder.reportProgress(playerModel.getCurrentVideoId(), cwID, studySeconds, AppPreferences.getUserId());
        studySeconds = 0;
      }
      if (playerModel.isLast()) {
        ToastUtils.show(context, R.string.player_last_video);
        return;
      }
      if (playerModel.moveToNext()) {
        // Clears the lock set by the video-mode switch in paperButtonListener, so the next item
        // opens unlocked.
        if (videoPlayer != null && videoPlayer.isLocked()) {
          videoPlayer.setLocked(false);
        }

        // A failed switch moves the playlist back so its position matches the player.
        if (!switchVideo(0)) {
          playerModel.moveToPrevious();
        }
      }
    }
  };

  /**
   * Does nothing unless the player is active. From lecture mode it switches to video mode and
   * reloads the notes; from video mode it either reopens a type-1 item or switches to lecture
   * mode.
   */
  private View.OnClickListener paperButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (videoPlayer.isActive() == true) {

        if (lectureMode) {
          showVideoMode();
          timeText.setTextColor(getResources().getColor(R.color.player_paper_time_text));
          syncLearningRecord();
        } else {
          // A media type of 1 saves progress, pauses and locks the player. It then reopens the item
          // with a start position of 3 when online and either on wifi or auto-play is off.
          if (playerModel.getMediaType() == 1) {

            if (videoPlayer.isActive() == true) {
              saveStudyRecord();
              pausePlayback();
            }
            if (NetworkUtils.isNetworkAvailable(context)) {
              if (NetworkUtils.isWifiConnected(context) || !AppSettings.isPlayOnlyInWifi()) {
                videoPlayer.setLocked(true);
                switchVideo(3);
              }
            } else {
              ToastUtils.show(context.getApplicationContext(), R.string.global_no_internet);
            }

          } else {
            showLectureMode();
          }
        }
      }
    }
  };
  
  /**
   * 设置是否开始计算答题时间.
   */
  private boolean isStartUseTime;
  /**
   * 设置使用的时间,秒为单位
   */
  private int useTimeTime = 0;

  private BaseVideoPlayer.ReadyCallback playbackStartListener = new BaseVideoPlayer.ReadyCallback() {
    @Override
    public void onReady() {
      // Reports a start event at 0 once per video, then seeks to the position from
      // onActivityResult if one is waiting, or to the recorder's stored value for this video.
      studyRecorder.reportEventOnce(playerModel.getCurrentVideoId(), 0);
      int record = 0;
      boolean hasSeekPosition = seekPosition != 0;
      if (hasSeekPosition) {
        record = seekPosition;
        seekPosition = 0;
      } else {
        record = studyRecorder.getEventCount(playerModel.getCurrentVideoId());
      }
      syncLearningRecord();
      videoPlayer.seekTo(record);

      playPauseButton.setBackgroundResource(R.drawable.pause_button);
      videoPlayer.getSurfaceView().invalidate();
      // hideControls puts off hiding while the player is not yet playing, so the panels may stay
      // up for another 10000 ms.
      hideControls();
    }
  };

  private View.OnClickListener toolbarToggleListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      toggleControls();
    }
  };
  private View.OnClickListener playButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Starting playback also queues message 1 so the controls hide after 10000 ms; pausing
      // leaves them as they are.
      if (videoPlayer.isActive() == true) {
        if (videoPlayer.isPlaying()) {
          pausePlayback();
        } else {
          startPlayback();
          messageHandler.sendEmptyMessageDelayed(1, 10000L);
        }
      }
    }
  };

  /**
   * 拖动进度条事件
   */
  private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onStopTrackingTouch(SeekBar seek) {
      if (videoPlayer.isActive() == true) {
        // Seek-bar progress is in the same units as getDuration, since updateSeekBar uses the
        // duration as the bar's maximum.
        videoPlayer.seekToPosition(seek.getProgress());
        updatePaperProgress();
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
      // Marks the player as touched so that hideControls keeps deferring, and restarts the idle
      // countdown.
      videoPlayer.setTouching(true);

      tipTimes = tipTimesDefault;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
      // Progress and duration are divided by 1000 before formatting, so the label shows whole
      // seconds of a millisecond value.
      String progressTime = DateUtils.formatSeconds(progress / 1000);
      timeText.setText(progressTime + "/" + DateUtils.formatSeconds(videoPlayer.getDuration() / 1000));
      timeText.invalidate();
    }
  };

  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent e) {
      // Only ACTION_UP toggles the panels; every event is consumed by returning true.
      if (e.getAction() == MotionEvent.ACTION_UP) {
        if (controlsVisible)
          hideControls();
        else
          toggleControls();
      }
      return true;
    }
  };

  private BaseVideoPlayer.StateListener completionListener = new BaseVideoPlayer.StateListener() {
    @Override
    public void onCompletion() {

      // 上报观看

      saveStudyRecord();
      // Tick seconds are flushed before the last-video check, so time on the final video is
      // reported even though playback stops there.
      if (studySeconds > 0) {
        studyRecorder.reportProgress(playerModel.getCurrentVideoId(), cwID, studySeconds, AppPreferences.getUserId());
        studySeconds = 0;
      }

      if (playerModel.isLast()) {
        ToastUtils.show(context, R.string.player_last_video);
        return;
      }
      if (playerModel.moveToNext()) {
        if (!switchVideo(0)) {
          playerModel.moveToPrevious();
        }
      }
    }
  };

  private BaseVideoPlayer.ErrorListener errorListener = new BaseVideoPlayer.ErrorListener() {
    @Override
    public boolean onError() {
      // The file-error message is shown only when the playlist position is 1 and the player is
      // unlocked; every other case shows the connection message. Progress is saved either way and
      // false is returned.
      if (playerModel.getPosition() == 1 && !videoPlayer.isLocked()) {
        ToastUtils.show(PlayController.this, R.string.player_error_file);
      } else {

        ToastUtils.show(PlayController.this, R.string.player_error_connection);
      }
      saveStudyRecord();
      return false;
    }

    @Override
    public boolean onError(int error_code) {
      // -1 reloads the notes, -2 and -3 save progress while the player is active, and -4 to -6
      // show file, SD card and missing-file messages. Any other code is ignored, and false is
      // always returned.
      if (error_code == -1) {
        syncLearningRecord();
      } else if (error_code == -2) {
        if (videoPlayer != null) {
          if (videoPlayer.isActive()) {
            saveStudyRecord();
          }
        }

      } else if (error_code == -3) {
        if (videoPlayer != null) {
          if (videoPlayer.isActive()) {
            saveStudyRecord();
          }
        }
      } else if (error_code == -4) {
        ToastUtils.show(context, R.string.player_error_file);
      } else if (error_code == -5) {
        ToastUtils.show(context, R.string.player_sdcard_notexists);
      } else if (error_code == -6) {
        ToastUtils.show(context, R.string.player_file_notexists);
      }
      return false;
    }
  };

  /**
   * The player sends onSeekGesture as the swipe moves, onSeekConfirm to apply the last target, and
   * onSeekEnd to clear the gesture state.
   */
  private SeekController gestureListener = new SeekController() {
    @Override
    public void onSeekConfirm() {
      confirmSeek();
    }

    @Override
    public void onSeekGesture(float position) {
      seekByGesture(position);
    }

    @Override
    public void onSeekEnd() {
      endSeek();
    }

  };

  /**
   * Three requests run in sequence on a worker thread. The last two send the same parameter
   * map. All three results go to loadPaper in request order, on the main thread.
   */
  protected void syncLearningRecord() {
    // The video id and path are read on the calling thread so the worker uses the item that was
    // current when the sync was asked for.
    final String vid = playerModel.getCurrentVideoId();
    final String videoPath = playerModel.getVideoPath();
    new Thread(new Runnable() {
      @Override
      public void run() {
        fetchLearningRecord(vid, videoPath);
      }
    }).start();
  }

  private void fetchLearningRecord(final String vid, final String videoPath) {
    String pathID = StringUtils.normalize(vid);
    // keytime and the key are both built from the same formatted date, and the key hashes cwareID,
    // the normalised id, that date and a fixed suffix in that order.
    String pT = DateUtils.formatDate(new Date());
    // key是cwareID+nodeID+PT+密钥的md5
    String key = CryptoUtils.encrypt(cwareID + pathID + pT + "KCJY_KEY_PLACEHOLDER");
    String result = "";
    Map<String, String> kcjyData = new HashMap<String, String>();
    kcjyData.put("cwareID", cwareID);
    kcjyData.put("id", pathID);
    kcjyData.put("keytime", pT);
    kcjyData.put("key", key);
    result = StringUtils.fetchWithParams("http://lecture.courseware.example/Netwangxiao/api/GetKcjy.aspx", kcjyData);
    String kcjy_url = "http://portal.courseware.example/netwangxiao/api/getKcjy.ashx";
    Map<String, String> kcjyParams = new HashMap<String, String>();
    String pTime = DateUtils.formatDate(new Date());
    // The second key is derived from a fixed prefix and the time alone; the request also carries
    // the id and the courseware URL.
    key = CryptoUtils.encrypt("PKEY_SALT_PLACEHOLDER" + pTime);
    kcjyParams.put("Pkey", key);
    kcjyParams.put("Ptime", pTime);
    kcjyParams.put("id", pathID);
    kcjyParams.put("pathurl", cwareUrl);
    String kcjyAshx = StringUtils.fetchWithParams(kcjy_url, kcjyParams);
    String timeurl = "http://portal.courseware.example/netwangxiao/api/getTime.ashx";
    String timeResult = StringUtils.fetchWithParams(timeurl, kcjyParams);
    // Copied into a final local so the UI-thread runnable can read it.
    final String kcjy = result;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // loadPaper receives the three responses in request order, together with the device key
        // and the video id and path.
        paperUI.paperHelper.loadPaper(videoPath, AppConfig.deviceKey, vid, kcjy, kcjyAshx, timeResult);
      }
    });
  }

  private ControlListener toolVisibilityListener = new ControlListener() {
    @Override
    public void showControls(boolean visibility) {
      if (visibility) {
        toggleControls();
      } else {
        hideControls();
      }
    }

  };

  private BaseVideoPlayer.TickListener progressListener = new BaseVideoPlayer.TickListener() {
    @Override
    public boolean onTick() {
      // Each tick updates the screen and then adds one to studySeconds; returning false is passed
      // back to the player.
      onPlaybackTick();
      studySeconds++;
      return false;
    }

  };

  private PaperUI.SyncPlayerListener paperSyncListener = new PaperUI.SyncPlayerListener() {
    @Override
    public void onPaperSync(String divID) {
      // getPaperSeconds gives seconds, which are scaled to the player's milliseconds: a div at 75
      // seeks to 75000 and moves the bar to match.
      int seconds = (paperTimeline.getPaperSeconds(divID)) * 1000;
      videoPlayer.seekToPosition(seconds);
      updateSeekBar(seconds);
    }
  };

  /**
   * 显示关闭对话框跟view
   */
  private View.OnClickListener showExitDialogListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Playback is paused before the popup opens so nothing plays behind it.
      pausePlayback();
      showExitDialog();
    }
  };

  private View.OnClickListener exitDialogClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      dismissExitDialog();
      int id = v.getId();
      if (id == R.id.bt_exit) {
        exitPlayer();
      } else if (id == R.id.bt_cancel) {
        // Cancel resumes playback unless a quiz timer is running, in which case the player stays
        // paused under the quiz.
        if (isStartUseTime) {
          pausePlayback();
        } else {
          startPlayback();
        }
      }
    }
  };

  private PaperListener paperListener = new PaperListener() {

    @Override
    public void onPaperList(Object list) {
      // The list of notes sections is handed to paperTimeline, which maps positions to div ids for
      // updatePaperProgress.
      paperTimeline.setPaperList((List) list);

    }
  };
  private PaperEmptyListener paperEmptyListener = new PaperEmptyListener() {
  };

  private PaperCallback paperCallback = new PaperCallback() {
    @Override
    public void onPaperRequest(String content) {
      // The notes are shown from the decoded content first; the time list needed for position
      // syncing is then fetched on a new thread and set on paperTimeline from that thread.
      paperUI.showPaper(CryptoUtils.decode(content));
      String nodeId = StringUtils.normalize(playerModel.getCurrentVideoId());
      Map<String, String> paras = new HashMap<String, String>();
      String ptime = DateUtils.formatDate(new Date());
      // The key hashes the PERSONAL_KEY1 property, the normalised node id and the formatted time,
      // in that order.
      String pkey = CryptoUtils.encrypt(prop.getProperty("PERSONAL_KEY1") + nodeId + ptime);
      paras.put("Pkey", pkey);
      paras.put("Ptime", ptime);
      paras.put("NodeID", nodeId);
      paras.put("CwareUrl", cwareUrl);
      String url = "http://portal.courseware.example/netwangxiao/api/getTime.ashx";
      new Thread(new Runnable() {
        @Override
        public void run() {
          String timeResult = StringUtils.fetchWithParams(url, paras);
          paperTimeline.setTimeList(timeResult);
        }
      }).start();
    }

    @Override
    public void onPaperShow(String content) {
      paperUI.showPaper(CryptoUtils.decode(content));
    }

  };

  /**
   * 讲义模式
   */
  private void showLectureMode() {
    // Lecture mode hides the notes layout and the show-tool button, and sets the mode button's
    // label and the time colour.
    lectureMode = true;
    paperLayout.setVisibility(View.GONE);
    paperButton.setVisibility(View.VISIBLE);
    paperButton.setText("讲义");
    timeText.setTextColor(getResources().getColor(R.color.player_time_text));
    showToolButton.setVisibility(View.GONE);

  }

  private void showVideoMode() {
    // Video mode shows the notes layout and the show-tool button; lectureMode is what
    // paperButtonListener and hideControls test.
    lectureMode = false;
    paperLayout.setVisibility(View.VISIBLE);
    paperButton.setVisibility(View.VISIBLE);
    paperButton.setText("视频");
    timeText.setTextColor(getResources().getColor(R.color.player_paper_time_text));
    showToolButton.setVisibility(View.VISIBLE);

  }

  /**
   * 隐藏底部面板
   */
  private void hideControls() {
    if (controlsVisible) {
      // While not playing, or while touching, hiding is put off by another 10000 ms
      // instead of done.
      if (!videoPlayer.isPlaying() || videoPlayer.isTouching()) {
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessageDelayed(1, 10000L);
        return;
      } else {
        if (lectureMode) {
          showToolButton.setVisibility(View.GONE);
        } else {
          showToolButton.setVisibility(View.VISIBLE);
        }
      }
      controlsVisible = false;
      controlHelper.hidePanels();
    }
    tipTimes = tipTimesDefault;
  }

  /**
   * 显示或隐藏控制面板
   */
  private void toggleControls() {
    // Showing the panels replaces any pending message 1 with a new one due in 10000 ms. If they
    // are already visible, the pending message is dropped and hideControls runs at once, which may
    // defer again.
    if (!controlsVisible) {
      controlsVisible = true;
      showToolButton.setVisibility(View.GONE);
      controlHelper.showPanels();
      messageHandler.removeMessages(1);
      messageHandler.sendEmptyMessageDelayed(1, 10000L);
    } else {
      messageHandler.removeMessages(1);
      hideControls();
    }
    tipTimes = tipTimesDefault;
  }

  /**
   * 退出
   */
  private void exitPlayer() {
    // 保存记录
    saveStudyRecord();
    finish();
  }

  /**
   * 进度条
   */
  private void updateSeekBar(int progress) {
    // With an unknown duration of 0 the bar's maximum becomes 180000. Values below 0 or at or
    // above the maximum leave the bar unchanged; for example, 200000 with an unknown duration is
    // not shown.
    int duration = videoPlayer.getDuration();

    // 时长未知时按3分钟处理
    int max = duration == 0 ? 3 * 60 * 1000 : duration;
    seekBar.setMax(max);
    if (progress >= 0 && progress < seekBar.getMax())
      seekBar.setProgress(progress);
  }

  private void startPlayback() {
    // Fullscreen is cleared here and set by the back key before it pauses.
    videoPlayer.setFullscreen(false);
    videoPlayer.onStart();
    playPauseButton.setBackgroundResource(R.drawable.pause_button);
  }

  private void pausePlayback() {
    videoPlayer.pause();
    playPauseButton.setBackgroundResource(R.drawable.play_button);
  }

  private void seekByGesture(float delta) {
    // The start position is captured once per gesture and clamped at 0; later gesture events reuse
    // it until endSeek sets it back to -1.
    if (seekStartPosition == -1) {
      seekStartPosition = videoPlayer.getCurrentPosition();
      if (seekStartPosition < 0) {
        seekStartPosition = 0;
      }
      volumeBrightnessView.setVisibility(View.VISIBLE);
    }
    int bg = -1;
    // A positive product (a forward swipe) selects the fast_foward image. A zero or negative
    // product selects fast_rewind.
    if (videoPlayer.getDuration() * delta > 0) {
      bg = R.drawable.fast_foward;
    } else {
      bg = R.drawable.fast_rewind;
    }
    operationBg.setImageResource(bg);
    // The gesture offset is scaled by getDuration() and added to the position captured when the
    // gesture started. With getDuration() 600000, delta 0.1 and a start of 120000, the target is
    // 180000. A target at or past getDuration() is pulled back to getDuration() - 5000, and a
    // negative target becomes 0.
    seekTargetPosition = (int) (videoPlayer.getDuration() * delta) + seekStartPosition;
    if (seekTargetPosition >= videoPlayer.getDuration()) {
      seekTargetPosition = videoPlayer.getDuration() - 5000;
    } else if (seekTargetPosition < 0) {
      seekTargetPosition = 0;
    }
    // The bar, the time label and the overlay text all show the target, but the player moves only
    // when onSeekConfirm calls confirmSeek.
    updateSeekBar(seekTargetPosition);
    String progressTime = DateUtils.formatSeconds(seekTargetPosition / 1000);
    timeText.setText(progressTime + "/" + DateUtils.formatSeconds(videoPlayer.getDuration() / 1000));
    timeText.invalidate();

    fastTextView.setText(Html.fromHtml("<font color='#0E85C5'>" + DateUtils.formatSeconds(seekTargetPosition / 1000) + "</font>/"
        + DateUtils.formatSeconds(videoPlayer.getDuration() / 1000)));
    fastTextView.invalidate();

  }

  private void confirmSeek() {
    videoPlayer.seekToPosition(seekTargetPosition);
    updatePaperProgress();
  }

  private void endSeek() {
    // seekDirection and seekStartPosition are both reset so the next gesture captures a fresh
    // start position, and the overlay is hidden.
    seekDirection = -1;
    seekStartPosition = -1;
    volumeBrightnessView.setVisibility(View.INVISIBLE);
  }

  /**
   * 启动计时器 判别是否弹出提示框
   */
  private void onPlaybackTick() {
    // Nothing happens on ticks while paused, so neither the idle countdown nor the quiz checks
    // advance.
    if (videoPlayer.isPlaying()) {
      // The zero check comes before the decrement. With tipTimesDefault 3, the ticks see 3, 2, 1,
      // 0, so message 2 is sent on the fourth tick. After that the counter goes negative and does
      // not hit 0 again until toggleControls, hideControls, a seek-bar touch or the timeout
      // dialog's OK resets it.
      if (tipTimes == 0) {
        messageHandler.sendEmptyMessage(2);
      }
      tipTimes--;
      int position = videoPlayer.getCurrentPosition();
      updateSeekBar(position);
      updatePaperProgress();
      String currentTime = DateUtils.formatSeconds(videoPlayer.getCurrentPosition() / 1000);
      String allTimes = DateUtils.formatSeconds(videoPlayer.getDuration() / 1000);
      timeText.setText(currentTime + "/" + allTimes);
      // Every knowledge point is tested on each tick, and each tick that matches posts its own
      // message 100.
      if (!"0".equals(p_hasExam)) {
        if (knowledgePointTimes != null) {
          for (int i = 0; i < knowledgePointTimes.size(); i++) {
            // Only the text after the first three characters of each formatted time is compared. A
            // match stores the point's id and asks examHandler to show a question 1100 ms
            // later.
            if (currentTime.substring(3).equalsIgnoreCase(DateUtils.formatSeconds(knowledgePointTimes.get(i).intValue()).substring(3))) {
              // The point id is looked up with the point's time as a string, and the quiz opens
              // for whichever point matched last.
              pointId = StudyDataDao.getPointId(playerModel.getCurrentVideoId(), "" + String.valueOf(knowledgePointTimes.get(i)));

              examHandler.sendEmptyMessageDelayed(100, 1100L);
            }
          }
        }
      }
    }

  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean isHandled = true;
    Logger.info(tag, "onKeyDown");
    // Menu toggles the panels. The first back press while active sets fullscreen, pauses and opens
    // the exit popup; a back press while it is showing, or any back press while inactive, saves
    // and finishes. Other keys go to the superclass.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      toggleControls();
    } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

      if (videoPlayer.isActive()) {
        videoPlayer.setFullscreen(true);
        pausePlayback();
        if (exitPopupWindow != null && exitPopupWindow.isShowing()) {
          // 点击 退出
          exitPlayer();
        } else {
          showExitDialog();
        }

      } else {
        // 点击 退出
        exitPlayer();
      }
      return isHandled;
    }
    isHandled = super.onKeyDown(keyCode, event);
    return isHandled;
  }

  private void showExitDialog() {
    Logger.info("", "打开关闭对话");
    // The popup is built lazily. dismissExitDialog sets it to null, so each show after a dismiss
    // builds a new one.
    if (exitPopupWindow == null) {
      exitPopupWindow = new ExitPopupWindow(this.context, exitDialogClickListener);
    }
    if (!exitPopupWindow.isShowing()) {
      View parent = this.findViewById(R.id.fl_player_layout);
      // Anchored at the bottom centre of the player layout with no offset.
      exitPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
  }

  private void dismissExitDialog() {
    if (exitPopupWindow != null && exitPopupWindow.isShowing()) {
      exitPopupWindow.dismiss();
      exitPopupWindow = null;
    }
  }

  /**
   * Position is in whole seconds. The study action is recorded with lastPaperSeconds before it is
   * overwritten, so it carries the position from the previous call. When the div is unchanged or
   * empty, only stayCount grows.
   */
  private void updatePaperProgress() {
    // Whole seconds are used so the lookup matches the time list given to paperTimeline.
    int position = videoPlayer.getCurrentPosition() / 1000;
    String divID = paperTimeline.getPaperIdAt(position);
    PaperUIForClass classPaper = (PaperUIForClass) paperUI;
    // A new non-empty div records the study action and scrolls the notes; otherwise the stay
    // counter grows once per call. For example, moving from div a at second 40 to div b at second
    // 41 records with 40.
    if (StringUtils.isNotEmpty(divID) && !divID.equals(paperUI.getDivID())) {
      // 1.发送听课记录
      classPaper.recordStudyAction(lastPaperSeconds, AppPreferences.getUserId());
      // 2. 同步播放器与讲义
      paperUI.syncPaper(divID);
    } else
      classPaper.stayCount++;
    lastPaperSeconds = position;
  }

  @Override
  protected void onPlayerStart() {
    // Starting also hides the panels; pausing shows them, which schedules the auto-hide again.
    if (videoPlayer.isActive() == true) {
      startPlayback();
      hideControls();
    }
  }

  @Override
  protected void onPlayerPause() {
    if (videoPlayer.isActive() == true) {
      pausePlayback();
      toggleControls();
    }
  }

  @Override
  protected void onPlayerDestroy() {
    videoPlayer.release();
  }

  @Override
  protected void onNetworkConnected() {
    // Only streaming playback reacts to network changes; local files keep playing or stay paused.
    if (videoPlayer != null && videoPlayer.isStreaming() == true) {
      startPlayback();
    }
  }

  @Override
  protected void onNetworkLost() {
    if (videoPlayer != null && videoPlayer.isStreaming() == true) {
      pausePlayback();
    }
  }

  private void readIntentExtras() {
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // The intent must carry extras, or getString fails on a null bundle. cwareUrl and cwareName
    // fill superclass fields.
    cwID = extras.getString("cwID");
    cwareID = extras.getString("cwareID");
    cwareUrl = extras.getString("cwareUrl");
    courseID = extras.getString("courseID");
    cwareName = extras.getString("cwareName");
    videoChapters = (ArrayList<VideoChapter>) extras.getSerializable("videoChapters");
    // Chapter and video indexes are resolved before initExamData builds the playlist from them.
    locateChapter(extras.getString("videoChapterID"), extras.getString("videoID"));
    Logger.info(tag, "cwID=" + cwID + " cwareID=" + cwareID + " cwareUrl=" + cwareUrl + " videoIndex=" + videoIndex + " url=" + url);
  }

  private void locateChapter(String chapterId, String videoId) {
    // With no chapter list the indexes keep their defaults.
    if (videoChapters == null || videoChapters.size() <= 0) {
      return;
    }
    for (VideoChapter videoChapter : videoChapters) {
      // Every chapter is scanned with no break, so the last chapter whose id matches, and within
      // it the last video whose file name matches, wins. A chapter with a null id throws here.
      if (videoChapter.getChapterId().equals(chapterId)) {
        chapterIndex = videoChapters.indexOf(videoChapter);
        ArrayList<VideoDetail> videoList = videoChapter.getVideos();
        for (VideoDetail video : videoList) {
          if (video.getFileName().equals(videoId)) {
            videoIndex = videoList.indexOf(video);
          }
        }
      }
    }
  }

  /**
   * Formats seconds: 0 or less gives "00:00", 75 gives "01:15", 3725 gives "01:02:05", and more
   * than 99 full hours is capped at "99:59:59".
   */
  public static String formatTime(int time) {

    if (time <= 0) {
      return "00:00";
    }

    String timeL = "00:00";
    // 传入了秒
    // 如果小于60分钟
    if (time / 60 < 60) {
      int i_Min = time / 60;
      int i_S = time % 60;
      timeL = padTwoDigits(i_Min) + ":" + padTwoDigits(i_S);
    }
    else {
      if (time / 60 / 60 > 99) {

        timeL = "99:59:59";

      } else {
        int i_H = time / 60 / 60;
        int i_Min = time / 60 % 60;
        int i_S = time - i_H * 60 * 60 - i_Min * 60;
        timeL = padTwoDigits(i_H) + ":" + padTwoDigits(i_Min) + ":" + padTwoDigits(i_S);
      }

    }
    return timeL;

  }

  /**
   * Only 0 to 9 are padded: 7 gives "07", 42 gives "42", and -3 stays "-3".
   */
  public static String padTwoDigits(int digits) {
    if (digits >= 0 && digits < 10) {
      return "0" + Integer.toString(digits);
    }
    return digits + "";
  }

  public void showQuestion(int questionId) {
    // Resets the answer timer, the answered flag, the explanation view and the picks before the
    // new question is read.
    useTimeTime = 0;
    isAnswerd = false;
    questionResolveView.setVisibility(View.GONE);
    selectedOptions = new HashMap<Integer, ArrayList<Integer>>();
    leftPromptText.setText("选择好后，点上面提交哦~");

    currentQuestion = StudyDataDao.getQuestion(questionId);
    titlebarText.setText("“" + currentQuestion.getPointTitle() + "”" + "知识点测验");
    // Type "1" is single choice, "2" multiple choice and "3" true/false; any other type leaves the
    // previous heading in place.
    if (currentQuestion.getQuestionType().equals("1")) {

      paperPartNameView.setText("请选择（单选）");
      paperPartNameView.invalidate();
    } else if (currentQuestion.getQuestionType().equals("2")) {

      paperPartNameView.setText("请选择（多选）");
      paperPartNameView.invalidate();
    } else if (currentQuestion.getQuestionType().equals("3")) {

      paperPartNameView.setText("请选择（判断）");
      paperPartNameView.invalidate();
    }
    questionTopicView.setText(Html.fromHtml(currentQuestion.getContent()));
    PlaybackProgress newOption = new PlaybackProgress();
    String[] optionsIdentifier = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
        "V", "W", "X", "Y", "Z"};
    String[] flags = {"正确", "错误"};

    // Types other than "3" take this many letters from the list, so the count must parse as an int
    // from 0 to 26. True/false always gets the two fixed labels, whatever the count.
    int optionsDisplayLenth = Integer.valueOf(currentQuestion.getOptionCount());
    if (!"3".equals(currentQuestion.getQuestionType())) {
      for (int i = 0; i < optionsDisplayLenth; i++) {
        newOption = new PlaybackProgress();
        newOption.setIndex(i);
        newOption.setLabel(optionsIdentifier[i]);
        newOption.setNote("");
        newOption.setState(0);
        questionOptions.add(newOption);
      }
    } else {
      for (int i = 0; i < 2; i++) {
        newOption = new PlaybackProgress();
        newOption.setIndex(i);
        newOption.setLabel(flags[i]);
        newOption.setNote("");
        newOption.setState(0);
        questionOptions.add(newOption);
      }

    }

    // 根据已选答案设置选项状态
    for (int i = 0; i < questionOptions.size(); i++) {
      PlaybackProgress option = questionOptions.get(i);
      if (selectedOptions.get(questionId) != null) {
        if (selectedOptions.get(questionId).contains(i)) {
          option.setState(3);
        } else {
          option.setState(0);
        }
      } else {
        option.setState(0);
      }
    }
    // Options are rebuilt from questionOptions, so the list must already hold this question's
    // options.
    renderOptions();
  }

  private void renderOptions() {
    // Old views are removed first, and each view's id is set to its index in questionOptions,
    // which the click handler and selectOption use to find the option.
    optionsContainer.removeAllViews();
    for (int i = 0; i < questionOptions.size(); i++) {
      final LinearLayout optionView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.exam_opions_item, null);
      final TextView valueView = (TextView) optionView.findViewById(R.id.valueTextView);
      valueView.setText(questionOptions.get(i).getLabel());
      optionView.setId(i);
      optionView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          if (isAnswerd == false) {

            selectOption(optionView, valueView);
            // After a pick, every option is repainted from its state: 0 is drawn as not chosen, 3
            // as chosen.
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
              LinearLayout optionItem = (LinearLayout) optionsContainer.getChildAt(i);
              TextView answerView = (TextView) optionItem.findViewById(R.id.valueTextView);
              if (questionOptions.get(optionItem.getId()).getState() == 0) {
                optionItem.setBackgroundResource(R.drawable.test_option_notdone);
                answerView.setTextColor(Color.BLACK);
              } else if (questionOptions.get(optionItem.getId()).getState() == 3) {
                optionItem.setBackgroundResource(R.drawable.test_option_done);
                answerView.setTextColor(Color.WHITE);
              }
            }
          }

        }
      });
      optionsContainer.addView(optionView);
    }
  }

  private void selectOption(LinearLayout view, TextView valueView) {
    // Single choice and true/false clear the earlier pick's state and replace the list with the
    // new index, so at most one option is in state 3.
    if (currentQuestion.getQuestionType().equals("1") || currentQuestion.getQuestionType().equals("3")) {
      if (selectedOptions.get(currentQuestionId) != null) {
        questionOptions.get(selectedOptions.get(currentQuestionId).get(0).intValue()).setState(0);
      }
      ArrayList<Integer> selection = new ArrayList<Integer>();
      selection.add(view.getId());
      selectedOptions.put(currentQuestionId, selection);
      questionOptions.get(view.getId()).setState(3);
    } else if (currentQuestion.getQuestionType().equals("2")) {
      if (selectedOptions.get(currentQuestionId) != null) {
        if (selectedOptions.get(currentQuestionId).contains(view.getId())) {
          // Integer.valueOf makes remove drop the matching value, not the element at that index,
          // so a repeat tap on an option unselects it.
          selectedOptions.get(currentQuestionId).remove(Integer.valueOf(view.getId()));
          questionOptions.get(view.getId()).setState(0);
        } else {
          selectedOptions.get(currentQuestionId).add(view.getId());
          questionOptions.get(view.getId()).setState(3);
        }
      } else {
        ArrayList<Integer> selection = new ArrayList<Integer>();
        selection.add(view.getId());
        selectedOptions.put(currentQuestionId, selection);
        questionOptions.get(view.getId()).setState(3);
      }
    }
  }

  private void showAnswerResult() {
    isAnswerd = true;
    // answerResult is set by the submit handler before this runs; 1 shows the correct-answer text
    // and any other value the wrong-answer text.
    if (answerResult == 1) {
      userAnswerText.setText(Html.fromHtml("你回答<font color='#357f3a'>正确</font>"));
    } else {
      userAnswerText.setText(Html.fromHtml("你回答<font color='#E13D3D'>错误</font>"));
    }
    String res = currentQuestion.getAnswer();
    // True/false answers stored as "N" and "Y" are shown as the two option words; other answers
    // are shown as stored.
    if (currentQuestion.getAnswer().equals("N")) {
      res = "错误";
    } else if (currentQuestion.getAnswer().equals("Y")) {
      res = "正确";
    }
    correctAnswerText.setText(Html.fromHtml("正确答案：<font color='#008EE8'>" + res + "</font>"));
    if (currentQuestion.getAnalysis() != null) {
      questionResolveView.setText(Html.fromHtml(currentQuestion.getAnalysis()));
    }
    questionResolveView.setVisibility(View.VISIBLE);

  }

  private void bindListeners() {
    submitButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Picked labels are joined in option order, so picking C and then A gives "AC", which must
        // equal getAnswer() exactly.
        StringBuffer answerStringBuffer = new StringBuffer();
        for (int i = 0; i < questionOptions.size(); i++) {

          if (selectedOptions.get(currentQuestionId) != null && selectedOptions.get(currentQuestionId).contains(i)) {
            answerStringBuffer.append(questionOptions.get(i).getLabel());
          }
        }

        String answer = answerStringBuffer.toString();
        isAnswerd = true;
        if (answer != null && !answer.isEmpty()) {
          // A true/false pick is turned into "Y" or "N" so it can be compared with getAnswer().
          if ("正确".equals(answer)) {
            answer = "Y";
          } else if ("错误".equals(answer)) {
            answer = "N";
          }
          // In mode "2" the result panel always offers continue, retry and back, and answerResult
          // records whether the answer matched.
          if ("2".equals(p_hasExam)) {
            submitLayout.setVisibility(View.GONE);
            answerPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            againButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            if (currentQuestion.getAnswer().equals(answer)) {
              resultText.setText("可以继续学习啦！");
              answerResult = 1;
            } else {
              resultText.setText("推荐你重新测验一下~");
              answerResult = 0;
            }
            showAnswerResult();
          }
          else {
            isAnswerd = true;
            if (answer == null || answer == "") {
              ToastUtils.showToast(context.getApplicationContext(), "请答题");
              isAnswerd = false;
              return;
            }
            if (currentQuestion.getAnswer().equals(answer)) {
              submitLayout.setVisibility(View.GONE);
              answerPanel.setVisibility(View.GONE);
              resultPanel.setVisibility(View.VISIBLE);
              continueButton.setVisibility(View.VISIBLE);
              againButton.setVisibility(View.VISIBLE);
              backButton.setVisibility(View.VISIBLE);

              answerResult = 1;
              showAnswerResult();
              resultText.setText("可以继续学习啦！");
            } else {
              submitLayout.setVisibility(View.GONE);
              answerPanel.setVisibility(View.GONE);
              resultPanel.setVisibility(View.VISIBLE);
              continueButton.setVisibility(View.GONE);
              againButton.setVisibility(View.VISIBLE);
              backButton.setVisibility(View.VISIBLE);
              answerResult = 0;
              resultText.setText("重新做题后才能继续学习！");
            }
          }
          leftPromptText.setText("请选择您要的其它操作吧!");
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          String date = sdf.format(new Date());
          String testId = StudyDataDao.getTestId(playerModel.getCurrentVideoId(), pointId);
          // Every submit with a non-empty answer is stored with its result, the current time
          // formatted as yyyy-MM-dd HH:mm:ss and the test id for the video and point.
          StudyDataDao.insertExamUpload(currentQuestion, AppPreferences.getMemberId(), AppPreferences.getUserId(), String.valueOf(answerResult),
              date, cwID, testId);

        } else {
          ToastUtils.showToast(context, "请答题");
          isAnswerd = false;
        }
      }
    });

    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes the quiz, stops the answer timer by clearing isStartUseTime, and resets the
        // panels for the next quiz before playback resumes.
        examLayout.setVisibility(View.GONE);
        isStartUseTime = false;
        submitLayout.setVisibility(View.VISIBLE);
        answerPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        againButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        if (videoPlayer == null) {
          switchVideo(0);
        } else {
          startPlayback();
        }

      }
    });

    againButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isStartUseTime = true;
        questionOptions = new ArrayList<PlaybackProgress>();
        // Draws another random question for the same point, which may be the same one again.
        currentQuestionId = StudyDataDao.getQuestionIds(pointId).get(
            (int) (Math.random() * StudyDataDao.getQuestionIds(pointId).size()));
        useTimeTime = 0;
        showQuestion(currentQuestionId);
        submitLayout.setVisibility(View.VISIBLE);
        answerPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        againButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        isAnswerd = false;
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        examLayout.setVisibility(View.GONE);
        isStartUseTime = false;
        submitLayout.setVisibility(View.VISIBLE);
        answerPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        againButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        if (videoPlayer != null) {
          startPlayback();
          // The back time is stored in seconds and scaled by 1000 for the player, so 90 seeks to
          // 90000.
          int backTime = StudyDataDao.getBackTime(playerModel.getCurrentVideoId(), pointId);
          paperTimeline.getPaperIdAt(backTime);
          videoPlayer.seekToPosition(backTime * 1000);
          hideControls();
        }

      }
    });

  }
}
