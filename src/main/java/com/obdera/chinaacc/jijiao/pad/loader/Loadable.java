package com.obdera.chinaacc.jijiao.pad.loader;

/**
 * 定义可加载数据接口
 */
public interface Loadable<T> {
}
