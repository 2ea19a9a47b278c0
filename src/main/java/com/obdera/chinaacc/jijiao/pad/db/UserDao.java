/*
 * Caches login options in BASE_USER_LOGIN and a user's login field values in BASE_USER_FIELD.
 * saveUserLogin and saveUserField are upserts: each updates by a three-column key and inserts only
 * when no row changed. getUserLogins reads the login rows for an agent and attaches a field list
 * from getUserFields to each. getFieldValue returns the stored value of one field. Model getters
 * and setters carry columns whose names differ from theirs, so each read method must map columns
 * back through the same members the save method used.
 */
package com.obdera.chinaacc.jijiao.pad.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.pad.model.CourseDetail;
import com.obdera.chinaacc.jijiao.pad.model.Option;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登陆数据
 */
public class UserDao {

	/**
	 * 保存登陆信息
	 * @param courseDetail
	 */
	public static void saveUserLogin(CourseDetail courseDetail) {
		// The update key is (agentId, loginTypeID, name), filled from agentId, loginTypeId and typeName
		// in that order to match the placeholders. A row is inserted only when the update changed
		// nothing.
		String[] id = new String[] { courseDetail.getAgentId(),
				courseDetail.getLoginTypeId(), courseDetail.getTypeName() };
		ContentValues values = new ContentValues();
		values.put("name", courseDetail.getTypeName());
		values.put("memo", courseDetail.getLoginMemo());
		values.put("agentId", courseDetail.getAgentId());
		values.put("loginTypeID", courseDetail.getLoginTypeId());
		// lockScreenSecond is stored in LockScreenSecond, and getUserLogins reads it back into
		// lockScreenSecond. Change both places together.
		values.put("LockScreenSecond",
				courseDetail.getLockScreenSecond());
		values.put("StudyMemo", courseDetail.getStudyMemo());
		values.put("loginUrl", courseDetail.getLoginUrl());
		int updateCount = DbHelper.getInstance().update(
				"BASE_USER_LOGIN",
				values,
				"agentId= ? and loginTypeID = ?and name = ?",
				id);
		if (updateCount <= 0) {
			DbHelper.getInstance().insert("BASE_USER_LOGIN", null,
					values);
		}
	}

	/**
	 * 保存用户登陆域内容
	 * 
	 * @param op
	 */
	public static void saveUserField(Option op) {
		try {
			// The Option fields map to columns as follows: type is loginTypeID, subtitle is
			// order1, code is uid, remark is value, content is name and title is type.
			// getUserFields reverses this mapping, so change both together. The update key is
			// (uid, loginTypeID, name).
			String loginTypeId = op.getType();
			String order = op.getSubtitle();
			String uid = op.getCode();
			String value = op.getRemark();
			String name = op.getContent();
			String type = op.getTitle();
			String[] id = new String[] { uid, loginTypeId, name };
			ContentValues values = new ContentValues();
			values.put("loginTypeID", loginTypeId);
			values.put("order1", order);
			values.put("type", type);
			values.put("value", value);
			values.put("name", name);
			values.put("uid", uid);
			int updateCount = DbHelper.getInstance().update(
					"BASE_USER_FIELD",
					values,
					"uid=? and loginTypeID=? and name=? ",
					id);
			// When no row matched the key, the field is inserted as a new row.
			if (updateCount <= 0) {
				DbHelper.getInstance().insert("BASE_USER_FIELD",
						null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户登陆域记录
	 * 
	 * @param loginTypeID登陆域类型ID
	 * @return
	 */
	public static List<Option> getUserFields(String loginTypeID) {

		List<Option> options = new ArrayList<Option>();
		Option op;
		// DISTINCT applies to the whole selected row, not only to name. Rows that share a name but
		// differ in value, order1 or uid all come back.
		String sql = "select distinct(name),order1,type ,value,uid from BASE_USER_FIELD where loginTypeID=?"
				+ " order by order1 asc";
		Cursor cur = DbHelper.getInstance().rawQuery(sql,
				new String[] { String.valueOf(loginTypeID) });
		// An empty result returns the empty list created above, never null.
		if (cur.getCount() > 0 && cur.moveToFirst()) {
			options = new ArrayList<Option>();
			do {
				op = new Option();
				op.setSubtitle(cur.getString(cur.getColumnIndex("order1")));
				op.setTitle(cur.getString(cur.getColumnIndex("type")));
				op.setRemark(cur.getString(cur.getColumnIndex("value")));
				op.setContent(cur.getString(cur.getColumnIndex("name")));
				op.setCode(cur.getString(cur.getColumnIndex("uid")));
				options.add(op);
			} while (cur.moveToNext());

		}
		cur.close();
		return options;
	}

	/**
	 * 获取当前默认登陆域值
	 * 
	 * @param uid
	 *            用户ID
	 * @param loginTypeID
	 *            登陆类型ID
	 * @param name
	 *            值名字
	 * @return
	 */
	public static String getFieldValue(String uid, String loginTypeID,
			String name) {
		String value = "";
		// Only a row whose order1 equals 1 is read, and if several match, the first one is used.
		String sql = "select value from BASE_USER_FIELD where uid=? and loginTypeID= ? and name=?  and order1=1 ";
		Cursor cur = DbHelper.getInstance().rawQuery(
				sql, new String[] { uid, loginTypeID, name });

		if (cur.moveToFirst()) {

			value = cur.getString(cur.getColumnIndex("value"));
		}
		cur.close();
		// A null column and the literal text "null" both come back as an empty string, so callers
		// never get null.
		if (value == null || "null".equals(value)) {
			value = "";
		}
		return value;
	}

	/**
	 * 获取用户登陆记录
	 * 
	 * @param agentId
	 * @return
	 */
	public static List<CourseDetail> getUserLogins(String agentId) {
		List<CourseDetail> loginTypes = new ArrayList<CourseDetail>();
		CourseDetail courseDetail = null;
		// agentId is used only to filter here; it is not read back into the returned items.
		String sql = "select * from BASE_USER_LOGIN where agentId=?";
		Cursor cur = DbHelper.getInstance().rawQuery(sql,
				new String[] { String.valueOf(agentId) });
		if (cur.getCount() > 0 && cur.moveToFirst()) {
			loginTypes = new ArrayList<CourseDetail>();
			do {
				courseDetail = new CourseDetail();
				courseDetail.setTypeName(cur.getString(cur.getColumnIndex("name")));
				courseDetail.setLoginMemo(cur.getString(cur.getColumnIndex("memo")));
				courseDetail.setStudyMemo(cur.getString(cur.getColumnIndex("StudyMemo")));
				courseDetail.setLoginUrl(cur.getString(cur.getColumnIndex("loginUrl")));
				courseDetail.setLockScreenSecond(cur.getString(cur.getColumnIndex("LockScreenSecond")));
				courseDetail.setLoginTypeId(cur.getString(cur.getColumnIndex("loginTypeID")));
				
				// getUserFields is called with agentId for every login row, so each item gets its
				// own list read from the same rows.
				List<Option> options = UserDao.getUserFields(agentId);
				courseDetail.setOptions(options);
				loginTypes.add(courseDetail);
			} while (cur.moveToNext());

		}
		cur.close();
		return loginTypes;
	}

}
