/*
 * Models a training plan and parses it from three server response shapes: the user's own plan
 * records, the catalogue of plans that can be added, and the plan just started. The String-taking
 * parsers, parserMyPlans and parserStartPlan, first check the envelope's "cn" code and throw a
 * JSONException carrying its "message" when it is nonzero; the JSONObject-taking ones do no such
 * check. The same fields are filled from different keys depending on the shape, so id is set only
 * for user plan records. getDifficultyRes maps the parsed difficulty to a drawable for display.
 */
package com.galvebex.healthaide.mine.model;

import com.galvebex.healthaide.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划的模型
 */
public class ItemPlan extends JsonParserBase {

    private static final long serialVersionUID = -8376416323408687124L;
    public int id;//我的计划才有的id
    public int planId;
    public int type;
    public String url;
    public String title;
    public String subTitle;
    public String icon;
    public int completedDays;//已完成天数
    public int totalDays;//总天数

    public int subscribed;
    public boolean isExpanded;
    public int order;
    public int hidden;
    public int insertTime;
    public String content;
    public List<String> tags;
    /**
     * Starts at 1, but each parser that reads difficulty overwrites it with the server value.
     */
    public int difficulty = 1;//计划难度

    /**
     * Returns the drawable for difficulty 1, 2 or 3; any other value, such as 0 or 4, returns 0,
     * which is not a valid Android resource id.
     */
    public int getDifficultyRes() {
        int res = 0;
        switch (difficulty) {
            case 1:
                res = R.drawable.ic_make_plan_diffculty1;
                break;
            case 2:
                res = R.drawable.ic_make_plan_diffculty2;
                break;
            case 3:
                res = R.drawable.ic_make_plan_diffculty3;
                break;
        }
        return res;
    }

    public static List<ItemPlan> parserMyPlans(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        // Any nonzero cn counts as a failure, and the server message becomes the exception text.
        if (jsonObject.getInt("cn") != 0) {
            throw new JSONException(jsonObject.getString("message"));
        }

        List<ItemPlan> mPlans = new ArrayList<>();

        // Records sit under data.planRecordsData; each element goes through parserMyPlan, keeping
        // array order.
        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("planRecordsData");

        for (int i = 0; i < jsonArray.length(); i++) {
            mPlans.add(parserMyPlan(jsonArray.getJSONObject(i)));
        }

        return mPlans;
    }

    public static ItemPlan parserMyPlan(JSONObject jsonObject) throws Exception {
        ItemPlan itemPlan = new ItemPlan();
        // In a user record, id is the record's own id, while planId identifies the plan it belongs
        // to.
        itemPlan.id = getInt(jsonObject, "id");
        itemPlan.planId = getInt(jsonObject, "planId");
        itemPlan.type = getInt(jsonObject, "type");
        itemPlan.url = getString(jsonObject, "url");
        itemPlan.title = getString(jsonObject, "title");
        itemPlan.subTitle = getString(jsonObject, "subTitle");
        itemPlan.icon = getString(jsonObject, "icon");
        itemPlan.completedDays = getInt(jsonObject, "completedDays");

        itemPlan.totalDays = getInt(jsonObject, "totalDays");

        itemPlan.difficulty = getInt(jsonObject, "difficulty");

        // The server's current key is stored in subscribed.
        itemPlan.subscribed = getInt(jsonObject, "current");

        itemPlan.insertTime = getInt(jsonObject, "insertTime");

        return itemPlan;
    }

    public static List<ItemPlan> parserAddPlans(JSONObject jsonObject) throws Exception {

        List<ItemPlan> mPlans = new ArrayList<>();

        // Reads plansData straight from the given object with getJSONArray, with no cn check.
        JSONArray jsonArray = jsonObject.getJSONArray("plansData");

        for (int i = 0; i < jsonArray.length(); i++) {
            mPlans.add(parserAddPlan(jsonArray.getJSONObject(i)));

        }

        return mPlans;
    }

    public static ItemPlan parserAddPlan(JSONObject jsonObject) throws Exception {

        ItemPlan itemPlan = new ItemPlan();
        // In catalogue entries the id key is the plan's id, so it goes to planId and id stays 0.
        itemPlan.planId = getInt(jsonObject, "id");
        itemPlan.title = getString(jsonObject, "title");
        itemPlan.subTitle = getString(jsonObject, "subTitle");
        itemPlan.type = getInt(jsonObject, "type");
        itemPlan.icon = getString(jsonObject, "icon");
        itemPlan.order = getInt(jsonObject, "order");
        itemPlan.hidden = getInt(jsonObject, "hidden");
        itemPlan.url = getString(jsonObject, "url");
        itemPlan.completedDays = getInt(jsonObject, "completedDays");
        itemPlan.totalDays = getInt(jsonObject, "totalDays");
        itemPlan.subscribed = getInt(jsonObject, "subscribed");

        itemPlan.difficulty = getInt(jsonObject, "difficulty");
        itemPlan.insertTime = getInt(jsonObject, "insertTime");
        // tags is always a fresh list and stays empty when the entry has no tags key.
        itemPlan.tags = new ArrayList<>();

        if (jsonObject.has("tags")) {
            JSONArray jsonArray = jsonObject.getJSONArray("tags");
            for (int i = 0; i < jsonArray.length(); i++) {
                itemPlan.tags.add(jsonArray.getString(i));
            }
        }
        return itemPlan;
    }

    public static ItemPlan parserStartPlan(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.getInt("cn") != 0) {
            throw new JSONException(jsonObject.getString("message"));
        }

        ItemPlan itemPlan = new ItemPlan();

        JSONObject data = jsonObject.getJSONObject("data");

        // Without currentRecordData a new ItemPlan is still returned, with difficulty 1 and every
        // other field at its zero or null default.
        if (data.has("currentRecordData")) {
            JSONObject current = data.getJSONObject("currentRecordData");

            itemPlan.title = getString(current, "title");
            itemPlan.url = getString(current, "url");
            itemPlan.planId = getInt(current, "planId");
            itemPlan.type = getInt(current, "type");
            itemPlan.content = getString(current, "content");
        }
        return itemPlan;

    }

}
