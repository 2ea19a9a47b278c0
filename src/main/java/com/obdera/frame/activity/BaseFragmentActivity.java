/*
 * Base class for fragment-hosting screens that fixes the order of setup: onCreate stores the
 * Activity as context, then runs layout, gesture, views, listeners, data and content steps in
 * sequence. Subclasses must implement the last four steps and release. onDestroy calls release
 * before the framework teardown.
 */
package com.obdera.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带 Fragment 的 Activity 基类。
 * <p>
 * onCreate 依次调用 {@link #setContentLayout()}、{@link #initGesture()}、{@link #initViews()}、
 * {@link #setListeners()}、{@link #initData()}、{@link #loadContent()}；onDestroy 调用
 * {@link #release()}。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentLayout();
		initGesture();
		initViews();
		setListeners();
		initData();
		loadContent();
	}

	@Override
	protected void onDestroy() {
		// release runs before super.onDestroy, so a subclass can still use its views and fragments
		// while it frees its resources.
		release();
		super.onDestroy();
	}

	/** 设置页面布局，没有单独的布局时不用覆盖 */
	protected void setContentLayout() {
	}

	/** 创建手势识别 */
	protected void initGesture() {
	}

	protected abstract void initViews();

	protected abstract void setListeners();

	protected abstract void initData();

	protected abstract void loadContent();

	protected abstract void release();
}
