/*
 * Lays out one day column of a week schedule and handles touches on it. Rows live in two lists:
 * mItems is the committed layout, and mCurrentItems is what is drawn, which during a drag may hold
 * an Insert preview. refreshItems turns a row list into positioned child views and reuses views by
 * a key built from id and type. An Empty row fills one half-hour slot, a Rest row fills its
 * duration in half hours, and any other row fills two. A long press lifts a course out, onMove
 * previews a drop, onTouchUp commits it, and a tap on free time animates a placeholder and reports
 * a start time through DragCallBack.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.model.ItemScheduleRow;
import com.hyphenate.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleWeekDayRowRelativeLayout extends DraggableRelativeLayout {
    private DragCallBack mCallBack;
    /**
     * Committed rows in time order; the hit tests and onItemClick's time sums walk this list.
     */
    private List<ItemScheduleRow> mItems;
    /**
     * Child views keyed by idToKey, so a row whose type changes gets a new key and a fresh view.
     */
    private SparseArray<View> mItemViews;

    /**
     * Base time added to slot offsets to give absolute start times.
     */
    protected long mDayStartTimeMillis;
    private int mId;
    private int mStartHalfHour;
    private int mEndHalfHour;
    private int mHalfHourHeight;
    /**
     * Last quarter-hour index handled by handleInsertItem, used to skip repeated moves within the
     * same quarter.
     */
    private int mCurrentInsertMinPartPosition;
    /**
     * Set while the drawn list holds an Insert row that onTouchUp should commit.
     */
    private boolean mIsInserted;

    /**
     * Rows currently drawn; it differs from mItems while a drop preview is shown.
     */
    private List<ItemScheduleRow> mCurrentItems;


    public ScheduleWeekDayRowRelativeLayout(Context context) {
        super(context);

        setTodayBackground(false);
    }

    public ScheduleWeekDayRowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTodayBackground(false);
    }

    public ScheduleWeekDayRowRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTodayBackground(false);
    }

    /**
     * 初始化Item父容器
     */
    public void initContainer(int id, DragCallBack callBack) {
        mId = id;
        mCallBack = callBack;
        mItemViews = new SparseArray<>();
        mItems = new ArrayList<>();
        mCurrentItems = new ArrayList<>();
        // The value passed up is one hour (two slots); the code below divides mItemHeight by 2 and
        // by 4 for half and quarter hours.
        mHalfHourHeight = ScreenUtils.dip2px(getContext(), 22);
        int containerHeight = mHalfHourHeight * 2;
        initContainer(containerHeight);
    }

    private void refreshItems(final List<ItemScheduleRow> itemsNew) {
        // Copying is skipped when given mCurrentItems itself, because clearing first would empty
        // the source; callers that edit rows in place rely on this path to redraw.
        if (itemsNew != mCurrentItems) {
            mCurrentItems.clear();
            mCurrentItems.addAll(ItemScheduleRow.copyList(itemsNew));
        }

        boolean isRemove;
        // Walks backwards so removals don't shift the keys still to visit; a view survives only if
        // some current row still produces its key.
        for (int i = mItemViews.size() - 1; i >= 0; i--) {
            int existItemKey = mItemViews.keyAt(i);
            isRemove = true;
            for (ItemScheduleRow itemNew : mCurrentItems) {
                if (existItemKey == idToKey(itemNew)) {
                    isRemove = false;
                    break;
                }
            }
            if (isRemove) {
                removeItem(mItemViews.get(existItemKey));
                mItemViews.remove(existItemKey);
            }
        }

        //计算需要增加的child在容器中的位置
        int position = 0;
        for (int i = 0; i < mCurrentItems.size(); i++) {//i是数据的cursor
            ItemScheduleRow itemDataNew = mCurrentItems.get(i);
            View itemViewNew;
            // position counts half-hour slots from day start; Empty rows get no view and only
            // advance it.
            if (itemDataNew.type == ItemScheduleRow.Type.Empty) {
                position++;
                continue;
            } else if (mItemViews.get(idToKey(itemDataNew)) == null) {
                itemViewNew = getRowView(itemDataNew);
                mItemViews.append(idToKey(itemDataNew), itemViewNew);
            } else {
                itemViewNew = mItemViews.get(idToKey(itemDataNew));
            }
            // The top offset is the slot minus mStartHalfHour, in slot heights: with
            // mStartHalfHour 16, a row at slot 18 sits two slots (44dp) below the top.
            addOrMoveItem(itemViewNew, position * mHalfHourHeight - mStartHalfHour * mHalfHourHeight);
            if (itemDataNew.type == ItemScheduleRow.Type.Rest) {
                ViewGroup.LayoutParams lp = itemViewNew.getLayoutParams();
                // Rest height is 11dp per 15 minutes, i.e. 22dp per slot: a one-hour rest (3600000
                // ms) gets 44dp and advances position by 2.
                lp.height = ScreenUtils.dip2px(getContext(), 11 * (itemDataNew.endTime - itemDataNew.startTime) / 900000);
                itemViewNew.setLayoutParams(lp);
                position += (itemDataNew.endTime - itemDataNew.startTime) / 1800000;
            } else {
                // Course rows always take two slots, whatever their stored times.
                changeItemViewData(itemViewNew, itemDataNew, position);
                position += 2;
            }

        }
    }

    private void changeItemViewData(View itemViewNew, ItemScheduleRow itemDataNew, int position) {

        long durationMillis = itemDataNew.endTime - itemDataNew.startTime;
        // Rewrites the row's times to match where it is drawn while keeping its duration: slot 18
        // gives day start plus 9 hours.
        itemDataNew.startTime = mDayStartTimeMillis + (long) 60 * position * 60 * 1000 / 2;
        itemDataNew.endTime = itemDataNew.startTime + durationMillis;

        if (itemDataNew.type == ItemScheduleRow.Type.Rest) {
            return;
        }
        // Real name wins over nickname; with neither, the view keeps its layout text.
        if (!TextUtils.isEmpty(itemDataNew.student.realName)) {
            ((TextView) itemViewNew.findViewById(R.id.tv_main_schedule_day_item_student_name))
                    .setText(itemDataNew.student.realName);
        } else if (!TextUtils.isEmpty(itemDataNew.student.nickname)) {
            ((TextView) itemViewNew.findViewById(R.id.tv_main_schedule_day_item_student_name))
                    .setText(itemDataNew.student.nickname);
        }
    }

    private View getRowView(ItemScheduleRow itemDataNew) {
        View itemViewNew = null;
        // An Insert preview uses one layout, tinted by the type getItemType derives: grey for Over
        // or Done, blue for Confirming, green for Confirmed.
        if (itemDataNew.type == ItemScheduleRow.Type.Insert) {
            itemViewNew = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_day_insert, null);
            View view = itemViewNew.findViewById(R.id.tv_main_schedule_day_item_student_name);
            ItemScheduleRow.Type itemType = ItemScheduleRow.getItemType(itemDataNew);
            if (itemType == ItemScheduleRow.Type.Over || itemType == ItemScheduleRow.Type.Done) {
                view.setBackgroundColor(Color.parseColor("#cccccc"));
            } else if (itemType == ItemScheduleRow.Type.Confirming) {
                view.setBackgroundColor(Color.parseColor("#33a0ff"));
            } else if (itemType == ItemScheduleRow.Type.Confirmed) {
                view.setBackgroundColor(Color.parseColor("#3dc95d"));
            }
        } else if (itemDataNew.type == ItemScheduleRow.Type.Confirming) {
            itemViewNew = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_day_confirming, null);
        } else if (itemDataNew.type == ItemScheduleRow.Type.Confirmed) {
            itemViewNew = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_day_confirmed, null);
        } else if (itemDataNew.type == ItemScheduleRow.Type.Done) {
            itemViewNew = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_day_done, null);
        } else if (itemDataNew.type == ItemScheduleRow.Type.Over) {
            itemViewNew = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_day_over, null);
        } else if (itemDataNew.type == ItemScheduleRow.Type.Rest) {
            itemViewNew = LayoutInflater.from(getContext()).inflate(R
                    .layout.item_schedule_week_day_rest, null);
        }
        // Empty or any other type gives null; refreshItems never asks for Empty rows.
        return itemViewNew;
    }

    /**
     * 根据Y坐标(容器左上角为原点,取值范围是[0, 容器高度))获取Item在数据集合的位置
     */
    private int getItemPositionByLocalY(int localY) {
        if (localY < 0) {
            return -1;
        }
        // Converts y to a half-hour slot from day start: localY / (mItemHeight / 2) plus
        // mStartHalfHour.
        int minPartPosition = localY / (mItemHeight / 2) + mStartHalfHour;
        int position = -1;
        // Before any data arrives, the day is filled with 48 Empty rows, one per half hour, and
        // drawn.
        if (mItems.size() == 0) {
            for (int i = 0; i < 48; i++) {
                mItems.add(new ItemScheduleRow());
            }
            refreshItems(mItems);
        }
        int offset = 0;
        // Sums slot spans row by row: an exact match returns that row, and an overshoot returns
        // the previous row, which spans the slot. For rows [Empty, course, Empty] and slot 2, the
        // offsets are 0, 1, 3, giving index 1. A slot inside the last row's span, or past all
        // rows, leaves -1.
        for (int i = 0; i < mItems.size(); i++) {
            if (offset == minPartPosition) {
                position = i;
                break;
            } else if (offset > minPartPosition) {
                position = i - 1;
                break;
            }
            ItemScheduleRow itemdata = mItems.get(i);
            if (itemdata.type == ItemScheduleRow.Type.Empty) {
                offset++;
            } else if (itemdata.type == ItemScheduleRow.Type.Rest) {
                offset += (itemdata.endTime - itemdata.startTime) / 1800000;
            } else {
                offset += 2;
            }

        }
        return position;
    }

    public void onLongClick(int localY) {
        if (mCallBack.getIsCreatingCourse()) {
            return;
        }
        int pressedViewPosition = getItemPositionByLocalY(localY);
        // The index comes from mItems, so it is checked against mCurrentItems' size; only course
        // rows (not Empty or Rest) can be lifted.
        if (pressedViewPosition != -1 && mCurrentItems.size() > pressedViewPosition
                && mCurrentItems.get(pressedViewPosition).type != ItemScheduleRow.Type.Empty
                && mCurrentItems.get(pressedViewPosition).type != ItemScheduleRow.Type.Rest) {
            // A copy goes to the callback, then the drawn row is switched to Insert in place; its
            // key changes, so the redraw swaps in the insert-style view.
            ItemScheduleRow draggedItem = ItemScheduleRow.copyItem(mCurrentItems.get(pressedViewPosition), null);
            mCurrentItems.get(pressedViewPosition).type = ItemScheduleRow.Type.Insert;
            refreshItems(mCurrentItems);
            // The committed list swaps the course for two Empty rows, keeping the slot total, so
            // drop previews see its old place as free; mIsInserted lets a release without a move
            // restore it.
            mItems.remove(pressedViewPosition);
            mItems.add(pressedViewPosition, new ItemScheduleRow());
            mItems.add(pressedViewPosition, new ItemScheduleRow());
            mIsInserted = true;
            mCallBack.onItemLongClick(draggedItem, mId);
        }
    }

    public void onItemClick(int localY) {
        if (mCallBack.getIsCreatingCourse()) {
            return;
        }
        final int position = getItemPositionByLocalY(localY);
        // A tap on an Empty row creates a one-hour course over it and a neighbouring Empty row,
        // trying the row before first.
        if (position != -1 && mCurrentItems.get(position).type == ItemScheduleRow.Type.Empty) {
            if (position > 0 && mCurrentItems.get(position - 1).type == ItemScheduleRow.Type.Empty) {
                long startTimeMillis = 0;
                // The start offset sums the rows before the pair: 30 minutes per Empty, a Rest's
                // own duration, one hour for others. For [Empty, Empty, course, Empty, Empty]
                // tapped at index 4, rows 0 to 2 give two hours.
                for (int i = 0; i < position - 1; i++) {
                    ItemScheduleRow itemdata = mItems.get(i);
                    if (itemdata.type == ItemScheduleRow.Type.Empty) {
                        startTimeMillis += 1800000;
                    } else if (itemdata.type == ItemScheduleRow.Type.Rest) {
                        startTimeMillis += itemdata.endTime - itemdata.startTime;
                    } else {
                        startTimeMillis += 1800000 * 2;
                    }
                }
                startCreateCourseAnimator(startTimeMillis);
            } else if (position < mItems.size() - 1 - (48 - mEndHalfHour) && mCurrentItems.get(position + 1).type == ItemScheduleRow.Type.Empty) {
                long startTimeMillis = 0;
                for (int i = 0; i < position; i++) {
                    ItemScheduleRow itemdata = mItems.get(i);
                    if (itemdata.type == ItemScheduleRow.Type.Empty) {
                        startTimeMillis += 1800000;
                    } else if (itemdata.type == ItemScheduleRow.Type.Rest) {
                        startTimeMillis += itemdata.endTime - itemdata.startTime;
                    } else {
                        startTimeMillis += 1800000 * 2;
                    }
                }
                startCreateCourseAnimator(startTimeMillis);
            }
        }
        // Any non-Empty row, Rest included, is reported as a plain click.
        if (position != -1 && mCurrentItems.get(position).type != ItemScheduleRow.Type.Empty && mCallBack != null) {
            mCallBack.onItemClick(mCurrentItems.get(position));
        }
    }

    private void startCreateCourseAnimator(final long offsetTime) {
        // The flag blocks taps and long presses until the placeholder is removed.
        mCallBack.setCreatingCourse(true);
        // Integer division snaps to whole slots; the placeholder is one mItemHeight tall and
        // placed the way refreshItems places rows.
        int offset = (int) (offsetTime / 1800000);
        final View view = LayoutInflater.from(getContext()).inflate(R
                .layout.item_schedule_week_day_new, null);
        addView(view, LayoutParams.MATCH_PARENT, mItemHeight);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
        param.topMargin = offset * mHalfHourHeight - mStartHalfHour * mHalfHourHeight;
        view.setLayoutParams(param);
        ObjectAnimator scaleX = ObjectAnimator
                .ofFloat(view, "scaleX", 0f, 1f).setDuration(500);
        scaleX.setInterpolator(new OvershootInterpolator());
        ObjectAnimator scaleY = ObjectAnimator
                .ofFloat(view, "scaleY", 0f, 1f).setDuration(500);
        scaleY.setInterpolator(new OvershootInterpolator());
        // Only scaleX has a listener: when it ends, the absolute start time is reported, and 300
        // ms later the placeholder is removed and the flag cleared.
        scaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCallBack.onEmptyItemClick(mDayStartTimeMillis + offsetTime);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeView(view);
                        mCallBack.setCreatingCourse(false);
                    }
                }, 300);
            }
        });
        scaleX.start();
        scaleY.start();
    }

    private void handleInsertItem(int minPartPosition) {
        // minPartPosition is a quarter-hour index from day start; a repeat within the same quarter
        // changes nothing.
        if (minPartPosition == mCurrentInsertMinPartPosition) {
            return;
        }
        mCurrentInsertMinPartPosition = minPartPosition;
        // A negative index (finger above the column) drops any preview and redraws the committed
        // rows.
        if (minPartPosition < 0) {
            refreshItems(mItems);
            return;
        }

        int offset = 0;
        int newOffset = 0;
        int position = -1;
        int partNumber = 0;
        ItemScheduleRow itemdata = null;
        // Walks rows in quarter hours (Empty 2, Rest its duration / 15 minutes, others 4) to find
        // the row holding the index; offset becomes the quarter within that row. With all rows
        // Empty, index 7 stops at row 3 with offset 1, so rows 3 and 4 are taken.
        for (int i = 0; i < mItems.size(); i++) {
            itemdata = mItems.get(i);
            if (itemdata.type == ItemScheduleRow.Type.Empty) {
                partNumber = 2;
            } else if (itemdata.type == ItemScheduleRow.Type.Rest) {
                partNumber = (int) ((itemdata.endTime - itemdata.startTime) / (1800000 / 2));
            } else {
                partNumber = 4;
            }
            newOffset += partNumber;
            if (newOffset > minPartPosition) {
                position = i;
                offset = minPartPosition - offset;
                break;
            }
            offset = newOffset;
        }
        // Past all rows, the preview is left as it was.
        if (position == -1) {
            return;
        }
        // The preview is built on a copy, so mItems stays unchanged until onTouchUp.
        List<ItemScheduleRow> resultList = new ArrayList<>(mItems);
        if (itemdata.type == ItemScheduleRow.Type.Empty) {
            // Lower half of an empty slot, or the first row: the course starts at this slot and
            // takes the next one. Otherwise, and on the last row, it ends at this slot and takes
            // the previous one. Only Empty rows accept a drop.
            if ((offset != 0 || position == 0) && position != mItems.size() - 1 - (48 - mEndHalfHour)) {
                boolean isLast = position == mItems.size() - 1 - (48 - mEndHalfHour);
                if (!isLast && mItems.get(position + 1).type == ItemScheduleRow.Type.Empty) {
                    mIsInserted = true;
                    resultList.remove(position + 1);
                    resultList.remove(position);
                    // Two Empty rows become one Insert row spanning two slots, so the slot total
                    // is kept.
                    resultList.add(position, ItemScheduleRow.copyItem(mCallBack.getDraggingItem(), ItemScheduleRow.Type.Insert));
                } else {
                    mIsInserted = false;
                }
            } else {
                // Needs the row index above mStartHalfHour and the previous row Empty; with all
                // rows Empty and mStartHalfHour 0, index 6 gives offset 0 at row 3 and takes rows
                // 2 and 3.
                if (position > mStartHalfHour && mItems.get(position - 1).type == ItemScheduleRow.Type.Empty) {
                    mIsInserted = true;
                    resultList.remove(position);
                    resultList.remove(position - 1);
                    resultList.add(position - 1, ItemScheduleRow.copyItem(mCallBack.getDraggingItem(), ItemScheduleRow.Type.Insert));
                } else {
                    mIsInserted = false;
                }
            }
        } else {
            mIsInserted = false;
        }

        if (mIsInserted) {
            refreshItems(resultList);
        } else {
            refreshItems(mItems);
        }
    }

    public void onMove(int localY) {
        if (localY >= 0) {
            // Converts y to a quarter-hour index from day start; mStartHalfHour * 2 adds the
            // quarters above the visible top.
            int partPosition = localY / (mItemHeight / 4) + mStartHalfHour * 2;
            handleInsertItem(partPosition);
        } else {
            handleInsertItem(-1);
        }
    }

    public void onTouchUp() {
        if (mIsInserted) {
            // The preview row gets back its derived type, which changes its key and swaps its
            // view; the drawn list then becomes the committed one.
            for (ItemScheduleRow data : mCurrentItems) {
                if (data.type == ItemScheduleRow.Type.Insert) {
                    data.type = ItemScheduleRow.getItemType(data);
                    refreshItems(mCurrentItems);
                    break;
                }
            }
            // mItems now holds the same row objects as mCurrentItems.
            mItems.clear();
            mItems.addAll(mCurrentItems);
        }
        mIsInserted = false;
    }

    public void changeDayStartTimeMillis(long dayStartTimeMillis) {
        mDayStartTimeMillis = dayStartTimeMillis;
    }

    public void notifyDataSetChanged(List<ItemScheduleRow> items) {
        // mItems and mCurrentItems each take their own copyList result of the given list.
        mItems = ItemScheduleRow.copyList(items);
        refreshItems(items);
    }

    @Override
    public void clearItems() {
        // Resets views, drawn rows and committed rows; the next hit test refills 48 Empty rows.
        mItemViews.clear();
        mCurrentItems.clear();
        mItems.clear();
        setTodayBackground(false);
        super.clearItems();
    }

    /**
     * Returns the drop preview row from the drawn list, or null when none is shown.
     */
    public ItemScheduleRow getInsertItem() {
        for (ItemScheduleRow row : mCurrentItems) {
            if (row.type == ItemScheduleRow.Type.Insert) {
                return row;
            }
        }
        return null;
    }

    public void setTodayBackground(boolean isToday) {

    }

    public List<ItemScheduleRow> getCurrentItems() {
        // Returns the committed list itself, not mCurrentItems, so changes made by the caller
        // reach this view.
        return mItems;
    }

    public void changeTimeRange(int startHalfHour, int endHalfHour) {
        mStartHalfHour = startHalfHour;
        mEndHalfHour = endHalfHour;
        // One half-hour slot per index in range plus 14dp: start 16 and end 44 give 28 slots.
        int height = (mEndHalfHour - mStartHalfHour) * (mItemHeight / 2) + DensityUtil.dip2px(getContext(), 14);
        changeContainerHeight(height);
    }

    private int idToKey(ItemScheduleRow rowNew) {
        // The key is id * 10 plus a type digit (Confirming 1 through Rest 5, otherwise 0), so id 7
        // Confirmed gives 72, and Insert and Empty share digit 0.
        if (rowNew.type == ItemScheduleRow.Type.Confirming) {
            return rowNew.id * 10 + 1;
        } else if (rowNew.type == ItemScheduleRow.Type.Confirmed) {
            return rowNew.id * 10 + 2;
        } else if (rowNew.type == ItemScheduleRow.Type.Done) {
            return rowNew.id * 10 + 3;
        } else if (rowNew.type == ItemScheduleRow.Type.Over) {
            return rowNew.id * 10 + 4;
        } else if (rowNew.type == ItemScheduleRow.Type.Rest) {
            return rowNew.id * 10 + 5;
        }
        return rowNew.id * 10;
    }

    /**
     * Hooks the host supplies: getDraggingItem feeds the Insert preview, and this view sets the
     * creating flag around the tap animation.
     */
    public interface DragCallBack {

        ItemScheduleRow getDraggingItem();

        boolean getIsCreatingCourse();

        void onItemClick(ItemScheduleRow item);

        void onItemLongClick(ItemScheduleRow item, int column);

        void onEmptyItemClick(long startTime);

        void setCreatingCourse(boolean isCreating);

    }

}
