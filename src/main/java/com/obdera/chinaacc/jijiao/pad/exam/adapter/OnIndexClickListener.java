/*
 * Callback for a tapped index, with optional int extras from the caller.
 */
package com.obdera.chinaacc.jijiao.pad.exam.adapter;

public interface OnIndexClickListener<T> {
	public void onIndexClick(T t,int... args);
}
