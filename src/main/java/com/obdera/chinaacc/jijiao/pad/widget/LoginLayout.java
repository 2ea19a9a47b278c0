/*
 * Wraps the login page layout: a title bar, a root layout whose margins can be set, and a
 * container into which a content item's view is appended.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;

/**
 * 登录页布局
 */
@TypeId(value = R.layout.login_layout)
public class LoginLayout extends BaseContentView {
	@FieldId(value = R.id.container)
	LinearLayout container;
	@FieldId(value = R.id.titlebarholder)
	TitleBar titleBar;
	@FieldId(value = R.id.loginlayout_root)
	LinearLayout rootLayout;

	/**
	 * Replaces the root's layout params so it fills its parent, with the given side margins and 25
	 * density-scaled pixels top and bottom; at density 2.0 that is 50 px each.
	 */
	public void setHorizontalMargin(int margin) {
	    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    params.leftMargin = margin;
	    params.rightMargin = margin;
	    params.topMargin = (int) (25 * ScreenInfo.density);
	    params.bottomMargin = (int) (25 * ScreenInfo.density);
	    rootLayout.setLayoutParams(params);
	}
	
	/**
	 * 获取标题栏
	 */
	public TitleBarHolder getTitleBarHolder() {
		return titleBar.getTitleBarHolder();
	}

	/**
	 * 向布局里添加内容
	 * 
	 * @param contentFragment
	 *            需要添加的内容
	 */
	public void addContentView(ExpandableItem contentFragment) {
		// Each call appends another view, so adding twice stacks two views.
		container.addView(contentFragment.getView());
	}
}
