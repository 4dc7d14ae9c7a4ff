/*
 * Holds one entry of the discovery list and parses the full list reply. parserList checks cn, then
 * copies the scalar fields of every object in data.list. When a specialBarList array is present,
 * it builds one ItemSpecialBarList per element and appends it to that entry's own list. Entries
 * keep the array's order, and an entry without specialBarList ends up with an empty list rather
 * than null.
 */
package com.galvebex.healthaide.behave.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现列表的数据
 */
public class ItemDiscovery extends JsonParserBase {

   public String title;
   public String cover;
   public int type;
   public String linkTo;
   public int id;
   public String url;
   public int isText;// 图文类型
   /**
    * Initialised per instance, so every parsed entry has its own list to append to and callers can
    * iterate it without a null check.
    */
   public List<ItemSpecialBarList> specialBarList = new ArrayList<>();
   public int hasSpecialBar;// 是否含有特色栏
   public int appearMode;// 面板出现模式
   public int interestCircleId;// 圈子id
   public String interestCircleName;// 圈子名称
   public int storeId;// 商家id
   public String storeName;// 商家名称


   /**
    * Throws JSONException for a non-zero cn, carrying the server's message, and also for missing
    * or malformed structure such as an absent data object or list array.
    */
   public static List<ItemDiscovery> parserList(String input) throws JSONException {
      JSONObject object = new JSONObject(input);
      int cn = object.getInt("cn");
      if (cn != 0) {
         throw new JSONException(object.getString("message"));
      }

      List<ItemDiscovery> list = new ArrayList<>();
      JSONObject dataObject = object.getJSONObject("data");
      JSONArray discover = dataObject.getJSONArray("list");
      for (int i = 0; i < discover.length(); i++) {
         JSONObject jsonObject = discover.getJSONObject(i);
         ItemDiscovery discovery = new ItemDiscovery();
         discovery.title = JsonParserBase.getString(jsonObject, "title");
         discovery.cover = JsonParserBase.getString(jsonObject, "cover");
         discovery.type = JsonParserBase.getInt(jsonObject, "type");
         discovery.linkTo = JsonParserBase.getString(jsonObject, "linkTo");
         discovery.id = JsonParserBase.getInt(jsonObject, "id");
         discovery.url = JsonParserBase.getString(jsonObject, "url");
         discovery.hasSpecialBar = JsonParserBase.getInt(jsonObject, "hasSpecialBar");
         discovery.appearMode = JsonParserBase.getInt(jsonObject, "appearMode");
         discovery.isText = JsonParserBase.getInt(jsonObject, "isText");
         discovery.interestCircleId = JsonParserBase.getInt(jsonObject, "interestCircleId");
         discovery.interestCircleName = JsonParserBase.getString(jsonObject, "interestCircleName");
         discovery.storeId = JsonParserBase.getInt(jsonObject, "storeId");
         discovery.storeName = JsonParserBase.getString(jsonObject, "storeName");
         // has() lets entries without the key pass untouched. If the key holds something other
         // than an array, getJSONArray throws and the whole list is abandoned.
         if (jsonObject.has("specialBarList") && jsonObject.getJSONArray("specialBarList") != null) {
            JSONArray jsonArray = jsonObject.getJSONArray("specialBarList");
            for (int j = 0; j < jsonArray.length(); j++) {
               // Each bar element has to be a JSON object, and only its id, title, appearMode and
               // isText are copied.
               ItemSpecialBarList specialBarList = new ItemSpecialBarList();
               JSONObject barLiscObject = jsonArray.getJSONObject(j);
               specialBarList.id = JsonParserBase.getInt(barLiscObject, "id");
               specialBarList.title = JsonParserBase.getString(barLiscObject, "title");
               specialBarList.appearMode = JsonParserBase.getInt(barLiscObject, "appearMode");
               specialBarList.isText = JsonParserBase.getInt(barLiscObject, "isText");
               discovery.specialBarList.add(specialBarList);
            }
         }
         list.add(discovery);
      }
      return list;
   }
}
