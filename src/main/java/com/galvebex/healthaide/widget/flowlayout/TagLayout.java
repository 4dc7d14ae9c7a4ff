/*
 * Turns a TextView into a rounded single-line tag. Its text size, padding, height and margins come
 * from the Type passed to initTag, and its background and text colour follow a checked flag.
 * initStyle converts dp values with ScreenUtils.dip2px and writes the margins into the FlowLayout
 * params. Every initTag call leaves the tag unchecked.
 */
package com.galvebex.healthaide.widget.flowlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.common.util.ScreenUtils;

/**
 * 标签。Like DelayCommentTagLayout it must already sit in a FlowLayout when initTag runs, because
 * it sets its FlowLayout margins. FirstChoose and Edit tags are checkable.
 */
public class TagLayout extends TextView {

    private static final int COLOR_GRAY = Color.parseColor("#808080");
    private static final int COLOR_THEME = Color.parseColor("#ffaf03");

    private boolean mIsChecked;

    public TagLayout(Context context) {
        super(context);
    }

    public void initTag(Type type, String text) {
        FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) getLayoutParams();
        setText(text);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        switch (type) {
            case FitnessCircle: // 健身圈用户标签
                // For example, this gives 10sp text, 4dp side padding, 16dp height, a 4dp right
                // margin and no top margin.
                initStyle(lp, 10, 4, 16, 4, 0);
                break;
            case ActionListItem: // 动作列表标签
                initStyle(lp, 11, 6, 18, 5, 4);
                break;
            case FirstChoose: // 首次选择健身标签
            case Edit: // 编辑健身标签
                initStyle(lp, 14, 12, 32, 10, 10);
                break;
        }
        setChecked(false);
    }

    private void initStyle(FlowLayout.LayoutParams lp, int textSizeSp, int paddingDp, int heightDp, int marginRightDp, int marginTopDp) {
        Context context = getContext();
        // TextView.setTextSize with a single argument uses sp units.
        setTextSize(textSizeSp);
        setPadding(ScreenUtils.dip2px(context, paddingDp), 0, ScreenUtils.dip2px(context, paddingDp), 0);
        lp.height = ScreenUtils.dip2px(context, heightDp);
        // Only the top and right margins are set: the right one separates tags in a row, and the
        // top one separates rows.
        lp.setMargins(0, ScreenUtils.dip2px(context, marginTopDp), ScreenUtils.dip2px(context, marginRightDp), 0);
        // Setting the params again makes the new height and margins take effect.
        setLayoutParams(lp);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * 选中为主题色底白字，未选中为灰色边框灰字
     */
    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
        // A new drawable is built on each call, so the unchecked stroke does not carry over to the
        // checked state.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(ScreenUtils.dip2px(getContext(), 16));
        if (isChecked) {
            bg.setColor(COLOR_THEME);
            setTextColor(Color.WHITE);
        } else {
            bg.setColor(Color.TRANSPARENT);
            // The stroke width is 1 pixel, not dp.
            bg.setStroke(1, COLOR_GRAY);
            setTextColor(COLOR_GRAY);
        }
        setBackground(bg);
    }

    public enum Type {
        FitnessCircle, FirstChoose, Edit, ActionListItem
    }
}
