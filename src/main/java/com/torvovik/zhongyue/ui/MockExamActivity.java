/*
 * Shows the instruction page for a mock exam of one question set and starts that exam. init turns
 * the "examTypeId" extra into a label and registers this activity as the click listener for its
 * three buttons. onClick tells the buttons apart by identity and passes examTypeId on to
 * MockExamBeginActivity.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;

/**
 * 模拟考试说明页面
 *
 */
public class MockExamActivity extends BaseActivity implements View.OnClickListener {
	/** 头部标题,考试类型 **/
	private TextView tv_title, tv_examType;
	/** 考试类型id **/
	private int examTypeId;
	/** 返回按钮,开始模拟考试按钮,首页按钮 **/
	private ImageView im_back, im_beginExam, im_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mockexam);
		init();
	}

	public void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("模拟考试");
		String examType = "";
		// Bundle.getInt returns 0 when the key is absent, so a missing extra shows the label for
		// 0. Any id other than 191, 192, 193 or 0 leaves the label empty.
		examTypeId = getIntent().getExtras().getInt("examTypeId");
		if (examTypeId == 191) {
			examType = "小型汽车专用试题（C1/C2/C3/C4）";
		} else if (examTypeId == 192) {
			examType = "客车专用试题（A1/A3/B1）";
		} else if (examTypeId == 193) {
			examType = "货车专用试题（A2/B2）";
		} else if (examTypeId == 0) {
			examType = "安全文明类专用试题";
		}
		tv_examType = (TextView) findViewById(R.id.tv_carType);
		tv_examType.setText(examType);

		im_beginExam = (ImageView) findViewById(R.id.im_beginExam);
		im_beginExam.setOnClickListener(this);
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(this);
		im_home = (ImageView) findViewById(R.id.im_home);
		im_home.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The buttons are told apart by comparing view references, so only the three views
		// registered in init are handled.
		if (v == im_back) {
			finish();
		} else if (v == im_beginExam) {
			Intent intent = new Intent(this, MockExamBeginActivity.class);
			intent.putExtra("examTypeId", examTypeId);
			startActivity(intent);
			// This page is finished, so leaving the exam does not come back to the instructions.
			finish();
		} else if (v == im_home) {
			// Unlike the start branch, this one does not call finish itself.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

}
