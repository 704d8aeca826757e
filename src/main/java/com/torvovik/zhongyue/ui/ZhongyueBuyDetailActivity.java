/*
 * Shows one deal, whose id arrives as the Intent extra "tuanId". init requests the deal through
 * BuyBll.GetTuanById. On success the handler keeps buyBll.mResultMap in currTuanMap and fills the
 * views through setJXInforValue. The share, buy and phone clicks all read currTuanMap or the
 * filled views. Buy passes the deal's price and id on to the order form.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.BuyBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.Map;

public class ZhongyueBuyDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	// 初始化控件
	public ImageView im_back;// 返回
	public ImageView im_share;// 分享
	public ImageView im_buy;// 抢购
	public int tuanId;

	public TextView tv_phone;// 手机
	public TextView tv_jxtitle;// 惊喜标题
	public TextView tv_price;// 价格
	public TextView tv_originalPrice;// 原价
	public TextView tv_num;// 团购数量限制
	public TextView tv_area;// 地址
	public TextView tv_time;// 有效期
	public TextView tv_introduction;// 详情
	public ImageView im_pic;// 图片

	public ProgressDialog progressDialog;
	/**
	 * Stays null until a successful reply; the buy click checks this before opening the order
	 * form.
	 */
	public Map<String, Object> currTuanMap;
	public BuyBll buyBll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_detail);
		init();
	}

	// 逻辑处理
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 5,服务器返回的消息处理
			try {
				if (msg.obj.equals("成功")) {
					// From here on, the setters below and the share and buy clicks all read from
					// this map.
					currTuanMap = buyBll.mResultMap;
					setJXInforValue();
				} else {
					AlertUtil.getInstance(ZhongyueBuyDetailActivity.this,
							msg.obj.toString(), "确定").show();
				}
				progressDialog.dismiss();
				super.handleMessage(msg);
			} catch (Exception e) {
				MyLog.e("ZhongyueBuyDetailActivity", "50行异常");
			}

		}
	};

	public void init() {
		progressDialog = getProgressDialog("正在加载团购信息，请稍等...");
		progressDialog.show();

		// getExtras must be non-null here; a missing "tuanId" key yields 0 from getInt.
		tuanId = getIntent().getExtras().getInt("tuanId");
		// 调用服务器获取团购信息
		buyBll = new BuyBll();
		// The request is sent before the views are looked up. This works because the reply is
		// handled on this thread only after init returns.
		buyBll.GetTuanById(handler, tuanId);

		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(this);

		im_share = (ImageView) findViewById(R.id.im_share);
		im_share.setOnClickListener(this);

		im_buy = (ImageView) findViewById(R.id.im_buy);
		im_buy.setOnClickListener(this);

		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setOnClickListener(this);

		tv_jxtitle = (TextView) findViewById(R.id.tv_jxtitle);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_originalPrice = (TextView) findViewById(R.id.tv_originalPrice);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		im_pic = (ImageView) findViewById(R.id.im_pic);

	}

	@Override
	public void onClick(View v) {
		if (v == im_back) {

			finish();

		} else if (v == im_share) {
			// 分享
			try {
				// If no deal has loaded or t_share is absent, the exception falls through to the
				// fixed share text below.
				getShareFunction(ZhongyueBuyDetailActivity.this, currTuanMap
						.get("t_share").toString(), false);
			} catch (Exception e) {
				getShareFunction(ZhongyueBuyDetailActivity.this,
						"#众悦Android#", false);
			}
		} else if (v == im_buy) {
			if (currTuanMap != null) {
				Intent intent = new Intent(ZhongyueBuyDetailActivity.this,
						ZhongyueBuySubmitOrderAcitivity.class);
				
				// The price is sent as a string; the order form parses it to an int and uses 0 if
				// that fails.
				String price = currTuanMap.get("t_price").toString();
				intent.putExtra("price", price);
				intent.putExtra("tuanId", tuanId);
				startActivity(intent);
			} else {
				AlertUtil.getInstance(ZhongyueBuyDetailActivity.this, "团购信息不存在，无法抢购！", "确定")
						.show();
			}

		} else if (v == tv_phone) {// 点击拨打电话
			try {
				// ACTION_CALL dials at once rather than opening the dialer. It needs the
				// CALL_PHONE permission; a SecurityException or a missing handler lands in the
				// catch and shows an alert.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tv_phone.getText().toString()));
				startActivity(intent);
			} catch (Exception e) {
				AlertUtil.getInstance(ZhongyueBuyDetailActivity.this, "电话功能异常",
						"确定").show();
			}
		}
	}

	public void setJXInforValue() {
		tv_jxtitle.setText(currTuanMap.get("t_title").toString());
		tv_price.setText("￥" + currTuanMap.get("t_price").toString());
		tv_originalPrice.setText("￥"
				+ currTuanMap.get("t_originalPrice").toString());

		tv_num.setText(currTuanMap.get("t_num").toString());
		// The area is the session's current city, not a field of the deal.
		tv_area.setText(AppSession.nowCity.get("c_title").toString());
		String begin = currTuanMap.get("t_starttime").toString();
		// Keeps only the text before the first space, so "a b" becomes "a". A value with no space
		// gives index -1, substring throws, the handler's catch logs it, and the fields after this
		// point stay unset.
		begin = begin.substring(0, begin.indexOf(" "));
		String end = currTuanMap.get("t_endtime").toString();
		end = end.substring(0, end.indexOf(" "));
		tv_time.setText(begin + "至" + end);
		tv_phone.setText(currTuanMap.get("t_tel").toString());

		// Passing null as the image getter means img tags in the introduction are not loaded.
		tv_introduction.setText(Html.fromHtml(currTuanMap.get("t_introduce")
				.toString(), null, null));

		// 加载图片
		Bitmap bt = (Bitmap) currTuanMap.get("bitmap");
		// Falls back to a bundled picture when the map has no bitmap.
		if (bt == null) {
			im_pic.setImageResource(R.drawable.buy_detail_pic);
		} else {
			im_pic.setImageBitmap(bt);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this existing instance closes the screen instead of showing
		// another deal.
		finish();
	}
}
