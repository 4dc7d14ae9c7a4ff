/*
 * Scroll view that remembers its latest vertical scroll offset and reports each change to one
 * optional listener, with padding clipping turned off in every constructor.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可将垂直滚动的距离Y报告给接口的ScrollView。
 */
public class ObservableScrollView extends ScrollView {
    protected ScrollListener mScrollListener;
    /**
     * Last scrollY seen in onScrollChanged; it is 0 until the first scroll.
     */
    protected int mCurrentScrolledY;

    public ObservableScrollView(Context context) {
        super(context);
        this.setClipToPadding(false);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClipToPadding(false);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setClipToPadding(false);
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        // Replaces any earlier listener; passing null stops reporting.
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int scrollY, int oldX, int oldScrollY) {
        super.onScrollChanged(x, scrollY, oldX, oldScrollY);
        mCurrentScrolledY = scrollY;
        // The listener gets the new and previous vertical offsets; the horizontal values are not
        // passed on.
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(this, scrollY, oldScrollY);
        }
    }

    public interface ScrollListener {
        void onScrollChanged(ObservableScrollView scrollView, int y, int oldY);
    }
}
