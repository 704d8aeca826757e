/*
 * Shows the logged-in user's profile from AppSession.nowUser and lets the name and phone be
 * changed. Username and mobile are filled in but never read back here. Confirm compares the two
 * editable fields with the stored values. If either differs, it hands the new pair to
 * UserBll.updataUser together with myHandler and dbHelper. The reply comes back as a Message, and
 * its text decides between a toast followed by closing the screen, or an error dialog.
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

public class UserInfoActivity extends BaseActivity {

	private EditText username;

	private EditText mobile;

	private EditText name;

	private EditText tel;

	private ImageView userinfo_cancel_bt;
	private ImageView confirm_bt;
	private ImageView pas_change_bt;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		userinfo_cancel_bt = (ImageView) findViewById(R.id.userinfo_cancel_bt);
		userinfo_cancel_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoActivity.this.finish();
			}
		});
		confirm_bt = (ImageView) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(okListener);
		username = (EditText) findViewById(R.id.username);
		username.setText(AppSession.nowUser.get("u_name").toString());
		mobile = (EditText) findViewById(R.id.mobile);
		mobile.setText(AppSession.nowUser.get("m_pn").toString());

		name = (EditText) findViewById(R.id.name);
		// Name and tel are filled in only when the stored value is non-empty; otherwise the field
		// stays empty.
		if (null != AppSession.nowUser.get("name").toString() && AppSession.nowUser.get("name").toString().length() > 0) {
			name.setText(AppSession.nowUser.get("name").toString());
		}
		tel = (EditText) findViewById(R.id.tel);
		if (null != AppSession.nowUser.get("tel").toString() && AppSession.nowUser.get("tel").toString().length() > 0) {
			tel.setText(AppSession.nowUser.get("tel").toString());
		}
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		pas_change_bt = (ImageView) findViewById(R.id.pas_change_bt);
		pas_change_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, PassWordActivity.class);
				// REORDER_TO_FRONT brings an existing PassWordActivity forward instead of stacking
				// a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	private View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The no-change alert appears only when both fields match exactly, with no trimming.
			// For example, a trailing space added to tel counts as a change and sends a request.
			if (name.getText().toString().equals(AppSession.nowUser.get("name").toString()) && tel.getText().toString().equals(AppSession.nowUser.get("tel").toString())) {
				AlertUtil.getInstance(UserInfoActivity.this, "您未修改任何数据", "确定").show();
			} else {
				progressDialog = getProgressDialog("正在修改......");

				UserBll userbll = new UserBll();
				// updataUser replies through myHandler. The progress dialog is shown right after
				// the call and dismissed in handleMessage.
				userbll.updataUser(myHandler, dbHelper, AppSession.nowUser.get("u_id").toString(), name.getText().toString(), tel.getText().toString());

				progressDialog.show();
			}
		}
	};

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The dialog is dismissed first so it closes on success and failure alike.
				progressDialog.dismiss();

				// Success is recognised by the reply containing the success phrase, and the same
				// text becomes the toast. Any other reply is shown verbatim in an error dialog and
				// the screen stays open.
				if (msg.obj.toString().indexOf("修改成功") != -1) {
					myToast.cancel();
					myToast.setText(msg.obj.toString());
					myToast.show();
					UserInfoActivity.this.finish();
				} else {
					// 弹出错误框
					AlertUtil.getInstance(UserInfoActivity.this, msg.obj.toString(), "确定").show();
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				// Any exception here, such as msg.obj being null, is only logged.
				MyLog.e("UserInfoActivity", "121行异常");
			}
		}
	};
}
