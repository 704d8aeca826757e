/*
 * Shows the signed-in user's name from AppSession.nowUser and offers navigation to the main
 * screen, user info and microblog settings, plus logout. Logout marks the stored user record,
 * clears the session user, then opens LoginActivity tagged "main" so that a later login returns
 * here.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;

public class IndividualCenterActivity extends BaseActivity {

	private ImageView icenter_back_main;
	private ImageView icenter_logout;
	private TextView username;
	private ImageView weibo_bt_im;
	private ImageView user_info_im;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_individualcenter);
		icenter_back_main = (ImageView) findViewById(R.id.icenter_back_main);
		icenter_back_main.setOnClickListener(mainListener);

		icenter_logout = (ImageView) findViewById(R.id.icenter_logout);
		icenter_logout.setOnClickListener(logoutListener);

		user_info_im = (ImageView) findViewById(R.id.user_info_im);
		user_info_im.setOnClickListener(userListener);

		weibo_bt_im = (ImageView) findViewById(R.id.weibo_bt_im);
		weibo_bt_im.setOnClickListener(weiboListener);

		username = (TextView) findViewById(R.id.username);
		// Needs a signed-in user: nowUser must be non-null and hold u_name when this screen opens.
		username.setText(AppSession.nowUser.get("u_name").toString());
	}

	private View.OnClickListener mainListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(IndividualCenterActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			IndividualCenterActivity.this.finish();
		}
	};

	private View.OnClickListener logoutListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The record is written back before nowUser is cleared, because the write needs both
			// u_id and the map itself; u_state is set to 0 in the stored copy.
			AppSession.nowUser.put("u_state", 0);
			dbHelper.updataUserRecords(AppSession.nowUser.get("u_id")
					.toString().trim(), AppSession.nowUser);
			AppSession.nowUser = null;
			JumpToActivity();
		}
	};

	private View.OnClickListener userListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(IndividualCenterActivity.this,
					UserInfoActivity.class);
			// REORDER_TO_FRONT brings an existing UserInfoActivity forward rather than stacking a
			// second copy; this screen stays open beneath it.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	private View.OnClickListener weiboListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(IndividualCenterActivity.this,
					WeiBoSettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * The "main" extra tells LoginActivity to open the individual centre again after a successful
	 * login; this instance finishes, so the next one is built with the new user.
	 */
	private void JumpToActivity() {
		Intent intent = new Intent(IndividualCenterActivity.this,
				LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("name", "main");
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		IndividualCenterActivity.this.finish();
	}
}
