/*
 * Builds a centred vertical column with an image above a grey 14sp hint text, all created in code.
 * Callers then replace the default text or set the image through the two setters.
 */
package com.galvebex.healthaide.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;

/**
 * 列表无数据时显示的空页面：一张图片和一行提示文字
 */
public class EmptyView extends LinearLayout {

    private ImageView ivEmpty;
    private TextView tvEmpty;

    public EmptyView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors end here, so a view inflated from XML and one created in code get the same
     * two children. The image has no drawable until setImageRes is called.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ivEmpty = new ImageView(context);
        addView(ivEmpty, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvEmpty = new TextView(context);
        tvEmpty.setTextColor(Color.parseColor("#999999"));
        tvEmpty.setTextSize(14);
        tvEmpty.setText(R.string.txt_empty_view);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sets a 10dp gap between the image and the text, converted to pixels for the current
        // screen density.
        lp.topMargin = ScreenUtils.dip2px(context, 10);
        addView(tvEmpty, lp);
    }

    /**
     * Replaces the default string-resource text that initView sets.
     */
    public void setEmptyText(String text) {
        tvEmpty.setText(text);
    }

    public void setImageRes(int resId) {
        ivEmpty.setImageResource(resId);
    }
}
