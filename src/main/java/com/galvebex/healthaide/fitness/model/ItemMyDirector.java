/*
 * Models the supervisor home screen in the same way as ItemMyCoach: a root ItemMyDirector holds
 * child entries parsed from "list" and header counters parsed from "header". Here both sections
 * are optional. A missing key leaves the matching list null, while an empty array gives an empty
 * list. Entries carry no count or permission fields.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMyDirector extends JsonParserBase {
	
	//--------后台配置项 类型
	public String type;
	
	//--------后台配置项 名称
	public String name;
	
	//--------后台配置项 图片
	public String image;
	
	//--------后台配置项 link(后期用这个跳转到相关页面)
	public String link;
	
	//--------后台配置项 状态
	public String desc;
	
	//--------主管下会员卡上方部分数据
	public List<ItemMyDirectorHeader> myDirectorHeaders;  
	
	//--------主管下方下方事项
	public List<ItemMyDirector> myDirectorContents;
	
	
	/**
	 * Never returns null. An object with neither key still gives a root whose two lists are null,
	 * so callers must null-check each list.
	 */
	public static ItemMyDirector parserMyDirectorData(JSONObject mainObject) throws JSONException{
		ItemMyDirector result = new ItemMyDirector();

		//--------获取主管中部数据
		if(mainObject.has("list")){
			List<ItemMyDirector> mainMiddle = new ArrayList<ItemMyDirector>();
			JSONArray mainMiddleListJsonObject = mainObject.getJSONArray("list");

			for(int i=0;i<mainMiddleListJsonObject.length();i++){
				JSONObject mainMiddleJsonObject = mainMiddleListJsonObject.getJSONObject(i);
				// Each child is a full ItemMyDirector, but its own myDirectorContents and
				// myDirectorHeaders stay null.
				ItemMyDirector mainMiddleItem = new ItemMyDirector();
				mainMiddleItem.type = getString(mainMiddleJsonObject, "type");
				mainMiddleItem.name = getString(mainMiddleJsonObject, "name");
				mainMiddleItem.image = getString(mainMiddleJsonObject, "img");	
				mainMiddleItem.link = getString(mainMiddleJsonObject, "link");
				mainMiddleItem.desc = getString(mainMiddleJsonObject, "desc");
				
				mainMiddle.add(mainMiddleItem);
			}
			result.myDirectorContents = mainMiddle;
		}

		//--------获取主管顶部数据
		if(mainObject.has("header")){
			JSONArray mainHeaderJsonObject = mainObject.getJSONArray("header");
			List<ItemMyDirectorHeader> myMainHeaders = new ArrayList<ItemMyDirectorHeader>();
			for (int i = 0; i < mainHeaderJsonObject.length(); i++) {
				JSONObject myDirectorHeadreJsonObject = mainHeaderJsonObject
						.getJSONObject(i);
				// Header entries reuse ItemMyDirectorHeader, which the coach and membership
				// parsers also fill from the same three keys.
				ItemMyDirectorHeader myDirectorHeaderItem = new ItemMyDirectorHeader();
				myDirectorHeaderItem.myDirectorHeaderName = getString(
						myDirectorHeadreJsonObject, "name");
				myDirectorHeaderItem.myDirectorHeaderCount = getInt(
						myDirectorHeadreJsonObject, "count");
				myDirectorHeaderItem.myDirectorHeaderType = getString(
						myDirectorHeadreJsonObject, "type");
				myMainHeaders.add(myDirectorHeaderItem);
			}
			result.myDirectorHeaders = myMainHeaders;
		}

		return result;
	}
	
}
