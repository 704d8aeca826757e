package com.torvovik.zhongyue.http;

/**
 * POST 请求；HttpURLConnection 同时处理 http 与 https
 */
public class HttpUtil {
	public static String httpPost(String url, String data) {
		return HttpsUtil.HttpsPost(url, data);
	}
}
