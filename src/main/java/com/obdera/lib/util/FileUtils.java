/*
 * Thin wrappers over java.io.File for making and removing directories.
 */
package com.obdera.lib.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	/**
	 * 创建目录（含上级目录）
	 * 
	 * @return 是否新建了目录，已存在时为false
	 */
	public static boolean createDir(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * 删除文件，目录连同其中的内容
	 * 
	 * @return 是否删除
	 */
	public static boolean deleteFile(String path) {
		// Works depth first: children go before their parent, because File.delete fails on a
		// non-empty directory. A plain file lists as null and is deleted directly. Only the
		// top-level result is returned.
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		return new File(path).delete();
	}
}
