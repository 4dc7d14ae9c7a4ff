/*
 * Binds to one ViewPager as its page-change listener and as an observer on its adapter, so a data
 * change triggers a new layout and redraw. Page events update mCurrentPage and mPageOffset, which
 * onDraw uses to place the filled dot. Each event is then forwarded to an optional caller
 * listener. setViewPager must be called first, because setCurrentItem throws without it, and
 * binding a pager with no adapter throws.
 */
package com.galvebex.healthaide.widget.autoscrollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：每页一个圆点，当前页的圆点填充 fill 色并随滑动移动
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * The pager and adapter currently bound; they are kept so that rebinding can unregister from
     * the old ones.
     */
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private PagerAdapter mAdapter;
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };
    private int mCurrentPage;
    private float mPageOffset;
    /**
     * The last scroll state the pager reported; onPageSelected reads it.
     */
    private int mScrollState;

    /**
     * 3dp. It also sets the dot spacing, since dot centres are three radii apart.
     */
    private float mRadius;
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPaintPage.setStyle(Paint.Style.FILL);
        // Unselected dots and their outline start as half-transparent white, and the selected dot
        // as opaque white.
        mPaintPage.setColor(Color.parseColor("#80ffffff"));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(Color.parseColor("#80ffffff"));
        // A width of 0 means onDraw skips the outline, because it strokes only when the width is
        // positive.
        mPaintStroke.setStrokeWidth(0);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setPageColor(int pageColor) {
        mPaintPage.setColor(pageColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaches from the previous pager and adapter first, so they no longer call back into
        // this view.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
        }
        // Throws unless the pager's adapter has already been set.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // The dot count follows the adapter's data changes.
        mAdapter = view.getAdapter();
        mAdapter.registerDataSetObserver(mDataSetObserver);
        // Starts from the pager's current page, so the dot is correct before any scroll event
        // arrives.
        mCurrentPage = mViewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Set directly as well, so the dot moves at once instead of waiting for the pager's
        // callbacks.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // requestLayout is needed because the measured width depends on the page count.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // Returns 0 with no pager or adapter, which onDraw treats as nothing to draw.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Sums count dots of diameter 2r and count-1 gaps of r, plus 1 px. For example, 4 pages at
        // r = 9 px give 72 + 27 + 1 = 100 px before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
        int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dots are 3 radii apart and centred in the view.
        float step = 3 * mRadius;
        float totalWidth = (count - 1) * step;
        // Centres the row within the padded width; with 4 pages at r = 9, the dot centres span
        // 3*27 = 81 px.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Shrinks unselected dots by half the stroke width so their outline stays within radius r.
        float pageRadius = mRadius - mPaintStroke.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * step;
            // An alpha of 0 skips the fill, leaving outline-only dots when a stroke width is set.
            if (mPaintPage.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, mPaintPage);
            }
            if (mPaintStroke.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, mPaintStroke);
            }
        }
        // Drawn last so it covers the dot beneath it. For example, position 1 with offset 0.5 puts
        // it halfway between the second and third dots.
        canvas.drawCircle(startX + (mCurrentPage + mPageOffset) * step, cy, mRadius, mPaintFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page and positionOffset the fraction toward the next one, so the
        // dot slides continuously during a drag.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is dragging or settling, onPageScrolled positions the dot. A selection
        // made while idle snaps it here with a zero offset.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Recorded for onPageSelected, which moves the dot only when this is idle.
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
