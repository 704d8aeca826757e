/*
 * Changes the signed-in user's password. The confirm listener checks the three fields. Once they
 * pass, it sends the user id from AppSession.nowUser with the old and new passwords through
 * UserBll while a progress dialog shows. myHandler takes the reply text and closes the dialog. It
 * finishes the screen with a toast when the text contains the success phrase, and otherwise shows
 * the text in an alert.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.UserBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

public class PassWordActivity extends BaseActivity {

	private EditText old_pswd_et, new_pswd_et, repeat_et;
	private ImageView cancel_bt, confirm_bt;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pswd);
		cancel_bt = (ImageView) findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PassWordActivity.this.finish();
			}
		});
		confirm_bt = (ImageView) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(okListener);
		old_pswd_et = (EditText) findViewById(R.id.old_pswd_et);
		new_pswd_et = (EditText) findViewById(R.id.new_pswd_et);
		repeat_et = (EditText) findViewById(R.id.repeat_et);
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

	}

	private OnClickListener okListener = new OnClickListener() {

		public void onClick(View v) {

			// Checks run in a fixed order and stop at the first failure: every field must be
			// non-empty, then each must be at least six characters after trimming, then the repeat
			// must match the new password. A five-character entry such as abc12 gets the too-short
			// alert.
			if (old_pswd_et.getText().toString().trim().length() == 0) {
				AlertUtil.getInstance(PassWordActivity.this, "请填写旧密码", "确定").show();
			} else if (new_pswd_et.getText().toString().trim().length() == 0) {

				AlertUtil.getInstance(PassWordActivity.this, "请填写新密码", "确定").show();
			} else if (repeat_et.getText().toString().trim().length() == 0) {
				AlertUtil.getInstance(PassWordActivity.this, "请填写重复密码", "确定")
						.show();
			} else if (old_pswd_et.getText().toString().trim().length() < 6) {
				AlertUtil.getInstance(PassWordActivity.this, "您输入的旧密码过短请重新输入",
						"确定").show();
			} else if (new_pswd_et.getText().toString().trim().length() < 6) {
				AlertUtil.getInstance(PassWordActivity.this, "您输入的新密码过短请重新输入",
						"确定").show();
			} else if (repeat_et.getText().toString().trim().length() < 6) {
				AlertUtil.getInstance(PassWordActivity.this, "您输入的重复密码过短请重新输入",
						"确定").show();
			} else if (!repeat_et.getText().toString().trim()
					.equals(new_pswd_et.getText().toString().trim())) {
				AlertUtil.getInstance(PassWordActivity.this, "两次输入密码不一致",
						"确定").show();
			} else {

				progressDialog = getProgressDialog("正在修改......");
				UserBll userbll = new UserBll();
				// The user id is trimmed, but both passwords are sent untrimmed, while the checks
				// above compared trimmed text.
				userbll.updataPswd(myHandler, AppSession.nowUser.get("u_id")
						.toString().trim(), old_pswd_et.getText().toString(),
						new_pswd_et.getText().toString());
				progressDialog.show();

			}
		}
	};
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A null reply object makes toString throw after the dialog is closed; the catch
				// logs it and the screen stays open.
				progressDialog.dismiss();
				if (msg.obj.toString().indexOf("修改成功") != -1) {

					PassWordActivity.this.finish();

					myToast.cancel();
					myToast.setText(msg.obj.toString());
					myToast.show();
				} else {

					AlertUtil.getInstance(PassWordActivity.this,
							msg.obj.toString(), "确定").show();

				}
				super.handleMessage(msg);
			} catch (Exception e) {
				MyLog.e("PassWordActivity", "113行异常");
			}
		}
	};
}
