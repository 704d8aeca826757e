/*
 * Sends user requests to a remote web service (login, profile and password changes, check codes,
 * registration, third-party login) through blocking methods that each return a status String. Each
 * blocking method has an overload that runs it on a new Thread and posts that String to a Handler
 * as Message.obj. The blocking methods build a parameter map, call WebServieUtil.invoke or
 * HttpsUtil.HttpsPost, and report a null or blank reply as "网络异常". On success several of them
 * write the user through ZhongYueDBHelper and also update the shared AppSession.nowUser, so the
 * session map and the local row change together. The registration methods then call
 * GetUserIdByUsername on the same background thread.
 */
package com.torvovik.zhongyue.bll;

import android.os.Handler;
import android.os.Message;

import com.torvovik.zhongyue.JSonParse.QQinfoPares;
import com.torvovik.zhongyue.JSonParse.SinaPares;
import com.torvovik.zhongyue.JSonParse.UserPares;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.http.HttpsUtil;
import com.torvovik.zhongyue.webservice.WebServieUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录
 * 
 * 
 */
public class UserBll {
	
	
	/**
	 * 网络请求数据
	 * @param dbHelper
	 * @param username 用户名
	 * @param password 密码
	 * @return
	 */
	public String getUser(ZhongYueDBHelper dbHelper,String username,String password) {
		String flag="";
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("username", username);
		map.put("password", password);
		String response=WebServieUtil.invoke("http://api.app.example/","GetUserByUsernameAndPassword", "https://api.app.example/UserWS.asmx", map);
		// A null or blank reply becomes the fixed text "网络异常"; other code compares against this
		// exact string, as addUser does with the result of GetUserIdByUsername.
		if(response==null||response.trim().length()==0){
			flag="网络异常";
		}else{
			flag=response;
			// Any '[' in the reply counts as success: the reply and dbHelper go to
			// UserPares.parseJsonMulti and "成功" is returned instead of the reply. Any other
			// non-blank reply, such as a server message, is returned unchanged.
			if(response.indexOf("[")!=-1){//密码正确！
				UserPares userParess=new UserPares();
				userParess.parseJsonMulti(dbHelper,response);
				flag="成功";
			}	
		}
		
		return flag;
	}
	
	/**
	 * 开启线程
	 * @param handler
	 * @param dbHelper
	 * @param username 用户名
	 * @param password 密码
	 */
	public void getUser(final Handler handler,final ZhongYueDBHelper dbHelper,final String username, final String password) {
		// Runs the blocking getUser on a fresh thread so the network call stays off the caller's
		// thread. The result reaches the handler's thread as msg.obj with what=10, the same code
		// posted by updataUser, updataPswd and getCheckCode, so a handler shared among them cannot
		// tell those replies apart by what.
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result=getUser(dbHelper, username, password);
				Message msg=new Message();
				msg.what=10;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	

	
	/**
	 * 网络请求数据
	 * @param dbHelper
	 * @param userId 用户名id
	 * @param name 真实姓名
	 * @param tel 电话
	 * @return
	 */
	public String updataUser(ZhongYueDBHelper dbHelper,String userId, String name, String tel) {
		String flag="";
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("realname", name);
		map.put("phone", tel);
		String response=WebServieUtil.invoke("http://api.app.example/","UpdateUserRealnameAndPhoneByUserId", "http://api.app.example/UserWS.asmx", map);
		if(response==null||response.trim().length()==0){
			flag="网络异常";
		}else{
			// Only a reply containing "修改成功" changes local state: the session map gets the new
			// name and tel, then the same two values are written to the row for userId.
			if(response.indexOf("修改成功")!=-1){//写入本地数据库
				AppSession.nowUser.put("name", name);
				AppSession.nowUser.put("tel", tel);
				// The request has already been sent, so map is cleared and reused; without the
				// clear, the userId, realname and phone keys would also be passed to
				// updataUserRecords.
				map.clear();
				map.put("name", name);
				map.put("tel", tel);
				dbHelper.updataUserRecords(userId, map);
			}
			// Takes the text between the first comma and the first ']': for the reply "[1, abc]"
			// the comma is at 2, so the start is 4, den is 7 and the result is "abc". Without any
			// ']' the whole reply is returned. updataPswd, getCheckCode, addUser and AddUserByQQ
			// repeat this extraction.
			int den=response.indexOf("]");
			flag=den==-1?response:response.substring(response.indexOf(",")+2, den);
		}
		return flag;
	}
	/**
	 * 开启线程
	 * @param handler
	 * @param dbHelper
	 * @param userId 用户名id
	 * @param name 真实姓名
	 * @param tel 电话
	 */
	public void updataUser(final Handler handler,final ZhongYueDBHelper dbHelper,final String userId, final String name, final String tel) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result=updataUser(dbHelper,userId, name, tel);
				Message msg=new Message();
				msg.what=10;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 网络请求数据
	 * @param userId 用户id
	 * @param password 密码
	 * @param newpassword 新密码
	 * @return
	 */
	public String updataPswd(String userId,String password,String newpassword) {
		String flag="";
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("password", password);
		map.put("newpassword", newpassword);
		String response=WebServieUtil.invoke("http://api.app.example/","UpdatePassword", "https://api.app.example/UserWS.asmx", map);
		if(response==null||response.trim().length()==0){
			flag="网络异常";
		}else{
			// The reply is not checked for a success marker, and no local state changes; only the
			// extracted text is returned, and the caller reads the outcome from it.
			int den=response.indexOf("]");
			flag=den==-1?response:response.substring(response.indexOf(",")+2, den);
		}
		return flag;
	}
	/**
	 * 开启线程
	 * @param handler
	 * @param userId 用户id
	 * @param password 密码
	 * @param newpassword 新密码
	 */
	public void updataPswd(final Handler handler,final String userId,final String password,final String newpassword) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result=updataPswd(userId, password, newpassword);
				Message msg=new Message();
				msg.what=10;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 网络请求数据
	 * @param mobile 手机号
	 * @return
	 */
	public String getCheckCode(String mobile) {
		String flag="";
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("mobile", mobile);
		String response=WebServieUtil.invoke("http://api.app.example/","SendCheckCode", "http://api.app.example/UserWS.asmx", map);
		if(response==null||response.trim().length()==0){
			flag="网络异常";
		}else{
			int den=response.indexOf("]");
			flag=den==-1?response:response.substring(response.indexOf(",")+2, den);
		}
		return flag;
	}
	/**
	 * 开启线程
	 * @param handler
	 * @param mobile 手机号
	 */
	public void getCheckCode(final Handler handler,final String mobile) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result=getCheckCode(mobile);
				Message msg=new Message();
				msg.what=10;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * 网络请求数据
	 * @param dbHelper 本地数据库操作类
	 * @param username 用户名 手机号码
	 * @param password 密码
	 * @param mobile 手机号码
	 * @param checkCode 验证码
	 * @return
	 */
	public String addUser(ZhongYueDBHelper dbHelper,String username,String password,String mobile,String checkCode) {
		String flag="";
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("username", username);
		map.put("password", password);
		map.put("mobile", mobile);
		map.put("checkCode", checkCode);
		String response=WebServieUtil.invoke("http://api.app.example/","AddUser", "https://api.app.example/UserWS.asmx", map);
		if(response==null||response.trim().length()==0){
			flag="网络异常";
		}else{
			// Success is detected only by "添加成功" in the reply. Only then is the new id fetched, by
			// a second blocking call on this same thread.
			if(response.indexOf("添加成功")!=-1){//注册成功
				String userId=GetUserIdByUsername(username);
				// An id of "0" or "-1" returns a fixed message at once, skipping both the local
				// save and the reply extraction below.
				if(userId.equals("0")){
					return "没有权限";
				}else if(userId.equals("-1")){
					return "注册失败";
				}
				// The map carries all twelve columns of the user table defined in
				// DataConstantInterface. Only the id, user name and phone are filled from the
				// call, u_state is "1" and the rest are empty strings, so the inserted row leaves
				// no column unset.
				Map<String, Object> user=new HashMap<String, Object>();
				user.put("u_id", userId);
				user.put("u_name", username);
				user.put("m_pn", mobile);
				user.put("name", "");
				user.put("tel", "");
				user.put("t_access_token", "");
				user.put("t_open_id", "");
				user.put("sina_access_token", "");
				user.put("u_state", "1");
				user.put("u_t", "");
				user.put("u_tt", "");
				user.put("u_ttt", "");
				// GetUserIdByUsername returns "网络异常" for a blank reply. In that case the session
				// and database are left as they were, but the add's own reply is still extracted
				// and returned.
				if(!userId.equals("网络异常")){//未取到用户ID时不保存
					AppSession.nowUser=user;
					dbHelper.insertUserRecords(user);
				}
			}
			int den=response.indexOf("]");
			flag=den==-1?response:response.substring(response.indexOf(",")+2, den);
		}
		return flag;
	}
	/**
	 * 开启线程
	 * @param handler
	 * @param dbHelper
	 * @param username 用户名 手机号码
	 * @param password 密码
	 * @param mobile 手机号码
	 * @param checkCode 验证码
	 */
	public void addUser(final Handler handler,final ZhongYueDBHelper dbHelper,final String username, final String password, final String mobile, final String checkCode) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result=addUser(dbHelper,username, password, mobile,checkCode);
				Message msg=new Message();
				// This wrapper and all those after it post what=11 rather than 10.
				msg.what=11;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 网络请求数据
	 * @param username 用户名 手机号码
	 * @return
	 */
	public String GetUserIdByUsername(String username) {
		String flag="";
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("username", username);
		String response=WebServieUtil.invoke("http://api.app.example/","GetUserIdByUsername", "http://api.app.example/UserWS.asmx", map);
		if(response==null||response.trim().length()==0){
			flag="网络异常";
		}else{
			// Any non-blank reply is returned as is, so callers get the id text itself or the "0"
			// and "-1" values that the registration methods turn into fixed messages.
			flag=response;
		}
		return flag;
	}
	/**
	 * 开启线程
	 * @param handler
	 * @param username 用户名
	 */
	public void GetUserIdByUsername(final Handler handler,final String username) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result=GetUserIdByUsername(username);
				Message msg=new Message();
				msg.what=11;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * 网络请求数据
	 * @param dbHelper 本地数据库操作类
	 * @param httpurl 获取QQ OpenId url
	 * @return
	 */
	public String GetUserByQQOpenId(ZhongYueDBHelper dbHelper,String httpurl) {
		String flag="";
		Map<String,Object> map=new HashMap<String, Object>();
		//1.获取QQ OpenId
		String response=getOpenId(httpurl);
		// Here the reply must contain both '{' and '}' to go on; null or any reply lacking either
		// brace counts as "网络异常".
		if(response==null||response.indexOf("{")==-1||response.indexOf("}")==-1){
			flag="网络异常";
		}else{
			QQinfoPares qQinfoPares=new QQinfoPares();
			// Only the text from the first '{' through the first '}' is parsed, so text wrapped
			// around the object is dropped; for x({"a":1}) the parsed part is {"a":1}.
			qQinfoPares.parseJsonMulti(response.substring(response.indexOf("{"), response.indexOf("}")+1));
			// After parsing, the shared AppSession.Code is read and only 0 goes on. The id sent
			// next comes from AppSession.QQ_OpenId, not from this method's reply.
			if(AppSession.Code==0){//QQ OpenId
				map.put("QQOpenId", AppSession.QQ_OpenId);
				String response1=WebServieUtil.invoke("http://api.app.example/","GetUserByQQOpenId", "http://api.app.example/UserWS.asmx", map);
				if(response1==null||response1.trim().length()==0){
					flag="网络异常";
				}else{
					flag=response1;
					// A reply without "没有该用户" is stored through UserPares and turned into "成功"; a
					// reply containing it is returned unchanged.
					if(response1.indexOf("没有该用户")==-1){//该用户之前有登录过
						//用户信息写入本地数据库
						UserPares userParess=new UserPares();
						userParess.parseJsonMulti(dbHelper,response1);
						flag="成功";
					}
				}
			}else{
				flag="网络异常";
			}
		}
		return flag;
	}
	/**
	 * 获取QQ OpenId
	 * @param httpurl 请求路径
	 * @return
	 */
	public String getOpenId(String httpurl){
		// Passes a null body and returns HttpsUtil's reply untouched; GetUserByQQOpenId does the
		// checks on it.
		String response=HttpsUtil.HttpsPost(httpurl,null);
		return response;
	}
	/**
	 * 开启线程
	 * @param handler
	 * @param dbHelper
	 * @param httpurl 获取QQ OpenId url
	 */
	public void GetUserByQQOpenId(final Handler handler,final ZhongYueDBHelper dbHelper,final String httpurl) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result=GetUserByQQOpenId(dbHelper, httpurl);
				Message msg=new Message();
				msg.what=11;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * 网络请求数据
	 * @param dbHelper 本地数据库操作类
	 * @param username 用户名 手机号码
	 * @param password 密码
	 * @param mobile 手机号码
	 * @param checkCode 验证码
	 * @return
	 */
	public String AddUserByQQ(ZhongYueDBHelper dbHelper,String username,String password,String mobile,String checkCode) {
		String flag="";
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("username", username);
		map.put("password", password);
		map.put("mobile", mobile);
		map.put("checkCode", checkCode);
		// The key sent is "opendId", and its value is whatever AppSession.QQ_OpenId holds when
		// this runs, so that field has to be set before this call.
		map.put("opendId", AppSession.QQ_OpenId);
		String response=WebServieUtil.invoke("http://api.app.example/","AddUserByQQ", "https://api.app.example/UserWS.asmx", map);
		if(response==null||response.trim().length()==0){
			flag="网络异常";
		}else{
			if(response.indexOf("添加成功")!=-1){//注册成功
				String userId=GetUserIdByUsername(username);
				if(userId.equals("0")){
					return "没有权限";
				}else if(userId.equals("-1")){
					return "注册失败";
				}
				Map<String, Object> user=new HashMap<String, Object>();
				user.put("u_id", userId);
				user.put("u_name", username);
				user.put("m_pn", mobile);
				user.put("name", "");
				user.put("tel", "");
				user.put("t_access_token", "");
				user.put("t_open_id", "");
				user.put("sina_access_token", "");
				user.put("u_state", "1");
				user.put("u_t", "");
				user.put("u_tt", "");
				user.put("u_ttt", "");
				if(!userId.equals("网络异常")){//未取到用户ID时不保存
					AppSession.nowUser=user;
					dbHelper.insertUserRecords(user);
				}
				// Reached after a successful add unless the id was "0" or "-1", including when the
				// id text is "网络异常". A later AddUserByQQ then sends null unless the field is set
				// again.
				AppSession.QQ_OpenId=null;
			}
			int den=response.indexOf("]");
			flag=den==-1?response:response.substring(response.indexOf(",")+2, den);
		}
		return flag;
	}
	
	/**
	 * 开启线程
	 * @param handler
	 * @param dbHelper
	 * @param username 用户名 手机号码
	 * @param password 密码
	 * @param mobile 手机号码
	 * @param checkCode 验证码
	 */
	public void AddUserByQQ(final Handler handler,final ZhongYueDBHelper dbHelper,final String username, final String password, final String mobile, final String checkCode) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result=AddUserByQQ(dbHelper,username, password, mobile,checkCode);
				Message msg=new Message();
				msg.what=11;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 网络请求数据
	 * @param dbHelper
	 * @param url
	 * @return
	 */
	public String sinaWeiBoLogin(ZhongYueDBHelper dbHelper,String url) {	
		String flag="";
		// Posts an empty-string body, where getOpenId passes null.
		String response=HttpsUtil.HttpsPost(url,"");
		if(response==null||response.trim().length()==0){
			flag="网络异常";
		}else{
			SinaPares sinaPares=new SinaPares();
			sinaPares.parseJsonMulti(response);
			// Only when AppSession.Code is 0 after parsing is the value in
			// AppSession.XINLANG_ACCESS_TOKEN stored as sina_access_token in the session user.
			if(AppSession.Code==0){//sina信息获取成功
				//更改本地数据库
				AppSession.nowUser.put("sina_access_token", AppSession.XINLANG_ACCESS_TOKEN);
				// Needs AppSession.nowUser to be set and to hold u_id. The whole session map, not
				// just the token, is written to that user's row.
				dbHelper.updataUserRecords(AppSession.nowUser.get("u_id").toString(), AppSession.nowUser);
				flag="成功";
			}else{
				flag="网络异常";
			}
		}
		return flag;
	}

	/**
	 * 开启线程
	 * @param handler
	 * @param dbHelper
	 * @param url
	 */
	public void sinaWeiBoLogin(final Handler handler,final ZhongYueDBHelper dbHelper,final String url) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String result=sinaWeiBoLogin(dbHelper, url);
				Message msg=new Message();
				msg.what=11;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
}
