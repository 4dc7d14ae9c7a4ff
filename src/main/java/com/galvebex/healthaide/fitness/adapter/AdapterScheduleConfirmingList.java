/*
 * Lists pending schedule confirmations grouped by day: each row shows the day's month and date and
 * how many items are waiting. The list is replaced as a whole through notifyDataSetChanged(List).
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.fitness.model.ItemScheduleConfirming;

import java.util.ArrayList;
import java.util.List;

/**
 * 待确定排课列表适配器
 */
public class AdapterScheduleConfirmingList extends BaseAdapter {

    private Context mContext;
    private List<ItemScheduleConfirming> mItems;

    public AdapterScheduleConfirmingList(Context context) {
        this.mContext = context;
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemScheduleConfirming getItem(int position) {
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
            // Inflated with no parent, so the row's root layout params from XML are not applied.
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_schedule_confirming_list, null);
            holder = new Holder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_schedule_confirming_item_date);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_schedule_confirming_item_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemScheduleConfirming item = getItem(position);
        // dayStartTime is shown only as month and day, with no year.
        holder.tvDate.setText(DateUtils.formatDate(item.dayStartTime, "MM月dd日"));
        // Converted to a string because setText(int) would treat the number as a string resource
        // id.
        holder.tvCount.setText(String.valueOf(item.count));
        return convertView;
    }

    /**
     * Clears and refills the list, so the rows match the given items exactly.
     */
    public void notifyDataSetChanged(List<ItemScheduleConfirming> items) {
        mItems.clear();
        mItems.addAll(items);
        // Calls the BaseAdapter refresh directly, which avoids ambiguity with this one-argument
        // overload of the same name.
        super.notifyDataSetChanged();
    }

    public class Holder {
        TextView tvDate;
        TextView tvCount;
    }

}
