/*
 * Takes the first user object from a JSON array reply. It then inserts that user as a new local
 * record, or updates the stored record found by uid. In both cases the record map becomes
 * AppSession.nowUser. A JSONException is only logged, so the database and session keep their
 * earlier state.
 */
package com.torvovik.zhongyue.JSonParse;

import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.util.MyLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPares {

	private List<Map<String, Object>> resList = null;

	public void parseJsonMulti(ZhongYueDBHelper zydh, String strResult) {
		try {
			String jsons = "{" + "\"user\":" + strResult + "}";
			JSONObject object = new JSONObject(jsons);
			JSONArray jsonObjs = object.getJSONArray("user");
			JSONObject jsonObj = (JSONObject) jsonObjs.opt(0);

			// All five fields are read before any write, so a missing field throws before the
			// database or session is touched.
			String id = jsonObj.getString("uid").trim();
			String username = jsonObj.getString("username").trim();
			String mobile = jsonObj.getString("mobile").trim();
			String realname = jsonObj.getString("realname").trim();
			String phone = jsonObj.getString("phone").trim();
			
			// 根据uid判断是否存在这个人的数据
			resList = zydh.selectUserRecords(id);
			// A null result counts as no stored user; a new record is built with empty token
			// fields and u_state "1".
			if (resList == null) {
				Map<String, Object> insertMsg = new HashMap<String, Object>();
				
				insertMsg.put("u_id", id);
				insertMsg.put("u_name", username);
				insertMsg.put("m_pn", mobile);
				insertMsg.put("name", realname);
				insertMsg.put("tel", phone);
				insertMsg.put("t_access_token", "");
				insertMsg.put("t_open_id", "");
				insertMsg.put("sina_access_token", "");
				insertMsg.put("u_state", "1");
				insertMsg.put("u_t", "");
				insertMsg.put("u_tt", "");
				insertMsg.put("u_ttt", "");
				
				AppSession.nowUser = insertMsg;
				zydh.insertUserRecords(insertMsg);
			} else {
				// 更新信息
				Map<String, Object> map = resList.get(0);
				map.put("u_name", username);
				map.put("m_pn", mobile);
				map.put("name", realname);
				map.put("tel", phone);
				map.put("u_state", "1");
				
				AppSession.nowUser = map;
				zydh.updataUserRecords(id,map);
			}
		} catch (JSONException e) {
			MyLog.e("Json Pares", "Jsons parse error !");
			e.printStackTrace();
		}

	}

}
