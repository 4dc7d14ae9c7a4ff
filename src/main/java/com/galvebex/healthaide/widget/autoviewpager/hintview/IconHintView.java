/*
 * Shows a horizontal row of equal square icons, one per page. initView rebuilds the row, and
 * setCurrent moves the focus image onto one icon and back off the previously focused one. The
 * margin value serves both as bottom padding and as the gap between icons.
 */
package com.galvebex.healthaide.widget.autoviewpager.hintview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvebex.healthaide.widget.autoviewpager.HintView;

/**
 * 图标页码提示：每页一个图标，当前页用 focus 图标，其余用 normal 图标
 */
@ViewPager.DecorView
public class IconHintView extends LinearLayout implements HintView {

    private int mFocusResId;
    private int mNormalResId;
    private int mIconSize; // 图标边长(px)
    private int mBottomMargin; // 距底边(px)，也是图标间距
    private int mCurrent = -1;

    public IconHintView(Context context, int focusResId, int normalResId, int iconSize, int margin) {
        super(context);
        mFocusResId = focusResId;
        mNormalResId = normalResId;
        mIconSize = iconSize;
        mBottomMargin = margin;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, margin);
    }

    @Override
    public void initView(int length) {
        removeAllViews();
        // The old children are gone, so the next setCurrent has no previous focus to reset.
        mCurrent = -1;
        for (int i = 0; i < length; i++) {
            ImageView icon = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(mIconSize, mIconSize);
            // Half the margin on each side gives a full margin between neighbours and half a
            // margin at each end.
            lp.leftMargin = mBottomMargin / 2;
            lp.rightMargin = mBottomMargin / 2;
            icon.setImageResource(mNormalResId);
            addView(icon, lp);
        }
    }

    @Override
    public void setCurrent(int current) {
        // Out-of-range indexes are ignored and keep the current focus; with no children yet, every
        // index is out of range.
        if (current < 0 || current >= getChildCount()) {
            return;
        }
        if (mCurrent >= 0 && mCurrent < getChildCount()) {
            ((ImageView) getChildAt(mCurrent)).setImageResource(mNormalResId);
        }
        ((ImageView) getChildAt(current)).setImageResource(mFocusResId);
        mCurrent = current;
    }
}
