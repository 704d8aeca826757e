/*
 * Reads client_id and openid from a single JSON object into AppSession and sets AppSession.Code to
 * 0 on success or -1 on any parse failure.
 */
package com.torvovik.zhongyue.JSonParse;

import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.util.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQinfoPares
{
	
	public void parseJsonMulti(String strResult)
	{
		try
		{
			// The brackets make the single object text a one-element array, so opt(0) returns it;
			// fields are stored in order, so if openid is missing QQ_Client_Id is already updated
			// while Code becomes -1.
			JSONObject mainJsonObject = new JSONObject("{\"qqinfo\":["+strResult+"]}");
			JSONArray jsonObjs = mainJsonObject.getJSONArray("qqinfo");
			JSONObject jsonObj =(JSONObject)jsonObjs.opt(0);
			AppSession.QQ_Client_Id = jsonObj.getString("client_id");
			AppSession.QQ_OpenId = jsonObj.getString("openid");
			
			AppSession.Code = 0;
			
		}
		catch (JSONException e)
		{
			AppSession.Code = -1;
			MyLog.e("Json Pares","Jsons parse error !");
			e.printStackTrace();
			return;
		}
		
	
	}
	
		
		
}
