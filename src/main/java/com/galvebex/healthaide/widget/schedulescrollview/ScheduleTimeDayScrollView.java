/*
 * Draws the time column beside the day schedule, with one label row per half hour from a start to
 * an end half hour. init(int, int) rebuilds the column only when the range changes: it clears the
 * old rows, sets the container to 22 dp per half hour, and places a full-hour row or a half-hour
 * row at each step. The millisecond overload turns timestamps into half-hour counts first.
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

/**
 * 课程表时间表
 */
public class ScheduleTimeDayScrollView extends DraggableSingleScrollView {

    private int mStartHalfHour;//当前时间段开始半点钟

    private int mEndHalfHour;//当前时间段结束半点钟

    public ScheduleTimeDayScrollView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScheduleTimeDayScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleTimeDayScrollView(Context context) {
        super(context);
    }

    /**
     * 用于刷新当前时间，至指定的时间段[startMillis, endMillis]
     * @param dayStartMillis，当天起点时间戳
     * @param startMillis，起始时间戳
     * @param endMillis，终止时间戳
     */
    public void init(long dayStartMillis, long startMillis, long endMillis){
        // Divides the offset from the day start by 30 minutes; an end of 0 is read as 48, the end
        // of the day.
        int startHalfHour = (int) (startMillis - dayStartMillis) / (30 * 60 * 1000);
        int endHalfHour = (int) (endMillis - dayStartMillis) / (30 * 60 * 1000);
        init(startHalfHour, endHalfHour == 0 ? 48 : endHalfHour);
    }

    /**
     * 初始化时间表
     * @param startHalfHour 开始半点钟
     * @param endHalfHour 结束半点钟
     */
    public void init(int startHalfHour, int endHalfHour) {
        // Skips the rebuild when the range is the same as before.
        if(mStartHalfHour == startHalfHour && mEndHalfHour == endHalfHour){
            return;
        }
        mStartHalfHour = startHalfHour;
        mEndHalfHour = endHalfHour;

        clearItems();
        int halfHourHeight = ScreenUtils.dip2px(getContext(), 22f);
        initContainer(ScreenUtils.dip2px(getContext(), 11f),
                ScreenUtils.dip2px(getContext(), 11f),
                (mEndHalfHour - mStartHalfHour) * halfHourHeight,
                halfHourHeight);
        // Both ends are included, so 16 to 20 gives five rows, placed 0, 1, 2, 3 and 4 half-hour
        // heights down.
        for (int i = mStartHalfHour; i <= mEndHalfHour; i++) {
            // Even half hours are full hours and get the longer divider row.
            if (i % 2 == 0) {
                addOrMoveItem(getShapeHourView(i), (i - mStartHalfHour) * halfHourHeight);
            } else {
                addOrMoveItem(getHalfHourView(i), (i - mStartHalfHour) * halfHourHeight);
            }
        }
    }

    //分割线占长视图
    private View getShapeHourView(int halfHour) {
        View timeView = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day_time_sharp, null);
        // Half hour 24 (12:00) uses its own colour for the label and the divider.
        if(halfHour == 24){
            ((TextView) timeView.findViewById(R.id.tv_main_schedule_day_time_item_clock)).setTextColor(Color.parseColor("#ff3e3e"));
            timeView.findViewById(R.id.lay_main_schedule_day_time_item_divider).setBackgroundColor(Color.parseColor("#ff3e3e"));
        }else{
            ((TextView) timeView.findViewById(R.id.tv_main_schedule_day_time_item_clock)).setTextColor(Color.parseColor("#b3b3b3"));
            timeView.findViewById(R.id.lay_main_schedule_day_time_item_divider).setBackgroundColor(Color.parseColor("#d9d9d9"));
        }

        ((TextView) timeView.findViewById(R.id.tv_main_schedule_day_time_item_clock)).setText(MessageFormat.format("{0}:00", halfHour / 2));
        return timeView;

    }

    //分割线占短视图
    private View getHalfHourView(int halfHour) {
        View timeView = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day_time_half, null);
        // A half-hour label is shown only at the two ends of the range, so 17 reads "8:30" there
        // and is blank elsewhere.
        if(halfHour == mStartHalfHour || halfHour == mEndHalfHour){
            ((TextView) timeView.findViewById(R.id.tv_main_schedule_day_time_item_clock)).setText(MessageFormat.format("{0}:30", halfHour / 2));
        }else{
            ((TextView) timeView.findViewById(R.id.tv_main_schedule_day_time_item_clock)).setText("");
        }
        return timeView;
    }
}
