/*
 * Shows a course's courseware list under two tabs. The online tab is built from the ChapterInfo
 * passed in the arguments; the downloaded tab is read from the local study database on a worker
 * thread. A Handler created on the main thread brings background and delayed results back to
 * refreshList, which picks the adapter, the empty page and whether the sync bar shows. Syncing
 * uploads local study records, deletes them once the server answers "1", then refetches the course
 * list so the totals are current.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.adapter.CourseListAdapter;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.loader.ListLoader;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.StringLoader;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.e.parser.ResponseParser;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.RequestType;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.chinaacc.jijiao.pad.widget.MarqueeTextView;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 课程列表类
 * */
public class CourseListFragment extends BaseFragment {
	/** 上下文与消息处理器 */
	private Activity activity;
	/**
	 * Created in onActivityCreated on the main thread, so handleMessage runs there. Message 1 asks
	 * for a list refresh. Message 2 ends a sync by hiding the sync bar, and refreshes only while
	 * the online tab is active.
	 */
	private Handler handler;
	/** 在线课程适配器 */
	private CourseListAdapter courseAdapter;
	/** 在线课程 */
	private ListView cwareListView;
	/** 在线课程数据 */
	private List<DownloadItem> courses;
	/** 标题 */
	private MarqueeTextView titleView;
	/** 同步学习记录与返回按钮 */
	private TextView uploadingButton;
	private TextView courseTabView;
	private TextView downloadTabView;
	private ImageView backButton;
	/** 在线课程布局,下载课程布局,记录为空时的布局 */
	private LinearLayout uploadingLayout;
	private LinearLayout courseLayout;
	private LinearLayout downloadLayout;
	private LinearLayout emptyPageLayout;
	/** 下载线,在线线 */
	private View downloadLine;
	private View courseLine;
	private ChapterInfo courseInfo;
	/** 判断是否在线的标志 */
	private Boolean online;
	private String courseId;
	/**
	 * Passed to VideoFragment as "from": "course" on the online tab, "download" on the downloaded
	 * tab.
	 */
	private String from;

	/**
	 * Defaults let the fragment work before or without arguments: an empty list, an empty
	 * ChapterInfo, and the online tab.
	 */
	public CourseListFragment() {
		courses = new ArrayList<DownloadItem>();
		courseInfo = new ChapterInfo();
		online = true;
		from = "course";
	}

	/**
	 * onActivityCreated生命周期
	 * */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// initViews already ran in onCreateView, which comes before onActivityCreated, so the
		// listeners can attach to real views. The handler is assigned before any click can be
		// handled, because both happen on the main thread.
		readArguments();
		setListeners();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					refreshList();
					break;
				case 2:
					uploadingLayout.setVisibility(View.GONE);
					if (online) {
						refreshList();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/** onResume生命周期 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this page, such as Back from VideoFragment, so the latest
		// studied courseware and the sync bar are worked out again.
		refreshList();
	}

	/** onCreateView生命周期 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_layout, container, false);
		initViews(view);
		return view;
	}

	/**
	 * 读取传递的参数
	 * */
	@SuppressWarnings("unchecked")
	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The bundle is expected to carry a ChapterInfo under EXTRA_KEY; courses and courseId
			// are both taken from it.
			courseInfo = (ChapterInfo) bundle.getSerializable(EXTRA_KEY);
		}
		// 获取课程数据集合
		courses = courseInfo.getCwares();
		courseId = courseInfo.getCourseId();
	}

	/**
	 * 初始化View
	 * */
	private void initViews(View view) {
		cwareListView = (ListView) view.findViewById(R.id.cwareListView);
		// 无课程界面
		emptyPageLayout = (LinearLayout) view.findViewById(R.id.nullPage);
		// 同步学习记录
		uploadingLayout = (LinearLayout) view
				.findViewById(R.id.upLoadingLayout);
		uploadingButton = (TextView) view.findViewById(R.id.upLoadingButton);
		// 在线课程与下载课程按钮
		courseTabView = (TextView) view.findViewById(R.id.courseButton);
		downloadTabView = (TextView) view.findViewById(R.id.downloadButton);
		courseLayout = (LinearLayout) view.findViewById(R.id.courseLayout);
		downloadLayout = (LinearLayout) view.findViewById(R.id.downloadLayout);
		// 在线与下载课程线
		downloadLine = view.findViewById(R.id.downloadLine);
		courseLine = view.findViewById(R.id.courseLine);
		// 返回按钮
		backButton = (ImageView) view.findViewById(R.id.backButton);
		backButton
				.setImageResource(R.drawable.screen_explain_btn_close_normal);
		backButton.setVisibility(View.VISIBLE);
		enlargeTouchArea(backButton);
		// 标题
		titleView = (MarqueeTextView) view
				.findViewById(R.id.titlebarTextView);
		titleView.setText("在线课程");
	}

	/**
	 * 设置界面监听事件
	 * */
	private void setListeners() {
		backButton.setOnClickListener(backClickListener);
		cwareListView.setOnItemClickListener(itemClickListener);
		uploadingButton.setOnClickListener(uploadClickListener);
		courseLayout.setOnClickListener(onlineTabClickListener);
		downloadLayout.setOnClickListener(downloadTabClickListener);
	}

	/**
	 * 刷新课程列表
	 * */
	private void refreshList() {
		// 判断是否展现同步学习记录
		if (!StudyDataDao.hasResults(AppPreferences.getUserId()) || !online) {
			// The sync bar shows only on the online tab, and only while the database still holds
			// study results for the current user.
			uploadingLayout.setVisibility(View.GONE);
		} else {
			uploadingLayout.setVisibility(View.VISIBLE);
		}
		if (courses != null && courses.size() > 0) {
			// Id of the courseware the user studied last; it goes to the adapter together with the
			// online flag.
			String latestCwareId = StudyDataDao.getLatestCwId(AppPreferences
					.getUserId());
			// A new adapter is built on every refresh, so courseAdapter always matches the list
			// that itemClickListener reads from.
			courseAdapter = new CourseListAdapter(activity, courses,
					latestCwareId, online);
			emptyPageLayout.setVisibility(View.GONE);
			cwareListView.setVisibility(View.VISIBLE);
			cwareListView.setAdapter(courseAdapter);
		} else {
			// On the online tab an empty list means the data did not arrive, so a toast appears
			// over a blank list. On the downloaded tab an empty list is normal and shows the empty
			// page instead.
			if (online) {
				ToastUtils.showToast(activity.getApplicationContext(), "获取数据失败");
				emptyPageLayout.setVisibility(View.GONE);
				cwareListView.setVisibility(View.VISIBLE);
			} else {
				emptyPageLayout.setVisibility(View.VISIBLE);
				cwareListView.setVisibility(View.GONE);
			}
			cwareListView.setAdapter(null);
		}
	}

	/**
	 * 在线课程与下载课程切换
	 * */
	private OnClickListener onlineTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			online = true;
			from = "course";
			titleView.setText("在线课程");
			// 设置在线与下载颜色
			courseTabView.setTextColor(0xFF008EE8);
			downloadTabView.setTextColor(0xFF333333);
			// 设置在线与下载图标
			courseTabView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bootom_icon_nonline_highlight, 0, 0);
			downloadTabView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bootom_icon_download_normal, 0, 0);
			// 设置在线与下载时下方的线
			courseLine.setVisibility(View.VISIBLE);
			downloadLine.setVisibility(View.INVISIBLE);

			// Switching back restores the online courseware from courseInfo, which fetchCourses
			// may have replaced with fresher data.
			courses = courseInfo.getCwares();
			refreshList();
		}
	};

	/**
	 * 在线课程与下载课程切换
	 * */
	private OnClickListener downloadTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			online = false;
			from = "download";
			titleView.setText("已下载课程");
			courseTabView.setTextColor(0xFF333333);
			downloadTabView.setTextColor(0xFF008EE8);

			courseTabView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bootom_icon_nonline_normal, 0, 0);
			downloadTabView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bootom_icon_download_highlight, 0, 0);
			courseLine.setVisibility(View.INVISIBLE);
			downloadLine.setVisibility(View.VISIBLE);

			// The database read runs off the main thread; it writes courses, and message 1 makes
			// the handler refresh on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 获取本地数据
					courses = StudyDataDao.getDownloadedCourses(courseId,
							AppPreferences.getUserId());
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	};

	/**
	 * listView点击监听
	 * */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DownloadItem cw = courseAdapter.getCourse(position);
			// Only courseware with file type "1" opens. VideoFragment receives the courseware, the
			// course's sid and the current tab name, and is stacked on the right container.
			if ("1".equals(cw.getFileType())) {
				// 跳转课程章节列表
				Bundle bundle = new Bundle();
				bundle.putSerializable("cware", cw);
				bundle.putString("sid", courseInfo.getSid());
				bundle.putString("from", from);
				VideoFragment fragment = new VideoFragment();
				fragment.setArguments(bundle);
				replaceRightFragment(fragment, FragmentType.FRAGMENT_VIDEO);
			} else {
				ToastUtils
						.showToast(activity.getApplicationContext(), "课程暂未开通,请时常关注");
			}

		}
	};

	/**
	 * 上传本地数据
	 * */
	private OnClickListener uploadClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			syncStudyTime();
		}
	};

	/**
	 * 同步学习记录
	 * */
	private void syncStudyTime() {
		// 网络可用，上传学习时长
		if (NetworkUtils.isNetworkAvailable(activity)) {
			uploadingButton
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.download_online_icon_synchronousing, 0,
							0, 0);
			uploadingButton.setText("正在同步");
			// The listener is attached before reload, so neither callback can be missed.
			final StringLoader loader = new StringLoader(
					RequestType.UPLOAD_STUDYTIME);
			loader.addListener(new LoadListener() {
				@Override
				public void onError(Throwable error) {
					ToastUtils.showToast(activity, "同步学习时长失败");
					uploadingButton
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.download_online_icon_notsynchronized,
									0, 0, 0);
					uploadingButton.setText("有未同步的记录，点击同步");
				}

				@Override
				public void onComplete() {
					// A reply of exactly "1" is the only success. It deletes the user's local
					// results, which hides the sync bar on the next refresh, and then refetches
					// the courses. Any other reply restores the unsynced label so the user can tap
					// again.
					if ("1".equals(loader.getData())) {
						StudyDataDao.deleteResultsByUid(AppPreferences
								.getUserId());
						fetchCourses();
					} else {
						ToastUtils.showToast(activity, "同步学习时长失败");
						uploadingButton
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.download_online_icon_notsynchronized,
										0, 0, 0);
						uploadingButton.setText("有未同步的记录，点击同步");
					}
				}
			});

			// The user's learn records are read into a cursor and turned into a study-time XML by
			// ResponseParser; that XML is sent as the request key.
			Cursor cursor = StudyDataDao.queryLearnRecords(AppPreferences
					.getUserId());
			RequestInfo config = new RequestInfo.Builder().setKey(
					ResponseParser.buildStudyTimeXml(activity, cursor)).build();
			loader.setConfig(config);
			loader.reload();
		} else {
			ToastUtils.showToast(activity, "请连接网络");
		}
	}

	/**
	 * 获取最新课程数据
	 * */
	private void fetchCourses() {
		// 网络可用,请求在线课程列表
		if (NetworkUtils.isNetworkAvailable(activity)) {
			final ListLoader loader = new ListLoader<>(
					RequestType.REQUEST_COURSE);
			loader.addListener(new LoadListener() {
				@Override
				public void onError(Throwable error) {
					// the records are uploaded already: only the fresh totals are missing
					ToastUtils.showToast(activity, "获取数据失败");
					uploadingButton
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.download_online_icon_synchronization,
									0, 0, 0);
					uploadingButton.setText("课程记录已同步");
					handler.sendEmptyMessageDelayed(2, 1000L);
				}

				@Override
				public void onComplete() {
					uploadingButton
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.download_online_icon_synchronization,
									0, 0, 0);
					uploadingButton.setText("课程记录已同步");
					// The raw loader result is treated as a list of ChapterInfo.
					List list = (List) loader.getData();
					// Only an entry whose course id matches the current course replaces
					// courseInfo, courses and courseId; with no match the old data stays. The loop
					// runs to the end, so if ids repeat the last match wins.
					for (int i = 0; i < list.size(); i++) {
						// 根据课程ID获取该课程的课程数据并赋给全局变量
						if (courseInfo.getCourseId().equals(
								((ChapterInfo) list.get(i)).getCourseId())) {
							courseInfo = (ChapterInfo) list.get(i);
							courses = courseInfo.getCwares();
							courseId = courseInfo.getCourseId();// 改变课程id
						}
					}
					// The one-second delay keeps the "synced" label visible before message 2 hides
					// the bar and refreshes.
					handler.sendEmptyMessageDelayed(2, 1000L);
				}
			});
			loader.reload();
		} else {
			// 网络不可用提示用户
			ToastUtils.showToast(activity, "请连接网络");
		}

	}

	/**
	 * 返回按钮点击监听
	 * */
	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			popBackStack();
		}
	};
}
