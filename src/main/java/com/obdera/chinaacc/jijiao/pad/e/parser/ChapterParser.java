/*
 * Parses a chapter-list JSON reply into VideoChapter objects with their VideoDetail lists, saving
 * each video and chapter through StudyDataDao inside one database transaction. The outer object
 * must carry code 1 and a ret string, which ParamParser.decode turns into the inner JSON holding
 * chapterlist. Any exception rolls back every save made so far and returns null; otherwise the
 * transaction is committed and the list returned.
 */
package com.obdera.chinaacc.jijiao.pad.e.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.param.ParamParser;
import com.obdera.lib.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterParser {
	/**
	 * Returns null without error when json is empty, code is not 1, or chapterlist is empty; the
	 * empty transaction still commits then. cwId is stamped on chapters and videos, cwareId only
	 * on videos.
	 */
	public static ArrayList<VideoChapter> parseChapters(Context context,
			String cwId, String cwareId, String json) {
		SQLiteDatabase database = DbHelper.getInstance().getDatabase();
		// Opened before parsing so all saves commit or roll back together; ending it without
		// setTransactionSuccessful rolls it back.
		database.beginTransaction();

		ArrayList<VideoChapter> chapters = null;

		try {
			if (!TextUtils.isEmpty(json)) {
				// 将json字符串转换为json对象
				JSONObject object = new JSONObject(json);
				// 请求成功
				if (object.optInt("code") == 1) {
					String ret = object.optString("ret");
					JSONObject jsonObject = new JSONObject(ParamParser.decode(ret));
					JSONArray array = jsonObject.optJSONArray("chapterlist");
					String updateTime = jsonObject.optString("updateTime");
					// A missing chapterlist leaves array null, so this throws and the catch turns
					// it into a rollback and a null result.
					final int size = array.length();

					if (size > 0) {
						chapters = new ArrayList<VideoChapter>();
						for (int i = 0; i < size; i++) {
							VideoChapter chapter = new VideoChapter();
							JSONObject item = array.optJSONObject(i);
							chapter.setChapterId(item.optString("chapterid"));
							chapter.setChapterName(item
									.optString("chaptertname"));
							chapter.setSequence(item.optString("order"));
							chapter.setCwId(cwId);

							JSONArray itemArray = item
									.optJSONArray("videoChapterList");

							// Likewise a chapter without videoChapterList aborts the whole parse;
							// a chapter whose list is empty is kept with no videos set.
							int videoSize = itemArray.length();

							if (videoSize > 0) {
								ArrayList<VideoDetail> videos = new ArrayList<VideoDetail>();
								for (int videoIndex = 0; videoIndex < videoSize; videoIndex++) {
									VideoDetail video = new VideoDetail();
									JSONObject itemObject = itemArray
											.optJSONObject(videoIndex);
									// 视频名称
									if (!itemObject.optString("videoname")
											.trim().equals("")) {
										video.setName(itemObject
												.optString("videoname"));
									} else {
										video.setName(itemObject
												.optString("title"));
									}

									// 视频顺序
									video.setSequence(itemObject
											.optString("videoOrder"));

									// 章节id
									video.setChapterId(itemObject
											.optString("chapterid"));

									// 音频地址
									video.setAudioUrl(itemObject
											.optString("audiourl"));

									// 视频地址
									video.setVideoUrl(itemObject
											.optString("videourl"));

									video.setFileName(itemObject
											.optString("NodeID"));

									// 视频时长
									video.setDuration(NumberUtils.parse(itemObject
											.optString("length")));

									video.setCwareId(cwareId);
									video.setCwId(cwId);

									videos.add(video);
									// Each video is saved as soon as it is built, before its
									// chapter is saved.
									StudyDataDao.saveCourseVideo(context, video);
								}

								chapter.setVideos(videos);
							}

							chapters.add(chapter);
							StudyDataDao.saveChapter(chapter);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 解析失败时不保存任何数据，也不返回残缺的列表
			database.endTransaction();
			return null;
		}

		database.setTransactionSuccessful();
		database.endTransaction();
		return chapters;

	}
}
