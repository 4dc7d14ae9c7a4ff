/*
 * Parses the list of likes a user has received. The class plays two roles: the object returned by
 * paraseReceivedPraise holds the total count and the data list. Each element of data holds one
 * like, with the liker's name and avatar, the liked content's text and first image, and the raw
 * ids of that content. changeData then copies the relevant raw ids into realClubId, realCircleId
 * and realTopicId according to type, so the target ids sit in the same fields whatever the type.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemReceivedPraise extends JsonParserBase {

    public String head;
    public String name;
    public String text;
    public String image;
    public long time;
    public int type;//0：俱乐部圈子帖子 1：训练日记 2：问答 3：动态
    public int clubId;
    public int circleId;

    public int activiyEntrysId;
    public int answerId;
    public int trendsId;

    // 用于跳转的id
    public int realTopicId;
    public int realCircleId;
    public int realClubId;
    /**
     * Set only on the container object, and left null when the response has no list key.
     */
    public List<ItemReceivedPraise> data;
    /**
     * Read from data.total, separately from the length of the list.
     */
    public int total;

    /**
     * 解析被点赞的相关信息
     */
    public static ItemReceivedPraise paraseReceivedPraise(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Any nonzero cn throws, with the server message as the exception text.
        if (jsonObject.getInt("cn") != 0) {
            throw new JSONException(jsonObject.getString("message"));
        }
        ItemReceivedPraise receivedPraise = new ItemReceivedPraise();

        JSONObject data = jsonObject.getJSONObject("data");

        receivedPraise.total = getInt(data, "total");

        if (data.has("list")) {
            JSONArray listArray = data.getJSONArray("list");

            List<ItemReceivedPraise> models = new ArrayList<>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject object = listArray.getJSONObject(i);
                ItemReceivedPraise receivedPraise1 = new ItemReceivedPraise();

                // insertTime is kept as read, without scaling.
                long insertTime = getLong(object, "insertTime");

                receivedPraise1.time = insertTime;
                int type = getInt(object, "type");

                receivedPraise1.type = type;

                JSONObject dataObject = object.getJSONObject("data");
                String content = getString(dataObject, "content");
                receivedPraise1.text = content;

                // Only the first image is kept, in its string form; with no images key or an empty
                // array, image stays null.
                if (dataObject.has("images")) {
                    JSONArray imageArray = dataObject.getJSONArray("images");
                    if (imageArray.length() > 0) {
                        receivedPraise1.image = imageArray.get(0).toString();
                    }

                }

                int clubId = getInt(dataObject, "clubId");
                receivedPraise1.clubId = clubId;

                int circleId = getInt(dataObject, "circleId");
                receivedPraise1.circleId = circleId;

                int activiyEntrysId = getInt(dataObject, "activiyEntrysId");
                receivedPraise1.activiyEntrysId = activiyEntrysId;

                int answerId = getInt(dataObject, "answerId");
                receivedPraise1.answerId = answerId;

                int trendsId = getInt(dataObject, "trendsId");
                receivedPraise1.trendsId = trendsId;

                JSONObject userObject = object.getJSONObject("user");
                receivedPraise1.name = getString(userObject, "nickname");
                receivedPraise1.head = getString(userObject, "avatar");
                // changeData runs on each item before it is added, so every list entry already
                // carries its real ids.
                models.add(changeData(receivedPraise1));

            }
            receivedPraise.data = models;
        }
        return receivedPraise;

    }

    /**
     * 依据类型对data数据源重新整理
     */
    public static ItemReceivedPraise changeData(ItemReceivedPraise rp) {
        // Type 0 uses circleId for both realCircleId and realTopicId. Types 1 and 2 take the topic
        // id from activiyEntrysId and answerId. Type 3 takes circleId and trendsId, so circleId 5
        // and trendsId 42 give realCircleId 5 and realTopicId 42. Any other type leaves the real
        // ids at 0. The object is changed in place and returned.
        switch (rp.type) {
            case 0:
                rp.realClubId = rp.clubId;
                rp.realCircleId = rp.circleId;
                rp.realTopicId = rp.circleId;
                break;
            case 1:
                rp.realTopicId = rp.activiyEntrysId;
                break;
            case 2:
                rp.realTopicId = rp.answerId;
                break;
            case 3:
                rp.realCircleId = rp.circleId;
                rp.realTopicId = rp.trendsId;
                break;
        }
        return rp;
    }
}
