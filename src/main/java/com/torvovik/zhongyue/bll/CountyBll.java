/*
 * Fetches the child areas of a city by its id and passes the bracketed reply, the database helper
 * and the id to CountyPares; nothing is kept in this class. The Handler overload runs the fetch on
 * a new thread and posts the status string with what = 10.
 */
package com.torvovik.zhongyue.bll;

import android.os.Handler;
import android.os.Message;

import com.torvovik.zhongyue.JSonParse.CountyPares;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.webservice.WebServieUtil;

import java.util.HashMap;
import java.util.Map;

/***
 * 选择行政地区
 * 
 */
public class CountyBll {
	public String getCounty(ZhongYueDBHelper dbHelper, String City_Id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The key is lowercase "cityid", and the value is the id string exactly as passed.
		map.put("cityid", City_Id);

		String result = WebServieUtil.invoke("http://api.example/",
				"GetChildCityById",
				"http://api.example/CityWS.asmx", map);
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
			return result;
		}
		if (result.indexOf("[") == -1) {
			return result;
		}

		CountyPares countyParess = new CountyPares();
		countyParess.parseJsonMulti(dbHelper, result, City_Id);

		result = "成功";

		return result;
	}
	/**
	 * 
	 * @param handler
	 *            消息从何处发出
	 * @param dbHelper
	 *            数据库操作对象
	 * @param City_Id
	 *            城市Id
	 */
	public void getCounty(final Handler handler, final ZhongYueDBHelper dbHelper, final String City_Id) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				// 发送消息给主界面
				String result = getCounty(dbHelper, City_Id);
				Message msg = new Message();
				msg.what = 10;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
