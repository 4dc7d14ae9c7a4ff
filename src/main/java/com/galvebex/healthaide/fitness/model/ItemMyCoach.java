/*
 * Models the coach home screen as a root ItemMyCoach. Its myCoachContents holds one child
 * ItemMyCoach per "list" entry, and its myCoachHeaders holds the "header" counters as
 * ItemMyDirectorHeader items. The same class serves as both container and entry, so the root's own
 * scalar fields stay unset and each child's two lists stay null.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMyCoach extends JsonParserBase {
	
	//--------是否还有新信息
	public int unReadCount;
	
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
	
	//--------教练顶部信息
	public List<ItemMyDirectorHeader> myCoachHeaders; 
	
	//--------教练是否有权限添加会员（卡销售逻辑）
	public boolean canAdd;
	
	//--------教练主题中部 信息
	public List<ItemMyCoach> myCoachContents;
	
	/**
	 * Both sections are required. "header" is read with org.json's getJSONArray, which throws
	 * JSONException when the key is missing, and the method then returns nothing even though
	 * "list" was already parsed.
	 */
	public static ItemMyCoach parserData(JSONObject mainObject) throws JSONException{
		ItemMyCoach resutl = new ItemMyCoach();
		
		List<ItemMyCoach> coachMiddle = new ArrayList<ItemMyCoach>();
		
		JSONArray coachMiddleListJsonObject = getJSONArray(mainObject,"list");

		for(int i=0;i<coachMiddleListJsonObject.length();i++){
			JSONObject coachMiddleJsonObject = coachMiddleListJsonObject.getJSONObject(i);
			
			ItemMyCoach coachMiddleItem = new ItemMyCoach();
			coachMiddleItem.type = getString(coachMiddleJsonObject, "type");
			coachMiddleItem.name = getString(coachMiddleJsonObject, "name");
			coachMiddleItem.image = getString(coachMiddleJsonObject, "img");	
			coachMiddleItem.link = getString(coachMiddleJsonObject, "link");
			coachMiddleItem.desc = getString(coachMiddleJsonObject, "desc");
			// "count" holds the unread count shown for this entry.
			coachMiddleItem.unReadCount = getInt(coachMiddleJsonObject, "count");
			// 控制教练权限
			if (coachMiddleJsonObject.has("auth")) {
				coachMiddleItem.canAdd = getInt(coachMiddleJsonObject, "auth") == 1;
			} else {
				coachMiddleItem.canAdd = true;
			}
			
			coachMiddle.add(coachMiddleItem);
		}
		resutl.myCoachContents = coachMiddle;
		
		JSONArray coachHeaderJsonObject = mainObject.getJSONArray("header");
		List<ItemMyDirectorHeader> myMainHeaders = new ArrayList<ItemMyDirectorHeader>();
		for (int i = 0; i < coachHeaderJsonObject.length(); i++) {
			JSONObject myCoachHeadreJsonObject = coachHeaderJsonObject.getJSONObject(i);
			ItemMyDirectorHeader myCoachHeaderItem = new ItemMyDirectorHeader();
			myCoachHeaderItem.myDirectorHeaderName = getString(myCoachHeadreJsonObject,"name");
			myCoachHeaderItem.myDirectorHeaderCount = getInt(myCoachHeadreJsonObject, "count");
			myCoachHeaderItem.myDirectorHeaderType = getString(myCoachHeadreJsonObject, "type");
			myMainHeaders.add(myCoachHeaderItem);
		}
		resutl.myCoachHeaders = myMainHeaders;
		
		return resutl;
	}
	
}
