/*
 * A WebView that fits content to its width: a wide viewport with overview mode zooms out to show
 * the whole page, while zoom is disabled and both scrollbars are hidden.
 */
package com.torvovik.zhongyue.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 显示一张网络图片的WebView：按宽度缩放，不缩放不滚动
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}
}
