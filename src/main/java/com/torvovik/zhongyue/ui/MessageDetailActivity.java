/*
 * Shows one message's picture and HTML body. init reads the "m_title" extra into the header and
 * wires the back and home buttons. getMyData then parses the "m_id" extra as an int and asks a new
 * MessageBll for the details with AppSession.IMEI. The reply reaches handler as a status string.
 * On success, the map left in messageBll.mResultMap supplies the picture URL and the content;
 * otherwise an alert shows the returned text.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.MessageBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.util.Map;

/**
 *
 * 信息详情界面
 *
 */
public class MessageDetailActivity extends BaseActivity {

	private ProgressDialog progressDialog; // 进度条
	private MyWebView wv_pic; // WebView，用来加载信息明细图片
	private WebView wv_content; // 信息明细内容
	private String mId; // 信息明细Id
	private Map<String, Object> map;
	private MessageBll messageBll; // 推送信息Bll
	private ImageView im_back, im_home;// 定义返回和首页按钮
	private TextView tv_title; // 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		init();
		getMyData();
	}

	private void init() {
		progressDialog = getProgressDialog("正在加载信息，请稍等...");
		wv_pic = (MyWebView) findViewById(R.id.webview_pic);
		wv_content = (WebView) findViewById(R.id.webview_content);
		String mTitle = getIntent().getExtras().getString("m_title");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mTitle);
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageDetailActivity.this.finish();
			}
		});
		im_home = (ImageView) findViewById(R.id.im_home);
		im_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageDetailActivity.this, MainActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Fades over to MainActivity, and finish removes this screen as well.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
	}

	private void getMyData() {
		mId = getIntent().getExtras().getString("m_id");
		messageBll = new MessageBll();
		// "m_id" arrives as a string from the list screen; Integer.parseInt throws
		// NumberFormatException if it is not a plain integer.
		messageBll.GetMessageDetailsById(handler, AppSession.IMEI, Integer.parseInt(mId));
	}

	// 定义处理器信息
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.obj.toString().equals("成功")) {
					// The result map must contain "m_picurl" and "m_content"; a missing entry
					// throws and is only logged, so the dialog stays up.
					map = messageBll.mResultMap;
					// Every "L_" in the URL is swapped for "s_"; for example, ".../L_a.jpg" loads
					// ".../s_a.jpg".
					wv_pic.loadUrl(map.get("m_picurl").toString().replace("L_", "s_"));
					wv_content.getSettings().setDefaultTextEncodingName("utf-8");
					// The body is rendered as UTF-8 HTML with an empty base URL, with the default
					// encoding set just before loading.
					wv_content.loadDataWithBaseURL("", map.get("m_content").toString(), "text/html", "utf-8", "");
				} else {
					AlertUtil.getInstance(MessageDetailActivity.this, msg.obj.toString(), "确定").show();
				}
				progressDialog.dismiss();
			} catch (Exception e) {
				MyLog.e("MessageDetailActivity", "55行异常");
			}

		}
	};
}
