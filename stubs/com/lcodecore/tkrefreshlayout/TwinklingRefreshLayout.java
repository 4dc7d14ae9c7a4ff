/*
 * A small replacement of TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): pull to refresh
 * and load more over its one child view. Pulling the child down from its top past the header
 * height starts a refresh, pulling it up from its bottom past the footer height starts a load
 * more; the header or footer stays shown until finishRefreshing() or finishLoadmore().
 */
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_LOADING = 3;

    private final FrameLayout headerContainer;
    private final FrameLayout footerContainer;
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;
    private View child;
    private RefreshListenerAdapter listener;
    private int state = STATE_IDLE;
    /** 内容的纵向偏移：正数露出头部，负数露出底部 */
    private float offset;
    private float downY;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The header and footer heights are fixed here at 80 dp and 60 dp, while the library's
        // TwinklingRefreshLayout lets them be set with setHeaderHeight and setBottomHeight; this
        // stub has no such setters.
        headerHeight = (int) (80 * density);
        footerHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerContainer = new FrameLayout(context);
        footerContainer = new FrameLayout(context);
        ProgressBar footerProgress = new ProgressBar(context);
        footerContainer.addView(footerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachParts();
    }

    @Override
    public void addView(View view, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(view, index, params);
        if (view != headerContainer && view != footerContainer && child == null) {
            child = view;
        }
    }

    private void attachParts() {
        if (headerContainer.getParent() == null) {
            addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
            addView(footerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
            applyOffset(offset);
        }
    }

    public void setHeaderView(View header) {
        attachParts();
        headerContainer.removeAllViews();
        headerContainer.addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * Shows the header and reports a refresh, as if the user had pulled.
     */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_IDLE) {
                    beginRefresh();
                }
            }
        });
    }

    public void finishRefreshing() {
        if (state == STATE_REFRESHING) {
            state = STATE_IDLE;
            animateOffsetTo(0);
        }
    }

    public void finishLoadmore() {
        if (state == STATE_LOADING) {
            state = STATE_IDLE;
            animateOffsetTo(0);
        }
    }

    private void beginRefresh() {
        state = STATE_REFRESHING;
        animateOffsetTo(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void beginLoadMore() {
        state = STATE_LOADING;
        animateOffsetTo(-footerHeight);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (child == null || state != STATE_IDLE) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsPull(ev.getY())) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (child == null || (state != STATE_IDLE && state != STATE_PULLING)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_IDLE) {
                    startsPull(event.getY());
                } else {
                    // 阻尼：手指移动距离的一半，最多两倍头部（底部）高度
                    float pulled = (event.getY() - downY) / 2;
                    applyOffset(Math.max(-2 * footerHeight, Math.min(2 * headerHeight, pulled)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != STATE_PULLING) {
                    return true;
                }
                if (offset >= headerHeight) {
                    beginRefresh();
                } else if (offset <= -footerHeight) {
                    beginLoadMore();
                } else {
                    state = STATE_IDLE;
                    animateOffsetTo(0);
                }
                return true;
        }
        return true;
    }

    /**
     * A pull starts when the finger has moved past the touch slop towards an end the child
     * cannot scroll to any more.
     */
    private boolean startsPull(float y) {
        float dy = y - downY;
        if ((dy > touchSlop && !child.canScrollVertically(-1))
                || (dy < -touchSlop && !child.canScrollVertically(1))) {
            state = STATE_PULLING;
            downY = y;
            return true;
        }
        return false;
    }

    private void animateOffsetTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void applyOffset(float value) {
        offset = value;
        if (child != null) {
            child.setTranslationY(value);
        }
        headerContainer.setTranslationY(value - headerHeight);
        footerContainer.setTranslationY(value + footerHeight);
    }
}
