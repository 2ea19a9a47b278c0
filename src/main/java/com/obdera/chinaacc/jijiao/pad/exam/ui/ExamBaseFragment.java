/*
 * Base class for the exam screens. Each subclass inflates its own layout from initArgs through
 * inflateLayout, since initLayout is left empty. It then finds its views in initViews after
 * calling super, which has already looked up the title bar. Title bar clicks reach onClick and are
 * passed to overridable hooks. The class also offers a loading overlay, toasts and activity
 * helpers, and cancels requests queued under the fragment's tag on release.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.view.TitleBarView;
import com.obdera.chinaacc.jijiao.pad.widget.LoadingView;
import com.obdera.frame.activity.BaseApplication;

public abstract class ExamBaseFragment extends BaseExamFragment {

	private LoadingView loadingView;
	protected TitleBarView titleBar;

	@Override
	protected void initLayout() {
		// 不需要初始化布局 在此方法为空方法 在initArgs中初始化布局
	}

	@Override
	protected void initArgs() {
		// 初始化布局信息
	}

	protected void inflateLayout(int res) {
		rootView = inflater.inflate(res, null);
	}

	/**
	 * Never returns null: with no arguments an empty Bundle is stored, so later getString and
	 * getSerializable calls return null instead of failing on the bundle.
	 */
	protected Bundle getArgsBundle() {
		if (arguments == null) {
			arguments = new Bundle();
		}
		return arguments;
	}

	@Override
	protected void initViews() {
		// Layouts without a titlebar id leave this null; subclasses that call titleBar methods
		// with no check need that id in their layout.
		titleBar = findView(R.id.titlebar);
		if (titleBar != null) {
			titleBar.setClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Subclasses handle their own view ids and then call super, so only the three title bar
		// ids land here.
		switch (v.getId()) {
		case R.id.leftButton:
			onLeftButtonClick();
			break;
		case R.id.rightButton:
			onRightButtonClick();
			break;
		case R.id.rightText:
			onRightTextClick();
			break;
		}
	}

	/** 标题栏左角按钮点击操作 */
	protected void onLeftButtonClick() {
		// Inside ExamDescriptionActivity the panel is closed; anywhere else the top back stack
		// entry is popped.
		if (activity instanceof ExamDescriptionActivity) {
			((ExamDescriptionActivity) activity).closePanel();
		} else {
			activity.getSupportFragmentManager().popBackStack();
		}
	}

	/** 标题栏右角按钮点击操作 */
	protected void onRightButtonClick() {
	}

	/** 标题栏右角文字点击操作 */
	protected void onRightTextClick() {
	}

	protected void showLoading() {
		// The overlay is looked up lazily on first use and reused after that.
		if (loadingView == null) {
			loadingView = findView(R.id.loadingview);
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	protected void showLoadingText(String text) {
		if (loadingView == null) {
			loadingView = findView(R.id.loadingview);
		}
		if (loadingView != null) {
			loadingView.setLoadText(text);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoading() {
		// Does nothing if no show method has found the overlay yet.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	/** 通用页面跳转方法 */
	protected void startNewActivity(Intent intent) {
		activity.startActivity(intent);
	}

	protected void finishActivity(Activity activity) {
		this.activity.finish();
	}

	@Override
	protected void releaseResources() {
		// Requests queued with this fragment's tag are dropped, so their listeners do not run
		// after release.
		BaseApplication.getInstance().cancelPendingRequests(tag);
	}

}
