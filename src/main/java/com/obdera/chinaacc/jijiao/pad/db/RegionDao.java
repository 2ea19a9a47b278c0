/*
 * Caches provinces and their regions in BASE_PROVINCE and BASE_REGION. The two save methods are
 * upserts: each updates the row with the same key and inserts a new one only when the update
 * changed no rows, so saving the same province twice keeps a single row. getProvinces reads every
 * province and loads each one's regions through getRegions, giving a two-level list. getRegion
 * looks up one region by rid. Query errors are printed and swallowed, and cursors are closed in
 * finally blocks.
 */
package com.obdera.chinaacc.jijiao.pad.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.pad.model.Course;
import com.obdera.chinaacc.jijiao.pad.model.MediaFile;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区
 * 
 */
public class RegionDao {

	/**
	 * 保存省份信息
	 * 
	 * @param province
	 */
	public static void saveProvince(Course province) {
		// pid is the only update key, so every other column of an existing province is overwritten
		// on each save.
		String[] id = new String[] { province.getProvinceId() };
		ContentValues values = new ContentValues();
		values.put("pid", province.getProvinceId());
		values.put("code", province.getCode());
		values.put("title", province.getName());
		values.put("exam", province.getExam());
		values.put("simulation", province.getSimulation());
		int updateCount = DbHelper.getInstance().update("BASE_PROVINCE",
				values, "pid= ?", id);
		// Zero updated rows means no province with this pid exists yet, so the same values are
		// inserted instead.
		if (updateCount <= 0) {
			DbHelper.getInstance().insert("BASE_PROVINCE", null, values);
		}
	}

	/**
	 * 保存区域信息
	 * 
	 * @param region
	 */
	public static void saveRegion(MediaFile region) {
		// provinceId is pid and areaId is rid; the upsert key is the pair (pid, rid).
		String[] id = new String[] { region.getProvinceId(), region.getAreaId() };
		ContentValues values = new ContentValues();
		values.put("pid", region.getProvinceId());
		values.put("rid", region.getAreaId());
		values.put("code", region.getCode());
		values.put("title", region.getName());
		values.put("exam", region.getExam());
		values.put("simulation", region.getSimulation());
		int updateCount = DbHelper.getInstance().update("BASE_REGION", values,
				"pid= ? and rid = ?", id);
		if (updateCount <= 0) {
			DbHelper.getInstance().insert("BASE_REGION", null, values);
		}
	}

	/**
	 * 获取所有区域
	 * 
	 * @return
	 */
	public static List<Course> getProvinces() {
		List<Course> provinces = new ArrayList<Course>();
		Course province;
		List<MediaFile> regions;

		Cursor cur = null;
		try {
			cur = DbHelper.getInstance().rawQuery("select * from BASE_PROVINCE",
					null);
			// An empty table gives an empty list. An exception part way through leaves the
			// provinces read so far in the list.
			if (cur.moveToFirst() && cur.getCount() > 0) {
				do {
					province = new Course();
					String pid = cur.getString(cur.getColumnIndex("pid"));

					province.setProvinceId(pid);
					province.setCode(cur.getString(cur.getColumnIndex("code")));
					province.setName(cur.getString(cur
							.getColumnIndex("title")));
					province.setExam(cur.getString(cur
							.getColumnIndex("exam")));
					province.setSimulation(cur.getString(cur
							.getColumnIndex("simulation")));
					// Runs one region query per province.
					regions = RegionDao.getRegions(pid);
					province.setAreas(regions);

					provinces.add(province);

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

		return provinces;
	}

	/**
	 * 根据地区ID查询
	 * 
	 * @param rid
	 * @return
	 */
	public static MediaFile getRegion(String rid) {
		Cursor cur = null;
		String[] param = { rid };
		// Created before the query, so the result is never null: an unknown rid returns an empty
		// MediaFile. The province id is not copied into it.
		MediaFile region = new MediaFile();
		try {
			cur = DbHelper.getInstance().rawQuery(
					"select * from BASE_REGION where rid=?", param);
			if (cur.moveToFirst() && cur.getCount() > 0) {

				region.setAreaId(cur.getString(cur.getColumnIndex("rid")));
				region.setCode(cur.getString(cur.getColumnIndex("code")));
				region.setName(cur.getString(cur.getColumnIndex("title")));
				region.setExam(cur.getString(cur.getColumnIndex("exam")));
				region.setSimulation(cur.getString(cur
						.getColumnIndex("simulation")));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

		return region;
	}

	/**
	 * 根据pid获取地区
	 * 
	 * @param pid
	 * @return
	 */
	public static List<MediaFile> getRegions(String pid) {
		MediaFile region;
		Cursor cur = null;
		String[] param = { pid };
		List<MediaFile> regions = new ArrayList<MediaFile>();
		try {
			cur = DbHelper.getInstance().rawQuery(
					"select * from BASE_REGION where pId=?", param);
			if (cur.moveToFirst() && cur.getCount() > 0) {
				do {
					region = new MediaFile();
					region.setAreaId(cur.getString(cur.getColumnIndex("rid")));
					region.setCode(cur.getString(cur.getColumnIndex("code")));
					region.setName(cur.getString(cur.getColumnIndex("title")));
					region.setExam(cur.getString(cur
							.getColumnIndex("exam")));
					region.setSimulation(cur.getString(cur
							.getColumnIndex("simulation")));
					regions.add(region);

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return regions;
	}

}
