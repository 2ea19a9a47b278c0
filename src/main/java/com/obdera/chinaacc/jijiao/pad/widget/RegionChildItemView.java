/*
 * Child row under a course group, showing one media file name from the course's areas list. It
 * switches between two divider lines depending on whether the row is last.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.model.Course;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;

import java.util.List;

@TypeId(R.layout.region_child_item)
public class RegionChildItemView extends ExpandableItem<Course, MediaFile> {

	@FieldId(R.id.titleTextView)
	TextView titleText;

	@FieldId(R.id.line2)
	View topLine;

	@FieldId(R.id.line3)
	View bottomLine;

	public RegionChildItemView(Context context) {
		super(context);
	}

	@Override
	protected View inflateLayout(Context context) {
		return createView(context);
	}

	@Override
	public void bindData() {
		Course course = getGroup();
		List<MediaFile> videos = course.getAreas();
		// Child position is used directly as an index into areas, so it must be in range.
		int index = getChildPosition();
		// With a null or empty list the row keeps whatever text and line visibility it had before.
		if(videos != null && !videos.isEmpty()) {
			titleText.setText(videos.get(index).getName());
			int size = videos.size();

			// E.g. with 3 children, rows 0 and 1 show topLine and row 2 shows bottomLine. A single
			// child is always the last, so it takes the bottom line.
			if(size == 1 || index == size - 1) {
				show(bottomLine);
				makeInvisible(topLine);
			}else {
				show(topLine);
				makeInvisible(bottomLine);
			}
		}
	}
}
