/*
 * Stores a user's courses in the local database. COURSE_USER_COURSE links a user to a course with
 * its end date and memo, and COURSE_COURSE holds each course once. saveCourse writes the link on
 * every call but writes the course row only when hasCourse finds none. getCourses joins both
 * tables and fills each course's courseware list through CourseCwareDao.getCwares.
 */
package com.obdera.chinaacc.jijiao.pad.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表
 * 
 */
public class CourseDao {

	// COURSE_USER_COURSE 关联关系表
	/**
	 * 保存用户课程关系和课程数据
	 * 
	 * @param data
	 */
	public static void saveCourse(ChapterInfo data) {
		final String uid = data.getUserId();
		final String cid = data.getCourseId();
		// The course's end date travels in the title field, and getCourses puts enddate back with
		// setTitle, so the two places must change together.
		final String endDate = data.getTitle();
		final String memo = data.getStudyMemo();

		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("courseId", cid);
		// 课程购买过期时间
		cv.put("enddate", endDate);
		// 课程memo字段
		cv.put("studyMemo", memo);

		DbHelper.getInstance()
				.insert("COURSE_USER_COURSE", null,
						cv);
		// 课程信息
		if (!hasCourse(cid)) {
			ContentValues cv2 = new ContentValues();
			cv2.put("cid", cid);
			cv2.put("name", data.getCourseName());
			cv2.put("sid", data.getSid());
			DbHelper.getInstance().insert("COURSE_COURSE", null,
					cv2);

		}
	}

	/**
	 * 获取课程
	 * 
	 * @param uid
	 *            用户ID
	 * @return
	 */
	public static List<ChapterInfo> getCourses(String uid) {
		final List<ChapterInfo> data = new ArrayList<ChapterInfo>();
		// String.valueOf turns a null uid into the literal text "null", and that text is what gets
		// queried.
		String sql = "select a.cid,a.name ,b.enddate ,a.sid ,b.studyMemo from course_course as a inner join course_user_course as b on a.cid = b.courseid  where b.uid = ?";
		Cursor cur = DbHelper.getInstance().rawQuery(sql,
				new String[] { String.valueOf(uid) });

		if (cur.getCount() > 0 && cur.moveToFirst()) {
			do {
				ChapterInfo chapter = new ChapterInfo();
				final String cid = cur.getString(0);
				chapter.setCourseId(cid);
				chapter.setCourseName(cur.getString(1));
				chapter.setTitle(cur.getString(2));
				chapter.setUserId(uid);
				chapter.setSid(cur.getString(3));
				chapter.setStudyMemo(cur.getString(4));
				// Each course triggers its own courseware query, so the cost grows with the number
				// of courses.
				chapter.setCwares(CourseCwareDao.getCwares(uid, cid));
				data.add(chapter);

			} while (cur.moveToNext());
		}
		cur.close();
		return data;
	}

	/**
	 * 删除用户的课程关系
	 * 
	 * @param uid
	 */
	public static void deleteUserCourses(String uid) {
		String where = "uid=? ";
		String[] ids = new String[] { uid };
		// Deletes only the link rows. COURSE_COURSE rows stay, and hasCourse keeps returning true
		// for them.
		DbHelper.getInstance().delete("COURSE_USER_COURSE", where, ids);
	}

	/**
	 * 课程是否存在
	 * 
	 * @param cid
	 *            课程ID
	 */
	public static boolean hasCourse(String cid) {
		String sql = "select _id from course_course where cid = ?";
		Cursor cur = DbHelper.getInstance().rawQuery(sql,
				new String[] { String.valueOf(cid) });
		boolean result = cur.getCount() > 0;
		cur.close();
		return result;
	}

}
