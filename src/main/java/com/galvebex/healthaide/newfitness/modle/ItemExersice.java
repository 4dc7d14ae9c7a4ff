/*
 * Holds one entry of the "activity" array inside type-7 sections parsed by ItemHomeMainNewFitness.
 * parserItemExercise turns that array into a list of these entries in array order. Of the many
 * public fields, the parser fills only cover, type and url, so on parsed items the rest stay at
 * Java defaults (null or 0).
 */
package com.galvebex.healthaide.newfitness.modle;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemExersice extends JsonParserBase {
	public String key;
	public String value;
	public String title;
	public int sort;
	public String type;
	public String weChatSubscription;
	public int isShowInWechat;
	public int hidden;
	public String editPwd;
	public String levels;
	public String description;
	public int appAdd;
	public int shareAdd;
	public String cover;
	public int status;
	public String url;
	public int buyTimes;
	public String prize;
	public String odds;
	public String content;
	public String quantity;
	public int showProb;
	public int number;
	public int winNumber;
	public int appLock;
	public int lotteryNumber;
	public int lotteryType;
	public String param;
	public String money;
	public String password;
	public String icon;
	public int id;
	public int insertTime;
	public String weChatGroup;
	public int used;
	public int total_fee;
	
	
	
	/**
	 * Builds one item per array element, and an empty array yields an empty list. If an element is
	 * not a JSON object, getJSONObject throws JSONException, which escapes and discards the partly
	 * built list.
	 */
	public static List<ItemExersice> parserItemExercise(JSONArray array) throws JSONException{
		List<ItemExersice> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			ItemExersice item = new ItemExersice();
			JSONObject jsonObject = array.getJSONObject(i);
			item.cover = getString(jsonObject , "cover");
			item.type = getString(jsonObject , "type");
			item.url = getString(jsonObject , "url");
			items.add(item);
		}
		return items;
		
	}
}
