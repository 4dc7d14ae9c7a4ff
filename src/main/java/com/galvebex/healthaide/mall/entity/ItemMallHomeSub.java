/*
 * Represents one clickable entry on the mall home page and routes a tap to the right screen.
 * parserList reads the "node" array of a section. handleClickItem then uses type to pick a goods
 * detail page, a category page or a web page, passing the store id kept on the entry.
 */
package com.galvebex.healthaide.mall.entity;

import android.content.Context;

import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.mall.activity.ActivityMallCategory;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsDetail;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMallHomeSub extends JsonParserBase {
    public String name;
    public String image;
    public String description;
    public int type;
    public int goodsId;
    public int categoryId;
    public double price;
    public String url;
    public ItemStore store;

    public static List<ItemMallHomeSub> parserList(JSONObject jsonObject, ItemStore store) throws JSONException {
        List<ItemMallHomeSub> subItems = new ArrayList<>();
        JSONArray jsonArray = getJSONArray(jsonObject, "node");
        JSONObject dataObject = null;
        ItemMallHomeSub item = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            dataObject = jsonArray.getJSONObject(i);
            item = new ItemMallHomeSub();
            item.name = getString(dataObject, "name");
            item.image = getString(dataObject, "image");
            item.type = getInt(dataObject, "type");
            item.goodsId = getInt(dataObject, "goodsId");
            item.categoryId = getInt(dataObject, "categoryId");
            item.price = getDouble(dataObject, "price");
            item.description = getString(dataObject, "adWord");
            item.url = getString(dataObject, "url");
            // Every entry from one call points to the same store object. handleClickItem reads its
            // id for types 1 and 2, so the store must be non-null for those types.
            item.store = store;

            subItems.add(item);
        }

        return subItems;
    }

    // 1=商品；2=分类；3=H5页面
    public static void handleClickItem(Context context, ItemMallHomeSub item) {
        // Types other than 1, 2 or 3 do nothing. Type 1 passes goodsId, type 2 passes the entry's
        // name and categoryId, and type 3 needs only url.
        if (item.type == 1) {
            ActivityMallGoodsDetail.redirectToActivity(context, item.store.id, item.goodsId);
        } else if (item.type == 2) {
            ActivityMallCategory.redirectToActivity(context, item.name, item.store.id, item.categoryId);
        } else if (item.type == 3) {
            ActivityWeb.redirectToActivity(context, item.url, "");
        }
    }
}
