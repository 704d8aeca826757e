/*
 * Runs a timed mock exam: it loads questions from the local database when offline, or asks ExamBll
 * to fetch them and waits for its reply through mHandler. The user answers and moves between
 * questions. Each answer is stored in the question's own map under its index as a string key, and
 * undoneMap mirrors which questions are answered. A one-second TimerTask posts messages to
 * mHandler, which counts down from 2700 seconds and forces hand-in at zero. On hand-in, getScores
 * counts the correct answers and records wrong ones through dbHelper. The graded list, score and
 * elapsed time then go to MockExamResultActivity.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.ExamBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every view listens through the onClick below, which dispatches by comparing the clicked view
 * with the stored fields; the screen is also swipeable through onTouchEvent.
 */
public class MockExamBeginActivity extends BaseActivity implements
		View.OnClickListener {

	// 下载试题进度条
	private ProgressDialog progressDialog;
	private TextView tv_title, tv_topic, tv_order, tv_remainTime;// 标题--类型、题目、题号、剩余时间
	private ImageView im_pic;// ----题目图片
	private Button btn_submit;// -----多选题提交
	// 选项
	private ImageView im_A, im_B, im_C, im_D;// 图标
	private TextView tv_A, tv_B, tv_C, tv_D;// 选项
	private ImageView im_pre, im_next, im_handin, im_undone, im_leave;// 翻页、交卷、未做、离开
	/**
	 * Keyed by question index as a string; "已答" marks an answered question and null marks one
	 * cleared again. "totalNum" is added just before the map is sent to MockExamUndoneActivity.
	 */
	private Map<String, Object> undoneMap;
	// -------------------------专用参数---------------------------
	private int examTypeId;// 模拟考试类型ID
	/**
	 * currNumber is a zero-based index into questionList. totalSeconds starts at 2700 (45 minutes)
	 * and is decremented only by the clockTask message; handinExam derives elapsed time from it.
	 */
	private int currNumber = 0, totalSeconds = 2700;// 当前题号、剩余秒数
	/**
	 * Set by setControlValues: false only when q_zhonglei is "2", so the option clicks either
	 * replace the answer or toggle a letter.
	 */
	private boolean isSingle;// 是否为单选

	// ------------滑动浏览 声明----------
	private GestureDetector detector;
	private ViewFlipper viewFlipper;
	private ExamBll examBll;

	private Timer timer;
	/**
	 * Each map holds the question fields (q_question, q_A..q_D, q_zhonglei, q_rightanswer and
	 * others) plus the user's answer under the key String.valueOf(index).
	 */
	private List<Map<String, Object>> questionList;// 题目总List

	/**
	 * Working copy of the current question's answer; the stored value in questionList is what
	 * grading and redisplay use.
	 */
	private String myAnswer = "";// 当前用户选项
	private AlertDialog alert;

	/**
	 * Shown when the countdown reaches zero; the only button hands in the exam, so the user cannot
	 * continue answering.
	 */
	private void showEnforceExitDialog() {

		alert = new AlertDialog.Builder(this).create();
		alert.setMessage("考试时间已到，已交卷处理！");
		alert.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handinExam();
				dialog.dismiss();
			}
		});

		// Not cancelable, so Back cannot dismiss it without handing in.
		alert.setCancelable(false);
		alert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examing_single_problem);
		init();
		// Must run after init, because it uses progressDialog and, offline, fills the views that
		// init looked up.
		getMyData();
	}

	// 交卷处理
	private AlertDialog dialogHandin = null;

	// 离开页面时停止倒计时（交卷、退出或时间到之后）
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown thread so no clockTask messages reach a finished activity; timer is
		// null if questions never loaded.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 获取倒计时剩余时间
	 * 
	 * @return
	 */
	public String GetRecTime(int totalsecond) {
		// Splits the seconds into minutes and padded seconds, e.g. 125 gives 2 and 5, shown as
		// "剩余：2:05"; 2700 gives "剩余：45:00".
		int minutes;
		int seconds;
		minutes = totalsecond / 60;
		seconds = totalsecond - minutes * 60;
		if (seconds < 10) {
			return "剩余：" + minutes + ":0" + seconds;
		} else {
			return "剩余：" + minutes + ":" + seconds;
		}
	}

	/**
	 * 初始化控件及事件
	 */
	public void init() {

		progressDialog = getProgressDialog("正在下载专用试题，请稍等...");

		undoneMap = new HashMap<String, Object>();
		// ---------------手势 开始
		viewFlipper = (ViewFlipper) findViewById(R.id.vf_problemContent);
		GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
			public boolean onDown(MotionEvent e) {
				return false;
			}

			public void onShowPress(MotionEvent e) {
			}

			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			public void onLongPress(MotionEvent e) {
			}

			private boolean handled = false;// 标识手势是否有效

			// Only the horizontal distance between the down and up events matters: more than 60 px
			// to the left goes to the next question, more than 60 px to the right goes back.
			// Anything shorter is reported as not handled.
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				handled = false;
				if (e1.getX() - e2.getX() > 60) {

					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							MockExamBeginActivity.this, R.anim.push_left_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							MockExamBeginActivity.this, R.anim.push_left_out));
					changeToNext();
					handled = true;
				} else if (e1.getX() - e2.getX() < -60) {
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							MockExamBeginActivity.this, R.anim.push_right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							MockExamBeginActivity.this, R.anim.push_right_out));
					changeToPrevious();
					handled = true;
				}
				return handled;
			}
		};
		detector = new GestureDetector(listener);
		// ---------------手势 结束

		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("模拟考试");
		tv_topic = (TextView) findViewById(R.id.tv_topic);
		im_pic = (ImageView) findViewById(R.id.im_promblePic);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_remainTime = (TextView) findViewById(R.id.tv_remindTime);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		im_A = (ImageView) findViewById(R.id.im_optionA);
		im_A.setOnClickListener(this);
		im_B = (ImageView) findViewById(R.id.im_optionB);
		im_B.setOnClickListener(this);
		im_C = (ImageView) findViewById(R.id.im_optionC);
		im_C.setOnClickListener(this);
		im_D = (ImageView) findViewById(R.id.im_optionD);
		im_D.setOnClickListener(this);
		tv_A = (TextView) findViewById(R.id.tv_optionA);
		tv_A.setOnClickListener(this);
		tv_B = (TextView) findViewById(R.id.tv_optionB);
		tv_B.setOnClickListener(this);
		tv_C = (TextView) findViewById(R.id.tv_optionC);
		tv_C.setOnClickListener(this);
		tv_D = (TextView) findViewById(R.id.tv_optionD);
		tv_D.setOnClickListener(this);
		im_pre = (ImageView) findViewById(R.id.im_previous);
		im_pre.setOnClickListener(this);
		im_next = (ImageView) findViewById(R.id.im_next);
		im_next.setOnClickListener(this);
		im_handin = (ImageView) findViewById(R.id.im_handin);
		im_handin.setOnClickListener(this);
		im_undone = (ImageView) findViewById(R.id.im_undone);
		im_undone.setOnClickListener(this);
		im_leave = (ImageView) findViewById(R.id.im_leave);
		im_leave.setOnClickListener(this);
	}

	/**
	 * 获取传递的数据
	 */
	public void getMyData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry examTypeId in its extras; getExtras returns null
		// otherwise.
		examTypeId = bundle.getInt("examTypeId");
		if (AppSession.isOffLine) {
			// Offline, questions come from the local database and the exam starts at once; no
			// bitmap is shown in this mode (see setControlValues).
			questionList = dbHelper.selectOffLineMockQuestion(examTypeId);
			if (questionList != null && questionList.size() > 0) {
				setControlValues(questionList.get(currNumber));
				timer = new Timer(true);
				// The timer thread is a daemon; the shared task instance may be scheduled only
				// once, because TimerTask throws IllegalStateException on reuse. The online path
				// schedules it in mHandler instead.
				timer.schedule(task, 1000, 1000);
			} else {
				AlertUtil.getInstance(this, "该模拟考试下没有试题", "确定").show();
			}
		} else {
			progressDialog.show();
			// Requires AppSession.nowCity to hold a "c_id" whose text parses as an int.
			int cityId = Integer.parseInt(AppSession.nowCity.get("c_id").toString());
			examBll = new ExamBll();
			// The result arrives later as a message on mHandler: "成功" means examBll.mResultList is
			// filled, and any other text is shown as an error.
			examBll.GetExamTestqustion(mHandler, cityId, examTypeId);
		}
	}

	/**
	 * 触摸屏幕事件
	 * 
	 * @param e
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Routes screen touches to the gesture detector so swipes page through questions.
		return detector.onTouchEvent(e);
	}

	@Override
	public void onClick(View v) {

		if (v == im_pre) {
			changeToPrevious();
		} else if (v == im_handin) {
			if (questionList != null && questionList.size() > 0) {
				// Hand-in and the unanswered list do nothing until questions have loaded.
				showHandinDialog();
			}
		} else if (v == im_undone) {
			if (questionList != null && questionList.size() > 0) {
				Intent intent = new Intent(this, MockExamUndoneActivity.class);
				undoneMap.put("totalNum", questionList.size());
				intent.putExtra("MockExamResult", (Serializable) undoneMap);
				// The unanswered-list screen may return RESULT_OK with a "position" to jump to
				// (handled in onActivityResult).
				startActivityForResult(intent, 5);
			}
		} else if (v == im_next) {
			changeToNext();
		} else if (v == im_leave) {
			showDialog(2);
		} else if (v == im_A || v == tv_A) {
			if (isSingle) {
				im_A.setImageResource(R.drawable.traffic_rules_radio_checked);
				im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				// Single choice: the tapped letter replaces any earlier answer, the other icons
				// are cleared, and delayShow advances to the next question after a short pause.
				myAnswer = "A";
				undoneMap.put(currNumber + "", "已答");
				questionList.get(currNumber).put(currNumber + "", myAnswer);
				delayShow();
			} else {
				// Multiple choice toggles the letter in the stored answer, kept sorted. For
				// example, stored "AC" plus a tap on B gives "ACB", sorted to "ABC"; tapping A
				// again gives "BC".
				Object answerObj = questionList.get(currNumber).get(
						currNumber + "");
				myAnswer = (answerObj == null ? "" : answerObj.toString());
				if (answerObj != null && answerObj.toString().contains("A")) {
					im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);
					myAnswer = myAnswer.replaceAll("A", "");
				} else {
					im_A.setImageResource(R.drawable.traffic_rules_radio_checked);
					myAnswer = myAnswer + "A";
					myAnswer = StringSort(myAnswer);
				}
				// Deselecting every letter leaves the question unanswered again.
				undoneMap.put(currNumber + "", myAnswer.length() > 0 ? "已答" : null);
				questionList.get(currNumber).put(currNumber + "", myAnswer.length() > 0 ? myAnswer : null);
			}
		} else if (v == im_B || v == tv_B) {
			if (isSingle) {
				im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				im_B.setImageResource(R.drawable.traffic_rules_radio_checked);
				im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				myAnswer = "B";
				undoneMap.put(currNumber + "", "已答");
				questionList.get(currNumber).put(currNumber + "", myAnswer);
				delayShow();
			} else {
				Object answerObj = questionList.get(currNumber).get(
						currNumber + "");
				myAnswer = (answerObj == null ? "" : answerObj.toString());
				if (answerObj != null && answerObj.toString().contains("B")) {
					im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);
					myAnswer = myAnswer.replaceAll("B", "");
				} else {
					im_B.setImageResource(R.drawable.traffic_rules_radio_checked);
					myAnswer = myAnswer + "B";
					myAnswer = StringSort(myAnswer);
				}
				undoneMap.put(currNumber + "", myAnswer.length() > 0 ? "已答" : null);
				questionList.get(currNumber).put(currNumber + "", myAnswer.length() > 0 ? myAnswer : null);
			}
		} else if (v == im_C || v == tv_C) {
			if (isSingle) {
				im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				im_C.setImageResource(R.drawable.traffic_rules_radio_checked);
				im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				myAnswer = "C";
				undoneMap.put(currNumber + "", "已答");
				questionList.get(currNumber).put(currNumber + "", myAnswer);
				delayShow();
			} else {
				Object answerObj = questionList.get(currNumber).get(
						currNumber + "");
				myAnswer = (answerObj == null ? "" : answerObj.toString());
				if (answerObj != null && answerObj.toString().contains("C")) {
					im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);
					myAnswer = myAnswer.replaceAll("C", "");
				} else {
					im_C.setImageResource(R.drawable.traffic_rules_radio_checked);
					myAnswer = myAnswer + "C";
					myAnswer = StringSort(myAnswer);
				}
				undoneMap.put(currNumber + "", myAnswer.length() > 0 ? "已答" : null);
				questionList.get(currNumber).put(currNumber + "", myAnswer.length() > 0 ? myAnswer : null);
			}
		} else if (v == im_D || v == tv_D) {
			if (isSingle) {
				im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				im_D.setImageResource(R.drawable.traffic_rules_radio_checked);
				myAnswer = "D";
				undoneMap.put(currNumber + "", "已答");
				questionList.get(currNumber).put(currNumber + "", myAnswer);
				delayShow();
			} else {
				Object answerObj = questionList.get(currNumber).get(
						currNumber + "");
				myAnswer = (answerObj == null ? "" : answerObj.toString());
				if (answerObj != null && answerObj.toString().contains("D")) {
					im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);
					myAnswer = myAnswer.replaceAll("D", "");
				} else {
					im_D.setImageResource(R.drawable.traffic_rules_radio_checked);
					myAnswer = myAnswer + "D";
					myAnswer = StringSort(myAnswer);
				}
				undoneMap.put(currNumber + "", myAnswer.length() > 0 ? "已答" : null);
				questionList.get(currNumber).put(currNumber + "", myAnswer.length() > 0 ? myAnswer : null);
			}
		} else if (v == btn_submit) {
			changeToNext();
		}
	}

	/**
	 * 延迟显示下一题
	 */
	public void delayShow() {
		// Waits 200 ms on a worker thread so the checked icon is visible before paging, then hands
		// control back to the UI thread by posting "delayShow" to mHandler.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = "delayShow";
				mHandler.sendMessage(msg);
				super.run();
			}
		}.start();
	}

	/**
	 * 显示问题详情
	 * 
	 * @param map
	 */
	public void setControlValues(Map<String, Object> map) {
		if (map != null) {
			if (!AppSession.isOffLine) {
				// Only online question maps carry a "bitmap"; getScores removes it later.
				Bitmap bitmap = ((Bitmap) map.get("bitmap"));
				im_pic.setImageBitmap(bitmap);

			}

			tv_topic.setText(map.get("q_question").toString());

			tv_A.setText(map.get("q_A").toString());
			im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);
			tv_B.setText(map.get("q_B").toString());
			im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);
			// Displays the one-based position, e.g. index 0 of 100 questions shows "1/100".
			tv_order.setText((currNumber + 1) + "/" + questionList.size());
			// Type "1" shows only options A and B. Type "2" shows four options with a
			// multiple-choice prefix and the submit button. Any other type shows four options
			// without the button.
			if (map.get("q_zhonglei").toString().equals("1")) {
				tv_C.setVisibility(View.GONE);
				tv_D.setVisibility(View.GONE);
				im_C.setVisibility(View.GONE);
				im_D.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
			} else {
				tv_C.setVisibility(View.VISIBLE);
				tv_D.setVisibility(View.VISIBLE);
				im_C.setVisibility(View.VISIBLE);
				im_D.setVisibility(View.VISIBLE);
				tv_C.setText(map.get("q_C").toString());
				im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				tv_D.setText(map.get("q_D").toString());
				im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);

				if (map.get("q_zhonglei").toString().equals("2")) {
					tv_topic.setText("（多选题）" + map.get("q_question").toString());
					btn_submit.setVisibility(View.VISIBLE);
				} else {
					btn_submit.setVisibility(View.GONE);
				}
			}

			if (map.get("q_zhonglei").toString().equals("2")) {
				isSingle = false;
			} else {
				isSingle = true;
			}
			// 设置选中状态
			Object answerObj = map.get(currNumber + "");
			// Restores the checked icons from the stored answer, so revisiting a question shows
			// what was chosen; the icons were reset to unchecked above.
			if (answerObj != null) {
				if (answerObj.toString().contains("A")) {
					im_A.setImageResource(R.drawable.traffic_rules_radio_checked);
				}
				if (answerObj.toString().contains("B")) {
					im_B.setImageResource(R.drawable.traffic_rules_radio_checked);
				}
				if (answerObj.toString().contains("C")) {
					im_C.setImageResource(R.drawable.traffic_rules_radio_checked);
				}
				if (answerObj.toString().contains("D")) {
					im_D.setImageResource(R.drawable.traffic_rules_radio_checked);
				}
			}
		}
	}

	/**
	 * 翻往下一题
	 */
	public void changeToNext() {
		if (questionList != null && questionList.size() > 0) {
			myAnswer = "";
			// At the last index no paging happens; dialog 1 asks whether to hand in instead.
			if (currNumber > -1 && currNumber < (questionList.size() - 1)) {
				currNumber++;
				setControlValues(questionList.get(currNumber));
			} else {
				showDialog(1);
			}
		}
	}

	/**
	 * 翻往前一题
	 */
	public void changeToPrevious() {
		if (questionList != null && questionList.size() > 0) {
			myAnswer = "";
			// At index 0 the user is only told this is the first question.
			if (currNumber > 0 && currNumber < questionList.size()) {
				currNumber--;
				setControlValues(questionList.get(currNumber));
			} else {
				AlertUtil.getInstance(this, "已到第一题", "确定").show();
			}
		}
	}

	/**
	 * 对多选答案进行字母排序，方便与正确答案的比较
	 * 
	 * @param str
	 * 
	 */
	public String StringSort(String str) {
		// Sorts by char code, so "DBA" becomes "ABD"; grading compares this string with
		// q_rightanswer exactly.
		char[] tempchar = str.toCharArray();
		Arrays.sort(tempchar);
		String result = new String(tempchar);
		return result;
	}

	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; RESULT_OK must come with a "position" extra that is a
		// valid index into questionList.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bd = data.getExtras();
			currNumber = bd.getInt("position");

			if (questionList != null && questionList.size() > 0) {
				setControlValues(questionList.get(currNumber));
			}
			break;
		}
	}

	/**
	 * 获取得分(离线或者在线)
	 * 
	 * @param isOff
	 * @return
	 */
	public int getScores(boolean isOff) {
		int score = 0;
		// Questions with no stored answer are neither scored nor recorded; an answer earns a point
		// only if it equals q_rightanswer exactly.
		for (int i = 0; i < questionList.size(); i++) {
			String rightAnswer = questionList.get(i).get("q_rightanswer")
					.toString();
			Object answerObj = questionList.get(i).get(i + "");
			if (answerObj != null) {
				if (rightAnswer.equals(answerObj.toString())) {
					score++;
				} else {
					if (!isOff) {
						Bitmap bt = (Bitmap) questionList.get(i).get("bitmap");
						if (bt != null) {
							saveBitmap2file(bt, questionList.get(i).get("q_id")
									.toString());
						}
						// The answer key and bitmap are stripped before the map is written as a
						// wrong record; the answer is put back afterwards so the result screen
						// still sees it. Online, the image is first saved to a file named by q_id.
						questionList.get(i).remove(i + "");
						questionList.get(i).remove("bitmap");
						questionList.get(i).put("child_mid", "模拟考试");
						questionList.get(i).put("user_id", 0);
						dbHelper.insertWrongRecords(questionList.get(i));
						questionList.get(i).put(i + "", answerObj);
					} else {
						questionList.get(i).remove(i + "");
						questionList.get(i).remove("bitmap");
						questionList.get(i).remove("q_stype");
						questionList.get(i).remove("q_tid");
						questionList.get(i).put("child_mid", "模拟考试");
						questionList.get(i).put("user_id", 0);
						dbHelper.insertWrongRecords(questionList.get(i));
						questionList.get(i).put(i + "", answerObj);
					}
				}
			}
			// Bitmap is not Serializable, so every bitmap is dropped before handinExam passes the
			// list as a Serializable extra.
			if (questionList.get(i).get("bitmap") != null) {
				questionList.get(i).remove("bitmap");
			}
		}
		return score;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialog 1 (reached at the last question) hands in. Dialog 2 (leave) closes the exam
		// without grading or saving anything.
		if (id == 1) {
			return new AlertDialog.Builder(this)
					.setMessage("当前为最后一题，是否交卷？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handinExam();
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		if (id == 2) {
			return new AlertDialog.Builder(this)
					.setMessage("您还未交卷，确定要退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		return null;
	}

	/**
	 * 显示交卷的提示对话框
	 */
	public void showHandinDialog() {
		// Counts questions whose answer key holds no value. A multiple-choice question cleared
		// back to empty counts too, because its value was set to null.
		int undoneNum = 0;
		for (int i = 0; i < questionList.size(); i++) {
			if (questionList.get(i).get(i + "") == null) {
				undoneNum++;
			}
		}
		// The dialog is built once and reused; only its message is refreshed with the current
		// count.
		if (dialogHandin == null) {
			dialogHandin = new AlertDialog.Builder(this)
					.setMessage("您当前还有" + undoneNum + "道题未做，确定交卷吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handinExam();
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dialog.cancel();
								}
							}).create();
		} else {
			dialogHandin.setMessage("您当前还有" + undoneNum + "道题未做，确定交卷吗？");
		}
		dialogHandin.show();
	}

	/**
	 * 交卷跳转
	 */
	private void handinExam() {
		// Grading runs first because getScores removes bitmaps and records wrong answers before
		// the list is serialized.
		int scores = getScores(AppSession.isOffLine);
		Intent intent = new Intent(this, MockExamResultActivity.class);
		intent.putExtra("MockExamAnswer", (Serializable) questionList);
		// Elapsed seconds, e.g. 2700 - 2400 = 300 means five minutes used.
		intent.putExtra("LastTime", 2700 - totalSeconds);// 用时
		intent.putExtra("MockExamScore", scores);
		startActivity(intent);
		finish();
	}

	/**
	 * Created on the activity's main thread, so handleMessage runs there. The timer and delayShow
	 * threads touch views only by posting string messages here.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.obj.toString().equals("成功")) {

					// The list is taken from the ExamBll instance that made the request, and the
					// countdown starts only after a successful load.
					questionList = examBll.mResultList;
					if (questionList != null && questionList.size() > 0) {
						setControlValues(questionList.get(currNumber));
					}
					timer = new Timer(true);
					timer.schedule(task, 1000, 1000);

				} else if (msg.obj.toString().equals("delayShow")) {
					changeToNext();
				} else if (msg.obj.toString().equals("clockTask")) {
					tv_remainTime.setText(GetRecTime(totalSeconds));
					// Stays at zero once reached: the dialog is shown, and cancelling both the
					// task and the timer stops further ticks.
					if (totalSeconds == 0) {
						// 时间到：提示交卷并停止倒计时
						showEnforceExitDialog();
						task.cancel();
						timer.cancel();
					} else {
						totalSeconds--;
					}
				} else {
					// Any other text is a failure message from the loader; clearing the list keeps
					// hand-in and paging inactive.
					questionList = null;
					AlertUtil.getInstance(MockExamBeginActivity.this,
							msg.obj.toString(), "确定").show();
				}
				// Dismissed for every message, including ticks; dismissing a dialog that is not
				// showing has no effect.
				progressDialog.dismiss();
			} catch (Exception ex) {
				// Any exception while handling a message, such as a missing field in a question
				// map, ends here and shows a generic data-error alert.
				MyLog.e("MockExamBeginActivity", "89行异常");
				progressDialog.dismiss();
				AlertUtil.getInstance(MockExamBeginActivity.this, "试题数据存在异常，请稍后再试", "确定").show();
			}
		}
	};

	/**
	 * Runs on the Timer's own thread once per second and only posts "clockTask"; all counting and
	 * view updates happen in mHandler.
	 */
	public TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = "clockTask";
			mHandler.sendMessage(msg);
		}
	};

}
