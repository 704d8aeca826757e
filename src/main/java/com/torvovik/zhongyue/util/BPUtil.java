/*
 * Holds two image helpers. One is a static blocking download that decodes a URL into a Bitmap. The
 * other is a shared instance that draws a four-character code image and remembers its text. Each
 * createBitmap replaces code, so getCode answers only for the latest image, and before any drawing
 * it returns null.
 */
package com.torvovik.zhongyue.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * 网络图片下载，以及留言验证码图片
 */
public class BPUtil {
	// No 0/O, 1/I/L: MsgActivity compares ignoring case.
	private static final String CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
	private static BPUtil bpUtil;
	private final Random random = new Random();
	private String code;

	public static BPUtil getInstance() {
		if (bpUtil == null)
			bpUtil = new BPUtil();
		return bpUtil;
	}

	/**
	 * Blocks; call off the UI thread. Null on an empty url or any failure.
	 */
	public static Bitmap getBitmapFromURL(String url) {
		if (url == null || url.length() == 0)
			return null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// getInputStream throws on HTTP error statuses, which lands in the catch, and a body
			// that is not an image decodes to null.
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			MyLog.e("BPUtil", "图片下载失败:" + url);
			return null;
		}
	}

	/**
	 * Draws a new 4-character code; getCode returns it.
	 */
	public Bitmap createBitmap() {
		Bitmap bp = Bitmap.createBitmap(140, 50, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(36);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// Picked uniformly from the 31 characters in CHARS, which gives 31^4 possible codes.
			char c = CHARS.charAt(random.nextInt(CHARS.length()));
			sb.append(c);
			// Keeping each channel below 150 keeps the glyphs dark against the white background.
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Glyphs start 32 px apart from x 12, so the last one starts at 108 inside the 140 px
			// width. The baseline varies between 34 and 43.
			canvas.drawText(String.valueOf(c), 12 + i * 32, 34 + random.nextInt(10), paint);
		}
		for (int i = 0; i < 3; i++) {
			// The noise lines reuse the last character's colour.
			canvas.drawLine(random.nextInt(140), random.nextInt(50), random.nextInt(140), random.nextInt(50), paint);
		}
		code = sb.toString();
		return bp;
	}

	public String getCode() {
		return code;
	}
}
