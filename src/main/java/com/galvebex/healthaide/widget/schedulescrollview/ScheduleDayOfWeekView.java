/*
 * Shows a seven-day strip in which each slot holds a day-of-month number and a day label, and
 * colours the slots to mark today and weekends. init inflates the layout and caches the seven slot
 * layouts and their two text views, which initDate and clearData then restyle. initDate also
 * records which slot, if any, contains the current time, and getTodayPosition reads that back.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日程--星期
 */
public class ScheduleDayOfWeekView extends LinearLayout{

    private LinearLayout mView;
    private LinearLayout[] layDays;
    private TextView[] tvDates;
    private TextView[] tvDays;
    /**
     * -1 means no shown slot contains the current time.
     */
    private int mTodayPosition = -1;

    public ScheduleDayOfWeekView(Context context) {
        super(context);
        init();
    }

    public ScheduleDayOfWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScheduleDayOfWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        layDays = new LinearLayout[7];
        tvDates = new TextView[7];
        tvDays = new TextView[7];

        // The inflated layout must have seven LinearLayout children, each with the date text first
        // and the day label second; otherwise the casts or child lookups fail.
        mView = (LinearLayout) inflate(getContext(), R.layout.view_main_schedule_day_of_week, null);
        addView(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        for (int i = 0; i < 7; i++) {
            layDays[i] = (LinearLayout) mView.getChildAt(i);
            tvDates[i] = (TextView) layDays[i].getChildAt(0);
            tvDays[i] = (TextView) layDays[i].getChildAt(1);
        }
    }

    /**
     * startDayMilliseconds is the start of the first shown day. Slot i covers the calendar day
     * starting i days later.
     */
    public void initDate(long startDayMilliseconds) {
        // Reset first so a week that does not include the current time reports -1.
        mTodayPosition = -1;

        long currentMilliseconds = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < 7; i++) {
            calendar.setTime(new Date(startDayMilliseconds));
            tvDates[i].setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            // Each slot spans from its start up to the value DateUtils.addDays returns one day
            // later, and that end becomes the next slot's start.
            long nextDay = DateUtils.addDays(startDayMilliseconds, 1);

            // Example: the slots start on a Monday at midnight and the current time is Wednesday
            // noon, so only slot 2 matches; it gets the highlight and mTodayPosition becomes 2.
            if (startDayMilliseconds <= currentMilliseconds
                    && currentMilliseconds < nextDay) {
                layDays[i].setBackgroundColor(Color.parseColor("#33a0ff"));
                tvDates[i].setTextColor(Color.parseColor("#ffffff"));
                tvDays[i].setTextColor(Color.parseColor("#ffffff"));

                mTodayPosition = i;
            } else {
                // Weekend colouring follows the real weekday of the slot's date, and the today
                // highlight takes precedence over it.
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                        || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    layDays[i].setBackgroundColor(Color.parseColor("#00000000"));
                    tvDates[i].setTextColor(Color.parseColor("#808080"));
                    tvDays[i].setTextColor(Color.parseColor("#808080"));
                } else {
                    layDays[i].setBackgroundColor(Color.parseColor("#00000000"));
                    tvDates[i].setTextColor(Color.parseColor("#2c2c2c"));
                    tvDays[i].setTextColor(Color.parseColor("#2c2c2c"));
                }
            }

            startDayMilliseconds = nextDay;
        }
    }

    public void clearData() {
        String normalColor = "#2c2c2c";
        String weekendColor = "#808080";

        for (int i = 0; i < 7; i++) {
            layDays[i].setBackgroundColor(Color.parseColor("#00000000"));
            // Unlike initDate, colours here follow the slot index only: slots 0 to 4 get the
            // normal colour and slots 5 and 6 the weekend colour.
            tvDates[i].setTextColor(Color.parseColor(i >= 0 && i < 5 ? normalColor : weekendColor));
            tvDays[i].setTextColor(Color.parseColor(i >= 0 && i < 5 ? normalColor : weekendColor));
            tvDates[i].setText("");
        }

        mTodayPosition = -1;
    }

    public int getTodayPosition() {
        return mTodayPosition;
    }
}
