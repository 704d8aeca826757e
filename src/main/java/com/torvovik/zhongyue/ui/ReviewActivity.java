/*
 * Lets a user score a driving school on three criteria from 0 to 5, see the rounded average and
 * submit a written review. Tapping one of the three score fields sets type and opens a
 * single-choice dialog. The shared scoleListener stores the chosen index into the score that type
 * selects, and updateView then redraws every label and the average. Confirm submits only when the
 * session holds a non-empty u_id; otherwise it shows a login prompt. SchoolBll.AddComment reports
 * its outcome to myHandler, which closes the progress dialog and finishes the activity on success.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.SchoolBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

/**
 * 点评界面
 */
public class ReviewActivity extends BaseActivity {

	private ImageView back_bt;
	private ImageView confirm_bt;
	private EditText review_msg;

	/** 合格率控件 */
	private TextView pass_rate;
	/** 教练口碑控件 */
	private TextView teacher_rate;
	/** 场地设施控件 */
	private TextView school_rate;
	/** 评分控件 */
	private TextView score;
	/** 驾校名 */
	private TextView school_name_tv;

	/** 分数对话框 */
	private AlertDialog scoleDialog;
	/** 进度条 */
	private ProgressDialog progressDialog;

	/** 合格率分数 */
	private int pass = 5;
	/** 教练口碑分数 */
	private int teacher = 5;
	/** 场地设施分数 */
	private int school = 5;
	
	/**
	 * Selects which score the dialog edits: 1 is pass, 2 is teacher, 3 is school. It is shared by
	 * showMyDialog and scoleListener, so each click handler sets it before the dialog opens.
	 */
	private int type = 1;
	/**
	 * An item's index equals its score, so the dialog's checked index and the which value map
	 * straight onto 0–5.
	 */
	private String []scoreItems={"很差（0分）","差（1分）","一般（2分）","较好（3分）","很好（4分）","非常好（5分）"};
	private String schoolId;
	private String schoolname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		// Both extras must be present, because a missing one makes toString throw and onCreate
		// fail; ReviewStoreActivity supplies both.
		schoolId=getIntent().getExtras().get("school_id").toString();
		schoolname=getIntent().getExtras().get("school_name").toString();
		
		back_bt = (ImageView) findViewById(R.id.cancel_bt);
		confirm_bt = (ImageView) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(confirmListener);
		back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		pass_rate = (TextView) findViewById(R.id.pass_rate);
		pass_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                showMyDialog();
            }
        });
		teacher_rate = (TextView) findViewById(R.id.teacher_rate);
		teacher_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                showMyDialog();
            }
        });
		school_rate = (TextView) findViewById(R.id.school_rate);
		school_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                showMyDialog();
            }
        });
		school_name_tv = (TextView) findViewById(R.id.school_name);
		school_name_tv.setText("对" + schoolname + "的评价：");
		score = (TextView) findViewById(R.id.score);
		review_msg=(EditText)findViewById(R.id.review_msg);
		
		myToast= Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// Runs once here so the labels show the default score of 5 and the average before any
		// choice is made.
		updateView(); 
	}

	/**
	 * Builds a new dialog on each call, preselecting the current score of the criterion chosen by
	 * type, and keeps it in scoleDialog so the listener can dismiss it.
	 */
	private void showMyDialog(){
		switch(type){
		case 1:
		    scoleDialog=new AlertDialog.Builder(this).setTitle("考试合格率").setSingleChoiceItems(scoreItems, pass, scoleListener).create();
		    scoleDialog.show();
		    break;
		case 2:
			scoleDialog=new AlertDialog.Builder(this).setTitle("教练口碑").setSingleChoiceItems(scoreItems, teacher, scoleListener).create();
		    scoleDialog.show();
		    break;
		case 3:
			scoleDialog=new AlertDialog.Builder(this).setTitle("场地设施").setSingleChoiceItems(scoreItems, school, scoleListener).create();
		    scoleDialog.show();
		    break;
		default:
			scoleDialog=new AlertDialog.Builder(this).setTitle("分数选择").setSingleChoiceItems(scoreItems, 0, scoleListener).create();
		    scoleDialog.show();
		    break;
		}
	}
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Requires a logged-in user whose u_id is non-null and non-empty, since confirmData
			// sends that id with the review.
			if(AppSession.nowUser != null && AppSession.nowUser.get("u_id") != null &&
				AppSession.nowUser.get("u_id").toString() != null && AppSession.nowUser.get("u_id").toString().length() != 0){
				confirmData();
			}else{
				// The id is ignored, and onCreateDialog returns the login prompt.
				showDialog(0);
			}
		}
	};
	
	private DialogInterface.OnClickListener scoleListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A single-choice item click does not close the dialog by itself, so the listener
			// dismisses it before storing the score.
			scoleDialog.dismiss();
			switch(type){
			case 1:
			    pass = which;
			    break;
			case 2:
				teacher = which;
			    break;
			case 3:
				school = which;
			    break;
			default:
				pass = 5;
				teacher = 5;
				school = 5;
			    break;
			}
			updateView();
		}
	};
	
	/**
	 * Receives the reply from AddComment; msg.obj carries a message string.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
            super.handleMessage(msg);
			progressDialog.dismiss();
			// Success is detected by the substring 点评成功. Any other text is shown in an alert and
			// leaves the form open for another try.
			if(msg.obj.toString().indexOf("点评成功") != -1){
				ReviewActivity.this.finish();
				myToast.cancel();
				myToast.setText(msg.obj.toString());
				myToast.show();
			}else{
				AlertUtil.getInstance(ReviewActivity.this, msg.obj.toString(), "确定").show();
			}
			
			}catch(Exception ex){
				// Any exception in handling, for example a null msg.obj, is only logged.
				MyLog.e("ReviewActivity", "289行异常");
			}
		}
	};

	/**
	 * 提交点评信息
	 */
	private void confirmData() {
		// 得到内容，进行提交。
		progressDialog = getProgressDialog("正在连接....");
		// The request reports back through myHandler, which dismisses the progress dialog shown on
		// the next lines.
		SchoolBll schoolBll = new SchoolBll();
		schoolBll.AddComment(myHandler, schoolId, AppSession.nowUser.get("u_id").toString(), pass, teacher, school, review_msg.getText().toString());
		progressDialog.show();
	}

	/**
	 * 更新评分控件中的数据
	 */
	private void updateView() {
		switch (pass) {
		case 0:
			pass_rate.setText("很差（0分）");
			break;
		case 1:
			pass_rate.setText("差（1分）");
			break;
		case 2:
			pass_rate.setText("一般（2分）");
			break;
		case 3:
			pass_rate.setText("较好（3分）");
			break;
		case 4:
			pass_rate.setText("很好（4分）");
			break;
		case 5:
			pass_rate.setText("非常好（5分）");
			break;
		}
		switch (teacher) {
		case 0:
			teacher_rate.setText("很差（0分）");
			break;
		case 1:
			teacher_rate.setText("差（1分）");
			break;
		case 2:
			teacher_rate.setText("一般（2分）");
			break;
		case 3:
			teacher_rate.setText("较好（3分）");
			break;
		case 4:
			teacher_rate.setText("很好（4分）");
			break;
		case 5:
			teacher_rate.setText("非常好（5分）");
			break;
		}
		switch (school) {
		case 0:
			school_rate.setText("很差（0分）");
			break;
		case 1:
			school_rate.setText("差（1分）");
			break;
		case 2:
			school_rate.setText("一般（2分）");
			break;
		case 3:
			school_rate.setText("较好（3分）");
			break;
		case 4:
			school_rate.setText("很好（4分）");
			break;
		case 5:
			school_rate.setText("非常好（5分）");
			break;
		}
		// Average of the three scores, rounded to two decimals. For example, 5, 5 and 4 give 14/3
		// = 4.6667, then round(466.67) = 467 and 467/100 = 4.67, shown as 4.67分（很好）.
		float temp = (float) (pass + teacher + school) / 3;
		temp = ((float) Math.round(temp * 100)) / 100;
		if (temp < 0) {
			score.setText("暂无评论");
		} else if ((temp >= 3) && (temp < 4)) {
			score.setText(String.valueOf(temp) + "分（较好）");
		} else if ((temp >= 4) && (temp < 5)) {
			score.setText(String.valueOf(temp) + "分（很好）");
		} else if ((temp >= 2) && (temp < 3)) {
			score.setText(String.valueOf(temp) + "分（一般）");
		} else if ((temp >= 1) && (temp < 2)) {
			score.setText(String.valueOf(temp) + "分（差）");
		} else if ((temp >= 0) && (temp < 1)) {
			score.setText(String.valueOf(temp) + "分（很差）");
		} else if (temp == 5) {
			score.setText(String.valueOf(temp) + "分（非常好）");
		}
	}
	
	/**
	 * 生成提示登录的Dialog
	 * @param id Dialog的ID（未使用）
	 * @return 提示登录的Dialog对象
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Confirming opens LoginActivity with a name extra that identifies this screen as the
		// caller; cancelling only closes the prompt.
		return new AlertDialog.Builder(this)
	    .setMessage("此功能需要用户登陆，是否马上登录？")
	    .setPositiveButton("确定",
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	Intent intent = new Intent(ReviewActivity.this, LoginActivity.class) ;
	    	intent.putExtra("name", "ReviewActivity") ;
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			startActivity(intent) ;
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        }
    )
    .setNegativeButton("取消",
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	dialog.dismiss();
        	}
        }
    )
    .create();
	}
}
