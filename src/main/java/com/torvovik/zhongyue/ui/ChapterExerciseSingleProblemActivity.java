/*
 * Shows the questions of one chapter section one at a time and grades the user's taps against each
 * question's stored right answer. Questions come from the local database when offline, or from
 * ExamBll when online, which reports back through mHandler. Flings, the arrow buttons and the jump
 * dialog all move the shared index currNumber and redraw through setControlValues. A wrong answer
 * is written to the wrong-records table through saveWrongInfor. init must run before getMyData,
 * because loading uses the progress dialog and the views that init sets up.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.ExamBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节练习单选题界面
 */
public class ChapterExerciseSingleProblemActivity extends BaseActivity implements
		View.OnClickListener
{
	/**
	 * Only the fling handler touches this, and only to set its in and out animations; each
	 * question is drawn into the same views by setControlValues.
	 */
	private ViewFlipper viewFlipper;
	private GestureDetector detector;
	private TextView tv_topic, tv_title, tv_order, tv_back, tv_analysis;
	private ImageView im_pre, im_next, im_jump, im_detail, im_pic, im_home;
	private TextView tv_A, tv_B, tv_C, tv_D;
	private ImageView im_A, im_B, im_C, im_D;
	private ScrollView srcoll_analysis;
	private ExamBll examBll;
	private int examTypeId;
	/**
	 * Each map is one question, keyed by q_question, q_A to q_D, q_rightanswer, q_analyze,
	 * q_zhonglei and q_id, plus a Bitmap under "bitmap" when online. The list is null before
	 * loading and after a failed online load.
	 */
	private List<Map<String, Object>> questionList;
	private ProgressDialog progressDialog;
	/**
	 * Zero-based index into questionList; the screen shows it plus one.
	 */
	private int currNumber = 0;// 全局数字变量
	/**
	 * True means a tap on an option is graded at once. False means taps only toggle letters in
	 * myAnswer until the submit button is pressed.
	 */
	private boolean isSingle = true;
	private Button btn_submit;
	private String sectionTitle;

	/**
	 * Color values are resolved once in init and reused whenever options are reset or graded.
	 */
	private int myGreen, myRed, myBlack;

	/**
	 * Letters chosen so far on a multiple-choice question, kept in sorted order. It is cleared
	 * whenever another question is shown.
	 */
	private String myAnswer = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapterexecise_single_problem);
		// The order matters: getMyData shows progressDialog and may call setControlValues, and
		// both need what init creates.
		init();
		getMyData();
	}

	public void init()
	{
		myGreen = getResources().getColor(R.color.green);
		myRed = getResources().getColor(R.color.red);
		myBlack = getResources().getColor(R.color.black);
		progressDialog = getProgressDialog("正在下载章节练习题目，请稍等...");
		// chapterNum is treated as zero-based: a value of 0 makes the back label read "第1章".
		int chapterNum = getIntent().getExtras().getInt("chapterNum");
		sectionTitle = getIntent().getExtras().getString("sectionTitle");
		viewFlipper = (ViewFlipper) findViewById(R.id.vf_problemContent);
		// Only onFling acts. Every other callback returns false, so taps and scrolls are not
		// consumed here.
		detector = new GestureDetector(new GestureDetector.OnGestureListener()
		{

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e)
			{
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY)
			{
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY)
			{
				boolean result = false;
				// A horizontal travel of more than 60 pixels counts as a swipe, while vertical
				// travel and velocity are ignored. For example, going from x=300 to x=200 gives
				// 100 > 60, so the next question is shown.
				if (e1.getX() - e2.getX() > 60)
				{
					// 从右向左划
					viewFlipper
							.setInAnimation(AnimationUtils.loadAnimation(
									ChapterExerciseSingleProblemActivity.this,
									R.anim.push_left_in));
					viewFlipper
							.setOutAnimation(AnimationUtils.loadAnimation(
									ChapterExerciseSingleProblemActivity.this,
									R.anim.push_left_out));
					// At the last question this opens dialog 1 instead of moving.
					changeToNext();
					result = true;

				} else if (e1.getX() - e2.getX() < -60)
				{
					// 从左向右划
					viewFlipper
							.setInAnimation(AnimationUtils.loadAnimation(
									ChapterExerciseSingleProblemActivity.this,
									R.anim.push_right_in));
					viewFlipper
							.setOutAnimation(AnimationUtils.loadAnimation(
									ChapterExerciseSingleProblemActivity.this,
									R.anim.push_right_out));
					changeToPrevious();
					result = true;
				}
				// A horizontal move within ±60 pixels returns false and leaves the event
				// unconsumed.
				return result;
			}

			@Override
			public boolean onDown(MotionEvent e)
			{
				return false;
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(sectionTitle);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setText("第" + (chapterNum + 1) + "章");
		tv_back.setOnClickListener(this);
		tv_topic = (TextView) findViewById(R.id.tv_topic);
		tv_analysis = (TextView) findViewById(R.id.tv_analysis);
		srcoll_analysis = (ScrollView) findViewById(R.id.scroll_analysis);
		im_pic = (ImageView) findViewById(R.id.im_promblePic);
		tv_order = (TextView) findViewById(R.id.tv_order);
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
		im_jump = (ImageView) findViewById(R.id.im_jump);
		im_jump.setOnClickListener(this);
		im_detail = (ImageView) findViewById(R.id.im_detail);
		im_detail.setOnClickListener(this);
		im_home = (ImageView) findViewById(R.id.im_home);
		im_home.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	// 获取试题数据
	public void getMyData()
	{
		examTypeId = getIntent().getExtras().getInt("examTypeId");
		int mid = getIntent().getExtras().getInt("SecondMulu");
		// Offline loading is synchronous. An examTypeId of 0 selects a different database query
		// than every other type.
		if (AppSession.isOffLine)
		{
			if (examTypeId == 0)
				questionList = dbHelper.selectOffLineCivilizeSingleQuestion(mid
						+ "");
			else
			questionList = dbHelper.selectOffLineSingleQuestion(mid + "");
			// An empty or null result shows only an alert, and no question is drawn.
			if (questionList == null || questionList.size() == 0)
				AlertUtil
						.getInstance(ChapterExerciseSingleProblemActivity.this,
								"该章节下没有试题", "确定").show();
			else
			{
				if (questionList != null && questionList.size() > 0)
					setControlValues(questionList.get(currNumber));
			}
		} else
		{
			// The dialog stays up until mHandler dismisses it, on both the success path and the
			// failure path.
			progressDialog.show();
			// The city id must be parseable as an int. Otherwise parseInt throws here and the
			// request is never sent.
			int cityId = Integer.parseInt(AppSession.nowCity.get("c_id")
					.toString());
			examBll = new ExamBll();
			// The result arrives later as a Message to mHandler, and the list itself is read from
			// examBll.mResultList.
			examBll.GetTestqustionByMid(mHandler, mid, cityId, examTypeId);
		}
	}

	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and may update views.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// The message text "成功" marks success. Any other text is shown to the user
				// verbatim as the error. A null obj throws and falls into the catch.
				if (msg.obj.toString().equals("成功"))
				{
					questionList = examBll.mResultList;
					// A successful but empty list draws nothing and shows no alert.
					if (questionList != null && questionList.size() > 0)
						setControlValues(questionList.get(currNumber));
				} else
				{
					// Setting the list to null makes navigation and the jump dialog do nothing.
					questionList = null;
					AlertUtil.getInstance(
							ChapterExerciseSingleProblemActivity.this,
							msg.obj.toString(), "确定").show();
				}
				// When anything above it throws, the catch dismisses the dialog and shows an error.
				progressDialog.dismiss();
			} catch (Exception e)
			{
				MyLog.e("ChapterExerciseActivity", "73行异常");
				progressDialog.dismiss();
				AlertUtil.getInstance(ChapterExerciseSingleProblemActivity.this,
						"试题数据存在异常，请稍后再试", "确定").show();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that no child view consumes reach the activity here, so swipes are detected only
		// over such areas.
		return detector.onTouchEvent(event);
	}

	// 前一题
	private void changeToPrevious()
	{
		if (questionList != null && questionList.size() > 0)
		{
			// At index 0 the user gets the "已到第一题" alert. The upper-bound test keeps the index
			// inside the list.
			if (currNumber > 0 && currNumber < questionList.size())
			{
				currNumber--;
				// Selections on a multiple-choice question are reset so they do not carry over to
				// the next question.
				myAnswer = "";
				setControlValues(questionList.get(currNumber));
			} else
			{
				AlertUtil.getInstance(ChapterExerciseSingleProblemActivity.this,
						"已到第一题", "确定").show();
			}
		}
	}

	// 下一题
	private void changeToNext()
	{
		if (questionList != null && questionList.size() > 0)
		{
			// With 10 questions, indices 0 to 8 advance. At index 9 the user is asked whether to
			// go back to section selection.
			if (currNumber >= 0 && currNumber < questionList.size() - 1)
			{
				currNumber++;
				myAnswer = "";
				setControlValues(questionList.get(currNumber));
			} else
			{
				// showDialog builds the dialog through onCreateDialog the first time, then reuses
				// it.
				showDialog(1);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Views are matched by identity against the fields assigned in init.
		if (v == im_pre)
		{
			changeToPrevious();

		} else if (v == im_jump)
		{

			showJumpDialog();
		} else if (v == im_detail)
		{
			// The analysis panel is toggled from its current visibility, and changeAnalysisStatus
			// keeps the icon matching.
			int visiblity = srcoll_analysis.getVisibility();
			if (visiblity == View.VISIBLE)
			{
				changeAnalysisStatus(false);
			} else
			{
				changeAnalysisStatus(true);
			}
		} else if (v == im_next)
		{
			changeToNext();
		} else if (v == tv_back)
		{
			finish();
		} else if (v == im_home)
		{
			Intent intent = new Intent(
					ChapterExerciseSingleProblemActivity.this, MainActivity.class);
			// The activities stacked above an existing MainActivity, this one included, are
			// cleared, so Home returns to it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (v == im_A || v == tv_A)
		{
			// Single answer: the tapped option turns green if right. If wrong, it turns red, the
			// question is saved as wrong, and every letter in q_rightanswer turns green. Each
			// wrong tap saves again.
			if (isSingle)
			{
				if (isRight(questionList.get(currNumber), "A"))
				{
					im_A.setImageResource(R.drawable.traffic_rules_radio_right);
					tv_A.setTextColor(myGreen);
				} else
				{
					im_A.setImageResource(R.drawable.traffic_rules_radio_wrong);
					tv_A.setTextColor(myRed);
					saveWrongInfor();
					// The right answer is matched by letter containment, so "B" marks only B. A
					// value holding several letters would mark each of them.
					String right = questionList.get(currNumber)
							.get("q_rightanswer").toString();
					if (right.contains("B"))
					{// B对
						im_B.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_B.setTextColor(myGreen);
					}
					if (right.contains("C"))
					{// C对
						im_C.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_C.setTextColor(myGreen);
					}
					if (right.contains("D"))
					{// D对
						im_D.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_D.setTextColor(myGreen);
					}
				}
				// The analysis opens after every graded tap, right or wrong.
				changeAnalysisStatus(true);
			} else
			{
				// Multiple choice toggles the letter. For example, myAnswer "C", then tap A, gives
				// "CA", which sorts to "AC". Tapping A again removes it and leaves "C".
				if (myAnswer.contains("A"))
				{
					im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);
					myAnswer = myAnswer.replaceAll("A", "");
				} else
				{
					im_A.setImageResource(R.drawable.traffic_rules_radio_checked);
					myAnswer += "A";
					// Sorting lets setMultiChoice compare with q_rightanswer by plain equality.
					// That comparison only matches when the right answer is stored as sorted
					// letters with nothing between them.
					myAnswer = StringSort(myAnswer);
				}
			}
		} else if (v == im_B || v == tv_B)
		{
			// Same grading and toggling as option A, with B as the tapped letter.
			if (isSingle)
			{
				if (isRight(questionList.get(currNumber), "B"))
				{
					im_B.setImageResource(R.drawable.traffic_rules_radio_right);
					tv_B.setTextColor(myGreen);
				} else
				{
					im_B.setImageResource(R.drawable.traffic_rules_radio_wrong);
					tv_B.setTextColor(myRed);
					saveWrongInfor();
					String right = questionList.get(currNumber)
							.get("q_rightanswer").toString();
					if (right.contains("A"))
					{// A对
						im_A.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_A.setTextColor(myGreen);
					}
					if (right.contains("C"))
					{// C对
						im_C.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_C.setTextColor(myGreen);
					}
					if (right.contains("D"))
					{// D对
						im_D.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_D.setTextColor(myGreen);
					}
				}
				changeAnalysisStatus(true);
			} else
			{
				if (myAnswer.contains("B"))
				{
					im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);
					myAnswer = myAnswer.replaceAll("B", "");
				} else
				{
					im_B.setImageResource(R.drawable.traffic_rules_radio_checked);
					myAnswer += "B";
					myAnswer = StringSort(myAnswer);
				}
			}
		} else if (v == im_C || v == tv_C)
		{
			// Same grading and toggling as option A, with C as the tapped letter.
			if (isSingle)
			{
				if (isRight(questionList.get(currNumber), "C"))
				{
					im_C.setImageResource(R.drawable.traffic_rules_radio_right);
					tv_C.setTextColor(myGreen);
				} else
				{
					im_C.setImageResource(R.drawable.traffic_rules_radio_wrong);
					tv_C.setTextColor(myRed);
					saveWrongInfor();
					String right = questionList.get(currNumber)
							.get("q_rightanswer").toString();
					if (right.contains("B"))
					{// B对
						im_B.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_B.setTextColor(myGreen);
					}
					if (right.contains("A"))
					{// A对
						im_A.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_A.setTextColor(myGreen);
					}
					if (right.contains("D"))
					{// D对
						im_D.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_D.setTextColor(myGreen);
					}
				}
				changeAnalysisStatus(true);
			} else
			{
				if (myAnswer.contains("C"))
				{
					im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);
					myAnswer = myAnswer.replaceAll("C", "");
				} else
				{
					im_C.setImageResource(R.drawable.traffic_rules_radio_checked);
					myAnswer += "C";
					myAnswer = StringSort(myAnswer);
				}
			}
		} else if (v == im_D || v == tv_D)
		{
			// Same grading and toggling as option A, with D as the tapped letter.
			if (isSingle)
			{
				if (isRight(questionList.get(currNumber), "D"))
				{
					im_D.setImageResource(R.drawable.traffic_rules_radio_right);
					tv_D.setTextColor(myGreen);
				} else
				{
					im_D.setImageResource(R.drawable.traffic_rules_radio_wrong);
					tv_D.setTextColor(myRed);
					saveWrongInfor();
					String right = questionList.get(currNumber)
							.get("q_rightanswer").toString();
					if (right.contains("B"))
					{// B对
						im_B.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_B.setTextColor(myGreen);
					}
					if (right.contains("C"))
					{// C对
						im_C.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_C.setTextColor(myGreen);
					}
					if (right.contains("A"))
					{// A对
						im_A.setImageResource(R.drawable.traffic_rules_radio_right);
						tv_A.setTextColor(myGreen);
					}
				}
				changeAnalysisStatus(true);
			} else
			{
				if (myAnswer.contains("D"))
				{
					im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);
					myAnswer = myAnswer.replaceAll("D", "");
				} else
				{
					im_D.setImageResource(R.drawable.traffic_rules_radio_checked);
					myAnswer += "D";
					myAnswer = StringSort(myAnswer);
				}
			}
		} else if (v == btn_submit)
		{
			setMultiChoice();
		}
	}

	/**
	 * Every selected letter is first marked red, then every correct letter is overwritten green.
	 * For example, myAnswer "AB" with right answer "BC" leaves A red and B and C green.
	 */
	private void setMultiChoice()
	{
		if (myAnswer.contains("A"))
		{
			im_A.setImageResource(R.drawable.traffic_rules_radio_wrong);
			tv_A.setTextColor(myRed);
		}
		if (myAnswer.contains("B"))
		{
			im_B.setImageResource(R.drawable.traffic_rules_radio_wrong);
			tv_B.setTextColor(myRed);
		}
		if (myAnswer.contains("C"))
		{
			im_C.setImageResource(R.drawable.traffic_rules_radio_wrong);
			tv_C.setTextColor(myRed);
		}
		if (myAnswer.contains("D"))
		{
			im_D.setImageResource(R.drawable.traffic_rules_radio_wrong);
			tv_D.setTextColor(myRed);
		}

		String rightAnswer = questionList.get(currNumber)
				.get("q_rightanswer").toString();
		if (rightAnswer.contains("A"))
		{
			im_A.setImageResource(R.drawable.traffic_rules_radio_right);
			tv_A.setTextColor(myGreen);
		}
		if (rightAnswer.contains("B"))
		{
			im_B.setImageResource(R.drawable.traffic_rules_radio_right);
			tv_B.setTextColor(myGreen);
		}
		if (rightAnswer.contains("C"))
		{
			im_C.setImageResource(R.drawable.traffic_rules_radio_right);
			tv_C.setTextColor(myGreen);
		}
		if (rightAnswer.contains("D"))
		{
			im_D.setImageResource(R.drawable.traffic_rules_radio_right);
			tv_D.setTextColor(myGreen);
		}
		// The comparison is exact string equality. "AB" against "AB" saves nothing, while "A"
		// against "AB", or submitting with nothing selected, saves the question as wrong.
		if (!rightAnswer.equals(myAnswer))
			saveWrongInfor();

		changeAnalysisStatus(true);
	}

	/**
	 * Sorts the characters by char code, so "DBA" becomes "ABD".
	 */
	public String StringSort(String text)
	{
		char[] tmp = text.toCharArray();
		Arrays.sort(tmp);
		String result = new String(tmp);
		return result;
	}

	public void showJumpDialog()
	{
		// With no questions loaded, pressing jump does nothing.
		if (questionList != null && questionList.size() != 0)
		{
			final Dialog dialog = new Dialog(
					ChapterExerciseSingleProblemActivity.this,
					R.style.jumpDialog);
			dialog.setContentView(R.layout.jump_dialog);
			Button btn_sure = (Button) dialog.findViewById(R.id.btn_sure);
			final EditText et_questionNum = (EditText) dialog
					.findViewById(R.id.et_num);
			btn_sure.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String questionNumString = et_questionNum.getText()
							.toString();
					if (questionNumString == null
							|| questionNumString.equals(""))
					{
						AlertUtil
								.getInstance(
										ChapterExerciseSingleProblemActivity.this,
										"请正确输入题号", "确定").show();
					} else
					{
						// Text that is not a decimal int, including values past the int range,
						// counts as 0 and gets the same alert as a number out of range.
						int questionNumInt;
						try
						{
							questionNumInt = Integer.parseInt(questionNumString);
						} catch (NumberFormatException e)
						{
							questionNumInt = 0;
						}
						// Valid numbers run from 1 to the list size. With 20 questions, entering
						// 20 moves to index 19.
						if (questionNumInt < 1
								|| questionNumInt > questionList.size())
						{
							AlertUtil
									.getInstance(
											ChapterExerciseSingleProblemActivity.this,
											"请正确输入题号", "确定").show();
						} else
						{
							// The user enters a one-based number, which becomes a zero-based
							// index.
							currNumber = questionNumInt - 1;
							myAnswer = "";
							if (questionList != null && questionList.size() > 0)
								setControlValues(questionList.get(currNumber));
							// The dialog only closes on a valid number; after an invalid entry it
							// stays open for another try.
							dialog.dismiss();
						}
					}
				}
			});
			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}

	// 给页面控件赋值
	public void setControlValues(Map<String, Object> map)
	{
		// A null map leaves the screen unchanged.
		if (map != null)
		{
			// Only online maps carry a picture. Offline, im_pic keeps whatever it already shows.
			if (!AppSession.isOffLine)
			{
				Bitmap bitmap = (Bitmap) map.get("bitmap");
				im_pic.setImageBitmap(bitmap);
			}
			// Calling toString on a missing key throws, so every map must hold q_question, q_A,
			// q_B, q_analyze and q_zhonglei. Maps that are not type "1" also need q_C and q_D.
			tv_topic.setText(map.get("q_question").toString());
			tv_A.setText(map.get("q_A").toString());
			tv_A.setTextColor(myBlack);
			im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);
			tv_B.setText(map.get("q_B").toString());
			tv_B.setTextColor(myBlack);
			im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);
			// For example, currNumber 4 in a list of 12 shows "5/12".
			tv_order.setText((currNumber + 1) + "/" + questionList.size());
			tv_analysis.setText(map.get("q_analyze").toString());
			// Each newly shown question starts with its analysis hidden.
			changeAnalysisStatus(false);
			// A q_zhonglei of "1" shows only A and B and grades on tap. "2" shows four options
			// with a submit button. Any other value shows four options graded on tap.
			if (map.get("q_zhonglei").toString().equals("1"))
			{// 判断题
				isSingle = true;
				tv_C.setVisibility(View.GONE);
				tv_D.setVisibility(View.GONE);
				im_C.setVisibility(View.GONE);
				im_D.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
			} else
			{// 选择题
				tv_C.setVisibility(View.VISIBLE);
				tv_D.setVisibility(View.VISIBLE);
				im_C.setVisibility(View.VISIBLE);
				im_D.setVisibility(View.VISIBLE);

				tv_C.setText(map.get("q_C").toString());
				tv_C.setTextColor(myBlack);
				im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);
				tv_D.setText(map.get("q_D").toString());
				tv_D.setTextColor(myBlack);
				im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);

				if (map.get("q_zhonglei").toString().equals("2"))
				{
					// Multiple-choice questions get this prefix on the topic so the user knows to
					// submit.
					tv_topic.setText("（多选题）" + map.get("q_question").toString());
					btn_submit.setVisibility(View.VISIBLE);
					isSingle = false;
				} else
				{
					isSingle = true;
					btn_submit.setVisibility(View.GONE);
				}
			}
		}
	}

	// 改变解析可见状态
	public void changeAnalysisStatus(boolean isVisible)
	{
		// The icon tracks the panel, so the detail button's toggle in onClick stays consistent
		// with what is shown.
		if (isVisible)
		{
			srcoll_analysis.setVisibility(View.VISIBLE);
			im_detail
					.setImageResource(R.drawable.traffic_rules_detalle_on);
		} else
		{
			srcoll_analysis.setVisibility(View.GONE);
			im_detail
					.setImageResource(R.drawable.traffic_rules_detalle_off);
		}
	}

	/**
	 * Saves the current question's picture to a file. The map keeps it, so the question still
	 * shows it when the user comes back.
	 */
	public void saveWrongPic()
	{
		// The picture is read from the map of the question currently shown. Offline maps have
		// none, so nothing is written.
		Bitmap bt = (Bitmap) questionList.get(currNumber).get("bitmap");
		if (bt != null)
		{
			saveBitmap2file(bt, questionList.get(currNumber).get("q_id")
					.toString());
		}
	}

	/**
	 * Changes the current question's map in questionList itself before storing a copy. The removed
	 * keys and the added child_mid and user_id entries stay in that map afterwards.
	 */
	public void saveWrongInfor()
	{
		// Offline maps lose q_stype and q_tid before the record is built.
		if (AppSession.isOffLine)
		{
			questionList.get(currNumber).remove("q_stype");
			questionList.get(currNumber).remove("q_tid");
		}

		// The picture goes to a file named by q_id; the stored record is a copy without the Bitmap.
		saveWrongPic();

		// child_mid is filled with the section title taken from the intent.
		questionList.get(currNumber).put("child_mid", sectionTitle);

		// Every record is stored with user id 0.
		questionList.get(currNumber).put("user_id", 0);

		Map<String, Object> record = new HashMap<String, Object>(questionList.get(currNumber));
		record.remove("bitmap");
		dbHelper.insertWrongRecords(record);

	}

	/**
	 * Every id yields the same last-question prompt; only id 1 is requested in this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		return new AlertDialog.Builder(ChapterExerciseSingleProblemActivity.this)
				.setMessage("已是最后一题，是否返回章节选择界面")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
						// Confirming closes this activity and returns to whatever screen started
						// it.
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				}).create();
	}
}
