/*
 * Reads and writes the local exam tables through the shared DbHelper: questions in qz_question,
 * papers in QZ_EXAM_PAPER, attempt records in qz_question_record and favourites in
 * qz_member_fav_ques. All methods are static and keep no state, and each query closes its own
 * cursor before returning. The two save methods work as upserts keyed by question or exam id.
 * queryQuestionIds supplies the ordered ids that ExamQuestionBuilder turns into questions.
 * insertRecord writes the rows that queryRecords later lists newest first.
 */
package com.obdera.chinaacc.jijiao.pad.exam.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamRecord;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamResult;
import com.obdera.chinaacc.jijiao.pad.exam.bean.QuestionBuilder;
import com.obdera.chinaacc.jijiao.pad.exam.util.TimeAgoFormatter;
import com.obdera.frame.db.DbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamDao {
	/**
	 * Returns a builder filled from the first matching row, reading columns by index in the order
	 * of the select list, so adding or reordering a column means shifting every index below. When
	 * no row matches, the builder comes back unfilled rather than null.
	 */
	public static QuestionBuilder queryQuestion(String qid) {
		String sql = "select questionid,content,answer,analysis,quesTypeID,parentID,"
				+ "quesviewtype,limitminute,score,optNum"
				+ " from qz_question where" + " questionID = ?";
		Cursor c = DbHelper.getInstance().rawQuery(sql, new String[] { qid });
		QuestionBuilder builder = new QuestionBuilder();
		String temp = "";
		if (c.moveToNext()) {
			temp = c.getString(0);
			builder.setQuestionId(temp);

			temp = c.getString(1);
			builder.setContent(temp);
			temp = c.getString(2);
			builder.setAnswer(temp);
			temp = c.getString(3);
			builder.setAnalysis(temp);
			int quesTypeId = c.getInt(4);
			builder.setQuesTypeId(quesTypeId);
			temp = c.getString(5);
			builder.setParentId(temp);
			temp = c.getString(6);
			builder.setQuesViewType(temp);
			temp = c.getString(7);
			builder.setLimitMinute(temp);
			float score = c.getFloat(8);
			builder.setScore(score);
			temp = c.getString(9);
			builder.setOptNum(temp);
		}
		c.close();
		return builder;
	}

	/**
	 * Works as an upsert: it tries an update on questionid first and inserts only when no row
	 * changed, so saving the same question twice leaves one row. The id is concatenated with an
	 * empty string to make it a string where-argument.
	 */
	public static void saveQuestion(QuestionBuilder question) {
		String[] params = { question.getQuestionId() + "" };
		ContentValues values = new ContentValues();
		values.put("quesTypeID", question.getQuesTypeId());
		values.put("createTime", question.getCreateTime());
		values.put("limitMinute", question.getLimitMinute());
		values.put("lecture", question.getLecture());
		values.put("status", question.getStatus());
		values.put("questionid", question.getQuestionId());
		values.put("answer", question.getAnswer());
		values.put("score", question.getScore());
		values.put("splitScore", question.getSplitScore());
		values.put("creator", question.getCreator());
		values.put("content", question.getContent());
		values.put("modifyStatus", question.getModifyStatus());
		values.put("parentID", question.getParentId());
		values.put("quesViewType", question.getQuesViewType());
		values.put("optNum", question.getOptNum());
		values.put("paperid", question.getPaperId());
		values.put("analysis", question.getAnalysis());
		int row = DbHelper.getInstance().update("qz_question", values, "questionid= ?",
				params);
		if (row <= 0) {
			DbHelper.getInstance().insert("qz_question", null, values);
		}
	}

	/**
	 * Ids come back ordered by quesTypeID, and buildQuestions uses each id's position in this list
	 * as the question index. A paper with no questions gives an empty list.
	 */
	public static ArrayList<String> queryQuestionIds(String paperId) {
		ArrayList<String> qids = new ArrayList<String>();
		String[] params = { paperId };
		Cursor c = DbHelper
				.getInstance()
				.rawQuery("select questionid from qz_question where paperid = ?"
						+ " order by quesTypeID", params);
		while (c.moveToNext()) {
			String temp = c.getString(0);
			qids.add(temp);
		}
		c.close();
		return qids;
	}

	/**
	 * Newest records come first. create_time is written by insertRecord as fixed-width yyyy-MM-dd
	 * HH:mm:ss text, so sorting the strings matches sorting the times.
	 */
	public static List<ExamRecord> queryRecords(String uid, String sid) {
		List<ExamRecord> list = new ArrayList<ExamRecord>();
		String[] params = { uid, sid };
		Cursor c = DbHelper
				.getInstance()
				.rawQuery("select score,correct_rate,cost_time,type,create_time,exam_name"
						+ " from qz_question_record where uid=? and sid=?"
						+ " order by create_time desc ", params);
		while (c.moveToNext()) {
			ExamRecord record = new ExamRecord();
			String temp = c.getString(0);
			record.setScore(temp);
			temp = c.getString(1);
			record.setCorrectRate(temp);
			temp = c.getString(2);
			record.setCostTime(temp);
			int type = c.getInt(3);
			record.setType(type);
			temp = c.getString(4);

			// The stored timestamp is replaced by the output of TimeAgoFormatter.formatTimeAgo
			// before it reaches the record, so callers never see the raw column value.
			temp = TimeAgoFormatter.formatTimeAgo(temp);
			record.setCreateTime(temp);
			temp = c.getString(5);
			record.setExamName(temp);
			list.add(record);

		}
		c.close();
		return list;
	}

	/**
	 * Returns false only when something in the block throws. The type is stored as text, and
	 * create_time is the device's current local time in the format that queryRecords relies on for
	 * ordering.
	 */
	public static boolean insertRecord(ExamResult r, String uid, String sid) {
		boolean flag = true;
		try {
			ContentValues values = new ContentValues();
			values.put("score", r.getScore());
			values.put("correct_rate", r.getCorrectRate());
			values.put("cost_time", r.getCostTime());
			values.put("type", r.getType() + "");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			values.put("create_time", sdf.format(new Date()));
			values.put("exam_name", r.getExamName());

			values.put("uid", uid);
			values.put("sid", sid);

			DbHelper.getInstance().insert("qz_question_record", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * True when at least one row matches both the question and the user id. Any exception during
	 * the query counts as not a favourite.
	 */
	public static boolean isFavorite(String questionId, String userId) {
		boolean isFavorite = true;
		try {
			String[] params = new String[] { questionId, userId };
			String sql = "select _id from qz_member_fav_ques where questionID = ? and userid = ?";
			Cursor c = DbHelper.getInstance().rawQuery(sql, params);
			int size = c.getCount();
			if (size <= 0) {
				isFavorite = false;
			}
			c.close();
		} catch (Exception e) {
			isFavorite = false;
			e.printStackTrace();
		}

		return isFavorite;
	}

	/**
	 * Uses the same update-then-insert upsert as saveQuestion, keyed by examID, so repeated saves
	 * of one paper keep a single row.
	 */
	public static void saveExamPaper(ExamPaper exam) {
		String[] params = { exam.getExamId() + "" };
		ContentValues values = new ContentValues();
		values.put("examID", exam.getExamId());
		values.put("title", exam.getTitle());
		values.put("isCanExam", exam.getIsCanExam());
		values.put("examTotalTime", exam.getExamTotalTime());
		values.put("moreInfo", exam.getMoreInfo());
		values.put("ExamType", exam.getExamType());
		values.put("ExamMaxNum", exam.getExamMaxNum());
		values.put("UserExamNum", exam.getUserExamNum());
		values.put("isContinue", exam.getIsContinue());
		values.put("ExamShuoming", exam.getExamShuoming());
		int row = DbHelper.getInstance().update("QZ_EXAM_PAPER", values, "examID= ?",
				params);
		if (row <= 0) {
			DbHelper.getInstance().insert("QZ_EXAM_PAPER", null, values);
		}
	}

}
