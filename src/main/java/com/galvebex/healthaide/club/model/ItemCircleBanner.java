/*
 * Turns a JSON array of banner objects into a list of ItemCircleBanner, one per element in array
 * order, with name, image and link read through the inherited getString helper.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部圈子轮播数据
 */
public class ItemCircleBanner extends JsonParserBase {
    public String name;

    public String image;

    /**
     * 链接
     */
    public String link;

    public static List<ItemCircleBanner> parserList(JSONArray modules) throws JSONException {

        List<ItemCircleBanner> items = new ArrayList<ItemCircleBanner>();

        // Each element must be a JSON object, or getJSONObject throws JSONException and no list is
        // returned.
        for (int i = 0; i < modules.length(); i++) {
            ItemCircleBanner item = new ItemCircleBanner();
            JSONObject module = modules.getJSONObject(i);
            item.name = getString(module, "name");
            item.image = getString(module, "image");
            item.link = getString(module, "link");
            items.add(item);
        }
        return items;
    }

}
