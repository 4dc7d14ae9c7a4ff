/*
 * Builds one member-detail model from a server JSON object. The basic profile comes from the
 * "user" object, and to-do records are handed to ItemMemberToDo.parserToDoData. Optional
 * exclusive-privilege entries come from "userInfo" and optional club opening hours from "periods".
 * Most server timestamps arrive in seconds and are scaled to milliseconds here, but the opening
 * hours are stored as received.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMemberDetail extends JsonParserBase{
	
	
	public String avatar;
	public String realName;
	public long lastSignTime;
	public long lastMaintainTime;
	public String phone;
	public int labelLevel;
	public String remark;
	public boolean isToDayBirthday;
	public long birthdayDate;
	public long dueToTime;
	public String onceCardName;
	public int userId;
	public int vipUserId;
	public String userLabel;
	public String sourceType;
	public int type;
	public String boundCoachName;
	public String boundMemberName;
	//用户到店签到时间
	public long potentialMemberInsertTime;
	
	//会所营业时间--开始时间
	public long clubStartTime;
	//会所营业时间--结束时间
	public long clubEndTime;
	
	public long studentSpendTime;
	
	public List<ItemMemberToDo> records;
	
	//会所会员专属信息
	public List<ItemMemberExclusiveInMemberDetail> memberExclusives;
	
	/**
	 * Returns null when the object has no "user" key, so callers must check before use. org.json
	 * throws JSONException when the "user" value is not a JSON object, and also when any element
	 * of "userInfo" is not an object.
	 */
	public static ItemMemberDetail parserItemMemberDetailData(JSONObject mainObject) throws JSONException{
		if(!mainObject.has("user")){
			return null;
		}
		
		ItemMemberDetail item = new ItemMemberDetail();
		
		JSONObject object = mainObject.getJSONObject("user");
		
		item.avatar = getString(object, "avatar");
		
		item.realName = getString(object, "realname");
		
		// The int is widened to long before being multiplied by 1000. A seconds value such as
		// 1,500,000,000 therefore becomes 1,500,000,000,000 ms instead of overflowing the int
		// range.
		item.lastSignTime = 1000*(long)getInt(object, "lastSignTime");
		
		item.lastMaintainTime = 1000*(long)getInt(object, "lastMaintainTime");
		
		//会员到店签到时间
		item.potentialMemberInsertTime = 1000*(long)getInt(object,"insertTime");
		
		item.phone = getString(object, "phone");
		
		item.labelLevel = getInt(object, "labelLevel");
		
		item.remark = getString(object, "remark");
		
		item.isToDayBirthday = getInt(object, "isToDayBirthday") == 1;
		
		item.birthdayDate = 1000*(long)getInt(object, "birthday");
		
		// timeCardTime is already read as a long, so only the scaling to milliseconds is applied.
		item.dueToTime = 1000*getLong(object, "timeCardTime");
		
		item.onceCardName = getString(object, "onceCardName");
		
		//针对动态biaoqian--t特殊情况下 潜在用户和以会员用户都有
		item.userId = getInt(object, "userId");
		item.vipUserId = getInt(object, "vipUserId");
		item.userLabel = getString(object, "userLabel");
		
		item.boundCoachName = getString(object, "coachName");
		item.boundMemberName = getString(object, "membershipName");
		
		item.sourceType = getString(object, "sourceType");
		// -1 marks a missing "type" key, which keeps it apart from an explicit 0 sent by the
		// server.
		if(object.has("type")){
			item.type = getInt(object,"type");
		}else{
			item.type = -1;
		}
		
		
		item.studentSpendTime = 1000*(long)getInt(object,"spendTime");

		//解析待办数据
		if(mainObject.has("record")){
			// The whole response object is passed because parserToDoData reads the "record" array
			// itself. When that key is missing, records stays null rather than becoming an empty
			// list.
			item.records = ItemMemberToDo.parserToDoData(mainObject);
		}
		
		if(mainObject.has("userInfo")){//会员专属特权
			List<ItemMemberExclusiveInMemberDetail> itemMemberExclusives = new ArrayList<ItemMemberExclusiveInMemberDetail>();
			JSONArray memberExclisiveArray = mainObject.getJSONArray("userInfo");
			for(int i=0;i<memberExclisiveArray.length();i++){
				JSONObject memberExclisiveObj = memberExclisiveArray.getJSONObject(i);
				ItemMemberExclusiveInMemberDetail memberExclusiveObjItem = new ItemMemberExclusiveInMemberDetail();
				memberExclusiveObjItem.memberExclusiveName = getString(memberExclisiveObj,"name");
				memberExclusiveObjItem.memberExclusiveLink = getString(memberExclisiveObj,"linkModel");
				memberExclusiveObjItem.memberExclusiveIcon = getString(memberExclisiveObj,"img");
				memberExclusiveObjItem.memberExclusiveType= getString(memberExclisiveObj,"type");
				itemMemberExclusives.add(memberExclusiveObjItem);
			}
			// memberExclusives is also left null when "userInfo" is missing; an empty array gives
			// an empty list.
			item.memberExclusives = itemMemberExclusives;
		}
		
		//用户会所营业时间
		if(mainObject.has("periods")){
			JSONObject dateInJson = getJSONObject(mainObject, "periods");
			// Unlike the other times, "from" and "to" are kept in their received unit with no
			// ×1000 scaling. Both stay 0 when "periods" is missing.
			item.clubStartTime = (long)getInt(dateInJson, "from");
			item.clubEndTime = (long)getInt(dateInJson,"to");
		}
	
		return item;
	}
}
