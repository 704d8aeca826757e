/*
 * Fetches the hot-city list and passes any reply containing '[' to JSonPares together with the
 * database helper; blank replies become the network-error message and other text is returned as
 * is. The Handler overload runs the fetch on a new thread and posts the status string in msg.obj,
 * leaving what at its default.
 */
package com.torvovik.zhongyue.bll;

import android.os.Handler;
import android.os.Message;

import com.torvovik.zhongyue.JSonParse.JSonPares;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.webservice.WebServieUtil;

public class HotCityBll {
	
	/**
	 * 初始化热门城市
	 * @param dbHelper
	 */
	public String getHotCity(ZhongYueDBHelper dbHelper) {
		String result = WebServieUtil.invoke(
				"http://api.example/",
				"GetHotCity",
				"http://api.example/CityWS.asmx",				
				null);
		if(result == null || result.trim().length()==0){
			result = "网络异常";
			return result;
		}
		if (result.indexOf("[") == -1) {
			return result;
		}
		
		JSonPares json = new JSonPares();
		json.parseJsonMulti(dbHelper, result);
		
		result = "成功";
		
		return result;
	}
	
	public void getHotCity(final Handler handler, final ZhongYueDBHelper dbHelper) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result = getHotCity(dbHelper);
				
				//发送消息给主界面
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

}
