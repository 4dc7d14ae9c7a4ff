package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

/**
 * 俱乐部自定义菜单项，由 ItemClub 的解析填充。
 */
public class ItemCustomFlags extends JsonParserBase {

    public enum ClubItemType {
        TYPE_ACTIVITIES, TYPE_CLUB_NEWS, TYPE_COACH, TYPE_CLUB_COURSE, TYPE_MALL, TYPE_OTHER
    }

    public String img;
    public String name;
    public String promt;
    public int hidden;
    public String link;
    public String type;
    public String url;

    /**
     * Set by parserClubNewData from "key"; stays null when the key is empty.
     */
    public ClubItemType itemType;

    /**
     * 商城项的门店信息
     */
    public int storeId;
    public String storeName;
    public String storePhone;
}
