/*
 * Parses the comments array of a JSON object into comment items, each with id, text, publish time,
 * content type, optional voice length, its author and the comment it replies to.
 * parserCommentsList walks the array in order, and parserComment builds each item, calling itself
 * on a nested reComment object.
 */
package com.galvebex.healthaide.chat.model;

import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//话题评论的业务
public class ItemCircleTopicComment extends JsonParserBase {
    public int id;
    public String content;
    public int publishTime;
    public String type;
    //用户
    public ItemUser user;
    //被回复的评论
    public ItemCircleTopicComment reComment;
    public int voiceLength;

    private static final long serialVersionUID = -5609357593839663670L;

    //解析评论列表
    public static List<ItemCircleTopicComment> parserCommentsList(JSONObject model) throws JSONException {
        // JSONObject.getJSONArray throws JSONException when the comments key is missing, so that
        // case gives no empty list.
        JSONArray commentsArray = model.getJSONArray("comments");
        List<ItemCircleTopicComment> list = new ArrayList<>();
        for (int i = 0; i < commentsArray.length(); i++) {
            //获取评论的model
            JSONObject commentModel = commentsArray.getJSONObject(i);
            //解析评论
            ItemCircleTopicComment comment = parserComment(commentModel);
            //如果评论不为空,则添加到集合中
            if (comment != null) {
                list.add(comment);
            }
        }
        return list;
    }

    //解析评论
    private static ItemCircleTopicComment parserComment(JSONObject model) throws JSONException {
        if (model == null) {
            return null;
        } else {
            //创建评论
            ItemCircleTopicComment comment = new ItemCircleTopicComment();
            //添加ID
            comment.id = getInt(model, "id");
            //添加内容
            comment.content = getString(model, "content");
            //发布时间
            comment.publishTime = getInt(model, "publishTime");
            //评论类型
            comment.type = getString(model, "contentType");
            //评论描述,非空时作为语音时长
            String commentDesc = getString(model, "contentDesc");
            // A null or empty contentDesc leaves voiceLength at 0; a non-numeric value makes
            // parseInt throw NumberFormatException, which is not a JSONException and reaches the
            // caller.
            if (commentDesc != null && !commentDesc.isEmpty()) {
                comment.voiceLength = Integer.parseInt(commentDesc);
            }
            //评论者
            JSONObject userModel = model.getJSONObject("user");
            ItemUser user = new ItemUser();
            //评论者的ID
            user.id = getInt(userModel, "id");
            //评论者昵称
            user.name = getString(userModel, "nickname");
            //评论者头像
            user.avatar = getString(userModel, "avatar");
            //评论者角色
            user.role = getInt(userModel, "role");
            comment.user = user;
            //解析被回复的评论
            if (model.has("reComment")) {
                // Each nested reComment becomes its own item, so a chain of replies yields a
                // linked chain of items as deep as the JSON nesting.
                comment.reComment = parserComment(model.getJSONObject("reComment"));
            }
            return comment;
        }
    }
}
