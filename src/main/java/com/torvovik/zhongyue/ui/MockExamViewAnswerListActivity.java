/*
 * Shows one answered mock-exam question at a time, with its options colored against the correct
 * answer, and lets the user step through the list. init reads the list and the starting index
 * currNum from the intent and renders that entry. onClick moves currNumber within bounds and
 * re-renders through setControlValues, which reads currNumber itself for the answer key and the
 * position text. Going past the last question shows a dialog, built by onCreateDialog, that offers
 * a return to the grid.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.dialog.AlertUtil;

import java.util.List;
import java.util.Map;

public class MockExamViewAnswerListActivity extends BaseActivity implements View.OnClickListener{

	public TextView tv_analysis,tv_topic,tv_order,tv_A,tv_B,tv_C,tv_D;
	public ImageView im_back,im_pic,im_pre,im_next,im_A,im_B,im_C,im_D;
	public List<Map<String, Object>> list;
	/**
	 * currNumber is the index into list of the question on screen. The three colors are resolved
	 * once in init and reused on every render.
	 */
	public int currNumber,myGreen,myRed,myBlack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mock_exam_view_answer);
		init();
	}
	
	@SuppressWarnings("unchecked")
	public void init(){
		list = (List<Map<String, Object>>) getIntent().getSerializableExtra("MockExamAnswerViewList");
		currNumber = getIntent().getExtras().getInt("currNum");
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		myGreen = getResources().getColor(R.color.green);
		myRed = getResources().getColor(R.color.red);
		myBlack=getResources().getColor(R.color.black);
		
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(this);
		
		tv_topic = (TextView) findViewById(R.id.tv_topic);
		tv_analysis = (TextView) findViewById(R.id.tv_analysis);
		im_pic = (ImageView) findViewById(R.id.im_promblePic);
		tv_order = (TextView) findViewById(R.id.tv_order);
		im_A = (ImageView) findViewById(R.id.im_optionA);
		im_B = (ImageView) findViewById(R.id.im_optionB);
		im_C = (ImageView) findViewById(R.id.im_optionC);
		im_D = (ImageView) findViewById(R.id.im_optionD);
		tv_A = (TextView) findViewById(R.id.tv_optionA);
		tv_B = (TextView) findViewById(R.id.tv_optionB);
		tv_C = (TextView) findViewById(R.id.tv_optionC);
		tv_D = (TextView) findViewById(R.id.tv_optionD);
		
		im_pre = (ImageView) findViewById(R.id.im_previous);
		im_pre.setOnClickListener(this);
		im_next = (ImageView) findViewById(R.id.im_next);
		im_next.setOnClickListener(this);
		
		setControlValues(list.get(currNumber));
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		if (v == im_pre) {
			// Stepping back is allowed only from index 1 upward; at index 0 an alert says this is
			// already the first question.
			if (currNumber > 0 && currNumber < list.size()) {
				currNumber --;
				setControlValues(list.get(currNumber));
			} else {
				AlertUtil.getInstance(this, "已是第一题", "确定").show();
			}
		} else if(v == im_next) {
			if (currNumber >= 0 && currNumber < list.size() - 1) {
				// currNumber must change before setControlValues runs, since that method reads the
				// field for both the answer key and the counter.
				currNumber ++;
				setControlValues(list.get(currNumber));
			} else {
				// Reached at the last index. The deprecated showDialog calls onCreateDialog with
				// id 1 on first use and reuses that dialog afterwards.
				showDialog(1);
			}
		} else if(v == im_back) {
			finish();
		}
		
	}
	
	@SuppressWarnings("static-access")
	public void setControlValues(Map<String, Object> map){
		if(map != null){
			im_pic.setImageBitmap((Bitmap) map.get("bitmap"));
			// q_zhonglei selects the layout. "2" prefixes the question with a multiple-choice
			// label, "1" hides options C and D, and any other value shows all four options.
			if (map.get("q_zhonglei").toString().equals("2")) {
				tv_topic.setText("（多选题）" + map.get("q_question").toString());
			} else {
				tv_topic.setText(map.get("q_question").toString());				
			}
			tv_A.setText(map.get("q_A").toString());
			tv_B.setText(map.get("q_B").toString());
			if (map.get("q_zhonglei").toString().equals("1")) {
				tv_C.setVisibility(View.GONE);
				tv_D.setVisibility(View.GONE);
				im_C.setVisibility(View.GONE);
				im_D.setVisibility(View.GONE);
			} else {
				tv_C.setVisibility(View.VISIBLE);
				tv_D.setVisibility(View.VISIBLE);
				im_C.setVisibility(View.VISIBLE);
				im_D.setVisibility(View.VISIBLE);
				tv_C.setText(map.get("q_C").toString());
				tv_D.setText(map.get("q_D").toString());
			}
			// Each option is colored on its own: green if the correct answer contains its letter,
			// black if the user answered and did not pick it, and red otherwise. The user's choice
			// is stored under the current index as key. For correct "B" and answer "AC" this gives
			// A red, B green, C red, D black; with no stored answer, every option outside the
			// correct one turns red.
			String rightAnswer = map.get("q_rightanswer").toString();
			Object myAnswer = map.get("" + currNumber);
			if (rightAnswer.contains("A")) {
				tv_A.setTextColor(myGreen);
				im_A.setImageResource(R.drawable.traffic_rules_radio_right);
			} else if (myAnswer != null && !myAnswer.toString().contains("A")) {
				tv_A.setTextColor(myBlack);
				im_A.setImageResource(R.drawable.traffic_rules_radio_unchecked);
			} else {
				tv_A.setTextColor(myRed);
				im_A.setImageResource(R.drawable.traffic_rules_radio_wrong);
			}
			if (rightAnswer.contains("B")) {
				tv_B.setTextColor(myGreen);
				im_B.setImageResource(R.drawable.traffic_rules_radio_right); 
			} else if(myAnswer != null && !myAnswer.toString().contains("B")){
				tv_B.setTextColor(myBlack);
				im_B.setImageResource(R.drawable.traffic_rules_radio_unchecked);
			}else {
				tv_B.setTextColor(myRed);
				im_B.setImageResource(R.drawable.traffic_rules_radio_wrong);
			}
			if (rightAnswer.contains("C")) { 
				tv_C.setTextColor(myGreen);
				im_C.setImageResource(R.drawable.traffic_rules_radio_right); 
			} else if(myAnswer != null && !myAnswer.toString().contains("C")){
				tv_C.setTextColor(myBlack);
				im_C.setImageResource(R.drawable.traffic_rules_radio_unchecked);
			}else {
				tv_C.setTextColor(myRed);
				im_C.setImageResource(R.drawable.traffic_rules_radio_wrong);
			}
			if (rightAnswer.contains("D")) { 
				tv_D.setTextColor(myGreen);
				im_D.setImageResource(R.drawable.traffic_rules_radio_right); 
			} else if(myAnswer != null && !myAnswer.toString().contains("D")){
				tv_D.setTextColor(myBlack);
				im_D.setImageResource(R.drawable.traffic_rules_radio_unchecked);
			}else {
				tv_D.setTextColor(myRed);
				im_D.setImageResource(R.drawable.traffic_rules_radio_wrong);
			}
            
            // Shows a 1-based position, for example 3/100 at index 2.
            tv_order.setText((currNumber + 1) + "/" + list.size());
            tv_analysis.setText(map.get("q_analyze").toString());
    	}
	}
	
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(MockExamViewAnswerListActivity.this)
        	.setMessage("已是最后一题，返回查看答案列表？")
        	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
    				finish();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            })
            .create();
    }
	
}
