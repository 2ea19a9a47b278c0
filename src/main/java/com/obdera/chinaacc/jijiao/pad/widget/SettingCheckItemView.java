/*
 * Settings row with a label and a checkbox, inflated from its annotated layout. Callers fill the
 * label and handle the checkbox through the two getters, and bindData adds nothing.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;

@TypeId(value = R.layout.setting_item_layout2)
public class SettingCheckItemView extends
		ExpandableItem<Object, Object> {

	@FieldId(value = R.id.tv_left)
	TextView labelText;

	public TextView getLabelText() {
		return labelText;
	}

	/**
	 * SettingPlayView sets the checkbox's initial state through this getter and only then attaches
	 * its change listener.
	 */
	public CheckBox getCheckBox() {
		return checkBox;
	}

	@FieldId(value = R.id.settingitem_cb)
	CheckBox checkBox;

	public SettingCheckItemView(Context context) {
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
