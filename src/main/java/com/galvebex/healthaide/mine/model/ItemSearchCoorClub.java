/*
 * Parses a club search response: after the cn check, it fills id, name, desc, logo, background and
 * authCode from data.club when that key exists, and otherwise returns an object whose fields are
 * all defaults.
 */
package com.galvebex.healthaide.mine.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户的搜索俱乐部
 */
public class ItemSearchCoorClub extends JsonParserBase {

    public int id;
    public String background;
    public String message;
    public String logo;
    public String name;
    public String desc;
    public String authCode;

    public static ItemSearchCoorClub paraseSearchCoorClub(String response) throws Exception {

        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getInt("cn") != 0) {
            throw new JSONException(jsonObject.getString("message"));
        }

        JSONObject data = jsonObject.getJSONObject("data");
        ItemSearchCoorClub coorClub = new ItemSearchCoorClub();

        if (data.has("club")) {
            JSONObject clubObject = data.getJSONObject("club");
            coorClub.id = getInt(clubObject, "id");
            coorClub.name = getString(clubObject, "name");
            coorClub.desc = getString(clubObject, "desc");
            coorClub.logo = getString(clubObject, "logo");
            coorClub.background = getString(clubObject, "background");
            coorClub.authCode = getString(clubObject, "authCode");
            // message comes from the top-level response, not the club object, and is set only when
            // a club was found.
            coorClub.message = jsonObject.getString("message");
        }
        return coorClub;
    }


}
