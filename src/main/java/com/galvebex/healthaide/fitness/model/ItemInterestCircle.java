/*
 * Parses the interest circle list. The response needs "cn" equal to 0, or a JSONException with
 * "message" is thrown. Circles come from data.interestCirclesData, and each is copied field by
 * field in array order.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemInterestCircle extends JsonParserBase
{
    public String name;
    public String logo;
    public String slogan;
    public String desc;
    public int    id;
    public int    userCount;
    /**
     * Raw value of the server "hasIn" key, kept as an int.
     */
    public int    hasIn;
    
    /**
     * The parser does not touch this field, so it starts false for every parsed circle.
     */
    public boolean isLoading;


    public static List<ItemInterestCircle> parserCircles(String jsonData) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonData);
        int code = jsonObject.getInt("cn");
        if (code != 0){
            throw new JSONException(jsonObject.getString("message"));
        }

        List<ItemInterestCircle> interestCircles = new ArrayList<>();
        JSONArray data = jsonObject.getJSONObject("data").getJSONArray("interestCirclesData");
        for (int i = 0; i < data.length(); i++)
        {
            // jsonObject is reused for each circle; the array was already taken, so nothing else
            // needs the response.
            jsonObject = data.getJSONObject(i);
            ItemInterestCircle interestCircle = new ItemInterestCircle();
            interestCircle.name = getString(jsonObject,"name");
            interestCircle.logo = getString(jsonObject,"logo");
            interestCircle.slogan = getString(jsonObject,"slogan");
            interestCircle.desc = getString(jsonObject,"desc");
            interestCircle.id = getInt(jsonObject,"id");
            interestCircle.userCount = getInt(jsonObject,"userCount");
            interestCircle.hasIn = getInt(jsonObject, "hasIn");

            interestCircles.add(interestCircle);
            
        }
        return interestCircles;
    }
}
