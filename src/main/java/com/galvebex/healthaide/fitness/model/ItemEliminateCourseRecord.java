/*
 * Parses course elimination records into a container ItemEliminateCourseRecord whose
 * eliminateCourseRecords list holds one item of the same class per record. parserData chooses the
 * input layout by dataCategory. A value of 1 reads a flat "list" of member summaries; any other
 * value reads "numbers" plus a "list" whose entries nest "vipUser" and "onceCard" objects. The
 * container carries only the list and, for the nested layout, the total count, while items carry
 * the per-record fields.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**消课（费）记录数据的解析*/
public class ItemEliminateCourseRecord extends JsonParserBase
{
    public String userHeadUrl;
    public String userName;
    public long   time;
    public int    cancelCourseTimes ;
    public String cardName;
    public List<ItemEliminateCourseRecord> eliminateCourseRecords;
    public int eliminateCourseCount;
    public int id;/**消课记录ID*/
    public int planId;

    /**得到消课记录*/
    public static ItemEliminateCourseRecord parserEliminateCourseRecordData(JSONObject jsonObject) throws JSONException
    {
        // Category 0 selects the nested layout.
        return parserData(jsonObject,0);
    }

    /**按dataCategory解析不同格式的记录列表*/
    public static ItemEliminateCourseRecord parserData(JSONObject jsonObject, int dataCategory)
            throws JSONException
    {
        ItemEliminateCourseRecord eliminateCourseRecord = new ItemEliminateCourseRecord();
        List<ItemEliminateCourseRecord> result = new ArrayList<>();
        JSONArray jsonArray ;
        ItemEliminateCourseRecord item;
        JSONObject temp;
        // Only exactly 1 selects the flat layout; every other value, including negative ones, goes
        // to the nested branch.
        if (dataCategory == 1)
        {
            jsonArray = getJSONArray(jsonObject, "list");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                item =  new ItemEliminateCourseRecord();
                temp = jsonArray.getJSONObject(i);
                item.userHeadUrl = getString(temp, "realavatar");
                item.userName = getString(temp, "realname");
                item.time = getInt(temp, "spendTime")*1000L;
                item.cancelCourseTimes = getInt(temp, "counts");
                // userVipId is set only in this layout, while cardName, id and planId stay at
                // their defaults here.
                item.userVipId = getInt(temp,"vipId");
                result.add(item);
            }
        }else
        {
            // The total count is read only in the nested layout, so with dataCategory 1 it stays
            // 0.
            eliminateCourseRecord.eliminateCourseCount = getInt(jsonObject, "numbers");

            // org.json getJSONArray and getJSONObject throw JSONException when the key is missing,
            // so a record without "vipUser" or "onceCard" ends the whole parse.
            jsonArray = jsonObject.getJSONArray("list");
            JSONObject tempVipUserData;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                    item =  new ItemEliminateCourseRecord();
                    temp = jsonArray.getJSONObject(i);
                    tempVipUserData = temp.getJSONObject("vipUser");
                    item.userHeadUrl = getString(tempVipUserData, "realavatar");
                    item.userName = getString(tempVipUserData, "realname");
                    JSONObject jsonObjectCardData = temp.getJSONObject("onceCard");
                    item.cardName = getString(jsonObjectCardData, "title");
                    // Converts seconds to milliseconds, widening to long before multiplying.
                    item.time = getInt(temp, "insertTime")*1000L;
                    item.cancelCourseTimes = getInt(temp, "costs");
                    item.id = getInt(temp,"id");
                    item.planId = getInt(temp,"planId");
                result.add(item);
            }
        }
        eliminateCourseRecord.eliminateCourseRecords  = result;
        return eliminateCourseRecord;
    }
    /**
     * Filled only by the flat layout.
     */
    public int    userVipId;
}
