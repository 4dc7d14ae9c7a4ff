/*
 * Lists group courses a coach can take bookings for. Each row shows the course's name, its time
 * range, and either details of its next session or an overdue label. Rows keep their views in a
 * ViewHolder stored in the row's tag. notifyDataSetChange and notifyMoreDataSetChange replace or
 * extend the list before refreshing.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.model.ItemGroupCourseOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 团课预约列表Adapter
 */

public class AdapterCoachToOrderGroupCourse extends BaseAdapter {

    private Context mContext;

    private List<ItemGroupCourseOrderInfo> mItems;

    public AdapterCoachToOrderGroupCourse(Context context) {
        this.mContext = context;
        this.mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemGroupCourseOrderInfo getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The ViewHolder is built only when a row is inflated; recycled rows recover it from the view
     * tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemGroupCourseOrderInfo groupCourseOrderInfo = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_coach_to_order_group_course, null);
            viewHolder.lyAllItem = (LinearLayout) convertView.findViewById(R.id.ly_group_course_all_item);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_group_course_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_group_course_time);
            viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_group_course_info);
            viewHolder.tvOverDue = (TextView) convertView.findViewById(R.id.tv_group_course_overdue);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tvName.setText(groupCourseOrderInfo.name);
        viewHolder.tvTime.setText(groupCourseOrderInfo.startTime + "-" + groupCourseOrderInfo.endTime);
        // When the next session is overdue, the info line is removed with GONE so the overdue
        // label takes its place, and the reverse otherwise. Setting both visibilities in each
        // branch keeps recycled rows correct.
        if(groupCourseOrderInfo.isNextOverdue) {
            viewHolder.tvInfo.setVisibility(View.GONE);
            viewHolder.tvOverDue.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvInfo.setVisibility(View.VISIBLE);
            viewHolder.tvOverDue.setVisibility(View.GONE);
            // The line starts "下一节:" (next session), then the date and two spaces. The weekday
            // follows, joined directly to the start-end time, then two spaces and the booked
            // count; a count of 5 ends "已约5人".
            viewHolder.tvInfo.setText("下一节:  " + groupCourseOrderInfo.nextDateTime + "  " + groupCourseOrderInfo.nextWeekTime + groupCourseOrderInfo.nextStartTime + "-" + groupCourseOrderInfo.nextEndTime + "  已约" + groupCourseOrderInfo.nextPersonCount + "人");
        }
        return convertView;
    }

    /**
     * Replaces all courses with the given list.
     */
    public void notifyDataSetChange(List<ItemGroupCourseOrderInfo> mItems) {
        this.mItems.clear();
        this.mItems.addAll(mItems);
        this.notifyDataSetChanged();
    }

    /**
     * Null or empty pages are skipped, but the refresh always runs.
     */
    public void notifyMoreDataSetChange(List<ItemGroupCourseOrderInfo> mItems) {
        if(mItems != null && mItems.size() > 0) {
            this.mItems.addAll(mItems);
        }
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        LinearLayout lyAllItem;
        TextView tvName;
        TextView tvTime;
        TextView tvInfo;
        TextView tvOverDue;
    }
}
