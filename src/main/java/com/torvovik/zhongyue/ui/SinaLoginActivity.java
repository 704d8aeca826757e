/*
 * Runs the Weibo OAuth authorise page in a WebView and catches the redirect that carries the
 * authorisation code. onCreate turns off caching, clears stored data and loads the authorise URL.
 * MyWebViewClient.onPageStarted checks each URL: one containing "error_code=21330" closes the
 * screen, a redirect with "?code=" stores the code in AppSession.XINLANG_CODE and hands a token
 * URL to UserBll.sinaWeiBoLogin, and any other URL on the redirect host shows an error. myHandler
 * receives the result; "成功" finishes the screen, first opening SinaShareActivity when the caller
 * supplied content to share. The key flag blocks a second token request while one is pending.
 */
package com.torvovik.zhongyue.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.UserBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

/**
 * 用户登录
 */
@SuppressLint("SetJavaScriptEnabled")
public class SinaLoginActivity extends BaseActivity {

	// 网页
	private WebView web;
	private MyWebViewClient webClient;
	private MyWebChromeClient webchromeClientnew;
	/**
	 * True while no token request is in flight; cleared when a request starts and set again by
	 * myHandler on failure.
	 */
	private boolean key = true;
	private String url = "https://api.weibo.com/oauth2/authorize?client_id=YOUR_APP_KEY&response_type=code&display=mobile&redirect_uri=http://www.app-site.example";
	private String httpUrl = "https://api.weibo.com/oauth2/access_token?client_id=YOUR_APP_KEY&client_secret=YOUR_APP_SECRET&grant_type=authorization_code&redirect_uri=http://www.app-site.example&code=";

	// 进度条
	private ProgressBar web_process;

	// 界面顶部按钮
	private ImageView login_back;

	// 对话框
	private ProgressDialog progressDialog;
	
	
	/**
	 * Set whenever the intent has any extras, which then must include a "content" string.
	 */
	public boolean isNeedShared=false;
	public String hintMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sina_login);
		if(this.getIntent().getExtras()!=null)
		{
			this.isNeedShared = true;
			this.hintMsg=this.getIntent().getExtras()
					.getString("content").toString();
		}
		

		login_back = (ImageView) findViewById(R.id.login_back);
		login_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SinaLoginActivity.this.finish();
			}
		});
		web_process = (ProgressBar) this.findViewById(R.id.web_process);
		web = (WebView) findViewById(R.id.web);
		webClient = new MyWebViewClient();
		webchromeClientnew = new MyWebChromeClient();
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.setWebViewClient(webClient);
		web.setWebChromeClient(webchromeClientnew);
		// 禁止缓存
		web.getSettings().setAppCacheEnabled(false);
		web.getSettings().setDatabaseEnabled(false);
		web.getSettings().setSaveFormData(false);
		web.getSettings().setSavePassword(false);
		web.requestFocus();

		web.clearCache(true);
		web.clearHistory();
		web.clearFormData();
		web.clearView();
		web.clearAnimation();

		web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// A blank page is loaded before the authorise URL.
		web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		myToast = Toast.makeText(SinaLoginActivity.this, "", Toast.LENGTH_SHORT);
		web.loadUrl(url);
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// progressDialog was set in onPageStarted just before the request started.
				SinaLoginActivity.this.progressDialog.dismiss();
				if (msg.obj.toString().equals("成功")) {
					SinaLoginActivity.this.myToast.cancel();
					SinaLoginActivity.this.myToast.setText("绑定成功！");
					SinaLoginActivity.this.myToast.show();
					// The share screen opens before finish(), passing along the text the caller
					// gave.
					if(SinaLoginActivity.this.isNeedShared)
					{
						Intent intent=new Intent(SinaLoginActivity.this, SinaShareActivity.class);
						intent.putExtra("content", SinaLoginActivity.this.hintMsg);
						SinaLoginActivity.this.startActivity(intent);
					}
					
					SinaLoginActivity.this.finish();
				} else {
					AlertUtil
							.getInstance(SinaLoginActivity.this,
									msg.obj.toString(), "确定")
							.show();
					// Lets a later code redirect start a new request.
					SinaLoginActivity.this.key = true;
				}
			} catch (Exception e) {
				MyLog.e("SinaLoginActivity", "182行异常");
			}
		};
	};

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is shown while progress is below 100 and hidden at 100.
			if (newProgress != 100) {
				web_process.setProgress(newProgress);
				if (web_process.getVisibility() != View.VISIBLE) {
					web_process.setVisibility(View.VISIBLE);
				}
			} else {
				web_process.setVisibility(View.GONE);
			}
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, so the redirect also passes through
			// onPageStarted.
			web.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Tested first, so such a URL closes the screen even if it is also on the redirect
			// host.
			if (url.indexOf("error_code=21330") != -1) {
				SinaLoginActivity.this.finish();
			} else if (url.startsWith("http://www.app-site.example/?code=")) {
					view.cancelLongPress();
					view.stopLoading();
					AppSession.XINLANG_CODE = url.substring(
							url.indexOf("=") + 1, url.length());
					// Only one token request runs until myHandler resets key after a failure.
					if (SinaLoginActivity.this.key) {
						SinaLoginActivity.this.key = false;
						progressDialog = SinaLoginActivity.this
								.getProgressDialog("正在绑定......");
						httpUrl = httpUrl + AppSession.XINLANG_CODE;
						// This query is appended to the token endpoint and passed to UserBll along
						// with dbHelper, which comes from BaseActivity.
						String data = "?client_id=YOUR_APP_KEY&client_secret=YOUR_APP_SECRET&grant_type=authorization_code&redirect_uri=http://www.app-site.example&code="
								+ AppSession.XINLANG_CODE;
						UserBll userbll = new UserBll();
						userbll.sinaWeiBoLogin(myHandler, dbHelper,
								"https://api.weibo.com/oauth2/access_token"
										+ data);
						progressDialog.show();
					}
			} else if (url.startsWith("http://www.app-site.example")) {
				view.cancelLongPress();
				view.stopLoading();
				AlertUtil.getInstance(SinaLoginActivity.this, "异常出错！", "确定")
						.show();
				MyLog.e("新浪微博绑定", "错误url:" + url);
			}
		}
	}
}
