/*
 * Drives the "more" screen, whose five image buttons open the about page, pass a fixed text to
 * getShareFunction, run the update flow, open the message centre or return to the main screen. The
 * update flow is a state machine kept in the shared AppSession.neededUpdate and the static
 * updateBll. init or onResume starts a check, and updateHandler records its result. A later tap on
 * the update button either reports the state or offers the new version. downFile then fetches the
 * package on a worker thread, and update verifies its signature before handing it to the
 * installer. A message-count query on each create and resume sets the message-centre icon.
 */
package com.torvovik.zhongyue.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.bll.MessageBll;
import com.torvovik.zhongyue.bll.UpdateBll;
import com.torvovik.zhongyue.dialog.AlertUtil;
import com.torvovik.zhongyue.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EvenMoreActivity extends BaseActivity implements View.OnClickListener {
	private ImageView im_update;
	private ImageView im_about;
	private ImageView im_recommend;
	private ImageView im_inforCenter;
	private AlertDialog alertDialog;
	private String verName;
	private String newVerName;
	private static UpdateBll updateBll;// 与 neededUpdate 一样为各实例共用，重开本页后仍可用上次检查的结果
	private ImageView more_back_main;
	private MessageBll messageBll;
	/**
	 * Download address from the last successful check; packageName is its last path segment and
	 * names the saved file.
	 */
	private String downUrl;
	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		init();
	}

	public void init() {
		// One reusable alert for every status and error message; each use is guarded by isShowing
		// so a second message never stacks another dialog.
		alertDialog = AlertUtil.getInstance(this, "", "确定");
		more_back_main = (ImageView) findViewById(R.id.more_back_main);
		more_back_main.setOnClickListener(this);
		im_about = (ImageView) findViewById(R.id.im_about);
		im_about.setOnClickListener(this);
		im_recommend = (ImageView) findViewById(R.id.im_recommend);
		im_recommend.setOnClickListener(this);
		im_inforCenter = (ImageView) findViewById(R.id.im_inforCenter);
		im_inforCenter.setOnClickListener(this);
		im_update = (ImageView) findViewById(R.id.im_update);
		im_update.setOnClickListener(this);
		// Starts a check only when the state is -1; setting -2 right after keeps the onResume that
		// follows onCreate from sending a second request.
		if (AppSession.neededUpdate == -1) {
			verName = getVerName(this);
			updateBll = new UpdateBll();
			updateBll.IsNeedUpdate(updateHandler, verName, 2);
			AppSession.neededUpdate = -2;
		}
		// The unread-message query runs on every create and resume, so the icon is refreshed each
		// time the screen is shown.
		messageBll = new MessageBll();
		messageBll.GetNewCountByMobileSign(messageHandler, AppSession.IMEI);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reuses the static updateBll made in init; this branch fires once a failed check, a
		// declined offer or a finished download has put the state back to -1.
		if (AppSession.neededUpdate == -1) {
			verName = getVerName(this);
			updateBll.IsNeedUpdate(updateHandler, verName, 2);
			AppSession.neededUpdate = -2;
		}
		messageBll.GetNewCountByMobileSign(messageHandler, AppSession.IMEI);
	}

	@Override
	public void onClick(View v) {
		if (v == im_about) {
			Intent intent = new Intent(EvenMoreActivity.this, AboutZhongyueActivity.class);
			startActivity(intent);
		} else if (v == im_recommend) {
			String shareContext = "学车、选驾校、上畅行学车网(www.changxing.example)！中国第一学车互动平台，学车团购价，更有多重惊喜等你来拿。";
			getShareFunction(EvenMoreActivity.this, shareContext, true);
		} else if (v == im_update) {
			// neededUpdate：-1 未检查，-2 检查中，0 有新版本，1 已是最新，-3 下载中
			if (AppSession.neededUpdate == -1) {
				verName = getVerName(this);
				updateBll.IsNeedUpdate(updateHandler, verName, 2);
				AppSession.neededUpdate = -2;
			} else if (AppSession.neededUpdate == 0) {
				// resultMap was filled by the check that set the state to 0; for a download
				// address ending in /dl/app-2.apk, packageName becomes app-2.apk.
				newVerName = updateBll.resultMap.get("v_number").toString();
				downUrl = updateBll.resultMap.get("v_downUrl").toString();
				packageName = downUrl.substring(downUrl.lastIndexOf("/") + 1, downUrl.length());
				// The dialog shown here does not block, so -3 is set at once; declining or
				// cancelling it later puts the state back to -1.
				doNewVersionUpdate();
				im_update.setImageResource(R.drawable.more_update_old);
				AppSession.neededUpdate = -3;
			} else if (AppSession.neededUpdate == 1) {
				// Shows the checker's own result text for the up-to-date case.
				if (!alertDialog.isShowing()) {
					alertDialog.setMessage(updateBll.resultMap.get("resultMsg").toString());
					alertDialog.show();
				}
			} else if (AppSession.neededUpdate == -2) {
				if (!alertDialog.isShowing()) {
					alertDialog.setMessage("正在检查更新，请稍等...");
					alertDialog.show();
				}
			} else if (AppSession.neededUpdate == -3) {
				if (!alertDialog.isShowing()) {
					alertDialog.setMessage("正在下载安装包，请稍等...");
					alertDialog.show();
				}
			}
		} else if (v == more_back_main) {
			Intent intent = new Intent(EvenMoreActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		} else if (v == im_inforCenter) {
			Intent intent = new Intent(EvenMoreActivity.this, MessageCenterActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Receives the check outcome: the success text with v_result true marks a newer version (icon
	 * changes, state 0), and false marks the app up to date (state 1). Any other text is shown and
	 * the state is reset to -1 so the next tap or resume retries. Exceptions, such as a missing
	 * key, are only logged.
	 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.obj.toString().equals("成功")) {
					if ((Boolean) updateBll.resultMap.get("v_result")) {
						im_update.setImageResource(R.drawable.more_update_new);
						AppSession.neededUpdate = 0;
					} else {
						AppSession.neededUpdate = 1;
					}
				} else {
					if (!alertDialog.isShowing()) {
						alertDialog.setMessage(msg.obj.toString());
						alertDialog.show();
					}
					AppSession.neededUpdate = -1;
				}
			} catch (Exception e) {
				MyLog.e("EvenMoreActivity", "69行异常");
			}
		}
	};
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// "没有新消息" clears the badge; any other text is shown as an error.
				if (msg.obj.toString().equals("成功")) {// 发现新消息
					im_inforCenter.setImageResource(R.drawable.more_infor_center_new);
				} else if (msg.obj.toString().equals("没有新消息")) {// 没有新消息
					im_inforCenter.setImageResource(R.drawable.more_infor_center_old);
				} else {// 发生错误
					if (!alertDialog.isShowing()) {
						alertDialog.setMessage(msg.obj.toString());
						alertDialog.show();
					}
				}
			} catch (Exception e) {
				MyLog.e("EvenMoreActivity", "86行异常");
			}
		}
	};

	/**
	 * Reads the installed version name by a fixed package name; returns an empty string when that
	 * package is not found, and that string is still sent to the checker.
	 */
	public String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo("com.torvovik.zhongyue", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("获取版本信息出错", e.getMessage());
		}
		return verName;
	}

	private void doNewVersionUpdate() {
		String message = "发现最新版本" + newVerName + "，是否更新？";
		new AlertDialog.Builder(this).setTitle("软件更新提示").setMessage(message).setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Starts the background download; the state stays -3 until downFile fails or
				// update finishes.
				downFile(downUrl);
				dialog.dismiss();
			}
		}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				AppSession.neededUpdate = -1;
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or a tap outside declines too.
				AppSession.neededUpdate = -1;
			}
		}).create().show();
	}

	/**
	 * On a new thread, streams the response body in 1 KB chunks into storePath/packageName,
	 * creating the directory first if needed, then calls update. Protocol or I/O failures reset
	 * the state to -1 so the user can try again.
	 */
	void downFile(final String url) {
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File storeDir = new File(AppSession.storePath);
						if (!storeDir.exists()) {
							storeDir.mkdirs();
						}
						File file = new File(AppSession.storePath, packageName);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
						is.close();
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					update();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					AppSession.neededUpdate = -1;// 下载失败，可再次点击更新
				} catch (IOException e) {
					e.printStackTrace();
					AppSession.neededUpdate = -1;
				}
			}
		}.start();
	}

	/**
	 * Runs on the download thread. A file that fails the signature check is deleted instead of
	 * installed; either way the state returns to -1 so another check can start.
	 */
	void update() {
		File apkFile = new File(AppSession.storePath, packageName);
		if (!isSignedAsThisApp(apkFile)) {
			apkFile.delete();
			AppSession.neededUpdate = -1;
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Hands the saved file to the system package installer as an APK through a file URI.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
		AppSession.neededUpdate = -1;
	}

	/**
	 * Accepts the archive only when it parses, carries signatures and declares this app's own
	 * package name, and only when its signature array equals the installed app's element by
	 * element and in order. Any missing piece or lookup failure yields false.
	 */
	private boolean isSignedAsThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
