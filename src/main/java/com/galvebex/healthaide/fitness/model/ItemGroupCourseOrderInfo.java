/*
 * Parses the group course booking list. Each element of "list" gives a course's own id, coach,
 * title and times. Its nested "nextClass" object then gives the next session's times, booking
 * count and date labels. The next session counts as overdue when its date and start time, joined
 * and parsed, fall before the current time.
 */
package com.galvebex.healthaide.fitness.model;

import android.text.TextUtils;

import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**团课预约实体类*/
public class ItemGroupCourseOrderInfo extends JsonParserBase
{
    public int id;
    public String name;
    public int coachId;
    public String startTime;
    public String endTime;
    public String nextStartTime;
    public String nextEndTime;
    public int nextPersonCount;
    public String nextDateTime;
    public String nextWeekTime;
    public boolean isNextOverdue;

    /** 解析团课数据*/
    public static List<ItemGroupCourseOrderInfo> parserGroupCourseInfo(JSONObject jsonObject) throws JSONException
    {
        // org.json getJSONArray throws JSONException if "list" is missing.
        JSONArray array = jsonObject.getJSONArray("list");
        List<ItemGroupCourseOrderInfo> infos = new ArrayList<>();
        JSONObject                 subJsonObject;
        ItemGroupCourseOrderInfo   item;
        for (int i = 0; i < array.length(); i++)
        {
            subJsonObject = array.getJSONObject(i);
            item = new ItemGroupCourseOrderInfo();
            item.id = getInt(subJsonObject, "id");
            item.coachId = getInt(subJsonObject, "coachId");
            item.name = getString(subJsonObject, "title");
            item.startTime = getString(subJsonObject, "startTime");
            item.endTime = getString(subJsonObject, "endTime");

            // The course's own fields are read first because subJsonObject is reassigned here; the
            // next loop iteration takes a fresh element from the array.
            subJsonObject = getJSONObject(subJsonObject, "nextClass");
            item.nextStartTime = getString(subJsonObject, "startTime");
            item.nextEndTime = getString(subJsonObject, "endTime");
            item.nextPersonCount = getInt(subJsonObject, "subscribeNum");
            item.nextWeekTime = getString(subJsonObject, "weekName");
            item.nextDateTime = getString(subJsonObject, "dayTime");
            // Without a date the overdue flag stays false.
            if(!TextUtils.isEmpty(item.nextDateTime)){
                // The date and time are joined with no separator, so "dayTime" in yyyy-MM-dd
                // followed by "startTime" in HH:mm must match the pattern "yyyy-MM-ddHH:mm"
                // exactly.
                item.isNextOverdue = DateUtils.getTimeByFormatString(item.nextDateTime+item.nextStartTime,"yyyy-MM-ddHH:mm") < System.currentTimeMillis();
            }
            infos.add(item);
        }
        return infos;
    }
}
