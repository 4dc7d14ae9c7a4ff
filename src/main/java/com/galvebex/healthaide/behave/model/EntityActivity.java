/*
 * Holds one waterfall-feed item and turns a server reply into a list of them. parseActivity checks
 * the reply's status code, then walks the data.activitys array. For each entry it copies id, title
 * and content, and hands the entry's JSON text to parseImagesGroup to get its fourImages list.
 * Only those four fields are filled by the parser; cover, logo, image, url, hot, moreType and
 * images keep their defaults.
 */
package com.galvebex.healthaide.behave.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 五大类 --> 瀑布流item 实体类
 * 
 */
public class EntityActivity extends JsonParserBase {
	
	private static final long serialVersionUID = 1L;
	
	public int id;
	
	public String title;
	
	public String content;
	public String cover;
	public String logo;
	public String image;
	public String url;
	public int hot;
	public int moreType;
	
	public List<String> images;
	public List<String> fourImages;
	
	/**
	 * 解析五大类 --> 瀑布流item
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<EntityActivity> parseActivity(final String jsonString) throws Exception{
		    JSONObject jo = new JSONObject(jsonString);
            int cn = jo.getInt("cn");
            // A non-zero cn means the request failed, and the server's message becomes the
            // JSONException text that callers read from getMessage(). If message itself is absent,
            // getString throws its own JSONException instead.
            if (cn != 0) {
                throw new JSONException(jo.getString("message"));
            }
            
            List<EntityActivity> datas = new ArrayList<EntityActivity>();
            
            JSONArray jArray = jo.getJSONObject("data").getJSONArray("activitys");
			for(int i = 0, lenI = jArray.length(); i < lenI; i++){
				JSONObject json = jArray.getJSONObject(i);
				// The entry is serialised back to a string and parsed again, so parseImagesGroup
				// sees only this item's object and reads its fourImages key.
				List<String> fourImages = EntityActivity.parseImagesGroup(json.toString());
				EntityActivity obj = new EntityActivity();
				obj.id = JsonParserBase.getInt(json, "id");
				obj.title = JsonParserBase.getString(json,"title");
				obj.content = JsonParserBase.getString(json,"content");
				obj.fourImages = fourImages;
				datas.add(obj);
			}
			return datas;
	}

	/**
	 * 解析五大类 --> 瀑布流item --> 四张图片
	 * 
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<String> parseImagesGroup(final String jsonString) throws Exception{
		JSONObject jo = new JSONObject(jsonString);
		List<String> images = new ArrayList<String> ();
		// Without a "fourImages" key the result is an empty list, never null.
		if(jo.has("fourImages")){
			JSONArray ja = jo.getJSONArray("fourImages");
			int length = ja.length();
			for(int i = 0; i < length; i++){
				String imageUrl = ja.getString(i);
				images.add(imageUrl);
			}
			return images;
		}
		return images;
	}
	
}
