/*
 * Parses the author's note shown at the top of the question page. After the cn status check it
 * reads title and content, plus the tag's text, from data.quesiton into one EntityQuestionTop. The
 * id and text fields keep their defaults.
 */
package com.galvebex.healthaide.behave.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (五大类 - 在此纠结吧)顶部作者语实体
 * 
 */
public class EntityQuestionTop extends JsonParserBase {

	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String content;
	public String text;  //  标签 - 文本内容
	
	public EntityTagInfo tag;
	
	/**
	 * 解析 (五大类 - 在此纠结吧)顶部作者语
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static EntityQuestionTop parseQusetionTop(final String jsonString) throws Exception{
		JSONObject jo = new JSONObject(jsonString);
		int cn = jo.getInt("cn");
		if (cn != 0) {
			throw new JSONException(jo.getString("message"));
		}
		
		EntityQuestionTop obj = new EntityQuestionTop();
		
		JSONObject jobjData = jo.getJSONObject("data");
		// The key is read exactly as quesiton, so the reply must carry that key or getJSONObject
		// throws.
		JSONObject json = jobjData.getJSONObject("quesiton");
		
		obj.title = JsonParserBase.getString(json, "title");
		obj.content = JsonParserBase.getString(json, "content");
		
		JSONObject jobTag = json.getJSONObject("tag");
		if (jobTag != null) {
			EntityTagInfo tag = new EntityTagInfo();
			tag.text = JsonParserBase.getString(jobTag, "text");
			
			obj.tag = tag;
		}
		
		return obj;
	}
}
