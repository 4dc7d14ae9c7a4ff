/*
 * Parses the mall home page into titled sections from the "list" array, each with a layout type
 * and its entries. ItemMallHomeSub parses each section's "node" array and receives the same store,
 * so every entry can later open pages for that store.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMallHome extends JsonParserBase {
    public String title;
    public int type;
    public List<ItemMallHomeSub> subItems;

    public static List<ItemMallHome> parserList(JSONObject jsonObject, ItemStore store) throws JSONException {
        List<ItemMallHome> homes = new ArrayList<>();
        JSONArray jsonArray = getJSONArray(jsonObject, "list");
        JSONObject dataObject = null;
        ItemMallHome item = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            dataObject = jsonArray.getJSONObject(i);
            item = new ItemMallHome();
            item.title = getString(dataObject, "title");
            // homeType is stored as read; nothing here interprets it.
            item.type = getInt(dataObject, "homeType");
            item.subItems = ItemMallHomeSub.parserList(dataObject, store);
            homes.add(item);
        }

        return homes;
    }
}
