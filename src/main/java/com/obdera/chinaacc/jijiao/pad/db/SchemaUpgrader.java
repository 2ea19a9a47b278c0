/*
 * Opens the app's SQLite file and creates its tables from a fixed list of column definitions.
 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored version is
 * below DB_VERSION. Both run the same CREATE TABLE IF NOT EXISTS loop, so tables already present
 * are left exactly as they are. A new table therefore needs a new entry in TABLES plus a higher
 * DB_VERSION, so that installed databases reach onUpgrade.
 */
package com.obdera.chinaacc.jijiao.pad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables that the DAOs and the exam DAO read and write. SplashActivity hands it to
 * BaseSplashActivity.runUpgrade, which opens the database through it.
 */
public class SchemaUpgrader extends SQLiteOpenHelper {

	/**
	 * The file name under the app's database directory; changing it opens a fresh, empty database
	 * instead of reusing the old file.
	 */
	private static final String DB_NAME = "jijiao.db";

	/**
	 * Raising this number makes each existing database run onUpgrade on its next open, which here
	 * only adds missing tables.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Each entry is a table name followed by its parenthesised column list, appended to "CREATE
	 * TABLE IF NOT EXISTS " in onCreate, so every entry must be valid SQL in that position. IF NOT
	 * EXISTS skips tables that already exist, so editing the columns of an entry does not change a
	 * table already on a device.
	 */
	private static final String[] TABLES = {
			// 课程、课件及用户关系
			"COURSE_COURSE (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, name TEXT, sid TEXT)",
			"COURSE_USER_COURSE (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, courseId TEXT, enddate TEXT, studyMemo TEXT)",
			"COURSE_CWARE (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, name TEXT, cwareId TEXT, cwId TEXT, pathurl TEXT, pointOpenMode TEXT)",
			"COURSE_USER_CWARE (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, courseId TEXT, cwId TEXT, studyTime INTEGER)",
			// 章节、视频及下载
			"course_chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, cwid TEXT, chapterid TEXT, chaptername TEXT, sequence INTEGER)",
			"COURSE_VIDEO (_id INTEGER PRIMARY KEY AUTOINCREMENT, vid TEXT, name TEXT, length INTEGER, audiourl TEXT, videourl TEXT, chapterid TEXT, cwareid TEXT, cwId TEXT, sequence INTEGER)",
			"COURSE_DOWNLOAD (_id INTEGER PRIMARY KEY AUTOINCREMENT, cwareID TEXT, cwID TEXT, videoid TEXT, mediatype INTEGER, uid TEXT, saveDir TEXT, isdownload INTEGER, downloadsize INTEGER, size INTEGER)",
			// 学习记录
			"COURSE_RESULT_ALL (_id INTEGER PRIMARY KEY AUTOINCREMENT, vid INTEGER, cwId TEXT, time INTEGER, uid TEXT, createTime TEXT)",
			"COURSE_RESULT_NEW (_id INTEGER PRIMARY KEY AUTOINCREMENT, vid INTEGER, cwID TEXT, time INTEGER, uid TEXT, createTime TEXT)",
			"COURSE_VIDEO_POSITION (_id INTEGER PRIMARY KEY AUTOINCREMENT, vid INTEGER, cwID TEXT, position INTEGER, uid TEXT)",
			// 知识点及随堂考
			"KNOWLEDGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, PointID INTEGER, VideoID TEXT, PointName TEXT, PointTime INTEGER, BackTime INTEGER, TestID TEXT)",
			"QUESTIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, TID INTEGER, TClass TEXT, TContent TEXT, TAnswer TEXT, TAnaly TEXT, TSelNum TEXT, PointTitle TEXT, ForumID TEXT, PointNum TEXT, PointID INTEGER)",
			"EXAMUPLOAD (_id INTEGER PRIMARY KEY AUTOINCREMENT, PointTitle TEXT, ForumID TEXT, PointNum TEXT, MemberID TEXT, TID TEXT, UID TEXT, IsTrue TEXT, TAnswer TEXT, LastTime TEXT, SCID TEXT, TestID TEXT)",
			// 地区及登录方式
			"BASE_PROVINCE (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, code TEXT, title TEXT, exam TEXT, simulation TEXT)",
			"BASE_REGION (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, rid TEXT, code TEXT, title TEXT, exam TEXT, simulation TEXT)",
			"BASE_USER_LOGIN (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, memo TEXT, agentId TEXT, loginTypeID TEXT, LockScreenSecond TEXT, StudyMemo TEXT, loginUrl TEXT)",
			"BASE_USER_FIELD (_id INTEGER PRIMARY KEY AUTOINCREMENT, loginTypeID TEXT, order1 INTEGER, type TEXT, value TEXT, name TEXT, uid TEXT)",
			// 考试
			"qz_question (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionid TEXT, content TEXT, answer TEXT, analysis TEXT, quesTypeID INTEGER, parentID TEXT, quesviewtype TEXT, limitminute TEXT, score REAL, optNum TEXT, createTime TEXT, lecture TEXT, status TEXT, splitScore TEXT, creator TEXT, modifyStatus TEXT, paperid TEXT)",
			"qz_question_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, score TEXT, correct_rate TEXT, cost_time TEXT, type INTEGER, create_time TEXT, exam_name TEXT, uid TEXT, sid TEXT)",
			"qz_member_fav_ques (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionID TEXT, userid TEXT)",
			"QZ_EXAM_PAPER (_id INTEGER PRIMARY KEY AUTOINCREMENT, examID TEXT, title TEXT, isCanExam TEXT, examTotalTime TEXT, moreInfo TEXT, ExamType TEXT, ExamMaxNum TEXT, UserExamNum TEXT, isContinue TEXT, ExamShuoming TEXT)" };

	public SchemaUpgrader(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables do not reference each other, so the order of statements does not matter. A
		// malformed entry makes execSQL throw, which aborts the open.
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
		}
	}

	/**
	 * oldVersion and newVersion are not read; every upgrade, from any version, does the same work.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables that are missing are created; existing ones keep their rows.
		onCreate(db);
	}
}
