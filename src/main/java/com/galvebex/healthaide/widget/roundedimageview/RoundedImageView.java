/*
 * Clips an ImageView's drawing to a rounded rectangle or an oval taken from layout attributes.
 * onSizeChanged rebuilds the clip path for the new bounds, and onDraw applies it around the normal
 * ImageView drawing.
 */
package com.galvebex.healthaide.widget.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galvebex.healthaide.R;

/**
 * 圆角 / 圆形图片：布局里用 riv_corner_radius 设圆角，riv_oval="true" 设为圆形（头像）
 */
public class RoundedImageView extends ImageView {

    private float mCornerRadius;
    private boolean mIsOval;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        // Without attributes the radius stays 0 and oval stays false, so this view draws like a
        // plain ImageView.
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
        mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
        mIsOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt on each size change because it spans the full view bounds, padding
        // included.
        mClipPath.reset();
        mRect.set(0, 0, w, h);
        if (mIsOval) {
            // The oval fills the whole view, so a non-square view gives an ellipse rather than a
            // circle.
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips clipping entirely when nothing is rounded.
        if (!mIsOval && mCornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Saving and restoring to this count keeps the clip from affecting later drawing on the
        // same canvas.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
