/*
 * Builds a two-level category tree from JSON. Each element of the "category" array becomes an
 * ItemCategory, and each element of its "child" array becomes an ItemCategorySub in that
 * category's list. JSON order is kept at both levels.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCategory extends JsonParserBase{
    public int storeId;
    public int categoryId;
    public String categoryName;
    public List<ItemCategorySub> categorySubs;

    public static List<ItemCategory> parserCategoryData(JSONObject data, int storeId) throws JSONException {
        List<ItemCategory> categories = new ArrayList<>();
        JSONArray jsonArray = getJSONArray(data, "category");
        JSONObject json = null;
        JSONArray subJsonArray = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            ItemCategory category = new ItemCategory();
            json = jsonArray.getJSONObject(i);
            // storeId comes from the caller rather than the JSON, so every category from one call
            // shares the same store.
            category.storeId = storeId;
            category.categoryId = getInt(json, "id");
            category.categoryName = getString(json, "name");
            List<ItemCategorySub> categorySubs = new ArrayList<>();
            // A fresh sub list is made for each category, so an empty "child" array yields an
            // empty list of its own.
            subJsonArray = getJSONArray(json, "child");
            JSONObject jsonObject = null;
            ItemCategorySub subItem = null;
            for (int j = 0; j < subJsonArray.length(); j++) {
                jsonObject = subJsonArray.getJSONObject(j);
                subItem = new ItemCategorySub();
                subItem.categorySubId = getInt(jsonObject, "id");
                subItem.categorySubName = getString(jsonObject, "name");
                // The child's parent id is read from its own "pid" field, not copied from the
                // enclosing category.
                subItem.categoryId = getInt(jsonObject, "pid");
                categorySubs.add(subItem);
            }
            category.categorySubs = categorySubs;
            categories.add(category);
        }

        return categories;
    }
}
