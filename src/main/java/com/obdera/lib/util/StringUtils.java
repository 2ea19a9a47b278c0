/*
 * String helpers for ids, contact formats and URLs, plus a blocking HTTP GET. buildUrl feeds
 * fetchWithParams. encode feeds getLocalUrl, which maps a file path onto the local server's
 * address. getKeyPath names the key file kept beside a video.
 */
package com.obdera.lib.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串、地址和视频id
 */
public class StringUtils {

	/** 本地解密服务（127.0.0.1:11211），地址的路径即本地文件的绝对路径 */
	private static final String LOCAL_SERVER_URL = "http://127.0.0.1:11211";

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 大陆手机号：1开头的11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * 是否是有效的id：非空、不是 "null"、不全是0
	 */
	public static boolean isValid(String id) {
		// matches needs the whole string to be zeros, so "0" and "000" are invalid but "0010" is
		// valid.
		return isNotEmpty(id) && !"null".equalsIgnoreCase(id) && !id.matches("0+");
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	public static boolean isMobile(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}

	/**
	 * 给地址拼接查询参数（参数值做URL编码）
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.toString();
	}

	/**
	 * 把地址中的主机名换成 ip，端口和路径不变
	 */
	public static String replaceHost(String url, String ip) {
		Uri uri = Uri.parse(url);
		// getPort is -1 when the URL names no port, so a port suffix appears only if the URL had
		// one, e.g. port 8080 stays as ip:8080. Any user info in the old authority is dropped.
		String authority = ip + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
		return uri.buildUpon().encodedAuthority(authority).build().toString();
	}

	/**
	 * 视频id的统一形式：去掉空白，数字id去掉前导0（"0012" 为 "12"）；null 为空串
	 */
	public static String normalize(String vid) {
		if (vid == null) {
			return "";
		}
		String id = vid.trim();
		if (id.matches("\\d+")) {
			// The lookahead keeps the last digit, so "000" becomes "0" rather than empty, while
			// "0012" becomes "12".
			id = id.replaceFirst("^0+(?=\\d)", "");
		}
		return id;
	}

	/**
	 * 对地址中不能直接出现的字符（空格、中文等）做百分号编码，地址本身的分隔符和已有的 %XX 保留
	 */
	public static String encode(String url) {
		// Characters in the allow list pass through unchanged. Because % is listed, %XX sequences
		// are not encoded twice, and a bare % is left as it is too.
		return Uri.encode(url, ":/?#[]@!$&'()*+,;=%");
	}

	/**
	 * 把名称中文件名不允许的字符换成下划线
	 */
	public static String toFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/**
	 * 同步 GET 请求，返回响应正文（UTF-8）；失败时为空串
	 */
	public static String fetchWithParams(String url, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			// Runs on the calling thread and can block up to 15 s to connect plus 15 s per read,
			// so it must not be called on Android's main thread.
			connection = (HttpURLConnection) new URL(buildUrl(url, params))
					.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// HTTP error statuses and timeouts throw here and land in the catch, so any failure
			// returns the same empty text as an empty body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 视频文件旁的密钥文件：视频路径加 ".key"
	 */
	public static String getKeyPath(String videoPath) {
		return videoPath + ".key";
	}

	/**
	 * 本地解密服务读取该文件的地址，如 /sdcard/a/videofile.mp4 为
	 * http://127.0.0.1:11211/sdcard/a/videofile.mp4
	 */
	public static String getLocalUrl(String filePath) {
		return LOCAL_SERVER_URL + encode(filePath);
	}
}
