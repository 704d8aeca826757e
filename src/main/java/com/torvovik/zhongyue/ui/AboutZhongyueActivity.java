/*
 * Shows the about layout; the back view just finishes the activity, returning to whichever screen
 * started it.
 */
package com.torvovik.zhongyue.ui;

import android.os.Bundle;
import android.view.View;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;

/**
 * 关于页面
 */
public class AboutZhongyueActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
