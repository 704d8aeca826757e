package com.torvovik.zhongyue.app;

import android.os.Environment;

import com.baidu.mapapi.MKAddrInfo;

import java.util.Map;

/**
 * 全局会话数据
 */
public class AppSession {
	// null means logged out
	public static Map<String, Object> nowUser;
	public static Map<String, Object> nowCity;
	public static Map<String, Object> nowDrive;
	public static String IMEI;
	// -1 未检查，-2 检查中，0 有新版本，1 已是最新，-3 下载中
	public static int neededUpdate = -1;
	public static boolean isOffLine;
	// Callers join it directly to file names and create only its last level.
	public static String storePath = Environment.getExternalStorageDirectory().getPath() + "/ZhongYue/";
	public static int LocationState;
	public static MKAddrInfo myMKAddrInfo;
	public static String QQ_AccessToken;
	public static String QQ_OpenId;
	public static String QQ_Client_Id;
	// 0 成功，-1 解析出错
	public static int Code;
	public static String XINLANG_CODE;
	public static String XINLANG_ACCESS_TOKEN;
	public static String TENT_AccessToken;
	public static String TENT_EXPIRES_IN;
	public static String TENT_OpenId;
	public static String OPEN_KEY;
}
