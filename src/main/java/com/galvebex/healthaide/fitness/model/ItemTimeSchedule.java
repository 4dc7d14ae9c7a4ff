/*
 * Builds a picker model of half-hour slots. It holds "HH:mm" labels and, in parserTimeData, bare
 * ItemBaseOrder entries whose start times are spaced 1800 seconds apart. It also holds the index
 * and time of the slot to preselect. All times here are epoch seconds, multiplied by 1000 only for
 * formatting.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.common.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemTimeSchedule implements Serializable {


    public List<String> timeStringList;           //传递的时间列表
    public int selectedPosition;                  //从上一级传过来点击到的项目
    public long selectedDate;                        //上一级被点击的项目的时间
    public List<ItemBaseOrder> orderInfoItems;    //30分钟间隔集合


    /**
     * Needs at least two orders, because the span ends at the second-to-last order's taskEndTime,
     * and itemPosition must be a valid index. Example: a span of 7,200 seconds gives 4 slots at
     * start, +1800, +3600 and +5400. If no slot equals the selected order's start,
     * selectedPosition stays 0 while selectedDate still holds that start time.
     */
    public static ItemTimeSchedule parserTimeData(int itemPosition, List<ItemBaseOrder> orderInfoItems) {
        //拿到获取到的时间的适配页面
        long startTaskTime = orderInfoItems.get(0).taskStartTime;
        long endTaskTime = orderInfoItems.get(orderInfoItems.size() - 2).taskEndTime;
        long selectedOrderTime = orderInfoItems.get(itemPosition).taskStartTime;

        ItemTimeSchedule itemTimeSchedule = new ItemTimeSchedule();
        List<String> timeStrings = new ArrayList<>();
        List<ItemBaseOrder> timeOrders = new ArrayList<>();
        // The span is cast to int and then divided by 1800, so any remainder under half an hour is
        // dropped.
        int itemCount = ((int) (endTaskTime - startTaskTime)) / (30 * 60);
        int selectedPosition = 0;

        for (int i = 0; i < itemCount; i++) {  //将传递回来的时间制作成合格的列表
            ItemBaseOrder jsonTimeObject = new ItemBaseOrder();
            long currentTime = startTaskTime + i * (30 * 60);
            if (currentTime == selectedOrderTime) {
                selectedPosition = i;
            }
            jsonTimeObject.taskStartTime = currentTime;
            timeOrders.add(jsonTimeObject);
            timeStrings.add(DateUtils.getStringByFormat(currentTime * 1000L, "HH:mm"));
        }
        itemTimeSchedule.selectedPosition = selectedPosition;  //当前选中的位置
        itemTimeSchedule.orderInfoItems = timeOrders;
        itemTimeSchedule.timeStringList = timeStrings;
        itemTimeSchedule.selectedDate = selectedOrderTime;
        return itemTimeSchedule;
    }

    /**
     * Fills only the labels, selectedPosition and selectedDate; orderInfoItems stays null. The
     * preselected slot is the last one whose hour matches the current hour. For example, at 14:10
     * both 14:00 and 14:30 match, and 14:30 wins. With no match, both the position and
     * selectedDate stay 0.
     */
    public static ItemTimeSchedule parserTodayTimeData(long startTaskTime, long endTaskTime) {
        long selectedTime = 0;
        ItemTimeSchedule itemTimeSchedule = new ItemTimeSchedule();
        List<String> timeStrings = new ArrayList<>();

        int itemCount = ((int) (endTaskTime - startTaskTime)) / (30 * 60);
        int selectedPosition = 0;

        for (int i = 0; i < itemCount; i++) {  //将传递回来的时间制作成合格的列表
            long currentTime = startTaskTime + i * (30 * 60);
            if (DateUtils.getStringByFormat(currentTime * 1000L, "HH").equals(DateUtils.getStringByFormat(System.currentTimeMillis(), "HH"))) {
                selectedPosition = i;
                selectedTime = currentTime;
            }
            timeStrings.add(DateUtils.getStringByFormat(currentTime * 1000L, "HH:mm"));
        }
        itemTimeSchedule.timeStringList = timeStrings;
        itemTimeSchedule.selectedPosition = selectedPosition;
        itemTimeSchedule.selectedDate = selectedTime;
        return itemTimeSchedule;
    }

}
