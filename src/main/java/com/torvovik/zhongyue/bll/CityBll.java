/*
 * Fetches the cities whose names start with a given letter and passes the bracketed reply, the
 * database helper and the letter to CityPares; nothing is kept in this class. The Handler overload
 * runs the fetch on a new thread and posts the status string with what = 10.
 */
package com.torvovik.zhongyue.bll;

import android.os.Handler;
import android.os.Message;

import com.torvovik.zhongyue.JSonParse.CityPares;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.webservice.WebServieUtil;

import java.util.HashMap;
import java.util.Map;

/***
 * 选择城市
 * 
 */
public class CityBll {
	public String getCity(ZhongYueDBHelper dbHelper, char startLetter) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Adding 0 promotes the char to int, so the character code is sent: 'B' goes out as 66.
		map.put("startLetter", startLetter+0);

		String result = WebServieUtil.invoke("http://api.example/",
				"GetCityByStartLetter", "http://api.example/CityWS.asmx",
				map);
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
			return result;
		}
		if (result.indexOf("[") == -1) {
			return result;
		}

		CityPares cityParess = new CityPares();
		cityParess.parseJsonMulti(dbHelper, result, String.valueOf(startLetter));

		result = "成功";

		return result;
	}
	/**
	 * 
	 * @param handler
	 *            消息从何处发出
	 * @param dbHelper
	 *            数据库操作对象
	 * @param startLetter
	 *            查询出对应的字母
	 */
	public void getCity(final Handler handler, final ZhongYueDBHelper dbHelper, final char startLetter) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				// 发送消息给主界面
				String result = getCity(dbHelper, startLetter);
				Message msg = new Message();
				msg.what = 10;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
