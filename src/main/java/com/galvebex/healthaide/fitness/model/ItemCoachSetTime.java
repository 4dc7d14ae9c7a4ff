/*
 * Parses a coach's configured time periods. The string overload parses the response envelope and
 * throws a JSONException with the server message when cn is not 0. Otherwise it passes the data
 * object to the JSONObject overload, which turns each entry of its periods array into an item with
 * id, from, to and limit.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCoachSetTime extends JsonParserBase {


    /**
     * 来自教练返回的数据
     */
    public String id;
    public String from;
    public String to;
    public int limit;


    public static List<ItemCoachSetTime> parseList(String json) throws JSONException{
        ItemResponseBase itemResponseBase=ItemResponseBase.parserBaseResponse(json);
        if(itemResponseBase.cn!=0){
            throw new JSONException(itemResponseBase.message);
        }
        return parseList(itemResponseBase.data);
    }
    public static List<ItemCoachSetTime> parseList(JSONObject data)throws JSONException{
        JSONArray jsonArray=getJSONArray(data,"periods");

        List<ItemCoachSetTime> itemCoachSetTimes=new ArrayList<>();

        for(int i=0;i<jsonArray.length();i++){
            JSONObject object=jsonArray.getJSONObject(i);
            ItemCoachSetTime itemCoachSetTime=new ItemCoachSetTime();
            // id, from and to are kept as strings, with no conversion or validation of the times.
            itemCoachSetTime.id=getString(object,"id");
            itemCoachSetTime.from=getString(object,"from");
            itemCoachSetTime.to=getString(object,"to");
            itemCoachSetTime.limit=getInt(object,"limit");

            itemCoachSetTimes.add(itemCoachSetTime);
        }
        return itemCoachSetTimes;
    }


}
