/*
 * A WebView for a vertically sliding parent: on each move it lets the parent intercept only when
 * the page can no longer scroll in the finger's direction, judged by the step since the previous
 * move. Every event still goes on to WebView's own handling.
 */
package com.galvebex.healthaide.widget.verticalslideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 放在可上下滑动的父控件（DragLayout、ScrollView）里的 WebView：网页还能朝手指方向滚动时自己滚，
 * 滚到头后把上下滑动交给父控件。
 */
public class VerticalSlideWebView extends WebView {

    private float mLastY;

    public VerticalSlideWebView(Context context) {
        super(context);
    }

    public VerticalSlideWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Blocks interception from the press, so the first moves reach the page.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                // A zero step keeps the last setting. Example: the finger goes from 500 to 480 (dy
                // -20); at the page's bottom canScrollVertically(1) is false, so the parent may
                // intercept, and DragLayout may then move to its second page.
                if (dy != 0) {
                    // A finger moving down scrolls the page up (direction -1).
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(dy > 0 ? -1 : 1));
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
