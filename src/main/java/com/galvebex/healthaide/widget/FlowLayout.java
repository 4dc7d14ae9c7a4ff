/*
 * Adds no behaviour of its own. Each constructor passes its arguments straight to the flowlayout
 * package's FlowLayout, so this class only exposes that layout under a second name.
 */
package com.galvebex.healthaide.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 流式布局，与 widget.flowlayout.FlowLayout 相同
 */
public class FlowLayout extends com.galvebex.healthaide.widget.flowlayout.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
