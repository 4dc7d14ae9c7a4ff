/*
 * Models a club and parses three server responses into it. parserClub and parserClubNewData both
 * read the object data.clubData: basic fields, style, images and imgDesc, then menu and
 * customFlags. parserClub fills flags, the full six-entry menu and every customFlags entry.
 * parserClubNewData adds bracelet info and logoStyle, keeps only the menu's circle entry as
 * firstItem, and keeps only customFlags entries with a non-zero hidden, typing them by key.
 * parserJoinClubHistory turns a clubData array into light club records. Each parser throws
 * JSONException with the server message when cn is non-zero.
 */
package com.galvebex.healthaide.club.model;

import android.text.TextUtils;

import com.galvebex.healthaide.fitness.model.ItemBraceletInfo;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemClub extends JsonParserBase {


    private static final long serialVersionUID = 7456369367427362901L;

    public int id;

    /**
     * 授权码
     */
    public String authCode;

    /**
     * 名称
     */
    public String name;

    /**
     * 地址
     */
    public String clubAddress;

    /**
     * 到期时间
     */
    public long time;

    /**
     * 俱乐部Slogan
     */
    public String slogan;

    /**
     * 俱乐部详细描述
     */
    public String desc;

    /**
     * 俱乐部描述图片列表
     */
    public List<String> images;

    /**
     * Filled alongside images from the imgDesc array; both detail parsers create these lists
     * fresh, and they stay null for clubs from parserJoinClubHistory.
     */
    public List<String> imgDesc;

    /**
     * logo
     */
    public String logo;

    /**
     * 形象图
     *
     */
    public String bg;

    /**
     * 封面图
     *
     */
    public String background;

    /**
     * 分享url
     */
    public String shareUrl;

    /**
     * 官方网站
     */
    public String website;

    /**
     * Set only by parserClubNewData, from what ItemBraceletInfo.parserBraceletData returns for
     * vipUserRingList.
     */
    public ItemBraceletInfo clubBraceletInfo;

    /**
     * Set only by parserClubNewData from menu.circle; its url is not read, so it stays null.
     */
    public ItemClubMenuItem firstItem;

    /**
     * 俱乐部类型 0:普通 1:俱乐部
     */
    public int clubType;

    /**
     * Filled only by parserClub; parserClubNewData leaves every flag at 0.
     */
    public ItemClubFlags flags = new ItemClubFlags();

    public enum ClubItemStyle {
        ITEM_LIST_STYLE, ITEM_SQUARE_STYLE
    }

    /**
     * Derived from style: 0 gives ITEM_LIST_STYLE, and any other value, e.g. 2, gives
     * ITEM_SQUARE_STYLE.
     */
    public ClubItemStyle clubItemStyle;

    /**
     * Set only by parserClubNewData.
     */
    public String logoStyle;

    /**
     *  动态配置的菜单项
     */
    public List<ItemClubMenuItem> menu = new ArrayList<ItemClubMenuItem>();

    /**
     * 查询俱乐部详情接口返回数据解析
     */
    public static ItemClub parserClub(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        int cn = jobject.getInt("cn");
        if (cn != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        JSONObject data = jobject.getJSONObject("data");


        // clubData must be an object here; getJSONObject throws if it is missing or is an array.
        JSONObject clubData = data.getJSONObject("clubData");
        ItemClub club = new ItemClub();

        club.id = getInt(clubData, "id");
        club.clubType = getInt(clubData, "type");
        club.name = getString(clubData, "name");
        club.slogan = getString(clubData, "slogan");
        club.desc = getString(clubData, "desc");
        club.logo = getString(clubData, "logo");

        int style = getInt(clubData, "style");
        //style： 0=列表模式  其它=宫格模式
        club.clubItemStyle = style == 0
                ? ItemClub.ClubItemStyle.ITEM_LIST_STYLE : ItemClub.ClubItemStyle.ITEM_SQUARE_STYLE;

        club.shareUrl = getString(clubData, "shareUrl");
        club.website = getString(clubData, "website");
        club.bg = getString(clubData, "bg");
        club.background = getString(clubData, "background");
        // images and imgDesc are required arrays; getJSONArray throws if either is missing, and
        // their strings are copied in order.
        club.images = new ArrayList<String>();

        JSONArray images = clubData.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            club.images.add(images.getString(i));
        }

        club.imgDesc = new ArrayList<>();
        JSONArray imgDesc = clubData.getJSONArray("imgDesc");
        for (int i = 0; i < imgDesc.length(); i++) {
            club.imgDesc.add(imgDesc.getString(i));
        }

        // flags and its six keys are read with the strict org.json getInt, so a missing or
        // non-numeric flag throws JSONException.
        JSONObject flags = clubData.getJSONObject("flags");
        club.flags.circle = flags.getInt("circle");
        club.flags.invite = flags.getInt("invite");
        club.flags.news = flags.getInt("news");
        club.flags.coach = flags.getInt("coach");
        club.flags.syllabus = flags.getInt("syllabus");
        club.flags.mall = flags.getInt("mall");
        JSONObject menu = clubData.getJSONObject("menu");
        // Iterates NAMES in order, so menu gets exactly six entries: circle, invite, news, coach,
        // syllabus, mall. Each key must exist in the menu object, or getJSONObject throws.
        int len = ItemClubMenuItem.NAMES.length;
        club.menu.clear();
        for (int i = 0; i < len; i++) {
            JSONObject obj = menu.getJSONObject(ItemClubMenuItem.NAMES[i]);
            ItemClubMenuItem item = new ItemClubMenuItem();
            item.img = getString(obj, "img");
            item.name = getString(obj, "name");
            item.hidden = getInt(obj, "hidden");
            item.url = getString(obj, "url");
            item.prompt = getString(obj, "prompt");
            club.menu.add(item);
        }

        // Every customFlags entry is kept here, hidden or not, in array order; the prompt value is
        // stored in the promt field.
        JSONArray ct_array = clubData.getJSONArray("customFlags");

        club.customFlags.clear();

        for (int i = 0; i < ct_array.length(); i++) {
            ItemCustomFlags itemFlags = new ItemCustomFlags();
            JSONObject item = ct_array.getJSONObject(i);
            itemFlags.img = getString(item, "img");
            itemFlags.name = getString(item, "name");
            itemFlags.promt = getString(item, "prompt");
            itemFlags.hidden = getInt(item, "hidden");
            itemFlags.link = getString(item, "link");
            itemFlags.type = getString(item, "type");
            club.customFlags.add(itemFlags);
        }
        return club;
    }

    /**
     *  获取已加入的俱乐部记录
     */
    public static List<ItemClub> parserJoinClubHistory(String json) throws Exception {

        JSONObject jobject = new JSONObject(json);
        int cn = jobject.getInt("cn");
        if (cn != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        JSONObject data = jobject.getJSONObject("data");

        // clubData is an array here, not an object as in the detail parsers.
        JSONArray clubData = data.getJSONArray("clubData");

        List<ItemClub> clubs = new ArrayList<ItemClub>();

        // Each club gets id, name, slogan, desc, logo, authCode and clubAddress; menu, flags and
        // style stay at their defaults.
        for (int i = 0; i < clubData.length(); i++) {
            ItemClub club = new ItemClub();
            JSONObject jclub = clubData.getJSONObject(i);

            club.id = getInt(jclub, "id");
            club.name = getString(jclub, "name");
            club.slogan = getString(jclub, "slogan");
            club.desc = getString(jclub, "desc");
            club.logo = getString(jclub, "logo");
            club.authCode = getString(jclub, "authCode");
            club.clubAddress = getString(jclub, "clubAddress");
            // time comes from certTime through getLong and is stored without any scaling.
            club.time = getLong(jclub, "certTime");

            clubs.add(club);
        }
        return clubs;
    }

    /**
     * 查询俱乐部详情接口 新数据接口
     */
    public static ItemClub parserClubNewData(String json) throws Exception {
        JSONObject jobject = new JSONObject(json);
        int cn = jobject.getInt("cn");
        if (cn != 0) {
            throw new JSONException(jobject.getString("message"));
        }
        JSONObject data = jobject.getJSONObject("data");
        JSONObject clubData = data.getJSONObject("clubData");
        ItemClub club = new ItemClub();
        // Bracelet info from vipUserRingList is parsed before any other club field.
        club.clubBraceletInfo = ItemBraceletInfo.parserBraceletData(getJSONObject(clubData, "vipUserRingList"));
        club.id = getInt(clubData, "id");
        club.clubType = getInt(clubData, "type");
        club.name = getString(clubData, "name");
        club.slogan = getString(clubData, "slogan");
        club.desc = getString(clubData, "desc");
        club.logo = getString(clubData, "logo");

        int style = getInt(clubData, "style");
        //style： 0=列表模式  其它=宫格模式
        club.clubItemStyle = style == 0
                ? ClubItemStyle.ITEM_LIST_STYLE : ClubItemStyle.ITEM_SQUARE_STYLE;

        club.shareUrl = getString(clubData, "shareUrl");
        club.website = getString(clubData, "website");
        club.bg = getString(clubData, "bg");
        club.background = getString(clubData, "background");

        club.logoStyle = getString(clubData, "logoStyle");
        club.images = new ArrayList<String>();

        JSONArray images = clubData.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            club.images.add(images.getString(i));
        }

        club.imgDesc = new ArrayList<>();
        JSONArray imgDesc = clubData.getJSONArray("imgDesc");
        for (int i = 0; i < imgDesc.length(); i++) {
            club.imgDesc.add(imgDesc.getString(i));
        }

        JSONObject menu = clubData.getJSONObject("menu");

        // 菜单中的圈子项作为第一项
        JSONObject circle = menu.getJSONObject("circle");
        // Only the circle entry of menu is read; unlike parserClub, url is not read, so
        // firstItem.url stays null.
        ItemClubMenuItem circleItem = new ItemClubMenuItem();
        circleItem.img = getString(circle, "img");
        circleItem.name = getString(circle, "name");
        circleItem.hidden = getInt(circle, "hidden");
        circleItem.prompt = getString(circle, "prompt");
        club.firstItem = circleItem;

        // Unlike parserClub, entries whose hidden is 0 are dropped, so e.g. hidden values [0, 1,
        // 2] keep only the second and third entries.
        JSONArray ct_array = clubData.getJSONArray("customFlags");
        club.customFlags.clear();
        for (int i = 0; i < ct_array.length(); i++) {
            ItemCustomFlags itemFlags = new ItemCustomFlags();
            JSONObject item = ct_array.getJSONObject(i);
            // hidden is read once for the filter and again into itemFlags.hidden, so every kept
            // entry has a non-zero hidden.
            int hidden = getInt(item, "hidden");
            if (hidden != 0) {
                itemFlags.img = getString(item, "img");
                itemFlags.name = getString(item, "name");
                itemFlags.promt = getString(item, "prompt");
                itemFlags.hidden = getInt(item, "hidden");
                itemFlags.link = getString(item, "link");
                itemFlags.type = getString(item, "type");
                itemFlags.url = getString(item, "url");
                // key picks itemType: invite, news, coach, syllabus and mall each map to their own
                // type, any other non-empty key maps to TYPE_OTHER, and an empty key leaves
                // itemType at its default. Only mall also reads storeId, storeName and storePhone.
                String key = getString(item, "key");
                if (!TextUtils.isEmpty(key)) {
                    if ("invite".equals(key)) {//邀请
                        itemFlags.itemType = ItemCustomFlags.ClubItemType.TYPE_ACTIVITIES;
                    } else if ("news".equals(key)) {//新闻
                        itemFlags.itemType = ItemCustomFlags.ClubItemType.TYPE_CLUB_NEWS;
                    } else if ("coach".equals(key)) {//教练
                        itemFlags.itemType = ItemCustomFlags.ClubItemType.TYPE_COACH;
                    } else if ("syllabus".equals(key)) {//课程
                        itemFlags.itemType = ItemCustomFlags.ClubItemType.TYPE_CLUB_COURSE;
                    } else if ("mall".equals(key)) {//商城
                        itemFlags.itemType = ItemCustomFlags.ClubItemType.TYPE_MALL;
                        itemFlags.storeId = getInt(item, "storeId");
                        itemFlags.storeName = getString(item, "storeName");
                        itemFlags.storePhone = getString(item, "storePhone");
                    } else {//其它
                        itemFlags.itemType = ItemCustomFlags.ClubItemType.TYPE_OTHER;
                    }
                }

                club.customFlags.add(itemFlags);
            }

        }

        return club;
    }


    /**
     * Starts as an empty list that the detail parsers clear and then fill; parserJoinClubHistory
     * leaves it empty.
     */
    public List<ItemCustomFlags> customFlags = new ArrayList<ItemCustomFlags>();
}
