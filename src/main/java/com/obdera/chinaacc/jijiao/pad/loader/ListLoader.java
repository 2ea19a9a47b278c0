package com.obdera.chinaacc.jijiao.pad.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * List加载器
 */
public class ListLoader<D> extends RequestLoader<List<D>> {

	/** A local list of the items */
	private final List<D> items = new ArrayList<D>();

	/**
	 * Constructor
	 * 
	 * @param params
	 *            加载参数
	 */
	public ListLoader(LoadParams params) {
		super(params);
	}

	/**
	 * @see RequestLoader#size()
	 */
	@Override
	public int size() {
		// Counts the items of the last successful non-empty load.
		return this.items.size();
	}

	/**
	 * @see RequestLoader#getItem(int)
	 */
	@Override
	public final Object getItem(int location) {
		// Check for negative index value
		if (location < 0)
			throw new IllegalArgumentException(String.format(
					"Can't return an item with a negative index: %d",
							location));

		// A location past the end throws IndexOutOfBoundsException from ArrayList.
		return items.get(location);
	}

	/**
	 * @see NotifyingLoader#onResult(Object, Throwable)
	 */
	@Override
	public void onResult(List<D> result, Throwable error) {

		// 设置结果集
		if (result != null && !result.isEmpty() && error == null) {
			// 清除错误
			clearError();
			// 替换数据项
			this.items.clear();
			this.items.addAll(result);
		}
	}

}
