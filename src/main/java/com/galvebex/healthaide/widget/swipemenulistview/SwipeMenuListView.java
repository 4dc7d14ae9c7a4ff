/*
 * Extends ListView so that, when a menu creator is set, each row is wrapped in a SwipeMenuLayout
 * that slides its content left to reveal buttons. One gesture is tracked at a time: DOWN records
 * the start point and row, the first MOVE past the touch slop chooses between a horizontal swipe
 * and a vertical scroll, and UP settles the row open or closed. At most one row is recorded in
 * mOpenRow; dispatchTouchEvent closes it on a tap elsewhere, and the adapter clears it when that
 * row view is reused for another item.
 */
package com.galvebex.healthaide.widget.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 行可左滑露出菜单的 ListView。With a SwipeMenuCreator set before setAdapter, every row gets a
 * menu on its right; a swipe wider than half the menu leaves it open. Positions given to the
 * listeners are adapter positions, without header rows.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Gesture states: NONE until decided, SWIPE for a horizontal drag on a row with a menu, SCROLL
     * for a vertical drag, which ignores swiping until the next DOWN.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    private final int mTouchSlop;
    private int mTouchState = TOUCH_NONE;
    private float mDownX, mDownY;
    /**
     * The row's offset at DOWN, so dragging an already open row continues from where it is.
     */
    private int mDownOffset;
    private SwipeMenuLayout mTouchRow; // 当前触摸的行
    private SwipeMenuLayout mOpenRow; // 当前展开菜单的行

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping happens only here, so a creator set after this call takes effect only when
        // setAdapter is called again.
        super.setAdapter(mMenuCreator == null || adapter == null ? adapter : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN is recorded here because the gesture may start on a child that consumes it, and
        // this list then sees later events only through interception.
        if (mMenuCreator != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handleDown(ev);
        }
        boolean intercept = super.onInterceptTouchEvent(ev);
        if (mMenuCreator != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE) {
            decideTouchState(ev);
            // Once a swipe is decided, returning true takes the rest of the gesture from the child
            // so onTouchEvent drags the row.
            intercept |= mTouchState == TOUCH_SWIPE;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuCreator == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A set mTouchRow means onInterceptTouchEvent already recorded this DOWN.
                if (mTouchState == TOUCH_NONE && mTouchRow == null) {
                    handleDown(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_NONE) {
                    decideTouchState(ev);
                }
                if (mTouchState == TOUCH_SWIPE) {
                    // The offset grows as the finger moves left: from a closed row (mDownOffset
                    // 0), moving from x=500 to x=380 gives 120, and setOffset clamps it to 0..menu
                    // width.
                    int offset = mDownOffset + (int) (mDownX - ev.getX());
                    mTouchRow.setOffset(offset);
                    notifySwiping(mTouchRow);
                    // Returning without calling super keeps the list from scrolling during a
                    // swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_SWIPE) {
                    SwipeMenuLayout row = mTouchRow;
                    // Snaps open past half the menu width: with a 300 px menu, 151 opens and 150
                    // closes.
                    if (row.getOffset() > row.getMenuWidth() / 2) {
                        row.smoothTo(row.getMenuWidth());
                        mOpenRow = row;
                    } else {
                        row.smoothTo(0);
                        mOpenRow = null;
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(row.getPosition());
                    }
                    resetTouch();
                    // Cancel the press the list started on DOWN, so the row is not clicked.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                // A gesture that never became a swipe still clears its state here.
                resetTouch();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap outside the open menu only closes it.
        if (mMenuCreator != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && mOpenRow != null) {
            SwipeMenuLayout row = findRow(ev);
            // The open menu spans from width minus offset to the right edge; a DOWN on another
            // row, or left of that edge on the open row, only closes it, and returning false drops
            // the rest of that gesture.
            if (row != mOpenRow || ev.getX() < mOpenRow.getWidth() - mOpenRow.getOffset()) {
                closeOpenRow();
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void handleDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        // Each gesture decides its state afresh.
        mTouchState = TOUCH_NONE;
        mTouchRow = findRow(ev);
        mDownOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
    }

    private void decideTouchState(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // A swipe needs dx past the slop, more horizontal than vertical, and a row with a
        // non-empty menu. E.g. with slop 8: dx 20, dy 5 swipes; dx 5, dy 20 scrolls; dx 5, dy 5
        // stays undecided.
        if (dx > mTouchSlop && dx > dy && mTouchRow != null && mTouchRow.getMenuWidth() > 0) {
            mTouchState = TOUCH_SWIPE;
            // Stops ancestor views from taking the horizontal drag for the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onSwipeStart(mTouchRow.getPosition());
            }
        } else if (dy > mTouchSlop) {
            mTouchState = TOUCH_SCROLL;
        }
    }

    private void resetTouch() {
        mTouchState = TOUCH_NONE;
        mTouchRow = null;
    }

    private SwipeMenuLayout findRow(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition counts header rows, so subtracting the first visible position gives the
        // child index; header views are not SwipeMenuLayout and give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.smoothTo(0);
            mOpenRow = null;
        }
    }

    private void notifySwiping(SwipeMenuLayout row) {
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwiping(row.getPosition(), row.getOffset());
        }
    }

    /**
     * 一行：内容在左，菜单在右；offset 为向左滑开的距离
     */
    private class SwipeMenuLayout extends FrameLayout {
        private View mContentView;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mMenuWidth;
        private int mOffset;
        private int mPosition;
        private ValueAnimator mAnimator;

        SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            // Each item becomes an ImageView of the item's width, and mMenuWidth is their sum, so
            // items of 150 and 150 let the row slide 300 px.
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView itemView = new ImageView(context);
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setBackground(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu stays open only when a listener exists and returns true;
                        // closing goes through closeOpenRow, so it acts on the row recorded as
                        // open.
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        if (!keepOpen) {
                            closeOpenRow();
                        }
                    }
                });
                mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            // The menu is pinned to the right edge at its total width; setOffset then moves it in
            // and out by translation.
            addView(mMenuView, new LayoutParams(mMenuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            setContentView(contentView);
            // Starts closed: content at 0 and the menu shifted a full menu width to the right, out
            // of view.
            setOffset(0);
        }

        void setContentView(View contentView) {
            // The wrapped adapter may return the same view it was given, which needs no re-adding.
            if (mContentView == contentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        View getContentView() {
            return mContentView;
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        int getOffset() {
            return mOffset;
        }

        int getPosition() {
            return mPosition;
        }

        void setPosition(int position) {
            mPosition = position;
        }

        void setOffset(int offset) {
            // Clamped to 0..mMenuWidth; content and menu move together so the menu's left edge
            // follows the content's right edge. E.g. menu 300, offset 120: content at -120, menu
            // at +180.
            mOffset = Math.max(0, Math.min(mMenuWidth, offset));
            mContentView.setTranslationX(-mOffset);
            mMenuView.setTranslationX(mMenuWidth - mOffset);
        }

        void smoothTo(int target) {
            // Cancels a running animation so two animators do not both set the offset.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mAnimator = ValueAnimator.ofInt(mOffset, target);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame is reported through onSwiping as if the finger had moved.
                    setOffset((Integer) animation.getAnimatedValue());
                    notifySwiping(SwipeMenuLayout.this);
                }
            });
            mAnimator.start();
        }
    }

    /**
     * 把每行包进 SwipeMenuLayout；数据和行类型都交给原适配器
     */
    private class SwipeMenuAdapter implements ListAdapter {
        /**
         * Every call except getView passes straight to this adapter, so counts, ids, enabled
         * state, observers and view types stay its own and the wrapper adds no view type.
         */
        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a reused SwipeMenuLayout is kept; its inner content view is handed to the
            // wrapped adapter as that adapter's convertView.
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View contentView = mAdapter.getView(position, row == null ? null : row.getContentView(), parent);
            if (row == null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                // The creator runs once per new row view and reused rows keep their menu, so the
                // menu cannot differ by position.
                mMenuCreator.create(menu);
                row = new SwipeMenuLayout(getContext(), contentView, menu);
            } else {
                row.setContentView(contentView);
                // Reused rows are closed unless they are the recorded open row, which the next
                // check handles.
                if (row != mOpenRow) {
                    row.setOffset(0);
                }
            }
            if (row == mOpenRow && row.getPosition() != position) {
                // A recycled open row now shows another item.
                mOpenRow = null;
                // Stopping its animator first keeps a running open animation from sliding it out
                // again.
                if (row.mAnimator != null) {
                    row.mAnimator.cancel();
                }
                row.setOffset(0);
            }
            // Set last so the check above compares against the item the row showed before.
            row.setPosition(position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * Positions are those passed to getView; onSwiping fires on every drag move and animation
     * frame with the clamped offset.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);

        void onSwiping(int position, int offset);
    }

    /**
     * index is the item's place in SwipeMenu.getMenuItems(), counted from the left.
     */
    public interface OnMenuItemClickListener {
        /**
         * @return true 时菜单保持展开，false 时收起
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
