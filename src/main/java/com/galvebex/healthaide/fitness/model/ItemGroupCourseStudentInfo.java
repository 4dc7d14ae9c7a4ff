/*
 * Reads the "list" array of a group course booking response into student entries, one per booking.
 * Each entry keeps the name, avatar, student id, booking id and the course coach id.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**用户信息*/
public class ItemGroupCourseStudentInfo extends JsonParserBase
{
    public String studentName;
    public String studentAvatar;
    public int studentId;
    public int orderId;
    /**团课的教练的id*/
    public int coachId;
    public  static List<ItemGroupCourseStudentInfo> parserGroupStudentInfoData(JSONObject jsonObj) throws JSONException
    {
        List<ItemGroupCourseStudentInfo> subInfo = new ArrayList<>();
        ItemGroupCourseStudentInfo item;
        JSONArray jsonArray = getJSONArray(jsonObj, "list");

        for (int j = 0; j < jsonArray.length(); j++)
        {
            JSONObject object = jsonArray.getJSONObject(j);
            item = new ItemGroupCourseStudentInfo();
            item.studentName = getString(object, "username");
            item.studentAvatar = getString(object, "avatar");
            item.studentId = getInt(object, "vipUserId");
            // "id" is the booking record's id, separate from the student's "vipUserId".
            item.orderId = getInt(object,"id");
            item.coachId = getInt(object,"coachId");
            subInfo.add(item);
        }
        return subInfo;
    }
}
