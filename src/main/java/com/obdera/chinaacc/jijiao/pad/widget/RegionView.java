/*
 * Content view for the region list screen. It hands out the list, loading and error views to the
 * code that loads data, and can reset the root's margins.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.widget.LinearLayout;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.lib.widget.EListView;

/**
 * 区域列表视图
 */
@TypeId(R.layout.region_layout)
public class RegionView extends BaseContentView {

	@FieldId(R.id.titlebarholder)
	TitleBar titleBar;

	@FieldId(R.id.regionList)
	EListView regionList;

	@FieldId(R.id.loadingview)
	LoadingView loadingView;

	@FieldId(R.id.loaderrview)
	LoadErrView loadErrView;

	@FieldId(R.id.region_layout_root)
	LinearLayout rootLayout;

	@Override
	public TitleBarHolder getTitleBarHolder() {
		return titleBar.getTitleBarHolder();
	}


	public void setHorizontalMargin(int value) {
		// The root gets new LinearLayout params, replacing any it had. Its parent must accept
		// LinearLayout params.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = value;
		layoutParams.rightMargin = value;
		// 25 dp turned into pixels, e.g. density 2.0 gives 50 px. The cast truncates any fraction.
		layoutParams.topMargin = (int) (ScreenInfo.density * 25.0F);
		layoutParams.bottomMargin = (int) (ScreenInfo.density * 25.0F);
		rootLayout.setLayoutParams(layoutParams);
	}

	public EListView getRegionList() {
		// Calls setPullLoadEnable(false) on every access, so the list is always handed out with
		// that setting off.
		regionList.setPullLoadEnable(false);
		return regionList;
	}

	public LoadingView getLoadingView() {
		return loadingView;
	}

	public LoadErrView getLoadErrView() {
		return loadErrView;
	}



}
