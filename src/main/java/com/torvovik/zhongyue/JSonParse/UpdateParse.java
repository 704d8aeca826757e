/*
 * Turns a version-check response, a bare JSON array, into a map whose v_result entry says whether
 * an update is offered. When it is, the first object of the second element supplies the version
 * number and two links; otherwise the second element is kept as the reason. Any JSONException is
 * logged and gives null.
 */
package com.torvovik.zhongyue.JSonParse;

import com.torvovik.zhongyue.util.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 记录：判断是否需要更新
 */
public class UpdateParse {
	/*
	 * 解析版本号和应用类型判断是否能更新
	 * 
	 * 
	 * * @param v_number "版本号" String v_downUrl "下载的链接" String v_AppStoreUrl
	 * "去商店的URL链接" String v_result "是否更新" Boolean resultMsg "未更新的原因"
	 */

	/**
	 * 版本比较并对支持的设备进行记录
	 * 后台地址中可能含有中文冒号，解析时将其替换为英文冒号
	 * 
	 * @param jsonString
	 * @return 解析结果，解析失败时为 null
	 */
	public Map<String, Object> parseIsNeedUpdate(String jsonString) {

		Map<String, Object> map = null;
		try {
			// The body is wrapped under a key so it can be read back as an array; a body that is
			// not an array makes getJSONArray throw.
			String jsons = "{" + "\"IsNeedUpdate\":" + jsonString + "}";
			JSONObject object = new JSONObject(jsons);
			JSONArray IsNeedUpdate_array = object.getJSONArray("IsNeedUpdate");
			// 针对应用条件下版本号自动更新条件解析

			map = new HashMap<String, Object>();
			Boolean v_result = (Boolean) IsNeedUpdate_array.opt(0);
			map.put("v_result", v_result);
			if (v_result) {
				JSONArray vresultInfo = (JSONArray) IsNeedUpdate_array.opt(1);
				JSONObject json = (JSONObject) vresultInfo.opt(0);
				map.put("v_number", json.getString("v_number").trim());
				map.put("v_downUrl", json.getString("v_downUrl").trim().replace('：', ':'));
				map.put("v_AppStoreUrl", json.getString("v_AppStoreUrl").trim().replace('：', ':'));
			} else {
				map.put("resultMsg", IsNeedUpdate_array.opt(1));
			}

		} catch (JSONException e) {
			MyLog.e("Error!", "解析版本号和应用类型条件下的数据错误！");
			e.printStackTrace();
			map = null;
		}
		return map;
	}
}
