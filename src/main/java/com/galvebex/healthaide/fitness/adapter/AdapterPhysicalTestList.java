/*
 * Shows physical-test records as a list of dates, one row per record. The list can be replaced,
 * extended for paging, or have a single record removed by id. Each change refreshes the bound
 * view.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.model.ItemPhysicalTestData;

import java.util.ArrayList;
import java.util.List;

/**
 * 体质测试列表Adapter
 */
public class AdapterPhysicalTestList extends BaseAdapter {

    private Activity mActivity;
    private List<ItemPhysicalTestData> mItems;

    public AdapterPhysicalTestList(Activity activity) {
        this.mActivity = activity;
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemPhysicalTestData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_physical_test_list, null);
            holder = new Holder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_physical_test_date);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemPhysicalTestData item = getItem(position);
        holder.tvDate.setText(item.date);
        return convertView;
    }

    static class Holder {
        TextView tvDate;
    }

    /**
     * Clears first, so the rows show exactly the given items.
     */
    public void notifyDataSetChanged(List<ItemPhysicalTestData> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends a further page after the current rows.
     */
    public void notifyDataSetChangedMore(List<ItemPhysicalTestData> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first record whose id matches; if none matches, nothing changes and no
     * refresh happens.
     */
    public void deleteItemById(int id) {
        for (ItemPhysicalTestData item : mItems) {
            if (item.id == id) {
                mItems.remove(item);
                notifyDataSetChanged();
                // Leaving the loop right after removing is needed, because continuing a for-each
                // over a list just changed would throw ConcurrentModificationException.
                break;
            }
        }
    }

}
