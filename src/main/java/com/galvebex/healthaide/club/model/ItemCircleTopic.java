/*
 * Models one post in a club circle, with its author, images, optional link card and recent
 * comments, and parses it from server JSON. Both list parsers go through parserTopics(json,
 * field), which checks cn, walks data[field] and builds one topic per element, filling nested
 * ItemTopicUser, ItemTag and ItemTopicComment objects. parserCircleTopic reads only the first
 * array element, also sets clubId and the caller's typeId, and does not read recentComments. It
 * returns an empty placeholder with typeId -1 for cn 9001 instead of throwing. isExpanded is not
 * set by any parser here.
 */
package com.galvebex.healthaide.club.model;

import android.text.TextUtils;

import com.galvebex.healthaide.mine.model.ItemTag;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCircleTopic extends JsonParserBase {

    private static final long serialVersionUID = -7602553587132283234L;
    public int id;

    public int clubId;
    /**
     * 圈子
     */
    public int circleId;

    /**
     * 圈子名称
     */
    public String circleName;

    /**
     * 内容
     */
    public String content;

    /**
     * 附加图片列表
     */
    public List<String> images = new ArrayList<String>();

    /**
     * 点赞数量
     */
    public int upCount;

    /**
     * 评论数量
     */
    public int commentCount;

    /**
     * 是否点赞 1：点赞，0：未点赞
     */
    public int hasUp;

    /**
     * 发布时间
     */
    public int publishTime;

    /**
     * 聊天室id
     */
    public String chatRoomId;

    /**
     * 发布用户信息
     */
    public ItemTopicUser user = new ItemTopicUser();

    /**
     * 评论列表
     */
    public List<ItemTopicComment> comments = new ArrayList<ItemTopicComment>();


    /**
     * 1置顶，0取消置顶
     */
    public int pin;

    /**
     * Width, height and isSystemImage are read only when the post has exactly one image; with zero
     * or several images they keep 0 and false.
     */
    public int imageWidth;

    public int imageHeight;

    /**
     * True only when imageType equals 1; any other value, including 0, gives false.
     */
    public boolean isSystemImage;

    /**
     * Null unless the JSON has a text object whose url is non-empty; a text object with an empty
     * url is dropped again.
     */
    public ItemCircleTopicUrl urlData;

    /**
     * Neither parser sets this, so parsed topics start with false.
     */
    public boolean isExpanded;

    /**
     * 0:普通帖子  1:头部发帖布局 -1:推荐占位
     */
    public int typeId;

    /**
     * Parses a topic list stored under data.circlesData.
     */
    public static List<ItemCircleTopic> parserTopics(String json) throws Exception {
        return parserTopics(json, "circlesData");
    }

    /**
     * Same as parserTopics, but the array is read from data.circleData.
     */
    public static List<ItemCircleTopic> parserNationalTopics(String json) throws Exception {
        return parserTopics(json, "circleData");
    }

    /**
     * Throws JSONException with the server message for any non-zero cn and returns an empty list
     * for an empty array. A missing data object, field array or per-item user object also throws,
     * because those use the strict org.json getters.
     */
    public static List<ItemCircleTopic> parserTopics(String json, String field) throws Exception {

        JSONObject jobject = new JSONObject(json);
        // cn is read with getInt, so a response without it throws before anything else is parsed.
        int cn = jobject.getInt("cn");
        if (cn != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        List<ItemCircleTopic> items = new ArrayList<ItemCircleTopic>();
        JSONObject data = jobject.getJSONObject("data");

        JSONArray array = data.getJSONArray(field);

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);

            //用户评论，话题数据
            ItemCircleTopic item = new ItemCircleTopic();

            item.id = getInt(jsonObject, "id");
            item.circleId = getInt(jsonObject, "circleId");
            item.circleName = getString(jsonObject, "circleName");
            item.content = getString(jsonObject, "content");
            item.upCount = getInt(jsonObject, "upCount");
            item.commentCount = getInt(jsonObject, "commentCount");
            item.hasUp = getInt(jsonObject, "hasUp");
            item.publishTime = getInt(jsonObject, "publishTime");
            item.chatRoomId = getString(jsonObject, "chatRoomId");
            item.pin = getInt(jsonObject, "pin");
            // The link card is built first and set back to null if url is empty, so urlData is
            // either null or has a non-empty url.
            if (jsonObject.has("text")) {
                item.urlData = new ItemCircleTopicUrl();
                JSONObject object = jsonObject.getJSONObject("text");
                item.urlData.cover = getString(object, "cover");
                item.urlData.title = getString(object, "title");
                item.urlData.url = getString(object, "url");

                if (TextUtils.isEmpty(item.urlData.url)) {
                    item.urlData = null;
                }
            }

            // images is optional; each entry is read with getString and appended in order to the
            // list created when the topic was constructed.
            if (jsonObject.has("images")) {
                JSONArray images = jsonObject.getJSONArray("images");
                for (int j = 0; j < images.length(); j++) {
                    item.images.add(images.getString(j));
                }
            }

            // For example, one image with width 640 and height 480 sets imageWidth 640 and
            // imageHeight 480, while two images leave both at 0.
            if (item.images.size() == 1) {
                item.imageWidth = getInt(jsonObject, "width");
                item.imageHeight = getInt(jsonObject, "height");
                item.isSystemImage = getInt(jsonObject, "imageType") == 1;
            }

            // recentComments is optional, but each comment must carry a user object, or
            // getJSONObject throws and the whole list fails.
            if (jsonObject.has("recentComments")) {
                JSONArray comments = jsonObject.getJSONArray("recentComments");

                for (int j = 0; j < comments.length(); j++) {
                    JSONObject comment = comments.getJSONObject(j);

                    ItemTopicComment topicComment = new ItemTopicComment();
                    topicComment.id = getInt(comment, "id");
                    JSONObject commentUser = comment.getJSONObject("user");
                    topicComment.userId = getInt(commentUser, "id");
                    topicComment.userName = getString(commentUser, "nickname");
                    topicComment.content = getString(comment, "content");
                    topicComment.publishTime = getInt(comment, "publishTime");
                    item.comments.add(topicComment);
                }
            }

            //用户评论关联用户信息
            JSONObject user = jsonObject.getJSONObject("user");
            // The author's fields go into the user object created with the topic; tags are
            // optional and appended in array order.
            item.user.id = getInt(user, "id");
            item.user.name = getString(user, "nickname");
            item.user.role = getInt(user, "role");
            item.user.avatar = getString(user, "avatar");
            item.user.phone = getString(user, "phone");
            item.user.desc = getString(user, "desc");
            item.user.goodAt = getString(user, "goodAt");
            item.user.coachId = getInt(user, "coachId");
            if (user.has("tags")) {
                JSONArray tags = user.getJSONArray("tags");
                for (int j = 0; j < tags.length(); j++) {
                    JSONObject tag = tags.getJSONObject(j);
                    ItemTag t = new ItemTag();
                    t.id = getInt(tag, "id");
                    t.title = getString(tag, "title");
                    item.user.tags.add(t);
                }
            }

            items.add(item);
        }
        return items;
    }

    /**
     * Parses a single topic from data[field] and takes only element 0; an empty array makes
     * getJSONObject(0) throw JSONException.
     */
    public static ItemCircleTopic parserCircleTopic(String json, String field, int typeId) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        int cn = jobject.getInt("cn");
        // cn 9001 yields a placeholder with typeId -1 and all other fields at their defaults, so
        // the caller gets an object rather than an exception; any other non-zero cn throws with
        // the server message.
        if (cn == 9001) {
            ItemCircleTopic item = new ItemCircleTopic();
            item.typeId = -1;
            return item;
        } else {
            if (cn != 0) {
                throw new JSONException(jobject.getString("message"));
            }
            JSONObject data = jobject.getJSONObject("data");

            JSONArray array = data.getJSONArray(field);
            JSONObject jsonObject = array.getJSONObject(0);

            //用户评论，话题数据
            ItemCircleTopic item = new ItemCircleTopic();

            item.id = getInt(jsonObject, "id");
            // Only this single-topic parser fills clubId; parserTopics leaves it at 0.
            item.clubId = getInt(jsonObject, "clubId");
            item.circleId = getInt(jsonObject, "circleId");
            item.circleName = getString(jsonObject, "circleName");
            item.content = getString(jsonObject, "content");
            item.upCount = getInt(jsonObject, "upCount");
            item.commentCount = getInt(jsonObject, "commentCount");
            item.hasUp = getInt(jsonObject, "hasUp");
            item.publishTime = getInt(jsonObject, "publishTime");
            item.chatRoomId = getString(jsonObject, "chatRoomId");
            item.pin = getInt(jsonObject, "pin");
            if (jsonObject.has("text")) {
                item.urlData = new ItemCircleTopicUrl();
                JSONObject object = jsonObject.getJSONObject("text");
                item.urlData.cover = getString(object, "cover");
                item.urlData.title = getString(object, "title");
                item.urlData.url = getString(object, "url");

                if (TextUtils.isEmpty(item.urlData.url)) {
                    item.urlData = null;
                }
            }

            if (jsonObject.has("images")) {
                JSONArray images = jsonObject.getJSONArray("images");
                for (int j = 0; j < images.length(); j++) {
                    item.images.add(images.getString(j));
                }
            }

            if (item.images.size() == 1) {
                item.imageWidth = getInt(jsonObject, "width");
                item.imageHeight = getInt(jsonObject, "height");
                item.isSystemImage = getInt(jsonObject, "imageType") == 1;
            }

            //用户评论关联用户信息
            JSONObject user = jsonObject.getJSONObject("user");
            item.user.id = getInt(user, "id");
            item.user.name = getString(user, "nickname");
            item.user.role = getInt(user, "role");
            item.user.avatar = getString(user, "avatar");
            item.user.phone = getString(user, "phone");
            item.user.desc = getString(user, "desc");
            item.user.goodAt = getString(user, "goodAt");
            item.user.coachId = getInt(user, "coachId");
            if (user.has("tags")) {
                JSONArray tags = user.getJSONArray("tags");
                for (int j = 0; j < tags.length(); j++) {
                    JSONObject tag = tags.getJSONObject(j);
                    ItemTag t = new ItemTag();
                    t.id = getInt(tag, "id");
                    t.title = getString(tag, "title");
                    item.user.tags.add(t);
                }
            }
            // typeId comes from the caller; parserTopics never sets it, so list items keep 0.
            item.typeId = typeId;
            return item;
        }
    }

}
