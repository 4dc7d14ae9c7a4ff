/*
 * A ViewPager whose touch paging can be switched off with setScrollable. While it is off, both
 * touch hooks return false, so the pager neither intercepts touches from its children nor consumes
 * the touches it receives.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPager {

    private boolean mScrollable = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScrollable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views keep the whole gesture while paging is off.
        if (mScrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
}
