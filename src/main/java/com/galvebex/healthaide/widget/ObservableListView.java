/*
 * Registers itself as the list's own scroll listener and compares each onScroll call with the
 * previous one to work out which way the content moved. The first visible position decides first;
 * when it is unchanged, the top pixel of the first child breaks the tie. The caller's listener,
 * held separately by the overridden setter, receives each event before direction detection runs.
 */
package com.galvebex.healthaide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 能检测滑动方向的 ListView。Up scrolling moves the list back toward its first row, down scrolling
 * toward its last row; the ...Start callbacks fire once when the direction changes. A scroll
 * listener set by the caller still gets every event.
 */
public class ObservableListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * NONE is the starting state, so the first movement in either direction fires its Start
     * callback.
     */
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_DOWN = 2;

    private OnDetectScrollListener mOnDetectScrollListener;
    private OnScrollListener mOnScrollListener;

    /**
     * Holds the position and child top from the previous onScroll call; both start at 0.
     */
    private int mLastFirstVisibleItem;
    private int mLastTop;
    private int mDirection = DIRECTION_NONE;

    public ObservableListView(Context context) {
        super(context);
        // Calls super directly because the overridden setter below only stores the caller's
        // listener. Going through it would never register this class with the list.
        super.setOnScrollListener(this);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    public void setOnDetectScrollListener(OnDetectScrollListener listener) {
        mOnDetectScrollListener = listener;
    }

    /**
     * Stores the listener instead of registering it, so the internal listener set in the
     * constructors stays attached.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        View first = getChildAt(0);
        // With no children, for example with an empty adapter, top is 0, so only a change in
        // position can produce a direction.
        int top = first == null ? 0 : first.getTop();
        int direction = DIRECTION_NONE;
        // Example: the last call had position 3 and top -20. Now position 3 with top -5 means the
        // rows moved down on screen, which is UP toward row 0. Position 4 would be DOWN.
        if (firstVisibleItem < mLastFirstVisibleItem
                || (firstVisibleItem == mLastFirstVisibleItem && top > mLastTop)) {
            direction = DIRECTION_UP;
        } else if (firstVisibleItem > mLastFirstVisibleItem
                || (firstVisibleItem == mLastFirstVisibleItem && top < mLastTop)) {
            direction = DIRECTION_DOWN;
        }
        // Saves these before the listener check so tracking stays current even while no detect
        // listener is set.
        mLastFirstVisibleItem = firstVisibleItem;
        mLastTop = top;
        // A call with no movement, such as a layout pass, leaves mDirection unchanged. Resuming in
        // the same direction therefore does not fire Start again.
        if (direction == DIRECTION_NONE || mOnDetectScrollListener == null) {
            return;
        }
        if (direction == DIRECTION_UP) {
            if (mDirection != DIRECTION_UP) {
                mOnDetectScrollListener.onUpScrollStart();
            }
            mOnDetectScrollListener.onUpScrolling();
        } else {
            if (mDirection != DIRECTION_DOWN) {
                mOnDetectScrollListener.onDownScrollStart();
            }
            mOnDetectScrollListener.onDownScrolling();
        }
        mDirection = direction;
    }

    public interface OnDetectScrollListener {
        void onUpScrolling();

        void onDownScrolling();

        void onUpScrollStart();

        void onDownScrollStart();
    }
}
