/*
 * Parses the "linkInfo" array of a JSON object into a list of ItemMemberCardRelativeRecords, one
 * per element in array order, each holding a name, an image, a link and a type string.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMemberCardRelativeRecords extends JsonParserBase {

    public String recordName;
    public String recordImageUrl;
    public String recordLink;
    public String recordType;

    public static List<ItemMemberCardRelativeRecords> parserMemberCardRecords(JSONObject jsonObject) throws JSONException {

        JSONArray jsonArray = getJSONArray(jsonObject, "linkInfo");

        List<ItemMemberCardRelativeRecords> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonItem = jsonArray.getJSONObject(i);

            ItemMemberCardRelativeRecords relativeRecords = new ItemMemberCardRelativeRecords();

            relativeRecords.recordName = getString(jsonItem, "name");
            relativeRecords.recordImageUrl = getString(jsonItem, "img");
            // The link comes from the key linkModel and recordType from the key type; both are
            // kept as raw strings.
            relativeRecords.recordLink = getString(jsonItem, "linkModel");
            relativeRecords.recordType = getString(jsonItem, "type");

            list.add(relativeRecords);


        }


        return list;
    }


}
