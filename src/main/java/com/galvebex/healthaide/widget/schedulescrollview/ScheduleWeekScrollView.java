/*
 * Shows a week of schedule items as seven day columns side by side in a horizontal LinearLayout
 * inside this scroll view. init builds the columns and must run first, because every method except
 * clearItems indexes mDayLayouts without a null check. Touch methods take screen coordinates, turn
 * them into a column index and a vertical offset, and pass that offset to the matching column.
 * Columns report taps and long presses back through an inner listener, which forwards them to the
 * DragCallBack given to init and keeps one course-creation flag for all seven columns.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.model.ItemScheduleRow;

import java.util.ArrayList;
import java.util.List;

public class ScheduleWeekScrollView extends ObservableScrollView {

    // 变量
    private boolean mIsCreatingCourse;// 是否正在创建课程标识

    /**
     * Pixel height of the grid area below mPaddingTop; getLocalPositionByGlobalPosition accepts
     * rows from 0 to this value, and changeTimeRange recomputes it.
     */
    protected int mMainHeight;// 底面高度
    protected int mHalfHourHeight;// 半小时高度
    protected int mPaddingTop;// 顶部留白
    protected int mPaddingBottom;// 底部留白

    private long mThisWeekStartTime;
    private DragCallBack mCallBack;

    protected ScheduleWeekDayRowRelativeLayout[] mDayLayouts;


    public ScheduleWeekScrollView(Context context) {
        super(context);
    }

    public ScheduleWeekScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleWeekScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 初始化
     *
     * @param mainHeight
     * @param halfHourHeight
     * @param callBack
     */
    public void init(int mainHeight,
                     int halfHourHeight,
                     DragCallBack callBack) {
        this.mMainHeight = mainHeight;
        this.mHalfHourHeight = halfHourHeight;
        // Top padding is half a half-hour row plus 3 dp; for example, a halfHourHeight of 60 px
        // and 3 dp of 9 px give 39 px.
        mPaddingTop = halfHourHeight / 2 + ScreenUtils.dip2px(getContext(), 3);
        mPaddingBottom = halfHourHeight + ScreenUtils.dip2px(getContext(), 3);
        mCallBack = callBack;
        // The fixed size of 7 matches the loops below, which all run from day 0 to 6.
        mDayLayouts = new ScheduleWeekDayRowRelativeLayout[7];
        LinearLayout layout = new LinearLayout(getContext());
        addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(0, mPaddingTop, 0, getPaddingBottom());
        // 分割线宽度
        int dividerWidth =  ScreenUtils.dip2px(getContext(), .5f);
        // 每天内容区域的宽度
        int layoutWidth = (ScreenUtils.getScreenWidth(getContext()) -  ScreenUtils.dip2px(getContext(), 40)) / 7 - dividerWidth;
        // 添加7天的位置
        for (int index = 0; index < 7; index++) {
            View divider = new View(getContext());
            // Each column is preceded by a divider that is dividerWidth wide and 1 px tall.
            layout.addView(divider, dividerWidth, 1);
            mDayLayouts[index] = new ScheduleWeekDayRowRelativeLayout(getContext());
            layout.addView(mDayLayouts[index], layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);// 添加每天内容区域
            // Each column gets its own listener instance, but all of them read and write this
            // view's mIsCreatingCourse.
            mDayLayouts[index].initContainer(index,new OnItemDragListener());// 初始化DragLayout
        }
    }

    /**
     * 将屏幕坐标转成Item坐标
     *
     * @param x
     * @param y
     * @return
     */
    protected Point getLocalPositionByGlobalPosition (int x, int y){
        Rect rect = new Rect();
        // The visible rectangle in screen coordinates, so x and y must also be screen coordinates.
        getGlobalVisibleRect(rect);
        // 判断是否在应用界面
        if (rect.contains(x, y)) {
            // 判断是否在这七列的范围
            int column = (x - rect.left) / ((rect.right - rect.left) / 7);
            if (column < 7) {
                // Converts the touch to a content offset. For example, y 500, rect.top 200,
                // mCurrentScrolledY 300 and mPaddingTop 39 give a row of 561.
                int row = y - rect.top +mCurrentScrolledY - mPaddingTop;
                if (row >= 0 && row <= mMainHeight) {
                    return new Point(column, row);// 返回列和纵向位置
                }
            }
        }
        // (-1, -1) marks a touch outside the grid; it matches no day index in the callers' loops.
        return new Point(-1, -1);
    }


    /*********************************
     * 实现拖拽
     ********************************/
    /**
     * @param startTime
     */
    // 处理得到的周一零点时间时间——拿到当日、周一、周二...的时间。即本周的起始时间——匹配todayDate
    public void setWeekStartTime(long startTime) {
        mThisWeekStartTime = startTime;
        long todayStartTime = DateUtils.getTodayStartTimeMillis();
        for (int day = 0; day < 7; day++) {
            // Columns are calendar days apart, so each stays on its midnight across a
            // daylight-saving change. Today is highlighted only on exact equality with
            // getTodayStartTimeMillis, so startTime must be a day start in the same convention.
            mDayLayouts[day].changeDayStartTimeMillis(DateUtils.addDays(mThisWeekStartTime, day));
            mDayLayouts[day].setTodayBackground(DateUtils.addDays(mThisWeekStartTime, day) == todayStartTime);
        }
    }

    /**
     * 长按
     *
     * @param x
     * @param y
     */
    public void onLongClick(int x, int y) {
        // 屏幕坐标转换成本view坐标
        Point position = getLocalPositionByGlobalPosition (x, y);
        for (int day = 0; day < 7; day++) {
            if (position.x == day) {
                mDayLayouts[day].onLongClick(position.y);
            }
        }
    }

    /**
     * 单击
     *
     * @param x
     * @param y
     */
    public void onItemClick(int x, int y) {
        Point position = getLocalPositionByGlobalPosition (x, y);
        for (int day = 0; day < 7; day++) {
            if (position.x == day) {
                mDayLayouts[day].onItemClick(position.y);
            }
        }
    }

    /**
     * 拖动，移动
     *
     * @param x
     * @param y
     */
    public void onMove(int x, int y) {
        // Unlike the click methods, every column is told about the move: the column under the
        // finger gets the offset and all others get -1, so a drag that leaves the grid sends -1 to
        // all seven.
        Point position = getLocalPositionByGlobalPosition (x, y);
        for (int day = 0; day < 7; day++) {
            if (position.x == day) {
                mDayLayouts[day].onMove(position.y);
            } else {
                mDayLayouts[day].onMove(-1);
            }
        }
    }


    /**
     * 手指离开后结束拖动
     */
    public void onTouchUp() {
        for (int day = 0; day < 7; day++) {
            // Every column is notified, since a drag may have moved across several columns.
            mDayLayouts[day].onTouchUp();
        }
    }

    /**
     * 刷新界面数据
     *
     * @param data
     */
    public void notifyDataSetChanged(List<List<ItemScheduleRow>>  data) {
        // data is indexed by day column, so it must hold at least seven lists, in the same order
        // as the columns.
        for (int day = 0; day < 7; day++) {
            mDayLayouts[day].notifyDataSetChanged(data.get(day));
        }
    }

    /**
     * 删除curItemList中所有课程item
     */
    public void clearItems() {
        // The null check lets this run before init without failing.
        if (mDayLayouts != null) {
            for (int day = 0; day < 7; day++) {
                mDayLayouts[day].clearItems();
            }
        }
    }


    /**
     * 获取curItemList中的对象
     *
     * @return
     */
    public List<ItemScheduleRow> getCurrentItems() {
        // Items are collected column by column, in day order from 0 to 6.
        List<ItemScheduleRow> items = new ArrayList<ItemScheduleRow>();
        for (int day = 0; day < 7; day++) {
            items.addAll(mDayLayouts[day].getCurrentItems());
        }
        return items;
    }

    /**
     * 改变底板可显示时间范围
     *
     * @param startHalfHour 底板开始时间
     * @param endHalfHour   底板结束时间
     */
    public void changeTimeRange(int startHalfHour, int endHalfHour) {
        // For example, startHalfHour 6 and endHalfHour 22 give 16 * mHalfHourHeight. The columns
        // receive the half-hour indexes, not this height.
        mMainHeight = (endHalfHour - startHalfHour) * mHalfHourHeight;
        for (int day = 0; day < 7; day++) {
            mDayLayouts[day].changeTimeRange(startHalfHour, endHalfHour);
        }
    }


    /**
     * 点击回调
     */
    public interface DragCallBack {

        void onItemLongClick(ItemScheduleRow row, int dayIndex);//长按事件回调
        void onItemClick(ItemScheduleRow row);// 点击课程回调
        void onEmptyItemClick(long time);// 点击课位的空白处的回调
        ItemScheduleRow getDraggingItem();// 获取拖动的item

    }

    /**
     * DragCallBack接口具体实现
     */
    private class OnItemDragListener implements ScheduleWeekDayRowRelativeLayout.DragCallBack {


        @Override
        public void onItemLongClick(ItemScheduleRow row, int dayIndex) {
            mCallBack.onItemLongClick(row, dayIndex);
        }

        @Override
        public void onItemClick(ItemScheduleRow row) {
            mCallBack.onItemClick(row);
        }

        @Override
        public void onEmptyItemClick(long startTime) {
            mCallBack.onEmptyItemClick(startTime);
        }

        //获取拖动的item
        @Override
        public ItemScheduleRow getDraggingItem() {
            return mCallBack.getDraggingItem();
        }

        //设置当前是否在创建课程标记
        @Override
        public void setCreatingCourse(boolean isCreating) {
            mIsCreatingCourse = isCreating;
        }

        //获取当前是否在创建课程标记
        @Override
        public boolean getIsCreatingCourse() {
            return mIsCreatingCourse;
        }

    }


    /**
     * 获取正在插入的ItemScheduleRow，没有时返回null
     *
     * @return
     */
    public ItemScheduleRow getInsertItem() {
        // Columns are checked in day order, and the first non-null insert item is returned.
        for (int day = 0; day < 7; day++) {
            ItemScheduleRow row = mDayLayouts[day].getInsertItem();
            if (row != null) {
                return row;
            }
        }
        return null;
    }


}
