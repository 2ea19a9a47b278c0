/*
 * Shows an expandable list in which each VideoChapter is a group titled with its chapter name and
 * each of its VideoDetail entries is a child row. A child row shows the video name, an icon that
 * switches to the default variant when the media type is -1, and a line of studied minutes over
 * total minutes. Both minute figures come from StudyDataDao, looked up by courseware id and file
 * name. Group rows and child rows both cache their views in the shared ViewHolder class stored as
 * the view's tag. ExpandableListView recycles group views and child views separately, so each
 * holder only fills the fields for its own kind of row.
 */
package com.obdera.chinaacc.jijiao.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.chinaacc.jijiao.pad.widget.ItemCircle;

import java.util.ArrayList;

/**
 * 课程video列表
 */
public class CourseVideoAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Chapters in display order. Group positions index this list directly, and the list is held by
	 * reference, not copied.
	 */
	private ArrayList<VideoChapter> groups;

	public CourseVideoAdapter(Context context, ArrayList<VideoChapter> groups) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getVideos().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions and hasStableIds returns false, so the list does not use them to
		// track rows across data changes.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A chapter with a null video list counts as having no children and shows as an empty
		// group.
		return groups.get(groupPosition).getVideos() != null ? groups
				.get(groupPosition).getVideos().size() : 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_video_child_item,
					null);
		}
		// The holder is made once per inflated view, and later binds of the recycled view reuse
		// the cached lookups.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.childType = (ImageView) convertView
					.findViewById(R.id.image_type);
			holder.editStatus = (ImageView) convertView
					.findViewById(R.id.edit_status);
			holder.videoName = (TextView) convertView
					.findViewById(R.id.video_name);
			holder.downloadImage = (ImageView) convertView
					.findViewById(R.id.download_image_status);
			holder.downloadStatus = (TextView) convertView
					.findViewById(R.id.download_status);
			holder.progressLayout = (RelativeLayout) convertView
					.findViewById(R.id.progressLayout);
			holder.itemCircle = (ItemCircle) convertView
					.findViewById(R.id.item_circle);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.progress);
			convertView.setTag(holder);
		}
		VideoDetail video = groups.get(groupPosition).getVideos()
				.get(childPosition);
		holder.videoName.setText(video.getName());
		holder.childType.setVisibility(View.VISIBLE);
		// Media type -1 selects the default icon; every other value gets the regular video icon.
		if (video.getMediaType() == -1) {
			holder.childType
					.setImageResource(R.drawable.video_child_item_default);
		} else {
			holder.childType.setImageResource(R.drawable.video_child_item);
		}
		holder.downloadStatus.setVisibility(View.VISIBLE);
		// The color is ARGB with full alpha, so the text is an opaque grey.
		holder.downloadStatus.setTextColor(0xffaeaeae);
		// A video with 12 studied minutes out of 40 reads 已学：12/40分钟; both values are joined as
		// returned, with no clamping.
		holder.downloadStatus.setText("已学："
				+ StudyDataDao.getResultTimeMinutes(video.getCwId(),
						video.getFileName())
				+ "/"
				+ StudyDataDao.getVideoLengthMinutes(video.getCwId(),
						video.getFileName()) + "分钟");
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		VideoChapter chapter = groups.get(groupPosition);
		if (convertView == null) {
			// Group rows are inflated with LayoutInflater.from(context) rather than the cached
			// inflater; both inflaters come from the same context.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.course_video_group_item, null);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.groupTitle = (TextView) convertView
					.findViewById(R.id.groupTitleTextView);
			holder.groupLeft = (ImageView) convertView
					.findViewById(R.id.groupImageViewLeft);
			holder.groupRight = (ImageView) convertView
					.findViewById(R.id.groupImageViewRight);
			convertView.setTag(holder);
		}
		holder.groupTitle.setText(chapter.getChapterName());
		if (getChildrenCount(groupPosition) > 0) {
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, so taps on child rows reach the list's child click
		// handling.
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	class ViewHolder {
		public TextView groupTitle;
		public ImageView groupLeft;
		public ImageView groupRight;
		public ImageView childType;
		public ImageView editStatus;
		public TextView videoName;
		public ImageView downloadImage;
		public TextView downloadStatus;
		public RelativeLayout progressLayout;
		public ItemCircle itemCircle;
		public TextView progressText;
	}
}
