/*
 * Lays out one day's schedule as a column of half-hour slots and lets a course row be long-pressed
 * and dragged to a free hour. mItems holds the committed rows and mCurrentItems the displayed
 * copy, which refreshItems turns into positioned views kept in mItemViews under idToKey. A drag
 * runs onLongClick, then onMove on each touch event (calling handleInsertItem to place a temporary
 * Insert row over two adjacent empty slots), then onTouchUp, which commits mCurrentItems back into
 * mItems. Taps on an empty slot play a short animation and report the slot's start time through
 * DragCallBack.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.model.ItemScheduleRow;

import java.util.ArrayList;
import java.util.List;

/**
 * 可长按拖动的ScrollView
 */
public class ScheduleDayRowScrollView extends DraggableSingleScrollView {

    /**
     * Row views keyed by idToKey, so a row whose type changes gets a fresh view and its old view
     * is dropped on the next refresh.
     */
    private SparseArray<View> mItemViews;

    /**
     * What is on screen; during a drag it can differ from mItems by holding the Insert row.
     */
    private List<ItemScheduleRow> mCurrentItems;//当前填充的数据

    protected long mDayStartTimeMillis;//每天早上开始的时间戳（毫秒）

    private boolean mIsInserted;//当前是否已插入拖动中的item

    private int mHalfHourHeight;//半小时的高度

    private int mPaddingTop;//最上端尚欠高出来的部分

    private DragCallBack mCallBack;

    private int mId;//关联父View的Id

    /**
     * Measured in quarter hours from the start of the day; repeating the same value makes
     * handleInsertItem return early.
     */
    private int mCurrentInsertMinPartPosition;//当前拖动中临时插入的位置，15分钟为最小单位

    private int mStartHalfHour;//当前时间段开始半点钟

    private int mEndHalfHour;//当前时间段结束半点钟

    /**
     * Committed rows, where each Empty row counts one half hour, each Rest row its own length and
     * each other row one hour.
     */
    private List<ItemScheduleRow> mItems;//具体数据

    public ScheduleDayRowScrollView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScheduleDayRowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleDayRowScrollView(Context context) {
        super(context);
    }

    /**
     * 设置相关参数
     * @param id 与关联的View ID相同
     * @param dayStartTimeMillis 每天开始时间戳 （毫秒）精确至天即可
     */
    public void initContainer(int id, long dayStartTimeMillis, DragCallBack callBack) {
        // Must run before any other method, because it creates the lists and the view map that the
        // rest of the class reads.
        mId = id;
        mDayStartTimeMillis = dayStartTimeMillis;
        mCallBack = callBack;

        mItemViews = new SparseArray<>();
        mItems = new ArrayList<>();
        mCurrentItems = new ArrayList<>();
        mHalfHourHeight = ScreenUtils.dip2px(getContext(), 22f);
        mPaddingTop = ScreenUtils.dip2px(getContext(), 22f);
        int paddingBottom = ScreenUtils.dip2px(getContext(), 22f);

        // Passes the 22 dp top and bottom paddings and one hour (twice the half-hour height) to
        // the base container setup.
        initContainer(mPaddingTop, paddingBottom, 0, mHalfHourHeight * 2);
    }


    /**
     * 布局
     */
    private void refreshItems(List<ItemScheduleRow> items) {
        // A list other than mCurrentItems is deep-copied, so later edits to the rows on screen
        // leave the caller's list alone. Passing mCurrentItems itself skips the copy and lays it
        // out again.
        if (items != mCurrentItems) {
            mCurrentItems.clear();
            mCurrentItems.addAll(ItemScheduleRow.copyList(items));
        }

        //移除已不在当前数据中的View
        for (int i = mItemViews.size() - 1; i >= 0; i--) {
            int key = mItemViews.keyAt(i);
            boolean jumpOut = false;
            for (ItemScheduleRow p : mCurrentItems) {
                if (key == idToKey(p)) {
                    jumpOut = true;
                    break;
                }
            }
            if (!jumpOut) {
                removeItem(mItemViews.get(key));
                mItemViews.remove(key);
            }
        }

        //排列新增item（id相同的不会重复添加）
        int offsetTop = 0;
        // offsetTop counts half hours from the day start. With the rows Empty, Empty, Course, the
        // course is placed at half hour 2, which is (2 - mStartHalfHour) * mHalfHourHeight from
        // the top.
        for (int i = 0; i < mCurrentItems.size(); i++) {
            ItemScheduleRow p = mCurrentItems.get(i);
            if (p.type == ItemScheduleRow.Type.Empty) {
                offsetTop++;
                continue;
            }
            View itemView;
            if (mItemViews.get(idToKey(p)) == null) {
                itemView = getRowView(p);
                mItemViews.append(idToKey(p), itemView);
            } else {
                itemView = mItemViews.get(idToKey(p));
            }
            int topMargin = (offsetTop - mStartHalfHour) * mHalfHourHeight;

            addOrMoveItem(itemView, topMargin);

            if (p.type == ItemScheduleRow.Type.Rest) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                // A Rest row is 22 dp for every half hour it spans, so a 90-minute rest is 66 dp
                // high and moves offsetTop on by 3.
                lp.height = ScreenUtils.dip2px(getContext(), (22L * (p.endTime - p.startTime) / (30 * 60 * 1000L)));
                itemView.setLayoutParams(lp);
                offsetTop += ((p.endTime - p.startTime) / (30 * 60 * 1000));
            } else {
                //内容变化后的显示
                changeItemViewData(itemView, p, offsetTop);
                offsetTop += 2;
            }
        }
    }

    /**
     * 当item的position有所变化时，刷新写针对当前item的数据信息
     */
    private void changeItemViewData(View itemView, ItemScheduleRow p, int offsetTop) {
        long duration = p.endTime - p.startTime;
        // Derives the start time from the slot the row now sits in and keeps its length. At
        // offsetTop 17 it starts 8h30 after mDayStartTimeMillis; this is how a dropped row gets
        // its new time.
        p.startTime = mDayStartTimeMillis + (offsetTop * 30 * 60 * 1000);
        p.endTime = p.startTime + duration;
        if (p.type != ItemScheduleRow.Type.Rest) {
            // The real name is preferred; if both names are empty the name view keeps its old
            // text.
            if (!TextUtils.isEmpty(p.student.realName)) {
                ((TextView) itemView.findViewById(R.id.tv_schedule_day_item_name)).setText(p.student.realName);
            } else if (!TextUtils.isEmpty(p.student.nickname)) {
                ((TextView) itemView.findViewById(R.id.tv_schedule_day_item_name)).setText(p.student.nickname);
            }

            ((TextView) itemView.findViewById(R.id.tv_schedule_day_item_time)).setText(DateUtils.formatDate(p.startTime, "HH:mm") + "-"
                    + DateUtils.formatDate(p.endTime, "HH:mm"));

            if (p.student.vipUserId == 0) {
                itemView.findViewById(R.id.iv_schedule_day_item_is_member).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.iv_schedule_day_item_is_member).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 返回对应的item_view视图
     */
    private View getRowView(ItemScheduleRow p) {
        View view = null;
        // An Insert row is drawn with the insert layout, but its background follows the row's real
        // state from getItemType. Empty rows never reach this method, and any other type returns
        // null.
        if(p.type == ItemScheduleRow.Type.Insert){
            //拖动item时显示
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day_insert, null);
            View item = view.findViewById(R.id.lay_schedule_day_insert_item);
            ItemScheduleRow.Type type = ItemScheduleRow.getItemType(p);
            if (type == ItemScheduleRow.Type.Over || type == ItemScheduleRow.Type.Done) {
                item.setBackgroundResource(R.drawable.shape_schedule_day_item_done);
            } else if (type == ItemScheduleRow.Type.Confirming) {
                item.setBackgroundResource(R.drawable.shape_schedule_day_item_confirming);
            } else if (type == ItemScheduleRow.Type.Confirmed) {
                item.setBackgroundResource(R.drawable.shape_schedule_day_item_confirmed);
            }
        } else if(p.type == ItemScheduleRow.Type.Confirming){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day_confirming, null);
        }else if(p.type == ItemScheduleRow.Type.Confirmed){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day_confirmed, null);
        }else if(p.type == ItemScheduleRow.Type.Done){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day_done, null);
        }else if(p.type == ItemScheduleRow.Type.Over){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day_over, null);
        }else if(p.type == ItemScheduleRow.Type.Rest){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day_rest, null);
            ((TextView) view.findViewById(R.id.tv_schedule_day_item_name)).setText(p.content);
        }
        return view;
    }

    /**
     * 将屏幕上的触点转换为列表内的y位置，不在范围内返回-1
     * @param globalX
     * @param globalY
     * @param lastMovedPaddingY
     * @return
     */
    protected int getLocalYByGlobalY(int globalX, int globalY, int lastMovedPaddingY) {
        // Returns a y inside the content, counted from the top padding and shifted by the current
        // scroll; a touch outside the visible rectangle or outside 0..mMainHeight gives -1.
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        if (rect.contains(globalX, globalY)) {
            int y = globalY - rect.top + lastMovedPaddingY;
            if (y >= 0 && y <= mMainHeight) {
                return y;
            }
        }
        return -1;
    }

    /**
     *
     * @param globalX touch x
     * @param globalY touch y
     * @return 点中项在courseRow列表中的索引，-1则未点中
     */
    private int getItemPositionByGlobalY(int globalX, int globalY) {
        int y = getLocalYByGlobalY(globalX, globalY, mCurrentScrolledY - mPaddingTop);
        if (y < 0) {
            return -1;
        }
        // Converts the y into a half-hour slot counted from the day start, taking mItemHeight / 2
        // as one half hour.
        int offsetTop = (y / (mItemHeight / 2)) + mStartHalfHour;
        int index = 0;
        int listPosition = -1;
        // With no data yet, the day is filled with 48 empty half-hour rows so that a tap can still
        // map to a slot.
        if (mItems.size() == 0) {
            for (int i = 0; i < 48; i++) {
                mItems.add(new ItemScheduleRow());
            }
            refreshItems(mItems);
        }
        // index is the half hour at which row i starts. For Empty, Empty, Course, Empty and slot
        // 3, the Course starts at 2 and the next row at 4 > 3, so the result is 2, the row
        // covering that slot. A slot past the last row gives -1.
        for (int i = 0; i < mItems.size(); i++) {
            if (index == offsetTop) {
                listPosition = i;
                break;
            } else if (index > offsetTop) {
                listPosition = i - 1;
                break;
            }
            ItemScheduleRow model = mItems.get(i);
            if (model.type == ItemScheduleRow.Type.Empty) {
                index++;
            } else if (model.type == ItemScheduleRow.Type.Rest) {
                index += ((model.endTime - model.startTime) / (1000 * 60 * 30));
            } else {
                index += 2;
            }
        }
        return listPosition;
    }

    //长事件事件
    public void onLongClick(int globalX, int globalY) {
        // Ignored while the new-course animation runs.
        if (mCallBack.getIsCreatingCourse()) {
            return;
        }

        int listPosition = getItemPositionByGlobalY(globalX, globalY);
        if (listPosition == -1 || mCurrentItems.size() <= listPosition

                //非空或休息item允许拖动
                || mCurrentItems.get(listPosition).type == ItemScheduleRow.Type.Empty
                || mCurrentItems.get(listPosition).type == ItemScheduleRow.Type.Rest) {
            return;
        }

        //拖动时插入临时的“nbsp”
        ItemScheduleRow draggingItem = ItemScheduleRow.copyItem(mCurrentItems.get(listPosition), null);
        // The pressed row is shown as an Insert placeholder in place. mItems then gets two Empty
        // rows in its place, so the hour counts as free while the row is dragged.
        mCurrentItems.get(listPosition).type = ItemScheduleRow.Type.Insert;
        refreshItems(mCurrentItems);
        mItems.remove(listPosition);
        mItems.add(listPosition, new ItemScheduleRow());
        mItems.add(listPosition, new ItemScheduleRow());
        // Set here so that a release without any move still restores the row through onTouchUp.
        mIsInserted = true;

        mCallBack.onItemLongClick(draggingItem, mId);
    }

    //短事件监听
    public void onItemClick(int globalX, int globalY) {
        if (mCallBack.getIsCreatingCourse()) {
            return;
        }

        int listPosition = getItemPositionByGlobalY(globalX, globalY);
        if (listPosition == -1) {
            return;
        }

        if (mCurrentItems.get(listPosition).type == ItemScheduleRow.Type.Empty) {
            //若相邻的半小时中有一个是空闲时间，则允许短点击插入, 否则不允许；上一格空闲时从上一格开始
            int startPosition = -1;
            // Prefers to start one slot higher when that slot is free. Otherwise the next slot
            // must be free and must come before the rows past mEndHalfHour.
            if (listPosition > 0 && mCurrentItems.get(listPosition - 1).type == ItemScheduleRow.Type.Empty) {
                startPosition = listPosition - 1;
            } else if (listPosition < mItems.size() - 1 - (48 - mEndHalfHour) && mCurrentItems.get(listPosition + 1).type == ItemScheduleRow.Type.Empty) {
                startPosition = listPosition;
            }
            if (startPosition != -1) {
                long offset = 0;
                // Turns the list index into milliseconds from the day start: 30 minutes per Empty
                // row, each Rest row's length, and 60 minutes for any other row.
                for (int i = 0; i < startPosition; i++) {
                    ItemScheduleRow p = mItems.get(i);
                    if (p.type == ItemScheduleRow.Type.Empty) {
                        offset += 30 * 60 * 1000;
                    } else if (p.type == ItemScheduleRow.Type.Rest) {
                        offset += (p.endTime - p.startTime);
                    } else {
                        offset += 60 * 60 * 1000;
                    }
                }

                startCreateCourseAnimator(offset);
            }
        }

        // Reads the type again, so a tap on a course or rest row is forwarded as a normal click.
        if (mCurrentItems.get(listPosition).type != ItemScheduleRow.Type.Empty) {
            if (mCallBack != null) mCallBack.onItemClick(mCurrentItems.get(listPosition));
        }
    }

    /**
     * 在空格处点击，出现课程
     * @param offset 空格出现时与day的起点时间的距离，毫秒
     */
    private void startCreateCourseAnimator(final long offset) {
        // This flag blocks taps and long presses until the delayed removal below clears it.
        mCallBack.setCreatingCourse(true);

        // Example: an offset of 5,400,000 ms is 3 half hours; with mStartHalfHour 0 the preview
        // sits 3 * mHalfHourHeight from the top, and the callback gets the day start plus 1h30.
        int sectionCounts = (int) (offset / (30 * 60 * 1000));
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day_confirmed, null);
        mContainerView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = (sectionCounts - mStartHalfHour) * mHalfHourHeight;
        view.setLayoutParams(params);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f).setDuration(300);
        animatorScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f).setDuration(300);
        animatorScaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        // The listener on the X animation alone ends the sequence; both animations last 300 ms.
        animatorScaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCallBack.onEmptyItemClick(mDayStartTimeMillis + offset);
                // The preview stays 300 ms after the callback, then is removed and the flag is
                // cleared.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContainerView.removeView(view);
                        mCallBack.setCreatingCourse(false);
                    }
                }, 300);
            }
        });
        animatorScaleX.start();
        animatorScaleY.start();
    }

    //处理拖动时，插入空位
    private void handleInsertItem(int partPosition) {
        if (partPosition == mCurrentInsertMinPartPosition) {
            return;
        }
        mCurrentInsertMinPartPosition = partPosition;
        //拖出范围时恢复为原数据
        if (partPosition < 0) {
            refreshItems(mItems);
            return;
        }

        int offsetTop = 0;
        ItemScheduleRow pre = null;
        int position = -1;
        int extraPart = 0;
        // Adds up quarter hours per row (Empty 2, Rest its length over 15 minutes, others 4) until
        // the total passes partPosition. extraPart is the quarter-hour offset inside that row.
        for (int i = 0; i < mItems.size(); i++) {
            pre = mItems.get(i);
            offsetTop += (pre.type == ItemScheduleRow.Type.Empty ? 2 :
                    pre.type == ItemScheduleRow.Type.Rest ?
                            (int) ((pre.endTime - pre.startTime) / 900000) : 4);
            if (offsetTop > partPosition) {
                position = i;
                extraPart = partPosition - (offsetTop - (pre.type == ItemScheduleRow.Type.Empty ? 2 :
                        pre.type == ItemScheduleRow.Type.Rest ?
                                (int) ((pre.endTime - pre.startTime) / 900000) : 4));
                break;
            }
        }

        if (position == -1) {
            return;
        }
        List<ItemScheduleRow> newItems = new ArrayList<>(mItems);
        if (pre.type == ItemScheduleRow.Type.Empty) {
            // At the top quarter of an empty slot, or on the last allowed slot, the drag takes
            // this slot and the one above. Example with all rows empty: partPosition 8 gives
            // position 4 and extraPart 0, so rows 3 and 4 become one Insert row covering 1:30 to
            // 2:30.
            if ((extraPart == 0 && position != 0) || position == mItems.size() - 1 - (48 - mEndHalfHour)) {
                //insert above
                if (position > mStartHalfHour && mItems.get(position - 1).type == ItemScheduleRow.Type.Empty) {
                    mIsInserted = true;
                    newItems.remove(position);
                    newItems.remove(position - 1);
                    // The placeholder copies the dragging item held by the callback and has type
                    // Insert.
                    newItems.add(position - 1, ItemScheduleRow.copyItem(mCallBack.getDraggingItem(), ItemScheduleRow.Type.Insert));
                } else {
                    mIsInserted = false;
                }
            } else {
                // Otherwise the drag takes this slot and the next. partPosition 9 gives position 4
                // and extraPart 1, so rows 4 and 5 become one Insert row covering 2:00 to 3:00.
                boolean isLast = position == mItems.size() - 1 - (48 - mEndHalfHour);
                if (!isLast && mItems.get(position + 1).type == ItemScheduleRow.Type.Empty) {
                    //insert below
                    mIsInserted = true;
                    newItems.remove(position + 1);
                    newItems.remove(position);
                    newItems.add(position, ItemScheduleRow.copyItem(mCallBack.getDraggingItem(), ItemScheduleRow.Type.Insert));
                } else {
                    mIsInserted = false;
                }
            }
        } else {
            mIsInserted = false;
        }

        // When no spot fits, the view falls back to mItems with no placeholder.
        if (mIsInserted) {
            refreshItems(newItems);
        } else {
            refreshItems(mItems);
        }

    }

    /**
     * 拖动时使用
     * @param globalX 当前触点的x
     * @param globalY 当前触点的y
     */
    public void onMove(int globalX, int globalY) {
        int lastMovedPaddingY = mCurrentScrolledY - mPaddingTop;
        int y = getLocalYByGlobalY(globalX, globalY, lastMovedPaddingY);
        if (y >= 0) {
            // Gives quarter hours from the day start. With mItemHeight 88, y 50 and mStartHalfHour
            // 16, this is 50 / 22 + 32 = 34, or 8:30.
            int partPosition = (y / (mItemHeight / 4) + (mStartHalfHour * 2));
            handleInsertItem(partPosition);
        } else {
            handleInsertItem(-1);
        }
    }

    //拖动松手
    public boolean onTouchUp() {
        boolean actionMove = false;
        if (mIsInserted) {
            for (ItemScheduleRow p : mCurrentItems) {
                if (p.type == ItemScheduleRow.Type.Insert) {
                    // Gives the placeholder back its real state; refreshItems then builds its
                    // normal view and has already stamped its new start and end time.
                    p.type = ItemScheduleRow.getItemType(p);
                    refreshItems(mCurrentItems);
                    actionMove = true;
                    break;
                }
            }
            // mItems now holds the same row objects as mCurrentItems, not copies.
            mItems.clear();
            mItems.addAll(mCurrentItems);
        }
        mIsInserted = false;
        // True only when an Insert row was found and turned back.
        return actionMove;
    }

    /**
     * 改变界面日期（时间戳）
     * @param dayStartTimeMillis 改变后的日期（时间戳，毫秒）
     */
    public void changeDayStartTimeMillis(long dayStartTimeMillis) {
        mDayStartTimeMillis = dayStartTimeMillis;
    }

    public void notifyDataSetChanged(List<ItemScheduleRow> items){
        // mItems and mCurrentItems end up as two separate copies of the given list.
        mItems = ItemScheduleRow.copyList(items);
        refreshItems(items);
    }

    @Override
    public void clearItems() {
        mItemViews.clear();
        mCurrentItems.clear();
        mItems.clear();
        super.clearItems();
    }

    public ItemScheduleRow getInsertItem(){
        for(ItemScheduleRow item : mCurrentItems){
            if(item.type == ItemScheduleRow.Type.Insert){
                return item;
            }
        }
        return null;
    }

    /**
     * 获取当前列表中的数据
     */
    public List<ItemScheduleRow> getCurrentItems(){
        // Returns the committed rows, not the list on screen, so a placeholder shown during a drag
        // is not in the result.
        return mItems;
    }

    /**
     * 改变时间段
     */
    public void changeTimeRange(int startHalfHour, int endHalfHour){
        mStartHalfHour = startHalfHour;
        mEndHalfHour = endHalfHour;
        // The height is in half hours times mItemHeight / 2; for example 16 to 44 is 28 half
        // hours, or 14 * mItemHeight.
        mMainHeight = (mEndHalfHour - mStartHalfHour) * mItemHeight / 2;
        mContainerView.changeContainerHeight(mMainHeight);
    }

    /**
     * The last decimal digit holds the type, so one id gives different keys for different states.
     * Insert and any type not listed give id * 10.
     */
    private int idToKey(ItemScheduleRow row){
        if(row.type == ItemScheduleRow.Type.Confirming){
            return row.id * 10 + 1;
        }else if(row.type == ItemScheduleRow.Type.Confirmed){
            return row.id * 10 + 2;
        }else if(row.type == ItemScheduleRow.Type.Done){
            return row.id * 10 + 3;
        }else if(row.type == ItemScheduleRow.Type.Over){
            return row.id * 10 + 4;
        }else if(row.type == ItemScheduleRow.Type.Rest){
            return row.id * 10 + 5;
        }else{
            return row.id *10;
        }
    }

    /**
     * Implemented by the host; it keeps the dragging item and the creating-course flag, and this
     * view reads both back from it.
     */
    public interface DragCallBack {

        /**
         * 长按了某个item时回掉，用于相关参数保存
         * @param parentViewId 关联的父View的Id
         */
        void onItemLongClick(ItemScheduleRow draggingItem, int parentViewId);

        /**
         * 短点击回掉
         */
        void onItemClick(ItemScheduleRow item);

        /**
         * 短点击空格子
         * @param startTime 返回该空课程所在时间戳
         */
        void onEmptyItemClick(long startTime);

        /**
         * 取得当前正在拖动的item
         */
        ItemScheduleRow getDraggingItem();

        /**
         * 当前是否正显示新增课程动画
         */
        boolean getIsCreatingCourse();

        /**
         * 设置是否正显示新增课程动画
         */
        void setCreatingCourse(boolean b);
    }

}
