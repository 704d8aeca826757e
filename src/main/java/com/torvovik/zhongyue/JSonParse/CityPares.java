/*
 * Parses a city list response and inserts each c_id and c_title, together with the given
 * startLetter, through insertCityRecords. Rows are inserted one at a time, so a JSONException
 * partway through leaves the earlier rows stored. The error is only logged, and the caller is not
 * told.
 */
package com.torvovik.zhongyue.JSonParse;

import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.util.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析城市json，并插入到数据库中
 * 
 */
public class CityPares {

	public CityPares() {

	}

	/**
	 * 获得某个专区下的城市列表
	 * 
	 * @param dbObj:数据库对象
	 * @param strResult:城市列表接口返回的json
	 */
	public void parseJsonMulti(ZhongYueDBHelper dbObj, String strResult,
			String startLetter) {
		try {
			// The raw array is wrapped under "citys" so that JSONObject can parse it.
			JSONArray jsonObjs = new JSONObject("{\"citys\":" + strResult
					+ "}").getJSONArray("citys");
			for (int i = 0; i < jsonObjs.length(); i++) {
				String id, name;
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				id = jsonObj.getString("c_id");
				name = jsonObj.getString("c_title");
				dbObj.insertCityRecords(id, name, startLetter);
			}
		} catch (JSONException e) {
			MyLog.e("Json Pares", "Jsons parse error !");
			e.printStackTrace();
		}
	}
}
