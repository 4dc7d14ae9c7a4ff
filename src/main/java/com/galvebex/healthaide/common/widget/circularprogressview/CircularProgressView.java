/*
 * Draws one stroked arc that either spins as a three-quarter ring or fills clockwise from twelve
 * o'clock in proportion to a progress from 0 to 100. In indeterminate mode a ValueAnimator sweeps
 * the start angle from 0 to 360 once a second, looping without end, and every update redraws the
 * view. The animator is cancelled when the view switches to determinate mode or is detached from
 * the window.
 */
package com.galvebex.healthaide.common.widget.circularprogressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 圆形进度：不确定模式下一段圆弧旋转（加载中），确定模式下按 0~100 的进度画圆弧。
 * Starts indeterminate; setProgress switches to determinate, setIndeterminate(true) back.
 */
public class CircularProgressView extends View {

    private static final int MAX_PROGRESS = 100;

    private Paint mPaint;
    private RectF mBounds = new RectF();
    private boolean mIsIndeterminate = true;
    private int mProgress;
    private float mStartAngle; // 不确定模式下圆弧起点
    private ValueAnimator mAnimator;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#ffaf03"));
        // The stroke is 3dp wide, so on a density-2 screen it is 6 pixels.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setCapRound(boolean capRound) {
        mPaint.setStrokeCap(capRound ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    public void setIndeterminate(boolean isIndeterminate) {
        // Switching back to indeterminate does not restart the spin; startAnimation has to be
        // called again.
        mIsIndeterminate = isIndeterminate;
        if (!isIndeterminate) {
            stopAnimation();
        }
        invalidate();
    }

    /**
     * @param progress 0~100
     */
    public void setProgress(int progress) {
        if (mIsIndeterminate) {
            setIndeterminate(false);
        }
        // Values outside 0–100 are clamped, so 150 draws a full ring and -5 draws nothing.
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    /**
     * 不确定模式下开始旋转；已在旋转时不重新开始
     */
    public void startAnimation() {
        // Does nothing in determinate mode, so after showing progress call setIndeterminate(true)
        // first.
        if (!mIsIndeterminate || (mAnimator != null && mAnimator.isRunning())) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stored for onDraw, which adds it to the -90 degree base angle.
                mStartAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke lies outside the arc path, so insetting by half keeps the whole stroke
        // inside; with a 6-pixel stroke on a 100-pixel view without padding, the oval spans 3 to
        // 97.
        float half = mPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        if (mIsIndeterminate) {
            // At -90 degrees, angle 0 sits at the top; the 270-degree sweep leaves a quarter gap
            // that turns with mStartAngle.
            canvas.drawArc(mBounds, mStartAngle - 90, 270, false, mPaint);
        } else {
            // Progress 25 sweeps 90 degrees, from the top to three o'clock.
            canvas.drawArc(mBounds, -90, 360f * mProgress / MAX_PROGRESS, false, mPaint);
        }
    }
}
