/*
 * Models the membership home screen as a root ItemMyMemberShip. Its myMemberShipContents holds one
 * child per "list" entry, and its myMemberShipHeaders holds the "header" counters. It follows the
 * ItemMyCoach pattern, but stores "count" as a to-do count and has no permission flag.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMyMemberShip extends JsonParserBase {
	//我的会员上图类型
	public String memberShipType;
	
	//待办信息个数
	public int memberShipTodoCount;
	
	//会员信息标签名
	public String memberShipName;
	
	//会员信息描述
	public String memberShipDesc;
	
	//图片 Url
	public String memberShipImgUrl;

	//跳转链接
	public String memberShipLink;
	
	//------ 顶部部分
	public List<ItemMyDirectorHeader> myMemberShipHeaders;
	
	//------ 下方部分
	public List<ItemMyMemberShip> myMemberShipContents;

	/**
	 * "list" is read through the base-class helper, but "header" uses org.json's getJSONArray,
	 * which throws JSONException when the key is missing. A response without "header" therefore
	 * fails the whole parse.
	 */
	public static ItemMyMemberShip parserMemberShipData(
			JSONObject mainObject) throws JSONException {
		ItemMyMemberShip result = new ItemMyMemberShip();

		JSONArray todoJsonArray = getJSONArray(mainObject, "list");
		List<ItemMyMemberShip> myMainContents = new ArrayList<ItemMyMemberShip>();
		for (int i = 0; i < todoJsonArray.length(); i++) {
			// Children are full ItemMyMemberShip objects whose own two list fields stay null.
			ItemMyMemberShip myMemberShipItem = new ItemMyMemberShip();
			JSONObject todoJsonObject = todoJsonArray.getJSONObject(i);
			myMemberShipItem.memberShipType = getString(todoJsonObject, "type");
			myMemberShipItem.memberShipName = getString(todoJsonObject, "name");
			myMemberShipItem.memberShipDesc = getString(todoJsonObject, "desc");
			myMemberShipItem.memberShipImgUrl = getString(todoJsonObject, "img");
			// "count" is the number of pending to-dos for this entry.
			myMemberShipItem.memberShipTodoCount = getInt(todoJsonObject, "count");
			myMemberShipItem.memberShipLink = getString(todoJsonObject, "link");
			
			myMainContents.add(myMemberShipItem);
		}
		result.myMemberShipContents = myMainContents;

		JSONArray mainHeaderJsonObject = mainObject.getJSONArray("header");
		List<ItemMyDirectorHeader> myMainHeaders = new ArrayList<ItemMyDirectorHeader>();
		for (int i = 0; i < mainHeaderJsonObject.length(); i++) {
			JSONObject myMainHeadreJsonObject = mainHeaderJsonObject
					.getJSONObject(i);
			ItemMyDirectorHeader myMainHeaderItem = new ItemMyDirectorHeader();
			myMainHeaderItem.myDirectorHeaderName = getString(
					myMainHeadreJsonObject, "name");
			myMainHeaderItem.myDirectorHeaderCount = getInt(
					myMainHeadreJsonObject, "count");
			myMainHeaderItem.myDirectorHeaderType = getString(
					myMainHeadreJsonObject, "type");
			myMainHeaders.add(myMainHeaderItem);
		}
		result.myMemberShipHeaders = myMainHeaders;

		return result;
	}
}
