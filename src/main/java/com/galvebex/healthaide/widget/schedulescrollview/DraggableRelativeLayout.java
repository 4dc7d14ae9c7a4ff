/*
 * Stacks fixed-height item views by their top margin and slides them to new vertical positions.
 * initContainer must run before items are added or removed, because it creates two index-aligned
 * lists: each view in mItemViews has its own ValueAnimator at the same index in mItemAnimators.
 * addOrMoveItem places a new view at once or animates an existing one, and the animator's update
 * listener writes each frame's value into that view's topMargin. removeItem drops both list
 * entries together and detaches the view on a later pass of the message loop.
 */
package com.galvebex.healthaide.widget.schedulescrollview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可垂直拖拽的关系布局。
 */
public class DraggableRelativeLayout extends RelativeLayout {
    protected int mItemHeight;
    protected List<View> mItemViews;
    protected List<ValueAnimator> mItemAnimators;
    private int mMainHeight;

    public DraggableRelativeLayout(Context context) {
        super(context);
    }

    public DraggableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initContainer(int itemHeight) {
        this.mItemHeight = itemHeight;

        mItemViews = new ArrayList<>();
        mItemAnimators = new ArrayList<>();
    }

    protected void changeContainerHeight(int mainHeight) {
        // Layout params are touched only when the height actually changes; this view must already
        // have layout params, as it does once attached to a parent.
        if (mMainHeight != mainHeight) {
            mMainHeight = mainHeight;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = mMainHeight;
            setLayoutParams(layoutParams);
        }
    }

    public void addOrMoveItem(View itemView, int topMargin) {
        if (mItemViews.contains(itemView)) {
            beginAnimator(itemView, topMargin);
        } else {
            addItem(itemView);
            // A new item jumps straight to its position without animation; only later calls for
            // the same view animate.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) itemView.getLayoutParams();
            layoutParams.topMargin = topMargin;
            itemView.setLayoutParams(layoutParams);
        }
    }

    protected void addItem(View itemView) {
        mItemViews.add(itemView);
        // A view that is already a child is removed first so addView can attach it again at full
        // width and mItemHeight tall.
        if (itemView.getParent() == this) {
            removeView(itemView);
        }
        addView(itemView, LayoutParams.MATCH_PARENT, mItemHeight);
        ValueAnimator animator = new ValueAnimator();
        // Each move lasts 70 ms and slows down toward its end.
        animator.setDuration(70);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new OnItemMoveAnimatorUpdateListener(itemView));
        mItemAnimators.add(animator);
    }

    public void removeItem(final View itemView) {
        if (mItemViews.contains(itemView)) {
            ValueAnimator valueAnimator = mItemAnimators.get(mItemViews.indexOf(itemView));
            if (valueAnimator.isRunning()) {
                valueAnimator.cancel();
            }

            mItemAnimators.remove(valueAnimator);
            mItemViews.remove(itemView);

            // Detaching is deferred to a posted task; if the view was added again before the task
            // runs, the contains check keeps it attached.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!mItemViews.contains(itemView)) {
                        removeView(itemView);
                    }
                }
            });
        }
    }

    public void clearItems() {
        if (mItemViews == null) {
            return;
        }

        // Iterates backward because each removeItem shrinks mItemViews; with three items it
        // removes indexes 2, 1, then 0.
        for (int i = mItemViews.size() - 1; i >= 0; i--) {
            removeItem(mItemViews.get(i));
        }
    }

    private void beginAnimator(View itemView, int destinationY) {
        ValueAnimator valueAnimator = mItemAnimators.get(mItemViews.indexOf(itemView));
        if (valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) itemView.getLayoutParams();
        // The animation starts from the current margin, so an interrupted move continues from
        // where it stopped: a move from 100 to 300 cancelled at 180 and redirected to 50 animates
        // from 180 to 50.
        valueAnimator.setIntValues(layoutParams.topMargin, destinationY);
        valueAnimator.start();
    }

    class OnItemMoveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View mItemView;

        OnItemMoveAnimatorUpdateListener(View itemView) {
            mItemView = itemView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast holds because setIntValues makes the animated value an Integer.
            int value = (int) animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mItemView.getLayoutParams();
            layoutParams.topMargin = value;
            mItemView.setLayoutParams(layoutParams);
        }
    }
}
