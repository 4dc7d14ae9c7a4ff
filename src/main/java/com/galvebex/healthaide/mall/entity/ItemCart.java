/*
 * Models one cart line and parses a store's cart from the "list" array, mapping the numeric
 * goodsStatus to the Status enum. Parsing also totals goodsCount over the parsed lines and stores
 * that total in SPUtils under a key built from a fixed prefix plus the store id.
 * getCartGoodsCount(int) can then read the last saved total for that store without reparsing.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCart extends JsonParserBase {
    public int cartId;
    public int storeId;
    public int goodsId;
    public int attributeId;
    public int goodsCount;
    public String attributeName;
    public String goodsImage;
    public String goodsName;
    public double goodsPrice;
    public int allowMaxNum;
    public Status status;
    private static final String SP_KEY_CART_GOODS_NUMBER = "sp_key_cart_goods_number";

    /**
     * Starts true, so every parsed line begins selected; the parser never changes it.
     */
    public boolean isChecked = true;


    public static List<ItemCart> parserList (JSONObject jsonObject, int storeId) throws JSONException {
        JSONArray jsonArray = getJSONArray(jsonObject, "list");
        List<ItemCart> cartList = new ArrayList<>();
        JSONObject item = null;
        ItemCart cart = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            item = jsonArray.getJSONObject(i);
            cart = new ItemCart();
            cart.cartId = getInt(item, "cartId");
            cart.storeId = getInt(item, "storeId");
            cart.goodsId = getInt(item, "goodsId");
            cart.attributeId = getInt(item, "attributeId");
            cart.attributeName = getString(item, "attributeName");
            cart.goodsCount = getInt(item, "goodsNum");
            cart.goodsImage = getString(item, "goodsImage");
            cart.goodsName = getString(item, "goodsName");
            cart.goodsPrice = getDouble(item, "goodsPrice");
            cart.allowMaxNum = getInt(item, "allowMaxNum");
            // Codes 10 and 0 are singled out; every other value, including unknown ones, falls
            // through to Normal.
            int status = getInt(item, "goodsStatus");
            if (status == 10) {
                cart.status = Status.Illegal;
            } else if (status == 0) {
                cart.status = Status.Unavailable;
            } else {
                cart.status = Status.Normal;
            }
            cartList.add(cart);
        }

        // The saved total is the sum of quantities, not the number of lines: lines with counts 2
        // and 3 store 5.
        saveCartGoodsCount(getCartGoodsCount(cartList), storeId);
        return cartList;
    }

    public static int getCartGoodsCount(List<ItemCart> cartList) {
        int number = 0;
        for (ItemCart itemCart : cartList) {
            number += itemCart.goodsCount;
        }

        return number;
    }

    /**
     * The key appends the store id to the prefix, e.g. store 7 uses "sp_key_cart_goods_number7",
     * so each store keeps its own total and a later save overwrites the earlier one.
     */
    public static void saveCartGoodsCount(int number, int storeId) {
        SPUtils.getInstance().putInt(SP_KEY_CART_GOODS_NUMBER + storeId, number);
    }

    /**
     * Reads back the value written by saveCartGoodsCount for the same store id; it changes only
     * when that method is called again.
     */
    public static int getCartGoodsCount(int storeId) {
        return SPUtils.getInstance().getInt(SP_KEY_CART_GOODS_NUMBER + storeId);
    }

    /**
     * 状态：1 正常 | 0 售馨 | 10 违规
     */
    public enum Status {
        Normal, Unavailable, Illegal
    }
}
