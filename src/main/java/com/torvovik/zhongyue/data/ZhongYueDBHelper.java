/*
 * Runs the app's SQLite reads and writes through mDatabase and the open/close calls inherited from
 * DBHelper. Every public method goes through query, replacePlace or a direct insert, update or
 * delete on mDatabase, and each opens the database before touching it. Reads return each row as a
 * map of column name to string, and most of them give null rather than an empty list. Table names
 * are joined into the SQL text, while values are bound as ? arguments.
 */
package com.torvovik.zhongyue.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库的业务操作。表来自 assets/ZhongYue.db；每次操作打开数据库，结束后关闭。
 * 同一实例也在工作线程中使用，所以访问数据库的方法是同步的。
 */
public class ZhongYueDBHelper extends DBHelper {

	public ZhongYueDBHelper(Context context, String db_name,
			SQLiteDatabase.CursorFactory factory) {
		super(context, db_name, factory);
	}

	/**
	 * 带参数查询，每行一个 列名→字符串 的Map
	 * @return 无记录时返回null
	 */
	private synchronized List<Map<String, Object>> query(String sql, String... args) {
		// Opening happens inside the synchronized method, so another thread can't close the
		// database between this open and the cursor reads.
		OpenDatabase();
		Cursor cur = mDatabase.rawQuery(sql, args);
		List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();
		while (cur.moveToNext()) {
			Map<String, Object> tmp = new HashMap<String, Object>();
			// Every column is read with getString, so numbers come back as strings and SQL NULL
			// comes back as a null value.
			for (int i = 0; i < cur.getColumnCount(); i++) {
				tmp.put(cur.getColumnName(i), cur.getString(i));
			}
			resList.add(tmp);
		}
		cur.close();
		closeDatabase();
		// An empty result becomes null, so callers must check for it; selectAll turns null back
		// into an empty list.
		return resList.isEmpty() ? null : resList;
	}

	/** 某目录下的章节（parent为"0"时为一级章节） */
	private List<Map<String, Object>> selectDir(String table, String parent) {
		// CAST sorts the ids as numbers; sorted as text, "10" would come before "9".
		return query("SELECT * FROM " + table
				+ " WHERE m_parent = ? ORDER BY CAST(m_id AS INTEGER)", parent);
	}

	/** 某章节下的试题 */
	private List<Map<String, Object>> selectQuestion(String table, String mid) {
		return query("SELECT * FROM " + table
				+ " WHERE q_mid = ? ORDER BY CAST(q_id AS INTEGER)", mid);
	}

	/** 全部试题，无记录时返回空列表 */
	private List<Map<String, Object>> selectAll(String table) {
		List<Map<String, Object>> list = query("SELECT * FROM " + table);
		return list == null ? new ArrayList<Map<String, Object>>() : list;
	}

	/** 插入城市或区县，主键c_id重复时替换 */
	private synchronized void replacePlace(String table, String column,
			String cId, String title, String value) {
		ContentValues cv = new ContentValues();
		cv.put("c_id", cId);
		cv.put("c_title", title);
		cv.put(column, value);
		OpenDatabase();
		// REPLACE deletes the old row with the same key and inserts this one, so any columns not
		// in cv fall back to their defaults.
		mDatabase.insertWithOnConflict(table, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
		closeDatabase();
	}

	/************************ 离线章节与试题 ************************/

	public List<Map<String, Object>> selectOffLineDir() {
		return selectDir(TABLE_DIR, "0");
	}

	public List<Map<String, Object>> selectOffLineCivilizeDir() {
		return selectDir(TABLE_CIVILIZE_DIR, "0");
	}

	public List<Map<String, Object>> selectOffLineDirChild(String parentMid) {
		return selectDir(TABLE_DIR, parentMid);
	}

	public List<Map<String, Object>> selectOffLineCivilizeDirChild(String parentMid) {
		return selectDir(TABLE_CIVILIZE_DIR, parentMid);
	}

	public List<Map<String, Object>> selectOffLineSingleQuestion(String mid) {
		return selectQuestion(TABLE_MOCK, mid);
	}

	public List<Map<String, Object>> selectOffLineCivilizeSingleQuestion(String mid) {
		return selectQuestion(TABLE_CIVILIZE_MOCK, mid);
	}

	/**
	 * 随机组一套模拟试卷（最多100题）
	 * @param examTypeId 0为安全文明题库，其他为车型（191/192/193）
	 */
	public List<Map<String, Object>> selectOffLineMockQuestion(int examTypeId) {
		if (examTypeId == 0) {
			// The safety table is not filtered by vehicle type.
			return query("SELECT * FROM " + TABLE_CIVILIZE_MOCK
					+ " ORDER BY RANDOM() LIMIT 100");
		}
		// RANDOM() reshuffles the table on each call, so two papers usually differ. Fewer than 100
		// matches give a shorter paper, and none gives null. For example, 192 binds "192".
		return query("SELECT * FROM " + TABLE_MOCK
				+ " WHERE q_tid = ? ORDER BY RANDOM() LIMIT 100",
				String.valueOf(examTypeId));
	}

	public List<Map<String, Object>> selectOffLineAllMock() {
		return selectAll(TABLE_MOCK);
	}

	public List<Map<String, Object>> selectOffLineAllCivilizeMock() {
		return selectAll(TABLE_CIVILIZE_MOCK);
	}

	/************************ 错题 ************************/

	public synchronized void insertWrongRecords(Map<String, Object> rec) {
		OpenDatabase();
		// The database is left open here for the inherited insertRecords, which gets the map as
		// the row.
		insertRecords(TABLE_WRONG, null, rec);
	}

	public List<Map<String, Object>> selectWrongRecords() {
		return query("SELECT * FROM " + TABLE_WRONG + " ORDER BY rowid");
	}

	public synchronized void deleteWrongRecords(Map<String, Object> rec) {
		OpenDatabase();
		// rec must hold a KEY_WRONG_ID value, because a missing one makes toString throw before
		// the delete.
		mDatabase.delete(TABLE_WRONG, KEY_WRONG_ID + " = ?",
				new String[] { rec.get(KEY_WRONG_ID).toString() });
		closeDatabase();
	}

	/************************ 用户 ************************/

	/** 已登录（u_state为"1"）的用户 */
	public List<Map<String, Object>> selectUserRecords() {
		return query("SELECT * FROM " + TABLE_USER + " WHERE u_state = ?", "1");
	}

	public List<Map<String, Object>> selectUserRecords(String uid) {
		return query("SELECT * FROM " + TABLE_USER + " WHERE u_id = ?", uid);
	}

	public synchronized void insertUserRecords(Map<String, Object> user) {
		OpenDatabase();
		insertRecords(TABLE_USER, null, user);
	}

	/** 更新用户信息，值为null的列不更新 */
	public synchronized void updataUserRecords(String uid, Map<String, Object> values) {
		// Each non-null value is stored as its toString text, so numbers are written as strings.
		ContentValues cv = new ContentValues();
		for (String key : values.keySet()) {
			if (values.get(key) != null) {
				cv.put(key, values.get(key).toString());
			}
		}
		OpenDatabase();
		// uid is bound rather than concatenated; when no user matches, nothing changes.
		mDatabase.update(TABLE_USER, cv, KEY_USER_ID + " = ?", new String[] { uid });
		closeDatabase();
	}

	/************************ 城市与区县 ************************/

	public void insertCityRecords(String cId, String title, String startLetter) {
		replacePlace(TABLE_CITY, KEY_CITY_STARTLETTER, cId, title, startLetter);
	}

	public void insertCountyRecords(String cId, String title, String cityId) {
		replacePlace(TABLE_COUNTY, KEY_COUNTY_PARENT_ID, cId, title, cityId);
	}

	/** 按城市名精确查询 */
	public List<Map<String, Object>> selectCityRecords(String title) {
		return query("SELECT * FROM " + TABLE_CITY + " WHERE c_title = ?", title);
	}

	/** 按首字母查询，不区分大小写 */
	public List<Map<String, Object>> selectCityRecords(char letter) {
		// With NOCASE, 's' and 'S' match the same rows.
		return query("SELECT * FROM " + TABLE_CITY
				+ " WHERE c_startletter = ? COLLATE NOCASE", String.valueOf(letter));
	}

	public List<Map<String, Object>> selectCountyRecords(String cityId) {
		return query("SELECT * FROM " + TABLE_COUNTY + " WHERE c_parent_id = ?", cityId);
	}
}
