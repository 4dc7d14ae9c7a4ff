/*
 * Maps each element of a response's list array, in server order, to an ItemClubSubStore. It takes
 * the already-extracted data object, so no cn status check happens here, and org.json's
 * getJSONArray throws if list is absent.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部的一个分店（users/getSibClub）。
 */
public class ItemClubSubStore extends JsonParserBase {

    public int clubId;

    public String subStoreName;

    public String subStoreLogo;

    /**
     * 加入该分店用的授权码
     */
    public String authCode;

    /**
     * Reads the "list" array of the response data.
     */
    public static List<ItemClubSubStore> parserSubStoreData(JSONObject data) throws JSONException {
        List<ItemClubSubStore> items = new ArrayList<ItemClubSubStore>();
        JSONArray array = data.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject store = array.getJSONObject(i);
            ItemClubSubStore item = new ItemClubSubStore();
            // clubId holds the sub-store entry's own id; no separate parent club id is read.
            item.clubId = getInt(store, "id");
            item.subStoreName = getString(store, "name");
            item.subStoreLogo = getString(store, "logo");
            item.authCode = getString(store, "authCode");
            items.add(item);
        }
        return items;
    }
}
