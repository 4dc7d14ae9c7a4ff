/*
 * Parses a list of typed sections. Each input element carries an int type and a data object, and
 * parserNewFitness copies only the keys that type uses. Types 2, 4, 5 and 6 hand an inner array to
 * the matching ItemNewFitness parser and keep the result in list. Type 7 uses ItemExersice and
 * fills arrayList. The remaining types copy scalar values straight from data. One item is produced
 * per element, in order, so callers must read fields according to type.
 */
package com.galvebex.healthaide.newfitness.modle;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemHomeMainNewFitness extends JsonParserBase {
	public int maleNums;
	public int femaleNums;
	public int type;
	public int height;
	public String background;
	public String temp;
	public String rh;
	public String pm;
	public int id;
	public String phone;
	public String name;
	public String introduce;
	public String logo;
	public int allCheckIn;	
	public String titleUrl;
	public String contentUrl;
	public String title;
	public String allLink;
	/**
	 * Filled from the data object's "logo" key for type 3, while the logo field itself is filled
	 * only for type 8.
	 */
	public String allavatar;
	public int allTime;
	public int ownTime;
	public String avatar;
	public String ownLink;
	public int allPerson;
	public JSONObject data;
	/**
	 * Shared by types 2, 4, 5 and 6, each filling it through a different ItemNewFitness parser, so
	 * which fields of the contained items are set depends on the section type.
	 */
	public List<ItemNewFitness> list;
	public int isEnabled;
	public List<ItemExersice> arrayList;
	
	public static List<ItemHomeMainNewFitness> parserNewFitness(JSONArray array) throws JSONException {
		List<ItemHomeMainNewFitness> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			ItemHomeMainNewFitness item = new ItemHomeMainNewFitness();
			JSONObject jsonObject = array.getJSONObject(i);
			// type is read first because it decides which keys of data are read below.
			item.type = getInt(jsonObject,"type");
			// For an unknown type such as 42, the switch falls to default and the item is still
			// added with only type set, every other field left at its default.
			switch (item.type) {
			case 1:
				JSONObject data1 = getJSONObject(jsonObject, "data");
				item.allPerson = getInt(data1,"allPerson");
				item.maleNums = getInt(data1,"maleNums");
				item.femaleNums = getInt(data1,"femaleNums");
				item.background = getString(data1,"background");
				item.temp = getString(data1,"temp");
				item.rh = getString(data1,"rh");
				item.pm = getString(data1,"pm");
				break;
			case 2:
				JSONObject data2 = getJSONObject(jsonObject, "data");
				JSONArray jsonArray = getJSONArray(data2, "userInfo");
				List<ItemNewFitness> fitnesses = ItemNewFitness.parserItemNewFitness(jsonArray);
				item.list = new ArrayList<ItemNewFitness>(fitnesses);
				break;
			case 3:
				JSONObject data3 = getJSONObject(jsonObject, "data");
				item.allTime = getInt(data3,"allTime");
				item.ownTime = getInt(data3,"ownTime");
				item.allavatar = getString(data3, "logo");
				item.avatar = getString(data3, "avatar");
				item.ownLink = getString(data3,"ownLink");
				item.allLink = getString(data3,"allLink");
				break;
			case 4:
				JSONObject data4 = getJSONObject(jsonObject, "data");
				JSONArray coach = getJSONArray(data4, "coach");
				List<ItemNewFitness> taining = ItemNewFitness.parserItemTaining(coach);
				item.list = new ArrayList<ItemNewFitness>(taining);
				break;
			case 5:
				JSONObject data5 = getJSONObject(jsonObject, "data");
				JSONArray jsonArray5 = getJSONArray(data5, "syllabus");
				List<ItemNewFitness> league = ItemNewFitness.parserItemTodayLeague(jsonArray5);
				item.list = new ArrayList<ItemNewFitness>(league);
				break;
			case 6:
				JSONObject data = getJSONObject(jsonObject, "data");
				JSONArray array2 = getJSONArray(data,"checkIn");
				List<ItemNewFitness> itemCheack = ItemNewFitness.parserItemCheack(array2);
				item.list = new ArrayList<ItemNewFitness>(itemCheack);
				// allCheckIn is read from the same data object that holds the checkIn array, not
				// from the array's elements.
				item.allCheckIn = getInt(data,"allCheckIn");
				break;
			case 7:
				JSONObject jsonObject2 = getJSONObject(jsonObject , "data");
				JSONArray jsonArray2 = getJSONArray(jsonObject2, "activity");
				List<ItemExersice> itemExersice = ItemExersice.parserItemExercise(jsonArray2);
				item.arrayList  = new ArrayList<ItemExersice>(itemExersice);
				break;
			case 8:
				JSONObject jsonObject3 = getJSONObject(jsonObject, "data");
				item.name = getString(jsonObject3,"name");
				item.introduce = getString(jsonObject3,"introduce");
				item.logo = getString(jsonObject3 ,"logo");
				item.phone = getString(jsonObject3 , "phone");
				item.id = getInt(jsonObject3,"id");
				break;
			case 9:
				JSONObject jsonObject4 = getJSONObject(jsonObject, "data");
				item.height = getInt(jsonObject4,"height");
				item.titleUrl = getString(jsonObject4 ,"titleUrl");
				item.contentUrl = getString(jsonObject4 , "contentUrl");
				// title is optional in type-9 data. When the key is absent it is not read, and
				// item.title stays null.
				if (jsonObject4.has("title")) {
					item.title = getString(jsonObject4,"title");
				}
				break;
			default:
				break;
			}
			items.add(item);
		}
		return items;

	}
	

}
