/*
 * Menu screen for one exam type. It reads examTypeId from the launching intent and forwards it to
 * the mock-exam and chapter-practice screens. The wrong-answer review opens only when stored wrong
 * records exist, and the home button closes the screen. All four buttons share one onClick, which
 * tells them apart by view identity.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.dialog.AlertUtil;

import java.util.List;
import java.util.Map;

/**
 * 交规考试
 */
public class TrafficRules3Activity extends BaseActivity implements View.OnClickListener {
	public ImageView im_mockExam;
	public ImageView im_chapterExercise;
	public ImageView im_wrongExam;
	public ImageView im_home;
	public TextView tv_title;
	
	public int examTypeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_traffic_rules_3);
		init();
	}
	
	public void init(){
		// Bundle.getInt returns 0 when the "examTypeId" key is absent, so that value is forwarded
		// in that case.
		examTypeId=getIntent().getExtras().getInt("examTypeId");
		
		im_mockExam = (ImageView) findViewById(R.id.im_mockexam);
		im_mockExam.setOnClickListener(this);
		im_chapterExercise = (ImageView) findViewById(R.id.im_chapter);
		im_chapterExercise.setOnClickListener(this);
		im_wrongExam = (ImageView) findViewById(R.id.im_wrong);
		im_wrongExam.setOnClickListener(this);
		im_home = (ImageView) findViewById(R.id.im_home);
		im_home.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("交规考试");		
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		if(v==im_mockExam){
			intent.setClass(this, MockExamActivity.class);
			intent.putExtra("examTypeId", examTypeId);
			startActivity(intent);
		}else if(v==im_chapterExercise){
			intent.setClass(this, ChapterExerciseActivity.class);
			intent.putExtra("examTypeId", examTypeId);
			startActivity(intent);
		}else if(v==im_wrongExam){
			// The records are read on each tap, so mistakes made since this screen opened are
			// counted. A null or empty result shows a dialog instead of an empty review screen.
			List<Map<String, Object>> wrongList = dbHelper.selectWrongRecords();
			if(wrongList==null||wrongList.size()==0){
				AlertUtil.getInstance(this, "恭喜您，您没有错题！","确定").show();
			}else{
				// The review screen gets no examTypeId, unlike the other two entries.
				intent.setClass(this, WrongExamActivity.class);
				startActivity(intent);
			}			
		}else if(v==im_home){
			// Home simply finishes, returning to whatever screen lies below in the back stack.
			finish();
		}	
	}

}
