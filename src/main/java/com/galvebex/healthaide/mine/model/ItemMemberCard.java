/*
 * Turns a JSON array of membership cards into ItemMemberCard objects through the JsonParserBase
 * read helpers. The one-argument parserCardList reads the "cardList" key and delegates to the
 * two-argument form. That form builds one card per array element and maps the server's type string
 * onto the nested Type enum. Every field is read for every card, whatever its type, so locker,
 * money and count fields are filled even on cards where they may not apply. Time values are scaled
 * by 1000 as they are read.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMemberCard extends JsonParserBase {

    public int id;//卡id
    public String title;

    public String bgImg;//背景图片

    public String coachName;//教练姓名
    public String memberShipName;//会籍姓名
    public String encryptId;

    public boolean showShare;//是否显示将体验次数分享给朋友
    public int shareMaxCount;//分享最大量

    /**
     * Set only by the switch in parserCardList; a type string it does not recognise gives
     * Type.None.
     */
    public Type type;//卡类型
    public String typeName;//卡类型
    public long expireTime;//卡过期时间
    public int monthly;//是否为包月卡
    public String url;//卡url跳转地址

    public int counts;//剩余次数
    public int usedCounts;//已使用次数

    public double sumMoney;//充值总金额
    public double usedMoney;//已消费的金额

    public long startUseTime;//从该时间之后可使用
    public long expires;//使用次数卡则表示过期时间
    public boolean isOff;//是否有请假记录

    public String lockerName;//柜子名字
    public String lockerStartTime;//柜子租用开始时间
    public String lockerEndTime;//柜子租用结束时间

    public static List<ItemMemberCard> parserCardList(JSONObject jsonObject) throws JSONException {

        return parserCardList(jsonObject, "cardList");
    }

    public static List<ItemMemberCard> parserCardList(JSONObject jsonObject, String jsonKey) throws JSONException {

        JSONArray jsonArray = getJSONArray(jsonObject, jsonKey);

        List<ItemMemberCard> itemCards = new ArrayList<>();

        // Cards are added in array order, so the returned list keeps the server's ordering.
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject item = jsonArray.getJSONObject(i);

            ItemMemberCard itemCard = new ItemMemberCard();

            itemCard.id = getInt(item, "id");
            itemCard.title = getString(item, "title");

            // Five type strings are mapped to named kinds; every other value falls to the default
            // branch.
            String s = getString(item, "type");

            switch (s) {

                case "storeCard":
                    itemCard.type = Type.PrepaidCard;
                    break;

                case "cabinet":
                    itemCard.type = Type.Locker;
                    break;

                case "timeCard":
                    itemCard.type = Type.TimeCard;
                    break;

                case "personalTrainerCard":
                    itemCard.type = Type.CoachCard;
                    break;

                case "onceCard":
                    itemCard.type = Type.TimesCard;
                    break;
                default:
                    itemCard.type = Type.None;
                    break;
            }

            itemCard.typeName = getString(item, "typeName");
            // Multiplied by 1000 as a long, so a received 90 is stored as 90000; expires and
            // startUseTime below get the same scaling.
            itemCard.expireTime = getLong(item, "expireTime") * 1000;

            itemCard.coachName = getString(item, "coachName");
            itemCard.memberShipName = getString(item, "membership");
            itemCard.url = getString(item, "url");
            itemCard.expires = getLong(item, "expires") * 1000;
            itemCard.startUseTime = getLong(item, "startUseTime") * 1000;
            // Only a leaveRecord of exactly 1 sets the flag; 0, 2 or any other value gives false.
            itemCard.isOff = getInt(item, "leaveRecord") == 1 ? true : false;


            itemCard.counts = getInt(item, "counts");
            itemCard.usedCounts = getInt(item, "usedCounts");

            itemCard.encryptId = getString(item, "encryptId");


            // The flag is the reverse of the key: shareRestrict 0 shows the share option, and any
            // nonzero value hides it.
            itemCard.showShare = getInt(item, "shareRestrict") == 0 ? true : false;
            itemCard.shareMaxCount = getInt(item, "shareMaxCount");

            itemCard.sumMoney = getDouble(item, "sumMoney");
            // The spent amount is read from the key useMoney.
            itemCard.usedMoney = getDouble(item, "useMoney");

            String areaId = getString(item, "areaId");
            int cabinetNum = getInt(item, "cabinetNum");

            // String concatenation of the area and the cabinet number, so areaId "B" and
            // cabinetNum 7 give "B7".
            itemCard.lockerName = areaId + cabinetNum;


            itemCard.lockerStartTime = getString(item, "formatRentStartTime");
            itemCard.lockerEndTime = getString(item, "formatRentEndTime");
            itemCard.monthly = getInt(item, "monthly");

            itemCard.bgImg = getString(item, "bgimg");

            itemCards.add(itemCard);

        }
        return itemCards;
    }

    /**
     * None is the fallback for any type string that parserCardList does not map.
     */
    public enum Type {

        TimeCard,
        TimesCard,
        PrepaidCard,
        CoachCard,
        Locker,
        None
    }


}
