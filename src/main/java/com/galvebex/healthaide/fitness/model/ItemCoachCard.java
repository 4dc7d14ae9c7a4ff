/*
 * Builds coach card entries from a data object. parserList walks its list array and hands each
 * element to parserSingle, which copies the id, title and the total and used counts.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCoachCard extends JsonParserBase {

    public int id;
    public String title;
    public int totalCounts;
    public int usedCounts;

    public static List<ItemCoachCard> parserList(JSONObject data)throws JSONException{
        List<ItemCoachCard> dataList=new ArrayList<>();
        JSONArray array=getJSONArray(data,"list");
        for(int i=0;i<array.length();i++){
            // Elements keep their array order; a non-object element makes getJSONObject throw.
            dataList.add(parserSingle(array.getJSONObject(i)));
        }
        return dataList;
    }
    public static ItemCoachCard parserSingle(JSONObject object)throws JSONException{
        ItemCoachCard itemCoachCard=new ItemCoachCard();
        itemCoachCard.id=getInt(object,"id");
        itemCoachCard.title=getString(object,"title");
        // The JSON key counts becomes totalCounts, while usedCounts keeps its key name.
        itemCoachCard.totalCounts=getInt(object,"counts");
        itemCoachCard.usedCounts=getInt(object,"usedCounts");
        return itemCoachCard;
    }
}
