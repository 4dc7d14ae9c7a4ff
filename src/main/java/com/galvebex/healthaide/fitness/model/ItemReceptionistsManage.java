/*
 * Parses the list array of a JSON object into entries, each holding a type, name, image, link,
 * description, unread count and club code, copied through the inherited typed getters.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemReceptionistsManage extends JsonParserBase {

    public String type;
    public String image;
    public String name;
    public String link;
    public String desc;
    public int unReadCount;
    public String clubCode;

    public static List<ItemReceptionistsManage> parserData(JSONObject data) throws JSONException {
        List<ItemReceptionistsManage> receptionistsManageList = new ArrayList<>();
        // A missing list key yields an empty list rather than null or an exception.
        if (data.has("list")) {
            JSONArray list = data.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = list.getJSONObject(i);
                ItemReceptionistsManage manage = new ItemReceptionistsManage();
                manage.type = getString(object, "type");
                manage.name = getString(object, "name");
                // Field names differ from the JSON keys here: image comes from img and, below,
                // unReadCount comes from count.
                manage.image = getString(object, "img");
                manage.link = getString(object, "link");
                manage.desc = getString(object, "desc");
                manage.unReadCount = getInt(object,  "count");
                manage.clubCode = getString(object, "clubCode");
                receptionistsManageList.add(manage);
            }
        }
        return receptionistsManageList;
    }
}
