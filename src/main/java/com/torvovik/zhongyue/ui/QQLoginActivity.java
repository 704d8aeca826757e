/*
 * Runs a QQ OAuth sign-in inside a WebView and hands the resulting access token to UserBll to look
 * up the matching local account. The page loads the authorization URL, and MyWebViewClient watches
 * every page start for the redirect address, which carries the token. It stores the token in
 * AppSession, starts the lookup and shows a progress dialog. myHandler then receives the lookup
 * result and either opens LoginActivity, sends the user to RegisterActivity to bind an account, or
 * shows an error and re-arms the interception. The key flag, shared between the client and the
 * handler, lets only one lookup run at a time.
 */
package com.torvovik.zhongyue.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.torvovik.zhongyue.bll.UserBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

public class QQLoginActivity extends BaseActivity {
	private ImageView back_bt;
	private WebView web;
	/**
	 * response_type=token asks for an implicit-grant token, so it arrives in the redirect itself;
	 * the redirect_uri here must match the prefix tested in onPageStarted.
	 */
	private String url = "https://graph.qq.com/oauth2.0/authorize?response_type=token&display=mobile&client_id=YOUR_QQ_APP_ID&scope=get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album&redirect_uri=http://www.redirect.example";
	private String mothname = null;
	private MyWebChromeClient webchromeClientnew;
	private MyWebViewClient webClient;
	/**
	 * One-shot latch: cleared when a redirect is intercepted and set again only on the generic
	 * failure branch of myHandler.
	 */
	private boolean key = true;
	private ProgressDialog progressDialog;
	private ProgressBar web_process;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qq_login);
		// Requires the launching intent to carry extras; the "name" value is passed on unchanged
		// to whichever activity comes next.
		mothname = this.getIntent().getExtras().getString("name");
		back_bt = (ImageView) findViewById(R.id.back_bt);
		// A single reused toast: handlers call cancel() before setText() so a new message replaces
		// one still showing.
		myToast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
		web_process = (ProgressBar) findViewById(R.id.web_process);
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initWeb();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb() {
		webClient = new MyWebViewClient();
		webchromeClientnew = new MyWebChromeClient();
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.setWebViewClient(webClient);
		web.setWebChromeClient(webchromeClientnew);
		/**
		 * 不缓存
		 */
		web.getSettings().setAppCacheEnabled(false);
		web.getSettings().setDatabaseEnabled(false);
		web.requestFocus();

		// Clearing the cache, history and form data means no earlier QQ session or saved
		// credentials carry into this sign-in.
		web.clearCache(true);
		web.getSettings().setSaveFormData(false);
		web.getSettings().setSavePassword(false);
		web.clearHistory();
		web.clearFormData();
		web.clearView();
		web.clearAnimation();
		web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// A blank page is loaded first so nothing from a previous page shows before the
		// authorization page arrives.
		web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		web.loadUrl(url);
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The OAuth redirect carries the access token; intercept it instead of loading the page
			if (url.startsWith("http://www.redirect.example")) {
				view.cancelLongPress();
				view.stopLoading();
				view.cancelLongPress();
				// onPageStarted can fire more than once for the same redirect; the latch starts
				// only one token lookup.
				if (key) {
					key = false;
					// Takes the text between the first '=' and the first '&', so this relies on
					// the token being the first parameter; "...access_token=abc&expires_in=90"
					// yields "abc".
					AppSession.QQ_AccessToken = url.substring(
							url.indexOf("=") + 1, url.indexOf("&"));
					progressDialog = getProgressDialog("正在登录......");
					UserBll userbll = new UserBll();
					// Asks the /me endpoint with the token; the outcome comes back as a Message to
					// myHandler, whose obj text chooses the next screen.
					userbll.GetUserByQQOpenId(
							myHandler,
							dbHelper,
							"https://graph.qq.com/oauth2.0/me?access_token="
									+ AppSession.QQ_AccessToken);
					progressDialog.show();
				}
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every followed link inside this WebView, so the redirect also passes through
			// onPageStarted.
			web.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar shows while loading is below 100 and is hidden at 100, so it disappears when
			// each page finishes.
			if (newProgress != 100) {
				web_process.setProgress(newProgress);
				if (web_process.getVisibility() != ProgressBar.VISIBLE) {
					web_process.setVisibility(ProgressBar.VISIBLE);
				}
			} else {
				web_process.setVisibility(ProgressBar.GONE);
			}
		}

		/**
		 * Shows page alert() calls as a native dialog; returning true tells the WebView the alert
		 * is handled, and result.confirm() releases the waiting script.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					QQLoginActivity.this);
			Dialog dialog = builder
					.setTitle("网页说:")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									dialogInterface.dismiss();
									result.confirm();
								}
							}).create();
			dialog.show();
			return true;
		}

	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog.dismiss();
				// Exact "成功" means a bound account was found; a message containing "没有该用户" means
				// no account is bound; anything else is shown as an error.
				if (msg.obj.toString().equals("成功")) {
					myToast.cancel();
					myToast.setText("登录成功！");
					myToast.show();
					Intent intent = new Intent(QQLoginActivity.this,
							LoginActivity.class);
					intent.putExtra("name", mothname);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				} else {
					if (msg.obj.toString().indexOf("没有该用户")!=-1) {
						myToast.cancel();
						myToast.setText("改用户没有绑定，请先绑定！");
						myToast.show();
						Intent intent = new Intent(QQLoginActivity.this,
								RegisterActivity.class);
						intent.putExtra("name", mothname);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						finish();
					}else {
						AlertUtil.getInstance(QQLoginActivity.this,
								msg.obj.toString(), "确定").show();
						// Re-arms interception so the user can try signing in again after an
						// error.
						key = true;
					}
				}
			} catch (Exception ex) {
				// Any exception, for example a null msg.obj, is only logged, and the progress
				// dialog may already be dismissed.
				MyLog.e("QQLoginActivity", "128行异常");
			}
		}

	};
}
