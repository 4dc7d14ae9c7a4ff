/*
 * Assembles one member search result from a JSON object by reading four parts. vipUserInfo fills
 * memberInfo, and the otherInfo array fills memberExclusives. vipUserCards goes through
 * ItemMemberCard's list parser, and ringList fills the sign-in flag, band count and last band
 * name. Each part is stored on one new result object.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.ItemMemberCard;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemReceptionistsSearchMemberResult extends JsonParserBase {

    public List<ItemMemberExclusiveInMemberDetail> memberExclusives;
    public List<ItemMemberCard> memberCardsList;
    public boolean isSignIn;
    public int unReturnBandCount;
    public String lastBandName;
    public ItemMemberUser memberInfo;

    public static ItemReceptionistsSearchMemberResult parserData(JSONObject data) throws JSONException {
        ItemReceptionistsSearchMemberResult memberResult = new ItemReceptionistsSearchMemberResult();
        JSONObject vipUserInfo = getJSONObject(data, "vipUserInfo");
        ItemMemberUser memberUser = new ItemMemberUser();
        memberUser.avatar = getString(vipUserInfo, "avatar");
        memberUser.realName = getString(vipUserInfo, "realname");
        memberUser.memberPhone = getString(vipUserInfo, "phone");
        memberUser.memberCardNumber = getString(vipUserInfo, "cardNumber");
        memberUser.vipUserId = getInt(vipUserInfo, "id");
        // Here any nonzero isSign counts as signed in.
        memberUser.memberCardIsSignIn = getInt(vipUserInfo, "isSign") != 0;
        memberResult.memberInfo = memberUser;
        //其他信息
        JSONArray other = getJSONArray(data, "otherInfo");
        // In each otherInfo entry, the linkModel value becomes the link and img becomes the icon.
        List<ItemMemberExclusiveInMemberDetail> memberExclusiveInMemberDetails = new ArrayList<>();
        for (int i = 0; i < other.length(); i++) {
            JSONObject object = other.getJSONObject(i);
            ItemMemberExclusiveInMemberDetail detail = new ItemMemberExclusiveInMemberDetail();
            detail.memberExclusiveName = getString(object, "name");
            detail.memberExclusiveLink = getString(object, "linkModel");
            detail.memberExclusiveIcon = getString(object, "img");
            memberExclusiveInMemberDetails.add(detail);
        }
        memberResult.memberExclusives = memberExclusiveInMemberDetails;
        //会员卡列表vipUserCards
        memberResult.memberCardsList = ItemMemberCard.parserCardList(data, "vipUserCards");
        //ringList
        JSONObject ringList = getJSONObject(data, "ringList");
        // Unlike the vipUserInfo check above, only exactly 1 counts here, so an isSign of 2 gives
        // true for memberCardIsSignIn but false for isSignIn.
        memberResult.isSignIn = getInt(ringList, "isSign") == 1;
        // notExpiredCount fills unReturnBandCount, and ringNum fills lastBandName.
        memberResult.unReturnBandCount = getInt(ringList, "notExpiredCount");
        memberResult.lastBandName = getString(ringList, "ringNum");
        return memberResult;
    }
}
