/*
 * Parses the ways of earning points from the "list" array of a JSON object into ItemPointGetPoint
 * entries, in array order. Each entry holds a title, and a description taken from the message key.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动积分的获取模型
 */
public class ItemPointGetPoint extends JsonParserBase {

    public String title;
    public String des;

    public static List<ItemPointGetPoint> parserList(JSONObject jsonObject) throws JSONException {

        List<ItemPointGetPoint> mPoint = new ArrayList<>();

        JSONArray jsonArray = getJSONArray(jsonObject, "list");
        for (int i = 0; i < jsonArray.length(); i++) {

            ItemPointGetPoint itemPointGetPoint = new ItemPointGetPoint();
            JSONObject json = jsonArray.getJSONObject(i);
            itemPointGetPoint.title = getString(json, "title");
            itemPointGetPoint.des = getString(json, "message");
            mPoint.add(itemPointGetPoint);
        }

        return mPoint;
    }

}
