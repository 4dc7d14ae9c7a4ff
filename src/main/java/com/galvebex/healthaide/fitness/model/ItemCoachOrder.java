/*
 * Parses a coach's schedule response string into one ItemCoachOrder. After the envelope is
 * checked, the data object supplies, in this order, the minimum booking length, the club working
 * period, a per-day counts list and the flat list of orders. Each goes into its matching field.
 * The required sections (data, periods, counts, coll) use org.json getters that throw
 * JSONException when absent, so a missing section aborts the whole parse.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCoachOrder extends JsonParserBase {



    public List<ItemCoachOrder> items;
    //plan 计划课程名称
    public String studentName;
    //圈子头像
    public String studentsHead;

    public int orderType;

    public String time;

    /**
     * 会所工作开始时长 里面包含天
     */
    public long clubStartWorkTime;
    /**
     * 会所工作结束时长 里面包含天
     */
    public long clubEndWorkTime;
    /**
     * 最少预约时长
     */
    public int coachMinSubscribeTime;


    /**
     * 开放预约显示日期
     .5，6，预约显示学员
     */
    public List<ItemOrderEveryDayCounts> orderedMessagesCounts;
    /**
     * 日订单的所有信息
     */
    public List<ItemBaseOrder> itemOrderInfo;


    public String orderStatus;


    public static ItemCoachOrder parseCoachData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // getInt throws if cn is missing, so the status key is required.
        int cn = object.getInt("cn");
        //抛异常
        if (cn != 0) {
            // A nonzero status becomes a JSONException carrying the server message. Callers
            // therefore handle failure in their catch path rather than by checking the result.
            throw new JSONException(object.getString("message"));
        }
        ItemCoachOrder itemCoachOrder = new ItemCoachOrder();
        JSONObject data = object.getJSONObject("data");

        // data.getInt throws on a missing or non-numeric value. The catch then falls back to 60
        // instead of failing the parse.
        try {
            itemCoachOrder.coachMinSubscribeTime = data.getInt("coachMinSubscribeTime");
        } catch (JSONException e) {
            e.printStackTrace();
            itemCoachOrder.coachMinSubscribeTime = 60;
        }


        // from and to are read from the nested periods object, not from data directly.
        JSONObject clubWorkTime = data.getJSONObject("periods");
        itemCoachOrder.clubStartWorkTime = getLong(clubWorkTime, "from");
        itemCoachOrder.clubEndWorkTime = getLong(clubWorkTime, "to");


        List<ItemOrderEveryDayCounts> everyDayCounts = new ArrayList<>();

        JSONArray counts = data.getJSONArray("counts");
        for (int i = 0; i < counts.length(); i++) {
            ItemOrderEveryDayCounts dayCounts = new ItemOrderEveryDayCounts();
            JSONObject dayObject = counts.getJSONObject(i);
            dayCounts.pendingScheduleCount = getInt(dayObject, "pendingScheduleCount");
            dayCounts.scheduleCount = getInt(dayObject, "scheduleCount");
            // Any isTodoSchedule value above 0 counts as set; for example, 2 gives true and 0
            // gives false.
            dayCounts.isUserOrdered = getInt(dayObject, "isTodoSchedule") > 0;
            // A day status of 0 marks the coach as resting; any other value means working.
            dayCounts.isCoachRest = getInt(dayObject, "currentDayCoachStatus") == 0;
            everyDayCounts.add(dayCounts);
        }

        itemCoachOrder.orderedMessagesCounts = everyDayCounts;


        //base data
        JSONArray baseArray = data.getJSONArray("coll");

        List<ItemBaseOrder> itemOrderList = new ArrayList<>();
        for (int i = 0; i < baseArray.length(); i++) {
            ItemBaseOrder baseOrder = new ItemBaseOrder();
            JSONObject baseObject = baseArray.getJSONObject(i);
            // The JSON key type holds the order type, id holds the record id and status holds the
            // finish status.
            baseOrder.orderType = getInt(baseObject, "type");
            baseOrder.recordId = getInt(baseObject, "id");
            baseOrder.coachId = getInt(baseObject, "coachId");
            baseOrder.coachUserId = getInt(baseObject, "coachUserId");
            baseOrder.taskStartTime = getLong(baseObject, "fromTime");
            baseOrder.taskEndTime = getLong(baseObject, "toTime");
            baseOrder.finishStatus = getInt(baseObject, "status");
            baseOrder.orderSchedule = getInt(baseObject, "schedule");
            baseOrder.content = getString(baseObject, "content");

            // user is optional; without it the order's user field stays null.
            if (baseObject.has("user")) {
                JSONObject user = baseObject.getJSONObject("user");
                ItemUser itemUser = new ItemUser();
                itemUser.avatar = getString(user, "avatar");
                // The server's nickname is stored in ItemUser.name.
                itemUser.name = getString(user, "nickname");
                itemUser.phone = getString(user, "phone");
                itemUser.id = getInt(user, "userId");
                baseOrder.user = itemUser;
            }
            baseOrder.date = getString(baseObject, "date");

            itemOrderList.add(baseOrder);
        }

        itemCoachOrder.itemOrderInfo = itemOrderList;

        return itemCoachOrder;
    }

}
