/*
 * Converts a JSON array of categories into ItemCategory objects, one per element, in array order.
 * Each element gives scalar fields plus an optional nested list of special bars. Each bar is built
 * as an ItemSpecialBarList and appended to that category's own list. An element that is not a JSON
 * object makes getJSONObject throw, which ends the parse with no partial result.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.behave.model.ItemSpecialBarList;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemCategory extends JsonParserBase {

    private static final long serialVersionUID = -1877760638926719568L;

    /** 标题 */
    public String title;
    /** 类型编号 */
    public int categoryId;
    /** 计划编号 */
    public int planId;
    /** 类型名称 */
    public String categoryName;
    /**接口未提供 */
    public int interestCircleId;
    /** 接口未提供*/
    public String interestCircleName;
    /** 图片 */
    public String imageUrl;
    /** 类型页中点击的url */
    public String url;
    /** 是否为图片 */
    public int isImageMode;
    /**
     * 是否支持文字
     * 1 有 2 没有
     */
    public int isText;
    public int hasSpecialBar;
    /**
     * Initialized here so the list is never null, even when an element has no specialBarList key;
     * each new category gets a fresh empty list.
     */
    public List<ItemSpecialBarList> specialBarList=new ArrayList<>();
    public static List<ItemCategory> parserCategories(JSONArray json) throws Exception{
        List<ItemCategory> categoryList=new ArrayList<>();
        for(int index=0;index<json.length();index++){
            ItemCategory itemCategory = new ItemCategory();
            JSONObject object=json.getJSONObject(index);
            itemCategory.title=getString(object,"title");
            itemCategory.planId=getInt(object,"planId");
            // The id may arrive under catgroupId or CatgroupId. The lowercase key wins when it is
            // present; otherwise the capitalized one is read.
            if (object.has("catgroupId")) {
                itemCategory.categoryId = getInt(object, "catgroupId");
            }else {
                itemCategory.categoryId = getInt(object, "CatgroupId");
            }
            itemCategory.categoryName=getString(object,"catgroupName");
            itemCategory.interestCircleId=getInt(object,"interestCircleId");
            itemCategory.interestCircleName=getString(object,"interestCircleName");
            itemCategory.imageUrl=getString(object,"image");
            itemCategory.url=getString(object,"url");
            // The JSON key appearMode is stored in isImageMode.
            itemCategory.isImageMode = getInt(object, "appearMode");
            itemCategory.isText=getInt(object, "isText");
            itemCategory.hasSpecialBar=getInt(object,"hasSpecialBar");
            // Guarded by has, so an element without specialBarList keeps the empty list. A value
            // that is present but is not an array makes getJSONArray throw.
            if (object.has("specialBarList") && object.getJSONArray("specialBarList") !=null) {
                JSONArray array = object.getJSONArray("specialBarList");
                for (int i = 0; i < array.length(); i++) {
                    // Each bar entry takes id, title, appearMode and isText from the same array
                    // index.
                    ItemSpecialBarList listObject = new ItemSpecialBarList();
                    listObject.id = getInt(array.getJSONObject(i), "id");
                    listObject.title = getString(array.getJSONObject(i), "title");
                    listObject.appearMode = getInt(array.getJSONObject(i), "appearMode");
                    listObject.isText = getInt(array.getJSONObject(i), "isText");
                    itemCategory.specialBarList.add(listObject);
                }
            }

            categoryList.add(itemCategory);
        }
        return categoryList;
    }


}
