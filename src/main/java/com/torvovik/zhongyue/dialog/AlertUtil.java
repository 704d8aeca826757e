/*
 * Builds, without showing it, an alert with one button whose null listener simply lets a press
 * dismiss the dialog.
 */
package com.torvovik.zhongyue.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示框：每次调用都新建一个，只有一个关闭按钮
 */
public class AlertUtil {
	public static AlertDialog getInstance(Context ctx, String message, String buttonText) {
		return new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(buttonText, null).create();
	}
}
