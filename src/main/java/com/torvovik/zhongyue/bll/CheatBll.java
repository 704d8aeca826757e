/*
 * Loads tip lists and single tip details through WebServieUtil.invoke and parses bracketed replies
 * with CheatPares into itemList or cheatDetailMap. Both String methods are public and blocking;
 * their Handler overloads run them on a new thread and post the status string as msg.obj, after
 * which the handler can read the matching field.
 */
package com.torvovik.zhongyue.bll;

import android.os.Handler;
import android.os.Message;

import com.torvovik.zhongyue.JSonParse.CheatPares;
import com.torvovik.zhongyue.webservice.WebServieUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * cheat 业务逻辑
 *
 */
public class CheatBll {
	/**
	 * Rows of the last list query; cleared and replaced only once a reply passes the bracket
	 * checks.
	 */
	public List<Map<String, Object>> itemList = null;
	public Map<String, Object> cheatDetailMap = null;
	/**
	 * 获取秘笈列表
	 * 
	 * @param cityId
	 * @param carTypeId
	 * @param cheatsTypeId
	 * @param currPage
	 */
	public String GetCheatsByTypeId(String cityId, String carTypeId, int cheatsTypeId, int currPage) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cityId",cityId);
		map.put("carTypeId",carTypeId);
		map.put("cheatsTypeId", String.valueOf(cheatsTypeId));
		map.put("currPage", currPage);
		
		String result = null;
		result = WebServieUtil.invoke("http://api.example/",
				"GetCheatsByTypeId",
				"http://api.example/CheatsWs.asmx", map);
		
		// Because of trim(), a whitespace-only reply also counts as network failure here.
		if (result == null || result.trim().length() == 0) {
			result = "网络异常";
			return result;
		}
		
		// Same rule as the group-buy list: no '[' is server text, and '[' without '[[' is either
		// the empty-result marker "[anyType{}, 0]" or the past-last-page case.
		if (result.indexOf("[") == -1) {
			return result;
		} else if (result.indexOf("[[") == -1) {
			if (result.equals("[anyType{}, 0]"))
			{
				result = "未查到符合条件的结果，请重新输入。";
			} else {
				result = "已是最后一项";
			}
			return result;
		}
		
		// Empties the old list object before replacing it, so an adapter still bound to that
		// object shows no rows; the early returns above leave it untouched.
		if (itemList != null) {
			itemList.clear();
			itemList = null;
		}
		
		CheatPares cheatPares = new CheatPares();
		itemList = cheatPares.parseCheatforList(result);
		
		if (itemList == null || itemList.size() <= 0) {
			result = "数据格式出错";
			return result;
		}

		result = "成功";

		return result;
	}

	/**
	 * 获取秘笈列表
	 * 
	 * @param handler
	 * @param cityId
	 * @param carTypeId
	 * @param cheatsTypeId
	 * @param currPage
	 */
	public void GetCheatsByTypeId(final Handler handler, final String cityId, final String carTypeId, 
			final int cheatsTypeId, final int currPage) {
		new Thread() {
			@Override
			public void run() {
				super.run();

				String result = GetCheatsByTypeId(cityId, carTypeId, cheatsTypeId, currPage);

				// 发送
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}	

	/**
	 * 获取秘笈详情
	 * 
	 * @param cheatsId
	 */
	public String GetCheatsById(String cheatsId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cheatsId", cheatsId);
		
		String result = WebServieUtil.invoke(
				"http://api.example/",
				"GetCheatsById",
				"http://api.example/CheatsWs.asmx", map);
		
		
		// Here a null reply means network failure but a blank one means no result, whereas the
		// list query treats both as network failure.
		if (result == null) {
			result = "网络异常";
			return result;
		} 
			
		if (result.trim().length() == 0) {
			result = "未查到符合条件的结果，请重新输入。";
			return result;
		}
		
		if (result.indexOf("[") == -1) {
			return result;
		}
		
		CheatPares cheatPares = new CheatPares();
		cheatDetailMap = cheatPares.parseCheatDetail(result);
		
		if (cheatDetailMap == null) {
			result = "数据格式出错";
			return result;
		}
		
		result = "成功";
		
		return result;
	}
	
	/**
	 * 获取秘笈详情
	 * @param handler
	 * @param cheatsId
	 */
	public void GetCheatsById(final Handler handler, final String cheatsId) {
		new Thread() {
			@Override
			public void run() {
				super.run();

				String result = GetCheatsById(cheatsId);
				
				// 发送
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

}
