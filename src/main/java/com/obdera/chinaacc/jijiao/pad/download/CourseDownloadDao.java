/*
 * Keeps the course_download table in step with each video download: a row is inserted when a
 * download is queued, its total size and downloaded size are updated while it runs, it is flagged
 * complete at the end, and it can be deleted. addDownload stores both the raw cware ID and the
 * cwID that StudyDataDao.getCwIdByCwareId maps it to. Every other method maps the incoming ID the
 * same way and matches rows on cwID and videoid. All writes go through the shared DbHelper
 * instance with bound arguments.
 */
package com.obdera.chinaacc.jijiao.pad.download;

import android.content.Context;

import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.frame.cwarepackage.download.dao.BaseDownloadDao;
import com.obdera.frame.db.DbHelper;

/**
 * 课程文件下载DBHelper
 * 
 * 
 */
public class CourseDownloadDao extends BaseDownloadDao {

	public CourseDownloadDao(Context context) {
		super(context);
	}

	/**
	 * 更新下载进度
	 * 
	 * @param cwareId
	 *            课程ID
	 * @param videoid
	 *            视频ID
	 * @param downloadSize
	 *            视频已下载文件大小
	 */
	@Override
	public void updateDownloadSize(String cwareId, String videoid,
			int downloadSize) {
		// Rows are matched on the mapped cwID, not on the raw ID passed in, so this mapping must
		// be the same one addDownload used or the update matches no row.
		cwareId = StudyDataDao.getCwIdByCwareId(cwareId);
		DbHelper db = DbHelper.getInstance();
		String updateSize_SQL = "update course_download set downloadsize = ? where cwID = ? and videoid = ?";
		Object[] bindArgs = { downloadSize, cwareId, videoid };
		db.execSQL(updateSize_SQL, bindArgs);
	}

	@Override
	public String getDownloadPath(String cwareId, String videoid) {
		return null;
	}

	/**
	 * 需要下载时的数据库记录
	 * 
	 * @param cwareId
	 *            课程ID
	 * @param videoId
	 *            视频ID
	 * @param mediaType
	 *            媒体类型
	 * @param uid
	 *            uid
	 * @param saveDir
	 *            保存路径
	 */
	@Override
	public void addDownload(String cwareId, String videoId, int mediaType,
			String uid, String saveDir) {

		String sql = "insert into course_download (cwareID,cwID,videoid,mediatype,uid,saveDir,isdownload) values (?,?,?,?,?,?,?)";
		// A new row starts with isdownload "0", which markDownloaded later sets to 1; size and
		// downloadsize stay empty until updateSize and updateDownloadSize write them.
		Object[] values = { cwareId, StudyDataDao.getCwIdByCwareId(cwareId) ,videoId,mediaType, uid, saveDir, "0" };
		DbHelper.getInstance().execSQL(sql, values);
	}

	@Override
	public void deleteDownload(String cwareId, String videoId) {
		cwareId = StudyDataDao.getCwIdByCwareId(cwareId);
		DbHelper db = DbHelper.getInstance();
		// Removes every row for this video under the mapped cwID; if no row matches, nothing
		// changes.
		String deleteMedia_sql = "delete from course_download where cwID =? and videoid = ?";
		Object[] bindArgs = { cwareId, videoId };
		db.execSQL(deleteMedia_sql, bindArgs);
	}

	/**
	 * 更新文件大小
	 * 
	 * @param cwareId
	 *            课程ID
	 * @param videoId
	 *            视频ID
	 * @param size
	 *            文件大小
	 */
	@Override
	public void updateSize(String cwareId, String videoId, int size) {
		cwareId = StudyDataDao.getCwIdByCwareId(cwareId);
		DbHelper db = DbHelper.getInstance();
		String updateDownload_SQL = "update course_download set size = ? where cwID = ? and videoid = ?";
		Object[] binddata = { size, cwareId, videoId };
		db.execSQL(updateDownload_SQL, binddata);

	}

	/**
	 * 下载完毕后的数据库更新工作
	 * 
	 * @param cwareId
	 *            课程ID
	 * @param videoId
	 *            视频ID
	 */
	@Override
	public void markDownloaded(String cwareId, String videoId) {
		cwareId = StudyDataDao.getCwIdByCwareId(cwareId);
		DbHelper db = DbHelper.getInstance();
		// downloadsize设置为和size相同
		String updateDownload_SQL = "update course_download set downloadsize = size,isdownload = 1 where cwID = ? and videoid = ?";
		Object[] binddata = { cwareId, videoId };
		db.execSQL(updateDownload_SQL, binddata);
	}

}
