/*
 * Represents one exercise inside a plan stage and converts it to and from JSON. parserPlanAction
 * and compoundPlanAction use the same key set in both directions. getUnitName and getDifficultyRes
 * turn the stored codes into a display label and a drawable.
 */
package com.galvebex.healthaide.mine.model;

import com.galvebex.healthaide.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemMakePlanAction extends JsonParserBase {

    private static final long serialVersionUID = -2344974739000598014L;

    /**
     * Read from and written to the JSON key "motion", not "id".
     */
    public int id;
    public int type;
    public String name = "";
    public int difficulty;
    public String icon;
    public String description = "";
    public int number;
    /**
     * Code stored under the JSON key "company"; getUnitName maps it to a label.
     */
    public int unit;
    /**
     * repeat uses the key "count" and restTime uses "workar", in both parsing and writing.
     */
    public int repeat;
    public int restTime;

    /**
     * Codes 1, 2 and 3 give their own labels; 0 and any unknown code fall back to the default,
     * e.g. unit 5 returns "个".
     */
    public String getUnitName() {
        switch (unit) {
            case 1:
                return "秒";
            case 2:
                return "RM";
            case 3:
                return "次";
            default:
                return "个";
        }
    }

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
     * In full mode the action fields sit directly under data, not under a nested object as in
     * ItemAction.
     */
    public static ItemMakePlanAction parserPlanAction(String string, boolean isFullParser) throws Exception {

        JSONObject jsonObject;
        if (isFullParser) {
            jsonObject = new JSONObject(string);
            int cn = jsonObject.getInt("cn");
            if (cn != 0) {
                throw new JSONException(jsonObject.getString("message"));
            }

            jsonObject = jsonObject.getJSONObject("data");
        } else {
            jsonObject = new JSONObject(string);
        }

        ItemMakePlanAction action = new ItemMakePlanAction();
        action.id = getInt(jsonObject, "motion");
        action.type = getInt(jsonObject, "motionType");
        action.name = getString(jsonObject, "title");
        action.difficulty = getInt(jsonObject, "difficulty");
        action.icon = getString(jsonObject, "icon");
        action.description = getString(jsonObject, "explain");
        action.number = getInt(jsonObject, "number");
        action.unit = getInt(jsonObject, "company");
        action.repeat = getInt(jsonObject, "count");
        action.restTime = getInt(jsonObject, "workar");
        return action;
    }

    public static JSONObject compoundPlanAction(ItemMakePlanAction action) throws Exception {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("motion", action.id);
        jsonObject.put("motionType", action.type);
        jsonObject.put("title", action.name);
        jsonObject.put("difficulty", action.difficulty);
        jsonObject.put("icon", action.icon);
        jsonObject.put("explain", action.description);
        jsonObject.put("number", action.number);
        jsonObject.put("company", action.unit);
        jsonObject.put("count", action.repeat);
        jsonObject.put("workar", action.restTime);

        return jsonObject;
    }

}
