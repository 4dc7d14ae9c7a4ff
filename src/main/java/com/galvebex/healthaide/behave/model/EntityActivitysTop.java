/*
 * Parses the carousel reply into a single EntityActivitysTop: once cn is zero, id, title, content,
 * image and url are read from the data.activity object.
 */
package com.galvebex.healthaide.behave.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 五大类 -- > 轮播图 实体
 * 
 */
public class EntityActivitysTop extends JsonParserBase {

	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String content;
	public String image;
	public String url;
	
	
	
	/**
	 * 解析五大类 -- > 轮播图
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static EntityActivitysTop parseActivitysTop(final String jsonString) throws Exception{
		JSONObject jo = new JSONObject(jsonString);
		int cn = jo.getInt("cn");
		if (cn != 0) {
			// A non-zero cn throws before the object is built, so no half-filled result is
			// returned.
			throw new JSONException(jo.getString("message"));
		}
		
		EntityActivitysTop obj = new EntityActivitysTop();
		
		JSONObject jobjData = jo.getJSONObject("data");
		// data.activity must be a JSON object; org.json's getJSONObject throws if it is missing or
		// of another type.
		JSONObject json = jobjData.getJSONObject("activity");
		
		obj.id = JsonParserBase.getInt(json, "id");
		obj.title = JsonParserBase.getString(json, "title");
		obj.content = JsonParserBase.getString(json, "content");
		obj.image = JsonParserBase.getString(json, "image");
		obj.url = JsonParserBase.getString(json, "url");
		
		return obj;
	}
}
