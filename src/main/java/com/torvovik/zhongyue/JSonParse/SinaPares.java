/*
 * Reads access_token from a single JSON object into AppSession, recording success as
 * AppSession.Code 0 and any parse failure as -1.
 */
package com.torvovik.zhongyue.JSonParse;

import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.util.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaPares
{
	
	public void parseJsonMulti(String strResult)
	{
		try
		{
			// The brackets make the single object text a one-element array so opt(0) returns it;
			// Code is set only after the token is stored, so 0 means the token was read.
			JSONObject mainJsonObject = new JSONObject("{\"sinainfo\":["+strResult+"]}");
			JSONArray jsonObjs = mainJsonObject.getJSONArray("sinainfo");
			JSONObject jsonObj =(JSONObject)jsonObjs.opt(0);
			AppSession.XINLANG_ACCESS_TOKEN = jsonObj.getString("access_token");
			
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
