/*
 * Binds pages of per-coach statistics rows to a list. Each row shows an avatar, a nickname and the
 * lastCancelCourseTime date. Below those it adds one inflated sub-row per entry of the item's
 * singleList, showing a project name and today, month and total counts. notifyData replaces the
 * whole list and sets the date shown in every row's header cells, while notifyMoreData appends a
 * further page. getView reuses rows through a ViewHolder kept in the view tag, and recomputes
 * spacing on each bind from the measured height of one reference text view.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.model.ItemDirectorCoachManage;
import com.galvebex.healthaide.fitness.model.ItemDirectorStoreStatisticsSingleData;

import java.util.ArrayList;
import java.util.List;

public class AdapterDirectorCoachManage extends BaseAdapter {
    private Context mContext;
    private List<ItemDirectorCoachManage> mItems;
    /**
     * Millisecond timestamp formatted into the today and month header cells of every row. It is
     * the construction time until notifyData supplies a value.
     */
    private long mFilterDate;

    public AdapterDirectorCoachManage(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
        mFilterDate = System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ItemDirectorCoachManage getItem(final int i) {
        // Backed by List.get, so any position outside 0 to getCount() - 1 throws
        // IndexOutOfBoundsException.
        return mItems.get(i);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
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

            // The holder rides in the tag so a recycled convertView skips the findViewById
            // lookups; a recycled view must therefore come from this same layout.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches are needed because a recycled row may arrive with the other visibility
        // state; only the first row keeps the top spacer.
        if (position == 0) {
            holder.topBlankView.setVisibility(View.VISIBLE);
        } else {
            holder.topBlankView.setVisibility(View.GONE);
        }

        // These cells depend on mFilterDate rather than on the item, so every row shows the same
        // two dates.
        holder.tvToday.setText(String.format("%s", DateUtils.getStringByFormat(mFilterDate, "MM-dd")));
        holder.tvCurrentMonth.setText(String.format("%s", DateUtils.getStringByFormat(mFilterDate, "MM月")));

        int targetHeight = getViewMeasureHeight(holder.tvTargetHeight);
        LinearLayout.LayoutParams firstLineParams = (LinearLayout.LayoutParams) holder.lyFirstLine.getLayoutParams();
        // Top margin is 11dp minus (half of 24dp minus half the measured height), with integer
        // division. If dip2px returns 22 for 11 and 48 for 24, and the measured height is 30, the
        // margin is 22 - (24 - 15) = 13 px. Text taller than 24dp makes the margin larger than
        // 11dp.
        firstLineParams.setMargins(0, ScreenUtils.dip2px(mContext, 11) - ((ScreenUtils.dip2px(mContext, 24)) / 2 - targetHeight / 2), 0, 0);
        holder.lyFirstLine.setLayoutParams(firstLineParams);

        ItemDirectorCoachManage item = getItem(position);

        holder.tvCoachName.setText(item.itemCoach.nickname);

        // A time of 0 means no record, so the 无 text is shown instead of a formatted date.
        holder.tvCancelCourseTime.setText(
                item.lastCancelCourseTime == 0 ? "最近消课:无" : "最近消课:  " + DateUtils.getStringByFormat(item.lastCancelCourseTime, "yyyy年MM月dd日")
        );
        ImageUtils.loadImage(mContext, item.itemCoach.avatar, holder.ivCoachHead, R.drawable.default_avatar, false, null);

        // singleList must be non-null; an empty list leaves the second part with no sub-rows and
        // no bottom margin.
        final List<ItemDirectorStoreStatisticsSingleData> singleList = item.singleList;
        // A recycled row still holds the previous item's sub-rows, and without this clear they
        // would pile up beneath the new ones.
        holder.lySecondPart.removeAllViews();
        for (int i = 0; i < singleList.size(); i++) {
            final ItemDirectorStoreStatisticsSingleData singleData = singleList.get(i);
            // Sub-rows are inflated fresh on every bind; only the outer row is recycled.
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

            // Only the last sub-row gets a bottom margin, computed with the same formula as the
            // first line's top margin, so the spacing above and below the block matches.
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
        // An UNSPECIFIED spec with size 0 lets the view report its natural height regardless of
        // the parent; this runs on every bind.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * 刷新一整页的数据
     */
    public void notifyData(List<ItemDirectorCoachManage> data, long filterDate) {
        // The date is stored before notifying so the redrawn rows pick it up. data must be
        // non-null, since ArrayList.addAll throws on null.
        mFilterDate = filterDate;
        mItems.clear();
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 下一页的数据
     */
    public void notifyMoreData(List<ItemDirectorCoachManage> data) {
        // A null or empty page is ignored and no redraw is requested.
        if (data != null && data.size() > 0) {
            mItems.addAll(data);
            notifyDataSetChanged();
        }
    }
}
