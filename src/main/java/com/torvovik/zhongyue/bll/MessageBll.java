/*
 * Wraps three calls to the message SOAP service: a page of messages for a device sign, one
 * message's details, and the count of new messages. Each public overload starts a new thread, runs
 * the matching private call and posts its status string as msg.obj to the given Handler. Parsed
 * data is left in the public fields mResultList, mResultMap and mTotal, and the receiver reads
 * them once the message arrives. The private methods turn the raw reply into a status text: the
 * network-error text for a null or empty reply, "成功" after a good parse, and fixed texts for known
 * empty-reply shapes.
 */
package com.torvovik.zhongyue.bll;

import android.os.Handler;
import android.os.Message;

import com.torvovik.zhongyue.JSonParse.MessageParse;
import com.torvovik.zhongyue.webservice.WebServieUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBll {
	/**
	 * Rows of the last parsed message page; reassigned only when a reply containing "[[" is
	 * parsed, so an empty or last-page reply leaves the previous page here.
	 */
	public List<Map<String, Object>> mResultList;
	public Map<String,Object> mResultMap;
	public int mTotal;

	private String GetMessageByMobilesign(String mobilesign,int currPage) {
		Map<String, Object> rpc = new HashMap<String, Object>();
		rpc.put("mobilesign", mobilesign);
		rpc.put("currPage", currPage);
		String url = "http://api.drivingschool.example/";
		String methodName = "GetMessageByMobilesign";
		String SOAP_ACTION = "http://api.drivingschool.example/MessageWs.asmx";
		String result = WebServieUtil.invoke(url, methodName, SOAP_ACTION, rpc);
		if(result==null||result.equals("")){
			result = "网络异常";
		}else{
			// Reply shapes: text containing "[[" is a list to parse; text with "[" but no "[[" is
			// either exactly "[anyType{}, 0]" (no unread messages) or any other bracketed text,
			// treated as the last page; text without "[" is returned unchanged, except
			// "anyType{}", which becomes an empty string.
			if(result.indexOf("[")!=-1){
				if(result.indexOf("[[")!=-1){
					MessageParse messageParse = new MessageParse();
					mResultList = messageParse.parseMessageByMobilesign(result);
					if(mResultList!=null&&mResultList.size()>0){
						result = "成功";
					}else{
						result = "数据格式出错";
					}
				}else{
					if(result.equals("[anyType{}, 0]")){
						result = "您没有未读的消息！";
					}else{
						result = "已是最后一项";
					}
					
				}
			}else{
				if(result.equals("anyType{}")){
					result = "";
				}
				
			}
		}
		return result;
	}

	/**
	 * mResultList is assigned inside the worker thread before sendMessage, so the handler can read
	 * it when the message is delivered.
	 */
	public void GetMessageByMobilesign(final Handler handler,final String mobilesign,final int currPage) {
		new Thread(){
			@Override
			public void run() {
				String result = GetMessageByMobilesign(mobilesign,currPage);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
				super.run();
			}
		}.start();
	}
	
	private String GetMessageDetailsById(String mobilesign,int id){
		Map<String,Object> rpc = new HashMap<String,Object>();
		rpc.put("mobilesign",mobilesign);
		rpc.put("id", id);
		String url = "http://api.drivingschool.example/";
		String methodName = "GetMessageDetailsById";
		String SOAP_ACTION = "http://api.drivingschool.example/MessageWs.asmx";
		String result = WebServieUtil.invoke(url, methodName, SOAP_ACTION, rpc);
		if(result==null||result.equals("")){
			result = "网络异常";
		}else{
			// Only a reply that begins with "[" is parsed; any other text apart from "anyType{}"
			// goes back to the caller unchanged.
			if(result.startsWith("[")){
				MessageParse messageParse = new MessageParse();
				mResultMap = messageParse.parseMessageDetailsById(result);
				if(mResultMap==null){
					result = "数据格式错误！";
				}else{
					result = "成功";
				}
				
			}else{
				if(result.equals("anyType{}")){
					result = "该信息不存在";
				}
			}
		}
		return result;
	}
	
	public void GetMessageDetailsById(final Handler handler,final String mobilesign,final int id) {
		new Thread() {
			@Override
			public void run() {
				String result = GetMessageDetailsById(mobilesign,id);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
				super.run();
			}
		}.start();

	}
	
	
	private String GetNewCountByMobileSign(String mobilesign){
		Map<String,Object> rpc = new HashMap<String,Object>();
		rpc.put("mobilesign", mobilesign);
		String url = "http://api.drivingschool.example/";
		String methodName = "GetNewCountByMobileSign";
		String SOAP_ACTION = "http://api.drivingschool.example/MessageWs.asmx";
		String result = WebServieUtil.invoke(url, methodName, SOAP_ACTION, rpc);
		if(result==null||result.equals("")){
			result = "网络异常";
		}else{
			try {
				// mTotal is set before the code checks, so -1 and -2 also end up in mTotal. For
				// example, reply "5" gives mTotal 5 and "成功", and "0" gives mTotal 0 and the
				// no-new-messages text. A non-integer reply such as "5 " returns the format-error
				// text early and leaves mTotal unchanged.
				mTotal = Integer.parseInt(result);
			} catch (Exception e) {
				e.printStackTrace();
				return "数据格式错误！";
			}
			if(result.equals("-1")){
				result = "没有权限";
			}else if(result.equals("-2")){
				result = "手机标识格式不正确";
			}else if(result.equals("0")){
				result = "没有新消息";
			}else{
				result = "成功";
			}
		}
		return result;
	}
	
	/**
	 * Same thread-and-Handler pattern as the other overloads; mTotal is ready when the message
	 * arrives.
	 */
	public void GetNewCountByMobileSign(final Handler handler,final String mobilesign) {
		new Thread(){
			@Override
			public void run() {
				String result = GetNewCountByMobileSign(mobilesign);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
				super.run();
			}
			
		}.start();
	}

}
