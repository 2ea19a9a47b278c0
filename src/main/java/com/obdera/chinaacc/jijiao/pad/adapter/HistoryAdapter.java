/*
 * Shows study history as an expandable list with one group per DownloadItem course and exactly one
 * child under each group. The group row shows the course name, an arrow and a record-status image.
 * The child row shows the course's total study time and the minutes recorded locally for the
 * current user. Both rows query StudyDataDao with AppPreferences.getUserId() and the course's cwId
 * on every bind, so the figures reflect the stored records at draw time.
 */
package com.obdera.chinaacc.jijiao.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;

import java.util.ArrayList;

/**
 * 学习历史列表填充数据的adapter
 */
public class HistoryAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Courses in display order. Group positions index this list directly, and the list is held
	 * without copying.
	 */
	private ArrayList<DownloadItem> courses;

	public HistoryAdapter(Context context, ArrayList<DownloadItem> courses) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.courses = courses;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_child_item, null);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.totalTimeText = (TextView) convertView
					.findViewById(R.id.totalStudyTimeTextView);
			holder.localTimeText = (TextView) convertView
					.findViewById(R.id.localStudyTimeTextView);
			holder.childArrow = (ImageView) convertView
					.findViewById(R.id.arrow);
			convertView.setTag(holder);
		}

		// The child row reads its data from its group's course, since each course has only one
		// child.
		DownloadItem chapter = courses.get(groupPosition);
		if (StudyDataDao.hasResultsForCourse(AppPreferences.getUserId(),
				chapter.getCwId())) {
			int totalResultTimeMinutes = StudyDataDao
					.getTotalResultTimeMinutes(
							AppPreferences.getUserId(), chapter.getCwId());
			// Concatenating with an empty string turns the minute count into text; passing a bare
			// int to setText would be treated as a resource id.
			holder.localTimeText.setText(totalResultTimeMinutes + "");
		} else {
			holder.localTimeText.setText("0");
		}
		// studyTime is parsed as an int and divided by 60 with truncation, so "3725" gives 62. A
		// non-numeric or null value makes parseInt throw NumberFormatException.
		int length = Integer.parseInt(chapter.getStudyTime());
		int totalTimeMinutes = length / 60;
		holder.totalTimeText.setText(totalTimeMinutes + "");
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no child object; the single child row is built from the group's course in
		// getChildView.
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every course has exactly one child, so each group expands to the same kind of time
		// summary row.
		return 1;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return courses.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return courses.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.history_group_item, null);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.groupTitle = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.arrowImage = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.statusImage = (ImageView) convertView
					.findViewById(R.id.imageViewLeft);
			convertView.setTag(holder);
		}
		DownloadItem chapter = courses.get(groupPosition);
		holder.groupTitle.setText(chapter.getCwareName());
		// An expanded group always shows the down arrow. A collapsed group shows the right arrow
		// only for file type "1" and no image otherwise.
		if (!isExpanded) {
			if ("1".equals(chapter.getFileType())) {
				holder.arrowImage.setImageResource(R.drawable.arrow_right);
			} else {
				holder.arrowImage.setImageResource(0);
			}
		} else {
			holder.arrowImage.setImageResource(R.drawable.arrow_down);
		}
		// 播放记录状态
		if (StudyDataDao.hasResultsForCourse(AppPreferences.getUserId(),
				chapter.getCwId())) {
			holder.statusImage
					.setImageResource(R.drawable.record_image_bg_normal);
		} else {
			holder.statusImage
					.setImageResource(R.drawable.record_image_bg_hight);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	class ViewHolder {
		public ImageView arrowImage;
		public TextView groupTitle;
		public ImageView statusImage;

		public ImageView childArrow;
		public TextView totalTimeText;
		public TextView localTimeText;
	}
}
