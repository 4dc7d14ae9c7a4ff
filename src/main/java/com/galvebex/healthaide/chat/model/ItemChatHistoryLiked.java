/*
 * Builds a like summary from a JSON object: unread and total like counts, the last liker's
 * nickname from the nested user object, and the last like's time.
 */
package com.galvebex.healthaide.chat.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

 //对话历史的点赞信息业务
public class ItemChatHistoryLiked extends JsonParserBase {
    // 未看的赞总数
    public int likedUnreadCount;
    // 最后点赞用户名称
    public String lastLikedUserName;
    // 最后点赞时间
    public long lastLikedTime;
    // 当前点赞总数
    public int likedTotalCount;

    public static ItemChatHistoryLiked parserLikedItem(JSONObject model) throws JSONException {
        ItemChatHistoryLiked item=new ItemChatHistoryLiked();
        item.likedUnreadCount=getInt(model,"upCount");
        JSONObject userModel=getJSONObject(model,"user");
        item.lastLikedUserName=getString(userModel,"nickname");
        // insertTime is treated as seconds and scaled to milliseconds, so 1700000000 becomes
        // 1700000000000.
        item.lastLikedTime=getLong(model,"insertTime")* 1000L;
        item.likedTotalCount=getInt(model,"upTotalCount");
        return item;
    }
}
