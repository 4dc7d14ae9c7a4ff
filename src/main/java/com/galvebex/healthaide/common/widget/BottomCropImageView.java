/*
 * Scales the drawable evenly until it covers the padded content area, centres it horizontally and
 * lines its bottom edge up with the view's, so any overflow is cut from the top and the sides. The
 * matrix depends on both the view size and the drawable size, so it is rebuilt whenever the frame
 * changes or a new drawable is set. The MATRIX scale type set in every constructor is what makes
 * the view apply that matrix.
 */
package com.galvebex.healthaide.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽高等比放大填满控件，超出部分从顶部裁掉，图片底边与控件底边对齐
 */
public class BottomCropImageView extends ImageView {

    public BottomCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public BottomCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public BottomCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // super.setFrame runs first so that getWidth and getHeight inside computeMatrix already
        // return the new size.
        boolean changed = super.setFrame(l, t, r, b);
        computeMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        computeMatrix();
    }

    private void computeMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout, or with a drawable that has no intrinsic size (a plain colour,
        // for example), nothing is computed and the previous matrix stays in place.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // The larger ratio makes the image cover both dimensions: a 100x200 image in a 300x300
        // area gets max(3, 1.5) = 3 and becomes 300x600, and the translate below moves it up by
        // 300.
        float scale = Math.max((float) viewWidth / dw, (float) viewHeight / dh);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centred horizontally; the bottom edges line up, so any excess is cut from the top.
        matrix.postTranslate((viewWidth - dw * scale) / 2f, viewHeight - dh * scale);
        setImageMatrix(matrix);
    }
}
