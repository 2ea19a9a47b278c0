/*
 * Lists the exam records of the current user for the sid in the arguments. initData shows a
 * loading text and queries ExamDao on a new thread. The handler, bound to the looper of the thread
 * that creates the fragment, then fills the list and the official and mock counts. The records
 * field is shared: the worker writes it before sending message 1, and the handler reads it after
 * receiving that message.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.adapter.RecordListAdapter;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamRecord;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamDao;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;

import java.util.List;

/**
 * 考试记录
 */
public class ExamRecordFragment extends ExamBaseFragment {
	private ListView lvRecord;
	private List<ExamRecord> records;
	private TextView tvVirtualTimes;
	private TextView tvOfficalTimes;
	private String sid;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The loading overlay is hidden in both cases, with data or without.
				hideLoading();
				// 没数据
				if (records == null || records.size() == 0) {
					showNoData();
				} else {
					// Type 1 counts as official and every other type as mock. Example: 5 records
					// with 2 of type 1 give 2 official and 3 mock.
					int officialTimes = 0;
					for (ExamRecord record : records) {
						officialTimes = (record.getType() == 1) ? officialTimes + 1
								: officialTimes;
					}
					int virtualTime = records.size() - officialTimes;
					// 如果次数为零 隐藏
					if (officialTimes == 0) {
						hideOfficalLay();
					}
					if (virtualTime == 0) {
						hideVirtualLay();
					}
					tvOfficalTimes.setText("" + officialTimes);
					tvVirtualTimes.setText("" + virtualTime);
					RecordListAdapter adapter = new RecordListAdapter(activity,
							records);
					lvRecord.setAdapter(adapter);
				}
				break;
			}

		};
	};

	@Override
	protected void initArgs() {
		super.initArgs();
		inflateLayout(R.layout.exam_activity_record_list);
	}

	@Override
	protected void initViews() {
		super.initViews();
		tvVirtualTimes = findView(R.id.tv_virtual_times);
		tvOfficalTimes = findView(R.id.tv_offical_times);
		lvRecord = findView(R.id.lv_record);
		titleBar.setMiddleText("考试记录");
		titleBar.hideRightButton();
		titleBar.showLeftButton();
	}

	@Override
	protected void bindListeners() {
	}

	@Override
	protected void initData() {
		// A missing sid gives null, which is passed on to the query as it is.
		this.sid = getArgsBundle().getString("sid");
		showLoadingText("正在加载考试记录...");
		new Thread(new RecordLoadTask()).start();
	}

	class RecordLoadTask implements Runnable {
		@Override
		public void run() {
			// Runs off the main thread; only the handler touches views after this.
			records = ExamDao.queryRecords(AppPreferences.getUserId(), sid);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Hides the divider, the header and the list, then shows the no-data text in their place.
	 */
	private void showNoData() {
		ImageView view = findView(R.id.line_vertical);
		view.setVisibility(View.GONE);
		View top = findView(R.id.relativeLayout1);
		top.setVisibility(View.GONE);
		ListView lv = findView(R.id.lv_record);
		lv.setVisibility(View.GONE);
		TextView textView = findView(R.id.no_data);
		textView.setVisibility(View.VISIBLE);

	}

	private void hideOfficalLay() {
		findView(R.id.tv_offical_lay).setVisibility(View.GONE);
	}

	private void hideVirtualLay() {
		findView(R.id.tv_virtual_lay).setVisibility(View.GONE);
	}
}
