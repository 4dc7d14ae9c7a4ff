package com.galvebex.healthaide.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 让 tab 下标线跟着 ViewPager 滑动：滑过一页，下标线移动一个 tab 宽度。
 * Only pages that hold the list with the given id are tab pages and move the indicator.
 */
public class PagerIndicatorTransformer implements ViewPager.PageTransformer {

    private View mIndicator; // 下标线
    private int mTabWidth; // 每个 tab 的宽度(px)
    private int mListViewId; // 每页中列表的 id

    public PagerIndicatorTransformer(View indicator, int tabWidth, int listViewId) {
        mIndicator = indicator;
        mTabWidth = tabWidth;
        mListViewId = listViewId;
    }

    @Override
    public void transformPage(View page, float position) {
        if (page.findViewById(mListViewId) == null || !(page.getParent() instanceof ViewPager)) {
            return;
        }
        ViewPager pager = (ViewPager) page.getParent();
        int pageWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight() + pager.getPageMargin();
        if (pageWidth <= 0) {
            return;
        }
        // The pager's scroll in pages, e.g. 1.5 halfway between the second and third page.
        float scrolledPages = (float) pager.getScrollX() / pageWidth;
        mIndicator.setTranslationX(scrolledPages * mTabWidth);
    }
}
