/*
 * Parses the club news response into ItemClubDynamic items, one per newsData element, in order. A
 * non-zero cn raises a JSONException with the server message.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部新闻动态的item
 */
public class ItemClubDynamic extends JsonParserBase {

    private static final long serialVersionUID = -7602553587132283234L;

    public int id;

    /**
     * 标题
     */
    public String title;

    /**
     * 摘要
     */
    public String abstrac;

    /**
     * 封面
     */
    public String cover;

    /**
     * url
     */
    public String url;

    /**
     * 时间
     */
    public long publishTime;

    public static List<ItemClubDynamic> parserClubDynamic(String json) throws Exception {
        JSONObject jobject = new JSONObject(json);
        int cn = jobject.getInt("cn");
        if (cn != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        List<ItemClubDynamic> dynamicList = new ArrayList<ItemClubDynamic>();
        JSONObject data = jobject.getJSONObject("data");
        // newsData must be present; getJSONArray throws JSONException when it is missing, so the
        // parse fails instead of returning an empty list.
        JSONArray newsArray = data.getJSONArray("newsData");
        for (int i = 0; i < newsArray.length(); i++) {
            ItemClubDynamic item = new ItemClubDynamic();
            JSONObject jobj = newsArray.getJSONObject(i);
            item.id = getInt(jobj, "id");
            item.title = getString(jobj, "title");
            item.abstrac = getString(jobj, "abstract");
            item.cover = getString(jobj, "cover");
            item.url = getString(jobj, "url");
            // The int publishTime is multiplied by the long literal 1000l, so the product is a
            // long: 1700000000 becomes 1700000000000 instead of overflowing int.
            item.publishTime = getInt(jobj, "publishTime") * 1000l;
            dynamicList.add(item);
        }
        return dynamicList;
    }
}
