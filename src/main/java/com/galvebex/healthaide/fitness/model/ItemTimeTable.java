/*
 * Parses timetable responses that carry a "cn" code. A nonzero code becomes a JSONException with
 * the server message; otherwise "data" is read. parseItemTimeTable builds one entry per period in
 * "timeTable", each holding a TimeTableInfo with the period's limits, counts and booked users.
 * parseOrderUserinfos reads those users from the period's "usersData". parseItemTimeTableTopRedDot
 * reads the per-day "dayHandleCounts" integers.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Time table 时间表
 */
public class ItemTimeTable extends JsonParserBase implements Serializable {
	private static final long serialVersionUID = 1L;
	public TimeTableInfo timeTable;
	/**
	 * Starts as an empty list; none of the parsers here fill it.
	 */
	public List<Integer> handCounts = new ArrayList<>();

	public static List<ItemTimeTable> parseItemTimeTable(String jsonStr) throws Exception {
		JSONObject object = new JSONObject(jsonStr);
		int status = object.getInt("cn");
		if (status != 0)
			throw new JSONException(object.getString("message"));

		List<ItemTimeTable> itemTimeTables = new ArrayList<>();
		JSONObject data = object.getJSONObject("data");

		JSONArray timeTable = data.getJSONArray("timeTable");
		for (int i = 0; i < timeTable.length(); i++) {
			JSONObject subObj = timeTable.getJSONObject(i);

			ItemTimeTable itemTimeTable = new ItemTimeTable();
			TimeTableInfo timeTableInfo = new TimeTableInfo();
			timeTableInfo.periodId = getString(subObj, "periodId");
			timeTableInfo.from = getString(subObj, "from");
			timeTableInfo.to = getString(subObj, "to");
			timeTableInfo.limmit = getInt(subObj, "limit");
			timeTableInfo.invalid = getInt(subObj, "invalid");
			timeTableInfo.booked = getInt(subObj, "booked");
			timeTableInfo.off = getInt(subObj, "off");
			timeTableInfo.userCount = getInt(subObj, "userCount");
			timeTableInfo.handleCount = getInt(subObj, "handleCount");
			//将解析出的usersData放到timetableInfo里面
			timeTableInfo.usersData = parseOrderUserinfos(subObj.toString());
			itemTimeTable.timeTable = timeTableInfo;
			itemTimeTables.add(itemTimeTable);
		}
		return itemTimeTables;
	}

	/**
	 * Takes JSON text, so parseItemTimeTable converts each period object back to a string and it
	 * is parsed again here. Returns an empty list, not null, when "usersData" is absent. After the
	 * array is taken, subObj is reused for each user element.
	 */
	public static List<UserDataInfo> parseOrderUserinfos(String subOJson) throws Exception {
		JSONObject subObj = new JSONObject(subOJson);
		List<UserDataInfo> userDataInfoList = new ArrayList<>();
		if (subObj.has("usersData")) {
			JSONArray userDataArr = subObj.getJSONArray("usersData");
			for (int j = 0; j < userDataArr.length(); j++) {
				subObj = userDataArr.getJSONObject(j);
				UserDataInfo userDataInfo = new UserDataInfo();
				userDataInfo.id = getInt(subObj, "id");
				userDataInfo.bookId = getInt(subObj, "bookId");
				userDataInfo.nickName = getString(subObj, "nickname");
				userDataInfo.avatar = getString(subObj, "avatar");
				userDataInfo.role = getInt(subObj, "role");
				userDataInfo.phone = getString(subObj, "phone");
				userDataInfo.schedule = getInt(subObj, "schedule");
				userDataInfoList.add(userDataInfo);
			}
		}
		return userDataInfoList;
	}

	/**
	 * Returns an empty list when "dayHandleCounts" is missing; the values keep array order.
	 */
	public static List<Integer> parseItemTimeTableTopRedDot(String redDotJsonStr) throws Exception {
		JSONObject object = new JSONObject(redDotJsonStr);
		int status = object.getInt("cn");
		if (status != 0)
			throw new JSONException(object.getString("message"));
		JSONObject data = object.getJSONObject("data");

		List<Integer> list = new ArrayList<>();
		if (data.has("dayHandleCounts")) {
			JSONArray dayHandleCountsArr = data.getJSONArray("dayHandleCounts");
			for (int i = 0; i < dayHandleCountsArr.length(); i++) {
				list.add(dayHandleCountsArr.getInt(i));
			}
		}
		return list;
	}
}
