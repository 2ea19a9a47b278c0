/*
 * Chapter list adapter built on ListDataAdapter whose rows are SubjectItemView instances.
 * setCurrentCourseId stores the selected course id in a static field shared by every instance and
 * then redraws the list.
 */
package com.obdera.chinaacc.jijiao.pad.adapter;

import android.content.Context;

import com.obdera.chinaacc.jijiao.pad.loader.ListDataAdapter;
import com.obdera.chinaacc.jijiao.pad.loader.LoadParams;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.widget.SubjectItemView;

/**
 * 课程列表适配器
 */
public class CourseListLoader extends ListDataAdapter<ChapterInfo> {

	/** 当前课程id */
	public static String currentCourseId = null;

	public CourseListLoader(Context context, LoadParams params) {
		super(context, params);
	}

	@Override
	protected ExpandableItem createViewHolder() {
		return new SubjectItemView(context);
	}

	/**
	 * Triggers a redraw immediately after the id is stored.
	 */
	public void setCurrentCourseId(String courseId) {
		currentCourseId = courseId;
		notifyDataSetChanged();
	}
}
