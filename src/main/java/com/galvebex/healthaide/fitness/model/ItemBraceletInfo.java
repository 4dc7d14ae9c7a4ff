/*
 * Parses bracelet status from a JSON object: the description comes from listStr, the link from url
 * and the room-entry flag from status.
 */
package com.galvebex.healthaide.fitness.model;

import android.text.TextUtils;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemBraceletInfo extends JsonParserBase{

    //必须提示
    public String braceletStatusDescription;
    //必须提示
    public boolean isEnterRoom;
    //链接
    public String braceletLink;

    public static ItemBraceletInfo parserBraceletData(JSONObject data)throws JSONException{
        ItemBraceletInfo braceletInfo=new ItemBraceletInfo();
        braceletInfo.braceletStatusDescription=getString(data,"listStr");
        // Only a status of exactly 0 means the user may enter; any other value gives false.
        braceletInfo.isEnterRoom=getInt(data,"status")==0;
        braceletInfo.braceletLink=getString(data,"url");
        // TextUtils.isEmpty is true for both null and empty text, so a missing description turns
        // the whole result into null.
        if(TextUtils.isEmpty(braceletInfo.braceletStatusDescription))return null;
        return braceletInfo;
    }

}
