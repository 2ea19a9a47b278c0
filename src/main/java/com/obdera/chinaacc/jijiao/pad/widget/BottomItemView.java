/*
 * Row view for a bottom item: it inflates its annotated layout through createView and exposes its
 * image and name views so the caller can fill them.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;

@TypeId(value = R.layout.main_center_bottom_item)
public class BottomItemView extends ExpandableItem<Object, Object> {

	@FieldId(value = R.id.image_left)
	ImageView imageView;

	@FieldId(value = R.id.name)
	TextView nameText;

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getNameText() {
		return nameText;
	}

	public BottomItemView(Context context) {
		super(context);
	}

	/**
	 * Uses the annotated layout rather than inflating one by hand.
	 */
	@Override
	protected View inflateLayout(Context context) {	
		return createView(context);
	}

	/**
	 * Does nothing; the content comes only from callers writing through getImageView and
	 * getNameText.
	 */
	@Override
	public void bindData() {
	}

}
