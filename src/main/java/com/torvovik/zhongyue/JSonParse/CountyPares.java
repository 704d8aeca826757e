/*
 * Parses a county list response and inserts each c_id and c_title under the given City_Id through
 * insertCountyRecords. Insertion happens row by row, so a JSONException partway through keeps the
 * rows already inserted. The error is only logged, and nothing is returned or thrown.
 */
package com.torvovik.zhongyue.JSonParse;

import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.util.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析区县json，并插入到数据库中
 * 
 */
public class CountyPares {
	
	public CountyPares() {
	}

	/**
	 * 
	 * @param dbObj
	 *            ：数据库对象
	 * @param strResult
	 *            :区县列表接口返回的json
	 */
	public void parseJsonMulti(ZhongYueDBHelper dbObj, String strResult,
			String City_Id) {
		try {
			// The "citys" key is used only to wrap the array for parsing.
			JSONArray jsonObjs = new JSONObject("{\"citys\":" + strResult
					+ "}").getJSONArray("citys");
			for (int i = 0; i < jsonObjs.length(); i++) {
				String id, name;
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				id = jsonObj.getString("c_id");
				name = jsonObj.getString("c_title");
				dbObj.insertCountyRecords(id, name, City_Id);
			}
		} catch (JSONException e) {
			MyLog.e("Json Pares", "Jsons parse error !");
			e.printStackTrace();
		}
	}
}
