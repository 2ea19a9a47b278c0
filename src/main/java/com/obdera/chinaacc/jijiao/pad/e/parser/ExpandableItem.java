/*
 * Base for rows of an expandable list. The constructor inflates the row through the subclass's
 * inflateLayout and tags the view with this item, so getTag on the view returns it. The data
 * setters call bindData to refresh the row, while position and selection setters only store their
 * values. It never attaches to an Activity.
 */
package com.obdera.chinaacc.jijiao.pad.e.parser;

import android.content.Context;
import android.view.View;

/**
 * ExpandableListView item的封装
 * 
 */
public abstract class ExpandableItem<Group, Child> extends AnnotatedView {
	protected Group group = null;

	protected Child child = null;

	protected Object extra = null;

	protected int groupPosition = 0;

	protected int childPosition = 0;

	protected boolean selected = false;

	protected View view = null;

	protected Context context = null;

	public ExpandableItem(Context context) {
		// inflateLayout runs before this.context is set, so implementations must use the parameter
		// rather than the field.
		this.view = inflateLayout(context);
		this.context = context;
		this.view.setTag(this);
	}

	public View getView() {
		return this.view;
	}

	public Group getGroup() {
		return group;
	}

	/** 设置View是否被选中 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setGroupAndChild(Group group, Child child) {
		this.group = group;
		this.child = child;
		this.bindData();
	}

	public void setExtra(Object extra) {
		this.extra = extra;
		// setExtra may rebind before any group or child was set, so bindData must tolerate both
		// being null.
		this.bindData();
	}

	public void setPositions(int groupPosition, int childPosition) {
		// Positions are only stored; the row is not rebound.
		this.childPosition = childPosition;
		this.groupPosition = groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public boolean isSelectable() {
		return false;
	}

	@Override
	protected boolean shouldAttachToActivity() {
		return false;
	}

	/** 初始化View，加载布局文件 */
	protected abstract View inflateLayout(Context context);

	/** 往View里面初始化数据 */
	public abstract void bindData();
}
