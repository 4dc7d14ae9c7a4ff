/*
 * A ListView that measures itself tall enough to show all of its rows. This lets it sit inside a
 * scrolling parent, where a normal ListView would show only part of its content.
 */
package com.galvebex.healthaide.bluetoothbracelet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChildListview extends ListView {

	public ChildListview(Context context) {
		super(context);
	}

	public ChildListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so Integer.MAX_VALUE >> 2 is the
		// largest size that fits. Measuring with AT_MOST and this size makes ListView report the
		// full height of all its rows instead of clipping them.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
