/*
 * Lists past exam records, one row per record. Each row shows time, exam kind, score, correct
 * rate, time spent and exam name, all taken from ExamRecord getters.
 */
package com.obdera.chinaacc.jijiao.pad.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamRecord;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {
	private Context context;
	private List<ExamRecord> records;
	/**
	 * Static, so all instances share them: formalColor tints type-1 records and mockColor tints
	 * all others.
	 */
	public static int formalColor = Color.parseColor("#00ca6b");
	public static int mockColor = Color.parseColor("#008ee8");
	public RecordListAdapter(Context context, List<ExamRecord> records) {
		this.context = context;
		this.records=records;
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Views are looked up once per inflated row and cached in ViewHolder. Every text field is
	 * rewritten on each bind, so recycled rows show no stale text.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.exam_item_record_list,
					null);
			holder = new ViewHolder();
			holder.timeText=(TextView) convertView.findViewById(R.id.tv_time_point);
			holder.typeText=(TextView) convertView.findViewById(R.id.tv_exam_type);
			holder.scoreText=(TextView) convertView.findViewById(R.id.tv_score);
			holder.correctRateText=(TextView) convertView.findViewById(R.id.tv_correct_rate);
			holder.costTimeText=(TextView) convertView.findViewById(R.id.tv_cost_time);
			holder.examNameText=(TextView) convertView.findViewById(R.id.tv_exam_name);
			holder.typeIcon=(ImageView) convertView.findViewById(R.id.iv_exam_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExamRecord record=records.get(position);
		holder.timeText.setText(record.getTime());
		// Only type 1 counts as a formal exam; every other value, 0 or unknown, is labelled and
		// coloured as a mock exam.
		boolean isFormalExam = record.getType() == 1;
		holder.typeText.setText(isFormalExam?"正式考试":"模考");
		holder.typeText.setTextColor(isFormalExam?formalColor:mockColor);
		// Score, correct rate and time spent are shown as the getters return them, with no
		// formatting added here.
		holder.scoreText.setText(record.getScore());
		holder.correctRateText.setText(record.getCorrectRate());
		holder.costTimeText.setText(record.getCostTime());
		holder.examNameText.setText(record.getExamName());
		return convertView;
	}

	static class ViewHolder {
		TextView timeText;
		TextView typeText;
		TextView scoreText;
		TextView correctRateText;
		TextView costTimeText;
		TextView examNameText;
		ImageView typeIcon;
	}
}
