/*
 * Fills a list with one row per DownloadItem. Each row shows the course name, a downloaded/total
 * video count unless counts are hidden, a play icon marking the row whose course id equals the
 * playing id, and a right arrow only for file type "1". Each row view is inflated once and keeps
 * its child views in a ViewHolder stored as its tag, so recycled rows skip the lookups. The course
 * list is held by reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.obdera.chinaacc.jijiao.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;

import java.util.List;

/**
 * 课程列表数据适配器
 */
public class CourseListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<DownloadItem> courses;
	/**
	 * Course id of the row to mark as playing; a null value matches no row, because equals(null)
	 * is false.
	 */
	private String playingId;
	/**
	 * When true, every row's count text is cleared instead of showing downloaded/total.
	 */
	private boolean hideCount;

	@Override
	public Object getItem(int position) {
		return this.getCourse(position);
	}

	public CourseListAdapter(Context context, List<DownloadItem> courses,
			String playingId, boolean hideCount) {
		this.inflater = LayoutInflater.from(context);
		this.courses = courses;
		this.hideCount = hideCount;
		this.playingId = playingId;
	}

	/**
	 * 刷新adapter
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return courses.size();
	}

	public DownloadItem getCourse(int position) {
		// Returns null for positions at or past the end instead of throwing, so getItem also gives
		// null there.
		return position < courses.size() ? courses.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < courses.size() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_item, null);
		}
		// A freshly inflated view has no tag, so the holder is built and attached only the first
		// time each row view is bound.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.lastPlayImage = (ImageView) convertView
					.findViewById(R.id.lastPlayImageView);
			holder.countText = (TextView) convertView
					.findViewById(R.id.downloadNumTextView);
			holder.arrowImage = (ImageView) convertView
					.findViewById(R.id.rightImageView);
			convertView.setTag(holder);
		}
		DownloadItem entity = courses.get(position);
		holder.titleText.setText(entity.getCwareName());
		if (!hideCount) {
			holder.countText.setText(entity.getDownloadedCount() + "/"
					+ entity.getVideoCount());// 获取视频数量
		} else {
			// Cleared on every bind because a recycled row may still show another course's count.
			holder.countText.setText("");
		}
		if (entity.getCwId().equals(playingId)) {
			holder.lastPlayImage
					.setImageResource(R.drawable.download_list_icon_play02);
		} else {
			holder.lastPlayImage
					.setImageResource(R.drawable.download_list_icon_play01);
		}
		if ("1".equals(entity.getFileType())) {
			holder.arrowImage.setImageResource(R.drawable.arrow_right);
		} else {
			holder.arrowImage.setImageResource(0);
		}
		return convertView;
	}

	final class ViewHolder {
		public TextView titleText;
		public TextView countText;

		public ImageView lastPlayImage;
		public ImageView arrowImage;
	}
}
