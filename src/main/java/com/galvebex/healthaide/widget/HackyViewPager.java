/*
 * Wraps ViewPager's two touch entry points so that an IllegalArgumentException is caught, its
 * stack trace is printed, and the event is reported as not consumed. All other behaviour is
 * ViewPager's.
 */
package com.galvebex.healthaide.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩放图片的 ViewPager：两指缩放时 ViewPager 可能因手指序号越界抛 IllegalArgumentException，
 * 这里吞掉该异常，避免看图时崩溃
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not intercept, so the child view keeps
            // receiving the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
