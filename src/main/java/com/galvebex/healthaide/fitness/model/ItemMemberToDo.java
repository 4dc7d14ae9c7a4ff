/*
 * Parses the "record" array of a response into to-do entries, each with its own ItemMemberUser
 * built from the nested "user" object. ItemMemberDetail calls parserToDoData with the whole
 * response after checking that "record" exists. Flags are set only when the server sends exactly
 * 1, and every time field is converted from seconds to milliseconds.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMemberToDo extends JsonParserBase {
	//用户基本信息(头像，姓名，电话 标签，ID，是否是会员，锻炼时间)
	public ItemMemberUser user;
	
	//维护该会员的教练姓名
	public String maintenancePerson;

	//一个记录id
	public int recordId;

	//一个记录内容
	public String content;
	
	//待办达成时间
	public long toDoTime;

	//是否有待执行的待办
	public boolean isTodo;

	//是否有标记为已处理的待办
	public boolean isDealToDo;
	
	//是否设置为 提醒
	public boolean isRemindToDo;
	
	//待办是否为预约
	public boolean isAppointment;
	
	//预约状态
	public int appointmentStatus;
	
	//预约待办开始时间
	public long appointmentTime;
	
	/**
	 * Reminder time of the to-do, in milliseconds after the ×1000 scaling.
	 */
	public long reminderTime;
	
	//预约处到店时间
	public long arriveTime;
	
	//预约到店类型
	public int arriveType;
	
	//到店状态
	public int arriveStatus;

	/**
	 * Returns a new list that is empty when the array has no elements. A non-object element makes
	 * org.json throw JSONException.
	 */
	public static List<ItemMemberToDo> parserToDoData(JSONObject mainObject)
			throws JSONException {
		List<ItemMemberToDo> items = new ArrayList<ItemMemberToDo>();

		JSONArray array = getJSONArray(mainObject, "record");
		for (int i = 0; i < array.length(); i++) {

			JSONObject object = array.getJSONObject(i);
			ItemMemberToDo item = new ItemMemberToDo();

			item.content = getString(object, "content");

			item.isTodo = getInt(object, "isTodo") == 1;

			item.recordId = getInt(object, "id");

			// insertTime goes through getInt and a long cast, while the appointment, reminder and
			// arrival times below are read with getLong before scaling.
			item.toDoTime = 1000 * (long) getInt(object, "insertTime");

			item.isDealToDo = getInt(object, "status") == 1;
			
			item.isRemindToDo = getInt(object, "prompt") == 1;
			
			//待办维护人员
			item.maintenancePerson = getString(object,"membership");
			
			//判断待办是否为预约
			item.isAppointment = getInt(object,"isAppointment")==1;
			
			//预约待办状态
			item.appointmentStatus = getInt(object,"appointmentStatus");
			
			//预约时间
			item.appointmentTime = 1000* getLong(object,"appointmentTime");
			
			item.reminderTime = 1000*getLong(object,"reminderTime");
			
			//到店时间
			item.arriveTime = 1000* getLong(object,"arriveTime");
			
			//预约到店类型
			item.arriveType = getInt(object,"arriveType");
			
			//预约到店状态
			item.arriveStatus = getInt(object,"arriveStatus");
			
			//用户信息
			JSONObject userInfoJson = getJSONObject(object, "user");
			// Only the fields set below are filled; memberCardNumber and memberCardIsSignIn of
			// ItemMemberUser keep their defaults.
			item.user = new ItemMemberUser();
			item.user.avatar = getString(userInfoJson, "avatar");
			
			item.user.vipUserId = getInt(userInfoJson, "vipUserId");
			item.user.potentialUserId = getInt(userInfoJson,"potentialUserId");
			
			item.user.realName = getString(userInfoJson, "realname");
			item.user.memberPhone = getString(userInfoJson, "phone");
			item.user.labelLevel = getInt(userInfoJson, "labelLevel");
			//0 潜伏 2已会员（暂时没有1）
			item.user.vipUserType = getInt(userInfoJson, "vipUserType");
			item.user.lastSignTime = 1000*(long)getInt(userInfoJson, "lastSignTime");
			items.add(item);
		}

		return items;
	}

}
