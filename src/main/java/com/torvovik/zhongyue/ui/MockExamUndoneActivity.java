/*
 * Shows a grid of question numbers titled as unanswered and returns the index of the tapped cell
 * to the caller. init reads a map from the MockExamResult extra: its totalNum entry gives the
 * question count, and keys "0", "1", … mark questions. It turns that map into one entry per
 * question for ProblemsGridviewAdapter. A tap sets RESULT_OK with the position and finishes, so
 * the caller must start this screen for a result.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockExamUndoneActivity extends BaseActivity{

	public TextView tv_title;
	public ImageView im_back;
	public GridView mGridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_gridview);
		init();
	}
	
	@SuppressWarnings("unchecked")
	public void init(){
		Map<String, Object> finalMap = (Map<String, Object>) getIntent().getSerializableExtra("MockExamResult");
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("未做题目");
		
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mGridView = (GridView) findViewById(R.id.gv_problemNumbers);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				// The grid position equals the question index, because list holds exactly totalNum
				// entries in order.
				setResult(RESULT_OK, intent);
				finish();
			}
        });
		
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		// Calling toString lets totalNum be stored either as a number or as a string.
		int total = Integer.parseInt(finalMap.get("totalNum").toString());
		for(int i = 0; i < total; i ++){
			Map<String, Object> tmp = new HashMap<String, Object>();
			// A question whose key i is in finalMap gets a map holding i; otherwise an empty map
			// is added so positions stay aligned. For example, totalNum 3 with only key "1"
			// present gives [{}, {1=1}, {}].
			if(finalMap.get(""+i) != null){
				tmp.put(""+i, "" + i);
			}
			list.add(tmp);
		}
		ProblemsGridviewAdapter gridviewAdapter = new ProblemsGridviewAdapter(this, list, false);
		mGridView.setAdapter(gridviewAdapter);
	}
	
}
