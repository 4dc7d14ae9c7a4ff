/*
 * Builds a single payment record from a JSON object of order and payment fields. The store id is
 * not read from the JSON; the caller passes it in.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPay extends JsonParserBase {

    public int storeId;
    public int orderId;
    public String orderSn;
    public int orderPayId;
    public String orderPaySn;
    public double orderAmount;
    public String orderName;

    public static ItemPay parser(JSONObject jsonObject, int storeId) throws JSONException {

        ItemPay item = new ItemPay();
        // The store id comes from the argument because the parsed JSON is not read for it.
        item.storeId = storeId;
        item.orderId = getInt(jsonObject, "orderId");
        item.orderSn = getString(jsonObject, "orderSn");
        item.orderPayId = getInt(jsonObject, "orderPayId");
        item.orderPaySn = getString(jsonObject, "orderPaySn");
        item.orderAmount = getDouble(jsonObject, "orderAmount");
        item.orderName = getString(jsonObject, "orderName");

        return item;
    }
}
