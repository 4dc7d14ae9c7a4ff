/*
 * Parses a list of product summaries, one ItemGoods per element of the "list" array, in order. The
 * JSON keys differ from the field names: "name", "price", "image" and "adWord" fill goodsName,
 * goodsPrice, goodsImgUrl and goodsIntroduce.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGoods extends JsonParserBase{

    public int goodsId;
    public String goodsName;
    public String goodsImgUrl;
    public double goodsPrice;
    public String goodsIntroduce;

    public static List<ItemGoods> parserGoodsListData(JSONObject data) throws JSONException {
        List<ItemGoods> itemGoodses = new ArrayList<>();
        JSONArray jsonArray = getJSONArray(data, "list");
        JSONObject json = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            json = jsonArray.getJSONObject(i);
            ItemGoods itemGoods = new ItemGoods();
            itemGoods.goodsId = getInt(json, "goodsId");
            itemGoods.goodsName = getString(json, "name");
            itemGoods.goodsPrice = getDouble(json, "price");
            itemGoods.goodsImgUrl = getString(json, "image");
            itemGoods.goodsIntroduce = getString(json, "adWord");
            itemGoodses.add(itemGoods);
        }
        return itemGoodses;
    }
}
