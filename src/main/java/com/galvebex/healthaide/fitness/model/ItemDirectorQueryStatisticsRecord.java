/*
 * Turns server list responses for three director statistics screens into lists of
 * ItemDirectorQueryStatisticsRecord: coach course eliminations, newly added members and same-day
 * entrances. Each static parser reads the "list" array of the given object and builds one record
 * per element, in array order. Each parser fills only its own group of fields and leaves the other
 * groups at their Java defaults, so callers must read the fields that match the parser they
 * called. Timestamps arrive as seconds and are stored as milliseconds.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDirectorQueryStatisticsRecord extends JsonParserBase
{
    /**
     * Fields for the new member list. Only parserNewIncreaseMemberRecordData fills them, together
     * with recordNewIncreaseMemberId further down.
     */
    public String recordNewIncreaseMemberPortrait;
    public String recordNewIncreaseMemberName;
    public String recordNewIncreaseMemberDueTime;
    public String recordNewIncreaseMembershipName;
    public boolean recordNewIncreaseMemberIsBindMembership;


    /**
     * Fields for the same-day entrance list. Only parserCurrentDayEntranceRecordData fills them,
     * together with recordCurrentDayEntrancePersonMemberId.
     */
    public String recordCurrentDayEntrancePersonName;
    public String recordCurrentDayEntrancePersonPortrait;
    public long recordCurrentDayEntranceTime;


    /**
     * Fields for the coach course elimination list, filled by
     * parserPersonalCoachEliminateCourseRecordData.
     */
    public String recordPersonalCoachEliminateCourseCoachName;
    public String recordPersonalCoachEliminateCourseMemberName;
    public long recordPersonalCoachEliminateCourseTime;
    public String recordPersonalCoachEliminateCourseCoachPortrait;
    /**
     * Despite its position, this field belongs to the entrance group and holds the "vipUserId" of
     * the person who entered.
     */
    public int recordCurrentDayEntrancePersonMemberId;

    public static List<ItemDirectorQueryStatisticsRecord> parserPersonalCoachEliminateCourseRecordData(JSONObject jsonObject)
            throws JSONException
    {
        // An empty "list" array gives an empty result list.
        JSONArray jsonArray = getJSONArray(jsonObject, "list");
        List<ItemDirectorQueryStatisticsRecord> getList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject temp                  = jsonArray.getJSONObject(i);
            ItemDirectorQueryStatisticsRecord queryStatisticsRecord = new ItemDirectorQueryStatisticsRecord();
            queryStatisticsRecord.recordPersonalCoachEliminateCourseCoachName = getString(temp, "coachName");
            queryStatisticsRecord.recordPersonalCoachEliminateCourseMemberName = getString(temp, "vipUserName");
            // Multiplying by the long literal widens the int seconds before the product, so large
            // values do not overflow int; 90 seconds becomes 90000 ms.
            queryStatisticsRecord.recordPersonalCoachEliminateCourseTime = getInt(temp, "spendTime")*1000L;
            queryStatisticsRecord.recordPersonalCoachEliminateCourseCoachPortrait = getString(temp, "realavatar");
            getList.add(queryStatisticsRecord);
        }
        return getList;
    }

    public static List<ItemDirectorQueryStatisticsRecord> parserNewIncreaseMemberRecordData(JSONObject jsonObject)
            throws JSONException
    {
        JSONArray jsonArray = getJSONArray(jsonObject, "list");
        List<ItemDirectorQueryStatisticsRecord> getList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject temp                  = jsonArray.getJSONObject(i);
            ItemDirectorQueryStatisticsRecord queryStatisticsRecord = new ItemDirectorQueryStatisticsRecord();
            queryStatisticsRecord.recordNewIncreaseMemberName = getString(temp, "name");
            queryStatisticsRecord.recordNewIncreaseMembershipName = getString(temp, "membershipName");
            queryStatisticsRecord.recordNewIncreaseMemberDueTime = getString(temp, "expireTime");
            queryStatisticsRecord.recordNewIncreaseMemberPortrait = getString(temp, "realavatar");
            queryStatisticsRecord.recordNewIncreaseMemberId = getInt(temp,"vipUserId");
            // Any nonzero "isBindMembership" counts as bound, and only 0 gives false.
            queryStatisticsRecord.recordNewIncreaseMemberIsBindMembership = getInt(temp,"isBindMembership") != 0;
            getList.add(queryStatisticsRecord);
        }
        return getList;
    }

    /**
     * Declared after the parsers but part of the new member group; it is set from "vipUserId".
     */
    public int recordNewIncreaseMemberId;

    public static List<ItemDirectorQueryStatisticsRecord> parserCurrentDayEntranceRecordData(JSONObject jsonObject)
            throws JSONException
    {
        JSONArray jsonArray = getJSONArray(jsonObject, "list");
        List<ItemDirectorQueryStatisticsRecord> getList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject temp                  = jsonArray.getJSONObject(i);
            ItemDirectorQueryStatisticsRecord queryStatisticsRecord = new ItemDirectorQueryStatisticsRecord();
            queryStatisticsRecord.recordCurrentDayEntrancePersonName = getString(temp, "name");
            // Converts seconds to milliseconds in the same way as the coach list, widening to long
            // first.
            queryStatisticsRecord.recordCurrentDayEntranceTime = getInt(temp, "insertTime")*1000L;
            queryStatisticsRecord.recordCurrentDayEntrancePersonPortrait = getString(temp, "realavatar");
            queryStatisticsRecord.recordCurrentDayEntrancePersonMemberId = getInt(temp,"vipUserId");
            getList.add(queryStatisticsRecord);
        }
        return getList;
    }
}
