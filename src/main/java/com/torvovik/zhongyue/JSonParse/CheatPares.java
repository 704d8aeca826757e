/*
 * Parses list and detail responses whose items carry n_ prefixed fields into maps.
 * parseCheatforList refills the shared itemList, records the total in mTotalNum and returns that
 * same list object. Callers holding an earlier result therefore see it change on the next call.
 * parseCheatDetail builds a fresh map each time and returns null on a JSONException.
 */
package com.torvovik.zhongyue.JSonParse;

import com.torvovik.zhongyue.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析驾校点评信息的类
 * 
 * @see n_id:新闻id*
 * @see n_title:新闻标题*
 * @see rownumber:行数,加载更多*
 * @see n_from:来源,新闻详情解析
 * @see n_shenhetime:审核时间,新闻详情解析*
 */
public class CheatPares {
	/**
	 * This one list is reused by every parseCheatforList call and returned each time.
	 */
	public List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
	private Map<String, Object> cheatMap = null;
	/**
	 * 帖子总的记录条数
	 */
	public int mTotalNum;
	
	/**
	 * 解析驾校点评总体列表信息
	 * 
	 * @param strResult 列表接口返回的json
	 * @return 解析失败时返回null
	 */
	public List<Map<String, Object>> parseCheatforList(String strResult) {
		try {
			JSONArray JsonArray = new JSONObject("{\"cheats\":" + strResult
					+ "}").getJSONArray("cheats");
			// The list is cleared first, so after a failure it may hold a partial set of items
			// even though null is returned.
			itemList.clear();
			// Element 1 of the response is the total count and element 0 is the item array.
			mTotalNum = (Integer) JsonArray.opt(1);
			JSONArray JsonArrayFinal = (JSONArray) JsonArray.opt(0);
			for (int i = 0; i < JsonArrayFinal.length(); i++) {
				JSONObject jsonObj = (JSONObject) JsonArrayFinal.opt(i);
				cheatMap = new HashMap<String, Object>();
				cheatMap.put("n_id", jsonObj.getString("n_id"));
				cheatMap.put("n_title", jsonObj.getString("n_title"));
				cheatMap.put("rownumber", jsonObj.getString("rownumber"));
				itemList.add(cheatMap);
			}
		} catch (JSONException e) {
			MyLog.e("Error!", "驾校列表信息出错！");
			e.printStackTrace();
			return null;
		}
		return itemList;
	}

	/**
	 * 解析驾校点评详细信息
	 * 
	 * @param strResult 详情接口返回的json
	 * @return 解析失败时返回null
	 */
	public Map<String, Object> parseCheatDetail(String strResult) {
		Map<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			JSONArray JsonArray = new JSONObject("{\"cheat\":" + strResult
					+ "}").getJSONArray("cheat");
			// Only the first element of the detail array is used.
			JSONObject jsonObj = (JSONObject) JsonArray.opt(0);
			map.put("n_id", jsonObj.getString("n_id"));
			map.put("n_title", jsonObj.getString("n_title"));
			map.put("n_shenhetime", jsonObj.getString("n_shenhetime"));
			map.put("n_from", jsonObj.getString("n_from"));
			map.put("n_editor", jsonObj.getString("n_editor"));
			map.put("n_newsimage", jsonObj.getString("n_newsimage"));
			map.put("n_note", jsonObj.getString("n_note"));

		} catch (JSONException e) {
			MyLog.e("Json Pares", "Jsons parse error !");
			e.printStackTrace();
			map = null;
		}
		return map;
	}
}
