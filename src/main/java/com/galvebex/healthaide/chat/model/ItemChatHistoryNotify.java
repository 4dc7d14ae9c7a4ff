/*
 * Turns the messageCenter array of a JSON object into a list of notification entries, one per
 * element in array order, each filled by parserItem from title, topMS, type, clubId, newMSCount
 * and logo.
 */
package com.galvebex.healthaide.chat.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//对话历史通知业务
public class ItemChatHistoryNotify extends JsonParserBase {

    // 标题
    public String title;
    // 内容
    public String content;
    // 类型
    public String type;
    // 俱乐部id
    public int clubId;
    //未读数量
    public int unreadCount;
    public String logo;

    public static List<ItemChatHistoryNotify> parserList(JSONObject model) throws JSONException{
        List<ItemChatHistoryNotify> list=new ArrayList<>();
        // If any element fails to parse, the JSONException ends the whole call and no partial list
        // is returned.
        JSONArray commentsArray=getJSONArray(model,"messageCenter");
        for(int i=0;i<commentsArray.length();i++){
            JSONObject commentModel=commentsArray.getJSONObject(i);
            list.add(parserItem(commentModel));
        }
        return list;
    }

    public static ItemChatHistoryNotify parserItem(JSONObject model) throws JSONException{
        ItemChatHistoryNotify comment =new ItemChatHistoryNotify();
        comment.title=getString(model,"title");
        // The content shown for an entry comes from the topMS key.
        comment.content=getString(model,"topMS");
        comment.type=getString(model,"type");
        comment.clubId=getInt(model,"clubId");
        comment.unreadCount=getInt(model,"newMSCount");
        comment.logo=getString(model,"logo");
        return comment;
    }

}
