/*
 * Builds the card-type names for a filter list from a JSON array and adds a catch-all entry at the
 * end.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练消课记录按卡种筛选用的卡种名称（club/coache/getCardType）。
 */
public class ItemCardType extends JsonParserBase {

    /**
     * 卡种名称取自 data.cardType 数组，最后加上"所有卡种"（选它时不按卡种筛选，也是默认选中的最后一项）。
     */
    public static List<String> parserCardTypeData(JSONObject data) throws JSONException {
        List<String> cardTypes = new ArrayList<String>();
        JSONArray array = getJSONArray(data, "cardType");
        // An empty cardType array leaves the catch-all entry as the only item in the list.
        for (int i = 0; i < array.length(); i++) {
            cardTypes.add(array.getString(i));
        }
        cardTypes.add("所有卡种");
        return cardTypes;
    }
}
