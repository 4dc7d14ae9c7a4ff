/*
 * A main-thread Handler reposts one Runnable every interval. Each run advances one page with
 * animation, or jumps back to page 0 without animation after the last page. A touch pauses the
 * timer on DOWN and restarts it on UP or CANCEL, and reattaching resumes it while the auto-scroll
 * flag is still set. In cycle mode, dispatchTouchEvent also compares where a drag started and
 * ended to wrap at the ends.
 */
package com.galvebex.healthaide.widget.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 自动轮播的 ViewPager：每隔 interval 毫秒翻到下一页，最后一页之后回到第一页。
 * Slide border mode CYCLE also lets a drag past the last or first page jump to the other end.
 */
public class AutoScrollViewPager extends ViewPager {

    /** 滑到边界时不做处理 */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    /** 滑到边界时跳到另一端 */
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    /**
     * Delay in milliseconds. A change applies from the next repost, since the Runnable reads this
     * value each time.
     */
    private long mInterval = 3000;
    private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean mStopScrollWhenTouch = true;
    private boolean mIsAutoScroll; // 是否处于自动轮播
    private boolean mIsStopByTouch; // 是否因触摸暂停
    private float mDownX;
    private int mDownItem;

    /**
     * Uses the main looper, so page changes run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposting itself keeps the loop going until removeCallbacks cancels it.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        mSlideBorderMode = slideBorderMode;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void startAutoScroll() {
        mIsAutoScroll = true;
        // Removing first stops repeated starts from queuing a second copy, which would double the
        // speed.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, mInterval);
    }

    public void stopAutoScroll() {
        mIsAutoScroll = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With zero or one page there is nothing to rotate, though the Runnable still reposts
        // itself.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            // Jumps without animation, so the pager does not visibly scroll back through every
            // page.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mStopScrollWhenTouch) {
            // Pauses only while auto scroll is on, so a touch never restarts scrolling that the
            // caller had stopped.
            if (action == MotionEvent.ACTION_DOWN && mIsAutoScroll) {
                mIsStopByTouch = true;
                mHandler.removeCallbacks(mScrollRunnable);
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsStopByTouch) {
                mIsStopByTouch = false;
                // Restarts with a full interval counted from when the finger lifts.
                startAutoScroll();
            }
        }
        // The pager handles the gesture first, so on UP getCurrentItem already reflects any page
        // change the drag caused.
        boolean handled = super.dispatchTouchEvent(ev);
        if (mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE && getAdapter() != null && getAdapter().getCount() > 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownItem = getCurrentItem();
            } else if (action == MotionEvent.ACTION_UP) {
                int count = getAdapter().getCount();
                float dx = ev.getX() - mDownX;
                // Example with 4 pages: a drag that starts and ends on page 3 and moves further
                // left than the touch slop jumps to page 0. A movement smaller than the slop does
                // nothing.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A drag to the left on the last page, or to the right on the first, wraps round.
                if (mDownItem == count - 1 && getCurrentItem() == count - 1 && dx < -slop) {
                    setCurrentItem(0, false);
                } else if (mDownItem == 0 && getCurrentItem() == 0 && dx > slop) {
                    setCurrentItem(count - 1, false);
                }
            }
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow clears the callbacks but keeps the flag, so auto scroll resumes
        // only if it was on.
        if (mIsAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending runs so the Handler no longer posts page changes to a view that has left
        // the window.
        mHandler.removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
