/*
 * Binds pages of per-member-manager statistics rows to a list, reusing the same row and sub-row
 * layouts as the coach list. Each row shows a user name, an avatar and a 最近维护 date. It then adds
 * one sub-row per entry of the item's singleList with today, month and total counts in that
 * entry's colour. notifyData replaces the whole list along with the header date, and
 * notifyMoreData appends a page. Rows are recycled through a ViewHolder in the view tag, and
 * margins are recomputed on each bind from a measured reference text view.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.fitness.model.ItemDirectorMemberShipManage;
import com.galvebex.healthaide.fitness.model.ItemDirectorStoreStatisticsSingleData;

import java.util.ArrayList;
import java.util.List;

public class AdapterDirectorMemberShipManage extends BaseAdapter {
    private Context mContext;
    private RequestQueue mQueue;
    private List<ItemDirectorMemberShipManage> mItems;
    /**
     * Timestamp shown in the today and month cells of every row; it defaults to construction time
     * until notifyData sets it.
     */
    private long mFilterDate;

    public AdapterDirectorMemberShipManage(Context context) {
        mContext = context;
        // The request queue comes from the shared VolleySingleton for this context.
        mQueue = VolleySingleton.getInstance(mContext).getRequestQueue();
        mItems = new ArrayList<>();
        mFilterDate = System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Reports one view type per item when the list is non-empty, so 5 items give 5; with no items
     * it falls back to BaseAdapter's own value.
     */
    @Override
    public int getViewTypeCount() {
        int count;
        if (mItems.size() > 0) {
            count = mItems.size();
        } else {
            count = super.getViewTypeCount();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ItemDirectorMemberShipManage getItem(final int position) {
        // Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
        return mItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.item_director_coach_manage, null);
            holder.ivCoachHead = (ImageView) convertView.findViewById(R.id.rv_user_head);
            holder.tvCoachName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvCancelCourseTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.lyFirstLine = (LinearLayout) convertView.findViewById(R.id.ly_first_part);
            holder.lySecondPart = (LinearLayout) convertView.findViewById(R.id.ly_second_part);
            holder.tvTargetHeight = (TextView) convertView.findViewById(R.id.tv_height);
            holder.topBlankView = convertView.findViewById(R.id.view_top_blank);
            holder.tvToday = (TextView) convertView.findViewById(R.id.tv_today);
            holder.tvCurrentMonth = (TextView) convertView.findViewById(R.id.tv_current_month);

            // A recycled convertView is expected to carry this holder in its tag, so it must come
            // from this same layout.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set in both branches because a recycled row may hold the other state; only position 0
        // shows the top spacer.
        if (position == 0) {
            holder.topBlankView.setVisibility(View.VISIBLE);
        } else {
            holder.topBlankView.setVisibility(View.GONE);
        }

        // Both cells come from mFilterDate, so every row shows the same dates.
        holder.tvToday.setText(String.format("%s", DateUtils.getStringByFormat(mFilterDate, "MM-dd")));
        holder.tvCurrentMonth.setText(String.format("%s", DateUtils.getStringByFormat(mFilterDate, "MM月")));

        int targetHeight = getViewMeasureHeight(holder.tvTargetHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.lyFirstLine.getLayoutParams();
        // Top margin is 11dp minus (half of 24dp minus half the measured text height), using
        // integer division. If dip2px returns 22 and 48 and the height is 30, the margin is 22 -
        // (24 - 15) = 13 px.
        layoutParams.setMargins(0, ScreenUtils.dip2px(mContext, 11) - ((ScreenUtils.dip2px(mContext, 24)) / 2 - targetHeight / 2), 0, 0);
        holder.lyFirstLine.setLayoutParams(layoutParams);

        ItemDirectorMemberShipManage item = getItem(position);

        holder.tvCoachName.setText(item.memberShipManageUserName);

        // A time of 0 shows 无; otherwise the date is formatted as year, month and day.
        holder.tvCancelCourseTime.setText(String.format("最近维护:%s", item.lastCancelCourseTime == 0 ? "无" : DateUtils.getStringByFormat(item.lastCancelCourseTime, "yyyy年MM月dd日")));

        ImageUtils.loadImage(mContext, item.memberShipManageUserAvatar, holder.ivCoachHead, R.drawable.default_avatar, false, null);

        // singleList must be non-null; when it is empty, no sub-rows and no bottom margin are
        // added.
        final List<ItemDirectorStoreStatisticsSingleData> singleList = item.singleList;
        // Clears sub-rows left in a recycled row by its previous item; without this, they would
        // accumulate.
        holder.lySecondPart.removeAllViews();
        for (int i = 0; i < singleList.size(); i++) {
            final ItemDirectorStoreStatisticsSingleData singleData = singleList.get(i);
            // Sub-rows are inflated anew on every bind.
            View singleItem = View.inflate(mContext, R.layout.item_director_coach_manage_single_data, null);
            LinearLayout lyAllItem = (LinearLayout) singleItem.findViewById(R.id.ly_all_item);
            TextView tvFirstCoachManage = (TextView) singleItem.findViewById(R.id.tv_first_data);
            TextView tvSecondCoachManage = (TextView) singleItem.findViewById(R.id.tv_second_data);
            TextView tvThirdCoachManage = (TextView) singleItem.findViewById(R.id.tv_third_data);
            TextView tvLastCoachManage = (TextView) singleItem.findViewById(R.id.tv_last_data);

            tvFirstCoachManage.setText(singleData.projectName);
            tvSecondCoachManage.setText(singleData.todayCount);
            tvSecondCoachManage.setTextColor(singleData.textColor);
            tvThirdCoachManage.setText(singleData.currentMonthCount);
            tvThirdCoachManage.setTextColor(singleData.textColor);
            tvLastCoachManage.setText(singleData.totalCount);
            tvLastCoachManage.setTextColor(singleData.textColor);

            // Only the last sub-row gets a bottom margin, matching the first line's top margin.
            if (i == singleList.size() - 1) {
                LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) lyAllItem.getLayoutParams();
                Params.setMargins(0, 0, 0, ScreenUtils.dip2px(mContext, 11) - ((ScreenUtils.dip2px(mContext, 24) / 2) - targetHeight / 2));
                lyAllItem.setLayoutParams(Params);
            }
            holder.lySecondPart.addView(singleItem);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvCoachName;
        ImageView ivCoachHead;
        TextView tvCancelCourseTime;
        LinearLayout lyFirstLine;
        LinearLayout lySecondPart;
        TextView tvTargetHeight;
        View topBlankView;

        TextView tvToday;
        TextView tvCurrentMonth;
    }

    /**
     * 计算view的高度
     */
    private int getViewMeasureHeight(View view) {
        // Measuring with UNSPECIFIED specs yields the text's natural height whatever the parent's
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * 刷新一整页的数据
     */
    public void notifyData(List<ItemDirectorMemberShipManage> data, long filterDate) {
        // The date is stored before notifying so the redraw uses it. data must be non-null, since
        // ArrayList.addAll throws on null.
        mFilterDate = filterDate;
        mItems.clear();
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 下一页的数据
     */
    public void notifyMoreData(List<ItemDirectorMemberShipManage> data) {
        // Null or empty pages are ignored without a redraw.
        if (data != null && data.size() > 0) {
            mItems.addAll(data);
            notifyDataSetChanged();
        }
    }
}
