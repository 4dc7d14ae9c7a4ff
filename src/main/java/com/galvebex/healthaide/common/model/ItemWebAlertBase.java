/*
 * Parses a JSON message into an alert command: a type string, a data object, flags for closing the
 * page and needing a result, and the JS to run with the result.
 */
package com.galvebex.healthaide.common.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemWebAlertBase extends JsonParserBase {

	public String type;

	public JSONObject data;

	/**
	 * Read from the "pageClose" key, not "closePage".
	 */
	public int closePage;

	public int needResult;

	public String resultJs;

	/**
	 * 解析基础响应值
	 */
	public static ItemWebAlertBase parse(String str) {
		try {
			// Malformed JSON is caught and printed, and the method returns null instead of
			// throwing.
			JSONObject json = new JSONObject(str);
			ItemWebAlertBase item = new ItemWebAlertBase();
			item.type = getString(json, "type");
			item.closePage = getInt(json, "pageClose");
			item.needResult = getInt(json, "needResult");
			item.resultJs = getString(json, "resultJs");
			item.data = getJSONObject(json, "data");
			return item;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
