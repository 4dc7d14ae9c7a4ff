/*
 * Splits a server reply into its status code, message, payload and notify object, reading the
 * payload both as an object and as an array.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器响应的公共外层 {cn, message, data, notify}。cn 为 0 表示成功。
 * data 是对象时放在 data，是数组时放在 list；缺少的对象和数组都是空的，不为 null。
 */
public class ItemResponseBase extends JsonParserBase {

    public int cn;
    public String message;
    public JSONObject data;
    public JSONArray list;
    public JSONObject notify;

    /**
     * 文本不是 JSON 对象或没有 cn 时抛出 JSONException。
     */
    public static ItemResponseBase parserBaseResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        ItemResponseBase item = new ItemResponseBase();
        // getInt also accepts a numeric string such as "0" as the status code.
        item.cn = json.getInt("cn");
        item.message = getString(json, "message");
        // data is read in both shapes, so a caller uses data or list depending on the reply it
        // expects.
        item.data = getJSONObject(json, "data");
        item.list = getJSONArray(json, "data");
        item.notify = getJSONObject(json, "notify");
        return item;
    }
}
