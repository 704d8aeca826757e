/*
 * Collects an enrolment form for one school and submits it through SchoolBll. onCreate reads the
 * school id, the school name and a list of class maps from the intent extras, fills the class and
 * household pickers, and wires the buttons. On submit, check() must pass first; then AddSign gets
 * myHandler, the selected class's "d_id" and the form values, and a progress dialog stays up until
 * myHandler receives the reply. A reply containing "报名成功" closes the screen, and any other reply
 * is shown in an alert. classkey and homekey are the selection indexes shared by the picker
 * dialogs and the submit listener.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.bll.SchoolBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.List;
import java.util.Map;

public class SignUpActivity extends BaseActivity {

	private EditText et_name, et_num, et_phone, et_address, et_email,
			et_explain;// 报名须知
	private TextView tv_class, school_tv;
	private ImageView im_plus, im_minus, im_cancel, im_submit;
	private RadioButton man_chose;
	private TextView tv_homemode;

	/**
	 * One map per class; its position matches className, so classkey picks both the shown label
	 * and the "d_id" that is sent.
	 */
	private List<Map<String, Object>> classList = null;
	private String[] className;
	private String shcoolId=null;
	private String schoolName=null;
	/**
	 * Index of the chosen class; starting at 0 preselects the first class.
	 */
	private int classkey = 0;
	private AlertDialog classDialog;

	/**
	 * Index into home; it is sent as homekey + 1, so the three options reach the server as "1",
	 * "2" and "3".
	 */
	private int homekey = 0;
	private String[] home = new String[] { "当地户口", "非当地有暂住证", "非当地无暂住证" };
	private AlertDialog homeDialog;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sign_up);

		// getExtras() is used directly, so the intent must carry "school_id", "school_name" and a
		// serializable "classList".
		this.shcoolId = this.getIntent().getExtras().getString("school_id");
		this.schoolName=this.getIntent().getExtras().getString("school_name");
		this.classList = (List<Map<String, Object>>)getIntent().getSerializableExtra("classList");  

		this.im_cancel = (ImageView) this.findViewById(R.id.im_cancel);
		this.im_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SignUpActivity.this.finish();
			}
		});

		this.im_submit = (ImageView) this.findViewById(R.id.im_submit);
		this.im_submit.setOnClickListener(submitListener);

		this.school_tv = (TextView) this.findViewById(R.id.school_tv);
		this.school_tv.setText("当前驾校：" + this.schoolName);
		
		this.et_name = (EditText) this.findViewById(R.id.et_name);
		this.man_chose = (RadioButton) this.findViewById(R.id.man_chose);
		this.et_num = (EditText) this.findViewById(R.id.et_num);

		this.im_minus = (ImageView) this.findViewById(R.id.im_minus);
		this.im_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty or over-long text only gets an alert. The minus button never takes the count
				// below 1.
				if (!et_num.getText().toString().matches("\\d{1,9}")) {
					AlertUtil.getInstance(SignUpActivity.this, "请填写正确的报名人数", "确定").show();
					return;
				}
				// The 1 to 9 digit check keeps the value within int range, so valueOf cannot
				// overflow; "3" becomes 2, while "1" stays 1.
				int num = Integer.valueOf(et_num.getText().toString());
				if (num > 1) {
					et_num.setText(String.valueOf(num - 1));
				}
			}
		});

		this.im_plus = (ImageView) this.findViewById(R.id.im_plus);
		this.im_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!et_num.getText().toString().matches("\\d{1,9}")) {
					AlertUtil.getInstance(SignUpActivity.this, "请填写正确的报名人数", "确定").show();
					return;
				}
				// Same check as minus; 999999999 becomes 1000000000, and from then on both buttons
				// reject the ten-digit text with the alert.
				int num = Integer.valueOf(et_num.getText().toString());
				et_num.setText(String.valueOf(num + 1));
			}
		});

		// 课程选择
		this.tv_class = (TextView) this.findViewById(R.id.tv_class);
		this.tv_class.setOnClickListener(classListener);

		// Each label joins d_title, chexing and d_time with no separator; if d_title is absent the
		// slot is null and the concatenation writes "null" before the later parts.
		this.className=new String[this.classList.size()];
		int classKey=0;
		
		for(Map<String, Object> map:this.classList){
			if(map.get("d_title")!=null)
			{
				className[classKey]=map.get("d_title").toString();
			}
			
			if(map.get("chexing")!=null)
			{
				className[classKey]=className[classKey]+map.get("chexing").toString();
			}
			
			if(map.get("d_time")!=null)
			{
				className[classKey]=className[classKey]+map.get("d_time").toString();
			}
			classKey++;
		}
		// Shows the first label so the text matches classkey 0.
		this.tv_class.setText(className[0]);

		// 户口选择
		this.tv_homemode = (TextView) this.findViewById(R.id.tv_homemode);
		this.tv_homemode.setText(this.home[this.homekey]);
		this.tv_homemode.setOnClickListener(homeListener);

		this.et_phone = (EditText) this.findViewById(R.id.et_phone);
		this.et_address = (EditText) this.findViewById(R.id.et_address);
		this.et_email = (EditText) this.findViewById(R.id.et_email);
		this.et_explain = (EditText) this.findViewById(R.id.et_explain);// 报名须知
		// One Toast is reused for every message; myToast is not declared here, so it comes from
		// BaseActivity.
		this.myToast = Toast.makeText(SignUpActivity.this, "",Toast.LENGTH_SHORT);
	}

	View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// check() shows its own alert when it fails, so nothing is sent in that case.
			if (SignUpActivity.this.check()) {
				// Assigned before AddSign because myHandler dismisses this field when the reply
				// arrives.
				progressDialog = SignUpActivity.this
						.getProgressDialog("正在连接....");
				SchoolBll dll=new SchoolBll();
				// Arguments in order: school id, class d_id, name, sex "1" if man_chose is checked
				// else "0", count as typed (not rechecked here), phone, address, household code,
				// email, notes.
				dll.AddSign(SignUpActivity.this.myHandler, SignUpActivity.this.shcoolId,
						SignUpActivity.this.classList.get(SignUpActivity.this.classkey).get("d_id").toString(), 
						SignUpActivity.this.et_name.getText().toString(),
						SignUpActivity.this.man_chose.isChecked()?"1":"0", SignUpActivity.this.et_num.getText().toString(),
						SignUpActivity.this.et_phone.getText().toString(), SignUpActivity.this.et_address.getText().toString(),
						String.valueOf(SignUpActivity.this.homekey+ 1),SignUpActivity.this.et_email.getText().toString(), SignUpActivity.this.et_explain.getText().toString());
				progressDialog.show();
			}
		}
	};

	private View.OnClickListener classListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// A new dialog is built on each click with classkey as the checked item, so the
			// current choice is highlighted.
			classDialog = new AlertDialog.Builder(SignUpActivity.this)
					.setTitle("课程选择")
					.setSingleChoiceItems(className, classkey, classSelectListener).create();
			classDialog.show();
		}
	};

	// 课程选择监听
	private DialogInterface.OnClickListener classSelectListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A single tap both picks and closes; there is no confirm button.
			classDialog.dismiss();
			classkey = which;
			tv_class.setText(className[classkey]);
		}
	};

	private View.OnClickListener homeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			homeDialog = new AlertDialog.Builder(SignUpActivity.this)
					.setTitle("户口选择")
					.setSingleChoiceItems(SignUpActivity.this.home,
							SignUpActivity.this.homekey, homeSelectListener)
					.create();
			homeDialog.show();
		}
	};

	// 户口选择监听
	private DialogInterface.OnClickListener homeSelectListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			homeDialog.dismiss();
			homekey = which;
			tv_homemode.setText(home[homekey]);
		}
	};

	/**
	 * Expects msg.obj to hold the reply text; any exception inside is caught and only logged.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				SignUpActivity.this.progressDialog.dismiss();
				// Success is detected by the substring "报名成功" anywhere in the reply, not by an
				// exact match.
				if (msg.obj.toString().indexOf("报名成功")!=-1) {
					SignUpActivity.this.myToast.cancel();
					SignUpActivity.this.myToast.setText(msg.obj.toString());
					SignUpActivity.this.myToast.show();
					SignUpActivity.this.finish();
				}
				else {
					AlertUtil
							.getInstance(SignUpActivity.this,
									msg.obj.toString(), "确定")
							.show();
				}
			} catch (Exception e) {
				MyLog.e("SignUpActivity", "198行异常");
			}
		};
	};

	// 数据检查
	private boolean check() {
		// Only name and phone are required, and both are trimmed, so whitespace alone counts as
		// empty; the name is checked first, so at most one alert shows.
		boolean key = true;
		if (this.et_name.getText().toString().trim().length() == 0) {
			AlertUtil.getInstance(this, "请填写姓名", "确定").show();
			key = false;
		} else if (this.et_phone.getText().toString().trim().length() == 0) {
			AlertUtil.getInstance(this, "请填写联系电话", "确定").show();
			key = false;
		}
		return key;
	}
}
