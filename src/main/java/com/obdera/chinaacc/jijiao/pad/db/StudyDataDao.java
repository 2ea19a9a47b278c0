/*
 * Static helpers that read and write the app's local database through the shared
 * DbHelper.getInstance() object. They cover quiz answers waiting for upload, login options, study
 * time and play results, saved play positions, course chapters and videos, knowledge points and
 * downloads. The save methods for chapters and videos try an update and insert only when no row
 * changed. getChapters reads back the same columns that saveCourseVideo writes and decrypts the
 * URLs that saveCourseVideo encrypted, both with KeyUtils.getKey(context). For an upload, take
 * getLastExamUploadId first, then read with queryExamUploads, then call deleteExamUploads with
 * that id, so rows saved in the meantime are kept.
 */
package com.obdera.chinaacc.jijiao.pad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.pad.model.CourseDetail;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.chinaacc.jijiao.pad.model.Option;
import com.obdera.chinaacc.jijiao.pad.model.StudyRecord;
import com.obdera.chinaacc.jijiao.pad.model.UserInfo;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.chinaacc.jijiao.pad.widget.StudyProgressWidget;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.KeyUtils;
import com.obdera.lib.util.StringUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields and every method is static, so all callers share the same database object and
 * nothing here has to be set up before a call.
 */
public class StudyDataDao {
    /**
     * 获取记录知识点答题情况的表数据
     * 
     * @param uid
     */
    public static Cursor queryExamUploads(String uid) {
        // Returns the open Cursor as is, so the caller must close it. The columns come in this
        // fixed order, and code that reads them by index depends on it.
        String sql = "select PointTitle,ForumID,SCID,TestID,PointNum,TID,TAnswer,IsTrue,"
                + "LastTime from EXAMUPLOAD  where uid = ?";
        return DbHelper.getInstance().rawQuery(sql, new String[] { uid });
    }

    /**
     * 删除记录知识点答题情况的表中数据
     * 
     * @param uid
     * @param lastId 已上传的最后一条数据的_id，之后存入的数据保留
     */
    public static void deleteExamUploads(final String uid, final int lastId) {
        // Deletes only rows with _id up to lastId. For example, if getLastExamUploadId returned 42
        // before the upload and row 43 was added during it, row 43 stays for the next run.
        DbHelper.getInstance().execSQL("delete from EXAMUPLOAD where uid = ? and _id <= ?", new Object[] { uid, lastId });
    }

    /**
     * 记录知识点答题情况的表中该用户最后一条数据的_id，没有数据时为0
     * 
     * @param uid
     */
    public static int getLastExamUploadId(final String uid) {
        // An aggregate such as max() gives a single row even when no rows match, with NULL as its
        // value, so the ternary's 0 covers only a cursor that has no row at all.
        Cursor cursor = DbHelper.getInstance().rawQuery("select max(_id) from EXAMUPLOAD where uid = ?",
                new String[] { uid });
        int lastId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return lastId;
    }

    /**
     * 根据cwareid获取cwId
     * 
     * @param cwareId
     */
    public static String getCwIdByCwareId(String cwareId) {
        // Starts as "" so a cwareId with no match gives an empty string, not null.
        String cwId = "";
        Cursor cursor = DbHelper.getInstance().rawQuery(
                "select cwId from course_video where cwareid =? ",
                new String[] { cwareId });
        // When several course_video rows share the cwareid, the loop overwrites cwId on each row,
        // so the last row read wins.
        while (cursor.moveToNext()) {
            cwId = cursor.getString(0);
        }
        cursor.close();
        return cwId;
    }

    /**
     * 
     * 获取登陆方式相关的字段
     * 
     * @param type
     */
    public static List<Option> getUserFields(String type) {
        // The result is never null: it is an empty list when the login type has no fields, and the
        // caller can iterate it directly.
        List<Option> fields = new ArrayList<Option>();
        // DISTINCT covers the whole selected row and not only name, so two rows with the same name
        // but a different order1, type, value or uid both come back. Rows are sorted by order1.
        String sql = "select distinct(name),order1,type ,value,uid from BASE_USER_FIELD where loginTypeID=?"
                + " order by order1 asc";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, new String[] { type });
        Logger.log("info", "登录方式的sql:" + sql);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            fields = new ArrayList<Option>();
            do {
                Option field = new Option();
                // Columns go to Option fields as follows: order1 to subtitle, type to title, value
                // to remark, name to content and uid to code. Anything that reads these Options
                // depends on this mapping.
                field.setSubtitle(cursor
                        .getString(cursor.getColumnIndex("order1")));
                field.setTitle(cursor.getString(cursor.getColumnIndex("type")));
                field.setRemark(cursor.getString(cursor.getColumnIndex("value")));
                field.setContent(cursor.getString(cursor.getColumnIndex("name")));
                field.setCode(cursor.getString(cursor.getColumnIndex("uid")));
                Logger.log("info", "获取本地登录方式的field已错误:" + field.toString());
                fields.add(field);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return fields;
    }

    /**
     * 
     * 获取登录方法
     * 
     * @param agentid
     */
    public static List<CourseDetail> getUserLogins(final String agentid) {
        // Stays null when the agent has no login rows. Unlike getUserFields, callers must check
        // for null before they iterate.
        List<CourseDetail> userLogins = null;
        String sql = "select * from BASE_USER_LOGIN where agentId=?";
        Logger.log("info", sql);
        Cursor loginCursor = DbHelper.getInstance().rawQuery(sql, new String[] { agentid });
        if (loginCursor.getCount() > 0 && loginCursor.moveToFirst()) {
            userLogins = new ArrayList<CourseDetail>();
            do {
                CourseDetail loginType = new CourseDetail();
                // Columns map to CourseDetail fields: name to typeName, memo to loginMemo, StudyMemo
                // to studyMemo, loginUrl, LockScreenSecond and loginTypeID to the fields of their names.
                loginType.setTypeName(loginCursor.getString(loginCursor
                        .getColumnIndex("name")));
                loginType.setLoginMemo(loginCursor.getString(loginCursor
                        .getColumnIndex("memo")));
                loginType.setStudyMemo(loginCursor.getString(loginCursor
                        .getColumnIndex("StudyMemo")));
                loginType.setLoginUrl(loginCursor.getString(loginCursor
                        .getColumnIndex("loginUrl")));
                loginType.setLockScreenSecond(loginCursor.getString(loginCursor
                        .getColumnIndex("LockScreenSecond")));
                String loginTypeID = loginCursor.getString(loginCursor
                        .getColumnIndex("loginTypeID"));
                loginType.setLoginTypeId(loginTypeID);
                // Runs one more query for each login type to attach its fields, so n login types
                // cost n+1 queries.
                loginType.setOptions(getUserFields(loginTypeID));
                userLogins.add(loginType);
            } while (loginCursor.moveToNext());
        }
        loginCursor.close();
        return userLogins;
    }

    /**
     * 获取成绩
     */
    public static int getTotalResultTimeMinutes(String uid, String cwId) {
        // Adds up the time of every course_result_new row for this user and course. With no rows
        // the sum is NULL, not a row count of zero.
        String sql = "select sum(time) as time from course_result_new where uid = ? and cwId=?";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, new String[] { uid, cwId });
        int time = 0;
        if (cursor.moveToFirst()) {
            time = cursor.getInt(cursor.getColumnIndex("time"));
        }
        cursor.close();
        // ROUND_UP turns any leftover seconds into a whole extra minute: 0 gives 0, 60 gives 1, 61
        // gives 2 and 120 gives 2.
        time = new BigDecimal(time).divide(new BigDecimal(60), 0,
                BigDecimal.ROUND_UP).intValue();
        return time;
    }

    /**
     * 清除学习数据
     * 
     * @param uid
     */
    public static void deleteResultsByUid(final String uid) {
        // Removes every result row for the user. Afterwards hasResults is false and
        // getTotalResultTimeMinutes gives 0 for any course of that user.
        String sql = "delete from course_result_new where uid = ?";
        DbHelper.getInstance().execSQL(sql, new Object[] { uid });
    }

    /**
     * 获取当前用户对指定课程的学习时间
     * 
     * @param uid
     * @param cwId
     */
    public static int getStudyTime(final String uid, final String cwId) {
        // Returns the raw summed studyTime with no minute conversion, unlike the methods below. A
        // null uid skips the query and gives 0.
        int studyTime = 0;
        try {
            if (uid != null) {
                String sql = "select sum(studyTime) as time from COURSE_USER_CWARE where cwId=? and uid=?";
                Cursor cursor = DbHelper.getInstance().rawQuery(sql,
                        new String[] { cwId, uid });
                Logger.log(
                        "info",
                        "select sum(studyTime) as time from COURSE_USER_CWARE where cwId=? and "
                                + "uid=?uid:" + uid + "cwid:" + cwId);
                // Any exception, including one from the query, falls into the empty catch, so a
                // failed read also gives 0.
                if (cursor != null && cursor.moveToFirst()) {
                    studyTime = cursor.getInt(cursor.getColumnIndex("time"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return studyTime;
    }

    /**
     * 获取课件视频的总时长 按分钟
     * 
     * @param cwid
     */
    public static int getTotalVideoLengthMinutes(String cwid) {
        // Sums the lengths of all videos in the course before rounding. For example, videos of
        // 100, 200 and 300 give 600, which is 10 minutes, while a total of 610 gives 11.
        int totalVideoLength = 0;
        String sql = "select sum(length) as length from COURSE_VIDEO where cwId=?";
        Cursor videoLengthCursor = DbHelper.getInstance().rawQuery(sql, new String[] { cwid });
        if (videoLengthCursor != null && videoLengthCursor.moveToFirst()) {
            totalVideoLength = videoLengthCursor.getInt(videoLengthCursor
                    .getColumnIndex("length"));
        }
        // The conversion runs even when the cursor had no row, in which case 0 is converted to 0.
        int time = new BigDecimal(totalVideoLength).divide(new BigDecimal(60),
                0, BigDecimal.ROUND_UP).intValue();
        videoLengthCursor.close();
        return time;
    }

    /**
     * 获取视频的时间
     * 
     * @param cwid
     * @param vid
     */
    public static int getVideoLengthMinutes(String cwid, String vid) {
        int length = 0;
        // Only the first matching row is read if the same cwId and vid appear more than once.
        String sql = "select length from COURSE_VIDEO where cwId=? and vid=?";
        Cursor videoLengthCursor = DbHelper.getInstance().rawQuery(sql,
                new String[] { cwid, vid });
        if (videoLengthCursor != null && videoLengthCursor.moveToFirst()) {
            length = videoLengthCursor.getInt(videoLengthCursor
                    .getColumnIndex("length"));
        }
        int time = new BigDecimal(length).divide(new BigDecimal(60), 0,
                BigDecimal.ROUND_UP).intValue();
        videoLengthCursor.close();
        return time;
    }

    /**
     * 获取视频学习成绩 按分钟
     * 
     * @param cwid
     * @param vid
     */
    public static int getResultTimeMinutes(String cwid, String vid) {
        int time = 0;
        String sql = "select time from COURSE_RESULT_ALL where cwId=? and vid=?";
        // vid goes through Integer.parseInt before the query, so "007" is matched as "7". A vid
        // that is not a number throws NumberFormatException before any query runs.
        Cursor resultTimeCursor = DbHelper.getInstance().rawQuery(sql,
                new String[] { cwid, Integer.parseInt(vid) + "" });
        // every play session adds a row: the studied time is their sum
        while (resultTimeCursor != null && resultTimeCursor.moveToNext()) {
            // Sums the time column of all matching rows. For example, rows of 30 and 45 give 75,
            // and 75 rounds up to 2 minutes.
            time += resultTimeCursor.getInt(resultTimeCursor
                    .getColumnIndex("time"));
        }
        int resultTime = new BigDecimal(time).divide(new BigDecimal(60), 0,
                BigDecimal.ROUND_UP).intValue();
        resultTimeCursor.close();
        return resultTime;
    }

    /**
     * 获取视频播放时间 按分钟
     * 
     * @param cwid
     * @param vid
     */
    public static int getVideoPositionMinutes(String cwid, String vid) {
        int position = 0;
        // Parsing vid to an int matches the form that getResultTimeMinutes uses, and it also
        // throws on a vid that is not a number.
        int vidNew = Integer.parseInt(vid);
        String sql = "select position from COURSE_VIDEO_POSITION where  cwId=? and vid=?";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql,
                new String[] { cwid, vidNew + "" });
        if (cursor != null && cursor.moveToFirst()) {
            position = cursor.getInt(cursor.getColumnIndex("position"));
        }
        // The divisor is 60000, not 60, so position is treated as milliseconds here. For example,
        // 90000 is 1.5 minutes and rounds up to 2, and 0 stays 0.
        int playTime = new BigDecimal(position).divide(new BigDecimal(60000),
                0, BigDecimal.ROUND_UP).intValue();
        cursor.close();
        return playTime;
    }

    /**
     * 获取视频列表
     * 
     * @param context
     * @param cwId
     */
    public static List<VideoChapter> getChapters(Context context, String cwId) {
        // Chapters come back ordered by sequence from high to low, while the videos inside each
        // chapter are ordered by sequence from low to high.
        List<VideoChapter> chapters = new ArrayList<VideoChapter>();
        Cursor cursor = DbHelper.getInstance()
                .rawQuery("select a.chapterid, a.chaptername, a.cwid from course_chapter as a where a.cwid = ? order by a.sequence desc",
                        new String[] { cwId });
        while (cursor.moveToNext()) {
            VideoChapter chapter = new VideoChapter();
            chapter.setChapterId(cursor.getString(cursor
                    .getColumnIndex("chapterid")));
            chapter.setChapterName(cursor.getString(cursor
                    .getColumnIndex("chaptername")));
            chapter.setCwId(cursor.getString(cursor
                    .getColumnIndex("cwid")));
            // Runs one nested query per chapter and closes it before moving to the next chapter,
            // so only two cursors are open at any time.
            Cursor videoCursor = DbHelper
                    .getInstance()
                    .rawQuery("select * from course_video where cwId = ? and chapterid = ?  order by sequence",
                            new String[] { cwId, chapter.getChapterId() });
            ArrayList<VideoDetail> videos = new ArrayList<VideoDetail>();
            while (videoCursor.moveToNext()) {
                VideoDetail video = new VideoDetail();
                // The vid column is stored in the fileName field, and saveCourseVideo writes
                // fileName back to vid.
                video.setFileName(videoCursor.getString(videoCursor
                        .getColumnIndex("vid")));
                video.setName(videoCursor.getString(videoCursor
                        .getColumnIndex("name")));
                video.setDuration(videoCursor.getInt(videoCursor
                        .getColumnIndex("length")));
                // 解密语音地址
                if (StringUtils.isNotEmpty(videoCursor.getString(videoCursor
                        .getColumnIndex("audiourl")))) {
                    // When decryption throws, the URL is set to "", so audioUrl and videoUrl are
                    // never null, whether the column was empty or failed to decrypt.
                    try {
                        video.setAudioUrl((CryptoUtils.decrypt(
                                KeyUtils.getKey(context), videoCursor
                                        .getString(videoCursor
                                                .getColumnIndex("audiourl")))));
                    } catch (Exception e) {
                        e.printStackTrace();
                        video.setAudioUrl("");
                    }
                } else {
                    video.setAudioUrl("");
                }
                // 解密视频地址
                if (StringUtils.isNotEmpty(videoCursor.getString(videoCursor
                        .getColumnIndex("videourl")))) {
                    // Uses the same key source as the audio branch. A key that differs from the
                    // one saveCourseVideo used lands in the catch and gives "".
                    try {
                        video.setVideoUrl((CryptoUtils.decrypt(
                                KeyUtils.getKey(context), videoCursor
                                        .getString(videoCursor
                                                .getColumnIndex("videourl")))));
                    } catch (Exception e) {
                        e.printStackTrace();
                        video.setVideoUrl("");
                    }
                } else {
                    video.setVideoUrl("");
                }
                // saveCourseVideo writes these fields to the same columns.
                video.setChapterId(videoCursor.getString(videoCursor
                        .getColumnIndex("chapterid")));
                video.setCwareId(videoCursor.getString(videoCursor
                        .getColumnIndex("cwareid")));
                video.setCwId(videoCursor.getString(videoCursor
                        .getColumnIndex("cwId")));

                // Each video is added only after all its fields and both URLs are set.
                videos.add(video);
            }
            videoCursor.close();
            chapter.setVideos(videos);
            chapters.add(chapter);
        }
        cursor.close();
        return chapters;
    }

    /**
     * 保存视频播放信息到本地数据库
     * 
     * @param context
     * @param video
     */
    public static void saveCourseVideo(Context context, VideoDetail video) {
        // The VideoDetail fields map to columns the same way getChapters reads them: fileName is
        // vid, cwId is cwId and name is name. Change both places together.
        String[] parms = new String[] { video.getCwareId(),
                video.getChapterId(), video.getFileName() };
        // The key columns cwareid, chapterid and vid are also put into values, so an update writes
        // them back unchanged and an insert gets them too.
        ContentValues values = new ContentValues();
        values.put("cwareid",
                video.getCwareId());
        values.put("chapterid",
                video.getChapterId());
        values.put("vid", video.getFileName());
        values.put("cwId",
                video.getCwId());
        values.put("name",
                video.getName());
        values.put("length",
                video.getDuration());
        values.put("sequence",
                video.getSequence());
        // The URL is stored encrypted. If encryption fails, "" is stored instead of the plain URL,
        // and getChapters later reads that as no URL.
        if (StringUtils.isNotEmpty(video.getVideoUrl())) {
            try {
                values.put(
                        "videourl",
                        CryptoUtils.encrypt(
                                KeyUtils.getKey(context),
                                video.getVideoUrl()));
            } catch (Exception e) {
                values.put("videourl", "");
                e.printStackTrace();
            }
        } else {
            values.put("videourl", "");
        }
        if (StringUtils.isNotEmpty(video.getAudioUrl())) {
            try {
                values.put(
                        "audiourl",
                        CryptoUtils.encrypt(
                                KeyUtils.getKey(context),
                                video.getAudioUrl()));
            } catch (Exception e) {
                values.put("audiourl", "");
                e.printStackTrace();
            }
        } else {
            values.put("audiourl", "");
        }
        // Tries an update first, matched on cwareid, chapterid and vid. Only when no row changed
        // is a new row inserted, so saving the same video twice leaves one row. The update and
        // insert are two separate calls with no transaction around them.
        if (DbHelper.getInstance().update("COURSE_VIDEO", values,
                "cwareid= ? and chapterid = ?  and vid = ?", parms) <= 0) {
            DbHelper.getInstance().insert("COURSE_VIDEO", null, values);
        }
    }

    /**
     * 保存课程章节信息到本地数据库
     * 
     * @param chapter
     */
    public static void saveChapter(VideoChapter chapter) {
        // The update is keyed on cwid and chapterid, in that order, which matches the two
        // placeholders in the where clause below.
        String[] parms = new String[] { chapter.getCwId(),
                chapter.getChapterId() };
        ContentValues values = new ContentValues();
        values.put("cwid", chapter.getCwId());
        values.put("chapterid", chapter.getChapterId());
        values.put("chaptername",
                chapter.getChapterName());
        values.put("sequence", chapter.getSequence());
        // Follows the same update-then-insert pattern as saveCourseVideo, so calling it again for
        // the same chapter replaces its name and sequence instead of adding a row.
        if (DbHelper.getInstance().update("course_chapter", values,
                "cwid= ? and chapterid = ?", parms) <= 0) {
            DbHelper.getInstance().insert("course_chapter", null, values);
        }
    }

    /**
     * 插入一条随堂考信息
     * 
     * @param question
     * @param memberId
     * @param uid
     * @param isTrue
     * @param lastTime
     * @param scid
     * @param testId
     */
    public static void insertExamUpload(UserInfo question, String memberId,
            String uid, String isTrue, String lastTime, String scid,
            String testId) {
        ContentValues values = new ContentValues();
        // The question's fields go to the columns of their names: pointTitle to PointTitle, forumId
        // to ForumID, pointNum to PointNum, questionId to TID and answer to TAnswer. This matches how
        // getQuestion fills the object, so its result can be passed straight in.
        values.put("PointTitle", question.getPointTitle());
        values.put("ForumID", question.getForumId());
        values.put("PointNum", question.getPointNum());
        // memberId, uid, isTrue, lastTime, scid and testId are stored as given, with no checks.
        // queryExamUploads and getLastExamUploadId later select by the UID value.
        values.put("MemberID", memberId);
        values.put("TID", question.getQuestionId());
        values.put("UID", uid);
        values.put("IsTrue", isTrue);
        values.put("TAnswer", question.getAnswer());
        values.put("LastTime", lastTime);
        values.put("SCID", scid);
        values.put("TestID", testId);
        // Each call adds a new row with a new _id, which is what getLastExamUploadId and
        // deleteExamUploads rely on to separate rows that were uploaded from newer ones.
        DbHelper.getInstance().insert("EXAMUPLOAD", null, values);
    }

    /**
     * 保存播放位置
     * 
     * @param vid
     * @param cwid
     * @param CurrentTime
     * @param uid
     */
    public static void insertPosition(final String vid, final String cwid,
            final int CurrentTime, final String uid) throws Exception {
        // Always inserts, even if a row already exists for this vid, cwid and uid. hasPosition
        // lets a caller choose between this method and updatePosition.
        String sql = "insert into COURSE_VIDEO_POSITION(vid,cwID,position,uid) values(?,?,?,?)";
        Object[] param = new Object[] { vid, cwid, CurrentTime, uid };
        DbHelper.getInstance().execSQL(sql, param);
    }

    /**
     * 根据视频id和课程id判断数据库中是否存在该视频的播放记录
     * 
     * @param vid
     * @param cwid
     * @param uid
     */
    public static boolean hasPosition(final String vid, final String cwid,
            String uid) {
        String sql = "select position from COURSE_VIDEO_POSITION "
                + " where vid =? and cwId=? and uid=? ";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql,
                new String[] { vid, cwid, uid });
        boolean hasPosition = false;
        // True only if at least one position row matches all three of vid, cwid and uid.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            hasPosition = true;
        }
        cursor.close();
        return hasPosition;
    }

    /**
     * 保存总成绩的播放记录
     * 
     * @param vid
     * @param cwid
     * @param duration
     * @param uid
     */
    public static void insertResultAll(final String vid, final String cwid,
            final int duration, final String uid) throws Exception {
        Date date = new Date();
        // The pattern "yyyy-MM-dd HH:mm:ss" sorts as text in time order, and getLatestCwId depends
        // on that when it orders by createTime.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sql = "insert into COURSE_RESULT_ALL(vid,cwID,time,uid,createTime) "
                + "values(?,?,?,?,?)";
        Object[] param = new Object[] { vid, cwid, duration, uid,
                formatter.format(date) };
        // The row is inserted before the change is announced, so the progress widget that reacts
        // to CHANGE_URI reads data that already includes the new record.
        DbHelper.getInstance().execSQL(sql, param);
        // 数据库改变后调用更新 播放记录widget
        BaseApplication.instance.getContentResolver().notifyChange(StudyProgressWidget.CHANGE_URI, null);
    }

    /**
     * 添加每一次的视频成绩(播放记录)
     * 
     * @param vid
     * @param cwid
     * @param time
     * @param uid
     */
    public static void insertResultNew(final String vid, final String cwid,
            final int time, final String uid) throws Exception {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Writes to course_result_new, which getTotalResultTimeMinutes, hasResults,
        // hasResultsForCourse and queryLearnRecords read. Unlike insertResultAll, it sends no
        // widget notification.
        String sql = "insert into COURSE_RESULT_NEW(vid,cwID,time,uid,createTime) "
                + "values(?,?,?,?,?)";
        Object[] params = new Object[] { vid, cwid, time, uid,
                formatter.format(date) };
        DbHelper.getInstance().execSQL(sql, params);
    }

    /**
     * 查询播放记录
     * 
     * @param uid
     */
    public static Cursor queryLearnRecords(final String uid) {
        // An inner join over three tables, so a result row appears only if its course has a
        // course_cware row and its vid has a position row. The aliases rename the columns for the
        // caller, who must close the returned cursor.
        String sql = "select a._id as _id,b.cwid as courseid,b.cid as subjectID,a.vid "
                + "as VideoID,a.createtime as CreateTime,a.time as Time,a.uid as UID,c.position as LastPlayTime "
                + "from course_result_new as a, course_cware as b,course_video_position as c where "
                + "a.cwid = b.cwid and b.cwid=c.cwId and a.vid=c.vid and a.uid = ?";
        return DbHelper.getInstance().rawQuery(sql, new String[] { uid });
    }

    /**
     * 是否有播放记录
     * 
     * @param uid
     */
    public static boolean hasResults(final String uid) {
        boolean hasResults = false;
        try {
            if (uid != null) {
                // Selects whole rows only to check getCount. A null uid or any exception gives
                // false.
                String sql = "select * from course_result_new where uid = ?";
                Cursor cursor = DbHelper.getInstance().rawQuery(sql,
                        new String[] { uid });
                if (cursor.getCount() > 0) {
                    hasResults = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return hasResults;
    }

    /**
     * 是否缓存有当前课程的播放记录
     * 
     * @param uid
     * @param cwid
     */
    public static boolean hasResultsForCourse(final String uid,
            final String cwid) {
        boolean hasResults = false;
        try {
            if (uid != null) {
                // The same check as hasResults, narrowed to a single course by cwId.
                String sql = "select * from course_result_new where uid = ? and cwId=?";
                Cursor cursor = DbHelper.getInstance().rawQuery(sql,
                        new String[] { uid, cwid });
                if (cursor.getCount() > 0) {
                    hasResults = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return hasResults;
    }

    /**
     * 插入 知识点记录 到数据库
     * 
     * @param sd
     */
    public static void insertKnowledge(StudyRecord sd) {
        // Always inserts. hasKnowledge lets a caller pick between this method and updateKnowledge,
        // which is keyed on PointID.
        ContentValues values = new ContentValues();
        values.put("PointID", sd.getPointId());
        values.put("VideoID", sd.getVideoId());
        values.put("PointName", sd.getPointName());
        values.put("PointTime", sd.getPointTime());
        values.put("BackTime", sd.getBackTime());
        values.put("TestID", sd.getTestId());
        DbHelper.getInstance().insert("KNOWLEDGE", null, values);
    }

    /**
     * 更改知识点记录
     * 
     * @param sd
     */
    public static void updateKnowledge(StudyRecord sd) {
        // The argument order follows the placeholders: the five new values first and PointID last
        // for the where clause.
        Object[] args = { sd.getVideoId(), sd.getPointName(), sd.getPointTime(), sd.getBackTime(), sd.getTestId(),
                sd.getPointId() };
        DbHelper.getInstance()
                .execSQL("update KNOWLEDGE set VideoID = ?,PointName = ?,PointTime = "
                        + "?,BackTime = ?,TestID = ? where PointID = ?", args);
    }

    /**
     * 是否有知识点记录
     * 
     * @param PointID
     */
    public static boolean hasKnowledge(String PointID) {
        boolean has = false;
        String sql = "select _id from KNOWLEDGE where PointID = ?";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, new String[] { PointID });
        // Only whether any row exists matters. Duplicate PointIDs still give true.
        has = cursor.getCount() > 0;
        cursor.close();
        return has;
    }

    /**
     * 根据试题id获取试题信息
     * 
     * @param tid
     */
    public static UserInfo getQuestion(int tid) {
        // tid is an int, so it is joined into the SQL text directly and no argument array is
        // passed.
        String sql = "select TID,TClass,TContent,TAnswer,TAnaly,TSelNum,PointTitle,ForumID,"
                + "PointNum from QUESTIONS where TID =" + tid;
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, null);
        // Columns are read by position into the UserInfo fields. If this order changes,
        // insertExamUpload must change with it. With no matching TID, an empty UserInfo is
        // returned, never null.
        UserInfo question = new UserInfo();
        if (cursor.moveToNext()) {
            question.setQuestionId(cursor.getString(0));
            question.setQuestionType(cursor.getString(1));
            question.setContent(cursor.getString(2));
            question.setAnswer(cursor.getString(3));
            question.setAnalysis(cursor.getString(4));
            question.setOptionCount(cursor.getString(5));
            question.setPointTitle(cursor.getString(6));
            question.setForumId(cursor.getString(7));
            question.setPointNum(cursor.getString(8));
        }
        cursor.close();
        return question;
    }

    /**
     * 根据视频ID获取知识点数据
     * 
     * @param videoId
     */
    public static ArrayList<Integer> getKnowledgePointTimes(String videoId) {
        // Returns PointTime values in the order the database gives them, as ints, and an empty
        // list when the video has no knowledge points.
        ArrayList<Integer> pointTimes = new ArrayList<Integer>();
        Cursor cursor = DbHelper.getInstance().rawQuery(
                "select PointTime from KNOWLEDGE where VideoID = ?",
                new String[] { videoId });
        while (cursor.moveToNext()) {
            pointTimes.add(cursor.getInt(0));
        }
        cursor.close();
        return pointTimes;
    }

    /**
     * 获取知识点ID号
     * 
     * @param videoId
     * @param pointTime
     */
    public static String getPointId(String videoId, String pointTime) {
        String[] args = { videoId, pointTime };
        String sql = "select PointID from KNOWLEDGE where VideoID = ?"
                + " and PointTime = ?";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        // "" is returned when no knowledge point sits at exactly this time for the video.
        String id = "";
        if (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("PointID"));
        }
        cursor.close();
        return id;
    }

    /**
     * 获取随堂考ID
     * 
     * @param videoId
     * @param pointId
     */
    public static String getTestId(String videoId, String pointId) {

        String[] args = { videoId, pointId };
        String sql = "select TestID from KNOWLEDGE where VideoID = ? and PointID = ?";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        // "0" is the default when no row matches, so callers always get a number in string form.
        String id = "0";
        if (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("TestID"));
        }
        cursor.close();
        return id;
    }

    /**
     * 获取会退时间
     * 
     * @param videoId
     * @param pointId
     */
    public static int getBackTime(String videoId, String pointId) {

        String[] args = { videoId, pointId };
        String sql = "select BackTime from KNOWLEDGE where VideoID = ? and PointID = ?";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        String id = "0";
        if (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("BackTime"));
        }
        cursor.close();
        // Integer.valueOf throws NumberFormatException if the stored BackTime is NULL or not a
        // number. The "0" default covers only a missing row.
        return Integer.valueOf(id);
    }

    /**
     * 根据知识点id获取试题
     * 
     * @param pointId
     */
    public static ArrayList<Integer> getQuestionIds(String pointId) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Returns TIDs in row order, which can be passed to getQuestion one by one.
        Cursor cursor = DbHelper.getInstance().rawQuery(
                "select TID from QUESTIONS where pointID = ?",
                new String[] { pointId });
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * 获取课程的观看记录
     * 
     * @param uid
     */
    public static String getLatestCwId(String uid) {
        String cwId = "";
        try {
            // Takes the single most recent row by createTime, which insertResultAll fills. With no
            // rows, or on an error, the result is "".
            String sql = "select cwId from COURSE_RESULT_ALL where uid = ? order by createTime desc limit 1";
            Cursor cursor = DbHelper.getInstance().rawQuery(sql,
                    new String[] { uid });
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                cwId = cursor.getString(cursor.getColumnIndex("cwId"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cwId;
    }

    /**
     * 获取课程的知识点开放模式
     * 
     * @param cwareId
     */
    public static String getPointOpenMode(String cwareId) {
        // "0" is returned when the course has no row or the query fails.
        String mode = "0";
        try {
            String sql = "select pointOpenMode from COURSE_CWARE where cwareID = ?";
            Cursor cursor = DbHelper.getInstance().rawQuery(
                    sql, new String[] { cwareId });
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                mode = cursor.getString(cursor
                        .getColumnIndex("pointOpenMode"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * 获取播放位置
     * 
     * @param vid
     * @param cwId
     * @param uid
     */
    public static int getPlayPosition(String vid, String cwId, String uid) {
        // Returns the stored position with no unit conversion, unlike getVideoPositionMinutes, and
        // 0 when there is no row.
        int position = 0;
        String sql = "select position from COURSE_VIDEO_POSITION where vid = ? and cwId = ? and uid = ?";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, new String[] { vid,
                cwId, uid });
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            position = cursor.getInt(cursor.getColumnIndex("position"));
        }
        cursor.close();
        return position;
    }

    /**
     * 保存播放位置
     * 
     * @param vid
     * @param cwid
     * @param CurrentTime
     * @param uid
     */
    public static void updatePosition(final String vid, final String cwid,
            final int CurrentTime, final String uid) throws Exception {
        // Changes only a row that already exists. If no row matches, nothing is written, so a
        // caller must check hasPosition first and call insertPosition when it is false.
        String sql = "update COURSE_VIDEO_POSITION set position = ? where vid = ? and cwId = ? and uid = ? ";
        Object[] param = new Object[] { CurrentTime, vid, cwid, uid };
        DbHelper.getInstance().execSQL(sql, param);
    }

    /**
     * 查询是否下载
     * 
     * @param cwId
     */
    public static boolean hasDownload(String cwId) {
        boolean has = false;
        Cursor cursor = DbHelper.getInstance().rawQuery(
                "select * from course_download where cwid =?", new String[] {
                    cwId,
                });
        // Any course_download row for the cwid counts here, whatever its isDownload value.
        has = cursor.getCount() > 0;
        cursor.close();
        return has;
    }

    /**
     * 获取存储的目录
     * 
     * @param cwId
     * @param videoId
     */
    public static String getSaveDir(String cwId, String videoId) {
        String saveDir = "";
        String sql = "select saveDir from course_download where cwid =? and videoid = ?";
        Cursor cursor = DbHelper.getInstance().rawQuery(
                sql, new String[] { cwId, videoId });
        // Reads only the first matching row, and "" means the video has no download row.
        if (cursor.moveToNext()) {
            saveDir = cursor.getString(0);
        }
        cursor.close();
        return saveDir;
    }

    /**
     * 查看视频是否下载
     * 
     * @param cwareId
     * @param vid
     */
    public static Map<String, Object> getDownloadInfo(String cwareId, String vid) {
        // Stays null when there is no download row. Otherwise it holds four Integer values under
        // the keys downloadsize, size, mediatype and isDownload.
        Map<String, Object> download = null;
        Cursor c = DbHelper
                .getInstance()
                .rawQuery("select downloadsize,size,mediatype,isDownload from course_download where cwid = ? and videoid = ?",
                        new String[] { cwareId, vid });
        if (c.moveToNext()) {
            download = new HashMap<String, Object>();
            download.put("downloadsize",
                    c.getInt(0));
            download.put("size", c.getInt(1));
            download.put("mediatype", c.getInt(2));
            download.put("isDownload",
                    c.getInt(3));
        }
        c.close();
        return download;
    }

    /**
     * 获取已下载视频的媒体类型
     * 
     * @param cwareId
     * @param vid
     */
    public static int getDownloadMediaType(String cwareId, String vid) {
        // -1 means no finished download, since only rows with isdownload = 1 match. The vid is
        // passed through StringUtils.normalize before matching.
        int mediaType = -1;
        Cursor c = DbHelper
                .getInstance()
                .rawQuery("select mediatype from course_download where cwid =? and videoid = ?  and isdownload = 1",
                        new String[] { cwareId, StringUtils.normalize(vid) });
        // The finally block closes the cursor even if reading the column throws.
        try {
            if (c.moveToNext()) {
                mediaType = c.getInt(0);
            }
        } finally {
            c.close();
        }
        return mediaType;
    }

    /**
     * 已下载的数量
     * 
     * @param cwId
     */
    public static int countDownloaded(String cwId) {
        int count = 0;
        Cursor cursor = DbHelper.getInstance().rawQuery(
                "select _id from course_download where cwid = ? and isdownload = 1",
                new String[] { cwId });
        // Only getCount is used. The selected _id values themselves are never read.
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 视频的总数量
     * 
     * @param cwId
     */
    public static int countVideos(String cwId) {
        int count = 0;
        Cursor cursor = DbHelper.getInstance().rawQuery(
                "select _id from course_video where cwid = ?",
                new String[] { cwId });
        // Counts every course_video row for the cwid, whether it is downloaded or not.
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 获取已下载的课件
     * 
     * @param subjectId
     * @param uid
     */
    public static ArrayList<DownloadItem> getDownloadedCourses(
            String subjectId, String uid) {
        // DownloadItem fields: courseId holds cid, cwareId holds cwareid, cwId holds cwid,
        // pathUrl holds pathurl, cwareName holds name and studyTime holds studytime.
        String sql = "select b.cid as courseid,b.cwareid as cwareid,b.cwid as cwid "
                + ",b.pathurl as pathurl,b.name as name,a.studytime from course_user_cware as a,course_cware as b "
                + "where a.cwid=b.cwid and b.cid = ? and a.uid=?";
        // Stays null when the query finds no rows or throws, so callers get null rather than an
        // empty list in both cases.
        ArrayList<DownloadItem> courses = null;
        Cursor cursor = null;
        try {
            cursor = DbHelper.getInstance().rawQuery(sql, new String[] { subjectId, uid });
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                courses = new ArrayList<DownloadItem>();
                do {
                    DownloadItem item = new DownloadItem();
                    item.setCourseId(cursor.getString(0));
                    item.setCwareId(cursor.getString(1));
                    item.setCwId(cursor.getString(2));
                    item.setPathUrl(cursor.getString(3));
                    item.setCwareName(cursor.getString(4));
                    // fileType is always set to "1" for every item built here.
                    item.setFileType("1");
                    item.setStudyTime(cursor.getString(5));
                    // The downloaded count and the total video count, both
                    // for this cwid. Each row costs three more queries.
                    item.setDownloadedCount(countDownloaded(item.getCwId()));
                    item.setVideoCount(countVideos(item.getCwId()));
                    // An item is kept only if its course has at least one video and at least one
                    // download row. Other rows are dropped after their counts have already been
                    // queried.
                    if (item.getVideoCount() > 0
                            && hasDownload(item.getCwId())) {
                        courses.add(item);
                    }
                } while (cursor.moveToNext());
            }
            // If an exception is thrown inside the loop, this close is skipped and the method goes
            // straight to the catch.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courses;
    }
}
