/*
 * Shows one courseware's chapters and videos as an expandable list and lets the user play videos
 * or manage their downloads. On start, chapters are read from the local database on a worker
 * thread and posted to the main-thread handler. The handler merges saved download status into them
 * and then refreshes from the network: knowledge points are synced first, then the chapter list is
 * fetched again. The field mode picks how a row click behaves: 1 plays, EDITMODE toggles a single
 * download, and ALLMODE toggles selection for the batch buttons. Batch work runs on worker threads
 * and reports back through handler messages, while a broadcast receiver applies progress,
 * completion and failure reports to the matching VideoDetail.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.adapter.CourseVideoDownloadAdapter;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.download.CourseDownloadDao;
import com.obdera.chinaacc.jijiao.pad.download.DownloadHandler;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.RequestLoader;
import com.obdera.chinaacc.jijiao.pad.e.parser.ChapterParser;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.chinaacc.jijiao.pad.model.StudyRecord;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.chinaacc.jijiao.pad.player.PlayController;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.chinaacc.jijiao.pad.widget.MarqueeTextView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cwarepackage.download.bean.Index;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.DialogUtils;
import com.obdera.lib.widget.EListView;
import com.obdera.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Depends on the fragment lifecycle order. Views are bound in onCreateView before
 * onActivityCreated reads arguments and styles the title bar. Chapters load in onStart, and the
 * download receiver is only registered between onResume and onPause.
 */
public class VideoFragment extends BaseFragment {
    // -------------------------------------常量-----------------------------------------------
    /** volley请求标签 **/
    private static final String TAG = VideoFragment.class.getSimpleName();
    /** 管理模式 **/
    private final int EDITMODE = 2;
    /** 全选模式 **/
    private final int ALLMODE = 3;

    /** 广播过滤器 **/
    private IntentFilter intentFilter;

    // -------------------------------------变量-----------------------------------------------
    /** 课程id **/
    private String courseId;
    /** 视频列表信息 **/
    private String cwareId, sid, cwareUrl, cwareName;
    /** 选中的list **/
    private ArrayList<String> selectedKeys = new ArrayList<String>();
    /** 视频列表显示的list **/
    protected ArrayList<VideoChapter> chapters = new ArrayList<VideoChapter>();

    /** 点击全部下载标记 **/
    private boolean addingAllToQueue = false;
    /** 暂停选中的视频标记 **/
    private boolean pausingSelected = false;
    /** 添加选中的到下载队列标记 **/
    private boolean addingSelectedToQueue = false;
    /** 删除选中标记 **/
    private boolean deletingSelected = false;
    /** 全选中标记 **/
    private boolean allSelected = false;

    /** 滚动 **/
    private boolean scrollIdle = true;
    /** 视频总数 **/
    private int totalVideoCount;
    /** 当前显示模式 **/
    private int mode = 1;

    /** 下载 **/
    private CourseVideoDownloadAdapter adapter;
    /**
     * Recreated on every onStart in loadChapters; its queue of Index positions is what the
     * adapter, receiver and listeners consult to see what is downloading.
     */
    private DownloadHandler downloadManager;
    private CourseDownloadDao downloadHelper;
    /**
     * Created once on first registration and then reused, so register/unregister in
     * onResume/onPause always act on the same instance.
     */
    private DownloadReceiver downloadReceiver;

    // 来源页面
    private String from;
    private Activity activity;
    private Handler handler;
    // -------------------------------------view-----------------------------------------------
    /** 返回键 */
    private ImageView backButton;
    /** 标题 */
    private MarqueeTextView titleTextView;
    /** 标题栏管理按钮 */
    private Button actionButton;
    /** 标题栏管理按钮竖线 */
    private View rightLine;
    /** 标题栏下载按钮 */
    private ImageView actionImageView;
    /** 标题栏下载按钮竖线 */
    private View rightLine2;
    /** 列表 */
    private EListView listView;
    /** 全部视频下载 */
    private Button downloadAllButton;
    /** 全选 */
    private ImageButton allButton;
    /** 删除 */
    private Button deleteButton;
    /** 全部下载 */
    private Button startDownButton;
    /** 暂停 */
    private Button pauseButton;
    /** 显示下载类型 */
    private TextView downloadTypeView;
    /** 显示下载视频个数 */
    private TextView downloadNumView;
    /** 课程名称 */
    private TextView nameTextView;
    /** 管理界面 */
    private LinearLayout editLayout;

    /**
     * By this callback onCreateView has already bound the views, which setupTitleBar and
     * bindListeners need. The handler is created last here, on the main thread, before onStart can
     * post messages to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initDownloadHelper();
        bindListeners();
        initHandler();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment reloads chapters from the database
        // and triggers another network refresh.
        loadChapters();
    }

    @Override
    public void onResume() {
        // Paired with the unregister in onPause, so progress broadcasts only reach this page while
        // it is resumed.
        registerDownloadReceiver();
        super.onResume();
    }

    /**
     * The receiver listens only for the "com.obdera.frame.downloadUpdate" action; the filter is
     * built together with the receiver on first use.
     */
    private void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.obdera.frame.downloadUpdate");
        }
        activity.registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(downloadReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.course_video_layout, container, false);
        bindViews(rootView);
        return rootView;
    }

    /** 初始化下载操作助手 **/
    private void initDownloadHelper() {
        // Order matters: arguments must be read before setupTitleBar, because the title bar layout
        // and starting mode depend on the "from" value.
        downloadHelper = new CourseDownloadDao(activity);
        readArguments();
        setupTitleBar();
    }

    private void bindViews(View container) {
        backButton = (ImageView) container.findViewById(R.id.backButton);
        titleTextView = (MarqueeTextView) container.findViewById(R.id.titlebarTextView);
        rightLine = container.findViewById(R.id.line_right);// 竖线
        actionButton = (Button) container.findViewById(R.id.actionButton);// 管理
        rightLine2 = container.findViewById(R.id.line_right2);
        actionImageView = (ImageView) container.findViewById(R.id.bar_action_iv);// 下载
        listView = (EListView) container.findViewById(R.id.videoListView);
        downloadAllButton = (Button) container.findViewById(R.id.downloadAllButton);
        allButton = (ImageButton) container.findViewById(R.id.allButton);
        deleteButton = (Button) container.findViewById(R.id.deleteButton);
        startDownButton = (Button) container.findViewById(R.id.startDownButton);
        pauseButton = (Button) container.findViewById(R.id.pauseButton);
        downloadTypeView = (TextView) container.findViewById(R.id.downloadTypeView);
        downloadNumView = (TextView) container.findViewById(R.id.downloadNumView);
        nameTextView = (TextView) container.findViewById(R.id.nameTextView);
        editLayout = (LinearLayout) container.findViewById(R.id.editLayout);

        // Pull-to-refresh is enabled and drives syncChapterPoints in browse mode. Load-more is
        // disabled, which matches the empty onLoadMore below.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
    }

    /** 初始化标题栏、按钮 **/
    private void setupTitleBar() {
        backButton.setVisibility(View.VISIBLE);// 导航
        enlargeTouchArea(backButton);
        // Two starting layouts: from "course" the page opens in browse mode (1) with a download
        // icon, otherwise it opens in EDITMODE with a text "管理" button and the icon hidden.
        if ("course".equals(from)) {
            mode = 1;
            rightLine.setVisibility(View.GONE);// 竖线
            actionButton.setVisibility(View.INVISIBLE);// 管理
            rightLine2.setVisibility(View.VISIBLE);
            actionImageView.setVisibility(View.VISIBLE);// 下载
            actionImageView.setImageResource(R.drawable.down_btn_selector);
            actionButton.setText("");
        } else {
            mode = EDITMODE;
            rightLine.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            rightLine2.setVisibility(View.GONE);
            actionImageView.setVisibility(View.GONE);
            actionButton.setBackgroundResource(0);
            actionButton.setTextColor(Color.BLACK);
            actionButton.setPadding(20, 0, 20, 0);
            actionButton.setText("管理");
        }
    }

    /**
     * Both the text button and the image button share editModeListener, since only one of them is
     * visible in any mode and each click advances the mode one step.
     */
    protected void bindListeners() {
        // 后退事件
        backButton.setOnClickListener(backListener);
        // 管理之间的切换
        actionButton.setOnClickListener(editModeListener);
        // 下载之间切换
        actionImageView.setOnClickListener(editModeListener);
        listView.setOnChildClickListener(childClickListener);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnScrollListener(scrollListener);
        allButton.setOnClickListener(selectAllListener);
        deleteButton.setOnClickListener(deleteSelectedListener);
        startDownButton.setOnClickListener(downloadSelectedListener);
        pauseButton.setOnClickListener(pauseSelectedListener);
        downloadAllButton.setOnClickListener(downloadAllListener);

        // The string array passed with the listener is a tag for EListView; refreshing only
        // re-syncs data in browse mode, and in other modes the spinner is stopped immediately.
        listView.setRefreshListener(new EListView.RefreshListener() {
            @Override
            public void onRefresh() {
                if (mode == 1) {
                    syncChapterPoints();
                } else {
                    listView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {

            }

        }, new String[] { "video" });
    }

    /** 启动加载完课程列表的操作 **/
    protected void initHandler() {
        // The no-argument Handler attaches to the looper of the thread that creates it. Creating
        // it in onActivityCreated means worker threads can post here and have the view work run on
        // the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 1 after "download all" updates the counter; 2 after the database
                // load refreshes chapters; 3, 4 and 5 after batch pause, download and delete clear
                // the selection. Codes 4 and 5 also update the counter.
                switch (msg.what) {
                // 修改状态后的通知主线程进行加载
                case 1:
                    updateDownloadCount();
                    break;
                case 2:
                    refreshChapters();
                    break;
                // 暂停选中
                case 3:
                    // Clearing the shared selection list and then notifying the adapter removes
                    // every checkmark. The select-all icon and button counts are reset to match.
                    selectedKeys.clear();
                    adapter.notifyDataSetChanged();
                    showAllUnselected();
                    updateButtonLabels();
                    break;
                case 4:
                    selectedKeys.clear();
                    adapter.notifyDataSetChanged();
                    showAllUnselected();
                    updateButtonLabels();
                    updateDownloadCount();
                    break;
                case 5:
                    selectedKeys.clear();
                    adapter.notifyDataSetChanged();
                    showAllUnselected();
                    updateButtonLabels();
                    updateDownloadCount();
                    break;
                default:
                    break;
                }
            }
        };
    }

    /** 读取传递过来的参数 **/
    private void readArguments() {
        // When no arguments are present, all ids stay null, from stays null (so EDITMODE is
        // chosen) and loadChapters skips the database read.
        Bundle bundle = getArguments();
        if (bundle != null) {
            DownloadItem cw = (DownloadItem) bundle.getSerializable("cware");
            sid = bundle.getString("sid");
            from = bundle.getString("from");
            // courseId comes from getCwId and cwareId from getCwareId. Both are used later:
            // courseId for database and server lookups, cwareId for broadcast filtering and
            // playback extras.
            courseId = cw.getCwId();
            cwareId = cw.getCwareId();
            cwareUrl = cw.getPathUrl();
            cwareName = cw.getCwareName();
        }
    }

    /**
     * 
     * @Title: loadChapters
     * @Description: 从本地数据库获取章节、课件信息
     */
    private void loadChapters() {
        // Builds a fresh download handler for this user and courseware each start. It shares
        // downloadHelper with the fragment and supplies the queue used by the adapter and
        // listeners.
        downloadManager = new DownloadHandler(activity, AppPreferences.getUserId(), courseId, cwareId, cwareUrl, sid,
                downloadHelper);
        if (courseId != null) {
            // 启动一个线程从本地数据库获取章节列表，获取完成后通知主线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Raw cast of the database result. The assignment happens off the main thread,
                    // and message 2 is sent only after it, so refreshChapters sees the new list.
                    chapters = (ArrayList) StudyDataDao.getChapters(activity, courseId);
                    handler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    /**
     * 
     * @Title: updateHeader
     * @Description: 更新Header显示
     */
    private void updateHeader() {
        // Browse mode shows study progress, e.g. a study time of 150 through integer division by
        // 60 gives "2分钟" against the total length. EDIT and ALL modes show the media type and the
        // downloaded count.
        if (mode == 1) {
            nameTextView.setText(cwareName + "【目录】");
            downloadTypeView.setText("本课程已学："
                    + StudyDataDao.getStudyTime(AppPreferences.getUserId(), courseId)
                    / 60 + "分钟／" + StudyDataDao.getTotalVideoLengthMinutes(courseId) + "分钟");
            downloadNumView.setText("");// 数目
            downloadAllButton.setVisibility(View.GONE);
        } else {
            nameTextView.setText(cwareName + "【下载】");
            // Download media type 0 is labelled video and any other value audio; the same setting
            // is passed as the media mode to startDownload/resumeDownload.
            if (AppSettings.getDownloadMediaType() == 0) {
                downloadTypeView.setText("下载模式：视频");
            } else {
                downloadTypeView.setText("下载模式：音频");
            }
            updateDownloadCount();
        }
    }

    /** 更新已下载数及UI **/
    private void updateDownloadCount() {
        // Example: 3 downloaded plus 2 queued out of 10 total is 5 < 10, so the "download all"
        // button shows in EDITMODE. With 8 downloaded and 2 queued it is 10, not less than 10, so
        // the button hides.
        int downloadCount = StudyDataDao.countDownloaded(courseId);
        int totalCount = StudyDataDao.countVideos(courseId);
        downloadNumView.setText("已下载：" + downloadCount + "/" + totalCount);
        // 已下载数量加上队列中的数量小于总数，说明还有可以下载的，所以显示全部下载按钮
        if ((downloadCount + downloadManager.getQueue().size()) < totalCount
                && mode == EDITMODE) {
            downloadAllButton.setVisibility(View.VISIBLE);
        } else {
            downloadAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * If the database already had chapters, they are shown at once with merged status. A network
     * refresh follows either way, and it replaces the list when the server answers.
     */
    private void refreshChapters() {
        if (chapters != null && chapters.size() > 0) {
            mergeLocalStatus();
        }
        syncChapterPoints();
    }

    /**
     * 
     * @Title: mergeLocalStatus
     * @Description: 合并本地的视频/音频下载状态状态
     */
    private void mergeLocalStatus() {
        // For each video, the saved download record is looked up by course id and file name.
        // Videos without a record keep their current state.
        int size1 = chapters.size();
        for (int i = 0; i < size1; i++) {
            ArrayList<VideoDetail> vlist = chapters.get(i).getVideos();
            int size2 = chapters.get(i).getVideos().size();
            for (int j = 0; j < size2; j++) {
                Map<String, Object> result = StudyDataDao.getDownloadInfo(
                                courseId, vlist.get(j).getFileName());
                if (result != null) {
                    // The saved media type is copied both to mediaType and to docIndex.
                    // resumeDownload reads docIndex, so a paused item resumes with the type it was
                    // started with.
                    vlist.get(j).setMediaType((Integer) result.get("mediatype"));
                    // 继续下载时按记录的媒体类型取地址（resumeDownload 读 docIndex）
                    vlist.get(j).setDocIndex((Integer) result.get("mediatype"));
                    // isDownload 1 means finished (status 1). Any saved but unfinished download
                    // becomes paused (status 4), because nothing is running for it after a reload.
                    if (((Integer) result.get("isDownload")) == 1) {
                        vlist.get(j).setStatus(1);
                    } else {// 未下载完成的置为暂停
                        vlist.get(j).setStatus(4);
                    }
                    // Size and progress values are unboxed straight from the record map, and the
                    // local path is rebuilt from course id and file name.
                    vlist.get(j).setDownloadSize((Integer) result.get("downloadsize"));
                    vlist.get(j).setSize((Integer) result.get("size"));
                    vlist.get(j).setPath(StudyDataDao.getSaveDir(courseId, vlist.get(j).getFileName()));
                }
            }
        }
        // 更新适配器
        refreshAdapter();
    }

    /**
     * 从服务器同步一份最新的章节信息
     */
    private void fetchChaptersFromServer() {
        // Without a network only a toast is shown; the current list stays as it is.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            Map<String, String> params = new HashMap<String, String>();
            String time = DateUtils.formatDate(new Date());
            String version = DeviceInfo.getVersionName(BaseApplication.context);
            // The id sent as cwID is the part of courseId after the first "-", e.g. "12-345" gives
            // "345". With no "-", indexOf returns -1, so the whole trimmed id is used.
            String cwId = courseId.substring(courseId.indexOf("-") + 1).trim();
            String privateKey = UserPreferences.getInstance().getPrivateKey();
            // The pkey parameter is CryptoUtils.encrypt over a fixed concatenation of literals,
            // member id, cwID, app version, the formatted time, the stored private key and a
            // trailing constant. The same time and version strings are also sent as parameters.
            String pkey = CryptoUtils.encrypt("2" + AppPreferences.getMemberId() + cwId
                    + "7" + version + time + privateKey + "PKEY_SALT_PLACEHOLDER");
            params.put("appFlag", "1");
            params.put("cwID", cwId);
            params.put("freeOpenVersion", "");
            params.put("getType", "2");
            params.put("innerCwareID", "");
            params.put("ltime", UserPreferences.getInstance().getLoginTime());
            params.put("pkey", pkey);
            params.put("platformSource", "7");
            params.put("time", time);
            params.put("username", AppPreferences.getMemberId());
            params.put("version", version);
            params.put("cdn", "1");
            params.put("videoType", "0");
            // A new random long is appended to every request, so two requests for the same course
            // never produce the same URL.
            params.put("random", String.valueOf(new Random().nextLong()));
            String chapterURL = StringUtils.buildUrl("http://api.example/mapi/school/course/getVideoChapter", params);

            // Volley delivers both callbacks on the main thread. Each path first stops the
            // pull-to-refresh spinner, then either merges and redraws or shows a failure toast.
            StringRequest request = new StringRequest(Request.Method.GET, chapterURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // If parsing yields an empty or null list, chapters is left holding
                            // that result and the toast is shown; the adapter is not rebuilt, so
                            // the old rows stay visible.
                            listView.stopRefresh();
                            if (response != null) {
                                chapters = ChapterParser.parseChapters(BaseApplication.context,
                                        courseId, cwareId, response);
                                if (chapters != null && chapters.size() > 0) {
                                    mergeLocalStatus();
                                } else {
                                    ToastUtils.showToast(BaseApplication.context
                                            .getApplicationContext(), "获取章节数据失败");
                                }
                            } else {
                                ToastUtils.showToast(BaseApplication.context
                                        .getApplicationContext(), "获取章节数据失败");
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listView.stopRefresh();
                            ToastUtils.showToast(
                                    activity.getApplicationContext(),
                                    "获取章节数据失败");
                        }
                    });
            // 添加volley请求到队列中
            BaseApplication.getInstance().addToRequestQueue(request, TAG);
        } else {
            ToastUtils.showToast(activity.getApplicationContext(),
                    "本地数据丢失，请连接网络");
        }
    }

    /**
     * Two-step refresh: knowledge points are loaded first, then fetchChaptersFromServer runs from
     * both onError and onComplete, so the chapter list is re-fetched even when the point request
     * fails.
     */
    private void syncChapterPoints() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            listView.showRefreshing();
            final RequestLoader loader = new RequestLoader(
                    UrlBuilder.RequestType.REQUEST_POINT);
            // The request parameters are stored on the shared REQUEST_POINT constant before
            // reload. They must be set before loader.reload(), which runs the request.
            UrlBuilder.RequestType.REQUEST_POINT.info = new RequestInfo.Builder()
                    .setKey(courseId).setTitle(AppPreferences.getAgentId())
                    .build();

            loader.addListener(new LoadListener() {
                @Override
                public void onError(Throwable e) {
                    // A failed point sync is not reported; the flow continues straight to the
                    // chapter fetch.
                    fetchChaptersFromServer();
                }

                @Override
                public void onComplete() {
                    // The loader result is read as a map whose "points" entry holds StudyRecord
                    // objects. A missing entry skips the database update but still fetches
                    // chapters.
                    List records = (List) ((Map) loader.getData())
                            .get("points");
                    if (records != null) {
                        for (int i = 0; i < records.size(); i++) {
                            StudyRecord record = (StudyRecord) records.get(i);
                            if (!StudyDataDao.hasKnowledge(record
                                    .getPointId())) {
                                // Each record is inserted if its point id is new and updated
                                // otherwise, so repeated syncs do not create duplicates.
                                StudyDataDao.insertKnowledge(record);
                            } else {
                                StudyDataDao.updateKnowledge(record);
                            }
                        }
                    }
                    fetchChaptersFromServer();
                }
            });
            loader.reload();

        } else {
            ToastUtils.showToast(activity.getApplicationContext(),
                    "请连接网络获取数据");
        }
    }

    /** 刷新adapter数据和UI **/
    private void refreshAdapter() {
        // An empty or null list leaves the previous adapter and header untouched.
        if (chapters != null && chapters.size() > 0) {
            // The adapter is rebuilt rather than updated, because the display mode is fixed at
            // construction. Every mode change therefore goes through this method.
            adapter = new CourseVideoDownloadAdapter(activity, chapters, mode,
                    selectedKeys, downloadManager.getQueue());
            listView.setAdapter(adapter);
            // Example: chapters holding 4, 0 and 2 videos give a total of 6, which is later
            // compared against the selection size to highlight select-all.
            totalVideoCount = 0;
            for (int i = 0; i < chapters.size(); i++) {
                totalVideoCount += chapters.get(i).getVideos().size();
            }
            int groupCount = adapter.getGroupCount();
            // All groups are expanded after each rebuild so every video row is visible without
            // tapping its chapter.
            for (int position = 0; position < groupCount; position++) {
                listView.expandGroup(position);
            }
            // Header text depends on mode and on the download counter, so it is refreshed together
            // with the list.
            updateHeader();
        }
    }

    /**
     * type is the playback setting from AppSettings. The player receives the whole chapter list
     * plus the chapter and file name of the tapped video, so it can locate that video within the
     * list.
     */
    private void playVideo(int type, String videoChapterID, String videoID) {
        Intent intent = new Intent(activity, PlayController.class);
        Bundle bundle = new Bundle();
        bundle.putString("cwID", courseId);
        bundle.putString("cwareID", cwareId);
        bundle.putString("cwareUrl", cwareUrl);
        bundle.putString("courseID", sid);
        bundle.putString("cwareName", cwareName);
        bundle.putInt("type", type);
        bundle.putSerializable("videoChapters", chapters);
        bundle.putString("videoChapterID", videoChapterID);
        bundle.putString("videoID", videoID);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** 根据当前选中视频的数量更新按钮显示文本 **/
    private void updateButtonLabels() {
        // Example: with three keys selected the buttons read "下载(3)", "暂停(3)" and "删除(3)"; with
        // none they revert to the bare labels.
        if (selectedKeys.size() > 0) {
            startDownButton.setText("下载(" + selectedKeys.size() + ")");
            pauseButton.setText("暂停(" + selectedKeys.size() + ")");
            deleteButton.setText("删除(" + selectedKeys.size() + ")");
        } else {
            startDownButton.setText("下载");
            pauseButton.setText("暂停");
            deleteButton.setText("删除");
        }
    }

    /** 显示全选高亮 **/
    private void showAllSelected() {
        // Only the flag and icon change here; the selection list itself is filled or emptied by
        // the callers.
        allSelected = true;
        allButton.setImageResource(R.drawable.administration_choice_highlight);
    }

    /** 显示全选正常状态 **/
    private void showAllUnselected() {
        allSelected = false;
        allButton.setImageResource(R.drawable.administration_choice_normal);
    }

    /**
     * 
     * @ClassName: DownloadReceiver
     * @Description: 用于接收下载服务发过来的各种广播信息的广播接收器 ：主要是更新进度条和状态按钮
     */
    public class DownloadReceiver extends BroadcastReceiver {
        /**
         * A missing "cmd" extra defaults to -1 and is handled as a download failure. cmd 0 (cancel
         * all) skips the per-item lookup, since it affects every video.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 广播服务发过来的所有信息，其中有一个int
            // cmd字段表示消息类型，根据类型来进行不同操作。
            int cmd = intent.getIntExtra("cmd", -1);
            // An empty or missing cwareID is not filtered out. Only a non-empty id that differs
            // from this page's cwareId is dropped.
            String receivedID = intent
                    .getStringExtra("cwareID");
            Index index = (Index) intent
                    .getSerializableExtra("index");
            VideoDetail cware = null;
            // For any item-specific command the target video must resolve from the broadcast's
            // Index positions. Out-of-range positions are caught and the broadcast is dropped, so
            // cware is never null in the cases below.
            if (cmd != 0) {
                // 转发过来的广播的课程id必须匹配，否则认为是无效信息
                if (StringUtils.isNotEmpty(receivedID)) {
                    // 如果所有操作都是针对当前页面课程
                    if (!cwareId.equals(receivedID)) {
                        return;
                    }
                }
                // 没有对应index的课程，抛弃这个广播
                if (index == null || chapters == null || chapters.isEmpty()) {
                    return;
                }
                try {
                    cware = chapters.get(index.getGroupPosition()).getVideos()
                            .get(index.getChildPosition());
                } catch (Exception e1) {
                    // 如果在拿到对应的课程的时候异常，则不进行处理
                    e1.printStackTrace();
                }
                if (cware == null) {
                    return;
                }
            }
            // Status values in use: 0 not downloaded, 1 finished, 4 paused, and values above 1
            // other than 4 are treated as active or waiting (see resetDownloadStates).
            switch (cmd) {
            // 下载完成
            case 8:
                // Completion removes the broadcast's Index from the queue, marks progress as full
                // (downloadSize = size), sets status 1 and fills in the saved path, then updates
                // the downloaded counter.
                try {
                    // 把它从下载队列中移除
                    downloadManager.getQueue().remove(index);
                    // 修改状态为完成
                    cware.setDownloadSize(cware.getSize());
                    cware.setStatus(1);
                    cware.setPath(StudyDataDao.getSaveDir(courseId, cware.getFileName()));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // 更新已下载数目
                    updateDownloadCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 取消全部下载
            case 0:
                // Every active or waiting video becomes paused and the queue is emptied, so the
                // list and the counter agree that nothing is downloading.
                ToastUtils.showToast(context, "网络异常或存储空间不足，取消全部下载");
                // 清空下载队列
                resetDownloadStates();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    Logger.debug("ChapterDownloadActivity", "刷新列表");
                }
                Logger.debug("ChapterDownloadActivity", "接收广播取消和暂停所有课件下载队列");
                break;
            // 提示错误信息
            case -1:
                // The failed video is set to paused (4) so it can be resumed later, and its
                // position is removed from the queue.
                ToastUtils.showToast(context, "下载失败");
                cware.setStatus(4);
                try {
                    downloadManager.getQueue().remove(index);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 更新下载进度
            case 5:
                // Progress values default to 0 when missing. Updates arriving during a touch
                // scroll are dropped rather than queued, and the next update after scrolling stops
                // shows the current value.
                if (scrollIdle) {
                    try {
                        // 更新进度
                        int downloadSize = intent
                                .getIntExtra("downloadSize", 0);
                        int size = intent
                                .getIntExtra("size", 0);
                        cware.setDownloadSize(downloadSize);
                        cware.setSize(size);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 
     * @Title: resetDownloadStates
     * @Description: 把所有下载中或等待中的课件状态重置为暂停，并清空下载队列
     */
    private void resetDownloadStates() {
        // Positions are iterated so the debug log can print each Index. Videos with status 0 or 1
        // are left alone, and chapters with no videos are skipped.
        if (chapters != null && !chapters.isEmpty()) {
            int size1 = chapters.size();
            for (int i = 0; i < size1; i++) {
                ArrayList<VideoDetail> cwares = chapters.get(i).getVideos();
                if (cwares == null || cwares.isEmpty()) {
                    continue;
                }
                int size2 = cwares.size();
                for (int j = 0; j < size2; j++) {
                    VideoDetail cw = cwares.get(j);
                    Index index = new Index(i, j);
                    Logger.debug("ChapterDownloadActivity",
                            "课件index" + index.getGroupPosition() + index.getChildPosition()
                                    + "---DownloadStatus:" + cw.getStatus());
                    // Any status above 1 (downloading, waiting or already paused) ends up as 4.
                    if (cw.getStatus() > 1) {
                        // 把对应状态改为暂停
                        cw.setStatus(4);
                        Logger.debug("ChapterDownloadActivity",
                                "暂停课件index" + index.getGroupPosition() + index.getChildPosition());
                    }
                }
            }
            // The queue is cleared only when there are chapters, because an empty page has nothing
            // queued from this list.
            downloadManager.getQueue().clear();
        }
    }

    // -------------------------------------监听事件-----------------------------------------------
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                int groupPosition, long id) {
            // A chapter with no videos shows a "coming soon" toast.
            if (adapter.getChildrenCount(groupPosition) < 1) {
                ToastUtils.showToast(activity.getApplicationContext(),
                        "课程正在制作，敬请期待");
            }
            // Returning false lets the ExpandableListView still expand or collapse the group.
            return false;
        }
    };
    // 章节之下列表点击事件
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
                // This guard only catches a null list; positions come from the current adapter, so
                // they are assumed to be valid indexes into chapters.
                if (chapters == null) {
                    ToastUtils.showToast(BaseApplication.context,
                            "章节列表获取失败");
                    return true;
                }
                VideoChapter cwareVideo = chapters.get(groupPosition);
                VideoDetail cw = cwareVideo.getVideos().get(
                        childPosition);
                // Row taps mean different things per mode: play in browse mode, toggle one
                // download in EDITMODE, and toggle the selection key in ALLMODE.
                switch (mode) {
                case 1:// 默认状态
                    playVideo(AppSettings.getPlayMode(),
                        cwareVideo.getChapterId(), cw.getFileName());
                    break;
                case EDITMODE:// 编辑模式
                    // 课件的index索引
                    Index index = new Index(groupPosition, childPosition);
                    // The media type setting is read at click time, so a newly started or resumed
                    // download uses the current setting.
                    int downloadMode = AppSettings.getDownloadMediaType();
                    // 如果它在正在下载当中，则暂停
                    if (downloadManager.getQueue().contains(index)) {
                        // 该课件在下载队列中则停止
                        downloadManager.pauseDownload(index, cw);
                    } else {
                        // 如果不在下载队列中
                        if (cw.getStatus() == 0) {
                            // 加入下载队列，开启下载，等待下载
                            if (downloadManager.canDownload()) {
                                // Each branch checks canDownload first; when it is false the tap
                                // on a status-0 or status-4 row has no effect.
                                downloadManager.startDownload(index, cw, downloadMode);
                            }
                        } else if (cw.getStatus() == 1) {
                            // 发起播放,跳转到课程播放界面
                            playVideo(AppSettings.getPlayMode(),
                                cwareVideo.getChapterId(), cw.getFileName());
                        } else if (cw.getStatus() == 4) {
                            // 继续等待下载
                            if (downloadManager.canDownload()) {
                                downloadManager.resumeDownload(index, cw,
                                        downloadMode);
                            }
                        }
                    }
                    // The counter and rows are refreshed after every EDITMODE tap, whichever
                    // branch ran.
                    updateDownloadCount();
                    adapter.notifyDataSetChanged();
                    break;
                case ALLMODE:
                    if (selectedKeys == null) {
                        selectedKeys = new ArrayList<String>();
                    }
                    // The key format must match the "i-j" strings built by the select-all and
                    // batch listeners, otherwise selections would not match any row.
                    String key = groupPosition + "-" + childPosition;
                    if (selectedKeys.contains(key)) {
                        selectedKeys.remove(key);
                        allButton
                                .setImageResource(R.drawable.administration_choice_normal);
                    } else {
                        selectedKeys.add(key);
                    }
                    // Example: with 6 videos, selecting the sixth one makes the sizes equal and
                    // highlights select-all; deselecting any one makes them differ and reverts the
                    // icon.
                    if (totalVideoCount == selectedKeys.size()) {
                        showAllSelected();
                    } else {
                        showAllUnselected();
                    }
                    updateButtonLabels();
                    // 刷新数据
                    updateDownloadCount();
                    adapter.notifyDataSetChanged();
                    break;
                }
            return true;
        }
    };

    private View.OnClickListener editModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap moves one step deeper: browse to EDITMODE, then EDITMODE to ALLMODE with
            // the batch bar shown. In ALLMODE a tap does nothing; handleBack steps back instead.
            if (mode == 1) {
                if (chapters != null) {
                    rightLine.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    rightLine2.setVisibility(View.GONE);
                    actionImageView.setVisibility(View.GONE);
                    actionButton.setBackgroundResource(0);
                    actionButton.setTextColor(Color.BLACK);
                    actionButton.setPadding(20, 0, 20, 0);
                    actionButton.setText("管理");
                    mode = EDITMODE;
                    updateHeader();
                    refreshAdapter();
                }
            } else if (mode == EDITMODE) {
                // Entering multi-select hides "download all" and the manage button and shows the
                // batch bar with the select-all button. The adapter is rebuilt so rows show
                // checkboxes for the new mode.
                if (chapters != null) {
                    editLayout.setVisibility(View.VISIBLE);
                    allButton.setVisibility(View.VISIBLE);
                    downloadAllButton.setVisibility(View.GONE);
                    rightLine.setVisibility(View.GONE);
                    actionButton.setVisibility(View.INVISIBLE);
                    mode = ALLMODE;
                    refreshAdapter();
                }
            }
        }
    };
    // 全选或取消全选
    private View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedKeys == null) {
                selectedKeys = new ArrayList<String>();
            }
            // Keys are added only when absent and removed only when present. Toggling never
            // creates duplicates, and any stale keys beyond the current list are left alone.
            if (allSelected) {
                for (int i = 0; i < chapters.size(); i++) {
                    for (int j = 0; j < chapters.get(i).getVideos()
                            .size(); j++) {
                        String key = i + "-" + j;
                        if (selectedKeys.contains(key)) {
                            selectedKeys.remove(key);
                        }
                    }
                }
                showAllUnselected();
            } else {
                for (int i = 0; i < chapters.size(); i++) {
                    for (int j = 0; j < chapters.get(i).getVideos()
                            .size(); j++) {
                        String key = i + "-" + j;
                        if (!selectedKeys.contains(key)) {
                            selectedKeys.add(key);
                        }
                    }
                }
                showAllSelected();
            }
            updateButtonLabels();
            adapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener deleteSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs only with a non-empty selection and no delete already in progress. The progress
            // dialog is non-cancelable, so the user waits for the worker thread.
            if (!deletingSelected && !selectedKeys.isEmpty()
                    && selectedKeys.size() > 0) {
                deletingSelected = true;
                final ProgressDialog pd = DialogUtils.createProgressDialog(
                        activity, "正在批量删除...");
                pd.setCancelable(false);
                pd.show();
                // 用线程方式清除所有删除操作的界面
                new Thread() {
                    @Override
                    public void run() {
                        // Each selected key is matched by scanning every position, so the cost
                        // grows with selection size times video count.
                        if (chapters != null) {
                            if (selectedKeys != null
                                    && !selectedKeys.isEmpty()) {
                                for (String currentKey : selectedKeys) {
                                    int size1 = chapters.size();
                                    for (int i = 0; i < size1; i++) {
                                        ArrayList<VideoDetail> cwares = chapters
                                                .get(i)
                                                .getVideos();
                                        int size2 = cwares.size();
                                        for (int j = 0; j < size2; j++) {
                                            if (currentKey.equals(i + "-"
                                                    + j)) {
                                                Index index = new Index(i,
                                                        j);
                                                VideoDetail cware = cwares
                                                        .get(j);
                                                // 如果下载队列中包含这个课件，则暂停
                                                if (downloadManager.getQueue()
                                                        .contains(index)) {
                                                    downloadManager
                                                            .pauseDownload(
                                                                    new Index(
                                                                            i,
                                                                            j),
                                                                    cware);
                                                }
                                                // 已完成或已暂停的进行删除
                                                if (cware.getStatus() == 1
                                                        || cware.getStatus() == 4) {
                                                    downloadManager
                                                            .deleteDownload(cware);
                                                }
                                                // Every selected video is reset to not-downloaded
                                                // with no media type, size or path, whether or not a
                                                // file was deleted for it.
                                                cware.setStatus(0);
                                                cware.setMediaType(-1);
                                                cware.setDownloadSize(0);
                                                cware.setSize(0);
                                                cware.setPath("");
                                            }
                                        }
                                    }
                                }
                                // Message 5 clears the selection and updates the counter on the
                                // main thread; it is sent only after all items are processed.
                                handler.sendEmptyMessage(5);
                                pd.cancel();
                            } else {
                                pd.cancel();
                            }
                        } else {
                            pd.cancel();
                        }
                        // The busy flag is cleared on every path, including when the list or the
                        // selection is empty.
                        deletingSelected = false;
                    }
                }.start();
            }
        }
    };
    // 选中下载
    private View.OnClickListener downloadSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // canDownload is checked once before the thread starts and again before each item.
            // Once it turns false, the remaining selected items are skipped.
            if (downloadManager.canDownload() && !addingSelectedToQueue
                    && !selectedKeys.isEmpty() && selectedKeys.size() > 0) {
                addingSelectedToQueue = true;
                final ProgressDialog pd = DialogUtils.createProgressDialog(
                        activity, "正在添加到下载队列中...");
                pd.setCancelable(false);
                pd.show();
                // 启动到下载队列中
                new Thread() {
                    @Override
                    public void run() {
                        // The media type setting is read once, so all items added in this batch
                        // use the same type.
                        if (chapters != null && selectedKeys != null
                                && !selectedKeys.isEmpty()) {
                            int downloadMode = AppSettings.getDownloadMediaType();
                            for (String currentKey : selectedKeys) {
                                int size1 = chapters.size();
                                for (int i = 0; i < size1; i++) {
                                    ArrayList<VideoDetail> cwares = chapters
                                            .get(i)
                                            .getVideos();
                                    int size2 = cwares.size();
                                    for (int j = 0; j < size2; j++) {
                                        // Videos already in the queue are skipped. Status 0 starts
                                        // a new download and status 4 resumes; finished videos (1)
                                        // are ignored.
                                        if (currentKey.equals(i + "-" + j)) {
                                            VideoDetail cware = cwares
                                                    .get(j);
                                            Index index = new Index(i, j);
                                            // 不在下载队列中的才加入
                                            if (!downloadManager.getQueue()
                                                    .contains(index)) {
                                                if (cware.getStatus() == 0) {
                                                    if (downloadManager
                                                            .canDownload()) {
                                                        downloadManager.startDownload(index, cware,
                                                                downloadMode);
                                                    }
                                                } else if (cware
                                                        .getStatus() == 4) {
                                                    if (downloadManager
                                                            .canDownload()) {
                                                        downloadManager
                                                                .resumeDownload(
                                                                        index,
                                                                        cware,
                                                                        downloadMode);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Message 4 clears the selection and updates the counter, so the
                            // "download all" visibility reflects the new queue size.
                            handler.sendEmptyMessage(4);
                            pd.cancel();
                        } else {
                            pd.cancel();
                        }
                        // The busy flag is reset on both paths so later taps work again.
                        addingSelectedToQueue = false;
                    }
                }.start();
            }
        }
    };
    // 选中暂停
    private View.OnClickListener pauseSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only selected videos with status above 1 that are also in the queue are paused;
            // finished, not-downloaded and unqueued items are left unchanged.
            if (!pausingSelected && !selectedKeys.isEmpty()
                    && selectedKeys.size() > 0) {
                pausingSelected = true;
                final ProgressDialog pd = DialogUtils.createProgressDialog(
                        activity, "正在批量暂停...");
                pd.setCancelable(false);
                pd.show();
                // 启动线程循环暂停
                new Thread() {
                    @Override
                    public void run() {
                        if (chapters != null) {
                            if (selectedKeys != null
                                    && !selectedKeys.isEmpty()) {
                                for (String currentKey : selectedKeys) {
                                    int size1 = chapters.size();
                                    for (int i = 0; i < size1; i++) {
                                        ArrayList<VideoDetail> cwares = chapters
                                                .get(i)
                                                .getVideos();
                                        int size2 = cwares.size();
                                        for (int j = 0; j < size2; j++) {
                                            VideoDetail cware = cwares
                                                    .get(j);
                                            Index index = new Index(i, j);
                                            if (currentKey.equals(i + "-"
                                                    + j)) {
                                                if (cware.getStatus() > 1) {
                                                    if (downloadManager
                                                            .getQueue()
                                                            .contains(index)) {
                                                        downloadManager.pauseDownload(
                                                                index,
                                                                cware);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Message 3 clears the selection but does not update the counter,
                                // since pausing does not change the number of finished downloads.
                                handler.sendEmptyMessage(3);
                                pd.cancel();
                            } else {
                                pd.cancel();
                            }
                        } else {
                            pd.cancel();
                        }
                        pausingSelected = false;
                    }
                }.start();
            }
        }
    };
    // 下载全部
    private View.OnClickListener downloadAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same canDownload check runs again per video inside addAllToDownloadQueue.
            if (downloadManager.canDownload()) {
                addAllToDownloadQueue();
            }
        }
    };
    // 设置滚动状态
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only touch-scroll and idle change the flag. A fling keeps whatever value was set
            // before it, so after a touch scroll updates stay off until the list settles.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // 表示正在滚动
                scrollIdle = false;
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 正在停止滚动
                scrollIdle = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };
    // 后退
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBack();
        }
    };

    /**
     * Walks every chapter and video on a worker thread: queued positions are skipped, status 0
     * starts, status 4 resumes and finished videos are left alone. Re-entry is blocked until the
     * thread finishes.
     */
    public void addAllToDownloadQueue() {
        if (!addingAllToQueue) {
            addingAllToQueue = true;
            final ProgressDialog pd = DialogUtils.createProgressDialog(activity,
                    "正在添加到下载队列中...");
            pd.setCancelable(false);
            pd.show();
            // 启动线程去全部下载
            new Thread() {
                @Override
                public void run() {
                    if (chapters != null) {
                        // 先加入到下载队列中
                        for (int i = 0; i < chapters.size(); i++) {
                            for (int j = 0; j < chapters.get(i)
                                    .getVideos().size(); j++) {
                                VideoDetail cware = chapters.get(i)
                                        .getVideos().get(j);
                                // 加入下载队列
                                Index index = new Index(i, j);
                                int downloadMode = AppSettings.getDownloadMediaType();
                                // Queue membership is checked with a new Index for the same
                                // positions, so a video already downloading or waiting is not
                                // started twice.
                                if (downloadManager.getQueue()
                                        .contains(index)) {
                                    continue;
                                }
                                // 对不同状态进行不同操作 待下载状态的
                                if (cware.getStatus() == 0) {
                                    if (downloadManager.canDownload()) {
                                        // 不在下载队列中的则发起下载
                                        downloadManager
                                                .startDownload(index, cware,
                                                        downloadMode);
                                    }
                                    // 暂停的课程继续下载
                                } else if (cware.getStatus() == 4) {
                                    if (downloadManager.canDownload()) {
                                        downloadManager
                                                .resumeDownload(index, cware,
                                                        downloadMode);
                                    }
                                }
                            }
                        }
                        // Message 1 only updates the counter; the rows are not redrawn here.
                        handler.sendEmptyMessage(1);
                        pd.cancel();
                    } else {
                        pd.cancel();
                    }
                    // Cleared even when chapters is null, so the button is never left blocked.
                    addingAllToQueue = false;
                }
            }.start();
        }
    }

    /** 后退处理 **/
    public void handleBack() {
        // Back steps out one mode at a time and leaves the fragment only from the starting mode.
        switch (mode) {
        case 1:
            this.popBackStack();
            break;
        case EDITMODE:
            // Pages opened from "course" started in browse mode, so back from EDITMODE returns
            // there and restores the download icon. Other pages started in EDITMODE, so back
            // leaves the fragment.
            if ("course".equals(from)) {
                editLayout.setVisibility(View.GONE);
                allButton.setVisibility(View.GONE);
                rightLine.setVisibility(View.GONE);
                actionButton.setVisibility(View.INVISIBLE);
                rightLine2.setVisibility(View.VISIBLE);
                actionImageView.setVisibility(View.VISIBLE);
                actionImageView.setImageResource(R.drawable.down_btn_selector);
                actionButton.setText("");
                mode = 1;
                updateHeader();
                refreshAdapter();

            } else {
                this.popBackStack();
            }
            break;
        // Back from multi-select hides the batch bar and restores the "管理" button and EDITMODE.
        // The adapter is rebuilt so rows show per-item download controls again.
        case ALLMODE:
            editLayout.setVisibility(View.GONE);
            allButton.setVisibility(View.GONE);
            rightLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            rightLine2.setVisibility(View.GONE);
            actionImageView.setVisibility(View.GONE);
            actionButton.setBackgroundResource(0);
            actionButton.setTextColor(Color.BLACK);
            actionButton.setPadding(20, 0, 20, 0);
            actionButton.setText("管理");
            mode = EDITMODE;
            updateHeader();
            refreshAdapter();
            break;
        }
    }
}
