/*
 * Wraps one DraggableRelativeLayout as the scroll content and forwards item adds, moves and
 * removals to it. initContainer sets the scroll padding and installs a fresh container; until it
 * has run, each forwarding method returns without doing anything.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理拖拽逻辑的单栏ScrollView。
 */
public class DraggableSingleScrollView extends ObservableScrollView {
    protected DraggableRelativeLayout mContainerView;
    protected List<View> mItemViews;
    protected List<ValueAnimator> mItemAnimators;

    protected int mMainHeight;
    protected int mItemHeight;

    public DraggableSingleScrollView(Context context) {
        super(context);
    }

    public DraggableSingleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableSingleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initContainer(int containerPaddingTop, int containerPaddingBottom,
                                 int containerHeight, int itemHeight) {
        mMainHeight = containerHeight;
        mItemHeight = itemHeight;

        // Later calls discard the previous container, together with every item it held, and add an
        // empty one in its place.
        if (mContainerView == null) {
            mItemViews = new ArrayList<>();
            mItemAnimators = new ArrayList<>();
        } else {
            removeView(mContainerView);
        }

        addView(mContainerView = new DraggableRelativeLayout(getContext()));
        // Padding sits on the scroll view, not the container; because ObservableScrollView turns
        // off clipToPadding, scrolled items still draw inside the padding.
        setPadding(0, containerPaddingTop, 0, containerPaddingBottom);
        mContainerView.initContainer(mItemHeight);
    }

    /**
     * destinationY becomes the item's top margin inside the container.
     */
    public void addOrMoveItem(final View itemView, int destinationY) {
        if (mContainerView == null) {
            return;
        }

        mContainerView.addOrMoveItem(itemView, destinationY);
    }

    public void removeItem(View itemView) {
        if (mContainerView == null) {
            return;
        }

        mContainerView.removeItem(itemView);
    }

    public void clearItems() {
        if (mContainerView == null) {
            return;
        }

        mContainerView.clearItems();
    }
}
