/*
 * A lazily created singleton wraps one Properties object. loadProperties reads a properties file
 * from assets and merges it into that object. A read failure is logged and swallowed.
 */
package com.obdera.frame.config;

import android.content.Context;

import com.obdera.frame.log.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * 应用配置：assets 中的 properties 文件
 */
public class AppConfig {

	private static AppConfig instance;

	private final Properties properties = new Properties();

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * 读入 assets 中的 fileName
	 */
	public void loadProperties(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				// Keys in the file overwrite those already loaded, and any other keys are kept, so
				// several files can be loaded in turn.
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Covers both a missing asset and a malformed file; in either case the properties keep
			// whatever they held before.
			Logger.error("AppConfig", "读取配置文件失败：" + fileName + " " + e);
		}
	}

	public Properties getProperties() {
		return properties;
	}
}
