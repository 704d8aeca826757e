/*
 * Posts a microblog message for the bound account and reports the outcome. The click listener
 * reads the edited text and builds a form body with the stored t_access_token and t_open_id. It
 * sends the body on a background thread, and the reply string travels back in a Message to
 * myHandler on the UI thread. The key flag links the two: it is cleared when a send starts and set
 * again in handleMessage, so only one request is in flight at a time.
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
import com.torvovik.zhongyue.http.HttpUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.net.URLEncoder;

public class TencentShareActivity extends BaseActivity
{

	private ImageView weibo_cancel_im;
	private ImageView weibo_submit_im;
	private EditText content_et = null;
	private String content = null;
	private ProgressDialog progressDialog;
	/**
	 * True while no request is pending. It is read and written only on the UI thread, in the click
	 * listener and the handler.
	 */
	private boolean key = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tencent_share);
		// The "content" text prefills the editor; if it is null or empty the editor is left blank.
		content = this.getIntent().getExtras().getString("content");
		weibo_cancel_im = (ImageView) this.findViewById(R.id.weibo_cancel_im);
		weibo_cancel_im.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TencentShareActivity.this.finish();
			}
		});
		weibo_submit_im = (ImageView) this.findViewById(R.id.weibo_submit_im);
		content_et = (EditText) this.findViewById(R.id.content_et);
		if (null != content && content.length() > 0)
		{
			content_et.setText(content);
		}
		weibo_submit_im.setOnClickListener(shareLinstener);
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	View.OnClickListener shareLinstener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A second tap during a send only shows a wait toast.
			if (key)
			{
				key = false;
				progressDialog = getProgressDialog("正在发送......");
				// 在后台线程发送微博
				new Thread()
				{
					@Override
					public void run()
					{
						super.run();
						// Only the message text is URL-encoded. The token and open id are inserted
						// as stored in the user map that TencentLoginActivity fills.
						String data = "format=json&content=" + URLEncoder.encode(content_et.getText().toString())
								+ "&oauth_consumer_key=YOUR_APP_KEY&access_token="
								+ AppSession.nowUser.get("t_access_token").toString() + "&openid="
								+ AppSession.nowUser.get("t_open_id").toString()
								+ "&clientip=127.0.0.1&oauth_version=2.a&scope=all&syncflag=0";

						String res = HttpUtil.httpPost("https://open.t.qq.com/api/t/add?", data);
						Message msg = new Message();
						msg.obj = res;
						// The handler was created on the UI thread along with the activity, so
						// handleMessage runs there and may touch views.
						myHandler.sendMessage(msg);
					}
				}.start();

				progressDialog.show();
			} else
			{
				myToast.cancel();
				myToast.setText("正在发送，请稍等");
				myToast.show();
			}
		}
	};

	/** UI线程更新界面 **/
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				// The button is re-armed before the reply is parsed, so a failed or malformed
				// reply still allows a retry.
				key = true;
				progressDialog.dismiss();

				// 确定分享：成功的回复带 "msg":"ok"
				if (msg.obj.toString().indexOf("\"msg\":\"ok\"") != -1)
				{
					myToast.cancel();
					myToast.setText("发送成功");
					myToast.show();
					finish();
				}
				// 失败处理
				else
				{
					AlertUtil.getInstance(TencentShareActivity.this, "发送失败", "确定").show();
				}
			} catch (Exception e)
			{
				MyLog.e("TencentShareActivity", "110行异常");
			}
		}
	};
}
