package com.obdera.chinaacc.jijiao.pad.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.pad.model.UserInfo;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;

/**
 * 试题数据库管理
 * 
 */
public class QuestionDao {

	/**
	 * 判断试题是否存在
	 * 
	 * @param tid
	 *            试题ID
	 * @return
	 */
	public static boolean hasQuestions(String tid) {
		String sql = "select _id from QUESTIONS where TID = ?";
		Cursor cur = DbHelper.getInstance().rawQuery(sql,
				new String[] { String.valueOf(tid) });
		// True if any row already has this TID.
		boolean result = cur.getCount() > 0;
		cur.close();
		return result;
	}

	/**
	 * 保存试题详情
	 * 
	 * @param question
	 *            试题小题
	 * @param pointId
	 *            知识点ID
	 */
	public static void saveQuestion(UserInfo question, String pointId) {
		// Each getter fills the question column of its name, for example getQuestionId fills TID
		// and getQuestionType TClass. The insert does not check for an existing TID.
		ContentValues values = new ContentValues();
		values.put("PointTitle", question.getPointTitle());
		values.put("ForumID", question.getForumId());
		values.put("PointNum", question.getPointNum());
		values.put("PointID", pointId);
		values.put("TID", question.getQuestionId());
		values.put("TClass", question.getQuestionType());
		values.put("TContent", question.getContent());
		values.put("TAnswer", question.getAnswer());
		values.put("TAnaly", question.getAnalysis());
		values.put("TSelNum", question.getOptionCount());
		DbHelper.getInstance().insert("QUESTIONS", null, values);
	}

	/**
	 * 获取一个视频的所有知识点
	 * 
	 * @param vid
	 *            视频ID
	 * @return
	 */
	public static ArrayList<Integer> getPointIds(String vid) {
		ArrayList<Integer> pids = new ArrayList<Integer>();
		String sql = "select PointID from KNOWLEDGE where VideoID =? ";
		Cursor cur = DbHelper.getInstance().rawQuery(sql, new String[] { vid });
		while (cur.moveToNext()) {
			pids.add(cur.getInt(0));
		}
		cur.close();
		return pids;
	}

	/*
	 * 根据视频和知识点获取试题ID
	 */
	public static String getTestId(String vid, String pid) {
		// Returns "0" when nothing matches; when several rows match, only the first is used.
		String testId = "0";
		String sql = "select TestID from KNOWLEDGE where VideoID = ? and PointID = ?";
		Cursor cursor = DbHelper.getInstance().rawQuery(sql,
				new String[] { vid, pid });
		while (cursor.moveToNext()) {
			testId = cursor.getString(cursor.getColumnIndex("TestID"));
			break;
		}
		cursor.close();
		return testId;
	}
}
