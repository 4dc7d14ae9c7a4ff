/*
 * Turns the pull-to-refresh gesture off while a finger is on the view this listener is attached
 * to, and back on when the gesture ends or is cancelled.
 */
package com.galvebex.healthaide.common.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

/**
 * 设给 SwipeRefreshLayout 里可横向滑动的控件（如 ViewPager）：手指按住时关闭下拉刷新，抬起后恢复，
 * 避免横向滑动时触发下拉刷新
 */
public class OnTouchWithoutSwipeRefreshLayout implements View.OnTouchListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public OnTouchWithoutSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mSwipeRefreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL also re-enables refresh, so a gesture taken over by a parent view does not
            // leave refresh switched off.
            case MotionEvent.ACTION_CANCEL:
                mSwipeRefreshLayout.setEnabled(true);
                break;
        }
        // Returning false leaves the event to the view's own handling, such as a ViewPager's
        // swipe.
        return false;
    }
}
