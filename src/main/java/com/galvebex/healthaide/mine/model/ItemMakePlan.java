/*
 * Models a custom training plan as a tree: the plan holds weeks, each week holds days, each day
 * holds stages and each stage holds actions. parserPlans reads a plan-list response, and
 * parserPlan builds one plan and recurses into ItemMakePlanWeek for the "loop" array. compoundPlan
 * walks the same tree back into a JSONObject with matching keys. Full responses must carry a zero
 * "cn" status before data is read.
 */
package com.galvebex.healthaide.mine.model;

import com.galvebex.healthaide.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMakePlan extends JsonParserBase {

    private static final long serialVersionUID = -7441492543297359403L;

    public int id;
    public int userId;
    public String title = "";
    public int difficulty = 1;
    public int period = 0;
    public String description = "";
    /**
     * 封面地址
     */
    public String cover = "";
    /**
     * 图标地址
     */
    public String icon = "";

    /**
     * 0未订阅　1已订阅(以uid为确认依据)未构建　２构建完成
     */
    public int subscribed;
    /**
     * user计划id
     */
    public int subscribedId;
    /**
     * 用于限制循环周的展开 主要真实数据库中没有此字段
     */
    public boolean isExpanded;
    /**
     * Filled from the JSON "loop" array, not a "weeks" key; compoundPlan writes it back under
     * "loop".
     */
    public List<ItemMakePlanWeek> weeks = new ArrayList<>();
    public String url = "";
    public String password = "";

    /**
     * Difficulty 1 to 3 maps to the colored difficulty drawable; other values return 0, which is
     * not a usable resource id.
     */
    public int getDifficultyRes() {
        switch (difficulty) {
            case 1:
                return R.drawable.ic_make_plan_diffculty1;
            case 2:
                return R.drawable.ic_make_plan_diffculty2;
            case 3:
                return R.drawable.ic_make_plan_diffculty3;
        }
        return 0;
    }

    /**
     * Expects a full response: a nonzero "cn" throws a JSONException with the server "message". On
     * success, each element of data.customPlan is parsed without a second status check. Here
     * customPlan is an array, while in parserPlan's full mode it is an object.
     */
    public static List<ItemMakePlan> parserPlans(String string) throws Exception {
        JSONObject jsonObject = new JSONObject(string);
        int cn = jsonObject.getInt("cn");
        if (cn != 0) {
            throw new JSONException(jsonObject.getString("message"));
        }

        List<ItemMakePlan> itemMakePlans = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("customPlan");
        for (int i = 0; i < jsonArray.length(); i++) {
            String jsonString = jsonArray.getJSONObject(i).toString();
            ItemMakePlan plan = parserPlan(jsonString, false);
            itemMakePlans.add(plan);
        }
        return itemMakePlans;
    }

    /**
     * JSON keys differ from field names: period comes from "cycle" and description from "explain".
     * A plan without "loop" keeps an empty weeks list rather than failing, but each week present
     * must parse or the whole call throws.
     */
    public static ItemMakePlan parserPlan(String string, boolean isFullParser) throws Exception {
        JSONObject jsonObject;
        if (isFullParser) {
            jsonObject = new JSONObject(string);
            int cn = jsonObject.getInt("cn");
            if (cn != 0) {
                throw new JSONException(jsonObject.getString("message"));
            }

            jsonObject = jsonObject.getJSONObject("data").getJSONObject("customPlan");
        } else {
            jsonObject = new JSONObject(string);
        }

        ItemMakePlan plan = new ItemMakePlan();
        plan.title = getString(jsonObject, "title");
        plan.difficulty = getInt(jsonObject, "difficulty");
        plan.period = getInt(jsonObject, "cycle");
        plan.description = getString(jsonObject, "explain");
        plan.id = getInt(jsonObject, "id");
        plan.userId = getInt(jsonObject, "userId");
        plan.cover = getString(jsonObject, "cover");
        plan.icon = getString(jsonObject, "icon");
        plan.subscribed = getInt(jsonObject, "subscribed");
        plan.subscribedId = getInt(jsonObject, "subscribedId");
        plan.password = getString(jsonObject, "password");
        plan.url = getString(jsonObject, "url");
        plan.weeks.clear();
        if (jsonObject.has("loop")) {
            JSONArray jsonLoop = jsonObject.getJSONArray("loop");
            for (int i = 0; i < jsonLoop.length(); i++) {
                String week = jsonLoop.getJSONObject(i).toString();
                ItemMakePlanWeek itemMakePlanWeek = ItemMakePlanWeek.parserPlanWeek(week, false);
                plan.weeks.add(itemMakePlanWeek);
            }
        }
        return plan;
    }

    /**
     * Mirrors the keys read by parserPlan and always writes "loop", as an empty array when there
     * are no weeks, so the output can be fed back to parserPlan with isFullParser false;
     * isExpanded is not written.
     */
    public static JSONObject compoundPlan(ItemMakePlan plan) throws Exception {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("title", plan.title);
        jsonObject.put("difficulty", plan.difficulty);
        jsonObject.put("cycle", plan.period);
        jsonObject.put("explain", plan.description);
        jsonObject.put("id", plan.id);
        jsonObject.put("userId", plan.userId);
        jsonObject.put("cover", plan.cover);
        jsonObject.put("icon", plan.icon);
        jsonObject.put("subscribed", plan.subscribed);
        jsonObject.put("subscribedId", plan.subscribedId);
        jsonObject.put("url", plan.url);
        jsonObject.put("password", plan.password);

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < plan.weeks.size(); i++) {
            JSONObject week = ItemMakePlanWeek.compoundPlanWeek(plan.weeks.get(i));
            jsonArray.put(week);
        }
        jsonObject.put("loop", jsonArray);

        return jsonObject;
    }

}
