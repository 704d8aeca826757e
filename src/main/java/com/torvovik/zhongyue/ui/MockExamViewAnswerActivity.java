/*
 * Lists every question of a finished mock exam as a numbered grid and opens the detailed answer
 * view at the tapped one. init takes the answer list from the MockExamAnswerView extra and hands
 * it to ProblemsGridviewAdapter with the flag set to true, where the unanswered screen passes
 * false. Each tap starts MockExamViewAnswerListActivity with the whole list plus the position as
 * currNum, so the detail screen can page forward and back from there.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.adapter.ProblemsGridviewAdapter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MockExamViewAnswerActivity extends BaseActivity{

	public TextView tv_title;
	public ImageView im_back;
	public GridView mGridView;
	public List<Map<String, Object>> finalList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_gridview);
		init();
	}
	
	@SuppressWarnings("unchecked")
	public void init(){
		finalList = (List<Map<String, Object>>) getIntent().getSerializableExtra("MockExamAnswerView");
		
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("查看答案");
		
		mGridView = (GridView) findViewById(R.id.gv_problemNumbers);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MockExamViewAnswerActivity.this, MockExamViewAnswerListActivity.class);
				// The full list is sent rather than a single item because the detail screen moves
				// across all questions by index.
				intent.putExtra("MockExamAnswerViewList", (Serializable)finalList);
				intent.putExtra("currNum", position);
				startActivity(intent); 
			}
        });
		
		ProblemsGridviewAdapter gridviewAdapter = new ProblemsGridviewAdapter(this, finalList, true);
		mGridView.setAdapter(gridviewAdapter);
	}
	
}
