/*
 * Parses the home page note list. After the cn status check, each object in data.questions becomes
 * an EntityQuestion holding id, title, the two answer counts and a tag that holds only its text.
 * The content field is not filled here, and the tag's color stays unset.
 */
package com.galvebex.healthaide.behave.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (五大类 - 主页)小纸条实体类
 * 
 */
public class EntityQuestion extends JsonParserBase {
	
	private static final long serialVersionUID = 1L;
	
	public int id;
	public int upAnswerCount;
	public int answerCount;
	
	public String title;
	public String content;
	
	public EntityTagInfo tag;
	
	
	/**
	 * 解析 (五大类 - 主页)小纸条
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static List<EntityQuestion> parseQuestion(final String jsonString) throws Exception{
		JSONObject jo = new JSONObject(jsonString);
		int cn = jo.getInt("cn");
		if (cn != 0) {
			// A non-zero cn throws, with the server message as the exception text.
			throw new JSONException(jo.getString("message"));
		}
		
		List<EntityQuestion> datas = new ArrayList<EntityQuestion>();
		
		JSONObject jobjData = jo.getJSONObject("data");
		JSONArray jArray = jobjData.getJSONArray("questions");
		
		for (int i = 0, lenI = jArray.length(); i < lenI; i++) {
			JSONObject json = jArray.getJSONObject(i);
			
			EntityQuestion obj = new EntityQuestion();
			obj.id = JsonParserBase.getInt(json, "id");
			obj.title = JsonParserBase.getString(json, "title");
			obj.upAnswerCount = JsonParserBase.getInt(json, "upAnswerCount");
			obj.answerCount = JsonParserBase.getInt(json, "answerCount");
			
			// Each question needs a tag object: getJSONObject throws a JSONException if it is
			// missing or not an object, and that aborts the whole list.
			JSONObject jobTag = json.getJSONObject("tag");
			if (jobTag != null) {
				EntityTagInfo tag = new EntityTagInfo();
				tag.text = JsonParserBase.getString(jobTag, "text");
		
				obj.tag = tag;
			}
			
			datas.add(obj);
		}
		
		return datas;
	}
}
