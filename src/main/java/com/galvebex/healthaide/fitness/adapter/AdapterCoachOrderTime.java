/*
 * Lays out a column of schedule time slots, picking one of four row layouts by whether a slot is
 * first, last or in between and whether it is a full or half hour. getItemViewType chooses the
 * type and onCreateViewHolder inflates the matching layout. The holder looks up only that layout's
 * views, and onBindViewHolder writes the time text and background. The constructor keeps the
 * caller's list object itself, so notifyData's clear and addAll change that same list.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.fitness.model.ItemBaseOrderTime;
import com.galvebex.healthaide.widget.drag.AbstractDraggableItemViewHolder;

import java.util.List;

/**
 * 描述：教练上课时间安排Adapter
 */
public class AdapterCoachOrderTime extends RecyclerView.Adapter<AdapterCoachOrderTime.CoachOrderViewTimeHolder> {

    /**
     * TYPE_TIME_ITEM_NORMAL equals timeType 1, which getItemViewType relies on when it returns a
     * middle slot's timeType directly.
     */
    private final static int TYPE_TIME_ITEM_FIRST_ALL_TIME = 0;

    private final static int TYPE_TIME_ITEM_NORMAL = 1;

    private final static int TYPE_TIME_ITEM_FIRST_HALF = 2;

    private final static int TYPE_TIME_ITEM_LAST_HALF = 3;

    private Context mContext;

    private List<ItemBaseOrderTime> mItems;

    /**
     * When true, every row is drawn with the first of the two background colours in
     * onBindViewHolder; otherwise with the second.
     */
    private boolean isSetItemBg;

    private ItemClickListener mItemClickListener;

    public AdapterCoachOrderTime(Context context, List<ItemBaseOrderTime> mItems) {
        this.mContext = context;
        this.mItems = mItems;
        mItemClickListener = new ItemClickListener();
    }

    public void notifyData(List<ItemBaseOrderTime> mItems) {
        // A null or empty list leaves the current slots in place, though the view still refreshes.
        if (mItems != null && mItems.size() > 0) {
            this.mItems.clear();
            this.mItems.addAll(mItems);
        }
        super.notifyDataSetChanged();
    }


    public void notifyItemBackground(boolean isSetItemBg) {
        this.isSetItemBg = isSetItemBg;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // timeType: 1 = full hour, 0 = half hour
    @Override
    public int getItemViewType(int position) {
        // Example: timeTypes [0, 1, 1, 0] give types 2, 1, 1, 3, and [1, 0] gives 0, 3. The
        // position 0 checks come first, so a list holding one half-hour slot yields type 2. A
        // middle slot returns its own timeType, so 0 there shares TYPE_TIME_ITEM_FIRST_ALL_TIME's
        // value.
        if (position == 0 && mItems.get(position).timeType == 1) {
            return TYPE_TIME_ITEM_FIRST_ALL_TIME;
        } else if (position == 0 && mItems.get(position).timeType == 0) {
            return TYPE_TIME_ITEM_FIRST_HALF;
        } else if (position == getItemCount() - 1 && mItems.get(position).timeType == 0) {
            return TYPE_TIME_ITEM_LAST_HALF;
        } else {
            return mItems.get(position).timeType;
        }
    }

    @Override
    public CoachOrderViewTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each viewType from getItemViewType selects its own layout file, and the holder is told
        // the same type so it looks up the matching ids.
        View v = null;
        if (viewType == TYPE_TIME_ITEM_FIRST_ALL_TIME) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_time_first_position, null);
        } else if (viewType == TYPE_TIME_ITEM_NORMAL) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_time, null);
        } else if (viewType == TYPE_TIME_ITEM_FIRST_HALF) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_time_first_position_with_half, null);
        } else if (viewType == TYPE_TIME_ITEM_LAST_HALF) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_coach_order_time_last_position_with_half, null);
        }
        CoachOrderViewTimeHolder holder = new CoachOrderViewTimeHolder(v, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(CoachOrderViewTimeHolder holder, int position) {
        ItemBaseOrderTime itemTime = mItems.get(position);
        // These branches mirror getItemViewType, so each writes only to text views the holder
        // found for its type. For a half-hour first slot, timeExtra goes to tv_time_first and time
        // to tv_time_second. For a half-hour last slot the order flips.
        if (position == 0 && itemTime.timeType == 0) {
            holder.tvFistTime.setText(itemTime.timeExtra);
            holder.tvSecondTime.setText(itemTime.time);
        } else if (position == getItemCount() - 1 && itemTime.timeType == 0) {
            holder.tvLastTime.setText(itemTime.timeExtra);
            holder.tvBeforeLastTime.setText(itemTime.time);
        } else {
            holder.tvTime.setText(itemTime.time);
            // A slot whose text is exactly "12:00" gets the highlight colour. Any other slot has
            // the plain colour set explicitly, so recycled holders do not keep the highlight.
            if (itemTime.time.equals("12:00")) {
                holder.tvTime.setTextColor(Color.parseColor("#ff3e3e"));
            } else {
                holder.tvTime.setTextColor(Color.parseColor("#b3b3b3"));
            }
        }

        // The background follows isSetItemBg, which notifyItemBackground sets for all rows at
        // once.
        if (isSetItemBg) {
            holder.allView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            holder.allView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

    }

    /**
     * Holds the views of one row type; fields that the type's layout lacks stay null.
     */
    public static class CoachOrderViewTimeHolder extends AbstractDraggableItemViewHolder {

        public TextView tvTime;
        public TextView tvFistTime;
        public TextView tvSecondTime;
        public TextView tvBeforeLastTime;
        public TextView tvLastTime;

        public View allView;

        public CoachOrderViewTimeHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case TYPE_TIME_ITEM_FIRST_ALL_TIME:
                    tvTime = (TextView) itemView.findViewById(R.id.tv_time_first_position);
                    allView = itemView.findViewById(R.id.all_item_first_position);
                    break;
                case TYPE_TIME_ITEM_NORMAL:
                    tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                    allView = itemView.findViewById(R.id.all_item);
                    break;
                case TYPE_TIME_ITEM_FIRST_HALF:
                    tvFistTime = (TextView) itemView.findViewById(R.id.tv_time_first);
                    tvSecondTime = (TextView) itemView.findViewById(R.id.tv_time_second);
                    allView = itemView.findViewById(R.id.all_item_first_position_with_half);
                    break;
                case TYPE_TIME_ITEM_LAST_HALF:
                    tvLastTime = (TextView) itemView.findViewById(R.id.tv_time_second);
                    tvBeforeLastTime = (TextView) itemView.findViewById(R.id.tv_time_first);
                    allView = itemView.findViewById(R.id.all_item_last_position_with_half);
                    break;
            }
        }


    }

    /**
     * Reads the adapter position from the clicked view's Integer tag and shows that slot's time
     * text in a toast.
     */
    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            ToastUtils.show(mItems.get(position).time);
        }
    }
}
