/*
 * Shows one courseware's study record: its name, its total study time from the passed
 * DownloadItem, the minutes recorded in the local study database, and a fully expanded chapter
 * list. Chapters come from the local database when present. Otherwise a Volley GET request fetches
 * them, ChapterParser parses the reply, and the result goes through the same showChapters path.
 * Views are found in onCreateView before onActivityCreated reads the arguments, so readArguments
 * can fill them directly.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.adapter.CourseVideoAdapter;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.e.parser.ChapterParser;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 类说明 学习记录详细信息界面
 * */
public class HistoryDetailFragment extends BaseFragment {
    private final static String TAG = HistoryDetailFragment.class.getSimpleName();
    private Activity activity;
    /** 界面控件 */
    private TextView courseNameView, totalView, localView;
    /** 章节列表 */
    private ExpandableListView detailList;
    /** 章节数据 */
    private CourseVideoAdapter adapter;
    private DownloadItem cware;
    /**
     * Number of videos across all chapters, counted again on each showChapters call.
     */
    private int totalCount;
    private ImageView backButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        readArguments();
        setListeners();
        loadChapters();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_detail, container, false);
        initViews(view);
        return view;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null)
            cware = (DownloadItem) bundle.getSerializable("cware");
        // 初始化界面文字
        if (cware != null) {
            courseNameView.setText(cware.getCwareName() + "【记录】");

            // studyTime is parsed as an int and divided by 60 with integer division; for example,
            // "150" gives 2. A non-numeric value makes parseInt throw NumberFormatException.
            String totalTime = Integer.parseInt(cware.getStudyTime()) / 60 + "";
            totalView.setText(totalTime + "分钟");
            // 查询数据库看课程是否有学习记录
            if (StudyDataDao.hasResultsForCourse(AppPreferences.getUserId(), cware.getCwId())) {
                // 查询累计时长
                int totalMinutes = StudyDataDao.getTotalResultTimeMinutes(AppPreferences.getUserId(), cware.getCwId());
                // Shown only when the database holds results for this user and courseware;
                // otherwise the label reads zero minutes.
                localView.setText(totalMinutes + "分钟");
            } else {
                // 无学习记录
                localView.setText("0分钟");
            }
        }
    }

    // 初始化界面
    private void initViews(View view) {
        totalView = (TextView) view.findViewById(R.id.total);
        localView = (TextView) view.findViewById(R.id.local);
        courseNameView = (TextView) view.findViewById(R.id.courseName);
        detailList = (ExpandableListView) view.findViewById(R.id.detailList);

        backButton = (ImageView) view.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        enlargeTouchArea(backButton);
    }

    private void setListeners() {
        backButton.setOnClickListener(backClickListener);
    }

    // 加载章节列表
    private void loadChapters() {
        // 读取本地章节数据
        ArrayList<VideoChapter> chapters = (ArrayList<VideoChapter>) StudyDataDao.getChapters(activity, cware.getCwId());

        if (chapters != null && chapters.size() > 0)
            showChapters(chapters);
        else
            // 网络获取章节
            fetchChapters();
    }

    private void showChapters(ArrayList<VideoChapter> chapters) {
        // 显示课程章节
        adapter = new CourseVideoAdapter(activity, chapters);
        detailList.setAdapter(adapter);
        // Reset first so repeated calls do not add to an old count.
        totalCount = 0;
        for (int i = 0; i < chapters.size(); i++)
            totalCount += chapters.get(i).getVideos().size();

        // 将列表扩展
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            // Every group is expanded so all videos show without extra taps.
            detailList.expandGroup(i);
        }
    }

    /** 获取章节数据 */
    private void fetchChapters() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            /* 拼接课程章节的URL */
            Map<String, String> params = new HashMap<String, String>();
            String time = DateUtils.formatDate(new Date());
            String version = DeviceInfo.getVersionName(BaseApplication.context);
            String sid = cware.getCwId();
            // Keeps the part after the first "-"; for example, "12-345" gives "345". An id without
            // "-" is used whole, because indexOf returns -1 and the substring starts at 0.
            String cwid = sid.substring(sid.indexOf("-") + 1).trim();
            String partnerCode = UserPreferences.getInstance().getPrivateKey();
            // pkey is CryptoUtils.encrypt of these fields joined in this fixed order. The same
            // time, version, cwid and member id are also sent as plain parameters, so the key and
            // the parameters must be built from the same values.
            String sourceKey = "2" + AppPreferences.getMemberId() + cwid
                    + "7" + version + time + partnerCode + "YOUR_PKEY_SECRET";
            String pkey = CryptoUtils.encrypt(sourceKey);
            params.put("appFlag", "1");
            params.put("cwID", cwid);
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
            // A fresh random long on each call makes every request URL different.
            params.put("random", String.valueOf(new Random().nextLong()));
            final String url = StringUtils.buildUrl("http://member.example/mapi/school/course/getVideoChapter", params);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley delivers callbacks on the main thread, so showChapters can touch the
                    // list directly. A null reply, or a parsed list that is null or empty, shows
                    // the failure toast.
                    if (response != null) {
                        // 解析章节数据
                        ArrayList<VideoChapter> list = ChapterParser.parseChapters(BaseApplication.context, cware.getCwId(),
                                cware.getCwareId(), response);
                        if (list != null && list.size() > 0)
                            showChapters(list);
                        else
                            ToastUtils.showToast(BaseApplication.context.getApplicationContext(), "获取章节数据失败");
                    } else {
                        ToastUtils.showToast(BaseApplication.context.getApplicationContext(), "获取章节数据失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(TAG, error.toString());
                    ToastUtils.showToast(BaseApplication.context.getApplicationContext(), "获取章节数据失败");
                }

            });
            // The request is queued under this class's TAG.
            BaseApplication.getInstance().addToRequestQueue(request, TAG);
        } else {
            // Reached only when no local chapters exist and there is no network.
            ToastUtils.showToast(activity.getApplicationContext(), "本地数据丢失，请连接网络");
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popBackStack();
        }
    };

}
