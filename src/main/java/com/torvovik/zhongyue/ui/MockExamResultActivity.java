/*
 * Shows the outcome of a finished mock exam. init reads the answered question list, the score and
 * the elapsed seconds from the launching intent, fills the score and time views, and picks one of
 * three backgrounds from the score ratio. That ratio is kept in percent so onClick can later pick
 * the share message using the same bands. The view-answer button passes the same list on to
 * MockExamViewAnswerActivity, and both exit buttons just close the screen.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MockExamResultActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_gotScore,tv_totalScore,tv_useTime;
	private ImageView im_exitExam,im_share,im_viewAnswer,im_exitExamButtom;
	/**
	 * Answered questions as received from the intent. Its size is used as the full score, so each
	 * question is worth one point, and the list is passed on unchanged for answer review.
	 */
	private List<Map<String, Object>> finalList;
	
	private LinearLayout layout_resultBackground;
	
	/**
	 * Score divided by question count. It is set in init and read again in onClick, so init must
	 * have run before any click.
	 */
	double percent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mock_result);
		init();
	}
	
	@SuppressWarnings("unchecked")
	public void init(){
		// The caller must supply the MockExamAnswer, MockExamScore and LastTime extras, because
		// getExtras() is dereferenced directly.
		finalList = (List<Map<String, Object>>) getIntent().getSerializableExtra("MockExamAnswer");
		int score = getIntent().getExtras().getInt("MockExamScore");
		int totalScore = finalList.size();
		int lastTime = getIntent().getExtras().getInt("LastTime");
		
		im_exitExam = (ImageView) findViewById(R.id.im_exit);
		im_exitExam.setOnClickListener(this);
		im_share = (ImageView) findViewById(R.id.im_share);
		im_share.setOnClickListener(this);
		im_viewAnswer = (ImageView) findViewById(R.id.im_ViewAnswer);
		im_viewAnswer.setOnClickListener(this);
		im_exitExamButtom = (ImageView) findViewById(R.id.im_exitExamButtom);
		im_exitExamButtom.setOnClickListener(this);
		
		tv_gotScore = (TextView) findViewById(R.id.tv_gotScore);
		tv_gotScore.setText(score + "分");
		tv_totalScore = (TextView) findViewById(R.id.tv_totalScore);	
		tv_totalScore.setText("/" + totalScore + "分");
		tv_useTime = (TextView) findViewById(R.id.tv_useTime);
		tv_useTime.setText(GetRecTime(lastTime));
		
		layout_resultBackground = (LinearLayout) findViewById(R.id.layout_result_background);
		// Multiplying by 1.0 forces floating-point division. Both bounds are inclusive: 90 of 100
		// gives 0.90 and the first background, 95 gives the second, and 99 gives the third.
		percent = score / (totalScore * 1.0);
		if(percent <= 0.90){
			layout_resultBackground.setBackgroundResource(R.drawable.mock_exam_result_killer);
		}else if(percent <= 0.98){
			layout_resultBackground.setBackgroundResource(R.drawable.mock_exam_result_new);
		}else{
			layout_resultBackground.setBackgroundResource(R.drawable.mock_exam_result_god);			
		}

	
	}

	@Override
	@SuppressWarnings("static-access")
	public void onClick(View v) {
		if (v == im_exitExam || v == im_exitExamButtom) {
			finish();
		} else if (v == im_share) {
			// Uses the same bands as the background in init, so the shared title always matches
			// the one on screen.
			if(percent <= 0.90){
				getShareFunction(this, "【我在畅行驾考网交规模拟考试中获得了“马路杀手”称号！马路杀手驾到，马路就是我的战场，人神避让！你也来试试吧，下载地址：http://app.example/Android/】", false);
			}else if(percent <= 0.98){
				getShareFunction(this, "【我在畅行驾考网交规模拟考试中获得了“新手上路”称号！新手引擎发动中，接下来，过五关，斩六将，过桩考，破小路，直捣黄龙，夺取驾照喽！你也来试试吧，下载地址：http://app.example/Android/】", false);		
			}else{
				getShareFunction(this, "【我在畅行驾考网交规模拟考试中获得了“天神下凡”称号！吾乃天神下凡！想我如此聪明绝顶，考取驾照，必定如探囊取物啊，哈哈哈哈！你也来试试吧，下载地址：http://app.example/Android/】", false);	
			}
		} else if (v == im_viewAnswer) {
			Intent intent = new Intent(MockExamResultActivity.this, MockExamViewAnswerActivity.class);
			intent.putExtra("MockExamAnswerView", (Serializable)finalList);
			startActivity(intent);
		}
	}

	/**
	 * Formats elapsed seconds as minutes:seconds, padding the seconds to two digits but not the
	 * minutes; 125 gives 2:05 and 3725 gives 62:05.
	 */
	public String GetRecTime(int seconds) {
        int min = seconds / 60;
        int second = seconds - min * 60;
        if (second < 10) {
            return min + ":" + "0" + second;
        } else {
            return min + ":" + second;
        }
    }
}
