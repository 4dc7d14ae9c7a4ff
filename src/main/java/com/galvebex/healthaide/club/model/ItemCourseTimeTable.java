/*
 * Parses one weekday's courses of the new timetable into ItemCourseTimeTable items, given the
 * response data object and a weekday key "1" to "7". Each entry fills the plain fields directly,
 * turns isGroup and courseType into booleans by comparing with 1, copies the tags array and maps
 * three numeric codes onto the three enums. A code outside the listed cases leaves its enum at
 * STATUS_UNKNOWN, the default on every new item, which keeps an unrecognised code distinct from a
 * real state. The weekday key also yields courseWeekIndex, so it must be a numeric string.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超级课程表的一节课（club/syllabuses/get-new-list）。The local reminder table
 * (DBCoachOrderUtils) fills the same class with start and end times in seconds.
 */
public class ItemCourseTimeTable extends JsonParserBase {

    public enum CourseOrderedStatus {
        STATUS_HAS_ORDER, STATUS_CAN_ORDER, STATUS_UNKNOWN
    }

    public enum CourseStatus {
        STATUS_HAS_FULL, STATUS_HAS_GROUP, STATUS_NOT_GROUP, STATUS_HAS_CANCEL, STATUS_DEFAULT, STATUS_UNKNOWN
    }

    public enum CourseStartStatus {
        STATUS_DEFAULT, STATUS_ING, STATUS_HAS_END, STATUS_UNKNOWN
    }

    public int courseId;

    public String courseName;

    public String coachName;

    /**
     * "HH:mm" from the server; seconds when read from the reminder table.
     */
    public String courseStartTime;

    public String courseEndTime;

    /**
     * 0 = 周一 .. 6 = 周日
     */
    public int courseWeekIndex;

    /**
     * 团课
     */
    public boolean isGroupCourse;

    /**
     * 需要预约
     */
    public boolean isNeedOrder;

    /**
     * 课程详情页
     */
    public String courseLink;

    /**
     * Starts empty and is only appended to, so a course without tags has an empty list rather than
     * null.
     */
    public List<String> courseTags = new ArrayList<String>();

    public CourseOrderedStatus courseOrderedStatus = CourseOrderedStatus.STATUS_UNKNOWN;

    public CourseStatus courseStatus = CourseStatus.STATUS_UNKNOWN;

    public CourseStartStatus courseStartStatus = CourseStartStatus.STATUS_UNKNOWN;

    /**
     * data holds one array per weekday ("1" = 周一 .. "7" = 周日). Entry keys: id, title,
     * coach.nickname, startTime, endTime, isGroup (1 团课), courseType (1 需要预约), url, tags,
     * subscribeStatus (1 已预约, 0 可预约), status (0 默认, 1 已满员, 2 已分班, 3 未分班, 4 已取消),
     * startStatus (0 未开始, 1 正在上课, 2 已结束).
     */
    public static List<ItemCourseTimeTable> parserCourseTimeTable(JSONObject data, String weekday) throws JSONException {
        // The returned list itself is never null; a weekday array with no entries gives an empty
        // list.
        List<ItemCourseTimeTable> items = new ArrayList<ItemCourseTimeTable>();
        JSONArray array = getJSONArray(data, weekday);
        for (int i = 0; i < array.length(); i++) {
            JSONObject course = array.getJSONObject(i);
            ItemCourseTimeTable item = new ItemCourseTimeTable();
            item.courseId = getInt(course, "id");
            item.courseName = getString(course, "title");
            item.coachName = getString(getJSONObject(course, "coach"), "nickname");
            item.courseStartTime = getString(course, "startTime");
            item.courseEndTime = getString(course, "endTime");
            // Example: weekday "3" gives index 2, 周三. A non-numeric key throws
            // NumberFormatException here, but only once the array has at least one entry.
            item.courseWeekIndex = Integer.parseInt(weekday) - 1;
            item.isGroupCourse = getInt(course, "isGroup") == 1;
            item.isNeedOrder = getInt(course, "courseType") == 1;
            item.courseLink = getString(course, "url");
            JSONArray tags = getJSONArray(course, "tags");
            for (int j = 0; j < tags.length(); j++) {
                item.courseTags.add(tags.getString(j));
            }
            // No default branch: any subscribeStatus other than 0 or 1 leaves courseOrderedStatus
            // at STATUS_UNKNOWN.
            switch (getInt(course, "subscribeStatus")) {
                case 0:
                    item.courseOrderedStatus = CourseOrderedStatus.STATUS_CAN_ORDER;
                    break;
                case 1:
                    item.courseOrderedStatus = CourseOrderedStatus.STATUS_HAS_ORDER;
                    break;
            }
            // Codes 0 to 4 map to the five known states; anything else, such as 5, leaves
            // STATUS_UNKNOWN.
            switch (getInt(course, "status")) {
                case 0:
                    item.courseStatus = CourseStatus.STATUS_DEFAULT;
                    break;
                case 1:
                    item.courseStatus = CourseStatus.STATUS_HAS_FULL;
                    break;
                case 2:
                    item.courseStatus = CourseStatus.STATUS_HAS_GROUP;
                    break;
                case 3:
                    item.courseStatus = CourseStatus.STATUS_NOT_GROUP;
                    break;
                case 4:
                    item.courseStatus = CourseStatus.STATUS_HAS_CANCEL;
                    break;
            }
            // Only 0, 1 and 2 are mapped; another startStatus keeps STATUS_UNKNOWN.
            switch (getInt(course, "startStatus")) {
                case 0:
                    item.courseStartStatus = CourseStartStatus.STATUS_DEFAULT;
                    break;
                case 1:
                    item.courseStartStatus = CourseStartStatus.STATUS_ING;
                    break;
                case 2:
                    item.courseStartStatus = CourseStartStatus.STATUS_HAS_END;
                    break;
            }
            items.add(item);
        }
        return items;
    }
}
