/*
 * Keeps detached page views in one SparseArray per view type, keyed by the position each view last
 * held, so an adapter can take one back when it builds a page. The view types must be set with
 * setViewTypeCount before use, and the constructor sets one type.
 */
package com.galvebex.healthaide.widget.autoscrollviewpager;

import android.util.SparseArray;
import android.view.View;

/**
 * 轮播页面的回收站：移出 ViewPager 的页面按类型存放，创建新页面时优先复用
 */
public class RecycleBin {

    /** 每种类型最多保留的页面数 */
    private static final int MAX_SCRAP = 3;

    private SparseArray<View>[] mScrapViews; // 按类型，再按位置存放

    public RecycleBin() {
        setViewTypeCount(1);
    }

    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // This replaces every array, so any scrap views stored before are dropped.
        mScrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            mScrapViews[i] = new SparseArray<>();
        }
    }

    /**
     * @return 同类型的回收页面，优先取同一位置的；没有时为 null
     */
    public View getScrapView(int position, int viewType) {
        SparseArray<View> scrap = mScrapViews[viewType];
        if (scrap.size() == 0) {
            return null;
        }
        int index = scrap.indexOfKey(position);
        // When no view is saved for this exact position, it takes the one with the highest
        // position key, because SparseArray keeps its keys sorted.
        if (index < 0) {
            index = scrap.size() - 1;
        }
        View view = scrap.valueAt(index);
        scrap.removeAt(index);
        return view;
    }

    public void addScrapView(View scrap, int position, int viewType) {
        // put replaces any view already stored at the same position, so each type keeps at most
        // one view per position.
        mScrapViews[viewType].put(position, scrap);
    }

    /**
     * 数据变化时调用：每种类型只留 MAX_SCRAP 个回收页面，其余丢弃
     */
    public void scrapActiveViews() {
        for (SparseArray<View> scrap : mScrapViews) {
            while (scrap.size() > MAX_SCRAP) {
                // Keys are sorted, so index 0 drops the lowest positions first; for example, keys
                // 2,5,7,9 leave 5,7,9.
                scrap.removeAt(0);
            }
        }
    }
}
