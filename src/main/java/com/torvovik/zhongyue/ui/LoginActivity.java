/*
 * Collects a user name and password, checks them locally, then asks UserBll to log in and waits
 * for its reply on myHandler. The "name" extra identifies the caller. It is passed on to the
 * register and QQ login screens, and on success a value of "main" opens IndividualCenterActivity
 * before this screen finishes. onNewIntent covers the case where another screen brings this
 * existing instance forward with a fresh extra.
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
import com.torvovik.zhongyue.bll.UserBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

public class LoginActivity extends BaseActivity {
																	
	private String mothname = null;

	private ImageView icenter_back_main;
	private ImageView icenter_register;
	private EditText username;
	private EditText psword;
	private ImageView icenter_login,icenter_qq_login;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Precondition: the launching intent must carry extras; the name value itself may be
		// absent, which JumpToActivity treats as not "main".
		mothname = getIntent().getExtras().getString("name");
		icenter_back_main = (ImageView)findViewById(R.id.icenter_back_main);
		icenter_back_main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent); 
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
		icenter_register = (ImageView)findViewById(R.id.icenter_register);
		icenter_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("name", mothname);
				// addFlags keeps any flags already set; REORDER_TO_FRONT reuses an open
				// RegisterActivity instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		username = (EditText)findViewById(R.id.username);
		psword = (EditText)findViewById(R.id.psword);
		
		icenter_login = (ImageView)findViewById(R.id.icenter_login);
		icenter_qq_login = (ImageView)findViewById(R.id.icenter_qq_login);
		icenter_qq_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,QQLoginActivity.class);
				intent.putExtra("name", mothname);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		icenter_login.setOnClickListener(loginListener);
	}

	private View.OnClickListener loginListener = new View.OnClickListener() {

		// Validation runs first; only then is the progress dialog shown and the request sent with
		// both fields trimmed.
		public void onClick(View v) {
			if (check()) {
				progressDialog = getProgressDialog("正在登录......");
				UserBll userbll = new UserBll();
				progressDialog.show();
				userbll.getUser(myHandler, dbHelper, username.getText().toString().trim(), psword.getText().toString().trim());
			}
		}
	};

	/**
	 * Checks in order and stops at the first failure with a single alert: blank user name, empty
	 * password, password under six characters, then any space in the password. For example, the
	 * password abc12 has length 5, so only the too-short alert appears and false is returned.
	 */
	private boolean check() {
		boolean flag = false;
		if (username.getText().toString() == null || username.getText().toString().trim().length() == 0) {
			AlertUtil.getInstance(this, "请填写用户名", "确定").show();
		} else if (psword.getText().toString() == null || psword.getText().toString().length() == 0) {
			AlertUtil.getInstance(this, "请填写用密码", "确定").show();
		} else if (psword.getText().toString().length()<6){
			AlertUtil.getInstance(this, "您输入的密码过短请重新输入", "确定").show();
		}else if (psword.getText().toString().indexOf(" ") != -1) {
			AlertUtil.getInstance(this, "提示不能输入空格", "确定").show();
		}else {
			flag = true;
		}
		return flag;
	}

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Only replies with what 10 are handled. The success text shows a toast and
				// leaves, and any other text is shown as an alert; both paths first dismiss the
				// progress dialog.
				if (msg.what == 10) {
					progressDialog.dismiss();
					if (msg.obj.toString().trim().equals("成功")) {
						// The shared toast is cancelled before reuse, so a repeated message
						// replaces the one on screen instead of queuing behind it.
						myToast.cancel();
						myToast.setText("登录成功");
						myToast.show();
						JumpToActivity();
					} else {
						AlertUtil.getInstance(LoginActivity.this, msg.obj.toString().trim(), "确定").show();
					}
				}
			} catch (Exception e) {
				MyLog.e("LoginActivity", "146行异常");
			}
		}
	};

	/**
	 * Always finishes this screen; only the "main" tag adds a step to the individual centre first.
	 */
	private void JumpToActivity() {
		if (mothname != null && mothname.equals("main")) {
			Intent intent = new Intent(LoginActivity.this, IndividualCenterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		LoginActivity.this.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mothname = intent.getExtras().getString("name");
		JumpToActivity();
	}
}
