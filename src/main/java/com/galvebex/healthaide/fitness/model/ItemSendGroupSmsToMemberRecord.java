/*
 * Parses the "list" array of a group-SMS history response into records, one per element in array
 * order. Each record holds the message text, the recipient count and the send time.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSendGroupSmsToMemberRecord extends JsonParserBase {

    public String smsRecordContent;     //短信内容
    public int smsSendToPersonCount;    //短信群发人数
    public long smsRecordSendDate;      //短信群发日期

    /**
     * Returns an empty list when "list" has no elements.
     */
    public static List<ItemSendGroupSmsToMemberRecord> parserSmsRecordData(JSONObject jsonObject) throws JSONException {
        JSONArray listArray = getJSONArray(jsonObject, "list");
        List<ItemSendGroupSmsToMemberRecord> itemSendGroupSmsToMemberRecords = new ArrayList<>();
        for (int i = 0; i < listArray.length(); i++) {
            jsonObject = listArray.getJSONObject(i);
            ItemSendGroupSmsToMemberRecord itemSendGroupSmsToMemberRecord = new ItemSendGroupSmsToMemberRecord();
            itemSendGroupSmsToMemberRecord.smsRecordContent = getString(jsonObject, "message");
            itemSendGroupSmsToMemberRecord.smsSendToPersonCount = getInt(jsonObject, "count");
            // The seconds value from getInt is multiplied by a long literal, so the millisecond
            // result is computed as a long and does not overflow int.
            itemSendGroupSmsToMemberRecord.smsRecordSendDate = getInt(jsonObject, "insertTime") * 1000L;
            itemSendGroupSmsToMemberRecords.add(itemSendGroupSmsToMemberRecord);
        }
        return itemSendGroupSmsToMemberRecords;
    }
}
