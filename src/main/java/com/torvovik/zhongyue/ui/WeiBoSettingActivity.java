/*
 * Shows and toggles the two microblog bindings stored in AppSession.nowUser. Each switch icon
 * reflects whether its token fields are non-empty. Tapping an unbound switch opens the matching
 * login activity; tapping a bound one clears its token fields, saves the user record via dbHelper
 * and redraws. onResume redraws too, so a binding completed in a login screen shows when the user
 * comes back. Confirm and cancel both just finish, because every toggle has already been saved.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;

public class WeiBoSettingActivity extends BaseActivity {
	private ImageView cancel_bt;
	private ImageView confirm_bt;
	private ImageView sina_weibo_switch;
	private ImageView tend_weibo_switch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_weiboset);
		cancel_bt = (ImageView) findViewById(R.id.cancel_bt);
		confirm_bt = (ImageView) findViewById(R.id.confirm_bt);
		sina_weibo_switch = (ImageView) findViewById(R.id.sina_weibo_switch);
		tend_weibo_switch = (ImageView) findViewById(R.id.tend_weibo_switch);
		cancel_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiBoSettingActivity.this.finish();
			}
		});
		confirm_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiBoSettingActivity.this.finish();
			}
		});
		sina_weibo_switch.setOnClickListener(sinaListener);
		tend_weibo_switch.setOnClickListener(tendListener);
		myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, which is how the results of SinaLoginActivity or
		// TencentLoginActivity become visible.
		updataView();
		super.onResume();
	}

	/** 刷新界面 **/
	private void updataView() {
		if (AppSession.nowUser.get("sina_access_token").toString().length() == 0) {
			sina_weibo_switch.setImageResource(R.drawable.sina_weibo_switch_closed);
		} else {
			sina_weibo_switch.setImageResource(R.drawable.sina_weibo_switch_open);
		}
		// This binding counts as open only when both the token and the open id are non-empty, the
		// two values TencentLoginActivity writes.
		if (AppSession.nowUser.get("t_access_token").toString().length() == 0
				|| AppSession.nowUser.get("t_open_id").toString().length() == 0) {
			tend_weibo_switch.setImageResource(R.drawable.tend_weibo_switch_closed);
		} else {
			tend_weibo_switch.setImageResource(R.drawable.tend_weibo_switch_open);
		}
	}

	/** 新浪监听 **/
	private View.OnClickListener sinaListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AppSession.nowUser.get("sina_access_token").toString().length() == 0) {
				// 弹起登陆界面
				Intent intent = new Intent(WeiBoSettingActivity.this, SinaLoginActivity.class);
				// REORDER_TO_FRONT reuses a login screen already in the task instead of starting
				// another.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				// 注销新浪微博
				AppSession.nowUser.put("sina_access_token", "");
				dbHelper.updataUserRecords(AppSession.nowUser.get("u_id").toString(), AppSession.nowUser);
				updataView();
			}
		}
	};

	/** 腾讯监听 **/
	private View.OnClickListener tendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AppSession.nowUser.get("t_access_token").toString().length() == 0
					|| AppSession.nowUser.get("t_open_id").toString().length() == 0) {
				// 弹起登陆界面
				Intent intent = new Intent(WeiBoSettingActivity.this, TencentLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				// 注销腾讯微博
				AppSession.nowUser.put("t_access_token", "");
				AppSession.nowUser.put("t_open_id", "");
				dbHelper.updataUserRecords(AppSession.nowUser.get("u_id").toString(), AppSession.nowUser);
				updataView();
			}
		}
	};
}
