/*
 * Runs an OAuth implicit-grant login inside a WebView and stores the resulting microblog
 * credentials on the current user. initActivity sets up the WebView and loads the authorize URL.
 * MyWebChromeClient drives the progress bar and shows page alerts as dialogs. MyWebViewClient
 * checks each page start for the redirect address, parses the four token parameters into
 * AppSession and the user record, and closes the screen. When the activity was started with
 * extras, a successful binding also opens TencentShareActivity with the carried "content" text.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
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

public class TencentLoginActivity extends BaseActivity
{
	private MyWebViewClient webClient;
	private MyWebChromeClient webchromeClientnew;
	/**
	 * Authorize address. Its redirect_uri must match the prefix checked in onPageStarted, or the
	 * callback is never recognised and the page simply loads.
	 */
	private String url="https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_APP_KEY&response_type=token&redirect_uri=http://www.redirect-host.example/";
	private WebView web;
	private ProgressBar web_process;
	private ImageView login_back;
	/**
	 * Set together with isNeedShared in initActivity. After binding it is passed on as
	 * TencentShareActivity's "content" extra.
	 */
	public String hintMsg;
	public boolean isNeedShared=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tencent_login);
		initActivity();
	}
	
	private void initActivity()
	{
		// Any non-null extras bundle counts as a share request, whatever keys it holds.
		if(getIntent().getExtras()!=null)
		{
			isNeedShared=true;
			hintMsg=getIntent().getExtras().getString("content").toString();
		}
		web_process = (ProgressBar) findViewById(R.id.web_process);
		login_back=(ImageView) findViewById(R.id.login_back);
		login_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TencentLoginActivity.this.finish();
			}
		});
		// 初始化第三方云登陆
		web = (WebView) findViewById(R.id.tencent_web);
		webClient = new MyWebViewClient();
		webchromeClientnew = new MyWebChromeClient();
		// 网页设置，打开
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 网页cache，不读取地方
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.setWebViewClient(webClient);
		web.setWebChromeClient(webchromeClientnew);
		// Caching, saved form data and history are turned off or cleared so the login page is
		// fetched fresh rather than shown from an earlier session.
		web.getSettings().setAppCacheEnabled(false);
		web.getSettings().setDatabaseEnabled(false);
		web.requestFocus();
		web.clearCache(true);
		web.getSettings().setSaveFormData(false);
		web.getSettings().setSavePassword(false);

		web.clearHistory();
		web.clearFormData();
		web.clearView();
		web.clearAnimation();
		web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Blanks the view before the real authorize page is requested below.
		web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

		// One toast is created here and reused through cancel, setText and show, so a new message
		// replaces the current one instead of queuing behind it.
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		web.loadUrl(url);

	}
	
	class MyWebChromeClient extends WebChromeClient
	{

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			// Below 100 the bar shows the percentage; at 100 it is hidden until the next load
			// reports progress again.
			if (newProgress != 100)
			{
				web_process.setProgress(newProgress);
				if (web_process.getVisibility() != View.VISIBLE)
				{
					web_process.setVisibility(View.VISIBLE);
				}
			} else
			{
				web_process.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			new AlertDialog.Builder(TencentLoginActivity.this).setTitle("网页说:").setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							result.confirm();
						}
					}).create().show();
			return true;
		}

	}

	class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			int i;
			int j;

			// Only the redirect address is handled. Stopping the load keeps the WebView from
			// fetching that host, since the token is read from the URL string itself.
			if (url.startsWith("http://www.redirect-host.example/"))
			{
				view.cancelLongPress();
				view.stopLoading();
				// 拒绝授权等回调不带这四个参数：不绑定，关闭本页
				if (!url.matches(".*access_token=.*&expires_in=.*&openid=.*&openkey=.*"))
				{
					finish();
					return;
				}

				// 从回调地址中依次解析 access_token、expires_in、openid、openkey
				i = url.indexOf("=");
				j = url.indexOf("&");
				AppSession.TENT_AccessToken = url.substring(i + 1, j);

				i = url.indexOf("=", j);
				j = url.indexOf("&", j + 1);
				AppSession.TENT_EXPIRES_IN = url.substring(i + 1, j);

				i = url.indexOf("=", j);
				j = url.indexOf("&", j + 1);
				AppSession.TENT_OpenId = url.substring(i + 1, j);

				i = url.indexOf("=", j);
				j = url.length();
				AppSession.OPEN_KEY = url.substring(i + 1, j);

				// Only the token and open id are copied into the user map and saved by u_id;
				// expires_in and openkey stay in AppSession alone.
				AppSession.nowUser.put("t_access_token", AppSession.TENT_AccessToken);
				AppSession.nowUser.put("t_open_id", AppSession.TENT_OpenId);
				dbHelper.updataUserRecords(AppSession.nowUser.get("u_id").toString(), AppSession.nowUser);

				myToast.cancel();
				myToast.setText("绑定成功！");
				myToast.show();
				
				// In share mode the text is forwarded to the post screen before this one closes.
				if(isNeedShared)
				{
					Intent intent=new Intent(TencentLoginActivity.this,TencentShareActivity.class);
					intent.putExtra("content",hintMsg);
					startActivity(intent);
				}
				finish();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Links are kept inside this WebView so every step of the login passes through
			// onPageStarted.
			web.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

	}
}
