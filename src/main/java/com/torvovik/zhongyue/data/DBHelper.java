/*
 * Wraps one SQLite database file opened through Context.openOrCreateDatabase in private mode. Each
 * table and record method opens the database when IsOpen is false, runs one statement or query,
 * then closes it, so every call is a separate open-close cycle and no handle is kept between
 * calls. Table names, where clauses and queries arrive as raw SQL text, and map values are stored
 * as their toString text.
 */
package com.torvovik.zhongyue.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvovik.zhongyue.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库操作类
 */
public class DBHelper implements DataConstantInterface {
	private final String TAG = DBHelper.class.getSimpleName();

	private SQLiteDatabase.CursorFactory mFactory;
	private Context mContext;
	public SQLiteDatabase mDatabase;
	private String mDBName;
	// 数据库状态对象
	private boolean IsOpen = false;

	/**
	 * 获得该类实例
	 * @param context
	 * @param db_name 数据库名
	 * @param factory
	 */
	public DBHelper(Context context, String db_name,
			SQLiteDatabase.CursorFactory factory) {
		mContext = context;
		mDBName = db_name;
		mFactory = factory;
		IsOpen = false;
	}

	/**
	 * 
	 * 打开数据库
	 */
	public void OpenDatabase() {
		// A new handle is opened only when there is none or the old one was closed.
		if (mDatabase == null || mDatabase.isOpen() == false) {
			try {
				mDatabase = mContext.openOrCreateDatabase(mDBName,
						Context.MODE_PRIVATE, mFactory);
			} catch (Exception e) {
				MyLog.e(TAG, "数据库打开出错！");
				e.printStackTrace();
			}
		}
		IsOpen = true;
	}

	/**
	 * 
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (mDatabase != null && mDatabase.isOpen() == true) {
			mDatabase.close();
			// Dropping the handle and clearing IsOpen make the next operation open a fresh one.
			mDatabase = null;
			IsOpen = false;
		}
	}

	/**
	 * 
	 * 删除数据库
	 */
	public void deleteDatabase() {
		if (mDatabase != null && mDatabase.isOpen() == true) {
			closeDatabase();
		}
		mContext.deleteDatabase(mDBName);
	}

	/***
	 * 表不存在时，创建表
	 * 
	 * @param sql
	 */
	public void createTable(String sql) {
		if (!IsOpen) {
			OpenDatabase();
		}
		// Unlike deleteTable and deleteRecords, an error from execSQL here is not caught and
		// reaches the caller.
		mDatabase.execSQL(sql);
		closeDatabase();
	}

	/**
	 * 删除一张表
	 * 
	 * @param tableName
	 */
	public void deleteTable(String tableName) {
		if (!IsOpen) {
			OpenDatabase();
		}
		try {
			mDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
		} catch (Exception e) {
			MyLog.e(TAG, "删除表出错！");
			e.printStackTrace();
		}
		closeDatabase();
	}

	/**
	 * 
	 * 插入一条记录
	 * 
	 * @param tableName
	 * @param nullColumnHack
	 * @param map
	 * @return 新记录的行ID
	 */
	public long insertRecords(String tableName, String nullColumnHack,
			Map<String, Object> map) {
		if (!IsOpen) {
			OpenDatabase();
		}
		ContentValues cv = new ContentValues();
		for (String key : map.keySet()) {
			// Each value is stored as its toString text and a null value as SQL NULL; for example
			// an Integer 5 is inserted as "5".
			cv.put(key, map.get(key) == null ? null : map.get(key).toString());
		}
		// SQLiteDatabase.insert returns -1 on failure, such as a duplicate primary key, instead of
		// throwing.
		long temp = mDatabase.insert(tableName, nullColumnHack, cv);
		closeDatabase();
		return temp;
	}

	/**
	 * 删除记录
	 * 
	 * @param tableName
	 * @param whereClause
	 *            条件语句，为空时删除全部记录
	 */
	public void deleteRecords(String tableName, String whereClause) {
		if (!IsOpen) {
			OpenDatabase();
		}
		try {
			if (whereClause == null || whereClause.isEmpty()) {// 删除全部
				mDatabase.execSQL("DELETE FROM " + tableName);

			} else {// 删除特定记录
				mDatabase.execSQL("DELETE FROM " + tableName + " WHERE "
						+ whereClause);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "删除记录出错！");
			e.printStackTrace();
		}
		closeDatabase();
	}

	/***
	 * 更新表记录
	 * 
	 * @param tableName
	 * @param map
	 *            列名与值，值为null的列不更新
	 * @param whereClause
	 *            Id="2号"
	 * @return 影响的行数
	 */
	public int updateRecords(String tableName, Map<String, Object> map,
			String whereClause) {
		if (!IsOpen) {
			OpenDatabase();
		}
		ContentValues cv = new ContentValues();
		for (String key : map.keySet()) {
			// Null values are skipped, so those columns keep their old contents. The where clause
			// is used raw, with no bound arguments.
			if (map.get(key) != null) {
				cv.put(key, map.get(key).toString());
			}
		}
		int temp = mDatabase.update(tableName, cv, whereClause, null);
		closeDatabase();
		return temp;
	}

	/**
	 * 根据sql语句查询
	 * 
	 * @param sql
	 * @return 无记录时返回null
	 */
	public List<Map<String, Object>> selectRecords(String sql) {
		if (!IsOpen) {
			OpenDatabase();
		}
		Cursor cur = mDatabase.rawQuery(sql, null);
		int columnNum = cur.getColumnCount();
		List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();
		// Every column is read with getString, so each row map holds Strings or nulls keyed by
		// column name.
		cur.moveToFirst();
		while (cur.isAfterLast() == false) {
			Map<String, Object> tmp = new HashMap<String, Object>();
			for (int i = 0; i < columnNum; i++) {
				tmp.put(cur.getColumnName(i), cur.getString(i));
			}
			resList.add(tmp);
			cur.moveToNext();
		}
		cur.close();
		closeDatabase();
		// An empty result becomes null rather than an empty list, so callers have to check for
		// null before iterating.
		if(resList==null||resList.size()<=0){
			resList=null;
		}
		return resList;
	}
}
