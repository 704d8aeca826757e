/*
 * Builds an unshown image dialog and starts a thread that downloads url through BPUtil. A Handler
 * then puts the bitmap into the view, or dismisses the dialog with a toast when the download
 * returns null. Tapping the image or outside the dialog closes it.
 */
package com.torvovik.zhongyue.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.util.BPUtil;

/**
 * 大图对话框，图片在后台线程下载
 */
public class ImageDialog {
	public static Dialog getDialog(final Activity activity, final String url) {
		final Dialog dialog = new Dialog(activity, R.style.imagedialog);
		dialog.setContentView(R.layout.dialog_image);
		dialog.setCanceledOnTouchOutside(true);
		final ImageView iv = (ImageView) dialog.findViewById(R.id.iv);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// This Handler binds to the calling thread's looper, so getDialog must run on a thread
		// that has one, normally the UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					iv.setImageBitmap((Bitmap) msg.obj);
				} else {
					dialog.dismiss();
					Toast.makeText(activity, "图片加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, BPUtil.getBitmapFromURL(url)));
			}
		}.start();
		return dialog;
	}
}
