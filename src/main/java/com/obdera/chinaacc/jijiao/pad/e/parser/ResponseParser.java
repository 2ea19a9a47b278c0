/*
 * Turns server XML replies into model objects and database rows, and builds the XML bodies sent up
 * for study data. One shared instance holds a ParseCallback per request kind. parserFor picks the
 * callback from a RequestType or QueryType, and the caller passes it the raw response: an
 * InputStream for the XML replies, a String for feedback. The region, login-type, course and
 * chapter parsers save parsed items through the DAO classes as they read, while the query
 * callbacks ignore the response and read stored rows back. The two static builders read a cursor
 * to its end and write each row as a Node element.
 */
package com.obdera.chinaacc.jijiao.pad.e.parser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.Xml;

import com.obdera.chinaacc.jijiao.pad.db.CourseCwareDao;
import com.obdera.chinaacc.jijiao.pad.db.CourseDao;
import com.obdera.chinaacc.jijiao.pad.db.RegionDao;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.db.UserDao;
import com.obdera.chinaacc.jijiao.pad.loader.LoadParams;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.QueryType;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.RequestType;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.model.Course;
import com.obdera.chinaacc.jijiao.pad.model.CourseDetail;
import com.obdera.chinaacc.jijiao.pad.model.DisplayLabels;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.chinaacc.jijiao.pad.model.Option;
import com.obdera.chinaacc.jijiao.pad.model.StudyRecord;
import com.obdera.chinaacc.jijiao.pad.model.TextPair;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.chinaacc.jijiao.pad.util.WebUrlHelper;
import com.obdera.frame.db.DbHelper;
import com.obdera.lib.util.DeviceInfo;
import com.obdera.lib.util.NumberUtils;
import com.obdera.lib.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The class is abstract with a private constructor, so the only instance is the anonymous subclass
 * that getInstance creates; the callbacks below are instance fields of that one object.
 */
public abstract class ResponseParser {

	/**
	 * Stays null until the first getInstance call, then holds the one object for the life of the
	 * process.
	 */
	private static ResponseParser instance = null;

	private ResponseParser() {
	}

	/**
	 * Synchronized so that two threads calling this at the same time cannot each create an
	 * instance.
	 */
	public static synchronized ResponseParser getInstance() {
		if (instance == null) {
			instance = new ResponseParser() {
			};
		}
		return instance;
	}

	/**
	 * Reads each <xtype> block into a CourseDetail, adds it to the list and saves it when </xtype>
	 * closes. No transaction wraps these saves, so each is written on its own.
	 */
	private ParseCallback<List<CourseDetail>> loginTypeParser = new ParseCallback<List<CourseDetail>>() {

		@Override
		public List<CourseDetail> parse(Context context, RequestInfo request, Object response) {
			List<CourseDetail> loginTypes = new ArrayList<CourseDetail>();
			CourseDetail loginType = null;
			InputStream stream = null;
			try {
				stream = (InputStream) response;
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(stream, "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// The code value is not read; this empty branch only stops <code> from
						// falling through to the other tag checks.
						if (parser.getName().equalsIgnoreCase("code")) {// <code>
						} else if (parser.getName().equalsIgnoreCase("xtype")) {// <xtype>
							// Each <xtype> starts a new object. A detail tag that comes before any
							// <xtype> finds loginType null, and the resulting exception ends the
							// parse with the list built so far.
							loginType = new CourseDetail();
						} else if (parser.getName().equalsIgnoreCase("loginTypeID")) {// <loginTypeID>
							loginType.setLoginTypeId(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("agentID")) {// <agentID>
							loginType.setAgentId(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("typename")) {// <typename>
							loginType.setTypeName(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("loginurl")) {// <loginurl>
							loginType.setLoginUrl(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("loginmemo")) {// <loginmemo>
							loginType.setLoginMemo(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("LockScreenSecond")) {// <LockScreenSecond>
							loginType.setLockScreenSecond(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("StudyMemo")) {// <StudyMemo>
							loginType.setStudyMemo(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("fieldlist")) {// <fieldlist>
							// The inner loop starts on the <fieldlist> start tag itself and runs
							// until an event named fieldlist, which is the closing tag. getName()
							// is null on text events, so those never stop it. The outer next()
							// then steps past </fieldlist>.
							String node = null;
							List<Option> fields = new ArrayList<Option>();
							while(!"fieldlist".equals(node)){
								switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if (parser.getName().equalsIgnoreCase("Field")) {// <Field>
										Option field = new Option();
										// Attributes are read by position, not name, so the server
										// must send the title attribute first and the subtitle
										// attribute second on every <Field>.
										field.setTitle(parser.getAttributeValue(0));
										field.setSubtitle(parser.getAttributeValue(1));
										field.setContent(parser.nextText());//内容
										// This stamps each field with the current agent id, the same
										// key the login-type query uses to read these rows back.
										field.setType(AppPreferences.getAgentId());
										fields.add(field);
									}
									break;
								default:
									break;
								}
								eventType = parser.next();
								node = parser.getName();
							}
							loginType.setOptions(fields);
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase("xtype")) {
							loginTypes.add(loginType);
							UserDao.saveUserLogin(loginType);
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return loginTypes;// 返回解析结果集合
		}

	};

	// <region>
	private ParseCallback<List<Course>> regionParser = new ParseCallback<List<Course>>() {

		@Override
		public List<Course> parse(Context context, RequestInfo request, Object response) {
			// All province and area saves run in one transaction. It is marked successful after
			// the catch, so a reply that breaks partway still commits every row saved before the
			// break.
			SQLiteDatabase db = DbHelper.getInstance().getDatabase();
			db.beginTransaction();
			List<Course> regions = new ArrayList<Course>();
			XmlPullParser parser = Xml.newPullParser();
			InputStream stream = null;
			Course region = null;
			String node = null;
			try {
				stream = (InputStream) response;
				parser.setInput(stream, "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// Tag names here are matched case-sensitively, unlike the equalsIgnoreCase
						// checks in the other parsers.
						if ("code".equals(parser.getName())) {
						} else if ("a".equals(parser.getName())) {
							region = new Course();
						} else if ("id".equals(parser.getName())) {
							region.setProvinceId(parser.nextText());
						} else if ("title".equals(parser.getName())) {
							region.setName(parser.nextText());
						} else if ("acode".equals(parser.getName())) {
							region.setCode(parser.nextText());
						} else if ("isExam".equals(parser.getName())) {
							region.setExam(parser.nextText());
						} else if ("isSimulation".equals(parser.getName())) {
							region.setSimulation(parser.nextText());
						} else if ("alist".equals(parser.getName())) {
							// Inside <alist>, the tags id, title, acode, isExam and isSimulation
							// belong to each <aShow> area. The inner loop reads them, so the outer
							// branches of the same names only ever fill the province.
							List<MediaFile> areas = new ArrayList<MediaFile>();
							MediaFile area = null;
							node = null;
							// The loop begins on the <alist> start tag and ends on </alist>. Text
							// events have a null name, so they keep it running.
							while (!"alist".equals(node)) {
								switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if ("aShow".equals(parser.getName())) {
										area = new MediaFile();
									} else if ("id".equals(parser.getName())) {// id
										area.setAreaId(parser.nextText());
									} else if ("title".equals(parser.getName())) {// 名称
										area.setName(parser.nextText());
									} else if ("acode".equals(parser.getName())) {// acode
										area.setCode(parser.nextText());
									} else if ("isExam".equals(parser.getName())) {// isExam
										area.setExam(parser.nextText());
									} else if ("isSimulation".equals(parser.getName())) {// isSimulation
										area.setSimulation(parser.nextText());
									}
									break;
								case XmlPullParser.END_TAG:
									if ("aShow".equals(parser.getName())) {
										// Each area takes its province id from the enclosing <a>.
										// The province's <id> must therefore come before its
										// <alist>, or the areas are saved with a null province id.
										area.setProvinceId(region.getProvinceId());
										areas.add(area);
										RegionDao.saveRegion(area);
									}
									break;
								default:
									break;
								}
								eventType = parser.next();
								node = parser.getName();
							}
							region.setAreas(areas);
						}
						break;
					case XmlPullParser.END_TAG:
						// Areas are saved as each </aShow> closes, so they reach the database
						// before their province, which is saved here at </a>.
						if ("a".equals(parser.getName())) {
							regions.add(region);
							RegionDao.saveProvince(region);
						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return regions;
		}

	};

	private ParseCallback<List<ChapterInfo>> courseParser = new ParseCallback<List<ChapterInfo>>() {

		@Override
		public List<ChapterInfo> parse(Context context, RequestInfo request, Object response) {
			// The user id is read once, and every deleted and saved row in this reply is keyed by
			// it.
			SQLiteDatabase db = DbHelper.getInstance().getDatabase();
			db.beginTransaction();
			String userId = AppPreferences.getUserId();
			List<ChapterInfo> courses = new ArrayList<ChapterInfo>();
			ChapterInfo course = null;
			DownloadItem cware = null;
			int eventType;
			// Holds the running total for the current course. It is reset at each new <course>
			// start tag.
			int studyTime = 0;
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput((InputStream) response, "UTF-8");
				eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("code")) {// <code>
							String result = parser.nextText();
							// A code of 0 clears this user's stored coursewares and courses before
							// the new ones are saved. Because this runs inside the transaction, a
							// later parse failure rolls the clearing back too.
							if ("0".equals(result)) {
								CourseCwareDao.deleteUserCwares(userId);
								CourseDao.deleteUserCourses(userId);
							}
						} else if (parser.getName().equalsIgnoreCase("username")) {//<username>
						} else if (parser.getName().equalsIgnoreCase("course")) {// <course>

							// 构建章节，直到 </ret>
							do {
								// This loop starts on the first <course> start tag and runs until
								// </ret>. Nested <course> tags are handled by its own START_TAG
								// branch, not by the outer switch.
								switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if (parser.getName().equalsIgnoreCase("course")) {
										course = new ChapterInfo();
										studyTime = 0;
									} else if (parser.getName().equalsIgnoreCase("id")) {// <id>
										course.setCourseId(parser.nextText());
									} else if (parser.getName().equalsIgnoreCase("agentID")) {// <agentID>
										// The agentID text is read and discarded here, so the
										// parser moves past it.
										parser.nextText();
									} else if (parser.getName().equalsIgnoreCase("name")) {// <name>
										course.setCourseName(parser.nextText());
									} else if (parser.getName().equalsIgnoreCase("enddate")) {// <enddate>
										// The course's <enddate> value is stored as its title.
										course.setTitle(parser.nextText());
									} else if (parser.getName().equalsIgnoreCase("candownload")) {// <candownload>
										course.setCanDownload(parser.nextText());
									} else if (parser.getName().equalsIgnoreCase("studyMemo")) {// <studyMemo>
										course.setStudyMemo(parser.nextText());
									} else if (parser.getName().equalsIgnoreCase("sid")) {// <sid>
										course.setSid(parser.nextText());
									} else if (parser.getName().equalsIgnoreCase("courseware")) {// <courseware>
										// Once <courseware> is reached, the loop below reads every
										// remaining courseware of this course. Inside it, <id> and
										// <name> fill the courseware, not the course.
										List<DownloadItem> cwares = new ArrayList<DownloadItem>();
										// 构建文件，直到 </course>
										do {//遍历file
											switch (eventType) {
											case XmlPullParser.START_TAG:
												if (parser.getName().equalsIgnoreCase("courseware")) {
													cware = new DownloadItem();
												} else if (parser.getName().equalsIgnoreCase("id")) {// <id>
													cware.setCwId(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("cwareid")) {// <cwareid>
													cware.setCwareId(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("name")) {// <name>
													cware.setCwareName(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("mobileopen")) {// <mobileopen>
													cware.setFileType(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("pointOpenMode")) {// <pointOpenMode>
													cware.setPointOpenMode(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("pathurl")) {// <pathurl>
													cware.setPathUrl(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("StudyTime")) {// <StudyTime>
													String text = parser.nextText();
													cware.setStudyTime(text);
													// Each courseware's StudyTime is added into its
													// course's total. For example, 30 and 45 give 75,
													// which becomes the course's study time. A non-numeric
													// value throws, and the whole load fails.
													studyTime += Integer.valueOf(text);
												}
												break;
											case XmlPullParser.END_TAG:
												if (parser.getName().equalsIgnoreCase("courseware")) {
													// This links the cware to its parent course, so <id>
													// must come before <courseware> inside each
													// <course>.
													cware.setCourseId(course.getCourseId());
													cwares.add(cware);
													// Only coursewares whose mobileopen is "1" are
													// stored; every courseware still goes into the
													// course's cware list.
													if ("1".equals(cware.getFileType())) {
														CourseCwareDao.saveCourseCware(userId, cware);
													}
												}
												break;
											}// switch cware
											// TEXT is tested first because getName() is null on
											// text events. Comparing a null name would throw.
											eventType = parser.next();
										} while (eventType == XmlPullParser.TEXT
												|| !parser.getName().equalsIgnoreCase("course"));

										// A course is finished here only when the courseware loop
										// stops on the closing </course>. The outer loop then
										// steps past that tag, so the END_TAG branch below never
										// sees it, and the course is added and saved exactly
										// once.
										if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("course")) {
											course.setCwares(cwares);
											courses.add(course);
											course.setStudyTime(studyTime);
											course.setUserId(userId);
											CourseDao.saveCourse(course);
										}
									}
									break;
								case XmlPullParser.END_TAG:
									// This branch is reached only by a <course> with no
									// <courseware> child. Such a course is listed but never
									// saved, and gets no study time or user id.
									if (parser.getName().equalsIgnoreCase("course")) {
										courses.add(course);
									}
									break;
								}// switch course
								eventType = parser.next();
							} while (eventType == XmlPullParser.TEXT
									|| !parser.getName().equalsIgnoreCase("ret"));
						}
						break;
					}// switch
					eventType = parser.next();
				}// while
			} catch (Exception e) {
				e.printStackTrace();
				// A failed parse rolls back the deletes and every row saved before it, and fails the
				// load.
				db.endTransaction();
				throw new RuntimeException(e);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return courses;
		}
	};

	private ParseCallback<TextPair> instructionParser = new ParseCallback<TextPair>() {

		@Override
		public TextPair parse(Context context, RequestInfo request, Object response) {
			// code 为 0 时按 HTML 解析说明文本
			TextPair txt = null;
			// Keeps the last text seen for each of the three tags. A repeated tag overwrites the
			// earlier value.
			Map<String, String> help = new HashMap<String, String>();
			InputStream stream = null;
			try {
				stream = (InputStream) response;
				XmlPullParser parser = Xml.newPullParser();

				parser.setInput(stream, "utf-8");

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("code")) {
							help.put("code", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("ShuoMing")) {
							help.put("ShuoMing", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("moreInfo")) {
							help.put("moreInfo", parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With no <code> tag in the reply, or when reading fails before it, null is returned.
			// A code of 0 turns ShuoMing into a formatted Spanned; any other code keeps the raw
			// string.
			if (help.get("code") != null) {
				String code = help.get("code");
				txt = new TextPair();
				if ("0".equals(code)) {
					txt.text = Html.fromHtml(help.get("ShuoMing"));
				} else {
					txt.text = help.get("ShuoMing");
				}
			}
			return txt;
		}
	};

	// 登录
	private ParseCallback<Map<String, String>> loginParser = new ParseCallback<Map<String, String>>() {

		@Override
		public Map<String, String> parse(Context context, RequestInfo request, Object response) {
			// Each recognised tag's text goes into the map under the tag name as written here,
			// whatever case the reply uses. A repeated tag keeps its last value.
			Map<String, String> result = new HashMap<String, String>();

			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput((InputStream) response, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("code")) {
							result.put("code", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("uid")) {
							result.put("uid", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("MemberID")) {
							result.put("MemberID", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("isPay")) {
							result.put("isPay", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("OpenCourse")) {
							result.put("OpenCourse", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("moreInfo")) {
							result.put("moreInfo", parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			return result;
		}
	};

	// 上传学习点、学习时间只返回请求结果
	private ParseCallback<String> resultCodeParser = new ParseCallback<String>() {

		@Override
		public String parse(Context context, RequestInfo request, Object response) {
			String result = "";
			InputStream stream = null;
			try {
				stream = (InputStream) response;

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(stream);
				Element element = document.getDocumentElement();
				Node n = element.getElementsByTagName("msg").item(0);

				if (n != null) {
					if (n.getFirstChild() != null) {
						result = "0";
					}

				} else {
					result = "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	// 解析 url1~url4 并保存
	private ParseCallback<DisplayLabels> webUrlParser = new ParseCallback<DisplayLabels>() {

		@Override
		public DisplayLabels parse(Context context, RequestInfo request, Object response) {
			// The four fields stay null for any url tag the reply leaves out, which is what the
			// completeness check below tests.
			XmlPullParser parser = Xml.newPullParser();
			DisplayLabels labels = new DisplayLabels();
			try {
				parser.setInput((InputStream) response, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:

						if (parser.getName().equalsIgnoreCase("url1")) {
							labels.url1 = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("url2")) {
							labels.url2 = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("url3")) {
							labels.url3 = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("url4")) {
							labels.url4 = parser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A reply that fails to parse fails the load and keeps the stored addresses.
				throw new RuntimeException(e);
			}
			// The values are stored in the order url1 to url4, joined by commas, only when the
			// reply holds all four; otherwise the stored addresses stay.
			if (labels.url1 == null || labels.url2 == null || labels.url3 == null
					|| labels.url4 == null) {
				return labels;
			}
			StringBuilder url = new StringBuilder();
			url.append(labels.url1).append(",").append(labels.url2)
			.append(",").append(labels.url3).append(",").append(labels.url4);
			WebUrlHelper.saveWebUrl(url.toString());

			return labels;
		}

	};

	// 学习点列表
	private ParseCallback<Map<String, Object>> pointParser = new ParseCallback<Map<String, Object>>() {

		@Override
		public Map<String, Object> parse(Context context, RequestInfo request, Object response) {
			XmlPullParser parser = Xml.newPullParser();
			// The map is created on START_DOCUMENT. If setInput throws first, the method returns
			// null rather than an empty map.
			Map<String, Object> items = null;
			try {
				parser.setInput((InputStream) response, "UTF-8");
				int eventType = parser.getEventType();
				List<StudyRecord> points = null;
				StudyRecord point = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						items = new HashMap<String, Object>();
						break;
					case XmlPullParser.START_TAG:

						if (parser.getName().equalsIgnoreCase("code")) {
							items.put("code", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("msg")) {
							items.put("msg", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("totalRecord")) {
							items.put("totalRecord", parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("items")) {// points
							points = new ArrayList<StudyRecord>();
							// 读取到 </items> 为止
							for (int next = parser.next(); next != XmlPullParser.END_TAG
									|| !parser.getName().equalsIgnoreCase("items"); next = parser.next()) {
								switch (next) {
								case XmlPullParser.START_TAG:
									if (parser.getName().equalsIgnoreCase("record")) {
										point = new StudyRecord();
										// 读取到 </record> 为止
										for (int nextInRecord = parser.next(); nextInRecord != XmlPullParser.END_TAG
												|| !parser.getName().equalsIgnoreCase("record"); nextInRecord = parser.next()) {
											switch (nextInRecord) {
											case XmlPullParser.START_TAG:
												if (parser.getName().equalsIgnoreCase("PointID")) {// pointid
													point.setPointId(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("VideoID")) {// videoid
													point.setVideoId(StringUtils.normalize(parser.nextText()));
												} else if (parser.getName().equalsIgnoreCase("PointName")) {// pointname
													point.setPointName(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("PointTime")) {// pointtime
													point.setPointTime(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("backTime")) {// backtime
													point.setBackTime(parser.nextText());
												} else if (parser.getName().equalsIgnoreCase("TestID")) {// testid
													point.setTestId(parser.nextText());
												}
												break;
											default:
												break;
											}
										}
										points.add(point);
									}
									break;
								default:
									break;
								}
							}
							items.put("points", points);
						}
						break;

					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}
	};

	// 反馈
	private ParseCallback<String> feedbackParser = new ParseCallback<String>() {

		@Override
		public String parse(Context context, RequestInfo request, Object response) {
			// The response for feedback is already a String and is returned unchanged; any other
			// type fails the cast.
			return (String) response;
		}
	};

	private ParseCallback<List<Course>> queryRegionParser = new ParseCallback<List<Course>>() {

		@Override
		public List<Course> parse(Context context, RequestInfo request, Object response) {
			// The response is ignored. The provinces come from the rows that regionParser saved.
			return RegionDao.getProvinces();
		}
	};

	private ParseCallback<List<CourseDetail>> queryLoginTypeParser = new ParseCallback<List<CourseDetail>>() {

		@Override
		public List<CourseDetail> parse(Context context, RequestInfo request, Object response) {
			// Returns the stored login types for the current agent id. loginTypeParser stamps each
			// field's type with that same id.
			return UserDao.getUserLogins(AppPreferences.getAgentId());
		}
	};

	private ParseCallback<List<ChapterInfo>> queryCourseParser = new ParseCallback<List<ChapterInfo>>() {

		@Override
		public List<ChapterInfo> parse(Context context, RequestInfo request, Object response) {
			// Returns the courses saved for the current user id. A course with no coursewares was
			// never saved, so it does not appear here.
			return CourseDao.getCourses(AppPreferences.getUserId());
		}
	};

	private ParseCallback<List<VideoChapter>> chapterParser = new ParseCallback<List<VideoChapter>>() {

		@Override
		public List<VideoChapter> parse(Context context, RequestInfo request, Object response) {
			List<VideoDetail> videos = new ArrayList<VideoDetail>();
			VideoChapter chapter = null;
			int eventType;
			XmlPullParser parser = Xml.newPullParser();
			SQLiteDatabase db = DbHelper.getInstance().getDatabase();
			db.beginTransaction();
			try {
				parser.setInput((InputStream) response, "UTF-8");
				VideoDetail video = null;
				eventType = parser.getEventType();
				// Counts <NodeID> tags across the whole reply, so sequence numbers follow document
				// order. For example, three coursewares get 0, 1 and 2, whatever chapter each
				// belongs to.
				int id = 0;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("courseware")) {
							video = new VideoDetail();
						} else if (parser.getName().equalsIgnoreCase("NodeID")) {// <NodeID>
							video.setFileName(parser.nextText());
							video.setSequence(id + "");
							id++;
						} else if (parser.getName().equalsIgnoreCase("chapterid")) {// <chapterid>
							video.setChapterId(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("videourl")) {// <videourl>
							video.setVideoUrl(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("audiourl")) {// <audiourl>
							video.setAudioUrl(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("title")) {// <title>
							video.setName(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase("length")) {// <length>
							video.setDuration(NumberUtils.parse(parser.nextText()));
						} else if (parser.getName().equalsIgnoreCase("chapterlist")) {// <chapterlist>
							List<VideoChapter> chapters = new ArrayList<VideoChapter>();
							// The loop starts on the <chapterlist> start tag and ends on
							// </chapterlist>. Its tags are read here, so its <chapterid> tags set
							// chapters, not the current video.
							do {
								switch (eventType) {
								case XmlPullParser.START_TAG:
									if (parser.getName().equalsIgnoreCase("c")) {
										chapter = new VideoChapter();
									} else if (parser.getName().equalsIgnoreCase("chapterid")) {// <chapterid>
										chapter.setChapterId(parser.nextText());
									} else if (parser.getName().equalsIgnoreCase("chaptertname")) {// <chaptertname>
										chapter.setChapterName(parser.nextText());
									} else if (parser.getName().equalsIgnoreCase("order")) {// <order>
										chapter.setSequence(parser.nextText());
									}
									break;
								case XmlPullParser.END_TAG:
									if (parser.getName().equalsIgnoreCase("c")) {
										// The request key links each chapter, and each video
										// below, to the courseware the request was made for.
										chapter.setCwId(request.getKey());
										chapters.add(chapter);
										StudyDataDao.saveChapter(chapter);
									}
									break;
								}
								eventType = parser.next();
							} while (eventType == XmlPullParser.TEXT
									|| !parser.getName().equalsIgnoreCase("chapterlist"));
						}
						break;
					case XmlPullParser.END_TAG:

						if (parser.getName().equalsIgnoreCase("courseware")) {
							video.setParentId("1");
							// The request title is stored as the cware id and the key as the cw
							// id, so the caller must fill both fields.
							video.setCwareId(request.getTitle());
							video.setCwId(request.getKey());
							videos.add(video);
							StudyDataDao.saveCourseVideo(context, video);
						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// As in the region parser, the transaction commits whatever was saved before any
			// exception.
			db.setTransactionSuccessful();
			db.endTransaction();
			// The chapters returned are read back from the database by request key, so they
			// include rows saved by earlier loads under the same key.
			return StudyDataDao.getChapters(context, request.getKey());
		}

	};

	private ParseCallback<List<VideoChapter>> queryChapterParser = new ParseCallback<List<VideoChapter>>() {

		@Override
		public List<VideoChapter> parse(Context context, RequestInfo request, Object response) {
			// Reads stored chapters through CourseCwareDao, not through StudyDataDao where
			// chapterParser saves them.
			return CourseCwareDao.getChapters(request.getKey());
		}
	};

	/**
	 * Both upload requests share resultCodeParser. Any params that is not a RequestType is cast to
	 * QueryType, so only those two enum types are accepted, and a value with no case here returns
	 * null.
	 */
	public ParseCallback parserFor(LoadParams params) {
		if (params instanceof RequestType) {
			switch ((RequestType) params) {
			case REQUEST_REGION:
				return regionParser;
			case REQUEST_COURSE:
				return courseParser;
			case REQUEST_INSTRUCTION:
				return instructionParser;
			case REQUEST_LOGIN:
				return loginParser;
			case REQUEST_LOGINTYPE:
				return loginTypeParser;
			case REQUEST_VIDEOCHAPTER:
				return chapterParser;
			case REQUEST_POINT:
				return pointParser;
			case REQUEST_FEEDBACK:
				return feedbackParser;
			case UPLOAD_POINT:
				return resultCodeParser;
			case UPLOAD_STUDYTIME:
				return resultCodeParser;
			case REQUEST_WEBURL:
				return webUrlParser;
			default:
				break;
			}
		} else {
			switch ((QueryType) params) {
			case QUERY_COURSE:
				return queryCourseParser;
			case QUERY_REGION:
				return queryRegionParser;
			case QUERY_LOGINTYPE:
				return queryLoginTypeParser;
			case QUERY_VIDEOCHAPTER:
				return queryChapterParser;
			default:
				break;
			}
		}
		return null;
	};



	/**
	 * Parsers that read the network reply treat httpResult as an InputStream, feedback treats it
	 * as a String, and the query callbacks ignore it.
	 */
	public static interface ParseCallback<T> {
		T parse(final Context context, final RequestInfo request, Object httpResult);
	}

	// <studyData>
	public static String buildUserDataXml(Cursor cursor, Context context) {
		// Writes a <ret> root holding DeviceID, Source 1, MemberID, Uid and agentID, then one
		// <Node> per cursor row. Each column becomes a child tag named after the column. For
		// example, a row with columns PointID=7 and Time=30 gives
		// <Node><PointID>7</PointID><Time>30</Time></Node>.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// The agent id is sent as agentID, the user id as Uid, and the stored member id as MemberID.
		// DeviceID comes from the device itself.
		String agentId = AppPreferences.getAgentId();
		String userId = AppPreferences.getUserId();
		String memberID = AppPreferences.getMemberId();
		String result = "";
		try {
			// 创建xml序列化器
			XmlSerializer serializer = Xml.newSerializer();

			String deviceID = DeviceInfo.getDeviceId(context);
			serializer.setOutput(byteStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			// 根目录 xml
			serializer.startTag("", "ret");
			serializer.startTag("", "DeviceID");
			serializer.text(deviceID);
			serializer.endTag("", "DeviceID");

			serializer.startTag("", "Source");
			serializer.text("1");
			serializer.endTag("", "Source");

			serializer.startTag("", "MemberID");
			serializer.text(memberID);
			serializer.endTag("", "MemberID");

			serializer.startTag("", "Uid");
			serializer.text(userId);
			serializer.endTag("", "Uid");

			serializer.startTag("", "agentID");
			serializer.text(agentId);
			serializer.endTag("", "agentID");

			// Rows are read from the cursor's current position to its end. The caller must
			// position the cursor before the first wanted row and close it afterwards.
			while (cursor.moveToNext()) {
				serializer.startTag("", "Node");
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					serializer.startTag("", cursor.getColumnName(i));
					// 开始写入内容
					if (cursor.getString(i) != null) {
						serializer.text(cursor.getString(i));
					} else {
						// A null column still produces its tag, with empty content, so every Node
						// has the same set of children.
						serializer.text("");
					}

					serializer.endTag("", cursor.getColumnName(i));
				}
				serializer.endTag("", "Node");
			}
			serializer.endTag("", "ret");
			serializer.endDocument();
			byteStream.flush();
			byteStream.close();
		} catch (Exception e) {
			// Any failure, including a column name that is not a valid tag, makes the method
			// return an empty string instead of partial XML.
			return result;
		}
		// 开始输出
		result = new String(byteStream.toByteArray());
		return result;
	}

	// <studyTime>
	public static String buildStudyTimeXml(Context context, Cursor cursor) {
		// Unlike buildUserDataXml, this header carries only DeviceID and Source. The agent id goes
		// into each Node instead.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		String agentId = AppPreferences.getAgentId();
		String result = "";
		try {
			// 创建xml序列化器
			XmlSerializer serializer = Xml.newSerializer();

			String deviceID = DeviceInfo.getDeviceId(context);
			serializer.setOutput(byteStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			// 根目录 xml
			serializer.startTag("", "ret");
			serializer.startTag("", "DeviceID");
			serializer.text(deviceID);
			serializer.endTag("", "DeviceID");

			serializer.startTag("", "Source");
			serializer.text("1");
			serializer.endTag("", "Source");

			while (cursor.moveToNext()) {
				serializer.startTag("", "Node");
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					serializer.startTag("", cursor.getColumnName(i));
					// 开始写入内容
					if (cursor.getString(i) != null) {
						if ("LastPlayTime".equals(cursor.getColumnName(i))) {// 毫秒转为秒
							// Milliseconds are converted to seconds, rounding half up. For
							// example, 1499 gives 1, 1500 gives 2, and 2500 gives 3. A value that
							// is not a whole number within int range throws, and the whole method
							// returns an empty string.
							int number = Integer.parseInt(cursor.getString(i));
							BigDecimal bigDecimal = new BigDecimal(number);
							serializer.text(bigDecimal.divide(new BigDecimal(1000), 0, BigDecimal.ROUND_HALF_UP).intValue() + "");
						} else {
							serializer.text(cursor.getString(i));
						}

					} else {
						serializer.text("");
					}
					serializer.endTag("", cursor.getColumnName(i));
					// agentID is written right after the second column of every row. For example,
					// columns A, B and C come out as A, B, agentID, C. A cursor with only one
					// column never gets agentID.
					if (i == 1) {
						serializer.startTag("", "agentID");
						serializer.text(agentId);
						serializer.endTag("", "agentID");
					}
				}
				serializer.endTag("", "Node");
			}
			serializer.endTag("", "ret");
			serializer.endDocument();
			byteStream.flush();
			byteStream.close();
		} catch (Exception e) {
			// On any exception the caller receives an empty string, never a partly written
			// document.
			return result;
		}
		// 开始输出
		result = new String(byteStream.toByteArray());
		return result;
	}

}
