/*
 * Reads and writes courseware data in the local database through DbHelper. COURSE_USER_CWARE links
 * a user and a course to a courseware, and COURSE_CWARE holds each courseware once. COURSE_CHAPTER
 * and COURSE_VIDEO hold chapters and videos, while COURSE_DOWNLOAD and COURSE_RESULT_ALL add
 * download state and study records. saveCourseCware always adds a link row but uses hasCware so
 * that a courseware row is written only the first time its cwId is seen. getChapters,
 * getLastStudyCware and getCwares turn joined query rows into model objects, and the two minute
 * methods sum stored seconds and round up to whole minutes.
 */
package com.obdera.chinaacc.jijiao.pad.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.KeyUtils;
import com.obdera.lib.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 课件
 *
 */
public class CourseCwareDao {

	/**
	 * 删除用户的课件关系
	 * 
	 * @param uid
	 */
	public static void deleteUserCwares(String uid) {
		// Removes only this user's link rows. Courseware, chapter and video rows stay in place for
		// other users, and hasCware still finds them.
		String where = "uid=? ";
		String[] ids = new String[] { uid };
		DbHelper.getInstance().delete("COURSE_USER_CWARE", where, ids);
	}

	/**
	 * 课件是否存在
	 * 
	 * @param cwId
	 */
	public static boolean hasCware(String cwId) {
		String sql = "select _id from course_cware where cwid = ?";
		Cursor cur = DbHelper.getInstance().rawQuery(sql,
				new String[] { cwId });
		// True when at least one COURSE_CWARE row has this cwId. saveCourseCware relies on this so
		// that it does not write a second courseware row.
		boolean result = cur.getCount() > 0;
		cur.close();
		return result;
	}

	/**
	 * 根据课件ID获取课程章节
	 * 
	 * @return
	 */
	public static List<VideoChapter> getChapters(String cid) {
		// The cid argument is matched against cwid in both queries, so callers pass a courseware
		// id here, not a course id.
		List<VideoChapter> data = new ArrayList<VideoChapter>();
		ArrayList<VideoDetail> videolist = null;

		// Chapters come back by descending sequence, while the videos inside each chapter are
		// ordered by ascending sequence.
		String sql = "select a.chapterid, a.chaptername, a.cwid from course_chapter as a where a.cwid = ? order by a.sequence desc";
		Cursor cur = DbHelper.getInstance().rawQuery(sql,
				new String[] { cid });
		while (cur.moveToNext()) {
			VideoChapter chapter = new VideoChapter();
			chapter.setChapterId(cur.getString((cur.getColumnIndex("chapterid"))));
			chapter.setChapterName(cur.getString(cur.getColumnIndex("chaptername")));
			chapter.setCwId(cur.getString(cur.getColumnIndex("cwid")));
			// One extra query runs per chapter. The left join keeps videos that have no
			// COURSE_DOWNLOAD row; for them isDownload and savedir read as null.
			String sql2 = "select a.vid,a.name,a.length,a.audiourl,a.videourl,a.chapterid,a.cwareid,a.cwId,b.isDownload,b.savedir from course_video as a left join COURSE_DOWNLOAD as b on a.vid=b.videoid and a.cwId=b.cwId  where a.cwId = ? and a.chapterid = ?  order by a.sequence";
			Cursor cur2 = DbHelper.getInstance().rawQuery(
					sql2, new String[] { cid, chapter.getChapterId() });
			videolist = new ArrayList<VideoDetail>();
			while (cur2.moveToNext()) {
				VideoDetail video = new VideoDetail();
				video.setFileName(cur2.getString(0));
				video.setName(cur2.getString(1));
				video.setDuration(cur2.getInt(2));
				// Stored audio and video URLs are decrypted with the key from KeyUtils. An empty
				// value and a failed decrypt both leave the URL as an empty string rather than
				// null.
				String audioUrl = cur2.getString(3);
				if (StringUtils.isNotEmpty(audioUrl)) {
					try {
						video.setAudioUrl(CryptoUtils.decrypt(
								KeyUtils.getKey(BaseApplication.context),
								audioUrl));
					} catch (Exception e) {
						e.printStackTrace();
						video.setAudioUrl("");
					}
				} else {
					video.setAudioUrl("");
				}
				String videoUrl = cur2.getString(4);
				if (StringUtils.isNotEmpty(videoUrl)) {
					try {
						video.setVideoUrl(CryptoUtils.decrypt(
								KeyUtils.getKey(BaseApplication.context),
								videoUrl));
					} catch (Exception e) {
						e.printStackTrace();
						video.setVideoUrl("");
					}
				} else {
					video.setVideoUrl("");
				}
				video.setChapterId(cur2.getString(5));
				video.setCwareId(cur2.getString(6));
				video.setCwId(cur2.getString(7));
				// A video counts as downloaded only when isDownload is 1 and a save directory is
				// stored. Otherwise status and path keep the defaults VideoDetail starts with.
				if (cur2.getInt(8) == 1 && !cur2.isNull(9)) {
					video.setStatus(1);
					video.setPath(cur2.getString(9));
				}
				videolist.add(video);
			}
			cur2.close();
			chapter.setVideos(videolist);
			data.add(chapter);
		}
		cur.close();
		return data;
	}

	/**
	 * 获取最后学习课件
	 * 
	 * @param courseId
	 *            课程ID
	 * @return
	 */
	public static DownloadItem getLastStudyCware(String uid, String courseId) {
		// Stays null when uid is null, when the user has no study record for this course, or when
		// a query throws.
		DownloadItem video = null;
		if (uid != null) {
			try {
				// Picks the single newest study record, by createTime, whose courseware is linked
				// to this user under the given course.
				String sql = "select a.cwId," + "a.vid from COURSE_RESULT_ALL"
						+ " as a inner join course_user_cware as b on"
						+ " a.uid=b.uid"
						+ " and a.cwId=b.cwId where a.uid = ? and b.courseid=? order by a.createTime desc limit 1";
				Cursor cur = DbHelper.getInstance().rawQuery(sql,
						new String[] { uid, courseId });
				if (cur.moveToFirst() && cur.getCount() > 0) {
					video = new DownloadItem();
					String cwId = cur.getString(0);
					// vid is read as an int and turned back into text, then passed through
					// StringUtils.encode. That encoded value is stored as the last video id and is
					// also used to match b.vid below.
					String vid = cur.getInt(1) + "";
					String videoId = StringUtils.encode("" + vid);
					video.setCwId(cwId);
					video.setLastVideoId(videoId);
					String sql2 = "select a.name,a.pathurl,"
							+ "a.cwareId,a.cid,b.name,b.chapterid from COURSE_CWARE as a inner join COURSE_VIDEO as b on a.cwId=b.cwId "
							+ " where a.cwId= ? and b.vid=?";
					Cursor cur2 = DbHelper
							.getInstance()
							.rawQuery(sql2, new String[] { cwId, videoId });
					// If no cware or video row matches, the item carries only cwId and the video's vid.
					if (cur2.moveToFirst() && cur2.getCount() > 0) {
						video.setCwareName(cur2.getString(0));
						video.setPathUrl(cur2.getString(1));
						video.setCwareId(cur2.getString(2));
						video.setCourseId(cur2.getString(3));
						video.setLastVideoName(cur2.getString(4));
						video.setLastChapterId(cur2.getString(5));
					}
					cur2.close();
				}
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return video;
	}

	/**
	 * 保存课件用户关系和课件信息
	 * 
	 * @param uid
	 * @param cware
	 */
	public static void saveCourseCware(String uid, DownloadItem cware) {
		// The link row is inserted on every call, with no check for an existing uid and cwId pair.
		ContentValues cv = new ContentValues();
		cv.put("courseId", cware.getCourseId());
		cv.put("cwId", cware.getCwId());
		cv.put("uid", uid);
		cv.put("studyTime", cware.getStudyTime());
		DbHelper.getInstance().insert("COURSE_USER_CWARE", null, cv);

		// 课件信息
		if (!hasCware(cware.getCwId())) {
			ContentValues cv2 = new ContentValues();
			cv2.put("cid", cware.getCourseId());
			cv2.put("name", cware.getCwareName());
			cv2.put("cwareId", cware.getCwareId());
			cv2.put("cwId", cware.getCwId());
			cv2.put("pathurl", cware.getPathUrl());
			cv2.put("pointOpenMode", cware.getPointOpenMode());
			DbHelper.getInstance().insert("COURSE_CWARE", null, cv2);

		}

	}

	/**
	 * 获取课件信息
	 * 
	 * @param uid
	 *            参数
	 * @param cid
	 *            参数
	 * @return
	 */
	public static List<DownloadItem> getCwares(String uid, String cid) {
		List<DownloadItem> data = new ArrayList<DownloadItem>();
		try {
			// Although written as a left join, the a.uid test in WHERE keeps only coursewares that
			// have a link row for this user.
			String sql = "select b.cid as courseid,b.cwareid as cwareid,b.cwid as cwid ,b.pathurl as pathurl,b.name as name,a.studytime "
					+ " from course_cware as b left join course_user_cware as a on "
					+ " b.cwid=a.cwid where b.cid = ? and a.uid=?";
			Cursor cur = DbHelper.getInstance().rawQuery(sql,
					new String[] { cid, uid });
			// studytime comes from the user's link row; every other field comes from COURSE_CWARE.
			if (cur.moveToFirst() && cur.getCount() > 0) {
				do {
					DownloadItem item = new DownloadItem();
					item.setCourseId(cur.getString(0));
					item.setCwareId(cur.getString(1));
					item.setCwId(cur.getString(2));
					item.setPathUrl(cur.getString(3));
					item.setCwareName(cur.getString(4));
					// Only opened coursewares (mobileopen "1") are saved, so every one read back is open.
					item.setFileType("1");
					item.setStudyTime(cur.getString(5));
					data.add(item);
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 获取课件总时间
	 * 
	 * @param cwId
	 *            课件ID
	 * @return
	 */
	public static int getTotalMinutes(String cwId) {
		int totalSecond = 0;
		// Sums the stored length of every video in the courseware, in seconds, before rounding to
		// minutes.
		String sql = "select sum(length) as length from COURSE_VIDEO where cwId=?";
		Cursor cur = DbHelper.getInstance().rawQuery(sql,
				new String[] { cwId });
		if (cur != null) {
			if (cur.moveToFirst())
				totalSecond = cur.getInt(cur.getColumnIndex("length"));
		}
		// Scale 0 with ROUND_UP counts any partial minute as a whole one: 61 s
		// gives 2, 120 s gives 2, 0 s gives 0.
		int totalMin = new BigDecimal(totalSecond)
				.divide(new BigDecimal(60), 0, BigDecimal.ROUND_UP).intValue();
		cur.close();
		return totalMin;
	}

	/**
	 * 获取学习时间
	 * 
	 * @param cwId
	 *            课件ID
	 * @return
	 */
	public static int getStudyMinutes(String uid, String cwId) {
		int studyMin = 0;
		try {
			// A null uid skips the query and returns 0. Any exception is swallowed, leaving
			// whatever minutes were computed up to that point.
			if (uid != null) {
				int studySecond = 0;
				String sql = "select sum(time) as time from COURSE_RESULT_All where cwId=? and uid=?";
				Cursor cur = DbHelper.getInstance().rawQuery(sql,
						new String[] { cwId, uid });
				if (cur != null) {
					if (cur.moveToFirst())
						studySecond = cur.getInt(cur.getColumnIndex("time"));
				}
				// Uses the same round-up rule as getTotalMinutes, so 90 seconds of study gives 2
				// minutes.
				studyMin = new BigDecimal(studySecond).divide(
						new BigDecimal(60), 0, BigDecimal.ROUND_UP).intValue();
				cur.close();
			}
		} catch (Exception e) {
		}
		return studyMin;
	}

}
