/*
 * Represents one purchasable variant of a product with its stock, sales count and prices, parsed
 * from a single JSON object.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemGoodsAttribute extends JsonParserBase {
    public int id;
    public String name;
    public int stock;
    public int salesVolume;
    public double price;
    public double originalPrice;

    public static ItemGoodsAttribute parserSingle(JSONObject jsonObject) throws JSONException{
        ItemGoodsAttribute attribute = new ItemGoodsAttribute();
        attribute.id = getInt(jsonObject, "attributeId");
        attribute.name = getString(jsonObject, "attribute");
        attribute.stock = getInt(jsonObject, "stock");
        attribute.salesVolume = getInt(jsonObject, "saleNum");
        attribute.price = getDouble(jsonObject, "salePrice");
        // price takes "salePrice" and originalPrice takes "disablePrice", the same pairing
        // ItemGoodsDetail uses for its own prices.
        attribute.originalPrice = getDouble(jsonObject, "disablePrice");
        return attribute;
    }
}
