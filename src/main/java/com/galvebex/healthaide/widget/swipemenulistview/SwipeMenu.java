/*
 * Holds the context and the ordered items of one row's menu; a SwipeMenuCreator fills it and
 * SwipeMenuListView turns each item into a button, left to right in insertion order.
 */
package com.galvebex.healthaide.widget.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，由 SwipeMenuCreator 添加菜单项
 */
public class SwipeMenu {

    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * Returns the list itself, not a copy, so changes through it change the menu.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
