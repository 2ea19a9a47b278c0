/*
 * Settings screen built from four section containers: head, download, play and other. Callers
 * create ExpandableItem rows and append each item's view to a section with the add methods, in
 * call order.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.widget.LinearLayout;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;

/**
 * 设置视图
 */
@TypeId(R.layout.setting_layout)
public class SettingView extends BaseContentView {

	@FieldId(R.id.titlebarholder)
	TitleBar titleBar;

	@FieldId(R.id.setting_container_head)
	LinearLayout headContainer;

	@FieldId(R.id.setting_container_down)
	LinearLayout downContainer;

	@FieldId(R.id.setting_container_play)
	LinearLayout playContainer;

	@FieldId(R.id.setting_container_other)
	LinearLayout otherContainer;

	@Override
	public TitleBarHolder getTitleBarHolder() {
		return titleBar.getTitleBarHolder();
	}

	public void addHeadItem(ExpandableItem item) {
		// Appends at the end of the section. The item's view must not already have a parent, or
		// Android rejects addView.
		headContainer.addView(item.getView());
	}

	public void addDownItem(ExpandableItem item) {
		downContainer.addView(item.getView());
	}

	public void addPlayItem(ExpandableItem item) {
		playContainer.addView(item.getView());
	}

	public void addOtherItem(ExpandableItem item) {
		otherContainer.addView(item.getView());
	}

	@Override
	public void setChanged() {
		super.setChanged();
	}

}
