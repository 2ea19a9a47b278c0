/*
 * Stores one ExamProgressCache per folder and key as a Java-serialized file next to the app's
 * external cache directory. save, load and delete all build the same path from folder and key, so
 * load reads what the last save with the same pair wrote.
 */
package com.obdera.chinaacc.jijiao.pad.exam.util;

import android.content.Context;

import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamProgressCache;
import com.obdera.lib.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用文件缓存存储答题记录的工具类
 */
public class SerializedFileCache {
	public String folder;
	public String key;
	public Context context;

	public SerializedFileCache(String folder, String key, Context context) {
		this.folder = folder;
		this.key = key;
		this.context = context;
	}

	public void save(ExamProgressCache cacheRecord) {
		File file;
		try {
			// The suffix is appended to the cache directory's own path rather than added as a
			// child, so folder exam and key 42 give <externalCacheDir>_chinaacc_temp/_exam/_42.
			String path = context.getExternalCacheDir().getAbsolutePath() + "_chinaacc_temp";
			file = new File(path + "/_" + folder + "/_" + key);
			// An existing file is removed and recreated, so each save fully replaces the previous
			// record. I/O errors are printed and swallowed, and the caller gets no signal.
			if (file.exists()) {
				file.delete();
			}
			FileUtils.createDir(file.getParent());
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(cacheRecord);
				oos.close();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing, is not a regular file, or cannot be read for any
	 * reason, including a stored object of another class.
	 */
	public ExamProgressCache load() {
		File file;
		ExamProgressCache cacheRecord = null;
		try {
			String path = context.getExternalCacheDir().getAbsolutePath() + "_chinaacc_temp";
			file = new File(path+ "/_" + folder + "/_" + key);
			if (file.exists()) {
				if (file.isFile()) {
					FileInputStream in = new FileInputStream(file);
					try {
						ObjectInputStream ois = new ObjectInputStream(in);
						cacheRecord = (ExamProgressCache) ois.readObject();
						ois.close();
					} finally {
						in.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheRecord;
	}

	/**
	 * A missing file is ignored; unlike save and load, this method catches no exceptions.
	 */
	public void delete() {
		File file;
		String path = context.getExternalCacheDir().getAbsolutePath() + "_chinaacc_temp";
		file = new File(path + "/_" + folder + "/_" + key);
		if (file.exists()) {
			file.delete();
		}
	}
}
