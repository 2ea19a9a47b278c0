/*
 * Row view for one folder entry map from the folder picker, showing the map's "title" value.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;

import java.util.Map;

@TypeId(R.layout.path_item)
public class PathItemView extends ExpandableItem<Map<String, Object>, Object> {

	@FieldId(R.id.folderItemTextView)
	TextView titleText;

	public PathItemView(Context context) {
		super(context);
	}

	@Override
	protected View inflateLayout(Context context) {
		return createView(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void bindData() {
		// Any exception, such as a null group or a title that is not a CharSequence, is printed
		// and swallowed. The text view keeps its previous text.
		try {
			Map<String, Object> data = getGroup();
			titleText.setText((CharSequence)data.get("title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
