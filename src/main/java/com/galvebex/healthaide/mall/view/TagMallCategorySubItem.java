/*
 * Styles a TextView as a fixed-height category tag inside a FlowLayout. initTag has to run after
 * the view already has FlowLayout layout params, because it casts the params the view already has
 * and edits their margins and size in place.
 */
package com.galvebex.healthaide.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;

public class TagMallCategorySubItem extends TextView {

	private FlowLayout.LayoutParams mLayoutParams;


	public TagMallCategorySubItem(Context context) {
		super(context);
	}

	public void initTag(String text) {
		mLayoutParams = (FlowLayout.LayoutParams) this.getLayoutParams();
		setText(text);
		initPadding(ScreenUtils.dip2px(getContext(), 10), 0, ScreenUtils.dip2px(getContext(), 10), 0);
		// The left margin of 15dp is the only horizontal gap between tags, since the right margin
		// is 0; top and bottom get 5dp each.
		initMargin(ScreenUtils.dip2px(getContext(), 15), ScreenUtils.dip2px(getContext(), 5), 0, ScreenUtils.dip2px(getContext(), 5));

		setBackgroundResource(R.drawable.selector_mall_home_category_sub_tag);
		setTextColor(Color.parseColor("#333333"));
		setGravity(Gravity.CENTER);

		setTextSize(14f);

		//设置高度和宽度
		mLayoutParams.height = ScreenUtils.dip2px(getContext(), 27);
		mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void initPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	/**
	 * This throws a NullPointerException if it is called before initTag, because mLayoutParams is
	 * only assigned there.
	 */
	public void initMargin(int left, int top, int right, int bottom) {
		mLayoutParams.setMargins(left, top, right, bottom);
	}
}
