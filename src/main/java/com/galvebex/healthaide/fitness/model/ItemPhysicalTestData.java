/*
 * Builds physical test records from JSON, either as a list under the list key or as one record.
 * parserList hands each array element to parserSingle. parserSingle unwraps an optional wrapper
 * object, copies the measurements, and converts the time into milliseconds and a formatted date
 * string.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemPhysicalTestData extends JsonParserBase {

    /**
     * "physicalRecordData":{"id":31,"userId":17,"vipId":5,"physicalTime":1532314941,"height":180.50,"weight":148,"bmi":45.43,"bmiStatus":6,"physicalFat":40.2,"physicalFatStatus":6,"bicepsLeft":32.10,"bicepsRight":32.00,"chest":100.00,"waistline":122.00,"hiplines":121.00,"thighLeft":60.00,"thighRight":60.90,"calfLeft":43.30,"calfRight":44.50,"realavatar":[]}
     */

    public static List<ItemPhysicalTestData> parserList(JSONObject data) throws JSONException {
        // Each element goes through parserSingle, so an element carrying a physicalRecordData or
        // oneData wrapper is unwrapped the same way as a single response.
        List<ItemPhysicalTestData> list = new ArrayList<>();
        JSONArray array = getJSONArray(data, "list");
        for (int i = 0; i < array.length(); i++) list.add(parserSingle(array.getJSONObject(i)));
        return list;
    }

    public static ItemPhysicalTestData parserSingle(JSONObject data) throws JSONException {
        // physicalRecordData is checked before oneData; if neither key is present, the given
        // object itself is read as the record.
        if (data.has("physicalRecordData")) data = getJSONObject(data, "physicalRecordData");
        else if (data.has("oneData")) data = getJSONObject(data, "oneData");
        ItemPhysicalTestData testData = new ItemPhysicalTestData();
        testData.id = getInt(data, "id");
        testData.userId = getInt(data, "userId");
        testData.vipId = getInt(data, "vipId");
        // The JSON time is in seconds, and multiplying by 1000 gives milliseconds, so 1532314941
        // becomes 1532314941000.
        testData.physicalTime = getLong(data, "physicalTime") * 1000;
        // This line must run after physicalTime is converted, because the date is derived from the
        // millisecond value; the pattern writes year, month and day with Chinese unit characters.
        testData.date = DateUtils.formatDate(testData.physicalTime, "yyyy年MM月dd日");
        testData.height = getDouble(data, "height");
        testData.weight = getDouble(data, "weight");
        testData.bmi = getDouble(data, "bmi");
        testData.bmiStatus = getInt(data, "bmiStatus");
        testData.physicalFat = getDouble(data, "physicalFat");
        testData.physicalFatStatus = getInt(data, "physicalFatStatus");
        testData.bicepsLeft = getDouble(data, "bicepsLeft");
        testData.bicepsRight = getDouble(data, "bicepsRight");
        testData.chest = getDouble(data, "chest");
        // The JSON keys waistline and hiplines are all lower case, while the fields they fill are
        // camel case.
        testData.waistLine = getDouble(data, "waistline");
        testData.hipLines = getDouble(data, "hiplines");
        testData.thighLeft = getDouble(data, "thighLeft");
        testData.thighRight = getDouble(data, "thighRight");
        testData.calfLeft = getDouble(data, "calfLeft");
        testData.calfRight = getDouble(data, "calfRight");
        JSONArray array = getJSONArray(data, "realavatar");
        // Each realavatar entry is appended as a string to images, which is created with the
        // object, so the list is empty rather than null when the array has no entries.
        for (int i = 0; i < array.length(); i++) testData.images.add(array.getString(i));
        return testData;
    }

    public int id;
    public int userId;
    public int vipId;
    public long physicalTime;
    public String date;
    public double height;
    public double weight;
    public double bmi;
    public int bmiStatus;
    public double physicalFat;
    public int physicalFatStatus;
    public double bicepsLeft;
    public double bicepsRight;
    public double chest;
    public double waistLine;
    public double hipLines;
    public double thighLeft;
    public double thighRight;
    public double calfLeft;
    public double calfRight;
    public List<String> images = new ArrayList<>();

}
