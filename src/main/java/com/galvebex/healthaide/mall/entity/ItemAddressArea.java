/*
 * Represents one named region with an id, parsed in bulk from the "list" array of a JSON object,
 * one new instance per element in array order.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAddressArea extends JsonParserBase {
    public int id;
    public String name;

    public static List<ItemAddressArea> parserList(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = getJSONArray(jsonObject, "list");
        List<ItemAddressArea> areaList = new ArrayList<>();
        JSONObject item = null;
        ItemAddressArea area = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            item = jsonArray.getJSONObject(i);
            area = new ItemAddressArea();
            area.id = getInt(item, "id");
            area.name = getString(item, "name");
            areaList.add(area);
        }

        return areaList;
    }

    /**
     * Lets an area print as its name, which ItemAddress.getFullAddress relies on when it
     * concatenates city and area.
     */
    @Override
    public String toString() {
        return name;
    }
}
