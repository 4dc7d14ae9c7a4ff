/*
 * Parses a raw response string of collected articles into news items. The envelope's "cn" code
 * must be 0; otherwise the server "message" is thrown as a JSONException. The items come from
 * data.collect.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemNewsCollection extends JsonParserBase {
	
	//文章id
	public int newsId;
	
	//文章标题
	public String title;
	
	//文章封面
	public String cover;
	
	//文章所属分类
	public String categoryName;
	
	//产品价格
	public String price;
	
	//产品原价
	public String originalPrice;
	
	//购买Link
	public String nowBuyUrl;
	
	//url link
	public String url;
	
	//是否是视屏新闻
	public boolean isVideoNews;
	
	/**
	 * Each envelope step uses org.json accessors that throw on missing keys. A response without
	 * "cn", "data" or "collect" therefore also ends in JSONException rather than an empty list.
	 */
	public static List<ItemNewsCollection> parserList(String response) throws JSONException {
		JSONObject main = new JSONObject(response);
        if (main.getInt("cn") != 0) {
            throw new JSONException(main.getString("message"));
        }
        List<ItemNewsCollection> collections =new ArrayList<ItemNewsCollection>();
        JSONObject data = main.getJSONObject("data");
        JSONArray collectArray = data.getJSONArray("collect");
        for (int i = 0; i < collectArray.length(); i++) {
        	ItemNewsCollection item = new ItemNewsCollection();
        	
        	JSONObject collectObject = collectArray.getJSONObject(i);
        	item.newsId = getInt(collectObject, "id");
        	item.title = getString(collectObject, "title");
        	item.cover = getString(collectObject, "cover");
        	// The server key for the category name is "catgroup".
        	item.categoryName = getString(collectObject, "catgroup");
        	
        	// Prices are kept as the received strings, with no numeric parsing.
        	item.price = getString(collectObject, "price");
        	item.originalPrice = getString(collectObject, "originalPrice");
        	item.nowBuyUrl = getString(collectObject, "nowBuyUrl");
        	item.url = getString(collectObject, "url");
        	
        	// Only articleType 1 marks a video article; any other value, including 0, is a regular
        	// article.
        	item.isVideoNews = getInt(collectObject, "articleType") == 1;
        	
        	
			collections.add(item);
		}
        
        return collections;
	} 
}
