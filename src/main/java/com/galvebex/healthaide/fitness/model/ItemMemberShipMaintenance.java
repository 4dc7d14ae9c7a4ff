/*
 * Turns the "list" array of a member-list response into ItemMemberShipMaintenance rows, one per
 * element, with selection state for list pages. The two-argument parser also takes the requesting
 * page type, which decides the addedType category of every row. Two fixed page types force a
 * category; for any other page, the row's own "isBindCoach" value is used.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.fitness.fragment.FragmentMemberList;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMemberShipMaintenance extends JsonParserBase {
	
	public String avatar;
	public String realName;
	public boolean isToDayBirthday;
	public long birthdayDate;
	public boolean isAppUser;
	public int isDue;
	public int labelLevel;
	public long lastMaintainTime;
	public long lastSignTime;
	public String userLabel;
	public String userPhone;
	public String userMemberCardNumber;
	public String remark;
	public int vipUserId;
	public int potentialUserId;
	public int isNewPotentialUser;
	public long addTime;
	
	//是否被选中
	public boolean isSelected;
	
	//预约状态
	public int isAppointment;
	
	//绑定时间，绑定会员使用
	public long bindTime;
	
	//-1 是所有会员界面，-2是新会员，－３是潜在会员，0是待转化  1 是已转化
	public int addedType;
	
	/**
	 * Passes page type 0. Unless one of the FragmentMemberList page constants equals 0, every row
	 * then takes its addedType from "isBindCoach", or falls back to -1.
	 */
	public static List<ItemMemberShipMaintenance> parserMembershipMaintenanceData(JSONObject mainObject) throws JSONException{
		return parserMembershipMaintenanceData(mainObject,0);
	}
	
	/**
	 * Returns null, not an empty list, when "list" is missing; an empty array gives an empty list.
	 */
	public static List<ItemMemberShipMaintenance> parserMembershipMaintenanceData(JSONObject mainObject,int type) throws JSONException{
		
		if(!mainObject.has("list")){
			return null;
		}
		
		List<ItemMemberShipMaintenance> items = new ArrayList<ItemMemberShipMaintenance>();

		JSONArray array = mainObject.getJSONArray("list");

		for (int i = 0; i < array.length(); i++) {
			
			JSONObject object = array.getJSONObject(i);
			ItemMemberShipMaintenance item = new ItemMemberShipMaintenance();
			
			item.avatar = getString(object, "avatar");
			// Here any nonzero value counts as a birthday today, so 2 gives true. ItemMemberDetail
			// accepts only exactly 1.
			item.isToDayBirthday = getInt(object, "isToDayBirthday") != 0;
			// The seconds value is widened to long and scaled to milliseconds, like the other time
			// fields in this loop.
			item.birthdayDate = 1000*(long)getInt(object, "birthday");
			
			item.isAppUser = getInt(object, "isAppUser") == 0?false:true;
			item.isDue =  getInt(object, "isSoonDue");
			item.labelLevel = getInt(object, "labelLevel");
			
			item.lastMaintainTime = 1000*(long)getInt(object, "lastMaintainTime");
			item.lastSignTime = 1000*(long)getInt(object, "lastSignTime");
			item.addTime = 1000*(long)getInt(object, "insertTime");
			
			item.realName = getString(object, "realname");
			
			item.vipUserId = getInt(object, "vipUserId");
			item.potentialUserId = getInt(object, "potentialUserId");
			
			item.isNewPotentialUser = getInt(object, "isNewPotentialUser");
			item.remark = getString(object, "remark");
			item.userPhone = getString(object,"phone");
			item.userLabel = getString(object, "userLabel");
			item.userMemberCardNumber = getString(object,"cardNumber");
			
			//预约状态
			item.isAppointment = getInt(object, "isAppointment");
			
			//绑定MS时间
			item.bindTime = 1000*(long)getInt(object, "bindTime");
			
			//请求类型 106、108 对应固定的会员类别
			if (type == FragmentMemberList.TYPE_PAGE_POTENTIAL) {
				item.addedType = -2;
			} else if (type == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL){
				item.addedType = -3;
			} else{
				//是否已经绑定
				if(object.has("isBindCoach")){
					// The raw server value is stored, so values other than 0 and 1 pass through
					// unchanged.
					item.addedType = getInt(object,"isBindCoach");
				} else{
					item.addedType = -1;
				}
			}
			// Every newly parsed row starts unselected; selection is UI state that the server does
			// not send.
			item.isSelected = false;
			
			items.add(item);
		}

		return items;
	}
}
