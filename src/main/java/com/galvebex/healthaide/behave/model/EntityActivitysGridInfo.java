/*
 * Parses the grid of pictures shown above the feed. After the cn status check, each object in
 * data.entrysImages becomes one EntityActivitysGridInfo carrying its id and images string, in the
 * array's order.
 */
package com.galvebex.healthaide.behave.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (五大类 - 主页)瀑布流之上的宫格图
 * 
 */
public class EntityActivitysGridInfo extends JsonParserBase {

	
	private static final long serialVersionUID = 1L;

	public int id;
	public String images;   // 图片地址
	
	/**
	 * 解析 (五大类 - 主页)瀑布流的宫格图
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<EntityActivitysGridInfo> parseGridInfo(final String jsonString) throws Exception{
		JSONObject jo = new JSONObject(jsonString);
		int cn = jo.getInt("cn");
		// Any non-zero cn stops parsing and uses the server's message as the exception text. On
		// success, an empty entrysImages array gives an empty list.
		if (cn != 0) {
			throw new JSONException(jo.getString("message"));
		}

		List<EntityActivitysGridInfo> datas = new ArrayList<EntityActivitysGridInfo>();

		JSONObject jobjData = jo.getJSONObject("data");
		JSONArray jArray = jobjData.getJSONArray("entrysImages");
		for (int i = 0, lenI = jArray.length(); i < lenI; i++) {
			JSONObject json = jArray.getJSONObject(i);
			
			EntityActivitysGridInfo obj = new EntityActivitysGridInfo();
			obj.id = JsonParserBase.getInt(json, "id");
			obj.images = JsonParserBase.getString(json, "images");
			
			datas.add(obj);
		}
		
		return datas;
	}
}
