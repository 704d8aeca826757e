/*
 * Turns group-buy API responses into maps of display strings. Each method wraps the raw response
 * text in a JSON object under a key so that a top-level array can be read through JSONObject, then
 * copies the named fields. parseTuanByCondition also stores the server's total count in mTotalNum.
 * Any JSONException is logged, and the method returns null instead of partial data.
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

public class BuyParse {	
	/**
	 * 总的记录条数
	 */
	public int mTotalNum;
	
	/**
	 * 根据条件（城市ID、车型ID、排序字段、排序类型，当前第几页（从零开始））获得团购信息
	 * 
	 * @param result 团购列表接口返回的json
	 * @return 解析失败时返回null
	 */
	public List<Map<String, Object>> parseTuanByCondition(String result) {
		
		JSONArray JsonArray;
		List<Map<String, Object>> list = null;
		try {
			// Wrapping turns a raw result such as [[{...}],12] into
			// {"TuanByCondition":[[{...}],12]}.
			JsonArray = new JSONObject("{\"TuanByCondition\":" + result
					+ "}").getJSONArray("TuanByCondition");

			list = new ArrayList<Map<String, Object>>();
			// The list response is a two-element array: element 0 holds the items and element 1
			// holds the total as an integer.
			JSONArray JsonArrayFinal = (JSONArray) JsonArray.opt(0);
			// mTotalNum is set before the items are read, so it stays updated even if a later item
			// fails and null is returned.
			mTotalNum = (Integer) JsonArray.opt(1);
			for (int i = 0; i < JsonArrayFinal.length(); i++) {
				JSONObject jsonObj = (JSONObject) JsonArrayFinal.opt(i);
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("t_id", jsonObj.getString("t_id").trim());
				map.put("t_classtitle",
						jsonObj.getString("t_classtitle").trim());
				// List prices get a "￥" prefix for display, so "99" becomes "￥99"; parseTuanById
				// leaves its prices bare.
				map.put("t_price", "￥" + jsonObj.getString("t_price").trim());
				map.put("t_originalPrice",
						"￥" + jsonObj.getString("t_originalPrice").trim());
				map.put("t_num", jsonObj.getString("t_num").trim());
				map.put("t_picurl", jsonObj.getString("t_picurl").trim()
						.replace('：', ':'));
				map.put("t_jxname", jsonObj.getString("t_jxname").trim());
				map.put("rownumber", jsonObj.getString("rownumber").trim());

				list.add(map);
			}

		} catch (JSONException e) {
			MyLog.e("Error!", "解析城市ID、车型ID、排序字段、排序类型，当前第几页（从零开始）条件下的团购信息错误！");
			e.printStackTrace();
			// Any items already parsed are discarded, so callers only ever get a complete list or
			// null.
			list = null;
		}
		return list;
	}
	
	/**
	 * 根据id获得团购信息
	 * 
	 * @param result 团购详情接口返回的json
	 * @return 解析失败时返回null
	 */
	public Map<String, Object> parseTuanById(String result) {
		JSONArray JsonArray = null;
		Map<String, Object> map = null;
		try {
			JsonArray = new JSONObject("{\"TuanById\":" + result
					+ "}").getJSONArray("TuanById");
			
			map = new HashMap<String, Object>();
			
			// Only the first element of the detail array is read.
			JSONObject jsonObj = (JSONObject) JsonArray.opt(0);
			map.put("t_id", jsonObj.getString("t_id").trim());
			map.put("t_classtitle", jsonObj.getString("t_classtitle").trim());
			map.put("t_price", jsonObj.getString("t_price").trim());
			map.put("t_originalPrice", jsonObj.getString("t_originalPrice").trim());
			map.put("t_starttime", jsonObj.getString("t_starttime").trim());
			map.put("t_endtime", jsonObj.getString("t_endtime").trim());
			map.put("t_num", jsonObj.getString("t_num").trim());
			map.put("t_picurl", jsonObj.getString("t_picurl").trim().replace('：', ':'));
			map.put("t_title", jsonObj.getString("t_title").trim());		//团购标题
			map.put("t_tel", jsonObj.getString("t_tel").trim());			//厂家电话
			map.put("t_introduce", jsonObj.getString("t_introduce").trim());	//团购介绍
			map.put("t_share", jsonObj.getString("t_share").trim().replace("：", ":")); //分享信息

		} catch (JSONException e) {
			MyLog.e("Error!", "解析团购ID条件下的团购信息错误！");
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	
	/**
	 * 解析提交团购订单的返回信息
	 * 
	 * @param result 提交订单接口返回的json
	 * @return 解析失败时返回null
	 */
	public Map<String, Object> parseAddedTuanOrder(String result) {
		JSONArray JsonArray = null;
		Map<String, Object> map = null;
		try {
			// The wrapper key only serves as a lookup name. This response is read as [boolean,
			// message], so [true,"ok"] maps to result=true and msg="ok".
			JsonArray = new JSONObject("{\"TuanById\":" + result
					+ "}").getJSONArray("TuanById");
			
			map = new HashMap<String, Object>();
			
			Boolean trueOrFalse = (Boolean) JsonArray.opt(0);
			String msg = JsonArray.opt(1).toString();
			map.put("result", trueOrFalse);
			map.put("msg", msg);

		} catch (JSONException e) {
			MyLog.e("Error!", "解析提交订单的返回信息错误！");
			e.printStackTrace();
			map = null;
		}
		return map;
	}
}
