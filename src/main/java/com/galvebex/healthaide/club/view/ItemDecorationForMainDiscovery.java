/*
 * Gives each two-column grid cell a full 8dp gap on its outer side and top and half of it on the
 * inner side, so two neighbours add up to 8dp between them.
 */
package com.galvebex.healthaide.club.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvebex.healthaide.common.util.ScreenUtils;

/**
 * 发现页两列网格的间距：两边和中间各 8dp（AdapterDiscoveryGrid 按屏宽减 24dp 算图片宽度）。
 */
public class ItemDecorationForMainDiscovery extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = ScreenUtils.dip2px(parent.getContext(), 8);
        int position = parent.getChildAdapterPosition(view);
        // Even positions are the left column: position 4 gets 8dp left and 4dp right. A detached
        // view reports -1, and -1 % 2 is -1, so it gets right-column offsets.
        if (position % 2 == 0) {
            outRect.set(space, space, space / 2, 0);
        } else {
            outRect.set(space / 2, space, space, 0);
        }
    }
}
