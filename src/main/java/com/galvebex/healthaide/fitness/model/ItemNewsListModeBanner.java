/*
 * Parses a raw response string into the recommended-article banners, after checking that the
 * envelope's "cn" code is 0. Banner entries come from data.recommendList. Each holds an article
 * link, image, title, purchase link, status and plan id.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemNewsListModeBanner extends JsonParserBase{

	//推荐新闻id
	public long id;
	
	//文章url
	public String url;
	
	//文章图片
	public String image;
	
	//文章标题
	public String title;
	
	//商品链接
	public String nowBuyUrl;
	
	//status
	public long status;
	
	//商品id
	public int planId;
	
	/**
	 * A nonzero "cn" is thrown as a JSONException carrying the server "message". A missing
	 * "recommendList" gives an empty list, while a missing "data" object makes org.json throw.
	 */
	public static List<ItemNewsListModeBanner> parserNewsImageBanner(String response)throws JSONException{
		JSONObject object = new JSONObject(response);
		
		int cnCode = object.getInt("cn");
		if (cnCode != 0 ) {
			throw new JSONException(object.getString("message"));
		}
		
		JSONObject dataObject = object.getJSONObject("data");
		
		List<ItemNewsListModeBanner> items = new ArrayList<ItemNewsListModeBanner>();

		if(dataObject.has("recommendList")){
			
			JSONArray recommendListArray = dataObject.getJSONArray("recommendList");
			
			for (int i = 0; i < recommendListArray.length(); i++) {
				
				JSONObject bannerObject = recommendListArray.getJSONObject(i);
				
				ItemNewsListModeBanner item = new ItemNewsListModeBanner();
				
				// id and status are read as long values, and planId as an int.
				item.id = getLong(bannerObject, "id");
				
				item.url = getString(bannerObject, "url");
				
				item.image = getString(bannerObject, "image");
				
				item.title = getString(bannerObject, "title");
				
				item.nowBuyUrl = getString(bannerObject, "nowBuyUrl");
				
				item.status = getLong(bannerObject, "status");
				
				item.planId = getInt(bannerObject, "planId");
				
				items.add(item);
			}
		}

		return items;
	}
	
}
