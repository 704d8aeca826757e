/*
 * Collects a name, phone number, county and price range and submits them through
 * SchoolBll.AddResearch. onCreate loads the counties of the current city from the local database
 * into countyList and into a matching array of titles. key holds the index of the chosen county,
 * and -1 means the city has none. The county field opens a single-choice dialog over those titles,
 * and the confirm listener checks the fields and the price range before confirmData sends the
 * request. myHandler receives the reply text, closes the progress dialog, and then either finishes
 * with a toast or shows the text in an alert.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.torvovik.zhongyue.bll.SchoolBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.List;
import java.util.Map;

public class MyMoneyActivity extends BaseActivity {

	private EditText username, tel, county, min_money, max_money;
	private ImageView cancel_bt, confirm_bt;
	private String[] countries;
	private List<Map<String, Object>> countyList;
	/**
	 * Index into both countries and countyList. It starts at the first county, and -1 marks that
	 * no county list was returned.
	 */
	private int key = 0;
	private AlertDialog scoleDialog;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_money);
		cancel_bt = (ImageView) findViewById(R.id.cancel_bt);
		confirm_bt = (ImageView) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(confirmListener);
		cancel_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyMoneyActivity.this.finish();
			}
		});
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		countyList = dbHelper.selectCountyRecords(AppSession.nowCity.get(
				"c_id").toString());

		if (countyList != null) {
			countries = new String[countyList.size()];
			int i = 0;
			// Titles are filled in the list's iteration order, so countries[i] and
			// countyList.get(i) describe the same county.
			for (Map<String, Object> map : countyList) {
				countries[i++] = map.get("c_title").toString();
			}

		} else {
			key = -1;
		}
		username = (EditText) findViewById(R.id.username);
		tel = (EditText) findViewById(R.id.tel);
		county = (EditText) findViewById(R.id.county);
		county.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				if (key != -1) {
					// The dialog is rebuilt on each tap with key as the checked item, so the
					// current choice is preselected.
					scoleDialog = new AlertDialog.Builder(MyMoneyActivity.this)
							.setTitle("区县选择")
							.setSingleChoiceItems(countries, key, scoleListener)
							.create();
					scoleDialog.show();
				} else {
					AlertUtil.getInstance(MyMoneyActivity.this, "该市没有区县",
							"确定").show();
				}

			}
		});

		if (key != -1) {
			county.setText(countries[key]);
		}
		min_money = (EditText) findViewById(R.id.min_money);
		max_money = (EditText) findViewById(R.id.max_money);
	}

	private DialogInterface.OnClickListener scoleListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			scoleDialog.dismiss();
			// which is the tapped row's index in countries, so it can be used directly against
			// countyList when submitting.
			key = which;
			county.setText(countries[key]);
		}
	};

	private OnClickListener confirmListener = new OnClickListener() {

		public void onClick(View v) {

			if (username.getText().toString().trim().length() == 0) {

				AlertUtil.getInstance(MyMoneyActivity.this, "请填写姓名", "确定").show();
			} else if (tel.getText().toString().trim().length() == 0) {

				AlertUtil.getInstance(MyMoneyActivity.this, "请填写联系电话", "确定").show();
			} else if (min_money.getText().toString().trim().length() == 0) {

				AlertUtil.getInstance(MyMoneyActivity.this, "请填写最低价格", "确定").show();
			} else if (max_money.getText().toString().trim().length() == 0) {

				AlertUtil.getInstance(MyMoneyActivity.this, "请填写最高价格", "确定").show();
			} else {
				try {
					
					// Both prices must parse as int; text such as 12.5, or a value past the int
					// range, throws and is reported as an invalid price. The low price must be
					// strictly lower, so 3000 and 3000 is rejected while 2000 and 3000 passes.
					if (Integer.valueOf(min_money.getText().toString().trim()) >= Integer
							.valueOf(max_money.getText().toString().trim())) {
						AlertUtil.getInstance(MyMoneyActivity.this, "最低价格应该低于最高价格",
								"确定").show();
						return;
					}
				} catch (Exception e) {
					AlertUtil.getInstance(MyMoneyActivity.this, "请填写正确的价格",
							"确定").show();
					return;
				}
				

				confirmData();
			}
		}
	};

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog.dismiss();
				if (msg.obj.toString().indexOf("提交成功") != -1) {
					myToast.cancel();
					myToast.setText(msg.obj.toString());
					myToast.show();
					MyMoneyActivity.this.finish();
				} else {
					AlertUtil.getInstance(MyMoneyActivity.this,
							msg.obj.toString(), "确定").show();
				}
			} catch (Exception e) {
				MyLog.e("MyMoneyActivity", "158行异常");
			}
		}
	};

	private void confirmData() {

		progressDialog = getProgressDialog("正在连接....");
		SchoolBll schoolBll = new SchoolBll();
		// The county id comes from the record at the selected index, or is sent as an empty string
		// when the city has no counties. The prices are sent as typed, without the trim used in
		// the check.
		if (key != -1) {
			schoolBll.AddResearch(myHandler, username.getText().toString(), tel
					.getText().toString(), countyList.get(key).get("c_id")
					.toString(), min_money.getText().toString(), max_money
					.getText().toString());
		} else {
			schoolBll.AddResearch(myHandler, username.getText().toString(), tel
					.getText().toString(), "", min_money.getText().toString(),
					max_money.getText().toString());
		}

		progressDialog.show();

	}
}
