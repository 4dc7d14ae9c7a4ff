/*
 * Parses the fitness recommendation feed into a list of ItemFitnessRecommend. The response must
 * have "cn" equal to 0, or a JSONException carrying "message" is thrown. Posts come from
 * data.postsData, and each post is copied field by field. A post's optional "specialBarList"
 * entries become ItemSpecialBarList items appended to that post's list. When "postsData" is absent
 * the method returns an empty list.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.behave.model.ItemSpecialBarList;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFitnessRecommend extends JsonParserBase
{
    public String title;
    /**这个是推荐的栏目*/
    public String recommendCategoryName;
    public int recommendType;
    public String cover;
    public int type;
    public int hasSpecialBar;
    public int categoryId;
    public int interestCircleId;
    public int id;
    public String url;
    public String shareUrl;
    public String videoUrl;
    public String videoTitle;
    public String videoContent;
    public int isText;
    public String interestCircleName;
    public String chatRoomId;
    public int appearMode;

    /**
     * Initialized here so that posts without special bars expose an empty list instead of null;
     * the parser only appends to it.
     */
    public List<ItemSpecialBarList> specialBarList = new ArrayList<>();

    public static List<ItemFitnessRecommend> parserFitnessRecommendData(String data)
            throws JSONException
    {
        JSONObject jsonObject = new JSONObject(data);
        int code = jsonObject.getInt("cn");
        if (code != 0)
        {
            throw new JSONException(jsonObject.getString("message"));
        }
        List<ItemFitnessRecommend> fitnessRecommends = new ArrayList<>();
        // The local variable is reused: first it holds the whole response, then the data object,
        // then each post inside the loop.
        jsonObject = jsonObject.getJSONObject("data");
        if(jsonObject.has("postsData")) {
            // The array is fetched before the loop overwrites jsonObject, so later iterations
            // still read from it.
            JSONArray jsonArray = jsonObject.getJSONArray("postsData");
            for (int i = 0; i < jsonArray.length(); i++) {
                ItemFitnessRecommend recommend = new ItemFitnessRecommend();
                jsonObject = jsonArray.getJSONObject(i);
                // The recommendation kind comes from "recommendPostType", separate from the post's
                // own "type" read below.
                recommend.recommendType = getInt(jsonObject, "recommendPostType");
                recommend.recommendCategoryName = getString(jsonObject, "catgroup");
                recommend.title = getString(jsonObject, "title");
                recommend.cover = getString(jsonObject, "cover");
                recommend.type = getInt(jsonObject, "type");
                recommend.categoryId = getInt(jsonObject, "catgroupId");
                recommend.id = getInt(jsonObject, "id");
                recommend.url = getString(jsonObject, "url");
                recommend.hasSpecialBar = getInt(jsonObject, "hasSpecialBar");

                recommend.appearMode = getInt(jsonObject, "appearMode");
                recommend.isText = getInt(jsonObject,"isText");
                recommend.interestCircleId = getInt(jsonObject,"interestCircleId");
                recommend.interestCircleName = getString(jsonObject,"interestCircleName");
                recommend.shareUrl = getString(jsonObject,"shareUrl");
                recommend.videoUrl = getString(jsonObject,"videoUrl");
                recommend.videoTitle = getString(jsonObject,"videoTitle");
                recommend.chatRoomId = getString(jsonObject,"chatRoomId");
                recommend.videoContent = getString(jsonObject,"videoContent");

                // The list is filled only when the key is present; otherwise the initial empty
                // list stays.
                if(jsonObject.has("specialBarList")&& jsonObject.getJSONArray("specialBarList") !=null){
                    JSONArray array = jsonObject.getJSONArray("specialBarList");
                    for (int j = 0; j < array.length(); j++)
                    {
                        ItemSpecialBarList item = new ItemSpecialBarList();
                        JSONObject temp = array.getJSONObject(j);
                        item.id = getInt(temp,"id");
                        item.title = getString(temp,"title");
                        item.appearMode = getInt(temp,"appearMode");
                        item.isText = getInt(temp,"isText");
                        recommend.specialBarList.add(item);
                    }
                }
                fitnessRecommends.add(recommend);
            }
        }
        return fitnessRecommends;
    }
}
