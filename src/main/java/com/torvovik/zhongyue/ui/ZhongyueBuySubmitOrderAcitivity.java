/*
 * Order form for one deal: it reads the unit price and deal id from the Intent, lets the user set
 * a quantity, and shows the unit price times the quantity as the total. Submit checks name, phone
 * and quantity, then sends AddTuanOrder through a new BuyBll. The handler reads "result" and "msg"
 * from buyBll.mResultMap. On success it shows a toast, brings the list screen to the front and
 * closes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.bll.BuyBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.Map;

public class ZhongyueBuySubmitOrderAcitivity extends BaseActivity implements
		View.OnClickListener {
	// 控件
	public ImageView im_back;
	public ImageView im_submit;
	public TextView tv_price;
	public ImageView im_minus;
	public ImageView im_plus;

	public EditText et_name;
	public EditText et_num;
	public EditText et_phone;

	private ProgressDialog progressDialog;
	/**
	 * Stays 0 when the "price" extra is missing or not an integer string.
	 */
	private int price = 0;
	public int tuanId;
	public BuyBll buyBll;
	public Map<String, Object> currMsgMap;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissed first, so the dialog closes even if reading the result map throws
				// below.
				progressDialog.dismiss();
				currMsgMap = buyBll.mResultMap;

				// parseBoolean is true only for "true" in any letter case; any other value takes
				// the error branch and shows "msg".
				boolean flag = Boolean.parseBoolean(currMsgMap.get("result")
						.toString());
				if (flag) {
					myToast.cancel();
					myToast.setText("团购成功，请等待商家电话确认");
					myToast.show();
					// 系统跳转回当前城市团购列表页
					Intent intent = new Intent(ZhongyueBuySubmitOrderAcitivity.this,
							ZhongYueBuyActivity.class);
					// Brings an existing list screen to the front instead of stacking a new one;
					// finish then removes this form.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				} else {
					AlertUtil.getInstance(ZhongyueBuySubmitOrderAcitivity.this,
							currMsgMap.get("msg").toString(), "确定").show();
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				MyLog.e("ZhongyueBuySubmitOrderAcitivity", "55行异常");
			}
			// 5,服务器返回的消息处理
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_submit_order);
		init();
	}

	public void init() {
		tuanId = getIntent().getExtras().getInt("tuanId");

		myToast = Toast.makeText(ZhongyueBuySubmitOrderAcitivity.this, "",
				Toast.LENGTH_SHORT);
		tv_price = (TextView) findViewById(R.id.tv_price);
		try {
			// A value such as "12.5" makes valueOf throw, and price keeps its 0, so the label
			// shows "0元".
			price = Integer.valueOf(getIntent().getExtras().getString("price"));
		} catch (Exception e) {
		}
		tv_price.setText(String.valueOf(price) + "元");
		im_back = (ImageView) findViewById(R.id.im_cancel);
		im_back.setOnClickListener(this);

		im_submit = (ImageView) findViewById(R.id.im_submit);
		im_submit.setOnClickListener(this);

		im_minus = (ImageView) findViewById(R.id.im_minus);
		im_minus.setOnClickListener(this);

		im_plus = (ImageView) findViewById(R.id.im_plus);
		im_plus.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.et_name);
		et_num = (EditText) findViewById(R.id.et_num);
		et_phone = (EditText) findViewById(R.id.et_phone);

	}

	@Override
	public void onClick(View v) {
		if (v == im_back) {
			finish();
		} else if (v == im_submit) {
			if (et_name.getText().toString().trim().length() == 0) {
				AlertUtil.getInstance(ZhongyueBuySubmitOrderAcitivity.this, "请填写姓名",
						"确定").show();
			} else if (et_phone.getText().toString().trim().length() == 0) {
				AlertUtil.getInstance(ZhongyueBuySubmitOrderAcitivity.this,
						"请填写联系电话", "确定").show();
			} else if (!et_num.getText().toString().matches("\\d{1,9}")) {
				AlertUtil.getInstance(ZhongyueBuySubmitOrderAcitivity.this, "请填写正确的数量", "确定").show();
			} else {
				// A fresh BuyBll is made for each submit, and the handler reads the mResultMap of
				// the latest one.
				buyBll = new BuyBll();
				String name = et_name.getText().toString();
				int num = Integer.parseInt(et_num.getText().toString());
				String tel = et_phone.getText().toString();
				// 调用服务器获取
				progressDialog = getProgressDialog("正在提交...");
				progressDialog.show();
				buyBll.AddTuanOrder(handler, tuanId, name, num, tel);
			}

		} else if (!et_num.getText().toString().matches("\\d{1,9}")) {// 加减前数量须是整数
			AlertUtil.getInstance(ZhongyueBuySubmitOrderAcitivity.this, "请填写正确的数量", "确定").show();
		} else if (v == im_minus) {// 减法
			int num = Integer.parseInt(et_num.getText().toString());
			// Quantity never drops below 1: at 1 a minus click does nothing, and at 3 it gives 2
			// with a total of price × 2.
			if (num > 1) {
				num = num - 1;
				et_num.setText(String.valueOf(num));
				// 大于1才能减法 ，
				tv_price.setText(String.valueOf(price * num) + "元");
			}

		} else if (v == im_plus) {// 加法
			int num = Integer.parseInt(et_num.getText().toString());
			num = num + 1;
			et_num.setText(String.valueOf(num));
			// Example: with a price of 30 and a quantity of 2, plus gives 3 and the label shows
			// "90元".
			tv_price.setText(String.valueOf(price * num) + "元");

		}
	}

}
