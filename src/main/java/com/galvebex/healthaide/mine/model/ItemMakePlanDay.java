/*
 * One day of a training plan, holding its stages and lock status, with JSON conversion that
 * delegates each stage to ItemMakePlanStage.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMakePlanDay extends JsonParserBase {

	private static final long serialVersionUID = -401243401015034823L;

	public String title = "";
	public String description = "";
	public List<ItemMakePlanStage> stages = new ArrayList<>();
	/**
	 * weekIndex, dayIndex and password are neither parsed nor written by this class's JSON
	 * methods.
	 */
	public int weekIndex;
	public int dayIndex;

	/**
	 * 0进行中　1已完成　２未开始
	 */
	public int isLocked;
	/**
	 * 训练计划详情密码
	 */
	public String password = "";

	/**
	 * Unlike ItemMakePlan's optional "loop", "list" is read with getJSONArray directly, so day
	 * JSON without it throws a JSONException; isLocked comes from "lockStatus".
	 */
	public static ItemMakePlanDay parserPlanDay(String string, boolean isFullParser) throws Exception {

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

		ItemMakePlanDay day = new ItemMakePlanDay();
		day.title = getString(jsonObject, "title");
		day.description = getString(jsonObject, "explain");
		day.isLocked = getInt(jsonObject, "lockStatus");
		JSONArray jsonStages = jsonObject.getJSONArray("list");

		day.stages = new ArrayList<>();
		for (int j = 0; j < jsonStages.length(); j++) {
			String stage = jsonStages.getJSONObject(j).toString();
			ItemMakePlanStage itemMakePlanStage = ItemMakePlanStage.parserPlanStage(stage, false);
			day.stages.add(itemMakePlanStage);
		}

		return day;
	}

	/**
	 * Writes only title, explain, lockStatus and list, so a day passed through this and
	 * parserPlanDay loses weekIndex, dayIndex and password.
	 */
	public static JSONObject compoundPlanDay(ItemMakePlanDay day) throws Exception {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("title", day.title);
		jsonObject.put("explain", day.description);
		jsonObject.put("lockStatus", day.isLocked);

		JSONArray jsonStages = new JSONArray();
		for (int j = 0; j < day.stages.size(); j++) {
			JSONObject stage = ItemMakePlanStage.compoundPlanStage(day.stages.get(j));
			jsonStages.put(stage);
		}
		jsonObject.put("list", jsonStages);

		return jsonObject;
	}
	
}
