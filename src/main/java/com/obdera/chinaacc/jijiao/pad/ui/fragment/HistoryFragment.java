/*
 * Shows one course's study history in a pull-to-refresh expandable list and keeps local study time
 * in step with the server. onCreateView binds the views; onActivityCreated then reads the course
 * from the arguments, wires the listeners, fills the list and starts a sync. A sync uploads any
 * unsent local study time, deletes it locally once the server answers "1", then reloads the course
 * list and swaps in the entry with the same course id. Each branch ends in refreshPrompts and
 * stopRefresh, so the prompts and the refresh indicator settle.
 */
package com.obdera.chinaacc.jijiao.pad.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.adapter.HistoryAdapter;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.loader.ListLoader;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.StringLoader;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.e.parser.ResponseParser;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.EListView;
import com.obdera.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment {
	private EListView historyList;
	private Activity activity;
	private HistoryAdapter adapter;
	/**
	 * The course being shown; it is replaced by the server's copy after each successful
	 * course-list load.
	 */
	private ChapterInfo subject;
	private ImageView backButton;
	private TextView subjectName, firstPrompt, secondPrompt;
	/**
	 * Cwares of the current course, one per list group; the group positions in the click listeners
	 * index into it.
	 */
	private ArrayList<DownloadItem> records = new ArrayList<DownloadItem>();

	private void initArguments() {
		Bundle b = getArguments();
		if (b != null) {
			subject = (ChapterInfo) b.getSerializable(EXTRA_KEY);
		}
		// Needs the argument bundle to hold a ChapterInfo under EXTRA_KEY, or subject is null here
		// and this throws. Runs after onCreateView, so subjectName is already bound.
		subjectName.setText(subject.getCourseName());
		// getCwares must return an ArrayList at run time, or this cast throws ClassCastException.
		records = (ArrayList<DownloadItem>) subject.getCwares();
		refreshPrompts();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		initArguments();
		bindListeners();
		setupAdapter();
		syncStudyTime();
	}

	private void syncStudyTime() {
		// Uploads only when this user has unsent local study time and the device is online;
		// otherwise it goes straight to reloading the course list.
		if (StudyDataDao.hasResults(AppPreferences.getUserId())
				&& NetworkUtils.isNetworkAvailable(activity)) {
			secondPrompt.setText("正在同步学习记录");
			historyList.showRefreshing();
			final StringLoader loader = new StringLoader(
					UrlBuilder.RequestType.UPLOAD_STUDYTIME);
			loader.addListener(new LoadListener() {
				@Override
				public void onError(Throwable error) {
					ToastUtils.showToast(activity, "同步学习时长失败");
					refreshPrompts();
					historyList.stopRefresh();
				}

				@Override
				public void onComplete() {
					String result = loader.getData();
					// Only the exact reply "1" counts as success, and local records are deleted
					// only then, so a failed upload keeps them for the next attempt.
					if ("1".equals(result)) {
						StudyDataDao.deleteResultsByUid(AppPreferences
								.getUserId());
						// The refresh indicator stays on here; loadCourseList stops it when it
						// finishes.
						loadCourseList();
					} else {
						ToastUtils.showToast(activity, "同步学习时长失败");
						refreshPrompts();
						historyList.stopRefresh();
					}
				}
			});
			// The upload body is XML built from this user's stored learn records and passed as the
			// request key.
			Cursor cursor = StudyDataDao.queryLearnRecords(AppPreferences
					.getUserId());
			RequestInfo config = new RequestInfo.Builder().setKey(
					ResponseParser.buildStudyTimeXml(activity, cursor)).build();
			loader.setConfig(config);
			loader.reload();
		} else {
			loadCourseList();
		}
	}

	private void loadCourseList() {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			final ListLoader loader = new ListLoader<ChapterInfo>(
					UrlBuilder.RequestType.REQUEST_COURSE);
			loader.addListener(new LoadListener() {
				@Override
				public void onError(Throwable error) {
					refreshPrompts();
					historyList.stopRefresh();
				}

				@Override
				@SuppressWarnings("unchecked")
				public void onComplete() {
					List<ChapterInfo> subjects = (List<ChapterInfo>) loader
							.getData();
					ChapterInfo s;
					// Every entry is checked with no break, so if several share the course id the
					// last one wins; if none matches, subject and the list stay as they were.
					for (int i = 0; i < subjects.size(); i++) {
						s = subjects.get(i);
						if (subject.getCourseId().equals(s.getCourseId())) {
							subject = subjects.get(i);
							subjectName.setText(subject.getCourseName());
							records = (ArrayList<DownloadItem>) subject
									.getCwares();
							setupAdapter();
						}
					}
					refreshPrompts();
					historyList.stopRefresh();
				}
			});
			loader.reload();
		} else {
			refreshPrompts();
			historyList.stopRefresh();
			ToastUtils.showToast(activity, "请连接网络");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		View view = inflater
				.inflate(R.layout.history_layout, container, false);
		bindViews(view);
		return view;
	}

	private void refreshPrompts() {
		// The first prompt is shown only when the course has a study memo.
		if (StringUtils.isNotEmpty(subject.getStudyMemo())) {
			firstPrompt.setVisibility(View.VISIBLE);
			firstPrompt.setText(subject.getStudyMemo());
		} else {
			firstPrompt.setVisibility(View.GONE);
		}
		// The second prompt reflects whether unsent study time is still stored for the current
		// user.
		if (StudyDataDao.hasResults(AppPreferences.getUserId())) {
			secondPrompt.setText("本地有未同步时长，请联网后同步");
		} else {
			secondPrompt.setText("所有学习记录已同步");
		}
	}

	private void bindViews(View view) {
		backButton = (ImageView) view.findViewById(R.id.backButton);
		backButton
				.setImageResource(R.drawable.screen_explain_btn_close_normal);
		backButton.setVisibility(View.VISIBLE);
		enlargeTouchArea(backButton);
		historyList = (EListView) view.findViewById(R.id.historyListView);
		historyList.setPullRefreshEnable(true);
		historyList.setPullLoadEnable(false);
		subjectName = (TextView) view.findViewById(R.id.subjectName);
		firstPrompt = (TextView) view.findViewById(R.id.prompt1);
		secondPrompt = (TextView) view.findViewById(R.id.prompt2);
	}

	private void setupAdapter() {
		// A null or empty list clears the adapter, so no row of an earlier list stays to be clicked.
		if (records == null || records.size() <= 0) {
			adapter = null;
			historyList.setAdapter(adapter);
			return;
		}
		adapter = new HistoryAdapter(activity, records);
		historyList.setAdapter(adapter);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popBackStack();
		}
	};

	private void bindListeners() {
		backButton.setOnClickListener(backClickListener);
		historyList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Group positions map to records by index. Only fileType "1" may expand;
						// any other type shows a notice and returns true, which consumes the click
						// so the group stays closed.
						String fileType = records.get(groupPosition).getFileType();
						if (!"1".equals(fileType)) {
							ToastUtils.showToast(activity.getApplicationContext(),
									"课程暂未开通,请时常关注");
							return true;
						}
						return false;
					}
				});
		historyList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						// Details need the network; offline, the click only shows a notice.
						if (NetworkUtils.isNetworkAvailable(activity)) {
							Bundle b = new Bundle();
							// The detail fragment gets the whole group's DownloadItem under
							// "cware", whichever child was tapped.
							b.putSerializable("cware", records.get(groupPosition));
							HistoryDetailFragment hdf = new HistoryDetailFragment();
							hdf.setArguments(b);
							replaceRightFragment(hdf,
									FragmentType.FRAGMENT_HISTORY_DETAIL);
						} else {
							ToastUtils.showToast(activity.getApplicationContext(),
									"请联网后重新进入查看");
						}
						return false;
					}
				});
		historyList.setRefreshListener(new EListView.RefreshListener() {
			@Override
			public void onLoadMore() {
				// loading more is disabled for this list
			}

			@Override
			public void onRefresh() {
				// A pull re-runs the full sync, which ends with stopRefresh on every branch.
				syncStudyTime();
			}
		}, new String[] { "history" });
	}
}
