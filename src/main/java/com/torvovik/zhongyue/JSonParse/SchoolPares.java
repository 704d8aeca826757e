/*
 * Parses driving-school responses: a paged school list, one school's details with its classes, and
 * paged messages and reviews. The list and detail methods both write into the shared public
 * itemList. The detail method also rebuilds classList, and schoolMap holds the last school map
 * built. Paged responses are arrays whose element 0 is the page of objects and element 1 a total.
 * Every method logs a JSONException and returns null.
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

public class SchoolPares
{
	/**
	 * Shared across calls: parseSchoolforList clears it, refills it and returns this same
	 * instance, and parseSchoolInfo appends to it without clearing, so a caller holding the
	 * returned list sees it change on the next call.
	 */
	public List<Map<String,Object>> itemList = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the map most recently built by either school method; parseSchoolInfo returns it.
	 */
	private Map<String, Object> schoolMap = null;
	/**
	 * Null until parseSchoolInfo runs; each call assigns a new list, so a list obtained earlier
	 * keeps its old contents.
	 */
	public List<Map<String,Object>> classList = null;
	public int mTotalNum; //总数
	
	/**
	 * 驾校列表信息
	 * @param result
	 * @return
	 */
	public List<Map<String,Object>> parseSchoolforList(String result){
		try {
			
			JSONObject mainObject = new JSONObject("{\"schools\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("schools");
			// Cleared before anything else is read, so a failure below leaves itemList empty or
			// partly filled while the method returns null.
			itemList.clear();
			
			// Element 1 must be an Integer for the unboxing cast; e.g. [[{...}],37] sets mTotalNum
			// to 37 before the schools are read.
			mTotalNum = (int) JsonArray.opt(1);//总数
			
			JSONArray JsonArrayFinal = (JSONArray) JsonArray.opt(0);
			
			for(int i=0;i<JsonArrayFinal.length();i++){			
				JSONObject tmpJson = (JSONObject) JsonArrayFinal.opt(i); 
				schoolMap = new HashMap<String,Object>();
				schoolMap.put("t_id", tmpJson.getString("t_id"));//ID
				schoolMap.put("t_name", tmpJson.getString("t_name"));//名称
				schoolMap.put("t_xinji", tmpJson.getString("t_xinji"));//星级
				schoolMap.put("t_koubei", tmpJson.getString("t_koubei"));//口碑
				schoolMap.put("t_address", tmpJson.getString("t_address"));//地址
				schoolMap.put("t_minprice", tmpJson.getString("t_minprice"));//最低价
				schoolMap.put("mytype", "school");
				itemList.add(schoolMap);
			}
			
			return itemList;
		} catch (JSONException e) {
			MyLog.e("Error!", "驾校列表信息出错！");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 驾校信息
	 * @param result
	 * @return
	 */
	public Map<String,Object> parseSchoolInfo(String result){		
		 
		try {	
			
			classList = new ArrayList<Map<String, Object>>();
			
			// This response is already a JSON object with BaseInfo and ClassInfo array keys, so it
			// is parsed directly without a wrapper.
			JSONObject mainObject = new JSONObject(result);
			JSONArray baseArray = mainObject.getJSONArray("BaseInfo");
			
			for(int i=0;i<baseArray.length();i++){			
				JSONObject tmpJson = (JSONObject) baseArray.opt(i); 
				schoolMap = new HashMap<String,Object>();
				schoolMap.put("t_id", tmpJson.getString("t_id"));//ID
				schoolMap.put("t_name", tmpJson.getString("t_name"));//名称
				schoolMap.put("t_img", tmpJson.getString("t_img"));//图片
				
				schoolMap.put("t_xinji", tmpJson.getString("t_xinji"));//星级
				schoolMap.put("t_koubei", tmpJson.getString("t_koubei"));//口碑
				schoolMap.put("t_address", tmpJson.getString("t_address"));//地址
				schoolMap.put("t_tel", tmpJson.getString("t_tel"));//电话
				schoolMap.put("t_xianlu", tmpJson.getString("t_xianlu"));//线路
				schoolMap.put("t_remark", tmpJson.getString("t_remark"));//备注
				schoolMap.put("t_messageCount", tmpJson.getString("t_messageCount"));//消息数量
				schoolMap.put("t_commentCount", tmpJson.getString("t_commentCount"));//口碑评论数
				schoolMap.put("t_share", tmpJson.getString("t_share").replace("：",":"));//分享链接
				schoolMap.put("mytype", "school");
				// Appended without clearing itemList, so after a list parse the detail maps follow
				// the list entries, all tagged mytype school.
				itemList.add(schoolMap);
			}
			
			JSONArray classArray = mainObject.getJSONArray("ClassInfo");
			
			for(int i=0;i<classArray.length();i++){			
				JSONObject tempJson = (JSONObject) classArray.opt(i); 
				
				Map<String, Object> classMap = new HashMap<String, Object>();
				classMap.put("d_id", tempJson.getString("d_id"));//ID
				classMap.put("d_title", tempJson.getString("d_title"));//题目
				classMap.put("d_time", tempJson.getString("d_time"));//时长
				classMap.put("chexing", tempJson.getString("chexing"));//车型
				classMap.put("d_int", tempJson.getString("d_int"));//学费
				classMap.put("d_out", tempJson.getString("d_out"));//杂费
				classMap.put("d_remark", tempJson.getString("d_remark"));//备注
				classMap.put("d_signcount", tempJson.getString("d_signcount"));//已报名数
				
				classList.add(classMap);
			}
			
			// Returns the map of the last BaseInfo element; if BaseInfo is empty, this is whatever
			// schoolMap held before, which is null only if no school map has been built yet.
			return schoolMap;
		} catch (JSONException e) {
			MyLog.e("Error!", "驾校列表信息出错！");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解析留言
	 * @param result
	 * @return
	 */
	public List<Map<String,Object>> parseMsg(String result){
		try {
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			
			JSONObject mainObject = new JSONObject("{\"msg\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("msg");
			
			// Only element 0, the page of messages, is used; the value at element 1 is not read
			// here.
			JSONArray baseArray =  (JSONArray) JsonArray.opt(0);
			
			Map<String, Object> msgMap = null;
			
			for(int i=0;i<baseArray.length();i++){			
				JSONObject tmpJson = (JSONObject) baseArray.opt(i); 
				msgMap = new HashMap<String,Object>();
				msgMap.put("c_name", tmpJson.getString("c_name"));//姓名
				msgMap.put("c_content", tmpJson.getString("c_content"));//内容
				msgMap.put("c_lianxi", tmpJson.getString("c_lianxi"));//联系方式
				msgMap.put("c_addtime", tmpJson.getString("c_addtime"));//添加时间
				msgMap.put("c_backAndTime", tmpJson.getString("c_backAndTime"));//回复与时间
				msgMap.put("rownumber", tmpJson.getString("rownumber"));//行号
				msgMap.put("mytype", "msg");
				
				list.add(msgMap);
			}
			
			return list;
		} catch (JSONException e) {
			MyLog.e("Error!", "驾校列表信息出错！");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解析口碑
	 * @param result
	 * @return
	 */
	public List<Map<String,Object>> parseReview(String result){
		try {
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			
			JSONObject mainObject = new JSONObject("{\"review\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("review");
			
			// Same paged layout as parseMsg; each map is tagged mytype review, distinct from the
			// msg and school tags used elsewhere in this class.
			JSONArray JsonArrayFinal = (JSONArray) JsonArray.opt(0); 
			
			Map<String, Object> reviewMap = null;
			
			for(int i=0;i<JsonArrayFinal.length();i++){				
				JSONObject tmpJson = (JSONObject) JsonArrayFinal.opt(i); 
				reviewMap = new HashMap<String,Object>();
				reviewMap.put("c_username", tmpJson.getString("c_username"));//姓名
				reviewMap.put("c_content", tmpJson.getString("c_content"));//内容
				reviewMap.put("c_koubei", tmpJson.getString("c_koubei"));//口碑
				reviewMap.put("c_addtime", tmpJson.getString("c_addtime"));//添加时间
				reviewMap.put("rownumber", tmpJson.getString("rownumber"));//行号
				reviewMap.put("mytype", "review");
				
				list.add(reviewMap);
			}
			
			return list;
		} catch (JSONException e) {
			MyLog.e("Error!", "驾校列表信息出错！");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 口碑总数
	 * @param result
	 * @return
	 */
	public String paresReview(String result){
		try {
			
			JSONObject mainObject = new JSONObject("{\"review\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("review");
			
			// Reads element 1 of the same review response; the cast needs a JSON string, e.g.
			// [[...],"12"] gives "12", while a numeric 12 throws ClassCastException, which is not
			// caught.
			return (String) JsonArray.opt(1);
		} catch (JSONException e) {
			MyLog.e("Error!", "驾校列表信息出错！");
			e.printStackTrace();
		}
		return null;
	}
}
