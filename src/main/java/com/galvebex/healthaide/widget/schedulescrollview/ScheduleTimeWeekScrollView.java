/*
 * Draws the time-of-day ruler beside a week schedule, with one label per half-hour index placed
 * 22dp apart in a container set up by the scroll-view parent. init rebuilds the labels only when
 * the range changes. It then walks every index from start to end inclusive, using getShapeHourView
 * for even indexes (whole hours) and getHalfHourView for odd ones. Both builders use the top or
 * bottom layout for the two end indexes and a middle layout otherwise, then set the clock text
 * from index / 2.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;

import java.text.MessageFormat;

public class ScheduleTimeWeekScrollView extends DraggableSingleScrollView {

    /**
     * Inclusive range of half-hour indexes shown, where index / 2 is the printed hour; both start
     * at 0, so a first init(0, 0) returns before drawing anything.
     */
    private int mStartHalfHour;
    private int mEndHalfHour;

    public ScheduleTimeWeekScrollView(Context context) {
        super(context);
    }

    public ScheduleTimeWeekScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleTimeWeekScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(int startHalfHour, int endHalfHour) {
        // Same range as last time: the existing labels are kept and nothing is re-inflated.
        if (mStartHalfHour == startHalfHour && mEndHalfHour == endHalfHour) {
            return;
        }
        mStartHalfHour = startHalfHour;
        mEndHalfHour = endHalfHour;
        clearItems();
        // Each half-hour step is 22dp tall, so the container spans (end − start) steps and each
        // label sits a whole number of steps from the top.
        int itemHeight = ScreenUtils.dip2px(getContext(), 22);
        initContainer(ScreenUtils.dip2px(getContext(), 3), ScreenUtils.dip2px(getContext(), 3),
                itemHeight * (mEndHalfHour - mStartHalfHour), itemHeight);
        // Both ends are included: start 16 and end 20 draw 8:00, 8:30, 9:00, 9:30 and 10:00 at
        // offsets 0 to 4 steps.
        for (int partPosition = mStartHalfHour; partPosition <= mEndHalfHour; partPosition++) {
            if (partPosition % 2 == 0) {
                addOrMoveItem(getShapeHourView(partPosition), (partPosition - mStartHalfHour) * itemHeight);
            } else {
                addOrMoveItem(getHalfHourView(partPosition), (partPosition - mStartHalfHour) * itemHeight);
            }
        }
    }

    private View getShapeHourView(int position) {
        View v;
        // An edge index takes the top or bottom layout instead of the whole-hour one; its text is
        // still set below.
        if (position == mStartHalfHour) {
            v = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_time_top, null);
        } else if (position == mEndHalfHour) {
            v = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_time_bottom, null);
        } else {
            v = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_time_sharp, null);
        }
        ((TextView) v.findViewById(R.id.tv_main_schedule_day_time_item_clock))
                .setText(MessageFormat.format("{0}:00", position / 2));
        // Index 24, the 12:00 label, gets a red clock text and divider; every other whole hour
        // gets grey ones.
        if (position == 24) {
            ((TextView) v.findViewById(R.id.tv_main_schedule_day_time_item_clock))
                    .setTextColor(Color.parseColor("#ff3e3e"));
            v.findViewById(R.id.lay_main_schedule_day_time_item_divider)
                    .setBackgroundColor(Color.parseColor("#ff3e3e"));
        } else {
            ((TextView) v.findViewById(R.id.tv_main_schedule_day_time_item_clock))
                    .setTextColor(Color.parseColor("#b3b3b3"));
            v.findViewById(R.id.lay_main_schedule_day_time_item_divider)
                    .setBackgroundColor(Color.parseColor("#d9d9d9"));
        }
        return v;
    }

    private View getHalfHourView(int position) {
        View v;
        if (position == mStartHalfHour) {
            v = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_time_top, null);
        } else if (position == mEndHalfHour) {
            v = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_time_bottom, null);
        } else {
            v = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_time_half, null);
        }
        ((TextView) v.findViewById(R.id.tv_main_schedule_day_time_item_clock))
                .setText(MessageFormat.format("{0}:30", position / 2));
        return v;
    }

}
