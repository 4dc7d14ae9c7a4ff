/*
 * Parses the order summary used before checkout. Totals come from the top level of the JSON and
 * the recipient fields from its nested "defaultAddress" object. The store id is supplied by the
 * caller.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mall.activity.ActivityMallCheckout;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCheckout extends JsonParserBase {
    public double discount;
    public double shipping;
    public String address;
    public double amount;
    public int storeId;
    public List<ItemCart> goodsItems;
    public int addressId;
    public String userName;
    public String userPhone;
    public ActivityMallCheckout.Type type;
    public boolean isDefault;

    public static ItemCheckout parser (JSONObject jsonObject, int storeId) throws JSONException {
        ItemCheckout itemCheckout = new ItemCheckout();
        itemCheckout.storeId = storeId;
        itemCheckout.discount = getDouble(jsonObject, "totalDiscount");
        itemCheckout.shipping = getDouble(jsonObject, "totalFreight");
        itemCheckout.amount = getDouble(jsonObject, "totalAmount");
        JSONObject address = getJSONObject(jsonObject, "defaultAddress");
        // The address line joins province, city, county and detail with no separators, e.g. parts
        // "A", "B", "C", "D" give "ABCD".
        itemCheckout.address = getStringNoneNull(address, "proviceName") +
                getStringNoneNull(address, "cityName") +
                getStringNoneNull(address, "countyName") +
                getStringNoneNull(address, "detail");
        itemCheckout.addressId = getInt(address, "addressId");
        itemCheckout.userName = getString(address, "userName");
        itemCheckout.userPhone = getString(address, "phone");
        // Only 1 marks the address as default.
        itemCheckout.isDefault = getInt(address, "isDefault") == 1;
        // The goods list starts empty because the parser reads no goods; type is also left unset
        // here.
        itemCheckout.goodsItems = new ArrayList<>();
        return itemCheckout;
    }
}
