/*
 * Reads a like count from "upCount" and a liked flag from a key the caller chooses. Only the value
 * 1 counts as liked.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞Item
 */
public class ItemVideoChatPraise extends JsonParserBase {

    public int praiseCount;
    public boolean isPraised;

    public static ItemVideoChatPraise parserPraiseData(JSONObject jsonObject, String key) throws JSONException {
        ItemVideoChatPraise itemVideoChatPraise = new ItemVideoChatPraise();
        itemVideoChatPraise.praiseCount = getInt(jsonObject, "upCount");
        itemVideoChatPraise.isPraised = getInt(jsonObject, key) == 1;
        return itemVideoChatPraise;
    }
}
