/*
 * Parses a full product page: basic and price fields, an image URL list, store contact data,
 * flags, a status code mapped to Status, and a list of ItemGoodsAttribute variants. After parsing,
 * a product with exactly one variant has that variant pre-selected with a quantity of 1. Otherwise
 * chosenAttribute and count keep their defaults of null and 0.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGoodsDetail extends JsonParserBase {

    public int id;
    public String name;
    public List<String> images;
    public List<ItemGoodsAttribute> attributes;

    /**
     * Null until a variant is chosen, except when the product has a single variant.
     */
    public ItemGoodsAttribute chosenAttribute;
    /**
     * Quantity for the chosen variant; it is 0 unless the parser pre-selects the only variant.
     */
    public int count;

    public double price;
    public double originalPrice;
    public double shippingFee;
    public String description;
    public String detailUrl;

    public int storeId;
    public String storeName;
    public String storePhone;

    public Status status;
    public boolean isCollected;
    public boolean isVirtual;

    public static ItemGoodsDetail parserSingle(JSONObject jsonObject) throws JSONException {
        ItemGoodsDetail goodsDetail = new ItemGoodsDetail();
        goodsDetail.id = getInt(jsonObject, "id");
        goodsDetail.name = getString(jsonObject, "name");
        goodsDetail.originalPrice = getDouble(jsonObject, "disablePrice");
        goodsDetail.price = getDouble(jsonObject, "salePrice");

        goodsDetail.images = new ArrayList<>();
        JSONArray imgArray = getJSONArray(jsonObject, "images");
        for (int i = 0; i < imgArray.length(); i++) {
            // Images are kept as plain strings in JSON order.
            goodsDetail.images.add(imgArray.getString(i));
        }

        goodsDetail.shippingFee = getDouble(jsonObject, "freight");
        goodsDetail.description = getString(jsonObject, "adWord");
        goodsDetail.detailUrl = getString(jsonObject, "contentUrl");

        goodsDetail.storeId = getInt(jsonObject, "storeId");
        goodsDetail.storeName = getString(jsonObject, "storeName");
        goodsDetail.storePhone = getString(jsonObject, "storePhone");

        goodsDetail.isVirtual = getInt(jsonObject, "isVirtualGoods") == 1;
        goodsDetail.isCollected = getInt(jsonObject, "isFavorite") == 1;
        int status = getInt(jsonObject, "status");
        // Same mapping as ItemCart: 10 is Illegal, 0 is Unavailable, and any other code is Normal.
        if (status == 10) {
            goodsDetail.status = Status.Illegal;
        } else if (status == 0) {
            goodsDetail.status = Status.Unavailable;
        } else {
            goodsDetail.status = Status.Normal;
        }

        goodsDetail.attributes = new ArrayList<>();
        JSONArray array = getJSONArray(jsonObject, "attribute");
        JSONObject obj = null;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            goodsDetail.attributes.add(ItemGoodsAttribute.parserSingle(obj));
        }

        // Auto-selection happens only for exactly one variant; with zero or several variants the
        // choice is left open.
        if (goodsDetail.attributes.size() == 1) {
            goodsDetail.chosenAttribute = goodsDetail.attributes.get(0);
            goodsDetail.count = 1;
        }

        return goodsDetail;
    }

    public enum Status {
        /**
         * 正常 状态码为 1
         */
        Normal,
        /**
         * 不可用 状态码为 0
         */
        Unavailable,
        /**
         * 违规 状态码为 10
         */
        Illegal
    }
}
