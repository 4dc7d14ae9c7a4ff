/*
 * Models one row of a coach's schedule and builds the rows a timetable shows for one day or a
 * whole week. parserRow parses each server entry, clips it to the day's from–to window and
 * classifies it with getItemType. Each day's rows are then sorted by start time and passed to
 * makeItemsAWholeDay, which fills the gaps with empty 30-minute placeholder rows up to the end of
 * the day. The constructor gives each row a decreasing negative id from a shared static counter;
 * copies and parsed non-rest rows overwrite that id.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemScheduleRow extends JsonParserBase {

    /**
     * Shared by every instance. Each constructor call takes the current value and then lowers it
     * by one, so unsaved rows get distinct negative ids.
     */
    private static int sNewInstanceId = -4767;
    public long startTime;//排期开始时间
    public long endTime;//排期结束时间
    /**
     * Stays Empty unless parserRow or copyItem sets it, which is how the gap-filler rows from
     * makeItemsAWholeDay are told apart from real rows.
     */
    public Type type = Type.Empty;
    public int id;
    //新建的排期使用递减的临时id
    public int isRest;//是否休息日
    public int isOver;//是否完结
    public int isDone;//是否上课完毕。
    public String content;//排期备注
    public int coachId;//教练在本健身房的id
    public int coachUserId;//教练全局用户id
    public int status;
    public String remark;//返回的排期明细属性，作用暂时不明

    public ItemVipUser student;
    public ItemCoachCard coachCard;

    public ItemScheduleRow() {
        id = sNewInstanceId--;
        student = new ItemVipUser();
        coachCard = new ItemCoachCard();
    }

    /**
     * Copies the scalar fields of from into a new row. The copy shares the same student object
     * rather than a clone, and coachCard stays the fresh one the constructor made. A null type
     * keeps from's type, which is how copyList keeps types unchanged. The constructor still uses
     * up a temporary id even though from.id then replaces it.
     */
    public static ItemScheduleRow copyItem(final ItemScheduleRow from, Type type) {
        ItemScheduleRow newRow = new ItemScheduleRow();
        newRow.id = from.id;
        newRow.coachId = from.coachId;
        newRow.coachUserId = from.coachUserId;
        newRow.student = from.student;
        newRow.startTime = from.startTime;
        newRow.endTime = from.endTime;
        newRow.content = from.content;
        newRow.isRest = from.isRest;
        newRow.isOver = from.isOver;
        newRow.isDone = from.isDone;
        newRow.status = from.status;
        newRow.remark = from.remark;
        if (type != null)
            newRow.type = type;
        else
            newRow.type = from.type;
        return newRow;
    }

    public static List<ItemScheduleRow> copyList(final List<ItemScheduleRow> from) {
        List<ItemScheduleRow> newList = new ArrayList<>();
        for (ItemScheduleRow item : from) {
            newList.add(copyItem(item, null));
        }
        return newList;
    }

    /**
     * Returns one list of rows per element of "coll". from and to start six days before the
     * server's "periods" values and move forward one day per element, so element i is clipped to
     * that window shifted by i days. Placeholder filling for element i starts at weekStart plus i
     * days.
     */
    public static List<List<ItemScheduleRow>> parserWeekRow(JSONObject jsonObject, long weekStart) throws JSONException {

//        返回七个二维数组，不安排时间的部分用空的ItemScheduleRow填充
        List<List<ItemScheduleRow>> weekRows = new ArrayList<>();
        JSONObject periods = getJSONObject(jsonObject, "periods");
        long from = getLong(periods, "from") * 1000L - 86400 * 6 * 1000L;
        long to = getLong(periods, "to") * 1000L - 86400 * 6 * 1000L;
        JSONArray weekArray = getJSONArray(jsonObject, "coll");
        for (int i = 0; i < weekArray.length(); i++) {
            List<ItemScheduleRow> items = new ArrayList<>();
            JSONArray dayArray = weekArray.getJSONArray(i);
            for (int j = 0; j < dayArray.length(); j++) {
                jsonObject = dayArray.getJSONObject(j);
                ItemScheduleRow item = parserRow(jsonObject, from, to);
                items.add(item);
            }
            Collections.sort(items, new Comparator<ItemScheduleRow>() {
                @Override
                public int compare(ItemScheduleRow lhs, ItemScheduleRow rhs) {
                    // Sorts by startTime ascending with a three-way comparison, which avoids
                    // narrowing a long difference to int.
                    return lhs.startTime > rhs.startTime ? 1 : (lhs.startTime < rhs.startTime ? -1 : 0);
                }
            });
            List<ItemScheduleRow> adjustedItems = makeItemsAWholeDay(items, DateUtils.addDays(weekStart, i));
            weekRows.add(adjustedItems);
            //计算下一天的起起始时间戳
            from += 24 * 3600 * 1000;
            // Each bound moves forward by 86,400,000 ms, one day, so the next element is clipped
            // to the next day's window.
            to += 24 * 3600 * 1000;
        }
        return weekRows;
    }

    /**
     * Works like one day of parserWeekRow but without the six-day shift. "coll" is a single array
     * of entries, clipped to the "periods" window as given, sorted, and filled from today to today
     * plus 24 hours.
     */
    public static List<ItemScheduleRow> parserDayRows(JSONObject jsonObject, long today) throws JSONException {

        JSONObject periods = getJSONObject(jsonObject, "periods");
        long from = getLong(periods, "from") * 1000L;
        long to = getLong(periods, "to") * 1000L;

        List<ItemScheduleRow> items = new ArrayList<>();

        JSONArray dayArray = getJSONArray(jsonObject, "coll");
        for (int i = 0; i < dayArray.length(); i++) {
            jsonObject = dayArray.getJSONObject(i);
            ItemScheduleRow item = parserRow(jsonObject, from, to);
            items.add(item);
        }

        Collections.sort(items, new Comparator<ItemScheduleRow>() {
            @Override
            public int compare(ItemScheduleRow lhs, ItemScheduleRow rhs) {
                return lhs.startTime > rhs.startTime ? 1 : (lhs.startTime < rhs.startTime ? -1 : 0);
            }
        });
        List<ItemScheduleRow> adjustedItems = makeItemsAWholeDay(items, today);
        return adjustedItems;
    }

    /**
     * Reads times in seconds, stores them as milliseconds, then clamps them into [from, to]. For
     * example, an entry from 23:00 to 01:00 with to at midnight ends at midnight. Rest rows return
     * before id, coach, student, coachCard and remark are read, so they keep the temporary
     * negative id and the constructor's empty student and coach card.
     */
    public static ItemScheduleRow parserRow(JSONObject jsonObject, final long from, final long to) throws JSONException {
        ItemScheduleRow item = new ItemScheduleRow();
        item.startTime = getLong(jsonObject, "fromTime") * 1000L;
        item.endTime = getLong(jsonObject, "toTime") * 1000L;

        item.content = getString(jsonObject, "content");
        item.isRest = getInt(jsonObject, "type");
        item.isOver = getInt(jsonObject, "isOver");
        item.isDone = getInt(jsonObject, "status");
        item.status = getInt(jsonObject, "schedule");
        //裁剪到当天的时间范围内
        if (item.startTime < from) {
            item.startTime = from;
        }
        if (item.endTime > to) {
            item.endTime = to;
        }
        item.type = getItemType(item);

        if (item.type == Type.Rest) {
            return item;
        }
        item.id = getInt(jsonObject, "id");
        item.coachId = getInt(jsonObject, "coachId");
        item.coachUserId = getInt(jsonObject, "coachUserId");

        item.student = ItemVipUser.parserSingle(getJSONObject(jsonObject, "user"), false);
        item.coachCard = ItemCoachCard.parserSingle(getJSONObject(jsonObject, "perTrainerCard"));
        item.remark = getStringNoneNull(jsonObject, "remark");

        //获取排期会员的标签
        item.student.tags = new ArrayList<>();
        // The student's tags list was just replaced with a new one, so it holds only this entry's
        // "tags" strings, in array order.
        JSONArray tagsJsonArray = getJSONArray(jsonObject, "tags");
        for (int i = 0; i < tagsJsonArray.length(); i++) {
            item.student.tags.add(tagsJsonArray.getString(i));
        }

        return item;
    }

    /**
     * Checks the flags in a fixed order and the first match wins. A row with isRest 1 is Rest even
     * if isOver is also 1, and status is only checked when isRest, isOver and isDone are all other
     * than 1. Status 1 gives Confirming, 2 gives Confirmed, and anything else gives Empty.
     */
    public static Type getItemType(ItemScheduleRow item) {
        if (item.isRest == 1)
            return Type.Rest;
        if (item.isOver == 1)
            return Type.Over;
        if (item.isDone == 1)
            return Type.Done;
        if (item.status == 1)
            return Type.Confirming;
        if (item.status == 2)
            return Type.Confirmed;
        return Type.Empty;
    }

    /**
     * Walks the sorted rows with a cursor i that starts at dayStart and jumps to each row's
     * endTime. Before each row it adds (startTime − i) / 30 min empty rows, rounded down, then the
     * row itself. After the last row it adds empty rows every 30 minutes until dayStart + 24 h.
     * Example: one row from 09:00 to 10:00 gives 18 empties, the row, then 28 empties, 47 rows in
     * all. A 45-minute gap yields only one filler, and a row that starts before the cursor gets
     * none.
     */
    private static List<ItemScheduleRow> makeItemsAWholeDay(List<ItemScheduleRow> items, long dayStart) {
        // 1,800,000 ms is 30 minutes, one forty-eighth of a day.
        final long DIVIDER = 1800000; //24L * 3600L * 1000L / 48;
        List<ItemScheduleRow> items2 = new ArrayList<>();

        long i = dayStart;
        for (int j = 0; j < items.size(); j++) {
            ItemScheduleRow nextBooked = items.get(j);
            if (nextBooked.startTime > i) {
                for (int k = 0; k < (nextBooked.startTime - i) / DIVIDER; k++) {
                    items2.add(new ItemScheduleRow());
                }
            }
            items2.add(nextBooked);
            i = nextBooked.endTime;
        }

        // Continues from the last row's endTime, so fillers step from that point even if it is off
        // the half-hour. With no rows at all this adds 48 empties.
        for (; i < dayStart + 24L * 3600L * 1000; i += DIVIDER)
            items2.add(new ItemScheduleRow());
        return items2;
    }

    public enum Type {
        Empty,
        Rest,
        Confirming,
        Confirmed,
        Done,
        Over,
        /**
         * Neither getItemType nor the parsers here produce Insert.
         */
        Insert,
    }
}
