/*
 * Builds one group course detail from a response that holds two objects. "syllabusGroupInfo"
 * supplies the course header and its string tags, and "syllabusList.list" supplies the scheduled
 * sessions. Each session becomes an ItemGroupCourseDetailPeriodInfo whose overdue flag is computed
 * against the device clock at parse time, so the flag does not change afterwards.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 团课详细信息*/
public class ItemGroupCourseDetail extends JsonParserBase
{
    public String groupCourseName;
    public String groupCourseCoachName;
    public String groupCourseStartDate;
    public String groupCourseEndDate;
    public String groupCoursePlace;
    public List<String> groupCourseTags;
    public List<ItemGroupCourseDetailPeriodInfo> periodGroupCourses;

    public static ItemGroupCourseDetail parserGroupCourseData(JSONObject jsonObject) throws JSONException
    {
        JSONObject groupInfo = getJSONObject(jsonObject, "syllabusGroupInfo");
        ItemGroupCourseDetail groupCourseDetail = new ItemGroupCourseDetail();
        groupCourseDetail.groupCourseName = getString(groupInfo,"title");
        groupCourseDetail.groupCourseCoachName = getString(groupInfo,"coach");
        groupCourseDetail.groupCourseStartDate = getString(groupInfo,"startTime");
        groupCourseDetail.groupCourseEndDate = getString(groupInfo,"endTime");
        groupCourseDetail.groupCoursePlace = getString(groupInfo,"place");
        List<String> tags = new ArrayList<>();
        // Tags are read as plain strings in array order.
        JSONArray tagsArray = getJSONArray(groupInfo,"tags");
        for (int i = 0; i < tagsArray.length(); i++)
        {
            tags.add(tagsArray.getString(i));
        }
        groupCourseDetail.groupCourseTags = tags;

        List<ItemGroupCourseDetailPeriodInfo> periods = new ArrayList<>();
        // jsonObject is reassigned to the schedule object; the header was already read from
        // groupInfo above.
        jsonObject = getJSONObject(jsonObject,"syllabusList");
        JSONArray array = getJSONArray(jsonObject,"list");
        ItemGroupCourseDetailPeriodInfo item;
        JSONObject temp;
        for (int i = 0; i < array.length(); i++)
        {
            temp = array.getJSONObject(i);
            item = new ItemGroupCourseDetailPeriodInfo();
            item.courseStartTimeStr = getString(temp,"startTime");
            item.courseEndTimeStr = getString(temp,"endTime");
            long courseDate = getLong(temp,"dataStartTime");
            // "dataStartTime" is in seconds, so it is multiplied to milliseconds before the
            // comparison with now. For example, 100 becomes 100000 ms, which is earlier than the
            // current time, so that session counts as overdue.
            item.isOverdue = courseDate*1000 < System.currentTimeMillis();
            item.courseDayTime = getString(temp,"dayTime");
            item.courseWeekTime = getString(temp,"weekName");
            item.courseOrderedPersonCount = getInt(temp,"subscribeNum");
            // A courseType of 1 means booking is required, and any other value means it is not.
            item.isNeedOrder = getInt(temp,"courseType") == 1;
            item.courseId = getInt(temp,"id");
            periods.add(item);
        }
        groupCourseDetail.periodGroupCourses = periods;
        return groupCourseDetail;
    }
}
