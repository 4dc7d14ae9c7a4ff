/*
 * One class serves four kinds of entries, each parsed by its own static method from a JSON array
 * into a list in array order. Each parser fills a different subset of the shared fields and leaves
 * the rest at defaults. The plain list sets avatar and link, and the trainer list sets
 * Trainingavatar, realname and link. The syllabus list sets the course fields plus the coach's
 * nickname, and the check-in list sets checkweekday and day. ItemHomeMainNewFitness chooses the
 * parser by section type.
 */
package com.galvebex.healthaide.newfitness.modle;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemNewFitness extends JsonParserBase {
	
	public String avatar;
	public String realname;
	public String link;
	public String image;
	public String title;
	public String url;
	public String type;
	public int duration;
	public int courseType;
	public int difficulty;
	public int isGroup;
	public int status;
	public int isSyllabus;
	/**
	 * weekday and checkweekday both come from the JSON key "weekday". weekday is set by the
	 * syllabus parser and checkweekday by the check-in parser, so code reading an item must use
	 * the field that matches its kind.
	 */
	public int weekday;
	public int checkweekday;
	public int statusRight;
	public String startTime;
	public String endTime;
	public String day;
	public String dayTime;
	public int id;

	public String nickname;

	/**
	 * Trainer avatars land here rather than in avatar, so avatar stays null on items from
	 * parserItemTaining.
	 */
	public String Trainingavatar;
	public static List<ItemNewFitness> parserItemNewFitness(JSONArray array) throws JSONException {
		List<ItemNewFitness> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			ItemNewFitness item = new ItemNewFitness();
			JSONObject jsonObject = array.getJSONObject(i);
			item.avatar = getString(jsonObject , "avatar");
			item.link = getString(jsonObject,"link");
			items.add(item);
		}
		return items;

	}
	
	public static List<ItemNewFitness> parserItemTaining(JSONArray array) throws JSONException {
		List<ItemNewFitness> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			ItemNewFitness item = new ItemNewFitness();
			JSONObject jsonObject = array.getJSONObject(i);
			item.Trainingavatar = getString(jsonObject , "avatar");
			item.realname = getString(jsonObject, "realname");
			item.link = getString(jsonObject , "link");
			items.add(item);
		}
		return items;

	}
	
	public static List<ItemNewFitness> parserItemTodayLeague(JSONArray array) throws JSONException {
		List<ItemNewFitness> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			ItemNewFitness item = new ItemNewFitness();
			JSONObject jsonObject = array.getJSONObject(i);
			item.id = getInt(jsonObject ,"id");
			item.courseType = getInt(jsonObject,"courseType");
			item.duration = getInt(jsonObject,"duration");
			item.difficulty = getInt(jsonObject,"difficulty");
			item.weekday = getInt(jsonObject, "weekday");
			item.isSyllabus = getInt(jsonObject,"isSyllabus");
			item.isGroup = getInt(jsonObject , "isGroup");
			item.status = getInt(jsonObject,"status");
			item.statusRight = getInt(jsonObject , "statusRight");
			// The nickname comes from a nested coach object inside each syllabus entry, not from
			// the entry itself.
			JSONObject coach = getJSONObject(jsonObject, "coach");
			item.nickname = getString(coach,"nickname");
			item.title = getString(jsonObject , "title");
			item.startTime = getString(jsonObject,"startTime");
			item.endTime = getString(jsonObject , "endTime");
			item.dayTime = getString(jsonObject , "dayTime");
			item.url = getString(jsonObject , "url");
			item.type = getString(jsonObject , "type");
			item.image = getString(jsonObject , "image");
			items.add(item);
		}
		return items;
		
	}
	
	public static List<ItemNewFitness> parserItemCheack(JSONArray array) throws JSONException {
		List<ItemNewFitness> items = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			ItemNewFitness item = new ItemNewFitness();
			JSONObject jsonObject = array.getJSONObject(i);
			// Stored in checkweekday so check-in days stay apart from the syllabus weekday field.
			item.checkweekday  = getInt(jsonObject , "weekday");
			item.day = getString(jsonObject,"day");
			items.add(item);
		}
		return items;
		
	}

}
