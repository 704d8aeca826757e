/*
 * Checks the exam rules below the screen flows: answer grading and the result screen's title and
 * time, what ExamBll reports for each kind of server reply, how ExamParse turns JSON into trimmed
 * row maps, and what ZhongYueDBHelper's offline queries and wrong-answer records return. Grading
 * runs on the chapter screen in offline mode against the seeded database. The ExamBll checks set
 * up each reply with the base helpers replying and offline. The private helpers reduce a screen or
 * row list to one string or list, so a single assertEquals can compare it.
 */
package com.torvovik.zhongyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.torvovik.zhongyue.JSonParse.ExamParse;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.ExamBll;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.ui.ChapterExerciseSingleProblemActivity;
import com.torvovik.zhongyue.ui.MockExamResultActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamRulesTest extends AppTestBase {

	/** Grading: isRight, judgement/multi-choice on the chapter screen (letters sorted and toggled), mock result tiers and time. */
	@Test
	public void grading() throws Exception {
		installDb();
		AppSession.isOffLine = true;
		BaseActivity q = start(ChapterExerciseSingleProblemActivity.class, new Intent(app, ChapterExerciseSingleProblemActivity.class)
				.putExtra("SecondMulu", 101).putExtra("chapterNum", 0).putExtra("sectionTitle", "机动车驾驶证申领和使用规定").putExtra("examTypeId", 191));
		// isRight compares the answer string as given, so BA does not match AB; the screen must
		// sort the letters before calling it.
		assertTrue(q.isRight(row("q_rightanswer", "AB"), "AB"));
		assertFalse(q.isRight(row("q_rightanswer", "AB"), "BA"));
		click(q, R.id.tv_optionA);
		click(q, R.id.im_jump);
		Dialog jump = ShadowDialog.getLatestDialog();
		((EditText) jump.findViewById(R.id.et_num)).setText("5");
		jump.findViewById(R.id.btn_sure).performClick();
		// D, C, B, A then submit is graded right whatever the click order, so no wrong record
		// appears.
		for (int id : new int[] { R.id.tv_optionD, R.id.tv_optionC, R.id.tv_optionB, R.id.tv_optionA, R.id.btn_submit })
			click(q, id);
		assertNull(wrong());
		// Going back and forth resets question 5; A, B, B toggles B off, so only A is submitted
		// and recorded wrong as 1005 under the sectionTitle from the intent.
		click(q, R.id.im_previous);
		click(q, R.id.im_next);
		for (int id : new int[] { R.id.tv_optionA, R.id.tv_optionB, R.id.tv_optionB, R.id.btn_submit })
			click(q, id);
		List<Map<String, Object>> wrong = wrong();
		assertEquals(1, wrong.size());
		assertEquals("1005|机动车驾驶证申领和使用规定", wrong.get(0).get("q_id") + "|" + wrong.get(0).get("child_mid"));
		AppSession.nowUser = row("sina_access_token", "sina-t2", "t_open_id", "", "t_access_token", "");
		// The score picks the share title and the seconds give the time used as m:ss: 125 s is
		// 2:05, 9 s is 0:09, 2700 s is 45:00; 45 gives 马路杀手, 49 新手上路 and 50 天神下凡.
		assertEquals("马路杀手|2:05", title(45, 125));
		assertEquals("新手上路|0:09", title(49, 9));
		assertEquals("天神下凡|45:00", title(50, 2700));
	}

	/** ExamBll replies of GetChildMuluById, GetTestqustionByMid, GetExamTestqustion: pictures, empty, server text, format error, no network. */
	@Test
	public void examBllReplies() throws Exception {
		ExamBll bll = new ExamBll();
		assertEquals("成功", ask(h -> bll.GetTestqustionByMid(h, 12, 4, 191)));
		// Of the two questions in section 12 only the first has a picture, so only its row carries
		// a bitmap.
		assertNotNull(bll.mResultList.get(0).get("bitmap"));
		assertNull(bll.mResultList.get(1).get("bitmap"));
		String none = "您所选择的考区及车型下没有相应的章节练习试题，请重新选择！";
		// For id 999 both chapter calls report the same no-questions text, while the paper call
		// reports empty data.
		assertEquals(none, ask(h -> bll.GetChildMuluById(h, 999, 4, 191)));
		assertEquals(none, ask(h -> bll.GetTestqustionByMid(h, 999, 4, 191)));
		assertEquals("返回数据为空！", ask(h -> bll.GetExamTestqustion(h, 4, 999)));
		String fmt = "<RResult>[{\"m_id\":\"1\"}]</RResult>";
		// A row missing required keys is a format error, and each of the three methods words it
		// differently.
		assertEquals("数据格式错误！", replying(fmt, () -> ask(h -> bll.GetChildMuluById(h, 0, 4, 191))));
		assertEquals("数据格式不正确！", replying(fmt, () -> ask(h -> bll.GetTestqustionByMid(h, 11, 4, 191))));
		assertEquals("数据格式不正确", replying(fmt, () -> ask(h -> bll.GetExamTestqustion(h, 4, 191))));
		// Plain text inside RResult is passed on as the message.
		assertEquals("考区暂未开通", replying("<RResult>考区暂未开通</RResult>", () -> ask(h -> bll.GetTestqustionByMid(h, 11, 4, 191))));
		offline(() -> {
			assertEquals("网络异常", ask(h -> bll.GetChildMuluById(h, 0, 4, 191)));
			assertEquals("网络异常", ask(h -> bll.GetTestqustionByMid(h, 11, 4, 191)));
			assertEquals("网络异常", ask(h -> bll.GetExamTestqustion(h, 4, 191)));
			return null;
		});
	}

	/** ExamParse: trimmed rows, full-width colon in picture URLs, missing key / object / non-JSON -> null, [] -> empty. */
	@Test
	public void examParse() {
		ExamParse p = new ExamParse();
		// Values are trimmed: " 11 " and "第一节 " lose their spaces.
		String mulu = "[{\"m_id\":\" 11 \",\"m_chapters\":\"第一节 \",\"m_testquestioncount\":\"3\"}]";
		assertEquals(List.of(row("m_id", "11", "m_chapters", "第一节", "m_testquestioncount", "3")), p.parseChildMuluById(mulu));
		assertEquals(p.parseChildMuluById(mulu), p.parseMuluById(mulu));
		String q = "{\"q_id\":\"1201\",\"q_question\":\"这个标志是何含义？\",\"q_A\":\"a\",\"q_B\":\"b\",\"q_C\":\"c\",\"q_D\":\"d\",\"q_rightanswer\":\"B \","
				+ "\"q_analyze\":\"x\",\"q_pic\":\"http：//img.example/L_q1201.jpg\",\"q_mid\":\"12\",\"q_zhonglei\":\"3\"}";
		assertEquals("http://img.example/L_q1201.jpg|B", pic(p.parseTestqustionByMid("[" + q + "]").get(0)));
		assertEquals("http://img.example/L_q1201.jpg|B", pic(p.parseExamTestqustion("[" + q + "," + q + "]").get(1)));
		assertEquals("1201", p.parseTestqustionById("[" + q + "]").get(0).get("q_id"));
		assertEquals("http://img.example/L_q1201.jpg|B", pic(p.parseTestqustionById("[" + q + "]").get(0)));
		assertEquals(List.of(), p.parseExamTestqustion("[]"));
		// With q_zhonglei renamed one key is missing, and the whole parse returns null rather than
		// a partial list.
		assertNull(p.parseTestqustionByMid("[" + q.replace("q_zhonglei", "kind") + "]"));
		assertNull(p.parseChildMuluById("[{\"m_id\":\"1\"}]"));
		// A bare object instead of an array, or text that is not JSON, also gives null, while []
		// gives an empty list.
		assertNull(p.parseMuluById("{\"m_id\":\"1\"}"));
		assertNull(p.parseExamTestqustion("网络异常"));
	}

	/** ZhongYueDBHelper: chapters by parent in id order, questions by section, the mock paper by type (0 = civilised), wrong records. */
	@Test
	public void dbQueries() throws Exception {
		installDb();
		try (SQLiteDatabase d = app.openOrCreateDatabase("ZhongYue.db", Context.MODE_PRIVATE, null)) {
			// Chapters 10 and 9 are added out of order; getting 1, 2, 3, 9, 10 back shows ordering
			// by numeric id, since text order would give 1, 10, 2, 3, 9.
			d.execSQL("INSERT INTO Dir_Table VALUES ('10', '第十章', '0', '0'), ('9', '第九章', '0', '0')");
		}
		ZhongYueDBHelper db = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		assertEquals(List.of("1", "2", "3", "9", "10"), ids(db.selectOffLineDir(), "m_id"));
		assertEquals(List.of("101", "102", "103"), ids(db.selectOffLineDirChild("1"), "m_id"));
		assertEquals(List.of("11", "12"), ids(db.selectOffLineCivilizeDir(), "m_id"));
		assertEquals(List.of("1201", "1202"), ids(db.selectOffLineCivilizeDirChild("12"), "m_id"));
		assertEquals(List.of("1016", "1017", "1018", "1019", "1020"), ids(db.selectOffLineSingleQuestion("201"), "q_id"));
		assertEquals(List.of("2001", "2002", "2003", "2004"), ids(db.selectOffLineCivilizeSingleQuestion("1101"), "q_id"));
		// A section with no questions gives null, not an empty list.
		assertNull(db.selectOffLineSingleQuestion("11"));
		// Paper size per exam type; every row's q_tid must equal that type as text.
		int[][] sizes = { { 191, 15 }, { 192, 12 }, { 193, 12 } };
		for (int[] t : sizes) {
			List<Map<String, Object>> paper = db.selectOffLineMockQuestion(t[0]);
			assertEquals(t[1], paper.size());
			for (Map<String, Object> m : paper)
				assertEquals("" + t[0], m.get("q_tid"));
		}
		List<String> civ = ids(db.selectOffLineMockQuestion(0), "q_id");
		// Sorted so the check does not depend on the order of the paper.
		civ.sort(null);
		assertEquals(16, civ.size());
		assertEquals("2001|2016", civ.get(0) + "|" + civ.get(15));
		Map<String, Object> q1 = db.selectOffLineSingleQuestion("101").get(0), q2 = db.selectOffLineSingleQuestion("101").get(1);
		// Inserts q1, q2, q1 after dropping q_stype and adding child_mid and user_id; q1 is
		// changed in place, so its second insert is the same row again.
		for (Map<String, Object> m : new Map[] { q1, q2, q1 }) {
			m.remove("q_stype");
			m.put("child_mid", "模拟考试");
			m.put("user_id", 0);
			db.insertWrongRecords(m);
		}
		// Duplicates stay, in insertion order, and deleting q1 removes both of its copies.
		assertEquals(List.of("1001", "1002", "1001"), ids(db.selectWrongRecords(), "q_id"));
		assertEquals("模拟考试", db.selectWrongRecords().get(2).get("child_mid"));
		db.deleteWrongRecords(q1);
		assertEquals(List.of("1002"), ids(db.selectWrongRecords(), "q_id"));
	}

	/**
	 * Builds a 50-question paper of answer A and opens the result screen with the given score and
	 * seconds. It then shares and returns the title between “ and ” in the share text plus the
	 * time-used text.
	 */
	private String title(int score, int time) {
		List<Map<String, Object>> paper = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 50; i++)
			paper.add(new HashMap<String, Object>(row("q_rightanswer", "A")));
		Activity r = start(MockExamResultActivity.class, new Intent(app, MockExamResultActivity.class)
				.putExtra("MockExamAnswer", (Serializable) paper).putExtra("MockExamScore", score).putExtra("LastTime", time));
		click(r, R.id.im_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_shareToSina).performClick();
		String c = next(r).getStringExtra("content");
		return c.substring(c.indexOf('“') + 1, c.indexOf('”')) + "|" + text(r, R.id.tv_useTime);
	}

	/**
	 * Joins picture address and right answer so one assertion checks both.
	 */
	private static String pic(Map<String, Object> m) {
		return m.get("q_pic") + "|" + m.get("q_rightanswer");
	}

	/**
	 * Takes one key from each row as text, in row order.
	 */
	private static List<String> ids(List<Map<String, Object>> rows, String key) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> m : rows)
			out.add(m.get(key).toString());
		return out;
	}
}
