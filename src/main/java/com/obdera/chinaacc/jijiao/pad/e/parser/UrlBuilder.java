/*
 * Produces request URLs for each RequestType. getBaseUrl picks the endpoint, and buildUrl adds a
 * per-type query built from the current time, stored preferences, device info and the RequestInfo
 * attached to the enum constant, plus a pkey from CryptoUtils.encrypt over a fixed prefix,
 * selected values and the time. The RequestType constants are shared and their info field is
 * mutable, so info must be set right before building a URL for types that read it. Built URLs are
 * logged unless logEnabled is cleared, and the login query is never logged.
 */
package com.obdera.chinaacc.jijiao.pad.e.parser;

import android.content.Context;
import android.net.Uri;

import com.obdera.chinaacc.jijiao.pad.util.LoginHelper;
import com.obdera.chinaacc.jijiao.pad.loader.LoadParams;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 一些请求的url的构建器
 * 
 */
@SuppressWarnings("deprecation")
public class UrlBuilder {

	private Context context;

	// 默认都是开启日志的
	public static boolean logEnabled = true;

	public UrlBuilder(Context context) {
		this.context = context;
	}

	/**
	 * 将参数拼接到url后面，url或参数为null时原样返回url
	 */
	public String appendParams(String baseUrl, Map<String, String> params) {
		// Entries come from HashMap iteration, so parameter order in the URL is not fixed;
		// Uri.Builder percent-encodes each key and value.
		if (baseUrl == null || params == null) {
			return baseUrl;
		}
		Uri.Builder b = Uri.parse(baseUrl).buildUpon();

		Set<Entry<String, String>> sets = params.entrySet();
		for (Map.Entry<String, String> entry : sets) {
			b.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return b.toString();
	}

	public String buildUrl(RequestType requestType) {
		String url = "";
		// One timestamp serves both the signature and the time parameter, so the two always match.
		String ptime = DateUtils.formatDate(new Date());

		Map<String, String> params = new HashMap<String, String>();
		// A null requestType throws NullPointerException here.
		switch (requestType) {
		case REQUEST_REGION:// 请求地区
		{
			String pkey = "PKEY_SECRET" + ptime;
			String key = CryptoUtils.encrypt(pkey);
			params.put("pkey", key);
			params.put("ptime", ptime);
			// Parameter names differ in case between types (pkey vs Pkey, ptime vs Ptime) and must
			// be kept exactly as written per case.
			params.put("platformSource", "7");

			url = appendParams(getBaseUrl(requestType), params);
		}
			break;
		case REQUEST_LOGINTYPE:// 请求登录方式
		{
			String token = AppPreferences.getAgentId();
			String pkey = "PKEY_SECRET" + token + ptime;
			String key = CryptoUtils.encrypt(pkey);
			params.put("pkey", key);
			params.put("ptime", ptime);
			params.put("agentID", AppPreferences.getAgentId());
			url = appendParams(getBaseUrl(requestType), params);
		}
			break;
		case REQUEST_COURSE: {
			String token = AppPreferences.getAgentId();
			String userId = AppPreferences.getUserId();
			String pkey = "PKEY_SECRET" + token + userId + ptime;
			String key = CryptoUtils.encrypt(pkey);
			params.put("pkey", key);
			params.put("Ptime", ptime);
			params.put("uid", userId);
			params.put("agentID", token);
			url = appendParams(getBaseUrl(requestType), params);
		}
			break;
		case REQUEST_VIDEOCHAPTER: {
			String pkey = "PKEY_SECRET" + ptime;
			String key = CryptoUtils.encrypt(pkey);
			params.put("Pkey", key);
			params.put("Ptime", ptime);
			String classId = requestType.info.getKey();
			// 取"-"后面的部分作为classid
			classId = classId.substring(classId.indexOf("-") + 1).trim();
			params.put("classid", classId);
			params.put("type", "0");
			params.put("GetType", "2");
			params.put("UserName", AppPreferences.getMemberId());
			url = appendParams(getBaseUrl(requestType), params);
		}
			break;
		case REQUEST_POINT: {
			String pkey = "PKEY_SECRET" + ptime;
			String key = CryptoUtils.encrypt(pkey);
			params.put("Pkey", key);
			params.put("Ptime", ptime);
			// Here info's key becomes scid and its title becomes agentID.
			params.put("scid", requestType.info.getKey());
			params.put("agentID", requestType.info.getTitle());
			url = appendParams(getBaseUrl(requestType), params);
		}
			break;
		case REQUEST_INSTRUCTION:// 请求教学说明
		{
			String pkey = "PKEY_SECRET" + AppPreferences.getAgentId()
					+ AppPreferences.getUserId() + ptime;
			String key = CryptoUtils.encrypt(pkey);
			params.put("pkey", key);
			params.put("Ptime", ptime);
			params.put("uid", AppPreferences.getUserId());
			params.put("agentID", AppPreferences.getAgentId());
			params.put("StudyID", requestType.info.getKey());
			url = appendParams(getBaseUrl(requestType), params);
		}
			break;
		// info's data must be a LoginHelper.LoginParams, or the casts throw. The signature input
		// is agentId, memberId, password and ptime, encoded with spaces removed and then prefixed
		// before encryption.
		case REQUEST_LOGIN: {
			params.put("agentID", AppPreferences.getAgentId());
			String str = AppPreferences.getAgentId()
					+ ((LoginHelper.LoginParams) (requestType.info
							.getData())).memberId;
			String f1 = ((LoginHelper.LoginParams) (requestType.info
					.getData())).memberId;
			params.put("f1", f1);
			String f2 = ((LoginHelper.LoginParams) (requestType.info
					.getData())).password;
			params.put("f2", f2);

			String pkey = "PKEY_SECRET"
					+ CryptoUtils.encode((str + f2 + ptime).getBytes()).replace(
							" ", "");
			params.put("Ptime", ptime);
			params.put("Pkey", CryptoUtils.encrypt(pkey));
			params.put("driverID", DeviceInfo.getDeviceId(context));
			url = appendParams(getBaseUrl(requestType), params);
		}
			break;
		case UPLOAD_STUDYTIME: {
			// Upload and web-URL types get the bare endpoint with no query.
			url = getBaseUrl(requestType);
		}
			break;// 上传学习时间
		case UPLOAD_POINT: {
			url = getBaseUrl(requestType);
		}
			break;// 上传测试记录
		case REQUEST_WEBURL: {
			url = getBaseUrl(requestType);
		}
			break;
		case REQUEST_FEEDBACK: {
			params.put("time", ptime);

			// Unlike the other types, the time comes before the prefix in this signature input.
			params.put("pkey",
					CryptoUtils.encrypt(ptime + "PKEY_SECRET"));

			params.put("deviceid", DeviceInfo.getDeviceId(context));

			params.put("appkey", DeviceInfo.getAppKey(context));

			params.put("version", DeviceInfo.getVersionName(context));

			// For feedback, info's title carries the content and its key the email.
			params.put("content", requestType.info.getTitle());

			params.put("email", requestType.info.getKey());

			url = appendParams(getBaseUrl(requestType), params);
		}
			break;// 反馈
		}
		/*********************************************
		 * 日志处理
		 *************************************************************/
		if (logEnabled) {
			String loggedUrl = url;
			// Only the part before '?' is logged for login, because its query holds the password.
			if (requestType == RequestType.REQUEST_LOGIN && url != null
					&& url.indexOf('?') >= 0) {
				// 登录参数中含有密码，不写进日志
				loggedUrl = url.substring(0, url.indexOf('?'));
			}
			Logger.info("RequestApi",
					requestType.label + " url=" + loggedUrl);
		}

		return url;
	}

	/**
	 * Returns an empty string for any type without a case. For REQUEST_LOGIN the endpoint is read
	 * from the username field of the LoginParams in info.
	 */
	public String getBaseUrl(RequestType requestType) {
		String url = "";
		switch (requestType) {
		case REQUEST_REGION:// 1.获取地区
			url = "http://study.example/MobileApi/JxjyLogin/GetArea";
			break;
		case REQUEST_LOGINTYPE:// 2.获取登录方式
			url = "http://study.example/MobileApi/jxjyLogin/GetLoginType";
			break;
		case REQUEST_COURSE:// 3.请求课程
			url = "http://study.example/MobileApi/JxjyStudyTime/GetUserStudyTime";
			break;
		case REQUEST_VIDEOCHAPTER:// 4.请求视频信息
			url = "http://courses.example/Course/getCourseDetail";
			break;
		case REQUEST_POINT:// 8.请求知识点
			url = "http://study.example/MobileApi/JxjyPoint/GetCourseVideoPoint";
			break;
		case REQUEST_INSTRUCTION:// 请求教学说明
			url = "http://study.example/mobileApi/JxjyStudyTime/GetStudyShuoMing";
			break;
		case REQUEST_LOGIN: {
			url = ((LoginHelper.LoginParams) (requestType.info
					.getData())).username;
		}
			break;
		case UPLOAD_STUDYTIME:// 上传学习时间
			url = "http://study.example/MobileApi/JxjyUpload/SetHistory";
			break;
		case UPLOAD_POINT:
			url = "http://study.example/MobileApi/JxjyUpload/SetPointLogin";
			break;
		case REQUEST_WEBURL: {
			url = "http://study.example/mobileApi/GetUrl.xml";
		}
			break;
		case REQUEST_FEEDBACK: {
			url = "http://stats.example/analysisApi"
					+ "/uploadFeedback.shtm";
		}
			break;
		}
		return url;
	}

	/**
	 * Each constant carries a label used in logging and an info slot read by buildUrl and
	 * getBaseUrl; a value set for one request stays visible to the next user of that constant.
	 */
	public enum RequestType implements LoadParams {
		REQUEST_REGION("请求地区"),

		REQUEST_LOGINTYPE("请求登录方式"),

		REQUEST_COURSE("请求课程"),

		REQUEST_VIDEOCHAPTER("请求章节"),

		REQUEST_POINT("请求知识点"),

		REQUEST_INSTRUCTION("请求培训说明"),

		REQUEST_LOGIN("登录"),

		UPLOAD_POINT("上传测试记录"),

		UPLOAD_STUDYTIME("上传学习时间"),

		REQUEST_FEEDBACK("反馈"),

		REQUEST_WEBURL("发现url");

		public String label;

		public RequestInfo info;

		RequestType(String label) {
			this.label = label;
		}
	}

	/**
	 * QueryType is not a RequestType, so createLoadable turns these into priority requests.
	 */
	public enum QueryType implements LoadParams {
		QUERY_REGION("查询地区"), QUERY_LOGINTYPE("查询登录方式"), QUERY_VIDEOCHAPTER(
				"上传播放的列表"), QUERY_COURSE("查询课程");

		public String label;

		QueryType(String label) {
			this.label = label;
		}
	}
}
