/*
 * Parses a points history from the "list" array of a JSON object; each entry carries the source
 * text, a signed amount and the raw insertTime value.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动积分的记录模型
 */
public class ItemPointRecord extends JsonParserBase {

    public long time;
    public String description;
    public int amount;

    public static List<ItemPointRecord> parserList(JSONObject jsonObject) throws JSONException {

        JSONArray jsonArray = getJSONArray(jsonObject, "list");

        List<ItemPointRecord> mRecords = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            ItemPointRecord itemPointRecord = new ItemPointRecord();
            JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
            itemPointRecord.description = getString(jsonObjectItem, "source");
            itemPointRecord.amount = getInt(jsonObjectItem, "points");
            // Only type 0 flips the sign, so points 20 with type 0 becomes -20, while type 1 or
            // any other value keeps 20.
            int type = getInt(jsonObjectItem, "type");
            if (type == 0) {//type 为 0 时积分记为负数
                itemPointRecord.amount = -itemPointRecord.amount;
            }

            // insertTime is stored as read, with no scaling.
            itemPointRecord.time = getLong(jsonObjectItem, "insertTime");

            mRecords.add(itemPointRecord);
        }

        return mRecords;
    }


}
