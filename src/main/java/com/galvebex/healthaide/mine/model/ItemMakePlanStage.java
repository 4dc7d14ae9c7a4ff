/*
 * A titled group of plan actions, converted to and from a JSON object whose "list" array holds the
 * actions handled by ItemMakePlanAction.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMakePlanStage extends JsonParserBase {

	private static final long serialVersionUID = 5811988082898782196L;

	public String title = "";
	public List<ItemMakePlanAction> actions = new ArrayList<>();

	/**
	 * In full mode, a nonzero "cn" throws with the server message and data is the stage. "list" is
	 * required, so a stage without it throws, while an empty array gives a stage with no actions.
	 */
	public static ItemMakePlanStage parserPlanStage(String string, boolean isFullParser) throws Exception {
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

		ItemMakePlanStage stage = new ItemMakePlanStage();
		stage.title = getString(jsonObject, "title");
		JSONArray jsonActions = jsonObject.getJSONArray("list");

		stage.actions = new ArrayList<>();
		for (int k = 0; k < jsonActions.length(); k++) {
			String action = jsonActions.getJSONObject(k).toString();
			ItemMakePlanAction itemAction = ItemMakePlanAction.parserPlanAction(action, false);
			stage.actions.add(itemAction);
		}
		return stage;
	}

	/**
	 * Always writes "list", even as an empty array, so the output parsed again by parserPlanStage
	 * does not fail on a missing key.
	 */
	public static JSONObject compoundPlanStage(ItemMakePlanStage stage) throws Exception {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("title", stage.title);

		JSONArray jsonActions = new JSONArray();
		for (int k = 0; k < stage.actions.size(); k++) {
			JSONObject action = ItemMakePlanAction.compoundPlanAction(stage.actions.get(k));
			jsonActions.put(action);
		}
		jsonObject.put("list", jsonActions);

		return jsonObject;
	}

}
