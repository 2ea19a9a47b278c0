package com.obdera.chinaacc.jijiao.pad.loader;

/**
 * 空监听器
 */
public class EmptyLoadListener implements LoadListener {

	/**
	 * @see LoadListener#onComplete()
	 */
	@Override
	public void onComplete() {
	}

	/**
	 * @see LoadListener#onError(Throwable)
	 */
	@Override
	public void onError(Throwable t) {
	}

}
