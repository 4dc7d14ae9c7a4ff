/*
 * A TextView styled as a selectable tag for a FlowLayout. initTag sets its text, padding, margins,
 * size, gravity and its normal and checked looks, and setChecked switches between those two looks.
 * The two-value setBackground and setTextColor store both variants and show the normal one, so
 * they must run before setChecked has anything to switch to.
 */
package com.galvebex.healthaide.widget.flowlayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;

public class DelayCommentTagLayout extends TextView {

  private FlowLayout.LayoutParams mLayoutParams;

  private int mNormalBgRes;
  private int mCheckedBgRes;
  private int mNormalTextColor;
  private int mCheckedTextColor;

  private boolean mIsChecked;

  public DelayCommentTagLayout(Context context) {
    super(context);
  }

  /**
   * Call this only after the view already carries FlowLayout.LayoutParams, because the margin and
   * size steps write into that object; a null or differently typed params object fails here.
   */
  public void initTag(String text) {
    mLayoutParams = (FlowLayout.LayoutParams) getLayoutParams();
    setText(text);
    initPadding(ScreenUtils.dip2px(getContext(), 8), 0, ScreenUtils.dip2px(getContext(), 8), 0);
    initMargin(0, ScreenUtils.dip2px(getContext(), 10),
      ScreenUtils.dip2px(getContext(), 10), 0);

    setBackground(R.drawable.shape_delay_comment_tags_normal, R.drawable.shape_delay_comment_tags_checked);
    setTextColor(Color.parseColor("#808080"), Color.parseColor("#ffaf03"));
    setGravity(Gravity.CENTER);
    setTextSize(14);
    // Height is fixed at 32dp converted to pixels while the width wraps the text; these writes go
    // into the params object the view already holds.
    mLayoutParams.height = ScreenUtils.dip2px(getContext(), 32);
    mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

  }

  /**
   * 设置padding
   *
   * @param left
   * @param top
   * @param right
   * @param bottom
   */
  public void initPadding(int left, int top, int right, int bottom) {
    setPadding(left, top, right, bottom);
  }

  /**
   * 设置margin
   *
   * @param left
   * @param top
   * @param right
   * @param bottom
   */
  public void initMargin(int left, int top, int right, int bottom) {
    mLayoutParams.setMargins(left, top, right, bottom);
  }

  public void setBackground(int normalRes, int checkedRes) {
    mNormalBgRes = normalRes;
    mCheckedBgRes = checkedRes;
    setBackgroundResource(normalRes);
  }

  public void setTextColor(int normalColor, int checkedColor) {
    mNormalTextColor = normalColor;
    mCheckedTextColor = checkedColor;
    setTextColor(normalColor);
  }

  public boolean isChecked() {
    return mIsChecked;
  }

  public void setChecked(boolean mIsChecked) {
    if (mIsChecked) {
      setTextColor(mCheckedTextColor);
      setBackgroundResource(mCheckedBgRes);
    } else {
      setTextColor(mNormalTextColor);
      setBackgroundResource(mNormalBgRes);
    }
    this.mIsChecked = mIsChecked;
  }

}
