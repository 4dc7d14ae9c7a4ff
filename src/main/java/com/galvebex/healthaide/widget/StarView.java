/*
 * Draws five fixed-size stars in a row, each a ten-point path built in onDraw, painting the first
 * mCurrentStarNum orange and the rest grey. A touch is claimed on DOWN so the view receives UP. On
 * UP, the x position picks the star, the count is updated, the view redraws, and the zero-based
 * index is reported to the listener. The measured size comes only from star size, spacing and
 * padding.
 */
package com.galvebex.healthaide.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分：点第 i 颗星（从 0 数）后前 i + 1 颗星点亮，getCurrentStarNum 返回点亮的颗数
 */
public class StarView extends View {

    private static final int STAR_COUNT = 5;

    /**
     * Both are set from density in init, at 28dp and 10dp; for example, 84 px and 30 px at density
     * 3.
     */
    private int mStarSize; // 每颗星的边长
    private int mStarSpacing; // 星之间的间距
    private int mCurrentStarNum; // 点亮的颗数，0 为未评分
    private Paint mPaint;
    private Path mStarPath = new Path();
    private OnStarItemClickListener mStarItemClickListener;

    public StarView(Context context) {
        super(context);
        init();
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mStarSize = (int) (28 * density);
        mStarSpacing = (int) (10 * density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public int getCurrentStarNum() {
        return mCurrentStarNum;
    }

    public void setmStarItemClickListener(OnStarItemClickListener listener) {
        mStarItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Counts five stars and four gaps plus padding; at density 3 that is 5*84 + 4*30 = 540 px
        // before padding. resolveSize lets an EXACTLY spec, or a smaller AT_MOST spec, override
        // this.
        int width = STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarSpacing + getPaddingLeft() + getPaddingRight();
        int height = mStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming DOWN is required, because a view that returns false here does not receive
            // the matching UP.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Treats each star plus the gap after it as one slot. At density 3 a slot is 114 px,
            // so x = 250 with no padding gives index 2 and three lit stars. A tap in a gap counts
            // for the star on its left.
            int index = (int) ((event.getX() - getPaddingLeft()) / (mStarSize + mStarSpacing));
            // Clamps taps left of the padding to the first star and taps past the last slot to the
            // fifth, so any tap rates at least one star.
            index = Math.max(0, Math.min(STAR_COUNT - 1, index));
            mCurrentStarNum = index + 1;
            invalidate();
            if (mStarItemClickListener != null) {
                mStarItemClickListener.onItemClick(this, index);
            }
            return true;
        }
        // Passes MOVE and other actions to View's default handling; the rating changes only on UP.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each star fits a circle whose radius is half the star size, centred vertically just
        // below the top padding.
        float r = mStarSize / 2f;
        float cy = getPaddingTop() + r;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + i * (mStarSize + mStarSpacing) + r;
            mStarPath.reset();
            // Ten points alternating between the outer and inner radius, starting at the top.
            for (int p = 0; p < 10; p++) {
                // Places points 36 degrees apart, starting at -90 degrees, which is straight up
                // because screen y grows downward. Even points sit on the full radius and odd
                // points at 40% of it, forming the inner corners.
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float radius = p % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (radius * Math.cos(angle));
                float y = cy + (float) (radius * Math.sin(angle));
                if (p == 0) {
                    mStarPath.moveTo(x, y);
                } else {
                    mStarPath.lineTo(x, y);
                }
            }
            mStarPath.close();
            // Lights stars whose index is below the count, so a count of 0 leaves all five grey.
            mPaint.setColor(i < mCurrentStarNum ? Color.parseColor("#ffaf03") : Color.parseColor("#dddddd"));
            canvas.drawPath(mStarPath, mPaint);
        }
    }

    public interface OnStarItemClickListener {
        void onItemClick(View view, int position);
    }
}
