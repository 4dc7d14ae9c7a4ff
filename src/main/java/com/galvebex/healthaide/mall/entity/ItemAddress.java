/*
 * Holds one shipping address and builds it from JSON. parserList walks the "list" array and passes
 * each element to parserSingle, which fills the contact fields and creates three ItemAddressArea
 * objects for province, city and county. getFullAddress returns the prebuilt address string when
 * it is not empty, and otherwise assembles an address from the parts.
 */
package com.galvebex.healthaide.mall.entity;

import android.text.TextUtils;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAddress extends JsonParserBase {
    public int id;
    public String name;
    public String phone;
    public String detail;
    public String fullAddress;
    public ItemAddressArea province;
    public ItemAddressArea city;
    public ItemAddressArea area;
    public boolean isDefault;

    public String getFullAddress() {
        if (!TextUtils.isEmpty(fullAddress)) {
            return fullAddress;
        }

        // String concatenation calls toString on city and area, which returns their name, so the
        // result is the four names joined with no separator. province must be non-null here, which
        // parserSingle guarantees.
        return province.name + city + area + detail;
    }

    public static List<ItemAddress> parserList(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = getJSONArray(jsonObject, "list");
        List<ItemAddress> addressList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            addressList.add(parserSingle(jsonArray.getJSONObject(i)));
        }

        return addressList;
    }

    public static ItemAddress parserSingle(JSONObject jsonObject) throws JSONException {
        ItemAddress address = new ItemAddress();
        address.id = getInt(jsonObject, "addressId");
        address.name = getStringNoneNull(jsonObject, "userName");
        address.phone = getStringNoneNull(jsonObject, "phone");
        address.detail = getStringNoneNull(jsonObject, "detail");
        address.fullAddress = getStringNoneNull(jsonObject, "addressString");
        // Only a value of exactly 1 marks the default address; 0 or any other number reads as
        // false.
        address.isDefault = getInt(jsonObject, "isDefault") == 1;
        address.province = new ItemAddressArea();
        address.province.id = getInt(jsonObject, "proviceId");
        address.province.name = getStringNoneNull(jsonObject, "proviceName");
        address.city = new ItemAddressArea();
        address.city.id = getInt(jsonObject, "cityId");
        address.city.name = getStringNoneNull(jsonObject, "cityName");
        address.area = new ItemAddressArea();
        address.area.id = getInt(jsonObject, "countyId");
        address.area.name = getStringNoneNull(jsonObject, "countyName");
        return address;
    }
}
