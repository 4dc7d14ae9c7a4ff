/*
 * Draws a dashed gray outline of a closed polygon given by caller-supplied points. resetView turns
 * the points into a closed Path, keeps the size and invalidates; onDraw then wraps that path in a
 * ShapeDrawable, styles its paint with initPainters and draws it. Nothing is drawn until resetView
 * has received at least one point and a non-null size.
 */
package com.galvebex.healthaide.widget.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import com.galvebex.healthaide.common.util.ScreenUtils;

import java.util.List;

public class CheckEditTextBgView extends View {
    private Path mPath;
    private ShapeDrawable mShapeDrawable = null;
    private Point mSize;

    public CheckEditTextBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initPainters(Paint painter) {
        painter.setAntiAlias(false);
        painter.setColor(Color.parseColor("#dedede"));

        // 画笔
        painter.setPathEffect(new DashPathEffect(new float[]{
                ScreenUtils.dip2px(getContext(), 4.0F), // 线段宽度
                ScreenUtils.dip2px(getContext(), 2.0F)}, // 间隔宽度
                1.0F));

        painter.setStrokeWidth(ScreenUtils.dip2px(getContext(), 1.0F));

        painter.setStyle(Paint.Style.STROKE);
        painter.setStrokeCap(Paint.Cap.BUTT);
    }

    public void resetView(List<Point> points, Point size) {
        // A null or empty list clears the outline, which makes onDraw return early.
        if (points == null || points.size() == 0) {
            mPath = null;
        } else {
            mPath = new Path();
            mPath.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                mPath.lineTo(points.get(i).x, points.get(i).y);
            }
            // Joins the last point back to the first, so three points give a triangle.
            mPath.close();
        }

        mSize = size;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPath == null || mSize == null) {
            return;
        }

        // The standard size equals the bounds set below, so points map one to one onto view
        // pixels.
        mShapeDrawable = new ShapeDrawable(new PathShape(mPath, mSize.x, mSize.y));
        initPainters(mShapeDrawable.getPaint());
        mShapeDrawable.setBounds(0, 0, mSize.x, mSize.y);
        mShapeDrawable.draw(canvas);
    }
}
