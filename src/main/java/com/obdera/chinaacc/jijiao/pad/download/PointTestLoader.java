/*
 * Fetches the practice questions for each point of a video and stores those not yet in the local
 * database. The constructor does all the work: for each point ID that QuestionDao lists for the
 * video, it looks up the test ID and queues a Volley GET request, sending nothing when offline.
 * parseQuestions turns each XML response into a map of status strings and a list of UserInfo
 * question records. On code "0", handleResponse saves every question whose ID is not already
 * stored, tagged with the point ID of its request.
 */
package com.obdera.chinaacc.jijiao.pad.download;

import android.content.Context;
import android.os.Message;
import android.util.Xml;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.chinaacc.jijiao.pad.db.QuestionDao;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.UserInfo;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 类描述：下点测试题目加载
 */
public class PointTestLoader {

	private Context context;
	private String scId;
	private ArrayList<Integer> pointIds;
	private String pointId;
	private String testId;
	
	/**
	 * Requests are only queued, so the constructor returns before any question is saved;
	 * afterwards the pointId and testId fields hold the values of the last point only.
	 */
	public PointTestLoader(Context context,String videoId,String scId) {
		this.context = context;
		this.scId=scId;
		pointIds = QuestionDao.getPointIds(videoId);
		// A video with no point IDs sends no requests.
		for (int i = 0; i < pointIds.size(); i++) {
			pointId = String.valueOf(pointIds.get(i));
			testId = QuestionDao.getTestId(videoId, pointId);
			requestPointTests(pointId, testId);
		}
	}

	/**
	 * 类描述：下点测试请求
	 */
	private void requestPointTests(final String pointId, String testId) {
         // When the network is down the request is skipped with no retry, so that point's
         // questions are fetched only when a later download builds a new loader.
         if(NetworkUtils.isNetworkAvailable(context)){
        
		// 请求参数
		Map<String, String> quesParams = new HashMap<String, String>();
		// Ptime and Pkey come from one timestamp, with Pkey being the digest of a fixed prefix and
		// that time.
		String nowTime = DateUtils.formatDate(new Date());
		quesParams.put("Pkey", CryptoUtils.encrypt("YOUR_PKEY_SALT" + nowTime)); // 时间加密
		quesParams.put("Ptime", nowTime);
		quesParams.put("Pointid", pointId);
		quesParams.put("TestID", testId);
		quesParams.put("scid", scId);
		quesParams.put("agentID", AppPreferences.getAgentId());
		String qUrl = StringUtils.buildUrl("http://study.example/MobileApi/JxjyPoint/GetCoursePointTK",
				quesParams);

		// 请求
		InputStreamRequest request = new InputStreamRequest(Request.Method.GET, qUrl,
				new Response.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream response) {
						// The final parameter pointId is captured here, so each response is stored
						// under its own point even though the field is overwritten by later loop
						// turns.
						handleResponse(pointId, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only logged, and nothing is stored for that point.
						Logger.error("DownloadPointTK", error.toString());
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request);
         }
	}

	/**
	 * 类描述：请求返回，解析服务器返回数据
	 */
	@SuppressWarnings("unchecked")
	private void handleResponse(String pointId, InputStream response) {
		// A null stream, or a parse that returns no map, is dropped without storing anything.
		if (response == null) {
			return;
		}
		// 解析题目
		Map<String, Object> quesMap = parseQuestions(response);
		if (quesMap == null) {
			return;
		}
		List<UserInfo> questionNodes = (List<UserInfo>) quesMap
				.get("Questions");
		// 获取返回状态码
		String code = (String) quesMap.get("code");
		// Only code "0" stores questions; "-1", "-2", "-3" and any other code are ignored.
		if ("0".equals(code)) { // 返回成功
			if (questionNodes != null) {
				int nodeSize = questionNodes.size();
				for (int i = 0; i < nodeSize; i++) {
					UserInfo node = questionNodes.get(i);
					// 本地没有的题目才保存
					if (!QuestionDao.hasQuestions(node.getQuestionId())) {
						QuestionDao.saveQuestion(node, pointId);
					}
				}
			}
			Message msg = new Message();
			msg.obj = questionNodes;
			msg.what = 14; 
		} else if ("-1".equals(code)) {
		} else if ("-2".equals(code))
		{
		} else if ("-3".equals(code))
		{
		}
	}

	/**
	 * 类描述：解析下点答案数据
	 * 
	 * @param is
	 *            输入流
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> parseQuestions(InputStream is) {
		// Static and stateless, so it can parse any stream of this format; element names are
		// matched ignoring case, and nextText reads an element's text and leaves the parser on its
		// end tag.
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		Map<String, Object> quMap = null;
		try {
			parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event, so the map is null only when setInput
					// throws.
					quMap = new HashMap<String, Object>(); // 初始化quMap
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("code")) {
						quMap.put("code", parser.nextText()); // 获取解析code标签后的code值
					} else if (parser.getName().equalsIgnoreCase("msg")) {
						quMap.put("msg", parser.nextText());
					} else if (parser.getName().equalsIgnoreCase("totalRecord")) {
						quMap.put("totalRecord", parser.nextText());
					}
					// 解析questions
					else if (parser.getName().equalsIgnoreCase("items")) { // 遇到items开始标签
						// Each items element yields a fresh list, so if there are several, only
						// the last is kept under "Questions".
						List<UserInfo> questions = new ArrayList<UserInfo>();
						eventType = parser.next();
						// Reads events until the closing items tag; the outer next call then steps
						// past that tag.
						while (true) {
							if (eventType == XmlPullParser.END_TAG
									&& parser.getName()
											.equalsIgnoreCase("items")) {
								break;
							}
							switch (eventType) {
							case XmlPullParser.START_TAG:
								// Each record becomes one UserInfo, e.g.
								// <record><TID>12</TID></record> gives a question with ID "12" and
								// all other fields unset; unknown child tags are skipped.
								if (parser.getName().equalsIgnoreCase("record")) { // 遇到record开始标签
									UserInfo qu = new UserInfo();
									eventType = parser.next();
									while (true) {
										if (eventType == XmlPullParser.END_TAG
												&& parser.getName()
														.equalsIgnoreCase(
																"record")) {
											break;
										}
										switch (eventType) {
										case XmlPullParser.START_TAG:
											if (parser.getName()
													.equalsIgnoreCase(
															"PointTitle")) {
												qu.setPointTitle(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("ForumID")) {
												qu.setForumId(parser
														.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("PointNum")) {
												qu.setPointNum(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TID")) {
												qu.setQuestionId(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TClass")) {
												qu.setQuestionType(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase(
															"TContent")) {
												qu.setContent(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TAnswer")) {
												qu.setAnswer(parser.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TAnaly")) {
												qu.setAnalysis(parser
														.nextText());
											} else if (parser.getName()
													.equalsIgnoreCase("TSelNum")) {
												qu.setOptionCount(parser.nextText());
											}
											break;
										case XmlPullParser.END_TAG:
											break;
										default:
											break;
										}
										eventType = parser.next(); // 获取下一个标签
									}
									// The record is added even when some fields were missing,
									// leaving those fields unset.
									questions.add(qu); // 将qu对象 添加到集合中
								}
								break;
							default:
								break;
							}
							eventType = parser.next();
						}
						// Without an items element the map has no "Questions" key, and
						// handleResponse then gets a null list and saves nothing.
						quMap.put("Questions", questions); // 将题目列表存入组合map
					}
					break;
				}
				eventType = parser.next(); // 推进下一个元素
			}
		} catch (Exception ex) {
			// On an error the partly filled map is still returned, so a code can be present with a
			// shorter question list.
			ex.printStackTrace();
		}
		return quMap;
	}
}
