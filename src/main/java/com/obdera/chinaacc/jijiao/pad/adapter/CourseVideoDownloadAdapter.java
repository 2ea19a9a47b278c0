/*
 * Shows the videos of each VideoChapter as children of an expandable list, and the mode given at
 * construction decides what each child row shows. Mode 3 adds a selection mark read from
 * selectedKeys, and mode 1 shows a circular study-progress ring. Every mode other than 1,
 * including mode 3, shows the media type icon and the download state. The download state combines
 * the pending task list, the task DownloadQueue reports as current, and the video's own status,
 * size and downloaded size. The group, selection and task lists are held by reference, so caller
 * changes show on the next redraw.
 */
package com.obdera.chinaacc.jijiao.pad.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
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
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.bean.Index;
import com.obdera.frame.cwarepackage.download.entity.TaskRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程下载列表
 */
public class CourseVideoDownloadAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<VideoChapter> groups;

	public CourseVideoDownloadAdapter(Context context,
			ArrayList<VideoChapter> groups, int mode,
			ArrayList<String> selectedKeys,
			List<Index> downloadTasks) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.groups = groups;
		this.mode = mode;
		this.selectedKeys = selectedKeys;
		this.downloadTasks = downloadTasks;
	}

	private int selectedGroup = -1;
	private int selectedChild = -1;
	/**
	 * Display mode, fixed at construction: 1 for study progress, 3 for selection marks, and any
	 * other value for plain download state.
	 */
	private int mode;

	/**
	 * Keys of selected rows in the form group-child; for example, "2-5" is the sixth video of the
	 * third chapter. Only mode 3 reads this list.
	 */
	private ArrayList<String> selectedKeys;

	/**
	 * Pending download tasks. A row counts as queued or downloading when an Index built from its
	 * group and child positions is in this list.
	 */
	private List<Index> downloadTasks;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getVideos().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null video list counts as zero children, so the chapter shows as an empty group.
		return groups.get(groupPosition).getVideos() != null ? groups
				.get(groupPosition).getVideos().size() : 0;
	}

	@SuppressWarnings({ "deprecation", "null" })
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_video_child_item,
					null);
		}
		// Holder lookups happen once per inflated view and are reused each time the list recycles
		// that view.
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
		VideoDetail video = (VideoDetail) groups.get(groupPosition).getVideos()
				.get(childPosition);
		holder.videoName.setText(video.getName());
		// mode 3: edit mode with selection marks
		if (mode == 3) {
			holder.editStatus.setVisibility(View.VISIBLE);
			if (selectedKeys.contains(groupPosition + "-" + childPosition)) {
				holder.editStatus
						.setImageResource(R.drawable.administration_choice_highlight);
			} else {
				holder.editStatus
						.setImageResource(R.drawable.administration_choice_normal);
			}
		} else {
			// Hidden outside mode 3 so that a recycled row does not keep an old selection mark.
			holder.editStatus.setVisibility(View.GONE);
		}
		// mode 1: downloaded list showing study progress
		if (mode == 1) {
			holder.childType.setVisibility(View.VISIBLE);
			holder.progressLayout.setVisibility(View.VISIBLE);
			// Status 1 gets the regular icon, and any other status gets the default one.
			if (video.getStatus() == 1) {
				holder.childType
						.setImageResource(R.drawable.video_child_item);
			} else {
				holder.childType
						.setImageResource(R.drawable.video_child_item_default);
			}
			// Studied minutes divided by video length, with a float cast to avoid integer
			// division. For example, 12 of 40 minutes gives 0.3, shown as 30% with a 108 degree
			// arc.
			float progress = (StudyDataDao.getResultTimeMinutes(
					video.getCwId(), video.getFileName()) / (float) StudyDataDao
					.getVideoLengthMinutes(video.getCwId(),
							video.getFileName()));
			// Study time beyond the video length is capped at 100% and a full 360 degree ring.
			if (progress >= 1f) {
				progress = 1.0f;
			}
			// Only the number is wrapped in a black font tag, so the percent sign keeps the view's
			// default color. The int cast truncates, so 0.999 shows as 99.
			Spanned span = Html.fromHtml("<font color='#000000'>"
					+ (int) (progress * 100) + "</font>%");
			holder.progressText.setText(span);
			holder.itemCircle.setSweepAngle(360 * progress);
		} else {
			// Outside mode 1 the ring is hidden, and the type icon follows the media type.
			holder.progressLayout.setVisibility(View.GONE);
			if (video.getMediaType() == -1) {
				holder.childType.setVisibility(View.GONE);
			} else if (video.getMediaType() == 1) {
				holder.childType.setVisibility(View.VISIBLE);
				holder.childType
						.setImageResource(R.drawable.download_list_icon_audio);
			} else if (video.getMediaType() == 0) {
				holder.childType.setVisibility(View.VISIBLE);
				holder.childType
						.setImageResource(R.drawable.download_list_icon_video);
			}
			// Tasks are matched by group and child position through Index equality.
			Index task = new Index(groupPosition,
					childPosition);
			if (downloadTasks.contains(task)) {
				// A listed task shows 下载中 only when it matches the current task's courseware id
				// and position; otherwise it shows 队列中.
				TaskRecord wrapper = DownloadQueue
						.getCurrent();
				if (wrapper == null || !wrapper.getScId().equals(video.getCwId())
						|| !wrapper.getIndex().equals(task)) {
					if (video.getSize() > 0) {
						// The percentage is a hundred times the downloaded size over the total:
						// 300 of 1200 bytes gives 30000 / 1200 = 25%.
						holder.downloadStatus.setText("队列中\t"
								+ (video.getDownloadSize() * 100L / video
										.getSize()) + "%");
					} else {
						// The size check avoids dividing by zero, so a size of zero or less shows
						// 0%.
						holder.downloadStatus.setText("队列中\t0%");
					}
				} else {
					if (video.getSize() > 0) {
						holder.downloadStatus.setText("下载中\t"
								+ (video.getDownloadSize() * 100L / video
										.getSize()) + "%");
					} else {
						holder.downloadStatus.setText("下载中\t0%");
					}
				}

				// Rows for listed tasks show only text; the status icon is hidden.
				holder.downloadImage.setVisibility(View.GONE);
				holder.downloadStatus.setVisibility(View.VISIBLE);
			} else {
				// Rows not in the task list show the nodownload icon for status 0, the complete
				// icon for status 1, and pause text for status 4.
				if (video.getStatus() == 0) {
					holder.downloadStatus.setVisibility(View.GONE);
					holder.downloadImage.setVisibility(View.VISIBLE);
					holder.downloadImage
							.setImageResource(R.drawable.download_icon_nodownload);
				} else if (video.getStatus() == 1) {
					holder.downloadStatus.setVisibility(View.GONE);
					holder.downloadImage.setVisibility(View.VISIBLE);
					holder.downloadImage
							.setImageResource(R.drawable.download_icon_complete);
				} else if (video.getStatus() == 4) {
					// Html.fromHtml turns <br/> into a line break, so 暂停 sits above the
					// percentage. A zero downloaded size or a size of zero or less shows 0%.
					if (video.getDownloadSize() == 0 || video.getSize() <= 0) {
						holder.downloadStatus.setText(Html
								.fromHtml("暂停<br/>0%"));
					} else {
						// Integer division truncates, so 599 of 1000 bytes shows 59%.
						holder.downloadStatus.setText(Html.fromHtml("暂停<br/>"
								+ video.getDownloadSize() * 100L
								/ video.getSize() + "%"));
					}

					holder.downloadStatus.setVisibility(View.VISIBLE);
					holder.downloadImage.setVisibility(View.GONE);
				}
			}
		}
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
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions and not stable, so they cannot follow a video across data
		// changes.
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
