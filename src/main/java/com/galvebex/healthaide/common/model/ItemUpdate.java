/*
 * Turns an update-check JSON object into three fields: whether an update exists, its notes and the
 * APK download URL.
 */
package com.galvebex.healthaide.common.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemUpdate extends JsonParserBase {

	public boolean hasUpdate;
	public String updateContent;
	public String apkUrl;

	public static ItemUpdate parser(JSONObject json) throws JSONException {
		ItemUpdate item = new ItemUpdate();
		// Only an updateStatus of exactly 1 means an update; 0, 2 or any other value give false.
		item.hasUpdate = getInt(json, "updateStatus") == 1;
		item.updateContent = getString(json, "updateExplain");
		item.apkUrl = getString(json, "updateUrl");
		return item;

	}
}
