/*
 * Group row for a course in an expandable list, showing the course name and an arrow that reflects
 * whether the group is expanded.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.model.Course;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;

@TypeId(R.layout.region_group_item)
public class RegionGroupItemView extends ExpandableItem<Course, MediaFile> {

	@FieldId(R.id.titleTextView)
	TextView titleText;

	@FieldId(R.id.imageView)
	ImageView arrowImage;

	public RegionGroupItemView(Context context) {
		super(context);
	}

	@Override
	protected View inflateLayout(Context context) {
		return createView(context);
	}

	@Override
	public void bindData() {
		Course course = getGroup();
		// A null course leaves the title unchanged, but the arrow below is still updated.
		if(course != null) {
			titleText.setText(course.getName());
		}
		// The arrow follows the inherited selected (expanded) flag each time the row is bound.
		if(selected == false) {
			arrowImage.setImageResource(R.drawable.area_group_arrow_normal);
		}else {
			arrowImage.setImageResource(R.drawable.area_group_arrow_expanded);
		}
	}

}
