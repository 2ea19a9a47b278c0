/*
 * Decrypts a course folder's videofile.dat with the given key into the folder's existing
 * videofile.mp4, for use by playFromDisk.
 */
package com.obdera.frame.player.playback;

import android.content.Context;

import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.BadPaddingException;

/**
 * 本地指定路径的视频文件进行解密
 *
 *
 */
public class VideoFileDecrypter {
	/**
	 * 解密，decryptKey为解密key
	 * @return 是否成功
	 */
	public static boolean decryptVideo(Context context, String folderPath,
			String decryptKey) throws BadPaddingException, IOException, Exception {
		// An empty key or folder returns false without throwing. A missing .dat throws
		// BadPaddingException, and a missing .mp4 throws IOException. The mp4 is opened in "rwd"
		// mode, so content writes go to storage synchronously.
		if (StringUtils.isNotEmpty(decryptKey) && StringUtils.isNotEmpty(folderPath)) {
			File fileData = new File(folderPath, "videofile.dat");
			File fileMp4 = new File(folderPath, "videofile.mp4");
			if (!fileData.exists()) {
				throw new BadPaddingException();
			}
			if(!fileMp4.exists()){
				throw new IOException();
			}
			RandomAccessFile randomAccessFile = new RandomAccessFile(fileMp4, "rwd");
			return CryptoUtils.decrypt(fileData, randomAccessFile,
					decryptKey);
		}
		return false;
	}
}
