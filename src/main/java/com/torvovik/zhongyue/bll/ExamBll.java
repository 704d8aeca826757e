/*
 * Loads exam types, chapter lists and question sets through WebServieUtil.invoke and parses the
 * bracketed replies with ExamParse. Chapter and question results all land in the one shared
 * mResultList, and question rows get a downloaded Bitmap under "bitmap". The first three methods
 * are public and blocking with no Handler overload. The rest are private and reached through
 * overloads that run them on a new thread and post the status string as msg.obj.
 */
package com.torvovik.zhongyue.bll;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.torvovik.zhongyue.JSonParse.ExamParse;
import com.torvovik.zhongyue.util.BPUtil;
import com.torvovik.zhongyue.webservice.WebServieUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 考驾照业务逻辑
 *
 */
public class ExamBll {
	/**
	 * Shared by the chapter, sub-chapter and question queries; each call that reaches parsing
	 * replaces it, so read it only right after the matching success message.
	 */
	public List<Map<String, Object>> mResultList;
	
	/**
	 * Sends a null parameter map. Nothing from the parse is stored in this class; only the status
	 * string comes back.
	 */
	public String GetExamType() {		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"GetExamType",
				"http://api.example/ExamWS.asmx",				
				null);
		
		if (result == null|| result.equals("") ) {
			result = "网络异常";
			return result;
		}
		
		if (result.startsWith("[") == false) {
			return result;
		}
		
		ExamParse examParse = new ExamParse();
		examParse.parseAllExamType(result);
		
		result = "成功";
		
		return result;
	}
	
	/**
	 * Like GetExamType, it keeps nothing from the parse here and returns only the status string.
	 */
	public String GetExamTypeById(int tid) {	
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tid", tid);
		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"GetGetExamTypeById",
				"http://api.example/ExamWS.asmx",				
				map);
		
		if (result == null|| result.equals("") ) {
			result = "网络异常";
			return result;
		}
		
		if (result.startsWith("[") == false) {
			return result;
		}
		
		ExamParse examParse = new ExamParse();
		examParse.parseExamTypeById(result);
		
		result = "成功";
		
		return result;
	}
	
	/**
	 * Unlike the other question queries, an empty or null parse still reports success, so
	 * mResultList may then be null or empty; pictures are fetched only when rows exist.
	 */
	public String GetTestqustionById(int qid, int cityId, int examTypeId) {	
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("qid", qid);
		map.put("cityId", cityId);
		map.put("examTypeId", examTypeId);
		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"GetTestqustionById",
				"http://api.example/ExamWS.asmx",				
				map);
		
		if (result == null|| result.equals("") ) {
			result = "网络异常";
			return result;
		}
		
		if (result.startsWith("[") == false) {
			return result;
		}
		
		ExamParse examParse = new ExamParse();
		mResultList = examParse.parseTestqustionById(result);
		
		if (mResultList != null && mResultList.size() > 0) {
			for (int i = 0; i < mResultList.size(); i++) {
				// Each row's "q_pic" value is loaded into a Bitmap one after another on the
				// calling thread.
				Bitmap bt = BPUtil.getBitmapFromURL(mResultList.get(i).get("q_pic").toString());
				mResultList.get(i).put("bitmap", bt);
			}
		}
		
		result = "成功";
		
		return result;
	}
	
	private String GetMuluById(int mid, int cityId, int examTypeId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mid", mid);
		map.put("cityId", cityId);
		map.put("examTypeId", examTypeId);
		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"GetMuluById",
				"http://api.example/ExamWS.asmx",
				map);
		
		if (result == null || result.equals("")) {
			result = "网络异常";
			return result;
		}
		
		if (result.startsWith("[") == false) {
			// The bare "anyType{}" reply means the chosen exam area and vehicle type have no
			// chapter questions and becomes that user message; other text passes through.
			if (result.equals("anyType{}"))
				result = "您所选择的考区及车型下没有相应的章节练习试题，请重新选择！";
			return result;
		}
		
		ExamParse examParse = new ExamParse();
		mResultList = examParse.parseMuluById(result);
		
		// An empty list counts as a format error here, the same as null.
		if (mResultList == null || mResultList.size() == 0) {
			result = "数据格式错误";
			return result;
		}
		
		result = "成功";
		
		return result;
	}
	
	/**
	 * Runs the blocking fetch off the caller's thread; the handler gets only msg.obj, so it should
	 * take rows from mResultList after a success status.
	 */
	public void GetMuluById(final Handler handler, final int mid, final int cityId, final int examTypeId) {
		new Thread(){   
            public void run() {   
            	String result = GetMuluById(mid, cityId, examTypeId);
            	
                //发送   
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
                super.run();
            }
		}.start();
	}
	
	private String GetChildMuluById(int mid, int cityId, int examTypeId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mid", mid);
		map.put("cityId", cityId);
		map.put("examTypeId", examTypeId);
		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"GetChildMuluById",
				"http://api.example/ExamWS.asmx",
				map);
		
		if (result == null || result.equals("")) {
			result = "网络异常";
			return result;
		}
		
		// Same empty-reply rule and message as GetMuluById.
		if (result.startsWith("[") == false) {
			if (result.equals("anyType{}"))
				result = "您所选择的考区及车型下没有相应的章节练习试题，请重新选择！";
			return result;
		}
		
		ExamParse examParse = new ExamParse();
		mResultList = examParse.parseChildMuluById(result);
		
		if (mResultList == null || mResultList.size() <= 0) {
			result = "数据格式错误！";
			return result;
		}
		
		result = "成功";
		
		return result;
	}
	
	public void GetChildMuluById(final Handler handler, final int mid, final int cityId, final int examTypeId) {
		new Thread(){   
            public void run() {   
            	String result = GetChildMuluById(mid, cityId, examTypeId);
            	
                //发送   
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
                super.run();
            }
		}.start();
	}
	
	private String GetTestqustionByMid(int mid, int cityId, int examTypeId) {	
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mid", mid);
		map.put("cityId", cityId);
		map.put("examTypeId", examTypeId);
		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"GetTestqustionByMid",
				"http://api.example/ExamWS.asmx",				
				map);
		
		if (result == null|| result.equals("") ) {
			result = "网络异常";
			return result;
		}
		
		if (result.startsWith("[") == false) {
			if (result.equals("anyType{}"))
				result = "您所选择的考区及车型下没有相应的章节练习试题，请重新选择！";
			return result;
		}
		
		ExamParse examParse = new ExamParse();
		mResultList = examParse.parseTestqustionByMid(result);
		
		// Unlike GetTestqustionById, no rows is an error here, so the picture loop below always
		// has at least one row.
		if (mResultList == null || mResultList.size() <= 0) {
			result = "数据格式不正确！";
			return result;
		}
		
		for (int i = 0; i < mResultList.size(); i++) {
			Bitmap bt = BPUtil.getBitmapFromURL(mResultList.get(i).get("q_pic").toString());
			mResultList.get(i).put("bitmap", bt);
		}
		
		result = "成功";
		
		return result;
	}
	
	/**
	 * Started threads are not tracked, so with two quick calls the later finisher's rows stay in
	 * mResultList.
	 */
	public void GetTestqustionByMid(final Handler handler, final int mid, final int cityId, final int examTypeId) {
		new Thread(){   
            public void run() {   
            	String result = GetTestqustionByMid(mid, cityId, examTypeId);
				
                //发送   
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
                super.run();
            }
		}.start();
	}
	
	
	private String GetExamTestqustion(int cityId, int examTypeId) {	
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cityId", cityId);
		map.put("examTypeId", examTypeId);
		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"GetExamTestqustion",
				"http://api.example/ExamWS.asmx",				
				map);
		
		if (result == null|| result.equals("") ) {
			result = "网络异常";
			return result;
		}
		
		// An empty "anyType{}" reply becomes a plain empty-data message instead of the chapter
		// hint used above.
		if (result.startsWith("[") == false) {
			if (result.equals("anyType{}"))
				result = "返回数据为空！";
			return result;
		}
		
		ExamParse examParse = new ExamParse();
		mResultList = examParse.parseExamTestqustion(result);
		
		if (mResultList == null || mResultList.size() <= 0) {
			result = "数据格式不正确";
			return result;
		}
		
		// Every row gets its "q_pic" image before success is reported, so the handler finds the
		// pictures already loaded.
		for (int i = 0; i < mResultList.size(); i++) {
			Bitmap bt = BPUtil.getBitmapFromURL(mResultList.get(i).get("q_pic").toString());
			mResultList.get(i).put("bitmap", bt);
		}
		
		result = "成功";
		
		return result;
	}
	
	public void GetExamTestqustion(final Handler handler, final int cityId, final int examTypeId) {
		new Thread(){   
            public void run() {   
            	String result = GetExamTestqustion(cityId, examTypeId);
				
                //发送   
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
                super.run();
            }
		}.start();
	}
}
