/*
 * Turns a sales-record response into one summary ItemSalesRecord. The summary carries the totals
 * from the "date" object and, in allSalesRecords, one ItemSalesRecord for each entry of the "list"
 * array. The summary and the per-sale entries share this one class. On the summary only the totals
 * and the list are filled; on each entry the totals stay 0 and allSalesRecords stays null. Server
 * times arrive in seconds and are stored as milliseconds.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSalesRecord extends JsonParserBase {

    public int coachId;          //教练id
    public int memberShipId;     //会籍id
    public int receptionistId;   //前台id
    public String coachName;     //教练姓名
    public String memberShipName;//会籍姓名
    public String receptionistName;   //前台姓名
    public String userName;      //会员姓名

    public long chargeTime;        //收费时间
    public long dueTime;           //到期时间
    public int onceRecordCardCounts; //次卡次数
    public int timeCardChargeDays;   //计时卡缴费天数
    public String cardName;         //卡名
    public int onceRecordCardMoney;  //一次收费时的金额
    public boolean isBankSure;
    /**
     * Filled only on the summary object that parserSalesRecordData returns; the entries inside it
     * leave this null.
     */
    public List<ItemSalesRecord> allSalesRecords;

    public long totalCardCount;    //总次数
    public long totalMoneyCount;   //总金额

    public static ItemSalesRecord parserSalesRecordData(JSONObject jsonObject) throws JSONException {
        ItemSalesRecord itemSalesRecord = new ItemSalesRecord();
        JSONObject dateObject = getJSONObject(jsonObject, "date");
        itemSalesRecord.totalCardCount = getLong(dateObject, "onces");
        itemSalesRecord.totalMoneyCount = getLong(dateObject, "actualMoney");
        JSONArray listArray = getJSONArray(jsonObject, "list");
        List<ItemSalesRecord> itemSalesRecords = new ArrayList<>();
        for (int i = 0; i < listArray.length(); i++) {
            jsonObject = listArray.getJSONObject(i);
            ItemSalesRecord salesRecord = new ItemSalesRecord();
            salesRecord.coachId = getInt(jsonObject, "coachId");
            salesRecord.coachName = getString(jsonObject, "coachName");
            salesRecord.memberShipId = getInt(jsonObject, "membershipId");
            salesRecord.memberShipName = getString(jsonObject, "membershipName");
            salesRecord.receptionistId = getInt(jsonObject, "receptionId");
            salesRecord.receptionistName = getString(jsonObject, "receptionName");
            salesRecord.userName = getString(jsonObject, "username");
            // The int from getInt is multiplied by a long literal, so the product is computed as a
            // long. A seconds value such as 1,700,000,000 becomes 1,700,000,000,000 ms without int
            // overflow.
            salesRecord.chargeTime = getInt(jsonObject, "insertTime") * 1000L;
            salesRecord.dueTime = getInt(jsonObject, "expireTime") * 1000L;
            salesRecord.onceRecordCardCounts = getInt(jsonObject, "counts");
            salesRecord.timeCardChargeDays = getInt(jsonObject, "expires");
            salesRecord.cardName = getString(jsonObject, "cardName");
            salesRecord.onceRecordCardMoney = getInt(jsonObject, "actualMoney");
            // Any nonzero value counts as true, so 1 and 2 both give true and only 0 gives false.
            salesRecord.isBankSure = getInt(jsonObject, "banksure") != 0;
            itemSalesRecords.add(salesRecord);
        }
        itemSalesRecord.allSalesRecords = itemSalesRecords;
        return itemSalesRecord;
    }

    /**
     * The parser in this file does not read or set these roles.
     */
    public enum RoleType {

        DIRECTOR,
        MEMBERSHIP,//会籍
        COACH,//教练
        RECEPTIONISTS//前台

    }
}
