package com.obdera.frame.activity;

/**
 * 应用级回调，由 {@link BaseApplication#setAppCallback(AppCallback)} 设置，退出时置空
 */
public interface AppCallback {
}
