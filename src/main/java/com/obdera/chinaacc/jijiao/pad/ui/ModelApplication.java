/*
 * Sets up the application on start: it stores the device key in AppConfig.deviceKey and
 * initialises ScreenInfo. It also loads the framework properties from a named properties file and
 * creates working directories under the external storage root. createSdDirectories reads
 * properties that loadConfig loads, so it depends on that load having happened first. Without a
 * mounted card, it only logs.
 */
package com.obdera.chinaacc.jijiao.pad.ui;

import android.os.Environment;

import com.obdera.chinaacc.jijiao.pad.preferences.AppConfig;
import com.obdera.chinaacc.jijiao.pad.util.ScreenInfo;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.KeyUtils;
import com.obdera.lib.util.StorageUtils;

import java.io.File;
import java.util.Properties;

public class ModelApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		// This is the same KeyUtils.getKey value that SplashActivity passes to CryptoUtils.decrypt
		// for a stored password.
		AppConfig.deviceKey = KeyUtils.getKey(this);
		ScreenInfo.init(this);
	}

	@Override
	protected void createSdDirectories() {
		if (StorageUtils.isSdCardMounted()) {
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			Properties p = com.obdera.frame.config.AppConfig.getInstance().getProperties();
			String dbpath = p.getProperty("dbpath");
			// Six path properties are created one by one, and each outcome is independent of the
			// others.
			createDirectory(rootPath, dbpath);
			String downloadpath = p.getProperty("downloadpath");
			createDirectory(rootPath, downloadpath);
			String imagepath = p.getProperty("imagepath");
			createDirectory(rootPath, imagepath);
			String zippath = p.getProperty("zippath");
			createDirectory(rootPath, zippath);

			String imagenomediapath = p.getProperty("imagenomediapath");
			createDirectory(rootPath, imagenomediapath);
			String downloadnomediapath = p.getProperty("downloadnomediapath");
			createDirectory(rootPath, downloadnomediapath);

		} else {
			Logger.info("BaseApplication", "没有SD卡!");

		}
	}

	private void createDirectory(String rootPath, String dirName) {
		// The root and the name are joined with File.separator, so root /a and name db give /a/db.
		// A missing property makes dirName null, which the concatenation renders as the text null.
		String dirPath = rootPath + File.separator + dirName;
		// Only a successful createDir is logged, and a failure passes silently.
		if (FileUtils.createDir(dirPath))
			Logger.info("BaseApplication", "成功创建SD卡目录" + dirName);
	}

	@Override
	protected void loadConfig() {
		com.obdera.frame.config.AppConfig.getInstance().loadProperties(
				context, "@chinacc.com.properties");
	}

	@Override
	protected void initExtras() {
		
	}

}
