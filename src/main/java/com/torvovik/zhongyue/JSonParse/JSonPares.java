/*
 * Parses a JSON array of city objects and requires each element to carry c_id and c_title, logging
 * and returning early if the text or any element fails to parse.
 */
package com.torvovik.zhongyue.JSonParse;

import com.torvovik.zhongyue.data.ZhongYueDBHelper;
import com.torvovik.zhongyue.util.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonPares
{
	
	public void parseJsonMulti(ZhongYueDBHelper dbManager,String strResult)
	{
		try
		{
			JSONObject mainJsonObject = new JSONObject("{\"citys\":"+strResult+"}");
			JSONArray jsonObjs = mainJsonObject.getJSONArray("citys");
			
			for(int i=0;i<jsonObjs.length();i++)
			{
				// getString throws JSONException on a missing key, so these reads stop the loop at
				// the first element lacking either field.
				JSONObject jsonObj =(JSONObject)jsonObjs.opt(i); 
				jsonObj.getString("c_id");
				jsonObj.getString("c_title");
			}
			
		}
		catch (JSONException e)
		{
			MyLog.e("Json Pares","Jsons parse error !");
			e.printStackTrace();
			return;
		}	
	}

		
	
}
