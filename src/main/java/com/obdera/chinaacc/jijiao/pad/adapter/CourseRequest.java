/*
 * Course list adapter that passes ListDataAdapter the REQUEST_COURSE request type instead of load
 * parameters and draws each Map entry with a PathItemView.
 */
package com.obdera.chinaacc.jijiao.pad.adapter;

import android.content.Context;

import com.obdera.chinaacc.jijiao.pad.loader.ListDataAdapter;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.widget.PathItemView;

import java.util.Map;

/**
 * 课程请求
 */
public class CourseRequest extends
		ListDataAdapter<Map<String, Object>> {

	public CourseRequest(Context context) {
		super(context,
				com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.RequestType.REQUEST_COURSE);
	}

	@Override
	protected ExpandableItem createViewHolder() {
		return new PathItemView(context);
	}
}
