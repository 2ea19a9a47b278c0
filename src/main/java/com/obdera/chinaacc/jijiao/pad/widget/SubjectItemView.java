/*
 * List row for one course. bindData writes the course name from the group ChapterInfo and
 * highlights the row when its course id equals the static CourseListLoader.currentCourseId;
 * otherwise it uses the normal background. The selection is shared static state, so a row shows a
 * new selection only after it is bound again.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.adapter.CourseListLoader;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;

@TypeId(value = R.layout.main_subject_item)
public class SubjectItemView extends
		ExpandableItem<ChapterInfo, DownloadItem> {

	public SubjectItemView(Context context) {
		super(context);
	}

	@FieldId(value = R.id.subjectname)
	TextView nameText;

	@FieldId(value = R.id.item_root)
	View itemRoot;

	@Override
	protected View inflateLayout(Context context) {
		return createView(context);
	}

	@Override
	public void bindData() {
		ChapterInfo courseInfo = getGroup();
		// With a null group the name text is left unchanged.
		if (courseInfo != null) {
			nameText.setText(courseInfo.getCourseName());
		}

		// If the course or either id is null the row shows as not selected.
		if (courseInfo == null || CourseListLoader.currentCourseId == null
				|| courseInfo.getCourseId() == null) {
			itemRoot.setBackgroundResource(R.drawable.screen_list_years_normal);
			return;
		}
		// equals compares the id values, so the row is highlighted even when the two ids are
		// different objects with the same value.
		if (courseInfo.getCourseId().equals(CourseListLoader.currentCourseId)) {
			itemRoot.setBackgroundResource(R.drawable.screen_list_years_highlight);
		} else {
			itemRoot.setBackgroundResource(R.drawable.screen_list_years_normal);			
		}
	}
}
