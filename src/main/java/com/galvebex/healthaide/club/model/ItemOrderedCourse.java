/*
 * Parses one weekday of the old course timetable from a raw response string into ItemOrderedCourse
 * items. It checks cn first and throws a JSONException with the server's message when it is
 * nonzero, then reads the array under data keyed by the weekday string and copies each entry's
 * fields. The numeric codes courseType and isSyllabus are kept as read, not mapped. Unlike
 * ItemCourseTimeTable, the id is kept as a string and no weekday index is derived from the key.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版课程表的一节课（club/syllabuses/get-list）。
 */
public class ItemOrderedCourse extends JsonParserBase {

    public String courseId;

    public String courseTitle;

    public String coachName;

    /**
     * 难度 "0".."3"
     */
    public String courseDifficulty;

    /**
     * "HH:mm"
     */
    public String courseStartTime;

    public String courseUrl;

    /**
     * 0 不需要预约
     */
    public int courseType;

    /**
     * 0 需预约, 1 已预约
     */
    public int isSyllabus;

    /**
     * Starts empty and is only appended to, so an entry without tags still has a non-null list.
     */
    public List<String> courseTags = new ArrayList<String>();

    /**
     * A nonzero cn throws with the server's message. data holds one array per weekday
     * ("1".."7"); entry keys: id, title, coach.nickname, difficulty, startTime, url, courseType,
     * isSyllabus, tags.
     */
    public static List<ItemOrderedCourse> parserCourseData(String json, String weekday) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        if (jobject.getInt("cn") != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        JSONArray array = getJSONArray(jobject.getJSONObject("data"), weekday);
        // The list is created only after the status check, so a failed response throws without
        // producing a partial list.
        List<ItemOrderedCourse> items = new ArrayList<ItemOrderedCourse>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject course = array.getJSONObject(i);
            ItemOrderedCourse item = new ItemOrderedCourse();
            item.courseId = getString(course, "id");
            item.courseTitle = getString(course, "title");
            item.coachName = getString(getJSONObject(course, "coach"), "nickname");
            item.courseDifficulty = getStringNoneNull(course, "difficulty");
            item.courseStartTime = getString(course, "startTime");
            item.courseUrl = getString(course, "url");
            item.courseType = getInt(course, "courseType");
            item.isSyllabus = getInt(course, "isSyllabus");
            JSONArray tags = getJSONArray(course, "tags");
            for (int j = 0; j < tags.length(); j++) {
                item.courseTags.add(tags.getString(j));
            }
            items.add(item);
        }
        return items;
    }
}
