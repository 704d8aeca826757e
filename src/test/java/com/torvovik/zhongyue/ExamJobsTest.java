/*
 * Drives the exam screens end to end under Robolectric against the seeded database. It covers
 * chapter practice and mock exams, each once in an online session (a city and car type chosen
 * first) and once offline (AppSession.isOffLine set), and then the wrong-answer book. Each test
 * moves screen to screen by clicking a view and following the intent it starts, reads the text
 * shown, and finally checks the wrong-answer records the answers left behind. The tests share the
 * OPT table and the pic and fling helpers, and set the static AppSession fields (isOffLine,
 * nowUser) that the screens then run with.
 */
package com.torvovik.zhongyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.ui.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ExamJobsTest extends AppTestBase {
	/**
	 * Option views in letter order, so an answer letter picks its view by c - 'A': 'A' gives index
	 * 0 (tv_optionA) and 'C' gives index 2 (tv_optionC); a letter past D would fall outside the
	 * array.
	 */
	static final int[] OPT = { R.id.tv_optionA, R.id.tv_optionB, R.id.tv_optionC, R.id.tv_optionD };

	/** Chapters -> sections -> questions online; answers, analysis, jump, previous/next, wrong book. */
	@Test
	public void chapterPracticeOnline() throws Exception {
		installDb();
		chooseCityAndCar("4", "上海", "191", "小车");
		Activity menu = start(TrafficRules3Activity.class, new Intent(app, TrafficRules3Activity.class).putExtra("examTypeId", 191));
		click(menu, R.id.im_chapter);
		Activity chapters = follow(menu, ChapterExerciseActivity.class);
		until(() -> rows(chapters, R.id.lv_problems).size() > 0);
		// Each row reads as title|question count, in chapter order.
		assertEquals(List.of("第一章 道路交通安全法律、法规和规章|5题", "第二章 道路交通信号|2题", "第三章 上海地方试题|1题"), rows(chapters, R.id.lv_problems));
		item(chapters, R.id.lv_problems, 0);
		Activity sections = follow(chapters, ChapterExerciseSectionActivity.class);
		until(() -> rows(sections, R.id.lv_problems).size() > 0);
		assertEquals("第1章", text(sections, R.id.tv_title));
		assertEquals(List.of("第一节 机动车驾驶证申领和使用|3题", "第二节 道路通行条件及通行规定|2题"), rows(sections, R.id.lv_problems));
		item(sections, R.id.lv_problems, 0);
		Activity q = follow(sections, ChapterExerciseSingleProblemActivity.class);
		((ChapterExerciseSingleProblemActivity) q).mHandler.sendMessageAtFrontOfQueue(new Message());
		idle();
		assertEquals("试题数据存在异常，请稍后再试|确定", dialogText());
		ok();
		until(() -> text(q, R.id.tv_order).equals("1/3"));
		assertEquals("驾驶机动车上路前应当检查车辆安全技术性能。", text(q, R.id.tv_topic));
		assertEquals(View.GONE, q.findViewById(R.id.tv_optionC).getVisibility());
		// Choosing B on a question whose right answer is A marks A green and opens the analysis at
		// once; a single-choice pick needs no submit.
		click(q, R.id.tv_optionB);
		assertEquals(q.getColor(R.color.green), ((TextView) q.findViewById(R.id.tv_optionA)).getCurrentTextColor());
		assertEquals(View.VISIBLE, q.findViewById(R.id.scroll_analysis).getVisibility());
		assertEquals("上路前检查车辆是驾驶人的义务。", text(q, R.id.tv_analysis));
		click(q, R.id.im_next);
		assertEquals("2/3|初次申领的机动车驾驶证的有效期为多少年？", text(q, R.id.tv_order) + "|" + text(q, R.id.tv_topic));
		// C here is graded right: at the end the only wrong record is 1101, the first question.
		click(q, R.id.tv_optionC);
		click(q, R.id.im_jump);
		Dialog jump = ShadowDialog.getLatestDialog();
		((EditText) jump.findViewById(R.id.et_num)).setText("99999999999");
		jump.findViewById(R.id.btn_sure).performClick();
		assertEquals("请正确输入题号|确定", dialogText());
		((EditText) jump.findViewById(R.id.et_num)).setText("3");
		jump.findViewById(R.id.btn_sure).performClick();
		assertEquals("3/3|（多选题）下列哪些情形不得申请机动车驾驶证？", text(q, R.id.tv_order) + "|" + text(q, R.id.tv_topic));
		// The right answer of this question is AB; picking B then A and submitting is graded right
		// (no record for it), so the picked letters are put in sorted order before comparing.
		click(q, R.id.tv_optionB);
		click(q, R.id.tv_optionA);
		click(q, R.id.btn_submit);
		click(q, R.id.im_next);
		// Going past the last question asks whether to return to section choice instead of
		// advancing.
		assertEquals("已是最后一题，是否返回章节选择界面|确定|取消", dialogText());
		click(q, R.id.im_previous);
		assertEquals("2/3", text(q, R.id.tv_order));
		List<Map<String, Object>> wrong = wrong();
		assertEquals(1, wrong.size());
		// child_mid of a wrong record is the title of the section the question came from.
		assertEquals("1101|第一节 机动车驾驶证申领和使用", wrong.get(0).get("q_id") + "|" + wrong.get(0).get("child_mid"));
		// The sections screen is still alive, so its second row opens a fresh question screen for
		// section two.
		item(sections, R.id.lv_problems, 1);
		Activity p = follow(sections, ChapterExerciseSingleProblemActivity.class);
		until(() -> text(p, R.id.tv_order).equals("1/2"));
		click(p, R.id.tv_optionA);
		click(p, R.id.im_next);
		click(p, R.id.im_previous);
		// A wrong question with a picture keeps its picture address in the record; it is at index
		// 1 because records come back in insertion order.
		assertNotNull(pic(p));
		assertEquals("1201|http://img.example/L_q1201.jpg", wrong().get(1).get("q_id") + "|" + wrong().get(1).get("q_pic"));
	}

	/** Offline chapter practice from the local tables, vehicle set and 安全文明 set (examTypeId 0). */
	@Test
	public void chapterPracticeOffline() throws Exception {
		installDb();
		// Offline mode takes chapters and questions from the local tables; the flag is static, so
		// every screen started later in this test sees it.
		AppSession.isOffLine = true;
		Activity menu = start(TrafficRules5Activity.class, new Intent(app, TrafficRules5Activity.class).putExtra("examTypeId", 192));
		click(menu, R.id.im_chapter);
		Activity chapters = follow(menu, ChapterExerciseActivity.class);
		assertEquals(List.of("道路交通安全法律、法规和规章|17题", "交通信号及其含义|10题", "安全行车、文明驾驶基础知识|12题"), rows(chapters, R.id.lv_problems));
		item(chapters, R.id.lv_problems, 1);
		Activity sections = follow(chapters, ChapterExerciseSectionActivity.class);
		assertEquals("第2章", text(sections, R.id.tv_title));
		assertEquals(List.of("交通信号灯|5题", "交通标志、标线和交通警察手势|5题"), rows(sections, R.id.lv_problems));
		item(sections, R.id.lv_problems, 0);
		Activity q = follow(sections, ChapterExerciseSingleProblemActivity.class);
		assertEquals("1/5|路口黄灯持续闪烁时表示什么？", text(q, R.id.tv_order) + "|" + text(q, R.id.tv_topic));
		click(q, R.id.tv_optionA);
		// The menu is still alive, so its 安全文明 chapter button opens a second chapter list from the
		// civilise tables.
		click(menu, R.id.im_civilize_chapter);
		Activity civ = follow(menu, ChapterExerciseActivity.class);
		assertEquals(List.of("驾驶职业道德和文明驾驶常识|8题", "紧急情况避险及事故救护常识|8题"), rows(civ, R.id.lv_problems));
		item(civ, R.id.lv_problems, 1);
		Activity civSections = follow(civ, ChapterExerciseSectionActivity.class);
		assertEquals(List.of("紧急情况下避险常识|3题", "交通事故救护常识|5题"), rows(civSections, R.id.lv_problems));
		item(civSections, R.id.lv_problems, 1);
		Activity q2 = follow(civSections, ChapterExerciseSingleProblemActivity.class);
		assertEquals("1/5|抢救失血伤员时，应当先进行什么处置？", text(q2, R.id.tv_order) + "|" + text(q2, R.id.tv_topic));
		click(q2, R.id.tv_optionC);
		click(q2, R.id.im_next);
		click(q2, R.id.tv_optionB);
		// Two wrong picks were made, A on 1016 and C on 2013; B on the following civilised
		// question left no record, so it was right.
		List<Map<String, Object>> wrong = wrong();
		assertEquals(2, wrong.size());
		assertEquals("1016|交通信号灯", wrong.get(0).get("q_id") + "|" + wrong.get(0).get("child_mid"));
		assertEquals("2013|交通事故救护常识", wrong.get(1).get("q_id") + "|" + wrong.get(1).get("child_mid"));
	}

	/** Online mock exam: paper, unanswered grid, hand in, result, share, answer grid and review. */
	@Test
	public void mockExamOnline() throws Exception {
		installDb();
		chooseCityAndCar("4", "上海", "191", "小车");
		Activity menu = start(TrafficRules3Activity.class, new Intent(app, TrafficRules3Activity.class).putExtra("examTypeId", 191));
		click(menu, R.id.im_mockexam);
		Activity intro = follow(menu, MockExamActivity.class);
		assertEquals("小型汽车专用试题（C1/C2/C3/C4）", text(intro, R.id.tv_carType));
		click(intro, R.id.im_beginExam);
		Activity exam = follow(intro, MockExamBeginActivity.class);
		until(() -> text(exam, R.id.tv_order).equals("1/8"));
		// A single-choice pick moves to the next question by itself, which is why each click is
		// followed by waiting for the next order number.
		click(exam, R.id.tv_optionA);
		until(() -> text(exam, R.id.tv_order).equals("2/8"));
		click(exam, R.id.tv_optionB);
		until(() -> text(exam, R.id.tv_order).equals("3/8"));
		// Question 3 is multi-choice: B, A and then submit is what moves it on to 4/8.
		click(exam, R.id.tv_optionB);
		click(exam, R.id.tv_optionA);
		click(exam, R.id.btn_submit);
		assertEquals("4/8|这个标志是何含义？", text(exam, R.id.tv_order) + "|" + text(exam, R.id.tv_topic));
		assertNotNull(((ImageView) exam.findViewById(R.id.im_promblePic)).getDrawable());
		click(exam, R.id.im_undone);
		// The unanswered grid is started by hand from the captured intent and its result fed back
		// with receiveResult, because the test drives both activities; cell index 5 brings the
		// exam to question 6.
		Intent req = next(exam);
		Activity undone = start(MockExamUndoneActivity.class, req);
		assertEquals(8, ((AdapterView<?>) undone.findViewById(R.id.gv_problemNumbers)).getCount());
		item(undone, R.id.gv_problemNumbers, 5);
		shadowOf(exam).receiveResult(req, shadowOf(undone).getResultCode(), shadowOf(undone).getResultIntent());
		assertEquals("6/8", text(exam, R.id.tv_order));
		click(exam, R.id.im_handin);
		// 3 of 8 answered leaves 5, the count the hand-in confirmation shows.
		assertEquals("您当前还有5道题未做，确定交卷吗？|确定|取消", dialogText());
		ok();
		Activity result = follow(exam, MockExamResultActivity.class);
		String s = screen(result);
		// Score 2 of 8: questions 1 and 3 right and question 2 wrong; the time used is matched by
		// pattern because it follows real elapsed time.
		assertTrue(s, s.matches(".*得分：\\|2分\\|/8分\\|用时：\\|\\d+:\\d\\d\\|.*"));
		List<Map<String, Object>> wrong = wrong();
		assertEquals(1, wrong.size());
		assertEquals("1102|模拟考试", wrong.get(0).get("q_id") + "|" + wrong.get(0).get("child_mid"));
		// A user row with only sina_access_token set, so the share dialog's button leads to
		// SinaShareActivity; a score of 2 gets the 马路杀手 title.
		AppSession.nowUser = row("sina_access_token", "sina-t2", "t_open_id", "", "t_access_token", "");
		click(result, R.id.im_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_shareToSina).performClick();
		Intent share = next(result);
		assertEquals(SinaShareActivity.class.getName(), cls(share));
		assertTrue(share.getStringExtra("content").contains("马路杀手"));
		click(result, R.id.im_ViewAnswer);
		Activity grid = follow(result, MockExamViewAnswerActivity.class);
		assertEquals(8, ((AdapterView<?>) grid.findViewById(R.id.gv_problemNumbers)).getCount());
		item(grid, R.id.gv_problemNumbers, 1);
		Activity review = follow(grid, MockExamViewAnswerListActivity.class);
		assertEquals("2/8", text(review, R.id.tv_order));
		// In review, the wrongly chosen B shows red and the right answer C shows green.
		assertEquals(review.getColor(R.color.red), ((TextView) review.findViewById(R.id.tv_optionB)).getCurrentTextColor());
		assertEquals(review.getColor(R.color.green), ((TextView) review.findViewById(R.id.tv_optionC)).getCurrentTextColor());
		click(review, R.id.im_next);
		assertEquals("3/8|（多选题）下列哪些情形不得申请机动车驾驶证？", text(review, R.id.tv_order) + "|" + text(review, R.id.tv_topic));
	}

	/** Offline mock exams of both sets; the 安全文明 paper times out after 2700 s and hands in cleanly. */
	@Test
	public void mockExamOffline() throws Exception {
		installDb();
		AppSession.isOffLine = true;
		Activity menu = start(TrafficRules5Activity.class, new Intent(app, TrafficRules5Activity.class).putExtra("examTypeId", 192));
		click(menu, R.id.im_mockexam);
		Activity intro = follow(menu, MockExamActivity.class);
		assertEquals("客车专用试题（A1/A3/B1）", text(intro, R.id.tv_carType));
		click(intro, R.id.im_beginExam);
		// The controller is kept so the exam can be destroyed later and its clock checked.
		ActivityController<MockExamBeginActivity> ec = Robolectric.buildActivity(MockExamBeginActivity.class, next(intro)).setup();
		MockExamBeginActivity exam = ec.get();
		assertEquals("1/12", text(exam, R.id.tv_order));
		// Multi-choice topics are shown with a （多选题） prefix, so it is stripped before matching
		// q_question in the offline paper to find the right answer.
		String topic = text(exam, R.id.tv_topic).replace("（多选题）", "");
		String answer = null;
		for (Map<String, Object> m : new ZhongYueDBHelper(app, "ZhongYue.db", null).selectOffLineMockQuestion(192))
			if (m.get("q_question").equals(topic))
				answer = m.get("q_rightanswer").toString();
		for (char c : answer.toCharArray())
			click(exam, OPT[c - 'A']);
		// Submit is clicked only when shown, so the step works whether the first question is
		// single- or multi-choice.
		if (exam.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE)
			click(exam, R.id.btn_submit);
		until(() -> text(exam, R.id.tv_order).equals("2/12"));
		click(exam, R.id.im_handin);
		assertEquals("您当前还有11道题未做，确定交卷吗？|确定|取消", dialogText());
		ok();
		Activity result = follow(exam, MockExamResultActivity.class);
		assertTrue(screen(result).contains("得分：|1分|/12分"));
		// One right answer gives 1 of 12 and leaves no wrong records, so wrong() is null.
		assertNull(wrong());
		// Once the exam is destroyed and over a second of real time has passed, its handler must
		// hold no message 0: the clock stops with the screen.
		ec.pause().stop().destroy();
		idle();
		Thread.sleep(1200);
		assertFalse(exam.mHandler.hasMessages(0));

		click(menu, R.id.im_civilize_mockexam);
		Activity civIntro = follow(menu, MockExamActivity.class);
		assertEquals("安全文明类专用试题", text(civIntro, R.id.tv_carType));
		click(civIntro, R.id.im_beginExam);
		MockExamBeginActivity civ = follow(civIntro, MockExamBeginActivity.class);
		assertEquals("1/16", text(civ, R.id.tv_order));
		// Each clockTask message counts one second, and up to 2701 are sent until the time-up
		// dialog shows. Queued ticks first run when i reaches 2600, in one batch; from then on
		// each runs as it is sent, so the loop stops soon after 2700. String.valueOf turns a
		// missing dialog into "null" so startsWith cannot fail.
		for (int i = 0; i <= 2700 && !String.valueOf(dialogText()).startsWith("考试时间已到"); i++) {
			civ.mHandler.sendMessage(Message.obtain(civ.mHandler, 0, "clockTask"));
			if (i >= 2600)
				idle();
		}
		assertEquals("考试时间已到，已交卷处理！|确定", dialogText());
		assertEquals("剩余：0:00", text(civ, R.id.tv_remindTime));
		ok();
		Activity civResult = follow(civ, MockExamResultActivity.class);
		// Nothing was answered, so 0 of 16, and the time used is the full 2700 s, shown as 45:00.
		assertTrue(screen(civResult).contains("得分：|0分|/16分|用时：|45:00"));
		// The timeout path must write nothing under the activity's log tag.
		assertEquals(List.of(), ShadowLog.getLogsForTag("MockExamBeginActivity"));
	}

	/** Wrong-answer book from the rules menu: pictures, fling to next, delete duplicates at the last index. */
	@Test
	public void wrongBook() throws Exception {
		installDb();
		Activity menu = start(TrafficRules3Activity.class, new Intent(app, TrafficRules3Activity.class).putExtra("examTypeId", 191));
		click(menu, R.id.im_wrong);
		// With no wrong records the book does not open; a dialog says so instead.
		assertEquals("恭喜您，您没有错题！|确定", dialogText());
		ZhongYueDBHelper db = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		Map<String, Object> q1 = row("user_id", 0, "q_id", "1201", "q_question", "这个标志是何含义？", "q_A", "禁止通行", "q_B", "注意行人",
				"q_C", "前方学校", "q_D", "停车让行", "q_rightanswer", "B", "q_analyze", "警告标志。", "q_pic", "http://img.example/L_q1201.jpg",
				"q_mid", "12", "q_zhonglei", "3", "child_mid", "模拟考试");
		Map<String, Object> q2 = row("user_id", 0, "q_id", "1103", "q_question", "下列哪些情形不得申请机动车驾驶证？", "q_A", "吸毒", "q_B", "醉驾",
				"q_C", "成年", "q_D", "健康", "q_rightanswer", "AB", "q_analyze", "吸毒和醉驾。", "q_pic", "", "q_mid", "11", "q_zhonglei", "2",
				"child_mid", "第一节 机动车驾驶证申领和使用");
		db.insertWrongRecords(q1);
		db.insertWrongRecords(q2);
		// q1 is inserted twice and the book shows the copy as a page of its own, 3 pages in all.
		db.insertWrongRecords(q1);
		click(menu, R.id.im_wrong);
		Activity book = follow(menu, WrongExamActivity.class);
		assertEquals("模拟考试|1/3|这个标志是何含义？", text(book, R.id.tv_title) + "|" + text(book, R.id.tv_order) + "|" + text(book, R.id.tv_topic));
		// Waits for the latest dialog to close; by then the picture of 1201 is stored under
		// storePath + q_id and shown 16 px wide.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(AppSession.storePath + "1201").exists());
		assertEquals(16, pic(book).getWidth());
		// A leftward swipe from x 300 to 100 goes to the next question.
		fling(book, 300, 100);
		assertEquals("第一节 机动车驾驶证申领和使用|2/3", text(book, R.id.tv_title) + "|" + text(book, R.id.tv_order));
		click(book, R.id.tv_optionA);
		click(book, R.id.tv_optionB);
		click(book, R.id.btn_submit);
		assertEquals(View.VISIBLE, book.findViewById(R.id.scroll_analysis).getVisibility());
		click(book, R.id.im_next);
		assertEquals("3/3", text(book, R.id.tv_order));
		assertNotNull(((ImageView) book.findViewById(R.id.im_promblePic)).getDrawable());
		// Deleting on page 3, the copy of 1201, removes both 1201 records and leaves only 1103,
		// shown as 1/1.
		click(book, R.id.im_delete);
		assertEquals("您确认移除该题?|确定|取消", dialogText());
		ok();
		assertEquals("1/1|（多选题）下列哪些情形不得申请机动车驾驶证？", text(book, R.id.tv_order) + "|" + text(book, R.id.tv_topic));
		assertEquals(1, wrong().size());
		// Deleting the last record finishes the book and leaves wrong() null.
		click(book, R.id.im_delete);
		ok();
		assertTrue(book.isFinishing());
		assertNull(wrong());
	}

	/**
	 * Bitmap shown in the question picture view; with no drawable this throws, so it is only used
	 * where a picture is expected.
	 */
	static Bitmap pic(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.im_promblePic)).getDrawable()).getBitmap();
	}

	/**
	 * Synthetic swipe at y 200: down at from, a move to the midpoint 20 ms later and up at to
	 * after 40 ms, e.g. 300, 200, 100; idle() lets the screen act on it before the caller checks.
	 */
	static void fling(Activity a, float from, float to) {
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 200, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, to, 200, 0));
		idle();
	}
}
