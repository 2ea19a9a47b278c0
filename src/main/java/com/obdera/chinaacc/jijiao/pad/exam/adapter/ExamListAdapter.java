/*
 * Lists exam papers, one row per paper, showing the paper's name and its getTimes count followed
 * by 次. Rows are recycled through ViewHolder, so the views are looked up once per inflated row.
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
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;

import java.util.List;

public class ExamListAdapter extends BaseAdapter {
	private Context context;
	private List<ExamPaper> papers;
	private int selectedColor = Color.parseColor("#1196EA");
	private int normalColor = Color.parseColor("#666666");
	public ExamListAdapter(Context context, List<ExamPaper> papers) {
		this.context = context;
		this.papers=papers;
	}
	/**
	 * Only swaps the backing list; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setPapers(List<ExamPaper> papers) {
		this.papers = papers;
	}
	@Override
	public int getCount() {
		return this.papers.size();
	}

	@Override
	public Object getItem(int position) {
		return papers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Name and count are rewritten on every bind, so a recycled row never keeps text from an
	 * earlier paper.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.exam_item_exam_list,
					null);
			holder = new ViewHolder();
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.exam_name);
			holder.timesText = (TextView) convertView.findViewById(R.id.tv_already_times);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position indexes papers directly, so the list must not change size between getCount and
		// getView without a notify.
		ExamPaper paper=papers.get(position);
		holder.nameText.setText(paper.getName());
		holder.timesText.setText(paper.getTimes()+"次");
		return convertView;
	}

	class ViewHolder {
		ImageView selectIcon;
		TextView nameText;
		TextView timesText;
	}
}
