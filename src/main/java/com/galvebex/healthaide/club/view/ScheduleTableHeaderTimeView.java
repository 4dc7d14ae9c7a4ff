/*
 * Draws seven equal-width day cells starting from today and maps between cell positions and
 * weekdays. initView must run before the other methods: it fills mDays, records today's weekday
 * index and selects cell 0. Clicking a cell recolours the selection and reports the cell position
 * to the listener. getCurrentWeekForPageIndex converts a Monday-based weekday into the matching
 * cell position.
 */
package com.galvebex.healthaide.club.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.common.util.ScreenUtils;

import java.util.Calendar;

/**
 * 课程表顶部的七天日期：第 0 项是今天，与课程表的 7 个分页一一对应。
 */
public class ScheduleTableHeaderTimeView extends LinearLayout implements View.OnClickListener {

    private static final int DAY_COUNT = 7;
    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private TextView[] mDays = new TextView[DAY_COUNT];
    private OnScheduleDateListener mListener;
    /**
     * 今天是星期几：0 = 周一 .. 6 = 周日
     */
    private int mTodayWeekIndex;

    public interface OnScheduleDateListener {
        void onSelect(int selectedIndex);
    }

    public ScheduleTableHeaderTimeView(Context context) {
        super(context);
    }

    public ScheduleTableHeaderTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(Activity activity, OnScheduleDateListener listener) {
        mListener = listener;
        setOrientation(HORIZONTAL);
        removeAllViews();
        Calendar calendar = Calendar.getInstance();
        // Calendar counts Sunday as 1, so (DAY_OF_WEEK + 5) % 7 gives 0 for Monday.
        mTodayWeekIndex = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % DAY_COUNT;
        int padding = ScreenUtils.dip2px(activity, 8);
        for (int i = 0; i < DAY_COUNT; i++) {
            TextView day = new TextView(activity);
            day.setGravity(Gravity.CENTER);
            day.setPadding(0, padding, 0, padding);
            // Cell 0 reads 今天, later cells a weekday name: with today Thursday (index 3), cell 2
            // shows WEEK_NAMES[5], 周六. The day of month comes from the calendar advanced once per
            // cell, so month ends roll over.
            day.setText(String.format("%s\n%d", i == 0 ? "今天" : WEEK_NAMES[(mTodayWeekIndex + i) % DAY_COUNT],
                    calendar.get(Calendar.DAY_OF_MONTH)));
            day.setTag(i);
            day.setOnClickListener(this);
            // Width 0 with weight 1 shares the row equally among the seven cells.
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mDays[i] = day;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        refreshSelectedDate(0);
    }

    /**
     * 星期几（0 = 周一 .. 6 = 周日）在课程表里的分页位置。
     */
    public int getCurrentWeekForPageIndex(int weekIndex) {
        // Adding DAY_COUNT keeps the result non-negative: with today Thursday (3), Monday (0)
        // gives (0 - 3 + 7) % 7 = 4, the fifth cell.
        return (weekIndex - mTodayWeekIndex + DAY_COUNT) % DAY_COUNT;
    }

    public void refreshSelectedDate(int selectedIndex) {
        for (int i = 0; i < DAY_COUNT; i++) {
            mDays[i].setTextColor(i == selectedIndex ? Color.WHITE : Color.parseColor("#7e838d"));
            mDays[i].setBackgroundColor(i == selectedIndex ? Color.parseColor("#6382cf") : Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the cell position set in initView, stored as an Integer and unboxed here.
        int index = (int) v.getTag();
        refreshSelectedDate(index);
        mListener.onSelect(index);
    }
}
