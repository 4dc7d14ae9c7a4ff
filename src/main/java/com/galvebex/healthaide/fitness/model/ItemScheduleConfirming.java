/*
 * Parses each element of a response's "subList" array into a day start time and a count, keeping
 * array order. The time is converted from seconds to milliseconds.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemScheduleConfirming extends JsonParserBase {

    public long dayStartTime;
    public int count;

    /**
     * Returns an empty list when "subList" has no elements.
     */
    public static List<ItemScheduleConfirming> parserList(JSONObject jsonObject) throws JSONException {

        JSONArray listArray = getJSONArray(jsonObject, "subList");
        List<ItemScheduleConfirming> confirmings = new ArrayList<>();
        for (int i = 0; i < listArray.length(); i++) {
            jsonObject = listArray.getJSONObject(i);
            ItemScheduleConfirming confirming = new ItemScheduleConfirming();
            confirming.dayStartTime = getLong(jsonObject, "time") * 1000L;
            confirming.count = getInt(jsonObject, "count");
            confirmings.add(confirming);
        }
        return confirmings;
    }
}
