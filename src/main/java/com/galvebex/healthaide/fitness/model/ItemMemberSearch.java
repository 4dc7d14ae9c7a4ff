/*
 * Parses a raw member-search response string into a list of member items. The top-level "cn" code
 * is checked first, and only when it is zero does the "data.list" array get mapped, field by
 * field, into one item per element, in array order.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMemberSearch extends JsonParserBase{

    public int role;
    public int id;
    public String memberHead;          //会员头像
    public String memberPhone;          //会员手机号
    public String memberRealName;      // 会员真实 姓名
    public String memberNickName; // 会员昵称
    public long memberLatestCourse;

    public static List<ItemMemberSearch> parserMemberData(String response) throws JSONException {
        JSONObject reserved = new JSONObject(response);
        int errNO = reserved.getInt("cn");
        // Any non-zero code becomes a JSONException carrying the server's "message", so callers
        // handle server errors and malformed JSON through one exception type.
        if (errNO != 0) {
            throw new JSONException(reserved.getString("message"));
        }

        JSONObject dataJson = reserved.getJSONObject("data");
        List<ItemMemberSearch> list = new ArrayList<>();

        // Unlike the cancel-record parser, a missing "list" here throws instead of yielding an
        // empty list.
        JSONArray array =dataJson.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            ItemMemberSearch itemMemberSearch= new ItemMemberSearch();
            JSONObject jsonObject = array.getJSONObject(i);
            itemMemberSearch.role=getInt(jsonObject,"role");
            itemMemberSearch.id=getInt(jsonObject,"id");
            itemMemberSearch.memberHead=getString(jsonObject,"avatar");
            itemMemberSearch.memberPhone=getString(jsonObject,"phone");
            itemMemberSearch.memberRealName=getString(jsonObject,"realname");
            itemMemberSearch.memberNickName=getString(jsonObject,"nickname");
            // Multiplied by 1000L so the product is a long, e.g. 1600000000 becomes 1600000000000.
            itemMemberSearch.memberLatestCourse=getInt(jsonObject,"spendTime")*1000L;
            list.add(itemMemberSearch);
        }

        return list;
    }


}
