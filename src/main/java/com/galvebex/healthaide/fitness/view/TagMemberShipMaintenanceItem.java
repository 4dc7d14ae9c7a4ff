/*
 * A one-line text tag for a FlowLayout: initTag applies the text, 4dp side padding, 5dp right and
 * bottom margins, a background shape, grey centred 10sp text, and a fixed 15dp height with
 * wrap-content width. It edits the layout params the view already has, so it must run after the
 * view has received FlowLayout.LayoutParams.
 */
package com.galvebex.healthaide.fitness.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.widget.FlowLayout;

public class TagMemberShipMaintenanceItem extends TextView{

    private FlowLayout.LayoutParams mLayoutParams;

    public TagMemberShipMaintenanceItem(Context context) {
        super(context);
    }

    public void initTag(String tagText) {
        // Throws ClassCastException if the params are some other type; if none are set yet,
        // mLayoutParams is null and initMargin below fails.
        mLayoutParams = (FlowLayout.LayoutParams) getLayoutParams();
        setText(tagText);
        initPadding(ScreenUtils.dip2px(getContext(), 4), 0, ScreenUtils.dip2px(getContext(), 4), 0);
        // The right and bottom margins keep neighbouring tags apart horizontally and between
        // wrapped rows.
        initMargin(0, 0, ScreenUtils.dip2px(getContext(), 5), ScreenUtils.dip2px(getContext(), 5));
        setBackgroundResource(R.drawable.shape_member_ship_maintenance_member_tag);
        // 颜色
        setTextColor(Color.parseColor("#a6a6a6"));
        setGravity(Gravity.CENTER);
        setTextSize(10.0f);

        // Long text is cut to one line with a trailing ellipsis, which keeps the text within the
        // fixed 15dp height.
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        mLayoutParams.height = ScreenUtils.dip2px(getContext(), 15);
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void initPadding(int paddingLe, int paddingTo, int paddingRi, int paddingBo) {
        setPadding(paddingLe, paddingTo, paddingRi, paddingBo);
    }

    /**
     * Depends on mLayoutParams, so it is only usable once initTag has captured the params.
     */
    public void initMargin(int left, int top, int right, int bottom) {
        mLayoutParams.setMargins(left, top, right, bottom);
    }
}
