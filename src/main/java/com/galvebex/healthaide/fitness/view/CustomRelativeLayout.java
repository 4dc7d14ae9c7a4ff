/*
 * Passes every size change to one optional listener after the normal RelativeLayout handling. The
 * listener can compare the new and old heights to tell when the window shrinks or grows, for
 * example when a soft keyboard opens or closes. Setting a listener replaces the previous one, and
 * passing null stops the callbacks.
 */
package com.galvebex.healthaide.fitness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化时回调的 RelativeLayout，用于判断软键盘弹出（高度变小）或收起（高度变大）
 */
public class CustomRelativeLayout extends RelativeLayout {

    private OnResizeListener mOnResizeListener;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        mOnResizeListener = onResizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnResizeListener != null) {
            // This also fires on the first layout, when oldw and oldh are 0.
            mOnResizeListener.OnResize(w, h, oldw, oldh);
        }
    }

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }
}
