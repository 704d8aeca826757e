/*
 * Drives business-layer calls and a main-screen picture download directly against the installed
 * local database, then reads back what they wrote. The test first deletes the rows that the fill
 * calls should restore and inserts one offline mock question. Any matching rows found afterwards
 * therefore came from the calls themselves. The asynchronous calls report through a Handler, which
 * reply turns into a "what|obj" string, and cols flattens result rows into pipe-joined strings for
 * comparison.
 */
package com.torvovik.zhongyue.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvovik.zhongyue.AppTestBase;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.ui.MainActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class UnreachedCallsTest extends AppTestBase {

	// CityBll/CountyBll/HotCityBll fill the local DB from the server, ExamBll's direct calls, offline picture download.
	@Test
	public void callsNoScreenReaches() throws Exception {
		installDb();
		// This connection is opened on the same file the helper uses, and try-with-resources
		// closes it before the helper opens its own.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ZhongYue.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
			// Removing the X cities and the counties of city 2 means the later assertions show
			// that getCity and getCounty inserted these rows, not that they were already there.
			db.execSQL("DELETE FROM City_Table WHERE c_startletter = ?", new Object[] { "X" });
			db.execSQL("DELETE FROM County_Table WHERE c_parent_id = ?", new Object[] { "2" });
			// A single offline question with id 9001 and a picture URL gives
			// getAllOffLineQuestionPicture something to fetch. The last assertion looks for a
			// non-empty file named 9001 under AppSession.storePath.
			db.execSQL("INSERT INTO Mock_Table (q_id, q_question, q_pic, q_mid, q_zhonglei, q_tid) VALUES (?, ?, ?, ?, ?, ?)",
					new Object[] { "9001", "图中标志是何含义？", "http://img.example/L_q9001.jpg", "101", "3", "191" });
		}
		ZhongYueDBHelper helper = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		// Confirms the deletion worked: when nothing matches, the helper returns null rather than
		// an empty list.
		assertNull(helper.selectCityRecords('X'));
		assertEquals("10|成功", reply(h -> new CityBll().getCity(h, helper, 'X')));
		assertEquals(List.of("23|西安|X", "24|厦门|X"), cols(helper.selectCityRecords('X'), "c_id", "c_title", "c_startletter"));
		assertEquals("10|成功", reply(h -> new CountyBll().getCounty(h, helper, "2")));
		assertEquals(List.of("201|东城区|2", "202|海淀区|2", "203|朝阳区|2"), cols(helper.selectCountyRecords("2"), "c_id", "c_title", "c_parent_id"));
		// The city and county fills reply with what 10, while the hot-city fill replies with what
		// 0. Only the reply is checked here.
		assertEquals("0|成功", reply(h -> new HotCityBll().getHotCity(h, helper)));
		ExamBll exam = new ExamBll();
		assertEquals("成功|成功", exam.GetExamType() + "|" + exam.GetExamTypeById(191));
		assertEquals("成功", exam.GetTestqustionById(1201, 4, 191));
		// GetTestqustionById leaves its rows in the public mResultList field. The same row also
		// carries a non-null entry under the key bitmap.
		assertEquals(List.of("1201|B|http://img.example/L_q1201.jpg"), cols(exam.mResultList, "q_id", "q_rightanswer", "q_pic"));
		assertNotNull(exam.mResultList.get(0).get("bitmap"));
		MainActivity main = start(MainActivity.class);
		main.getAllOffLineQuestionPicture();
		assertTrue(new File(AppSession.storePath + "9001").length() > 0);
	}

	/**
	 * Runs call with a Handler on the main looper. Its callback stores a copy of each message,
	 * made with Message.obtain because Android recycles the original after dispatch. The helper
	 * waits until a copy is present, then joins what and obj, so what 10 with obj 成功 gives
	 * "10|成功". The callback returns true because the copy is never null, which marks the message
	 * handled.
	 */
	static String reply(Consumer<Handler> call) {
		Message[] got = new Message[1];
		call.accept(new Handler(Looper.getMainLooper(), m -> (got[0] = Message.obtain(m)) != null));
		until(() -> got[0] != null);
		return got[0].what + "|" + got[0].obj;
	}

	/**
	 * For each row, collects the values of keys in the given order and joins them with "|". A
	 * missing key becomes the text null through String.valueOf. A null rows list throws, so
	 * callers only pass queries expected to match.
	 */
	static List<String> cols(List<Map<String, Object>> rows, String... keys) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> r : rows) {
			List<String> v = new ArrayList<String>();
			for (String k : keys)
				v.add(String.valueOf(r.get(k)));
			out.add(String.join("|", v));
		}
		return out;
	}
}
