/*
 * Parses the header data for a member maintenance chat from the "data" object. The nested "user"
 * object becomes an ItemUser with id, avatar and real name. The remaining keys set the ids, the
 * relationship, the membership flag and the last maintenance time.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemMaintenanceMemberChatTop extends JsonParserBase
{
    public ItemUser user;
    public int vipUserId;
    public int potentialUserId;
    public String relationShip;
    /**是否是会员 memberType为0就是会员*/
    public boolean isVipUser;
    public long lastMaintainTime;

    public static ItemMaintenanceMemberChatTop parserData(JSONObject jsonObject)
            throws JSONException
    {
        jsonObject = jsonObject.getJSONObject("data");
        ItemMaintenanceMemberChatTop memberChatTop = new ItemMaintenanceMemberChatTop();
        JSONObject subData = jsonObject.getJSONObject("user");
        ItemUser item = new ItemUser();
        item.id = getInt(subData,"id");
        item.avatar = getString(subData,"avatar");
        item.name = getString(subData,"realname");
        memberChatTop.user = item;
        memberChatTop.vipUserId = getInt(jsonObject,"vipUserId");
        // Read from the key spelled "potentiaUserId", which differs from the field name.
        memberChatTop.potentialUserId = getInt(jsonObject,"potentiaUserId");
        memberChatTop.relationShip = getString(jsonObject,"relationShip");

        // A memberType of 0 means a member; any other value sets false.
        memberChatTop.isVipUser = getInt(jsonObject,"memberType")==0;
        // Converts seconds to milliseconds; the long literal widens the value first, so 60 becomes
        // 60000.
        memberChatTop.lastMaintainTime = getInt(jsonObject,"lastMaintainTime")*1000l;
        return memberChatTop;
    }
}
