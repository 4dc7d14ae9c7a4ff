/*
 * Holds a user tag and parses the tag list from a response. It throws a JSONException with the
 * server message when cn is nonzero, and otherwise reads id and title from each element of
 * data.userTagsData, in array order.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTag extends JsonParserBase {

    private static final long serialVersionUID = 2554376623617123948L;

    public int id;
    public String title;

    public static List<ItemTag> parserTags(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.getInt("cn") != 0) {
            throw new JSONException(jsonObject.getString("message"));
        }

        JSONArray jsonArray = jsonObject.getJSONObject("data")
                .getJSONArray("userTagsData");

        List<ItemTag> tags = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            ItemTag tag = new ItemTag();

            tag.id = getInt(item, "id");
            tag.title = getString(item, "title");

            tags.add(tag);
        }

        return tags;
    }
}
