/*
 * Shows one day-part of a coach's bookable time slots as cells in a list. The incoming slots are
 * filtered by comparing DateUtils.judgeTimeSec of each slot's start hour and minute with mType.
 * Each cell is sized to a third of the screen width minus 45dp. Its colours and label come from
 * the slot's off flag and userCount, and a red dot appears when handleCount is positive. Both
 * refresh methods run the same filter again using the stored mType.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.model.ItemTimeTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 教练端：管理课表预约时间段
 */
public class AdapterManageClass extends BaseAdapter {
    /**
     * The day-part code that each slot's start time must match to be listed.
     */
    private int mType = 0;

    private Context mContext;
    private RequestQueue mQueue;
    public List<ItemTimeTable> mList;

    public AdapterManageClass(Context context, RequestQueue queue, List<ItemTimeTable> list, int type) {
        // The filter builds a new list, so later changes to the caller's list do not reach the
        // adapter. Passing type directly means the filter does not depend on mType being assigned
        // first.
        mList = dealTimeListData(list, type);
        mContext = context;
        mQueue = queue;
        mType = type;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ItemTimeTable getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.adapter_coach_manage_course_item, null);
            viewHolder.ly = ((LinearLayout) view.findViewById(R.id.ly));
            viewHolder.tvStartTime = ((TextView) view.findViewById(R.id.tv_start_time));
            viewHolder.tvEndTime = ((TextView) view.findViewById(R.id.tv_end_time));
            viewHolder.line = view.findViewById(R.id.line);
            viewHolder.tvLine = ((TextView) view.findViewById(R.id.short_line));
            viewHolder.tvOrderPerson = ((TextView) view.findViewById(R.id.tv_has_order_person));

            // Sizing runs only when a cell is inflated, because recycled cells keep their layout
            // params. For example, a 1080px screen at density 3 gives 1080 - 135 = 945, so cells
            // are 315px wide and (int)(315 * 0.55) = 173px high.
            int totalWidth = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 45);
            //计算每项的宽度
            int itemWidth = totalWidth / 3;

            viewHolder.ly.getLayoutParams().width = itemWidth;
            //计算每项的高度
            viewHolder.ly.getLayoutParams().height = (int) (itemWidth * 0.55f);
            viewHolder.ivRedDot = (ImageView) view.findViewById(R.id.iv_red_dot);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Cleared first so that a recycled cell does not keep the dot from a slot it showed
        // earlier.
        viewHolder.ivRedDot.setVisibility(View.INVISIBLE);
        if (mList.get(position).timeTable.handleCount > 0) {
            //需要处理
            viewHolder.ivRedDot.setVisibility(View.VISIBLE);
        }
        // from and to are expected as "hours:minutes" strings.
        String startHour = mList.get(position).timeTable.from;
        //处理例如 10:5 不规范的时间
        viewHolder.tvStartTime.setText(
                dealIrregularityTime(startHour));
        String endHour = mList.get(position).timeTable.to;
        //处理例如 10:5 不规范的时间
        viewHolder.tvEndTime.setText(
                dealIrregularityTime(endHour));

        int userCount = mList.get(position).timeTable.userCount;

        //课时不可预约
        if (mList.get(position).timeTable.off == 1) {
            // Closed slots always use grey text and the cannot-select background, and differ only
            // in the label. Bookable slots are white on the selected background when booked, and
            // grey on the not-selected background when empty.
            if (userCount != 0) {
                setItemBackground(viewHolder.tvOrderPerson, viewHolder.line, viewHolder.tvStartTime, viewHolder.tvEndTime, viewHolder.tvLine, viewHolder.ly, "已预约" + userCount + "人", "#cccccc", R.drawable.manage_class_item_cannot_selected);
            } else {
                setItemBackground(viewHolder.tvOrderPerson, viewHolder.line, viewHolder.tvStartTime, viewHolder.tvEndTime, viewHolder.tvLine, viewHolder.ly, "不可预约", "#cccccc", R.drawable.manage_class_item_cannot_selected);
            }
        } else {
            //课时可预约
            if (userCount != 0) {
                //已预约
                setItemBackground(viewHolder.tvOrderPerson, viewHolder.line, viewHolder.tvStartTime, viewHolder.tvEndTime, viewHolder.tvLine, viewHolder.ly, "已预约" + userCount + "人", "#ffffff", R.drawable.manage_class_item_selected);

            } else {
                //暂无预约
                setItemBackground(viewHolder.tvOrderPerson, viewHolder.line, viewHolder.tvStartTime, viewHolder.tvEndTime, viewHolder.tvLine, viewHolder.ly, "暂无预约", "#808080", R.drawable.manage_class_item_not_selected);

            }
        }

        return view;
    }

    /**
     * Applies one colour to the count label, the divider, both times and the short dash, and sets
     * the cell background. Each colour string is parsed again at every use.
     */
    private void setItemBackground(TextView textView, View line, TextView textView1, TextView textView2, TextView viewLine, LinearLayout ll, String personCount, String colorCode, int backgroundRes) {
        textView.setText(personCount);
        textView.setTextColor(Color.parseColor(colorCode));
        line.setBackgroundColor(Color.parseColor(colorCode));
        textView1.setTextColor(Color.parseColor(colorCode));
        textView2.setTextColor(Color.parseColor(colorCode));
        viewLine.setTextColor(Color.parseColor(colorCode));
        ll.setBackgroundResource(backgroundRes);
    }

    //整理数据
    private List<ItemTimeTable> dealTimeListData(List<ItemTimeTable> list, int type) {
        List<ItemTimeTable> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Every from value must split on ':' into integer hour and minute parts, or the parse
            // throws. Slots are kept in their input order when judgeTimeSec matches type.
            String[] itemTimeStrToInt = list.get(i).timeTable.from.split(":");
            int itemTimeInt = Integer.parseInt(itemTimeStrToInt[0]);
            int timeSec = DateUtils.judgeTimeSec(itemTimeInt, Integer.parseInt(itemTimeStrToInt[1]));
            if (timeSec == type) {
                newList.add(list.get(i));
            }
        }
        return newList;
    }

    //处理例如 10:5 不规范的时间
    private String dealIrregularityTime(String irregularityTime) {
        // Pads a one-digit minute. For example, "10:5" splits to ["10","5"], the length is 1, and
        // the result is "10:05". Because the hour is re-parsed, "09:5" becomes "9:05". A two-digit
        // minute, as in "10:30", is returned unchanged.
        String[] timeStr = irregularityTime.split(":");
        if (timeStr[1].length() != 2) {
            return Integer.parseInt(timeStr[0]) + ":" + "0" + Integer.parseInt(timeStr[1]);
        } else {
            return irregularityTime;
        }
    }

    /**
     * Clears the list and refills it through the same filter, so only slots for the adapter's
     * day-part remain.
     */
    public void notifyDataSetChanged(List<ItemTimeTable> data) {
        mList.clear();
        mList.addAll(dealTimeListData(data, mType));
        super.notifyDataSetChanged();
    }

    /**
     * A null page is ignored but the list is still redrawn.
     */
    public void notifyDataSetChangedMore(List<ItemTimeTable> data) {
        if (data != null) {
            mList.addAll(dealTimeListData(data, mType));
        }
        super.notifyDataSetChanged();
    }

    class ViewHolder {
        LinearLayout ly;
        TextView tvStartTime, tvEndTime, tvOrderPerson, tvLine;
        View line;
        ImageView ivRedDot;
    }
}
