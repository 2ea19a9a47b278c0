/*
 * Base class for the splash screen that runs layout, views, listeners, data and afterCreate in
 * that order from onCreate. Database setup and navigation are chained through runUpgrade:
 * DbHelper.init is given the subclass's SQLiteOpenHelper, and only after it returns does
 * startNavigation run, on the same thread.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.obdera.frame.db.DbHelper;

/**
 * 闪屏页基类。
 * <p>
 * onCreate 依次调用 {@link #setContentLayout()}、{@link #findViews()}、{@link #setListeners()}、
 * {@link #loadData()}、{@link #afterCreate()}；子类在 afterCreate 中调用
 * {@link #runUpgrade(SQLiteOpenHelper)}，数据库就绪后进入 {@link #startNavigation()}。
 */
public abstract class BaseSplashActivity extends Activity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentLayout();
		findViews();
		setListeners();
		loadData();
		afterCreate();
	}

	protected abstract void setContentLayout();

	protected abstract void findViews();

	protected abstract void setListeners();

	protected abstract void loadData();

	/** 数据库就绪后的跳转 */
	protected abstract void startNavigation();

	/**
	 * Empty by default, so unless a subclass overrides this and calls runUpgrade, startNavigation
	 * is never reached from this class.
	 */
	protected void afterCreate() {
	}

	/**
	 * 打开（必要时创建或升级）数据库，然后进入 {@link #startNavigation()}
	 */
	protected void runUpgrade(SQLiteOpenHelper upgrader) {
		DbHelper.init(upgrader);
		// Reached only after DbHelper.init returns normally; an exception from init skips
		// navigation.
		startNavigation();
	}
}
