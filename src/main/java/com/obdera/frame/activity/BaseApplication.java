/*
 * Holds process-wide state for the app: a static instance and application Context, a Volley
 * request queue created on first use, an ActivityStack of opened pages, and an AppCallback.
 * onCreate sets the two statics first and only then runs loadConfig, createSdDirectories and
 * initExtras in that order, so subclass overrides of these hooks can already use context and
 * getInstance().
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类：全局 Context、Volley 请求队列和已打开的 Activity。
 * <p>
 * onCreate 依次调用 {@link #loadConfig()}、{@link #createSdDirectories()}、{@link #initExtras()}。
 */
public class BaseApplication extends Application {

	private static final String TAG = "BaseApplication";

	public static BaseApplication instance;

	/** 应用的 Context */
	public static Context context;

	private RequestQueue requestQueue;

	private final ActivityStack activityManager = new ActivityStack();

	private AppCallback appCallback;

	@Override
	public void onCreate() {
		super.onCreate();
		// These are assigned before the hooks below so that any override of loadConfig,
		// createSdDirectories or initExtras can reach them.
		instance = this;
		context = getApplicationContext();
		loadConfig();
		createSdDirectories();
		initExtras();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/** 加载配置，在创建目录之前 */
	protected void loadConfig() {
	}

	/** 创建SD卡上的目录 */
	protected void createSdDirectories() {
	}

	protected void initExtras() {
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// The queue is built from the application context on the first call, so its lifetime
			// matches the process rather than any single Activity.
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	/**
	 * 加入请求队列，tag 为空时用默认的 tag
	 */
	public <T> void addToRequestQueue(Request<T> request, String tag) {
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels
		// requests that were added without a tag.
		request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(request);
	}

	public <T> void addToRequestQueue(Request<T> request) {
		addToRequestQueue(request, TAG);
	}

	/**
	 * 取消该 tag 下还未完成的请求
	 */
	public void cancelPendingRequests(Object tag) {
		// If no request was ever added there is no queue, and there is nothing to cancel;
		// getRequestQueue() is not called here, so cancelling never creates a queue.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	public ActivityStack getActivityManager() {
		return activityManager;
	}

	public void setAppCallback(AppCallback appCallback) {
		this.appCallback = appCallback;
	}

	/**
	 * 已打开的 Activity，用于一次全部关闭
	 */
	public static class ActivityStack {

		/**
		 * Activities are only added and then dropped all at once by finishAll; the class has no
		 * method to remove a single entry.
		 */
		private final List<Activity> activities = new ArrayList<Activity>();

		public void addActivity(Activity activity) {
			activities.add(activity);
		}

		public void finishAll() {
			// Entries that are already finishing are skipped, so finish() is not called on them a
			// second time.
			for (Activity activity : activities) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			activities.clear();
		}
	}
}
