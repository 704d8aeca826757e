package com.torvovik.zhongyue.http;

import com.torvovik.zhongyue.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST 请求（http 或 https，证书照常校验）
 */
public class HttpsUtil {
	/**
	 * null or "" data sends no body. Returns the body text, also on an HTTP error status, and
	 * null on a network failure. Blocks; call off the UI thread.
	 */
	public static String HttpsPost(String url, String data) {
		HttpURLConnection conn = null;
		try {
			byte[] body = data == null ? new byte[0] : data.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					bos.write(buf, 0, n);
				in.close();
			}
			return bos.toString("UTF-8");
		} catch (Exception e) {
			MyLog.e("HttpsUtil", "请求失败:" + url);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
