/*
 * Builds the detail of one group course from the data object of its response, reading everything
 * from the nested syllabus object. Plain text fields are copied as they come; isSubscribe,
 * courseType and isCard become booleans by comparing with 1, while status stays the raw 0 to 7
 * code. The tags and cardList arrays are appended to lists that start empty on each item, and each
 * card becomes an ItemCourseTimeTableCard carrying id, name, coach name and remaining count.
 */
package com.galvebex.healthaide.club.model;

import com.galvebex.healthaide.fitness.model.ItemCourseTimeTableCard;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团课详情（club/syllabuses/syllabusGroup）。
 */
public class ItemCourseTimeTableDetail extends JsonParserBase {

    public int courseId;
    public int clubId;
    public String clubName;
    public String courseImg;
    public String courseName;
    public String courseStartDate;
    public String courseStartWeek;
    public String courseStartHour;
    public String courseEndHour;
    public String courseStartRoom;
    public String coachName;
    /**
     * Starts empty, so a course with no tags keeps an empty list rather than null.
     */
    public List<String> courseTags = new ArrayList<String>();

    /**
     * 缺少人数、已预约人数的说明
     */
    public String courseLackInfo;
    public String courseOrderedInfo;

    /**
     * 0 预约, 1 已预约, 2 已满, 3 已开始, 4 未开始预约, 5 已取消, 6 已结束, 7 已结束预约
     */
    public int courseOrderStatus;

    /**
     * 当前用户已预约、可以取消
     */
    public boolean isCourseCanOrder;

    /**
     * True when courseType is 1, the same key ItemCourseTimeTable reads as isNeedOrder, so the
     * order button follows whether the course needs booking.
     */
    public boolean isShowOrderBtn;

    public String courseDetailLink;

    public String shareUrl;

    /**
     * 预约需要扣私教卡次数
     */
    public boolean isNeedReduceCardTimes;

    /**
     * Starts empty and gets one entry per cardList element; it stays empty when the array has no
     * entries.
     */
    public List<ItemCourseTimeTableCard> cardList = new ArrayList<ItemCourseTimeTableCard>();

    /**
     * Reads data.syllabus; its keys: id, clubId, clubName, image, title, dayTime, weekName,
     * startTime, endTime, place, coach.nickname, tags, lackInfo, subscribeInfo, status,
     * isSubscribe, courseType (1 需要预约), url, shareUrl, isCard, cardList[{id, name, coachName,
     * remainCount}].
     */
    public static ItemCourseTimeTableDetail parserCourseTimeTableDetailData(JSONObject data) throws JSONException {
        JSONObject course = getJSONObject(data, "syllabus");
        ItemCourseTimeTableDetail item = new ItemCourseTimeTableDetail();
        item.courseId = getInt(course, "id");
        item.clubId = getInt(course, "clubId");
        item.clubName = getString(course, "clubName");
        item.courseImg = getString(course, "image");
        item.courseName = getString(course, "title");
        item.courseStartDate = getString(course, "dayTime");
        item.courseStartWeek = getString(course, "weekName");
        item.courseStartHour = getString(course, "startTime");
        item.courseEndHour = getString(course, "endTime");
        item.courseStartRoom = getString(course, "place");
        item.coachName = getString(getJSONObject(course, "coach"), "nickname");
        JSONArray tags = getJSONArray(course, "tags");
        for (int i = 0; i < tags.length(); i++) {
            item.courseTags.add(tags.getString(i));
        }
        item.courseLackInfo = getString(course, "lackInfo");
        item.courseOrderedInfo = getString(course, "subscribeInfo");
        // Kept as the raw number rather than an enum, so a code outside 0 to 7 passes through
        // unchanged to the caller.
        item.courseOrderStatus = getInt(course, "status");
        item.isCourseCanOrder = getInt(course, "isSubscribe") == 1;
        item.isShowOrderBtn = getInt(course, "courseType") == 1;
        item.courseDetailLink = getString(course, "url");
        item.shareUrl = getString(course, "shareUrl");
        item.isNeedReduceCardTimes = getInt(course, "isCard") == 1;
        JSONArray cards = getJSONArray(course, "cardList");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            ItemCourseTimeTableCard itemCard = new ItemCourseTimeTableCard();
            itemCard.cardId = getInt(card, "id");
            itemCard.cardName = getString(card, "name");
            itemCard.coachName = getString(card, "coachName");
            itemCard.remainCardCounts = getInt(card, "remainCount");
            item.cardList.add(itemCard);
        }
        return item;
    }
}
