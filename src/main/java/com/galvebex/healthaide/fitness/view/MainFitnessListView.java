/*
 * A FooterListView with no behaviour of its own; the constructors only pass their arguments on, so
 * the view can be created from code or from layout XML.
 */
package com.galvebex.healthaide.fitness.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galvebex.healthaide.widget.FooterListView;

/**
 * 健身首页推荐列表，分页 footer 与 FooterListView 相同
 */
public class MainFitnessListView extends FooterListView {

    public MainFitnessListView(Context context) {
        super(context);
    }

    public MainFitnessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainFitnessListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
