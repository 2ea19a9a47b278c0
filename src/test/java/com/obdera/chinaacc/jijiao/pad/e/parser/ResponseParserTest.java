/*
 * Runs each server request and local query that the app's loaders support and checks the parsed
 * and stored results field by field. setUp initialises the database, starts and resets the server,
 * and sets the agent, user and member ids that requests are built from. Done is attached to a
 * loader before reload and polls the main looper until onComplete or onError, then fails on any
 * error. load wraps this for a ListLoader and returns its data cast to whatever the caller
 * expects. Several tests load twice to show that a repeated load never stores the same rows again.
 */
package com.obdera.chinaacc.jijiao.pad.e.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.adapter.RegionAdapter;
import com.obdera.chinaacc.jijiao.pad.db.RegionDao;
import com.obdera.chinaacc.jijiao.pad.db.SchemaUpgrader;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.download.PointTestLoader;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.QueryType;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.RequestType;
import com.obdera.chinaacc.jijiao.pad.loader.ListLoader;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.RequestLoader;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.model.Course;
import com.obdera.chinaacc.jijiao.pad.model.CourseDetail;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.chinaacc.jijiao.pad.model.StudyRecord;
import com.obdera.chinaacc.jijiao.pad.model.UserInfo;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.frame.db.DbHelper;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Each load goes the app's way (loader, request factory, Volley or the local query queue, parser, DAO) to the
 * stand-in server, and the stored result is read back through the DAO or query type that the screens use offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

	private Application app;

	/** Waits on the main looper until the load it listens to has finished. */
	private static class Done implements LoadListener {
		/**
		 * done is set by both callbacks, so await stops on a failure as well and can then report
		 * the stored error.
		 */
		private boolean done;
		private Throwable error;

		public void onComplete() {
			done = true;
		}

		public void onError(Throwable t) {
			done = true;
			error = t;
		}

		void await() throws Exception {
			AppTestSupport.idleUntil("the load", () -> done);
			assertNull(error);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		DbHelper.init(new SchemaUpgrader(app));
		StubServer.start();
		StubServer.reset();
		// Requests read these ids from AppPreferences, so they are set before any loader is built.
		AppPreferences.setAgentId("1101");
		AppPreferences.setUserId("10001");
		AppPreferences.setMemberId("BJ10001");
	}

	@SuppressWarnings("unchecked")
	private static <D> D load(ListLoader<?> loader) throws Exception {
		Done done = new Done();
		loader.addListener(done);
		loader.reload();
		done.await();
		// The unchecked cast relies on the caller's type, so a wrong D fails only where the result
		// is first used.
		return (D) loader.getData();
	}

	@Test
	public void regionsAreStoredOnceInTheirRoles() throws Exception {
		RegionAdapter adapter = null;
		// The region list is loaded twice with a new adapter each time, so the store counts at the
		// end show that nothing was duplicated.
		for (int i = 0; i < 2; i++) {
			adapter = new RegionAdapter(app, RequestType.REQUEST_REGION);
			Done done = new Done();
			adapter.addListener(done);
			adapter.reload();
			done.await();
		}
		// Two provinces are expected, the second with two areas, and child (1, 1) is checked in
		// all of its roles.
		assertEquals(2, adapter.getGroupCount());
		assertEquals("北京", ((Course) adapter.getGroup(0)).getName());
		assertEquals(2, adapter.getChildrenCount(1));
		MediaFile area = (MediaFile) adapter.getChild(1, 1);
		assertEquals(Arrays.asList("4403", "深圳市", "GD03", "0", "0"),
				Arrays.asList(area.getAreaId(), area.getName(), area.getCode(), area.getExam(), area.getSimulation()));
		// Loaded twice, stored once.
		assertEquals(2, RegionDao.getProvinces().size());
		assertEquals(2, RegionDao.getProvinces().get(1).getAreas().size());
	}

	@Test
	public void loginTypesComeFromTheAreaInTheirRoles() throws Exception {
		List<CourseDetail> online = load(new ListLoader<CourseDetail>(RequestType.REQUEST_LOGINTYPE));
		assertEquals(2, online.size());
		CourseDetail second = online.get(1);
		assertEquals("身份证号登录", second.getTypeName());
		assertEquals("http://study.example/MobileApi/JxjyLogin/Login?loginTypeID=12", second.getLoginUrl());
		assertEquals("300", second.getLockScreenSecond());
		assertEquals(Arrays.asList("2", "2", "密码", "1101"), Arrays.asList(online.get(0).getOptions().get(1)
				.getTitle(), online.get(0).getOptions().get(1).getSubtitle(), online.get(0).getOptions().get(1)
				.getContent(), online.get(0).getOptions().get(1).getType()));
	}

	/**
	 * Flattens each course together with its first courseware into one string. The strings are
	 * collected in a set, so online and offline results compare regardless of order.
	 */
	private static Set<String> rows(List<ChapterInfo> courses) {
		Set<String> rows = new HashSet<String>();
		for (ChapterInfo c : courses) {
			DownloadItem d = c.getCwares().get(0);
			rows.add(Arrays.asList(c.getCourseId(), c.getCourseName(), c.getTitle(), c.getSid(), c.getStudyMemo(),
					d.getCwId(), d.getCwareId(), d.getCwareName(), d.getFileType(), d.getStudyTime(),
					d.getPathUrl(), d.getCourseId()).toString());
		}
		return rows;
	}

	@Test
	public void coursesWithCoursewaresReadBackOfflineInTheSameRoles() throws Exception {
		// Loading online twice before the offline query shows that the second load adds no rows.
		load(new ListLoader<ChapterInfo>(RequestType.REQUEST_COURSE));
		List<ChapterInfo> online = load(new ListLoader<ChapterInfo>(RequestType.REQUEST_COURSE));
		List<ChapterInfo> offline = load(new ListLoader<ChapterInfo>(QueryType.QUERY_COURSE));
		assertEquals(2, offline.size());
		assertEquals(rows(online), rows(offline));
		assertTrue(rows(offline).contains(Arrays.asList("C2015", "2015年会计人员继续教育", "2015/12/31", "S2015",
				"请在2015年12月31日前完成全部课件的学习", "C2015-101", "CW101", "企业会计准则解读", "1", "1200",
				"http://v.videohost.example:8080/cware/101/", "C2015").toString()));
		// The courseware that is not opened is listed online but not stored.
		assertEquals(2, online.get(0).getCwares().size());
		assertEquals(2, offline.get(0).getCwares().size() + offline.get(1).getCwares().size());
	}

	@Test
	public void anAnswerThatFailsMidwayKeepsWhatWasStored() throws Exception {
		load(new ListLoader<ChapterInfo>(RequestType.REQUEST_COURSE));
		Set<String> stored = rows(load(new ListLoader<ChapterInfo>(QueryType.QUERY_COURSE)));
		// The raw answer is fetched from the same URL the loader builds and read whole, since the
		// \A delimiter makes next return the entire stream.
		byte[] answer = new Scanner(new URL(new UrlBuilder(app).buildUrl(RequestType.REQUEST_COURSE)).openStream(),
				"UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
		try {
			// Only the first half of the bytes is parsed, and any RuntimeException is ignored. The
			// query that follows must return exactly the rows stored before.
			ResponseParser.getInstance().parserFor(RequestType.REQUEST_COURSE).parse(app, null,
					new ByteArrayInputStream(answer, 0, answer.length / 2));
		} catch (RuntimeException failedLoad) {
		}
		assertEquals(stored, rows(load(new ListLoader<ChapterInfo>(QueryType.QUERY_COURSE))));

		// The second chapter comes without its video list.
		String ret = "{\"chapterlist\":[{\"chapterid\":\"CH1\",\"videoChapterList\":[{\"NodeID\":\"1001\"}]},"
				+ "{\"chapterid\":\"CH2\"}]}";
		// ret is encoded with CryptoUtils as the server sends it. Because the second chapter has
		// no video list, parseChapters returns null and stores no videos at all, not even those of
		// the first chapter.
		assertNull(ChapterParser.parseChapters(app, "C2015-101", "CW101",
				"{\"code\":1,\"ret\":\"" + CryptoUtils.encode(ret.getBytes("UTF-8")) + "\"}"));
		assertEquals(0, StudyDataDao.countVideos("C2015-101"));
	}

	private static List<String> roles(VideoDetail video) {
		return Arrays.asList(video.getName(), video.getFileName(), video.getChapterId(), video.getCwId(),
				video.getVideoUrl(), video.getAudioUrl());
	}

	@Test
	public void chaptersAndVideosAreStoredOnceAndReadBackForThePlayer() throws Exception {
		String json = new Scanner(new URL("http://api.example/mapi/school/course/getVideoChapter?cwID=101")
				.openStream(), "UTF-8").useDelimiter("\\A").next();
		// The chapters are parsed twice, so the count of three shows that videos are not stored
		// again.
		ChapterParser.parseChapters(app, "C2015-101", "CW101", json);
		List<VideoChapter> parsed = ChapterParser.parseChapters(app, "C2015-101", "CW101", json);
		assertEquals(2, parsed.size());
		assertEquals(3, StudyDataDao.countVideos("C2015-101"));

		// The chapters are read back both directly from StudyDataDao and through the
		// QUERY_VIDEOCHAPTER loader keyed by the cwId, and both must match the parse.
		List<VideoChapter> stored = StudyDataDao.getChapters(app, "C2015-101");
		ListLoader<VideoChapter> query = new ListLoader<VideoChapter>(QueryType.QUERY_VIDEOCHAPTER);
		query.setConfig(new RequestInfo.Builder().setKey("C2015-101").build());
		List<VideoChapter> played = load(query);
		for (List<VideoChapter> chapters : Arrays.asList(stored, played)) {
			// Chapters come back in descending order.
			assertEquals("CH1011", chapters.get(1).getChapterId());
			assertEquals("C2015-101", chapters.get(1).getCwId());
			assertEquals(roles(parsed.get(0).getVideos().get(1)), roles(chapters.get(1).getVideos().get(1)));
		}
		assertEquals(Arrays.asList("第二讲 会计要素", "1002", "CH1011", "C2015-101",
				"http://v.videohost.example:8080/video/101/1002.mp4"), roles(played.get(1).getVideos().get(1))
				.subList(0, 5));
		// getCwareId is checked only on the list read directly from StudyDataDao.
		assertEquals("CW101", stored.get(1).getVideos().get(1).getCwareId());
		// The stored length of video 1002 reads back as 12 minutes.
		assertEquals(12, StudyDataDao.getVideoLengthMinutes("C2015-101", "1002"));
	}

	@Test
	public void pointsAndTheirQuestionsReachThePlayer() throws Exception {
		// REQUEST_POINT takes its key and title from its static info field, so that field is set
		// before the loader builds its request.
		RequestType.REQUEST_POINT.info = new RequestInfo.Builder().setKey("C2015-101")
				.setTitle(AppPreferences.getAgentId()).build();
		RequestLoader<Map<String, Object>> points = new RequestLoader<Map<String, Object>>(RequestType.REQUEST_POINT);
		Done done = new Done();
		points.addListener(done);
		points.reload();
		done.await();
		// As VideoFragment stores them.
		for (Object o : (List<?>) points.getData().get("points")) {
			StudyRecord record = (StudyRecord) o;
			// Inserting or updating by point id keeps one knowledge row per point.
			if (!StudyDataDao.hasKnowledge(record.getPointId())) {
				StudyDataDao.insertKnowledge(record);
			} else {
				StudyDataDao.updateKnowledge(record);
			}
		}
		String vid = StringUtils.normalize("1001");
		// Video 1001 has one point, at time 120, which maps to point 501 with a back time of 60.
		assertEquals(Arrays.asList(120), StudyDataDao.getKnowledgePointTimes(vid));
		assertEquals("501", StudyDataDao.getPointId(vid, "120"));
		assertEquals(60, StudyDataDao.getBackTime(vid, "501"));

		// The loader is built only for its effect of fetching and storing point 501's questions.
		// The test then waits until at least two question ids appear.
		new PointTestLoader(app, vid, "C2015-101");
		AppTestSupport.idleUntil("the point's questions", () -> StudyDataDao.getQuestionIds("501").size() >= 2);
		assertEquals(Arrays.asList(70001, 70002), StudyDataDao.getQuestionIds("501"));
		UserInfo question = StudyDataDao.getQuestion(70002);
		// Question 70002 is read back with its point and question fields in the order listed.
		assertEquals(Arrays.asList("会计准则体系", "3001", "2", "70002", "3", "Y", "2"), Arrays.asList(
				question.getPointTitle(), question.getForumId(), question.getPointNum(), question.getQuestionId(),
				question.getQuestionType(), question.getAnswer(), question.getOptionCount()));
	}
}
