/*
 * Holds two pages of this layout's full height, one above the other, and moves from the first to
 * the second when a vertical drag starts while the first page's contents can scroll no further
 * down, and back when the second page's contents are at their top. The touch handlers measure the
 * drag from the press, tryStartDrag decides whether to capture the current page, and DragCallback
 * clamps the drag and moves the other page along with it. On release, the drag distance picks the
 * page, and scrollToPage starts a slide that computeScroll carries on frame by frame. mCurrentPage
 * is read by layout, by tryStartDrag and by the release step; layout and sliding treat any value
 * but 0 as the second page.
 */
package com.galvebex.healthaide.widget.verticalslideview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上下两页的容器（如商品详情 / 图文详情）：第一页滑到底后继续上拉进入第二页，
 * 第二页在顶部时下拉回到第一页。Each page fills the layout; the first child is page 0, the second
 * page 1. PageChangeNotifier hears the page that was settled on.
 */
public class DragLayout extends ViewGroup {

    /** 拖动超过此距离(px)松手后翻页 */
    private final int mDragThreshold;
    /**
     * The smallest vertical finger travel before a page drag may start, so small jitter stays with
     * the page contents.
     */
    private final int mTouchSlop;
    private final ViewDragHelper mDragHelper;

    private View mFirstView, mSecondView;
    /**
     * One page's height, taken from this layout's measured height in onLayout; drag limits, slides
     * and the drag range are all 0 until the first layout.
     */
    private int mViewHeight;
    private int mCurrentPage; // 0 第一页，1 第二页
    /**
     * The y of the last press; tryStartDrag compares against it, so it uses the total travel since
     * the press rather than the last step.
     */
    private float mDownY;
    private PageChangeNotifier mPageChangeNotifier;
    private boolean mFirstPageDragEnabled = true;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 80 dp in pixels, e.g. 240 px at density 3.
        mDragThreshold = (int) (80 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The callback refuses every capture, so the helper moves a page only after tryStartDrag
        // captures it.
        mDragHelper = ViewDragHelper.create(this, 10f, new DragCallback());
    }

    public void setPageChangeListener(PageChangeNotifier notifier) {
        mPageChangeNotifier = notifier;
    }

    /**
     * 关掉后第一页不再上拉进入第二页，上滑留给第一页自己，第二页只由 scrollToPage 打开
     */
    public void setFirstPageDragEnabled(boolean enabled) {
        // Read only on the first page in tryStartDrag, so a drag already captured goes on, and
        // scrollToPage(1) still works.
        mFirstPageDragEnabled = enabled;
    }

    /**
     * 翻到 page 页（0 第一页，1 第二页）：滑过去，页变了就通知 PageChangeNotifier；拖动松手后也走这里
     */
    public void scrollToPage(int page) {
        // Only the first page is slid; the second follows through onViewPositionChanged.
        // smoothSlideViewTo returns true while movement is left, and the posted frame reaches
        // computeScroll, which keeps the slide going.
        if (mDragHelper.smoothSlideViewTo(mFirstView, 0, page == 0 ? 0 : -mViewHeight)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // The page and the notifier change when the slide starts, not when it ends, so a layout
        // pass during the slide already places the pages at the target; asking for the current
        // page again notifies nobody.
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mPageChangeNotifier != null) {
                mPageChangeNotifier.changePage(page);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs two children from inflation; any further children are measured but never laid out.
        mFirstView = getChildAt(0);
        mSecondView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken as they are, so the layout expects an exact size; each page is
        // later laid out at this height, whatever it measured.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mViewHeight = getMeasuredHeight();
        // The pages stand one above the other; page 1 is shown by moving both up one height.
        int offset = mCurrentPage == 0 ? 0 : -mViewHeight;
        // Every layout pass puts the pages back at the current page's positions, which undoes a
        // drag offset. Example with height 1000 on page 1: the first view spans -1000..0 and the
        // second 0..1000.
        mFirstView.layout(0, offset, r - l, offset + mViewHeight);
        mSecondView.layout(0, offset + mViewHeight, r - l, offset + 2 * mViewHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            // The helper gets the press so that it has the pointer's start data if a later move
            // captures a page.
            mDragHelper.processTouchEvent(ev);
            // The gesture stays with the children for now.
            return false;
        }
        // Once tryStartDrag captures a page, the rest of the gesture comes to onTouchEvent; other
        // actions are never intercepted.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && tryStartDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && mDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
            // Retried on every move until dragging has begun, for gestures that no child took; the
            // result is not needed here.
            tryStartDrag(event);
        }
        // The helper moves the captured page and, when the finger lifts, calls onViewReleased.
        mDragHelper.processTouchEvent(event);
        // Keeps this layout as the gesture's receiver, so the later events reach it.
        return true;
    }

    /**
     * 第一页到底后上拉、第二页到顶后下拉时，开始拖动当前页
     */
    private boolean tryStartDrag(MotionEvent ev) {
        // Negative when the finger moved up. With a slop of 24 px, dy = -30 on the first page
        // starts a drag once its contents cannot scroll down.
        float dy = ev.getY() - mDownY;
        boolean start;
        if (mCurrentPage == 0) {
            start = mFirstPageDragEnabled && dy < -mTouchSlop && !canScroll(mFirstView, 1);
        } else {
            start = dy > mTouchSlop && !canScroll(mSecondView, -1);
        }
        if (start) {
            // Capture puts the helper into dragging; the pointer used is the event's first one.
            mDragHelper.captureChildView(mCurrentPage == 0 ? mFirstView : mSecondView, ev.getPointerId(0));
        }
        return start;
    }

    @Override
    public void computeScroll() {
        // Advances the slide one step and asks for another frame until the slide ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * @return 该控件或其中任一子控件能否向 direction 方向(1 向下，-1 向上)继续滚动
     */
    private boolean canScroll(View view, int direction) {
        // An invisible or gone view, together with its children, never counts as scrollable.
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        // Depth-first over the whole subtree; any visible descendant that can scroll that way
        // blocks the page drag.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Pages are captured only by tryStartDrag.
            return false;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range marks the pages as vertically draggable for the helper, which also
            // uses the range to time its slides.
            return mViewHeight;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Page 0 may only go up, page 1 only down, and never past the other page.
            if (child == mFirstView) {
                // The first page's top stays within -height..0; with height 1000, a top of -1200
                // becomes -1000 and a top of 50 becomes 0.
                return Math.max(-mViewHeight, Math.min(0, top));
            }
            // The second page's top stays within 0 (its own page) and height (where it sits below
            // the first page).
            return Math.max(0, Math.min(mViewHeight, top));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The other page follows the dragged one.
            if (changedView == mFirstView) {
                // Moving by the same dy keeps the pages exactly one height apart, during drags and
                // during the slides as well.
                mSecondView.offsetTopAndBottom(dy);
            } else {
                mFirstView.offsetTopAndBottom(dy);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // The velocity is ignored; only the distance counts. With a threshold of 240 px,
            // releasing the first page at top -300 goes to page 1, and at -200 it returns to page
            // 0.
            int targetPage = mCurrentPage;
            if (releasedChild == mFirstView && releasedChild.getTop() < -mDragThreshold) {
                targetPage = 1;
            } else if (releasedChild == mSecondView && releasedChild.getTop() > mDragThreshold) {
                targetPage = 0;
            }
            // The second page follows the first, so sliding the first page settles both.
            scrollToPage(targetPage);
        }
    }

    public interface PageChangeNotifier {
        /**
         * @param position 0 第一页，1 第二页
         */
        void changePage(int position);
    }
}
