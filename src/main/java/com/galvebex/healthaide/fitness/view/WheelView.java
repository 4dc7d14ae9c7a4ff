/*
 * Shows a list of strings as a wheel picker inside a ScrollView. The rows are TextViews stacked in
 * one LinearLayout, and all of them are treated as having the height of the first row. Code that
 * selects a row only records a padded index and requests layout; onLayout then scrolls that row
 * into the middle band and reports it. After a touch ends, a check every 50 ms waits for scrolling
 * to stop, snaps to the nearest row and reports that row. Selecting a row also darkens its text.
 */
package com.galvebex.healthaide.fitness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：中间一行为选中项，上下各显示 offset 行。
 * The list is padded with offset empty rows at each end, so the index passed to onSelected is
 * the padded one: the first real item is reported as offset.
 */
public class WheelView extends ScrollView {

    private static final int COLOR_SELECTED = Color.parseColor("#333333");
    private static final int COLOR_NORMAL = Color.parseColor("#bbbbbb");

    private LinearLayout mContainer;
    private List<String> mItems = new ArrayList<>(); // 含首尾空行
    private int mOffset = 1; // 选中项上下各显示的行数
    private int mSelectedIndex = 1; // 选中项在 mItems 中的位置
    private boolean mHasPendingSelection; // 下次布局时滚到选中项并回调
    /**
     * Measured from the first row and used for all scroll and snap arithmetic; it stays 0 until
     * setItems runs, which turns off the fixed height, the snap and the pending scroll.
     */
    private int mItemHeight;
    /**
     * -1 means no check is running; otherwise it holds the scroll position seen at the previous
     * check.
     */
    private int mLastScrollY = -1;
    private OnWheelViewListener mOnWheelViewListener;
    private Paint mLinePaint;

    /** 手指离开后每 50ms 检查一次是否停止滚动，停止后对齐到最近的一项 */
    private final Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            // The view moved since the last check, so record the new position and check again in
            // 50 ms.
            if (scrollY != mLastScrollY) {
                mLastScrollY = scrollY;
                postDelayed(this, 50);
                return;
            }
            mLastScrollY = -1;
            if (mItemHeight == 0) {
                return;
            }
            int remainder = scrollY % mItemHeight;
            // Rounds to the nearest row: with 40-pixel rows, scrollY 100 gives 2 rows plus 20,
            // which is not more than half, so index 2, while scrollY 101 gives index 3.
            int index = scrollY / mItemHeight + (remainder > mItemHeight / 2 ? 1 : 0);
            if (remainder != 0) {
                // The selection below is reported at once, before the smooth scroll has finished.
                smoothScrollTo(0, index * mItemHeight);
            }
            // scrollY counts rows from the first padding row at the top, so adding offset gives
            // the padded index of the row in the middle band.
            setSelectedIndex(index + mOffset);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.parseColor("#e5e5e5"));
        // The divider is one density-pixel wide, and never thinner than one pixel.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        // Keeps onDraw running so the divider lines are drawn.
        setWillNotDraw(false);
    }

    /**
     * @param offset 选中项上下各显示的行数，须在 setItems 之前设置
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> list) {
        // Turns the current padded selection back into a real position using the current offset,
        // so a selection made before the items arrive is kept; with the default values it is 0.
        int realSelection = mSelectedIndex - mOffset;
        mItems = new ArrayList<>();
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mItems.addAll(list);
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mContainer.removeAllViews();
        for (String item : mItems) {
            mContainer.addView(createItemView(item));
        }
        View first = mContainer.getChildAt(0);
        // The row is measured without constraints before layout, so its height comes from text
        // size and padding alone.
        first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemHeight = first.getMeasuredHeight();
        selectReal(realSelection);
    }

    /**
     * @param position 真实项中的位置(从 0 数)，超出范围时取最近的一项
     */
    public void setSeletion(int position) {
        selectReal(position);
    }

    /**
     * 选中内容等于 item 的项；没有时不变
     */
    public void setSelectionByItem(String item) {
        int index = mItems.indexOf(item);
        if (item != null && !item.isEmpty() && index >= 0) {
            selectReal(index - mOffset);
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        mOnWheelViewListener = onWheelViewListener;
    }

    private void selectReal(int position) {
        // Number of real items, not counting the padding rows at both ends.
        int realCount = mItems.size() - 2 * mOffset;
        // Before setItems the position is kept as given and fitted to the items later.
        if (realCount > 0) {
            // Clamps into the real range: with 5 items, 7 becomes 4 and -2 becomes 0.
            position = Math.max(0, Math.min(realCount - 1, position));
        }
        mSelectedIndex = position + mOffset;
        // The scroll and the callback wait for onLayout, when the row height and the view size are
        // known.
        mHasPendingSelection = true;
        requestLayout();
    }

    private void setSelectedIndex(int index) {
        mSelectedIndex = index;
        refreshItemColors();
        // Padding rows are recoloured but never reported.
        if (mOnWheelViewListener != null && index >= mOffset && index < mItems.size() - mOffset) {
            mOnWheelViewListener.onSelected(index, mItems.get(index));
        }
    }

    private TextView createItemView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(COLOR_NORMAL);
        return tv;
    }

    private void refreshItemColors() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ((TextView) mContainer.getChildAt(i)).setTextColor(i == mSelectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * 高度为 2 * offset + 1 行
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mItemHeight > 0) {
            // Before setItems the row height is 0, so the parent's spec is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once for each pending selection, and only after real items and a row height exist,
        // so a selection made earlier is applied on the first layout after setItems.
        if (mHasPendingSelection && mItemHeight > 0 && mItems.size() > 2 * mOffset) {
            mHasPendingSelection = false;
            // Scrolling by (index - offset) rows puts the padded index in the middle band: with
            // offset 2 and index 5, the view scrolls 3 rows.
            scrollTo(0, (mSelectedIndex - mOffset) * mItemHeight);
            setSelectedIndex(mSelectedIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // Only the end of a touch starts the check, and any earlier check is removed first, so
        // only one is running.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mScrollCheck);
            // Starting from the current position means the first check, 50 ms later, snaps
            // straight away if the view has not moved.
            mLastScrollY = getScrollY();
            postDelayed(mScrollCheck, 50);
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        // A slower fling keeps the wheel easy to stop on an item.
        super.fling(velocityY / 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Two lines around the selected row; they stay put while the items scroll.
        float top = getScrollY() + mItemHeight * mOffset;
        float bottom = top + mItemHeight;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
    }

    /**
     * 选中回调；选中项变化（包括代码选中）后调用
     */
    public static class OnWheelViewListener {
        /**
         * @param selectedIndex 含首尾空行的位置，减去 offset 为真实位置
         * @param item          选中的内容
         */
        public void onSelected(int selectedIndex, String item) {
        }
    }
}
