/*
 * Steps through the three GUIDES images as the user taps either the image or the button, both of
 * which onClick handles. page holds the index on screen and only ever grows.
 */
package com.torvovik.zhongyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torvovik.zhongyue.BaseActivity;
import com.torvovik.zhongyue.R;

/**
 * 首次启动的引导页：三页图片，最后一页进入城市选择
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] GUIDES = { R.drawable.guit01, R.drawable.guit02, R.drawable.guit03 };
	private ImageView pager;
	private Button btn_sure;
	/**
	 * onClick sets images only from index 1 onward, so page 0 shows whatever image the layout
	 * itself holds.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		pager = (ImageView) findViewById(R.id.pager);
		pager.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
	}

	/**
	 * Image and button both turn the page; on the last page they start the first-launch setup,
	 * which AreaSelectionActivity runs only with firstLaunch true.
	 */
	@Override
	public void onClick(View v) {
		if (page < GUIDES.length - 1) {
			pager.setImageResource(GUIDES[++page]);
			// With three images, the first tap shows page 1 and the second shows page 2 and
			// relabels the button. The third tap leaves for area selection.
			if (page == GUIDES.length - 1)
				btn_sure.setText("开始体验");
		} else {
			Intent intent = new Intent(this, AreaSelectionActivity.class);
			intent.putExtra("firstLaunch", true);
			startActivity(intent);
			// Finishing removes the guide from the back stack, so Back cannot return to it.
			finish();
		}
	}
}
