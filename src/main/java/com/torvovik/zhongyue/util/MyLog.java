/*
 * Passes error and debug messages to android.util.Log only when BuildConfig.DEBUG is true; release
 * builds log nothing.
 */
package com.torvovik.zhongyue.util;

import android.util.Log;

import com.torvovik.zhongyue.BuildConfig;

/**
 * 日志工具，调试版才输出
 */
public class MyLog {
	private static final boolean ON = BuildConfig.DEBUG;

	public static void e(String tag, String msg) {
		if (ON)
			Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (ON)
			Log.d(tag, msg);
	}
}
