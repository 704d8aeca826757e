/*
 * Collects a mobile number, SMS check code, username and password, then creates an account through
 * UserBll. One button requests the check code and another validates the form and submits it. Both
 * send results back as Messages to a single handler. If AppSession holds a QQ open id, as after a
 * QQ sign-in that found no bound account, the account is created through the QQ-binding call. A
 * success reply to the registration, marked by what == 11, returns the user to LoginActivity.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.UserBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

public class RegisterActivity extends BaseActivity{
	private ImageView register_cancel_bt,getmsg_bt,register_submit;
	private EditText mobile_et,check_code_et,username_et,pswd_et,repect_et;
	private ProgressDialog progressDialog;
	private String mothname=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The intent must carry extras; "name" is forwarded to LoginActivity after registration.
		mothname=this.getIntent().getExtras().getString("name");
		register_cancel_bt=(ImageView) findViewById(R.id.register_cancel_bt);
		register_cancel_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getmsg_bt=(ImageView) findViewById(R.id.getmsg_bt);
		getmsg_bt.setOnClickListener(getMsgListener);
		register_submit=(ImageView) findViewById(R.id.register_submit);
		register_submit.setOnClickListener(submitListener);
		mobile_et=(EditText) findViewById(R.id.mobile_et);
		check_code_et=(EditText) findViewById(R.id.check_code_et);
		username_et=(EditText) findViewById(R.id.username_et);
		pswd_et=(EditText) findViewById(R.id.pswd_et);
		repect_et=(EditText) findViewById(R.id.repect_et);
		myToast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}
	
	private View.OnClickListener getMsgListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the length is checked, not the digits: "12345678901" passes, while "1380000"
			// gets the "correct number" prompt.
			if (mobile_et.getText().toString().length()==11) {
				progressDialog=getProgressDialog("正在获得手机验证码......");
				UserBll userbll=new UserBll();
				userbll.getCheckCode(myHandler, mobile_et.getText().toString());
				progressDialog.show();
			}else if (mobile_et.getText().toString().length()==0) {
				AlertUtil.getInstance(RegisterActivity.this, "请填写手机号码","确定").show();
			}else {
				AlertUtil.getInstance(RegisterActivity.this, "请填写正确的手机号码","确定").show();
			}
		}
	};
	
	private View.OnClickListener submitListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The checks run in order and the first failing one is reported; a wrong-length number
			// gets the same prompt as an empty one.
			if (mobile_et.getText().toString().length()!=11) {
				AlertUtil.getInstance(RegisterActivity.this, "请填写手机号码","确定").show();
			}else if (check_code_et.getText().toString().length()==0) {
				AlertUtil.getInstance(RegisterActivity.this, "请填写校验码","确定").show();
			}else if (username_et.getText().toString().length()==0) {
				AlertUtil.getInstance(RegisterActivity.this, "请填写用户名","确定").show();
			}else if (pswd_et.getText().toString().length()<6) {
				if (pswd_et.getText().toString().length()>0) {
					AlertUtil.getInstance(RegisterActivity.this, "您输入的密码过短请重新输入","确定").show();
				}else {
					AlertUtil.getInstance(RegisterActivity.this, "请填写用密码","确定").show();
				}
			}else if (pswd_et.getText().toString().indexOf(" ")!=-1) {
				AlertUtil.getInstance(RegisterActivity.this, "提示不能输入空格","确定").show();
			}else if (!pswd_et.getText().toString().equals(repect_et.getText().toString())) {
				AlertUtil.getInstance(RegisterActivity.this, "两次输入密码不一致","确定").show();
			}else if (pswd_et.getText().toString().equals(username_et.getText().toString())) {
				AlertUtil.getInstance(RegisterActivity.this, "为了安全，请不要使用和用户名一样的密码","确定").show();
			}else {
				progressDialog=getProgressDialog("正在注册......");
				UserBll userbll = new UserBll();
				// A non-empty QQ open id from the QQ sign-in selects binding creation; otherwise a
				// plain account is added with the same four fields.
				if (AppSession.QQ_OpenId!=null&&AppSession.QQ_OpenId.length()!=0) {
					userbll.AddUserByQQ(myHandler, dbHelper, username_et.getText().toString(), pswd_et.getText().toString(), mobile_et.getText().toString(), check_code_et.getText().toString());
				}else{
					userbll.addUser(myHandler, dbHelper, username_et.getText().toString(), pswd_et.getText().toString(), mobile_et.getText().toString(), check_code_et.getText().toString());
				}	
				progressDialog.show();
			}
		}
	};

	private Handler myHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				progressDialog.dismiss();
				// Success is recognised by either substring in the reply text; any other text is
				// shown as an error dialog and the form stays open.
				if (msg.obj.toString().indexOf("执行成功")!=-1||msg.obj.toString().indexOf("添加成功")!=-1) {
					myToast.cancel();
					myToast.setText(msg.obj.toString());
					myToast.show();
					if (msg.obj.toString().indexOf("添加成功")!=-1) {
						// Only an "添加成功" reply with what == 11 leaves this screen; other
						// successes, such as a check-code reply, only show the toast.
						if (msg.what==11) {
							Intent intent=new Intent(RegisterActivity.this, LoginActivity.class);
							intent.putExtra("name", mothname);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							finish();
						}
					}
					super.handleMessage(msg);
				}else {
					AlertUtil.getInstance(RegisterActivity.this, msg.obj.toString(),"确定").show();
				}
			} catch (Exception e) {
				// Exceptions such as a null msg.obj are logged and otherwise ignored.
				MyLog.e("RegisterActivity", "163行异常");
			}
		}
		
	};
}
