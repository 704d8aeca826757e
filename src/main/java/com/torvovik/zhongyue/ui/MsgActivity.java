/*
 * Collects a visitor's name, phone number and question for one driving school, guards the form
 * with an image captcha and submits it through SchoolBll. onCreate reads the school id and name
 * from the launching intent, wires up the views and draws the first captcha. The confirm listener
 * checks the fields in order and calls confirmData only when all of them pass; confirmData starts
 * the request and shows a progress dialog. The reply comes back through myHandler, which closes
 * the dialog and then either finishes with a toast or shows the returned text in an alert. myCode
 * holds the text of the captcha that is currently on screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.bll.SchoolBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.BPUtil;
import com.torvovik.zhongyue.util.MyLog;

/**
 * 	留言界面
 * 
 */
public class MsgActivity extends BaseActivity {

	private ImageView cancel_bt, confirm_bt, code_im;
	private TextView school_name_tv;
	private EditText username, phone_num, ask_tv, code;
	private String schoolname;
	private String schoolId, myCode;
	private ProgressDialog progressDialog;
	private BPUtil bpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msg);
		// Both extras must be present or this line throws; MsgStoreActivity supplies school_id and
		// school_name when it starts this screen.
		schoolId = getIntent().getExtras().get("school_id").toString();
		schoolname = getIntent().getExtras().get("school_name").toString();
		cancel_bt = (ImageView) findViewById(R.id.cancel_bt);
		confirm_bt = (ImageView) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(confirmListener);
		cancel_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MsgActivity.this.finish();
			}
		});
		school_name_tv = (TextView) findViewById(R.id.school_name_tv);
		school_name_tv.setText("咨询驾校：" + schoolname);
		username = (EditText) findViewById(R.id.username);
		phone_num = (EditText) findViewById(R.id.phone_num);
		ask_tv = (EditText) findViewById(R.id.ask_tv);
		code = (EditText) findViewById(R.id.code);
		code_im = (ImageView) findViewById(R.id.code_im);

		bpUtil = BPUtil.getInstance();
		// In every place below, the code is read right after createBitmap, so myCode always
		// matches the image just drawn; tapping the image draws a new one and refreshes the code.
		code_im.setImageBitmap(bpUtil.createBitmap());
		code_im.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code_im.setImageBitmap(bpUtil.createBitmap());
				myCode = bpUtil.getCode();
			}
		});
		myCode = bpUtil.getCode();
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	private OnClickListener confirmListener = new OnClickListener() {
		public void onClick(View v) {

			if (username.getText().toString().trim().length() == 0) {

				AlertUtil.getInstance(MsgActivity.this, "请填写姓名", "确定").show();
			} else if (phone_num.getText().toString().trim().length() == 0) {

				AlertUtil.getInstance(MsgActivity.this, "请填写联系电话", "确定").show();
			} else if (ask_tv.getText().toString().trim().length() == 0) {

				AlertUtil.getInstance(MsgActivity.this, "请填写咨询内容", "确定").show();
			} else if (!code.getText().toString()
					.equalsIgnoreCase(myCode)) {
				code_im.setImageBitmap(bpUtil.createBitmap());
				myCode = bpUtil.getCode();
				AlertUtil.getInstance(MsgActivity.this, "验证码错误", "确定").show();
			} else {
				confirmData();
			}
		}
	};

	private void confirmData() {

		progressDialog = getProgressDialog("正在连接....");
		SchoolBll schoolBll = new SchoolBll();
		schoolBll.AddMessage(myHandler, schoolId, username.getText().toString(),
				phone_num.getText().toString(), ask_tv.getText().toString());
		progressDialog.show();
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog.dismiss();
				// Success is judged by the reply text containing the success phrase. A null
				// msg.obj throws here and is caught below, after the dialog has closed, so the
				// form stays open with no alert.
				if (msg.obj.toString().indexOf("留言成功") != -1) {
					MsgActivity.this.finish();
					myToast.cancel();
					myToast.setText(msg.obj.toString());
					myToast.show();
				} else {
					AlertUtil.getInstance(MsgActivity.this, msg.obj.toString(),
							"确定").show();
				}
			} catch (Exception e) {
				MyLog.e("MsgActivity", "121行异常");
			}
		}
	};

}
