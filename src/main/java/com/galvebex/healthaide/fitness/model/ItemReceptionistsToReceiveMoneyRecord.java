/*
 * Parses the list array of a JSON object into payment records, one per element, mapping the server
 * keys to member and payment fields.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemReceptionistsToReceiveMoneyRecord extends JsonParserBase {

    public String memberAvatar;
    public String memberName;
    public long memberPayTime;
    public double receiveMoney;
    public String receiveMoneyRemark;
    public String payMethod;

    public static List<ItemReceptionistsToReceiveMoneyRecord> parserData(JSONObject data) throws JSONException {
        JSONArray list = getJSONArray(data, "list");
        List<ItemReceptionistsToReceiveMoneyRecord> recordList = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ItemReceptionistsToReceiveMoneyRecord record = new ItemReceptionistsToReceiveMoneyRecord();
            JSONObject object = list.getJSONObject(i);
            // The JSON keys differ from the field names: realavatar, name, payTime and payMoney
            // fill memberAvatar, memberName, memberPayTime and receiveMoney.
            record.memberAvatar = getString(object, "realavatar");
            record.memberName = getString(object, "name");
            // Seconds are turned into milliseconds with a long multiplier, so large timestamps do
            // not overflow int arithmetic.
            record.memberPayTime = getInt(object, "payTime") * 1000L;
            record.receiveMoney = getDouble(object, "payMoney");
            record.receiveMoneyRemark = getString(object, "remark");
            record.payMethod = getString(object, "payMethod");
            recordList.add(record);
        }
        return recordList;
    }


}
