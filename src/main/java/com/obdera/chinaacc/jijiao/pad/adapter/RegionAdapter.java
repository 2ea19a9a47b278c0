/*
 * Expandable list adapter over loaded Course data: each course is a group and the MediaFile
 * entries of its areas list are its children. Row views come from the base class hooks as
 * RegionGroupItemView and RegionChildItemView, while the child count and child lookup read the
 * list returned by getData on every call.
 */
package com.obdera.chinaacc.jijiao.pad.adapter;

import android.content.Context;

import com.obdera.chinaacc.jijiao.pad.loader.ExpandableDataAdapter;
import com.obdera.chinaacc.jijiao.pad.loader.LoadParams;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.model.Course;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.chinaacc.jijiao.pad.widget.RegionChildItemView;
import com.obdera.chinaacc.jijiao.pad.widget.RegionGroupItemView;

import java.util.List;

/**
 * 目录数据适配器
 */
public class RegionAdapter extends ExpandableDataAdapter<Course> {

	public RegionAdapter(Context context, LoadParams params) {
		super(context, params);
	}

	@Override
	protected ExpandableItem createGroupViewHolder() {
		return new RegionGroupItemView(context);
	}

	@Override
	protected ExpandableItem createChildViewHolder() {
		return new RegionChildItemView(context);
	}

	/**
	 * Returns 0 when no data is loaded or the group has no video list; groupPosition must be
	 * within the loaded data.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int amount = 0;
		// The data is read again on each call rather than cached, so the count always follows
		// whatever the loader delivered last.
		List<Course> courses = (List<Course>) getData();
		if (courses != null && !courses.isEmpty()) {
			// For example, a course whose areas list holds three files yields 3, while a null
			// areas list leaves the count at 0.
			List<MediaFile> videos = courses.get(groupPosition).getAreas();
			if (videos != null) {
				amount = videos.size();
			}
		}
		return amount;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Yields null when no data is loaded or the group has no videos; an out-of-range
		// childPosition still throws.
		List<Course> courses = (List<Course>) getData();
		if (courses != null && !courses.isEmpty()) {
			List<MediaFile> videos = courses.get(groupPosition).getAreas();
			// An empty areas list returns null here rather than throwing for childPosition 0.
			if (videos != null && !videos.isEmpty()) {
				return videos.get(childPosition);
			}
		}
		return null;
	}
}
