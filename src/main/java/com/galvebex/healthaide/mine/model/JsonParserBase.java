/*
 * Static helpers that read one field from an org.json object and return a default when the key is
 * absent instead of throwing. The numeric and boolean readers also treat an empty-string value as
 * absent. The object and array readers first re-parse the value's text with isJSONObject or
 * isJSONArray, so a value of the wrong type or a null value gives a new empty container. A value
 * that is present but can't be converted still throws JSONException to the caller.
 */
package com.galvebex.healthaide.mine.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public  class JsonParserBase implements Serializable {

	/**
	 * When true, each missing key is logged at info level, with TAG as the tag and the key as the
	 * message.
	 */
	private static boolean SHOW_JSON_PARAM_LOST = false;

	private static String TAG = "Object not contain key";

	public static String getString(JSONObject json, String paramName)
			throws JSONException {
		if (json.has(paramName)) {
			return json.getString(paramName);
		} else {
			if (SHOW_JSON_PARAM_LOST) {
				Log.i(TAG, paramName);
			}
		}
		return null;
	}

	public static String getStringNoneNull(JSONObject json, String paramName)
			throws JSONException {
		// Only a missing key makes getString return null, so a missing key becomes an empty string
		// here and a present value is returned unchanged.
		String json_string  = getString(json, paramName);
		if(json_string == null ){
			return "";
		}else{
			return  json_string ;
		}
	}

	public static int getInt(JSONObject json, String paramName)
			throws JSONException {
		// The length check makes a key holding "" read as 0 instead of failing inside getInt,
		// while a key holding "abc" still throws.
		if (json.has(paramName) && (json.getString(paramName).length() > 0)) {
			return json.getInt(paramName);
		} else {
			if (SHOW_JSON_PARAM_LOST) {
				Log.i(TAG, paramName);
			}
		}
		return 0;
	}

	public static long getLong(JSONObject json, String paramName)
			throws JSONException {
		if (json.has(paramName) && (json.getString(paramName).length() > 0)) {
			return json.getLong(paramName);
		} else {
			if (SHOW_JSON_PARAM_LOST) {
				Log.i(TAG, paramName);
			}
		}
		return 0L;
	}

	public static double getDouble(JSONObject json, String paramName)
			throws JSONException {
		if (json.has(paramName) && (json.getString(paramName).length() > 0)) {
			return json.getDouble(paramName);
		} else {
			if (SHOW_JSON_PARAM_LOST) {
				Log.i(TAG, paramName);
			}
		}
		return 0;
	}

	public static boolean getBoolean(JSONObject json, String paramName)
			throws JSONException {
		if (json.has(paramName) && (json.getString(paramName).length() > 0)) {
			return json.getBoolean(paramName);
		} else {
			if (SHOW_JSON_PARAM_LOST) {
				Log.i(TAG, paramName);
			}
		}
		return false;
	}

	public static JSONObject getJSONObject(JSONObject json, String paramName)
			throws JSONException {
		// A JSON null turns into the text "null", which the tokener reads as JSONObject.NULL
		// rather than a JSONObject, so it falls through to the empty object.
		if (json.has(paramName) && isJSONObject(json.get(paramName).toString())) {
			return json.getJSONObject(paramName);
		} else {
			if (SHOW_JSON_PARAM_LOST) {
				Log.i(TAG, paramName);
			}
		}
		return new JSONObject();
	}

	public static JSONArray getJSONArray(JSONObject json, String paramName)
			throws JSONException {
		if (json.has(paramName) && isJSONArray(json.get(paramName).toString())) {
			return json.getJSONArray(paramName);
		} else {
			if (SHOW_JSON_PARAM_LOST) {
				Log.i(TAG, paramName);
			}
		}
		return new JSONArray();
	}

	public static boolean isJSONObject(String text) throws JSONException {
		// Empty or null text is rejected before tokenizing. Otherwise only the first value is
		// read, so any text after it is not checked.
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		JSONTokener jsonTokener = new JSONTokener(text);
		Object json = jsonTokener.nextValue();
		if (json instanceof JSONObject) {
			return true;
		}
		return false;

	}

	public static boolean isJSONArray(String text) throws JSONException {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		JSONTokener jsonTokener = new JSONTokener(text);
		Object json = jsonTokener.nextValue();
		if (json instanceof JSONArray) {
			return true;
		}
		return false;
	}

}
