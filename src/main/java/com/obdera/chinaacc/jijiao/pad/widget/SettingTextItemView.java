/*
 * Settings row with left text, right text and path text, inflated from its annotated layout.
 * SettingOtherView and SettingPlayView write a label on the left and a current value on the right;
 * bindData is empty, so all content comes from callers.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;

@TypeId(value = R.layout.setting_item_layout1)
public class SettingTextItemView extends
		ExpandableItem<Object, Object> {

	@FieldId(value = R.id.tv_left)
	TextView leftText;

	@FieldId(value = R.id.tv_right)
	TextView rightText;

	/**
	 * Exposed through getPathText; neither settings view shown here writes to it.
	 */
	@FieldId(value = R.id.tv_path)
	TextView pathText;

	public TextView getLeftText() {
		return leftText;
	}

	public TextView getRightText() {
		return rightText;
	}

	public TextView getPathText() {
		return pathText;
	}

	public SettingTextItemView(Context context) {
		super(context);
	}

	@Override
	protected View inflateLayout(Context context) {
		return createView(context);
	}

	@Override
	public void bindData() {
		
	}

}
