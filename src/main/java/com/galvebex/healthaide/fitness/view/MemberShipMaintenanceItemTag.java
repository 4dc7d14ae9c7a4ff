/*
 * A small grey single-line tag for a FlowLayout, styled in initTag with a drawable background,
 * 10sp centred text cut with an ellipsis, 4dp side padding, 5dp right and bottom margins and a
 * fixed 15dp height.
 */
package com.galvebex.healthaide.fitness.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;

public class MemberShipMaintenanceItemTag extends TextView {

    private FlowLayout.LayoutParams mLayoutParams;

    public MemberShipMaintenanceItemTag(Context context) {
        super(context);
    }

    /**
     * This must run after the view has FlowLayout.LayoutParams, for example after it is added to a
     * FlowLayout. Otherwise getLayoutParams is null or of another type, and the cast or the later
     * field writes fail.
     */
    public void initTag(String name) {
        mLayoutParams = (FlowLayout.LayoutParams) getLayoutParams();
        setText(name);
        initPadding(ScreenUtils.dip2px(getContext(), 4), 0
                , ScreenUtils.dip2px(getContext(), 4), 0);
        initMargin(0, 0
                , ScreenUtils.dip2px(getContext(), 5), ScreenUtils.dip2px(getContext(), 5));
        setBackgroundResource(R.drawable.shape_member_ship_maintenance_member_tag);
        setTextColor(Color.parseColor("#a6a6a6"));
        setGravity(Gravity.CENTER);
        setTextSize(10);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        // The params object is changed in place, so the size and margins take effect on the next
        // layout pass.
        mLayoutParams.height = ScreenUtils.dip2px(getContext(), 15);
        mLayoutParams.width = FlowLayout.LayoutParams.WRAP_CONTENT;
    }

    public void initPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    /**
     * This relies on mLayoutParams having been set by initTag, so calling it first throws
     * NullPointerException.
     */
    public void initMargin(int left, int top, int right, int bottom) {
        mLayoutParams.setMargins(left, top, right, bottom);
    }
}
