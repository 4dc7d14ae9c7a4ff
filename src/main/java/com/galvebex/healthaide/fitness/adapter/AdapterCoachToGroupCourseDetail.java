/*
 * Lists the scheduled sessions of a group course, one row per session with its time range, date,
 * weekday and number of people booked. getView reuses each row's ViewHolder from the view tag,
 * then styles the row by the item's isNeedOrder and isOverdue flags. Callers replace the list with
 * notifyDataSetChange, append a page with notifyMoreDataSetChange, or change one row's booking
 * count with updateItemOrderCount. Each of these refreshes the list.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.model.ItemGroupCourseDetailPeriodInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 团课详情Adapter
 */

public class AdapterCoachToGroupCourseDetail extends BaseAdapter {

    private Context mContext;

    private List<ItemGroupCourseDetailPeriodInfo> mItems;

    public AdapterCoachToGroupCourseDetail(Context context) {
        this.mContext = context;
        this.mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemGroupCourseDetailPeriodInfo getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The ViewHolder is created and stored in the view's tag only when a new row is inflated; a
     * recycled row gets it back from the tag, so findViewById runs once per row view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemGroupCourseDetailPeriodInfo itemGroupCourseDetail = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_group_course_detail, null);
            viewHolder.tvCourseHourTime = (TextView) convertView.findViewById(R.id.tv_course_hour_time);
            viewHolder.tvCourseDateTime = (TextView) convertView.findViewById(R.id.tv_course_date_time);
            viewHolder.tvCourseOrderedPersonCount = (TextView) convertView.findViewById(R.id.tv_course_ordered_person_count);
            viewHolder.lyAllItem = (LinearLayout) convertView.findViewById(R.id.ly_all_item);
            viewHolder.ivGoNext = (ImageView) convertView.findViewById(R.id.iv_go_next);
            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();
        // Start "09:00" and end "10:00" show as "09:00-10:00"; date and weekday are joined with
        // two spaces.
        viewHolder.tvCourseHourTime.setText(itemGroupCourseDetail.courseStartTimeStr + "-" + itemGroupCourseDetail.courseEndTimeStr);
        String courseDateTime  = itemGroupCourseDetail.courseDayTime + "  " + itemGroupCourseDetail.courseWeekTime;
        viewHolder.tvCourseDateTime.setText(courseDateTime);
        // Rows needing a booking get the pressable selector background, the arrow and the count.
        // Other rows get a plain white background with both views hidden by INVISIBLE, which keeps
        // their space. Each branch sets all three properties, so recycled rows carry nothing over.
        if(itemGroupCourseDetail.isNeedOrder) {
            viewHolder.lyAllItem.setBackgroundResource(R.drawable.selector_list_view_item_bg);
            viewHolder.ivGoNext.setVisibility(View.VISIBLE);
            viewHolder.tvCourseOrderedPersonCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lyAllItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            viewHolder.ivGoNext.setVisibility(View.INVISIBLE);
            viewHolder.tvCourseOrderedPersonCount.setVisibility(View.INVISIBLE);
        }
        // Overdue sessions draw the date in the dimmer colour; the other colour is reset
        // explicitly for recycled rows.
        if(itemGroupCourseDetail.isOverdue) {
            viewHolder.tvCourseDateTime.setTextColor(Color.parseColor("#808080"));
        } else {
            viewHolder.tvCourseDateTime.setTextColor(Color.parseColor("#2c2c2c"));
        }
        // Reads "已约 N 人" (N booked) and is set even when the count view is hidden.
        viewHolder.tvCourseOrderedPersonCount.setText("已约 " + itemGroupCourseDetail.courseOrderedPersonCount + " 人");
        return convertView;
    }


    public void notifyDataSetChange(List<ItemGroupCourseDetailPeriodInfo> mItems) {
        this.mItems.clear();
        this.mItems.addAll(mItems);
        this.notifyDataSetChanged();
    }

    /**
     * A null or empty page is ignored, but the refresh still happens.
     */
    public void notifyMoreDataSetChange(List<ItemGroupCourseDetailPeriodInfo> mItems) {
        if(mItems != null && mItems.size() > 0) {
            this.mItems.addAll(mItems);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Changes the stored item in place and redraws; position must be a valid index into the
     * current list, such as one taken from a row click.
     */
    public void updateItemOrderCount(int position, int count) {
        mItems.get(position).courseOrderedPersonCount = count;
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvCourseHourTime;
        TextView tvCourseDateTime;
        TextView tvCourseOrderedPersonCount;
        LinearLayout lyAllItem;
        ImageView ivGoNext;
    }
}
