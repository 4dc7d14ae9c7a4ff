/*
 * Builds coach objects from two sources: the coach-list response string and the data object inside
 * a web page alert. Both paths go through parserCoach, which copies the same eleven keys.
 * paraseCoachList checks cn first and throws the server message on a nonzero status, while
 * parserAlertCoach afterwards replaces url with the page address it was given. role, order,
 * insertTime and isUserOrderedCoach are not set by any parser here and keep their defaults.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部教练。Also saved as JSON (Gson) by SPUtils.saveCurrentCoach and read from the web pages'
 * "openNativeCoachOrder" alert, so the field names are the JSON keys there.
 */
public class ItemCoach extends JsonParserBase {

    public int id;

    /**
     * 教练的用户 id（聊天、教练主页用）
     */
    public int userId;

    public int clubId;

    public String nickname;

    public String avatar;

    /**
     * 1 男
     */
    public int gender;

    /**
     * 擅长
     */
    public String goodAt;

    public String phone;

    public String desc;

    /**
     * 教练主页
     */
    public String url;

    public int role;

    public int order;

    public long insertTime;

    /**
     * 1：有新的预约（红点）
     */
    public int isSchedule;

    /**
     * 当前用户预约过这位教练
     */
    public boolean isUserOrderedCoach;

    /**
     * club/coaches/get-list 的返回：data.coachData 数组。A nonzero cn throws with the server's
     * message.
     */
    public static List<ItemCoach> paraseCoachList(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        if (jobject.getInt("cn") != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        // getJSONArray is the JsonParserBase helper, while jobject.getJSONObject is org.json's own
        // and throws when data is absent.
        JSONArray array = getJSONArray(jobject.getJSONObject("data"), "coachData");
        List<ItemCoach> coaches = new ArrayList<ItemCoach>();
        for (int i = 0; i < array.length(); i++) {
            coaches.add(parserCoach(array.getJSONObject(i)));
        }
        return coaches;
    }

    /**
     * 网页 alert（pushCoachBook 等）里 data 的教练；url 是发出 alert 的教练主页。
     */
    public static ItemCoach parserAlertCoach(String alert, String url) throws JSONException {
        ItemCoach coach = parserCoach(new JSONObject(alert).getJSONObject("data"));
        // Assigned after parserCoach, so the caller's page url overrides any url key inside the
        // alert data.
        coach.url = url;
        return coach;
    }

    private static ItemCoach parserCoach(JSONObject json) throws JSONException {
        ItemCoach coach = new ItemCoach();
        coach.id = getInt(json, "id");
        coach.userId = getInt(json, "userId");
        coach.clubId = getInt(json, "clubId");
        coach.nickname = getString(json, "nickname");
        coach.avatar = getString(json, "avatar");
        coach.gender = getInt(json, "gender");
        coach.goodAt = getString(json, "goodAt");
        coach.phone = getString(json, "phone");
        coach.desc = getString(json, "desc");
        coach.url = getString(json, "url");
        coach.isSchedule = getInt(json, "isSchedule");
        return coach;
    }
}
