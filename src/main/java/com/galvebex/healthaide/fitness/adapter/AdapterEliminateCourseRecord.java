/*
 * Lists course-consumption records in one of two row styles, chosen once at construction. The
 * month-sorted style shows a card name and a teaching-plan button. The normal style shows only a
 * total count. Callers fill the list with notifyData, which replaces the contents, or
 * notifyMoreData, which appends a page; both refresh the list. getView inflates the layout for the
 * fixed style and caches its views in a ViewHolder tag. It then binds avatar, name, time and
 * count, plus the card and plan fields in the month style.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.fitness.model.ItemEliminateCourseRecord;

import java.util.ArrayList;
import java.util.List;

public class AdapterEliminateCourseRecord extends BaseAdapter {

    /**
     * Row style codes passed to the constructor as itemType; itemType must be one of these two
     * codes, since getView only inflates a layout for them.
     */
    public static final int TYPE_ITEM_SORT_MONTH = 1;
    public static final int TYPE_ITEM_NORMAL = 2;
    private Context mContext;
    private RequestQueue mQueue;
    private List<ItemEliminateCourseRecord> mItems;
    /**
     * Fixed for the adapter's life, so every recycled row has the same layout and holder fields
     * and no view-type split is needed.
     */
    private int mItemType;

    public AdapterEliminateCourseRecord(Context context, int itemType) {
        super();
        mContext = context;
        mQueue = VolleySingleton.getInstance(context).getRequestQueue();
        mItems = new ArrayList<>();
        mItemType = itemType;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemEliminateCourseRecord getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the views of the chosen style are looked up; in the normal style tvCardName and
        // tvUpdatePlan stay unset and are used only in the month branch below.
        if (null == convertView) {
            ViewHolder holder = new ViewHolder();
            if (mItemType == TYPE_ITEM_SORT_MONTH) { //完成课时-按月份排序
                convertView = View.inflate(mContext, R.layout.item_eliminate_cource_record_sort_month, null);
                holder.ryAllItem = (RelativeLayout) convertView.findViewById(R.id.ry_all_item);
                holder.ivUserHead = (ImageView) convertView.findViewById(R.id.rv_user_head);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tvCardName = (TextView) convertView.findViewById(R.id.tv_card_name);
                holder.tvUserTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvCancelCourseTimes = (TextView) convertView.findViewById(R.id.tv_cancel_course_times);
                holder.tvUpdatePlan = (TextView) convertView.findViewById(R.id.tv_update_plan);
            } else if (mItemType == TYPE_ITEM_NORMAL) {
                convertView = View.inflate(mContext, R.layout.item_eliminate_cource_record_normal, null);
                holder.ryAllItem = (RelativeLayout) convertView.findViewById(R.id.ry_all_item);
                holder.ivUserHead = (ImageView) convertView.findViewById(R.id.rv_user_head);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tvUserTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvCancelCourseTimes = (TextView) convertView.findViewById(R.id.tv_cancel_course_times);
            }
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ItemEliminateCourseRecord item = getItem(position);
        // Loaded on every bind so a recycled row does not keep a previous user's avatar, with the
        // default avatar resource passed as fallback.
        ImageUtils.loadImage(mContext, item.userHeadUrl, holder.ivUserHead, R.drawable.default_avatar, true, null);
        holder.tvUserName.setText(item.userName);

        String date;
        // A time of 0 is shown as fixed text instead of a date; any other value is formatted as
        // year, month, day and hour:minute.
        if (item.time == 0) {
            date = "未消课";
        } else {
            date = DateUtils.getStringByFormat(item.time, "yyyy年MM月dd日  HH:mm");
        }
        holder.tvUserTime.setText(date);

        if (mItemType == TYPE_ITEM_SORT_MONTH) {
            // Caps the card name at half the screen width, e.g. 540 px on a 1080 px wide screen.
            holder.tvCardName.setMaxWidth(ScreenUtils.getScreenWidth(mContext) / 2);
            holder.ryAllItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tvCardName.setText(item.cardName);
            // e.g. cancelCourseTimes 3 puts 3 between the fixed prefix and suffix.
            String times = "消课" + item.cancelCourseTimes + "次";
            holder.tvCancelCourseTimes.setText(times);
            // planId 0 makes the button offer to add a plan on a blue background; any other id
            // offers to view it on a green background.
            if (item.planId == 0) {
                holder.tvUpdatePlan.setText(" 添加教案 ");
                holder.tvUpdatePlan.setBackgroundColor(Color.parseColor("#007aff"));
            } else {
                holder.tvUpdatePlan.setText(" 查看教案 ");
                holder.tvUpdatePlan.setBackgroundColor(Color.parseColor("#43ba13"));
            }
        } else if (mItemType == TYPE_ITEM_NORMAL) {
            // Normal rows get a selector drawable as background, while month rows get flat white.
            holder.ryAllItem.setBackgroundResource(R.drawable.selector_list_view_item_bg);
            String countTimes = "共 " + item.cancelCourseTimes + " 次";
            holder.tvCancelCourseTimes.setText(countTimes);
        }
        return convertView;
    }

    /**
     * Replaces the whole list; items must be non-null, since ArrayList.addAll throws on null.
     */
    public void notifyData(List<ItemEliminateCourseRecord> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends a further page; null or empty input is ignored and triggers no refresh.
     */
    public void notifyMoreData(List<ItemEliminateCourseRecord> items) {
        if (null != items) {
            if (items.size() > 0) {
                mItems.addAll(items);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Stored in each row's tag so the findViewById lookups run only once per inflated row.
     */
    class ViewHolder {
        RelativeLayout ryAllItem;
        ImageView ivUserHead;
        TextView tvUserName;
        TextView tvCardName;
        TextView tvUserTime;
        TextView tvCancelCourseTimes;
        TextView tvUpdatePlan;
    }
}
