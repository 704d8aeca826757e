package com.torvovik.zhongyue.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteException;

import com.torvovik.zhongyue.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZhongYueDBHelperPlacesTest extends AppTestBase {
	static String titles(List<Map<String, Object>> l) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : l)
			out.add(m.get("c_title"));
		return out.toString();
	}

	// Cities by letter in either case and by exact title; counties by city, null for a city without any.
	@Test
	public void citiesAndCounties() throws Exception {
		installDb();
		ZhongYueDBHelper db = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		assertEquals("[大连]", titles(db.selectCityRecords('d')));
		assertEquals("[重庆, 成都, 长沙]", titles(db.selectCityRecords('C')));
		assertNull(db.selectCityRecords('a'));
		assertEquals("12", db.selectCityRecords("大连").get(0).get("c_id"));
		assertNull(db.selectCityRecords("大连市"));
		assertEquals("[东城区, 海淀区, 朝阳区]", titles(db.selectCountyRecords("2")));
		assertNull(db.selectCountyRecords("12"));
	}

	// Users signed in and out: only u_state "1" is signed in; an update leaves null values' columns alone.
	@Test
	public void usersSignedInAndOut() throws Exception {
		installDb();
		ZhongYueDBHelper db = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		db.insertUserRecords(row("u_id", "1", "u_name", "zhangsan", "name", "张三", "u_state", "0"));
		assertNull(db.selectUserRecords());
		db.insertUserRecords(row("u_id", "2", "u_name", "lisi", "name", "李四", "u_state", "1"));
		assertEquals(1, db.selectUserRecords().size());
		assertEquals("lisi", db.selectUserRecords().get(0).get("u_name"));
		db.updataUserRecords("2", row("u_state", "0", "name", null));
		assertNull(db.selectUserRecords());
		assertEquals("李四", db.selectUserRecords("2").get(0).get("name"));
	}

	// A query failing on one helper leaves another helper able to open the database; a null value is stored as NULL.
	@Test
	public void failedQueryAndNullValue() throws Exception {
		installDb();
		ZhongYueDBHelper db = new ZhongYueDBHelper(app, "ZhongYue.db", null), other = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		assertThrows(SQLiteException.class, () -> db.selectRecords("SELECT * FROM No_Table"));
		assertEquals("12", other.selectRecords("SELECT * FROM City_Table WHERE c_title = '大连'").get(0).get("c_id"));
		other.insertWrongRecords(row("user_id", "0", "q_id", "7", "q_pic", null));
		assertEquals("7|null", other.selectWrongRecords().get(0).get("q_id") + "|" + other.selectWrongRecords().get(0).get("q_pic"));
	}
}
