/*
 * Posts a status to Weibo through statuses/update.json, using the token stored in
 * AppSession.nowUser under "sina_access_token". The text box is prefilled from the "content"
 * extra; submit runs the HTTPS post on a background thread and hands the raw response to myHandler
 * on the UI thread. A response containing "error" shows a failure alert; any other response shows
 * a success toast and closes the screen. The key flag blocks a second post while one is in flight.
 */
package com.torvovik.zhongyue.ui;

import android.app.ProgressDialog;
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
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.http.HttpsUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.net.URLEncoder;

public class SinaShareActivity extends BaseActivity {

	private ImageView weibo_cancel_im, weibo_submit_im;
	private EditText content_et = null;
	private String content = null;
	private boolean key = true;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sina_share);
		// getExtras() is used directly, so the intent must carry extras; SinaLoginActivity passes
		// "content".
		this.content = this.getIntent().getExtras().getString("content");
		
		weibo_cancel_im = (ImageView) this.findViewById(R.id.weibo_cancel_im);
		weibo_cancel_im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SinaShareActivity.this.finish();
			}
		});
		
		weibo_submit_im = (ImageView) this.findViewById(R.id.weibo_submit_im);
		content_et = (EditText) this.findViewById(R.id.content_et);
		if (this.content != null && this.content.length() > 0) {
			this.content_et.setText(this.content);
		}
		weibo_submit_im.setOnClickListener(shareLinstener);
		
		this.myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

	}

	// 微博分享
	View.OnClickListener shareLinstener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// A tap while a post is pending only shows the wait toast.
			if (key) {
				key = false;
				progressDialog = SinaShareActivity.this
						.getProgressDialog("正在发送......");
				new Thread() {
					public void run() {
						super.run();
						// The text is trimmed and then URL-encoded with the one-argument encode,
						// which uses the platform default charset; nowUser must already hold the
						// token.
						String data = "format=json&access_token="
								+ AppSession.nowUser.get("sina_access_token")
										.toString() + "&status="
								+ URLEncoder.encode(SinaShareActivity.this.content_et.getText().toString().trim());
						String res = HttpsUtil.HttpsPost(
								"https://api.weibo.com/2/statuses/update.json",
								data);
						// The result goes through myHandler because views must be changed on the
						// UI thread, not this worker thread.
						Message msg = new Message();
						msg.obj = res;
						myHandler.sendMessage(msg);
					}
				}.start();
				progressDialog.show();
			} else {
				SinaShareActivity.this.myToast.cancel();
				SinaShareActivity.this.myToast.setText("正在发送，请稍等");
				SinaShareActivity.this.myToast.show();
			}
		}
	};

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Cleared first, so another send is allowed even if a later step throws.
				key = true;
				super.handleMessage(msg);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Any response containing the substring "error" counts as a failure.
				if (msg.obj.toString().indexOf("error") != -1) {
					AlertUtil.getInstance(SinaShareActivity.this, "发送失败", "确定")
							.show();
				} else {
					SinaShareActivity.this.myToast.cancel();
					SinaShareActivity.this.myToast.setText("发送成功");
					SinaShareActivity.this.myToast.show();
					SinaShareActivity.this.finish();
				}
			} catch (Exception e) {
				MyLog.e("SinaShareActivity", "114行异常");
			}
		};
	};

}
