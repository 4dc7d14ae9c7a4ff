/*
 * One week of a training plan with its days, parsed from and written to JSON whose "list" array
 * holds the day objects handled by ItemMakePlanDay.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMakePlanWeek extends JsonParserBase {

	private static final long serialVersionUID = 5702946591064315388L;

	public String title = "";
	public String description = "";
	public List<ItemMakePlanDay> days = new ArrayList<>();

	/**
	 * The week, day and stage parsers each require "list", so a missing array at any depth fails
	 * the whole plan parse with a JSONException; "explain" fills description.
	 */
	public static ItemMakePlanWeek parserPlanWeek(String string, boolean isFullParser) throws Exception {

		JSONObject jsonObject;
		if (isFullParser) {
			jsonObject = new JSONObject(string);
			int cn = jsonObject.getInt("cn");
			if (cn != 0) {
				throw new JSONException(jsonObject.getString("message"));
			}

			jsonObject = jsonObject.getJSONObject("data");
		} else {
			jsonObject = new JSONObject(string);
		}

		ItemMakePlanWeek week = new ItemMakePlanWeek();
		week.title = getString(jsonObject, "title");
		week.description = getString(jsonObject, "explain");
		JSONArray jsonDays = jsonObject.getJSONArray("list");

		week.days.clear();
		for (int j = 0; j < jsonDays.length(); j++) {
			String day = jsonDays.getJSONObject(j).toString();
			ItemMakePlanDay itemDay = ItemMakePlanDay.parserPlanDay(day, false);
			week.days.add(itemDay);
		}

		return week;
	}

	/**
	 * Writes days in list order, so each day's position in "list" matches its index in the days
	 * list.
	 */
	public static JSONObject compoundPlanWeek(ItemMakePlanWeek week) throws Exception {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("title", week.title);
		jsonObject.put("explain", week.description);
		JSONArray jsonDays = new JSONArray();
		for (int j = 0; j < week.days.size(); j++) {
			JSONObject day = ItemMakePlanDay.compoundPlanDay(week.days.get(j));
			jsonDays.put(day);
		}
		jsonObject.put("list", jsonDays);

		return jsonObject;
	}

}
