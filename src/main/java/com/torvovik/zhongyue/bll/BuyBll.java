/*
 * Fetches group-buy lists and details and places group-buy orders through WebServieUtil.invoke,
 * turning each raw reply into a status string. Each private worker checks the reply and parses
 * bracketed data with BuyParse into the public fields. For lists and details it also attaches a
 * downloaded Bitmap under the "bitmap" key. Each public overload runs its worker on a new thread
 * and posts only the status string to the Handler as msg.obj, so the handler should read the
 * fields only after a success message arrives.
 */
package com.torvovik.zhongyue.bll;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.torvovik.zhongyue.JSonParse.BuyParse;
import com.torvovik.zhongyue.util.BPUtil;
import com.torvovik.zhongyue.webservice.WebServieUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 业务逻辑类
 *
 */
public class BuyBll {
	/**
	 * Total record count reported by the parser for the last list query; it is set even when the
	 * parsed list turns out empty.
	 */
	public int totalRecords;
	
	/**
	 * Rows of the last list query, each a map with keys such as "t_picurl" plus the added
	 * "bitmap"; reassigned whenever a reply passes the bracket checks.
	 */
	public List<Map<String, Object>> mResultList;
	
	/**
	 * Written by both GetTuanById and AddTuanOrder, so it holds whichever of the two finished
	 * last.
	 */
	public Map<String, Object> mResultMap;
	
	/***
	 * 根据条件获取团购列表
	 * @param cityId
	 * @param carTypeId
	 * @param orderType
	 * @param orderAscOrDesc
	 * @param currPage
	 */
	private String GetTuanByCondition(int cityId, int carTypeId, int orderType, int orderAscOrDesc, int currPage) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cityId", cityId);
		map.put("carTypeId", carTypeId);
		map.put("orderType", orderType);
		map.put("orderAscOrDesc", orderAscOrDesc);
		map.put("currPage", currPage);
		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"GetTuanByCondition",
				"http://api.example/TuanWS.asmx",				
				map);
		
		if (result == null || result.equals("") ) {
			result = "网络异常";
			return result;
		}
		
		// Replies with no '[' anywhere are server text and pass through as is; a reply with '['
		// but no '[[' is not a list: exactly "[anyType{}, 0]" means nothing matched, anything else
		// means the page is past the last item.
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
		
		BuyParse buyParse = new BuyParse();
		mResultList = buyParse.parseTuanByCondition(result);
		totalRecords = buyParse.mTotalNum;
		
		if (mResultList == null || mResultList.size() <= 0) {
			result = "数据格式出错";
			return result;
		}
		
		// Downloads each row's picture one after another on the calling thread, so the call lasts
		// as long as all downloads together.
		for (int i = 0; i < mResultList.size(); i++) {
			Bitmap bt = BPUtil.getBitmapFromURL(mResultList.get(i).get("t_picurl").toString());
			mResultList.get(i).put("bitmap", bt);
		}
		
		result = "成功";
		
		return result;
	}
	
	public void GetTuanByCondition(final Handler handler, final int cityId, final int carTypeId, final int orderType, final int orderAscOrDesc, final int currPage) {
		new Thread(){   
            public void run() {   
            	String result = GetTuanByCondition(cityId, carTypeId, orderType, orderAscOrDesc, currPage);
				
                //发送   
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
                super.run();
            }
		}.start();
	}	
	
	/***
	 * 根据Id获取团购详细信息
	 * @param tuanId
	 */
	private String GetTuanById(int tuanId) {	
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tuanId", tuanId);
		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"GetTuanById",
				"http://api.example/TuanWS.asmx",				
				map);
		
		if (result == null || result.equals("")) {
			result = "网络异常";
			return result;
		}
		
		// Unlike the list query, only replies starting with '[' are parsed; the bare "anyType{}"
		// reply becomes the not-found message and other text passes through unchanged.
		if (result.startsWith("[") == false) {
			if (result.equals("anyType{}"))
			{
				result = "该团购信息不存在！";
			}
			
			return result;
		}
		
		BuyParse buyParse = new BuyParse();
		mResultMap = buyParse.parseTuanById(result);
		if (mResultMap == null) {
			result = "数据格式出错";
			return result;
		}
		
		Bitmap bt = BPUtil.getBitmapFromURL(mResultMap.get("t_picurl").toString());
		mResultMap.put("bitmap", bt);
		
		result = "成功";
		
		return result;
	}
	
	public void GetTuanById(final Handler handler, final int tuanId) {
		new Thread(){   
            public void run() {   
            	String result = GetTuanById(tuanId);
				
                //发送   
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
                super.run();
            }
		}.start();
	}	
	
	/***
	 * 团购下单
	 * @param tuanId
	 * @param name
	 * @param num
	 * @param contact
	 */
	private String AddTuanOrder(int tuanId, String name, int num, String contact) {	
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tuanId", tuanId);
		map.put("name", name);
		map.put("num", num);
		map.put("contact", contact);
		
		String result = null;
		result = WebServieUtil.invoke(
				"http://api.example/",
				"AddTuanOrder",
				"http://api.example/TuanWS.asmx",				
				map);
		
		if (result == null || result.equals("")) {
			result = "网络异常";
			return result;
		}
		
		// Any reply not starting with '[' reaches the handler unchanged; a parsed order overwrites
		// the detail map left by GetTuanById.
		if (result.startsWith("[") == false) {
			return result;
		}
		
		BuyParse buyParse = new BuyParse();
		mResultMap = buyParse.parseAddedTuanOrder(result);
		if (mResultMap == null) {
			result = "数据格式错误";
			return result;
		}
		
		result = "成功";
		
		return result;
	}
	
	public void AddTuanOrder(final Handler handler, final int tuanId, final String name, final int num, final String contact) {
		new Thread(){   
            public void run() {   
            	String result = AddTuanOrder(tuanId, name, num, contact);
				
                //发送   
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
                super.run();
            }
		}.start();
	}
}
