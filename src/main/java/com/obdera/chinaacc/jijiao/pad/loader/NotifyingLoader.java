package com.obdera.chinaacc.jijiao.pad.loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持活动监听的加载器
 */
public abstract class NotifyingLoader<D> extends BaseLoader<D> implements Response.ErrorListener,
		Response.Listener<D> {

	/** Listeners will be notified for certain data changes */
	private List<LoadListener> listeners = new ArrayList<LoadListener>();

	/**
	 * Default constructor
	 */
	protected NotifyingLoader() {
		// Starts with no listeners, data or request.
		super();
	}

	/**
	 * Called when anything goes wrong while fetching data.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// The error is stored, onResult runs with null data, then listeners are told. Data from an
		// earlier load is kept.
		super.setError(error);
		onResult(null, error);
		notifyError(error);
	}

	/**
	 * Called when the data has been loaded; notifies listeners.
	 */
	@Override
	public void onResponse(D data) {
        // 清除错误
        clearError();		
		// 设置加载的数据
		setData(data);
		// 执行业务操作
		onResult(data, null);
		// Notify listener of success
		this.notifyComplete();
	}

	/**
	 * 执行加载后业务操作（数据填充等）
	 * 
	 * @param result
	 *            数据
	 * @param error
	 *            异常
	 */
	protected void onResult(D result, Throwable error) {
		// do nothing
	}

	/**
	 * @see DataSource#addListener(LoadListener)
	 */
	@Override
	public final void addListener(LoadListener listener) {
		// Duplicates are allowed and get notified twice.
		this.listeners.add(listener);
	}

	/**
	 * Call listener(s) with onComplete()
	 */
	protected void notifyComplete() {
		// The count is read once, so a listener added during notification is not called this
		// round.
		int listenerCount = this.listeners.size();
		for (int index = 0; index < listenerCount; index++) {
			LoadListener listener = this.listeners.get(index);
			listener.onComplete();
		}
	}

	/**
	 * Send the error to listener(s)
	 * 
	 * @param error
	 */
	protected void notifyError(Throwable error) {
		int listenerCount = this.listeners.size();
		for (int index = 0; index < listenerCount; index++) {
			LoadListener listener = this.listeners.get(index);
			listener.onError(error);
		}
	}
}
