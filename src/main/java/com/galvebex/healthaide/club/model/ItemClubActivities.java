/*
 * Parses the health-invitation response into ItemClubActivities items, each holding cover, type
 * and url. A non-zero cn becomes a JSONException carrying the server message; otherwise each
 * inviteData element becomes one item, in array order.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取健康邀请详情
 */
public class ItemClubActivities extends JsonParserBase {


    private static final long serialVersionUID = 7456369367427362901L;

    public String cover;

    public String type;

    public String url;

    public static List<ItemClubActivities> parserHealthInvitation(String json) throws Exception {
        JSONObject jobject = new JSONObject(json);
        int cn = jobject.getInt("cn");
        if (cn != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        List<ItemClubActivities> activitiesList = new ArrayList<ItemClubActivities>();
        JSONObject data = jobject.getJSONObject("data");
        // If inviteData is absent, an empty list is returned rather than an exception, whereas a
        // missing data object makes getJSONObject throw.
        if (data.has("inviteData")) {
            JSONArray invitesArray = data.getJSONArray("inviteData");
            for (int i = 0; i < invitesArray.length(); i++) {
                JSONObject item = invitesArray.getJSONObject(i);
                ItemClubActivities activities = new ItemClubActivities();
                activities.cover = getString(item, "cover");
                activities.type = getString(item, "type");
                activities.url = getString(item, "url");
                activitiesList.add(activities);
            }
        }
        return activitiesList;
    }
}
