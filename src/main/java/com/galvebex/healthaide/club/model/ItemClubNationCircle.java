/*
 * Turns two interest-circle server responses into ItemClubNationCircle objects: one call yields a
 * single circle with id, name and logo, the other a list of top topics that fill only id and
 * content. Both parse the raw response string and check cn before anything else, throwing a
 * JSONException with the server message when it is nonzero. They then read under data.circleData,
 * which is an object in one response and an array in the other. Fields a method does not read keep
 * their defaults, so content is null on a circle and name and logo are null on a topic.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全国兴趣圈：圈子本身（id、名称、logo）和它的置顶话题（id、内容）。
 */
public class ItemClubNationCircle extends JsonParserBase {

    public int id;

    public String name;

    public String logo;

    /**
     * 置顶话题的内容
     */
    public String content;

    /**
     * interest-circles/get-national-circle 的返回：data.circleData。A nonzero cn throws with the
     * server's message.
     */
    public static ItemClubNationCircle parserClubNationCircle(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        if (jobject.getInt("cn") != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        JSONObject circle = jobject.getJSONObject("data").getJSONObject("circleData");
        ItemClubNationCircle item = new ItemClubNationCircle();
        item.id = getInt(circle, "id");
        item.name = getString(circle, "name");
        item.logo = getString(circle, "logo");
        return item;
    }

    /**
     * interestCircles/topList 的返回：data.circleData 数组（ActivityTopRing 用同一个键解析它）。
     */
    public static List<ItemClubNationCircle> parserClubNationCircleTop(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        if (jobject.getInt("cn") != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        JSONArray array = jobject.getJSONObject("data").getJSONArray("circleData");
        List<ItemClubNationCircle> items = new ArrayList<ItemClubNationCircle>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject topic = array.getJSONObject(i);
            ItemClubNationCircle item = new ItemClubNationCircle();
            item.id = getInt(topic, "id");
            item.content = getString(topic, "content");
            items.add(item);
        }
        return items;
    }
}
