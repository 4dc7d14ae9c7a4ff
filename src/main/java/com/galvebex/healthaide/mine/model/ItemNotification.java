/*
 * Builds notification entries from the "list" array of a JSON object, copying the title, content,
 * icon, link and model strings plus an optional nested data object into each ItemNotification, in
 * array order.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemNotification extends JsonParserBase {

    public String image;

    public String title;

    public String content;

    public long time;

    public String link;

    public String type;

    public JSONObject data;


    public static List<ItemNotification> parserNotificationData(JSONObject jsonObject) throws JSONException {

        List<ItemNotification> list = new ArrayList<>();

        JSONArray jsonArray = getJSONArray(jsonObject, "list");

        for (int i = 0; i < jsonArray.length(); i++) {

            ItemNotification itemNotification = new ItemNotification();

            JSONObject item = jsonArray.getJSONObject(i);

            itemNotification.title = getStringNoneNull(item, "title");

            itemNotification.content = getStringNoneNull(item, "content");
            // The 1000L literal makes the product a long, so large values do not wrap in int
            // arithmetic: 3,000,000 becomes 3,000,000,000, which exceeds the int maximum of
            // 2,147,483,647.
            itemNotification.time = getInt(item, "insertTime") * 1000L;
            itemNotification.image = getStringNoneNull(item, "icon");
            itemNotification.link = getStringNoneNull(item, "link");
            // The server's model key is stored as type.
            itemNotification.type = getStringNoneNull(item, "model");

            itemNotification.data = getJSONObject(item, "data");


            list.add(itemNotification);


        }


        return list;
    }


}
