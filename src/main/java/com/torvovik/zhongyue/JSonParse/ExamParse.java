/*
 * Turns server responses for exam types, chapter directories and test questions into lists of
 * string maps. Each method wraps the raw text, which must be a JSON array, in a one-key object and
 * reads the array back out. It then copies the chosen fields of each element, trimmed, into a
 * HashMap under the same key names. The three question methods build maps of the same shape, so
 * their results can be used the same way. On a JSONException each method logs and prints the stack
 * trace, then returns null or, for the two void methods, nothing.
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

public class ExamParse {
	
	/**
	 * 解析考试类型信息
	 * @param result
	 */
	public void parseAllExamType(String result){
		try {
			// The response text must be a JSON array: wrapping gives e.g. {"ExamType":[...]}, and
			// getJSONArray throws JSONException if the value under the key turns out to be an
			// object, string or number instead.
			JSONObject mainObject = new JSONObject("{\"ExamType\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("ExamType");
			
			for(int i=0;i<JsonArray.length();i++){
				
			}
		} catch (JSONException e) {
			// The method returns void, so a parse failure reaches the caller only through this log
			// entry.
			MyLog.e("Error!", "解析考试类型ID条件下的考试类型信息数据错误！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析考试类型信息
	 * @param result
	 */
	public void parseExamTypeById(String result){
		try {
			// Same wrapping as parseAllExamType, under the key OneExamType; the key name only has
			// to match the getJSONArray call below.
			JSONObject mainObject = new JSONObject("{\"OneExamType\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("OneExamType");
			
			for(int i=0;i<JsonArray.length();i++){
				
			}
		} catch (JSONException e) {
			MyLog.e("Error!", "解析考试类型ID条件下的考试类型信息错误！");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 解析根据ID获取的目录详细信息
	 * @param result
	 */
	public List<Map<String,Object>> parseMuluById(String result){
		try {
			
			
			// Wrapping example: a response [{"m_id":" 3 ",...}] becomes {"Mulu":[{"m_id":" 3
			// ",...}]}, from which the array is read back unchanged.
			JSONObject mainObject = new JSONObject("{\"Mulu\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("Mulu");
			
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			Map<String, Object> map;
			
			//遍历章节
			for(int i=0;i<JsonArray.length();i++){			
				// Each element must be a JSON object, or the cast throws ClassCastException, which
				// the JSONException handler below does not catch.
				JSONObject tmpJson = (JSONObject) JsonArray.opt(i); 
				map = new HashMap<String, Object>();
				// getString throws JSONException when a key is missing, so one incomplete element
				// makes the whole method return null rather than a partial list; trim turns " 3 "
				// into "3".
				map.put("m_id", tmpJson.getString("m_id").trim());//章目录
				map.put("m_chapters", tmpJson.getString("m_chapters").trim());//标题
				map.put("m_testquestioncount", tmpJson.getString("m_testquestioncount").trim());//题目数量
				list.add(map);
			}
			
			return list;
			
		} catch (JSONException e) {
			MyLog.e("Error!", "解析目录ID、城市ID、考试类型ID条件下的目录信息错误！");
			e.printStackTrace();
		}
		// Reached only after a JSONException; callers must tell this null apart from the empty
		// list returned for a response of [].
		return null;
	}
	
	/**
	 * 解析根据ID获取的子目录详细信息
	 * @param result
	 */
	public List<Map<String,Object>> parseChildMuluById(String result){
		try {
			// Same fields and handling as parseMuluById; only the wrapper key differs, so both
			// produce maps with m_id, m_chapters and m_testquestioncount.
			JSONObject mainObject = new JSONObject("{\"OneMulu\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("OneMulu");
			
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			Map<String, Object> map;
			
			//遍历节
			for(int i=0;i<JsonArray.length();i++){
				JSONObject tmpJson = (JSONObject) JsonArray.opt(i); 
				map = new HashMap<String, Object>();
				map.put("m_id", tmpJson.getString("m_id").trim());//节目录
				map.put("m_chapters", tmpJson.getString("m_chapters").trim());//标题
				map.put("m_testquestioncount", tmpJson.getString("m_testquestioncount").trim());//题目数量
				list.add(map);
			}
			
			return list;
		} catch (JSONException e) {
			MyLog.e("Error!", "解析目录ID，城市ID，考试类型ID条件下的子目录数据错误！");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据目录ID解析子目录下的题目信息
	 * @param result
	 */
	public List<Map<String,Object>> parseTestqustionByMid(String result){
		try {
			// The list is created before parsing but returned only on full success; any failure
			// discards it and the method yields null.
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			
			JSONObject mainObject = new JSONObject("{\"TestQuestion\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("TestQuestion");
			
			Map<String, Object> map;
			
			//遍历所有题目
			for(int i=0;i<JsonArray.length();i++){
				JSONObject tmpJson = (JSONObject) JsonArray.opt(i); 
				map = new HashMap<String, Object>();
				map.put("q_id", tmpJson.getString("q_id").trim());//题ID
				map.put("q_question", tmpJson.getString("q_question").trim());//问题
				map.put("q_A", tmpJson.getString("q_A").trim());//A
				map.put("q_B", tmpJson.getString("q_B").trim());//B
				map.put("q_C", tmpJson.getString("q_C").trim());//C
				map.put("q_D", tmpJson.getString("q_D").trim());//D
				map.put("q_rightanswer", tmpJson.getString("q_rightanswer").trim());//正确答案
				map.put("q_analyze", tmpJson.getString("q_analyze").trim());//解析
				// After trimming, every full-width colon ： is replaced by an ASCII colon, so a
				// value such as a：b becomes a:b.
				map.put("q_pic", tmpJson.getString("q_pic").trim().replace('：', ':'));//题目图片
				map.put("q_mid", tmpJson.getString("q_mid").trim());//所属目录
				map.put("q_zhonglei", tmpJson.getString("q_zhonglei").trim());//所属考试类型
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			MyLog.e("Error!", "解析目录ID、城市ID、考试类型ID条件下的题目信息数据错误！");
			e.printStackTrace();
		}
		return null;
		
	}
	
	
	/**
	 * 解析根据ID获取的单个题目信息
	 * @param result
	 */
	public List<Map<String,Object>> parseTestqustionById(String result){
		try {
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			
			// Field handling is identical to parseTestqustionByMid; even a response meant to hold
			// one question arrives as an array, and every element in it is returned.
			JSONObject mainObject = new JSONObject("{\"OneTestQuestion\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("OneTestQuestion");
			
			Map<String, Object> map;
			
			//遍历所有题目
			for(int i=0;i<JsonArray.length();i++){
				JSONObject tmpJson = (JSONObject) JsonArray.opt(i); 
				map = new HashMap<String, Object>();
				map.put("q_id", tmpJson.getString("q_id").trim());//题ID
				map.put("q_question", tmpJson.getString("q_question").trim());//问题
				map.put("q_A", tmpJson.getString("q_A").trim());//A
				map.put("q_B", tmpJson.getString("q_B").trim());//B
				map.put("q_C", tmpJson.getString("q_C").trim());//C
				map.put("q_D", tmpJson.getString("q_D").trim());//D
				map.put("q_rightanswer", tmpJson.getString("q_rightanswer").trim());//正确答案
				map.put("q_analyze", tmpJson.getString("q_analyze").trim());//解析
				map.put("q_pic", tmpJson.getString("q_pic").trim().replace('：', ':'));//题目图片
				map.put("q_mid", tmpJson.getString("q_mid").trim());//所属目录
				map.put("q_zhonglei", tmpJson.getString("q_zhonglei").trim());//所属考试类型
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			MyLog.e("Error!", "解析题目ID、城市ID、考试类型ID条件下的单个题目数据错误！");
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * 解析全真模拟考试的100道题目信息
	 * @param result
	 */
	public List<Map<String,Object>> parseExamTestqustion(String result){
		try {
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			
			// The wrapper key begins with a digit, which is legal because JSON object keys are
			// plain strings; the method returns however many elements the array holds, with no
			// check on the count.
			JSONObject mainObject = new JSONObject("{\"100TestQuestion\":"+result+"}");
			JSONArray JsonArray = mainObject.getJSONArray("100TestQuestion");
			
			Map<String, Object> map;
			
			//遍历所有题目
			for(int i=0;i<JsonArray.length();i++){
				JSONObject tmpJson = (JSONObject) JsonArray.opt(i); 
				map = new HashMap<String, Object>();
				map.put("q_id", tmpJson.getString("q_id").trim());//题ID
				map.put("q_question", tmpJson.getString("q_question").trim());//问题
				map.put("q_A", tmpJson.getString("q_A").trim());//A
				map.put("q_B", tmpJson.getString("q_B").trim());//B
				map.put("q_C", tmpJson.getString("q_C").trim());//C
				map.put("q_D", tmpJson.getString("q_D").trim());//D
				map.put("q_rightanswer", tmpJson.getString("q_rightanswer").trim());//正确答案
				map.put("q_analyze", tmpJson.getString("q_analyze").trim());//解析
				map.put("q_pic", tmpJson.getString("q_pic").trim().replace('：', ':'));//题目图片
				map.put("q_mid", tmpJson.getString("q_mid").trim());//所属目录
				map.put("q_zhonglei", tmpJson.getString("q_zhonglei").trim());//所属考试类型
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			MyLog.e("Error!", "解析城市ID、考试类型ID条件下的全真模拟题目100题信息数据错误！");
			e.printStackTrace();
		}
		return null;
		
	}
}
