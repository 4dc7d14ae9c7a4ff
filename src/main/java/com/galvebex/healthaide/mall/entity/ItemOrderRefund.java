/*
 * Parses a JSON object's "refund" array into a list of refund records, one record per array
 * element, kept in array order. Each field is copied with the getters inherited from
 * JsonParserBase. The three time fields are multiplied by 1000 on the way in. Each record's
 * "images" array is copied into a new list of strings.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemOrderRefund extends JsonParserBase {

    public String refundSn;
    public int orderId;
    public String orderSn;
    public double orderAmount;
    public int status;
    public String statusName;
    public double amount;
    public String reason;
    public long insertTime;
    public String passReason;
    public String refuseReason;
    public String platformPassReason;
    public String platformRefuseReason;
    public String merchantStatusName;
    public long merchantStatusTime;
    public String platformStatusName;
    public long platformStatusTime;
    public List<String> images;

    /**
     * Reads the array under "refund" and fills one ItemOrderRefund per element. An empty array
     * gives an empty list.
     */
    public static List<ItemOrderRefund> parserList(JSONObject jsonObject) throws JSONException {

        List<ItemOrderRefund> items = new ArrayList<>();
        JSONArray arrayItems = getJSONArray(jsonObject, "refund");
        for (int i = 0; i < arrayItems.length(); i++) {

            JSONObject object = arrayItems.getJSONObject(i);
            ItemOrderRefund item = new ItemOrderRefund();
            item.refundSn = getString(object, "refundSn");
            item.orderId = getInt(object, "orderId");
            item.orderSn = getString(object, "orderSn");
            item.orderAmount = getDouble(object, "orderAmount");
            item.status = getInt(object, "status");
            item.statusName = getString(object, "statusName");
            item.amount = getDouble(object, "amount");
            item.reason = getString(object, "reason");
            // The multiplication is done in long arithmetic, so a value of 1,700,000,000 becomes
            // 1,700,000,000,000 without overflow. merchantStatusTime and platformStatusTime below
            // are scaled the same way.
            item.insertTime = getLong(object, "insertTime") * 1000;
            item.passReason = getString(object, "passReason");
            item.refuseReason = getString(object, "refuseReason");
            item.platformPassReason = getString(object, "platformPassReason");
            item.platformRefuseReason = getString(object, "platformRefuseReason");
            item.merchantStatusName = getString(object, "merchantStatusName");
            item.merchantStatusTime = getLong(object, "merchantStatusTime") * 1000;
            item.platformStatusName = getString(object, "platformStatusName");
            item.platformStatusTime = getLong(object, "platformStatusTime") * 1000;
            // images is always given a fresh list, so it is non-null even when the "images" array
            // has no elements.
            item.images = new ArrayList<>();
            JSONArray jsonImages = getJSONArray(object, "images");
            for (int j = 0; j < jsonImages.length(); j++) {
                item.images.add(jsonImages.getString(j));
            }
            items.add(item);
        }

        return items;
    }
}
