/*
 * Turns server JSON into ItemVipUser records. parserSearchList walks the "list" array of a
 * response and hands each element to parserSingle. parserSingle copies the scalar fields and the
 * "tags" string array onto a fresh instance. The userList flag chooses which key fills vipUserId.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemVipUser extends JsonParserBase {
	public int id;
	public int role;
	public int clubId;
	public String avatar;
	public String nickname;
	public int gender;
	public String realName;
	public String phone;
	public int vipUserId;
	public long latestCourseTime;
	public ArrayList<String> tags;

	public static List<ItemVipUser> parserSearchList(JSONObject object, boolean userList)
			throws JSONException {
		List<ItemVipUser> list = new ArrayList<ItemVipUser>();

		String listName = "list";
		JSONArray array = getJSONArray(object, listName);
		// The returned list keeps the element order of the JSON array, and an empty array gives an
		// empty list.
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			ItemVipUser item = parserSingle(json, userList);
			list.add(item);
		}
		return list;
	}

	public static ItemVipUser parserSingle(JSONObject object, boolean userList) throws JSONException {
		ItemVipUser item = new ItemVipUser();
		item.role = getInt(object, "role");
		item.id = getInt(object, "id");
		// When userList is true the record's own "id" also becomes vipUserId; otherwise the
		// separate "vipUserId" key is read.
		item.vipUserId = getInt(object, userList ? "id" : "vipUserId");
		item.avatar = getString(object, "avatar");
		item.phone = getString(object, "phone");
		item.realName = getString(object, "realname");
		item.nickname = getString(object, "nickname");
		item.role = getInt(object, "role");
		item.gender = getInt(object, "gender");
		item.clubId = getInt(object, "clubId");
		// spendTime is scaled by 1000 in long arithmetic, so 1700 becomes 1700000 without int
		// overflow.
		item.latestCourseTime = getLong(object, "spendTime") * 1000L;
		// tags is always a new list, even when the JSON array is empty.
		item.tags = new ArrayList<String>();
		JSONArray array = getJSONArray(object, "tags");
		for (int i = 0; i < array.length(); i++) {
			item.tags.add(array.getString(i));
		}
		return item;
	}
}
