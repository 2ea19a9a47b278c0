/*
 * Base for exam view controllers that are plain click listeners rather than Android fragments.
 * initialize stores the activity, inflater and arguments, then runs the subclass hooks in a fixed
 * order, and destroy runs releaseResources.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;

import java.util.Properties;

/**
 * fragment基类
 *
 */
public abstract class BaseExamFragment implements View.OnClickListener {

	protected String tag = "BaseActivity";
	protected Properties config;
	protected FragmentActivity activity;
    Bundle arguments;
	LayoutInflater inflater;
	public void initialize(FragmentActivity activity, LayoutInflater inflater, Bundle arguments) {
		this.activity = activity;
        this.arguments = arguments;
		this.inflater = inflater;
		// initArgs runs before tag is set, so any logging inside it still uses the default tag.
		initArgs();
		tag = this.getClass().getName();
		config = AppConfig.getInstance().getProperties();
		// 初始化布局,View,监听,填充数据
		initLayout();
		// initLayout must have set rootView before this point, because findView dereferences
		// rootView.
		initViews();
		bindListeners();
		initData();
		Logger.info(tag, "创建");
	}

	protected View rootView;

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		// Looks in rootView first and falls back to the whole activity window. The cast is
		// unchecked, so a wrong T fails only at the caller's assignment.
		View v = rootView.findViewById(id);
		if (v == null) {
			v = activity.findViewById(id);
		}
		return (T) v;
	}

	/**
	 * 获得根布局
	 */
	public View getRootView() {
		return rootView;
	}

    protected abstract void initArgs();

	/**
	 * 初始化布局位置
	 */
	protected abstract void initLayout();

	public void onPause() {

	}

	/**
	 * 释放资源
	 */
	public void destroy() {
		releaseResources();
		Logger.info(tag, "销毁");
	}

	protected abstract void initViews();

	protected abstract void bindListeners();

	protected abstract void initData();

	protected abstract void releaseResources();

	@Override
	public void onClick(View v) {
	}

}
