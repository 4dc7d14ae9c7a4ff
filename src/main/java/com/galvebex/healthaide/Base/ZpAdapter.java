/*
 * Generic list adapter on BaseQuickAdapter that keeps a reference to its backing list. Each edit
 * method pairs a change to that list with the matching fine-grained notify call, so only the
 * affected rows rebind. The context is captured when a view holder is created, so the
 * startActivity helpers depend on at least one holder having been made.
 */
package com.galvebex.healthaide.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器，T 为列表项的类型
 */
public abstract class ZpAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    protected Context context;
    protected List<T> listData = new ArrayList<T>();

    public ZpAdapter(int layoutResId, List<T> listData) {
        super(layoutResId, listData);
        // The list that every edit method below mutates and sizes its notify ranges from.
        this.listData = listData;
    }

    public ZpAdapter(int layoutResId) {
        this(layoutResId, new ArrayList<T>());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        // Captured here because the adapter is built without a context.
        context = baseViewHolder.itemView.getContext();
        return baseViewHolder;
    }

    //在尾部添加list
    public void appendList(List<T> list) {
        listData.addAll(list);
        // The insert starts at the old size. For example, 10 items plus 5 appended notifies
        // insertion at 10 with a count of 5.
        notifyItemRangeInserted(listData.size() - list.size(), list.size());
    }
    //在头部添加list
    public void appendListTop(List<T> list) {
        listData.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
    }

    //覆盖数据
    public void addList(List<T> list) {
        listData.clear();
        listData.addAll(list);
        // A full refresh is used because the new list may differ in length and content everywhere.
        notifyDataSetChanged();
    }
    //在尾部添加数据

    public void addItem(T item) {
        listData.add(item);
        notifyItemInserted(listData.size() - 1);
    }

    //在头部添加数据
    public void addFristItem(T item) {
        listData.add(0, item);
        notifyItemInserted(0);
    }

    //删除指定位置数据
    public void delItem(T item, int position) {
        // remove(item) drops the first equal element, so position must be that element's index or
        // the notify will not match the list.
        listData.remove(item);
        //此处不是刷新所有item而是单独刷新删除的item
        notifyItemRemoved(position);
        // Rebinds the rows after the gap. For example, with 5 items, removing position 2 leaves 4
        // and refreshes positions 2 to 3. Removing position 4 leaves a size of 4, which equals
        // position, so nothing is refreshed.
        if (position != listData.size()) { // 如果移除的是最后一个，忽略，否则刷新后续的Item
            notifyItemRangeChanged(position, (listData.size() - position));
        }
    }

    public void delItem(int position) {
        listData.remove(position);
        //此处不是刷新所有item而是单独刷新删除的item
        notifyItemRemoved(position);
        if (position != listData.size()) { // 如果移除的是最后一个，忽略，否则刷新后续的Item
            notifyItemRangeChanged(position, (listData.size() - position));
        }
    }

    //清空数据
    public void clear() {
        // The count must be read before clear, because the removal range needs it.
        int removedCount = listData.size();
        listData.clear();
        notifyItemRangeRemoved(0, removedCount);
    }

    public void startActivity(Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    public void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        intent.setClass(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

}
