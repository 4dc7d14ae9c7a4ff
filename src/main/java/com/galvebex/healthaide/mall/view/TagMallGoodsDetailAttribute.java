/*
 * Styles a TextView as a selectable product-attribute tag in a FlowLayout, with three looks:
 * normal, checked and not enabled. initTag needs the view to already have FlowLayout params; it
 * fixes the size and spacing and records one background and one text color for each look.
 * setChecked and setTagEnable then switch between those stored values. mIsTagEnable starts false,
 * so setChecked does nothing until setTagEnable(true) has been called.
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

public class TagMallGoodsDetailAttribute extends TextView {

	private boolean mIsChecked, mIsTagEnable;
	private int mNormalBgRes, mCheckedBgRes, mNotEnableBgRes;
	private int mNormalTextColor, mCheckedTextColor, mNotEnableTextColor;
	private FlowLayout.LayoutParams mLayoutParams;


	public TagMallGoodsDetailAttribute(Context context) {
		super(context);
	}

	/**
	 * 初始化Tag
	 *
	 * @param text
	 */
	public void initTag(String text) {
		mLayoutParams = (FlowLayout.LayoutParams) this.getLayoutParams();

		setText(text);
		initMargin(0, 0, ScreenUtils.dip2px(getContext(), 15), ScreenUtils.dip2px(getContext(), 10));
		initPadding(ScreenUtils.dip2px(getContext(), 11), 0, ScreenUtils.dip2px(getContext(), 11), 0);

		// The three backgrounds must be stored here before setChecked or setTagEnable run, or
		// those methods would apply resource id 0.
		setBackground(R.drawable.shape_mall_goods_detail_attribute_normal, R.drawable.shape_mall_goods_detail_attribute_checked, R.drawable.shape_mall_goods_detail_attribute_not_enable);

		setTextColor(Color.parseColor("#808080"), getContext().getResources().getColor(R.color.mall_base_red), Color.parseColor("#cccccc"));
		setGravity(Gravity.CENTER);

		setTextSize(12f);

		//设置高度和宽度
		mLayoutParams.height = ScreenUtils.dip2px(getContext(), 35);
		mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void initPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	public void initMargin(int left, int top, int right, int bottom) {
		mLayoutParams.setMargins(left, top, right, bottom);
	}

	/**
	 * This overloads the View method name with three resource ids; it stores them for later state
	 * changes and shows the normal one now.
	 */
	public void setBackground(int normalBgRes, int checkedBgRes, int notEnableBgRes) {
		this.mNormalBgRes = normalBgRes;
		this.mCheckedBgRes = checkedBgRes;
		this.mNotEnableBgRes = notEnableBgRes;

		setBackgroundResource(normalBgRes);
	}

	/**
	 * The call at the end goes to TextView's single-int setTextColor, not back into this
	 * three-argument overload.
	 */
	public void setTextColor(int normalTextColor, int checkedTextColor, int notEnableTextColor) {
		this.mNormalTextColor = normalTextColor;
		this.mCheckedTextColor = checkedTextColor;
		this.mNotEnableTextColor = notEnableTextColor;
		setTextColor(normalTextColor);
	}

	public boolean isChecked() {
		return this.mIsChecked;
	}

	public boolean isTagEnable() {
		return this.mIsTagEnable;
	}

	/**
	 * While disabled, this returns early and leaves mIsChecked unchanged, so the old checked flag
	 * survives behind the not-enabled look.
	 */
	public void setChecked(boolean isChecked) {
		if (!isTagEnable()) {
			return;
		}

		if (isChecked) {
			setTextColor(mCheckedTextColor);
			setBackgroundResource(mCheckedBgRes);
		} else {
			setTextColor(mNormalTextColor);
			setBackgroundResource(mNormalBgRes);
		}
		this.mIsChecked = isChecked;
	}

	/**
	 * Enabling always shows the normal look, even if mIsChecked is still true, so a checked tag
	 * appears unchecked until setChecked(true) runs again.
	 */
	public void setTagEnable(boolean isTagEnable) {
		if (isTagEnable) {
			setEnabled(true);
			setTextColor(mNormalTextColor);
			setBackgroundResource(mNormalBgRes);
		} else {
			// A disabled view does not fire click events, so the tag also stops reacting to taps.
			setEnabled(false);
			setTextColor(mNotEnableTextColor);
			setBackgroundResource(mNotEnableBgRes);
		}
		this.mIsTagEnable = isTagEnable;
	}
}
