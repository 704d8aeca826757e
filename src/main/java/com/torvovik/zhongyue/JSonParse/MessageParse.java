/*
 * Parses message-list and message-detail responses into string maps. The list response is an array
 * whose first element is the page of message objects and whose second is a total count, kept in
 * the public field mTotalNum. The detail response is an array whose first element is one message.
 * Failures are logged and the method returns null.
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

public class MessageParse {
	
	/**
	 * Written by parseMessageByMobilesign before its loop runs, so it holds the new total even
	 * when a later element fails and the method returns null.
	 */
	public int mTotalNum = 0; //总数

	/**
	 * 根据 手机标识，当前第几页 返回 消息列表
	 * @param result
	 */
	public List<Map<String,Object>> parseMessageByMobilesign(String result){
		try {
			JSONObject mainObject = new JSONObject("{\"MessageByMobilesign\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("MessageByMobilesign");
			
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			Map<String, Object> map;
			
			// Expected layout, e.g. [[{...},{...}],25]: element 0 is the message array and element
			// 1 the count, so mTotalNum becomes 25; the cast to int unboxes an Integer, and any
			// other type throws ClassCastException, which is not caught here.
			JSONArray JsonArrayFinal = (JSONArray) JsonArray.opt(0);
			mTotalNum = (int) JsonArray.opt(1);
			
			//遍历所有消息对象
			for(int i=0;i<JsonArrayFinal.length();i++)
			{
				
				JSONObject tmpJson = (JSONObject) JsonArrayFinal.opt(i); 
				map = new HashMap<String, Object>();
				map.put("m_id", tmpJson.getString("m_id").trim());//ID
				map.put("m_title", tmpJson.getString("m_title").trim());//标题
				map.put("isNew", tmpJson.getString("isNew").trim());//是否为新消息
				map.put("rownumber", tmpJson.getString("rownumber").trim());//行号 
				
				list.add(map);
			}
			
			return list;
		} catch (JSONException e) {
			MyLog.e("Error!", " 根据 手机标识，当前第几页 返回 消息列表错误！");
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * 根据消息ID获取消息详细内容
	 * @param result
	 */
	public Map<String,Object> parseMessageDetailsById(String result){
		try {
			JSONObject mainObject = new JSONObject("{\"MessageDetailsById\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("MessageDetailsById");
			
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			// Only element 0 is read and any further elements are ignored; the element must be a
			// JSON object carrying all five keys, or getString throws JSONException.
			JSONObject tmpJson = (JSONObject) JsonArray.opt(0); 
			map.put("m_id", tmpJson.getString("m_id").trim());//ID
			map.put("m_title", tmpJson.getString("m_title").trim());//标题
			// replaceAll takes a regex, but ： has no special meaning in one, so every full-width
			// colon becomes an ASCII colon.
			map.put("m_picurl",tmpJson.getString("m_picurl").trim().replaceAll("：", ":"));//图片地址
			map.put("m_content", tmpJson.getString("m_content").trim());//内容
			map.put("m_addtime", tmpJson.getString("m_addtime").trim());//时间 
			
			
			return map;
		} catch (JSONException e) {
			MyLog.e("Error!", " 根据 手机标识，当前第几页 返回 消息列表错误！");
			e.printStackTrace();
		}
		return null;
		
	}
}
