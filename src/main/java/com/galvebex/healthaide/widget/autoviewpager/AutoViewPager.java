/*
 * Extends ViewPager with a main-thread timer that moves one page forward each interval, and a
 * decor hint view that follows the real page index. The runnable reposts itself on every run.
 * setAdapter, attaching to the window and lifting a finger restart it; a finger going down and
 * detaching remove it. With a LoopPagerAdapter, the pager starts on a middle page whose position
 * is a multiple of the real count, so pages can be swiped both ways. The position modulo the real
 * count gives the hint index.
 */
package com.galvebex.healthaide.widget.autoviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.galvebex.healthaide.widget.autoviewpager.adapter.LoopPagerAdapter;

/**
 * 循环自动轮播的 ViewPager：配 LoopPagerAdapter 时可无限左右滑动，每隔 4 秒翻到下一页，
 * 手指按住时暂停。The hint view (page dots) is a decor child pinned to the bottom centre.
 */
public class AutoViewPager extends ViewPager {

    private static final long INTERVAL = 4000;

    private HintView mHintView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getRealCount() > 1) {
                // While a next page exists, it animates forward. At the last page it jumps without
                // animation to the middle page, or to page 0 for a plain adapter, since
                // getMiddleItem gives 0 there.
                if (getCurrentItem() + 1 < getAdapter().getCount()) {
                    setCurrentItem(getCurrentItem() + 1, true);
                } else {
                    setCurrentItem(getMiddleItem(), false);
                }
            }
            // It is reposted even when no page moved, so the timer keeps ticking and resumes once
            // the adapter has more than one page.
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public AutoViewPager(Context context) {
        super(context);
        init();
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null && getRealCount() > 0) {
                    // Maps the virtual index to the real one; for example, position 1502 with 3
                    // real pages marks dot 2.
                    mHintView.setCurrent(position % getRealCount());
                }
            }
        });
    }

    /**
     * 设置适配器；LoopPagerAdapter 从中间开始，可向两边滑动
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter && getRealCount() > 1) {
            // This runs before dataSetChanged so the hint reads the middle position.
            setCurrentItem(getMiddleItem(), false);
        }
        dataSetChanged();
        startPlay();
    }

    /**
     * 设置页码提示控件，null 为不显示
     */
    public void setHintView(HintView hintView) {
        if (mHintView instanceof View) {
            removeView((View) mHintView);
        }
        mHintView = hintView;
        if (hintView instanceof View) {
            LayoutParams lp = new LayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // ViewPager places decor children by gravity and does not treat them as pages.
            lp.isDecor = true;
            addView((View) hintView, lp);
        }
        dataSetChanged();
    }

    /**
     * 数据变化后刷新页码提示
     */
    public void dataSetChanged() {
        if (mHintView != null && getAdapter() != null) {
            mHintView.initView(getRealCount());
            if (getRealCount() > 0) {
                mHintView.setCurrent(getCurrentItem() % getRealCount());
            }
        }
    }

    /**
     * @return 中间附近、真实位置为 0 的页
     */
    private int getMiddleItem() {
        // With a LoopPagerAdapter the count is realCount*1000; for 3 pages that is 3000/2=1500,
        // and 1500%3=0, so the result is 1500. For a plain adapter, middle is below the count, so
        // the result is 0.
        int middle = getAdapter().getCount() / 2;
        return middle - middle % getRealCount();
    }

    private int getRealCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).getRealCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private void startPlay() {
        // Removing the callback first keeps a single one pending and restarts the full interval.
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.postDelayed(mPlayRunnable, INTERVAL);
    }

    private void stopPlay() {
        mHandler.removeCallbacks(mPlayRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger going down pauses the timer; up or cancel waits a full interval before the next
        // automatic page.
        if (action == MotionEvent.ACTION_DOWN) {
            stopPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getAdapter() != null) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler runs on the main looper, so a pending callback would keep firing after
        // detach unless it is removed here.
        stopPlay();
        super.onDetachedFromWindow();
    }
}
