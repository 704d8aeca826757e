/*
 * Asks the version service whether the given version number and type need an update, parsing any
 * non-empty reply into resultMap. The Handler overload runs the check on a new thread and posts
 * the status string as msg.obj, after which resultMap can be read.
 */
package com.torvovik.zhongyue.bll;

import android.os.Handler;
import android.os.Message;

import com.torvovik.zhongyue.JSonParse.UpdateParse;
import com.torvovik.zhongyue.webservice.WebServieUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateBll {
	public Map<String, Object> resultMap;

	private String IsNeedUpdate(String verNum, int type) {
		Map<String, Object> rpc = new HashMap<String, Object>();
		rpc.put("verNum", verNum);
		rpc.put("type", type);
		String url = "http://api.drivingschool.example/";
		String methodName = "IsNeedUpdate";
		String SOAP_ACTION = "http://api.drivingschool.example/VersionWS.asmx";
		String result = WebServieUtil.invoke(url, methodName, SOAP_ACTION, rpc);
		// Every non-empty reply goes to the parser without a shape check; a null parse result
		// gives the format-error text, and a null or empty reply gives the network-error text.
		if (result != null && !result.equals("")) {
			UpdateParse updateParse = new UpdateParse();
			resultMap = updateParse.parseIsNeedUpdate(result);
			if (resultMap == null) {
				result = "数据格式错误！";
			} else {
				result = "成功";
			}
		} else {
			result = "网络异常";
		}
		return result;
	}

	public void IsNeedUpdate(final Handler handler, final String verNum,
			final int type) {
		new Thread() {
			@Override
			public void run() {
				String result = IsNeedUpdate(verNum, type);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
				super.run();
			}

		}.start();
	}

}
