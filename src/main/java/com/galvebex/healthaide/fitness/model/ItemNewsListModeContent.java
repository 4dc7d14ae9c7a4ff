/*
 * Turns a JSON response string into a list of content entries, one per element of
 * data.categoryPostList, after checking the response status. The single static parser creates each
 * entry and copies fields through the inherited typed getters, and callers then read the public
 * fields directly.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemNewsListModeContent extends JsonParserBase {

    public static List<ItemNewsListModeContent> parserNewsImageContent(String result) throws JSONException {
        // JSONObject's constructor and its getInt, getString and getJSONObject throw JSONException
        // for malformed text or an absent key, so a reply without cn or data fails here rather
        // than returning an empty list.
        JSONObject object = new JSONObject(result);
        int cn = object.getInt("cn");
        // Any nonzero cn counts as failure, and the server's message text becomes the exception
        // message that callers see through getMessage().
        if (cn != 0) throw new JSONException(object.getString("message"));
        JSONObject object_data = object.getJSONObject("data");
        List<ItemNewsListModeContent> contents = new ArrayList<>();
        // Without categoryPostList the method returns an empty list, not null.
        if (object_data.has("categoryPostList")) {
            JSONArray data = object_data.getJSONArray("categoryPostList");
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsO = data.getJSONObject(i);
                ItemNewsListModeContent newsBean = new ItemNewsListModeContent();

                // Only the keys read below are copied, so _id, hdImage, label, special, recommend,
                // contentType, viewCount, catgroupId and collectsTime stay at null or 0 after this
                // parser.
                newsBean.image = getString(jsO, "image");
                newsBean.cover = getString(jsO, "cover");
                newsBean.type = getLong(jsO, "type");
                newsBean.price = getString(jsO, "price");
                newsBean.originalPrice = getString(jsO, "originalPrice");
                newsBean.hidden = getLong(jsO, "hidden");
                newsBean.title = getString(jsO, "title");
                newsBean.url = getString(jsO, "url");
                newsBean.id = getInt(jsO, "id");
                newsBean.link = getString(jsO, "link");
                newsBean.publishTime = getLong(jsO, "publishTime");
                newsBean.nowBuyUrl = getString(jsO, "nowBuyUrl");
                newsBean.hdCover = getString(jsO, "hdCover");
                newsBean.catgroup = getString(jsO, "catgroup");
                newsBean.status = getLong(jsO, "status");
                newsBean.planId = getInt(jsO, "planId");
                newsBean.shareUrl = getString(jsO, "shareUrl");

                newsBean.videoUrl = getString(jsO, "videoUrl");
                newsBean.videoTitle = getString(jsO, "videoTitle");
                newsBean.chatRoomId = getString(jsO, "chatRoomId");
                newsBean.videoContent = getString(jsO, "videoContent");

                contents.add(newsBean);
            }
        }
        return contents;
    }


    public String image;
    public String cover;
    public long type;
    public Object _id;
    public int id;
    public String price;
    public String originalPrice;
    public long hidden;
    public String title;//标题
    public String url;
    public String link;
    public long publishTime;
    public String nowBuyUrl;
    public String hdCover;
    public String hdImage;
    public String label;
    public String catgroup;
    public long status;
    public int planId;
    public String shareUrl;

    public String videoUrl;
    public String videoTitle;
    public String chatRoomId;
    public String videoContent;

    public long special;
    public long recommend;
    public long contentType;
    public long viewCount;
    public long catgroupId;
    public long collectsTime;
}
