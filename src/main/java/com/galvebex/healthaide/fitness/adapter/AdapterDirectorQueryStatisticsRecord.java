/*
 * Binds statistics record rows to a list in one of three modes fixed at construction: entrance,
 * new member, or personal-coach course consumption. The mode selects which item fields supply the
 * portrait, the name line and the detail line. notifySetDataChange replaces the list and
 * notifyMoreData appends a page. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.fitness.activity.ActivityDirectorQueryStatisticsRecord;
import com.galvebex.healthaide.fitness.model.ItemDirectorQueryStatisticsRecord;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterDirectorQueryStatisticsRecord extends BaseAdapter {
    private Context mContext;
    /**
     * Compared with the TYPE_PAGE constants of ActivityDirectorQueryStatisticsRecord; it never
     * changes after construction, so every row of one adapter uses the same branch.
     */
    private int mPageType;
    private List<ItemDirectorQueryStatisticsRecord> mItems;

    public AdapterDirectorQueryStatisticsRecord(Context mContext, int mPageType) {
        this.mContext = mContext;
        this.mPageType = mPageType;
        mItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemDirectorQueryStatisticsRecord getItem(final int position) {
        // Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
        return mItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(mContext, R.layout.item_director_query_statistics_record, null);
            viewHolder.lyAllRecordItem = (LinearLayout) convertView.findViewById(R.id.ly_all_record_item);
            viewHolder.ivRecordUserPortrait = (RoundedImageView) convertView.findViewById(R.id.rv_record_user_head);
            viewHolder.tvRecordUserName = (TextView) convertView.findViewById(R.id.tv_record_user_name);
            viewHolder.tvRecordTime = (TextView) convertView.findViewById(R.id.tv_record_time);

            // The tag holds the holder so recycled rows skip the view lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ItemDirectorQueryStatisticsRecord item = getItem(position);

        // Any unmatched page type leaves the row's text and image as inflated, or as set by an
        // earlier bind.
        switch (mPageType) {
            // 当日入场
            case ActivityDirectorQueryStatisticsRecord.TYPE_PAGE_IS_CURRENT_DAY_ENTRANCE:
                ImageUtils.loadImage(mContext, item.recordCurrentDayEntrancePersonPortrait, viewHolder.ivRecordUserPortrait, R.drawable.default_avatar, true, null);
                viewHolder.tvRecordUserName.setText(item.recordCurrentDayEntrancePersonName);
                viewHolder.tvRecordTime.setText("入场时间: " + DateUtils.getStringByFormat(item.recordCurrentDayEntranceTime, "MM月dd日 HH:mm"));
                break;
            // 新增会员
            case ActivityDirectorQueryStatisticsRecord.TYPE_PAGE_IS_INCREASE_MEMBER:
                ImageUtils.loadImage(mContext, item.recordNewIncreaseMemberPortrait, viewHolder.ivRecordUserPortrait, R.drawable.default_avatar, true, null);
                viewHolder.tvRecordUserName.setText(item.recordNewIncreaseMemberName);
                // Bound members get their membership name appended after two spaces; otherwise the
                // 未分配会籍 text is appended to the due time.
                String membershipSuffix = item.recordNewIncreaseMemberIsBindMembership ? "  会籍: " + item.recordNewIncreaseMembershipName : "  未分配会籍";
                viewHolder.tvRecordTime.setText(item.recordNewIncreaseMemberDueTime + membershipSuffix);
                break;
            // 私教消课
            case ActivityDirectorQueryStatisticsRecord.TYPE_PAGE_IS_PERSONAL_COACH_ELIMINATE_COURSE:
                // Only this mode sets a white background; because the mode is fixed per adapter,
                // recycled rows never switch between backgrounds.
                viewHolder.lyAllRecordItem.setBackgroundResource(R.color.white);
                ImageUtils.loadImage(mContext, item.recordPersonalCoachEliminateCourseCoachPortrait, viewHolder.ivRecordUserPortrait, R.drawable.default_avatar, true, null);
                viewHolder.tvRecordUserName.setText(item.recordPersonalCoachEliminateCourseCoachName + "消课");
                viewHolder.tvRecordTime.setText("会员: " + item.recordPersonalCoachEliminateCourseMemberName + "  " +
                        DateUtils.getStringByFormat(item.recordPersonalCoachEliminateCourseTime, "yyyy年MM月dd日 HH:mm"));
                break;
            default:
                break;
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout lyAllRecordItem;
        RoundedImageView ivRecordUserPortrait;
        TextView tvRecordUserName;
        TextView tvRecordTime;
    }

    /**
     * 首次加载
     */
    public void notifySetDataChange(List<ItemDirectorQueryStatisticsRecord> mData) {
        // Clears before adding so this call replaces the list. mData must be non-null, since
        // ArrayList.addAll throws on null.
        mItems.clear();
        mItems.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void notifyMoreData(List<ItemDirectorQueryStatisticsRecord> mData) {
        // A null or empty page is ignored and no redraw is requested.
        if (mData != null && mData.size() > 0) {
            mItems.addAll(mData);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
