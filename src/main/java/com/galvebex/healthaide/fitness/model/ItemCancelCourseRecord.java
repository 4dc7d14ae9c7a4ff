/*
 * Turns a parsed JSON object into a list of cancel-course records, one per element of its "list"
 * array, reading the member's avatar and name from each element's nested "vipUser" object, the
 * card title from "onceCard", and the time and cancel count from the element itself.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCancelCourseRecord extends JsonParserBase {

    public String userHeadUrl;// 个人头像
    public String userName; // 个人姓名
    public String cardName; // 卡  名称
    public long time;       // 时间
    public int cancelCourseTimes; // 取消次数

    public static List<ItemCancelCourseRecord> parserData(JSONObject data) throws JSONException {

        List<ItemCancelCourseRecord> list = new ArrayList<>();

        // With no "list" key the result is an empty list rather than an exception.
        if (data.has("list")) {
            JSONArray array = data.getJSONArray("list");
            for (int index = 0; index < array.length(); index++) {

                ItemCancelCourseRecord record = new ItemCancelCourseRecord();
                JSONObject vipinfoJsonObject = array.getJSONObject(index);
                // getJSONObject throws JSONException when "vipUser" (or "onceCard" below) is
                // absent, so one malformed entry aborts the whole parse and no partial list is
                // returned.
                JSONObject vipUserObject = vipinfoJsonObject.getJSONObject("vipUser");
                record.userHeadUrl = getString(vipUserObject, "realavatar");
                record.userName=getString(vipUserObject,"realname");
                JSONObject onceCardJson = vipinfoJsonObject.getJSONObject("onceCard");
                record.cardName = getString(onceCardJson, "title");
                // Scaled by 1000 in long arithmetic because of the 1000L literal, so a value such
                // as 1500000000 becomes 1500000000000 without int overflow.
                record.time = getInt(vipinfoJsonObject, "insertTime") * 1000L;
                record.cancelCourseTimes = getInt(vipinfoJsonObject,"costs");
                list.add(record);
            }
        }

        return list;
    }
}
