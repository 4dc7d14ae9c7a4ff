/*
 * Renders one day's course timetable: each row shows name, time range, coach and a single line of
 * course tags, plus icons for booking, course state and start state, and a reminder bell.
 * Reminders live in the "courseRemind" SharedPreferences under the key "courseId&&groupFlag";
 * tapping the bell adds or removes that key, saves or cancels a record through DBCoachOrderUtils,
 * then re-binds the list. mIndex is the day index handed to DateUtils.getDayOnWeek to turn the
 * row's clock times into timestamps. Any row bound while its key exists saves its course record
 * again.
 */
package com.galvebex.healthaide.club.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCourseTimeTable;
import com.galvebex.healthaide.club.view.ScheduleTableCourseTag;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.fitness.db.DBCoachOrderUtils;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class AdapterScheduleTable extends BaseAdapter {
    private Context mContext;
    private List<ItemCourseTimeTable> mItems;
    /**
     * One listener serves every row; each row's bell carries its position as a tag so the listener
     * can find its item.
     */
    private OnCourseRemindSettingListener mOnCourseRemindSettingListener;
    /**
     * 对应星期几的索引
     */
    private int mIndex;


    /**
     * The list stays empty until notifyDataSetChange supplies items.
     */
    public AdapterScheduleTable(Context context, int index) {
        mContext = context;
        mItems = new ArrayList<>();
        mOnCourseRemindSettingListener = new OnCourseRemindSettingListener();
        mIndex = index;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemCourseTimeTable getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder = null;
        ItemCourseTimeTable item = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_course_time_table, null);
            holder.ivCourseRemindSetting = (ImageView) view.findViewById(R.id.iv_course_remind);
            holder.flowLayoutCourseTag = (FlowLayout) view.
                    findViewById(R.id.fl_course_tag);
            holder.tvCourseName = (TextView) view
                    .findViewById(R.id.tv_course_name);
            holder.ivGroupCourseTag = (ImageView) view.
                    findViewById(R.id.iv_group_course_tag);
            holder.tvCourseTime = (TextView) view
                    .findViewById(R.id.tv_course_time);
            holder.tvCourseCoachName = (TextView) view
                    .findViewById(R.id.tv_course_coach_name);
            holder.ivCourseOrderedStatus = (ImageView) view
                    .findViewById(R.id.iv_course_ordered_status);
            holder.ivCourseStatus = (ImageView) view.findViewById(R.id.iv_course_status);
            holder.tvCourseStatus = (TextView) view.findViewById(R.id.tv_course_status);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        // The holder is read from the tag in both branches, so new and recycled rows are bound the
        // same way.
        holder = (ViewHolder) view.getTag();
        //初始化数据
        holder.tvCourseName.setText(item.courseName);
        holder.ivGroupCourseTag.setVisibility(item.isGroupCourse ? View.VISIBLE : View.GONE);
        holder.tvCourseTime.setText(item.courseStartTime + "-" + item.courseEndTime);
        holder.tvCourseCoachName.setText(item.coachName);
        //初始化课程tag
        holder.flowLayoutCourseTag.removeAllViews();
        // courseTags must be non-null, since its size is read for every row.
        int size = item.courseTags.size();
        // Width available for tags: screen width minus 92dp kept for the rest of the row.
        int all_width = ScreenUtils.getScreenWidth
                (mContext) - ScreenUtils.dip2px(mContext, 92);
        // Each tag is added, then all children are measured; once the running width passes the
        // available width less 5dp per tag so far, the last tag is swapped for an unshaped
        // overflow tag and the loop stops. Example, assuming 92dp=276px and 5dp=15px on a 1080px
        // screen: tags of 300, 300 and 250px give 850 > 804 - 45 = 759 at the third, so the third
        // becomes the overflow marker.
        for (int i = 0; i < size; i++) {
            ScheduleTableCourseTag scheduleTableCourseTag = new ScheduleTableCourseTag(mContext);
            holder.flowLayoutCourseTag.addView(scheduleTableCourseTag);
            scheduleTableCourseTag.initTag(item.courseTags.get(i));
            boolean lineFeed = false;
            int length = holder.flowLayoutCourseTag.getChildCount();
            int view_width = 0;
            for (int j = 0; j < length; j++) {
                // Each child is measured unconstrained, so this sums natural widths, not laid-out
                // widths; the overflow tag itself is never measured.
                view_width += getViewMeasureWidth(holder.flowLayoutCourseTag.getChildAt(j));
                if (view_width > all_width - ((j + 1) * ScreenUtils.dip2px(mContext, 5))) {
                    holder.flowLayoutCourseTag.removeViewAt(holder.flowLayoutCourseTag.getChildCount() - 1);
                    ScheduleTableCourseTag OutScheduleTableCourseTag = new ScheduleTableCourseTag(mContext);
                    holder.flowLayoutCourseTag.addView(OutScheduleTableCourseTag);
                    OutScheduleTableCourseTag.initTagWithOutShape();
                    lineFeed = true;
                    break;
                }
            }
            if (lineFeed) {
                break;
            }
        }
        // The tag row is hidden entirely for a course with no tags.
        holder.flowLayoutCourseTag.setVisibility(item.courseTags.size() == 0 ? View.GONE : View.VISIBLE);
        //初始化课程的预约状态
        if (!item.isNeedOrder) {
            //该课程不需要预约
            holder.ivCourseOrderedStatus.setVisibility(View.GONE);
        } else {
            holder.ivCourseOrderedStatus.setVisibility(View.VISIBLE);
            switch (item.courseOrderedStatus) {
                case STATUS_HAS_ORDER:
                    holder.ivCourseOrderedStatus.setImageResource(R.drawable.ic_schedule_table_order_status_has_ordered);
                    break;
                case STATUS_CAN_ORDER:
                    holder.ivCourseOrderedStatus.setImageResource(R.drawable.ic_schedule_table_order_status_need_order);
                    break;
                // An unknown booking state hides the icon rather than showing either image.
                case STATUS_UNKNOWN:
                    holder.ivCourseOrderedStatus.setVisibility(View.GONE);
                    break;
            }
        }
        //初始化课程的当前状态：已满员，已分班，未分班，已取消
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.ivCourseStatus.getLayoutParams();
        // Size is reset to 38x14dp on every bind because a recycled row may still hold the 29dp
        // width set for the full state.
        layoutParams.width = ScreenUtils.dip2px(mContext, 38);
        layoutParams.height = ScreenUtils.dip2px(mContext, 14);
        holder.ivCourseStatus.setVisibility(View.VISIBLE);
        switch (item.courseStatus) {
            case STATUS_HAS_FULL:
                holder.ivCourseStatus.setImageResource(R.drawable.ic_schedule_table_order_status_has_fulled);
                // The full icon is narrower, 29dp wide.
                layoutParams.width = ScreenUtils.dip2px(mContext, 29);
                layoutParams.height = ScreenUtils.dip2px(mContext, 14);
                break;
            case STATUS_HAS_GROUP:
                holder.ivCourseStatus.setImageResource(R.drawable.ic_schedule_table_order_status_has_group);

                break;
            case STATUS_NOT_GROUP:
                holder.ivCourseStatus.setImageResource(R.drawable.ic_schedule_table_order_status_not_group);
                break;
            case STATUS_HAS_CANCEL:
                holder.ivCourseStatus.setImageResource(R.drawable.ic_schedule_table_order_status_has_cancel);
                break;
            case STATUS_DEFAULT:
                holder.ivCourseStatus.setVisibility(View.GONE);
                break;
            case STATUS_UNKNOWN:
                holder.ivCourseStatus.setVisibility(View.GONE);
                break;

        }
        // Params are applied after the switch so a width chosen in a case takes effect.
        holder.ivCourseStatus.setLayoutParams(layoutParams);
        // 初始化课程的开始状态：默认，正在上课，已结束
        switch (item.courseStartStatus) {
            case STATUS_DEFAULT:
                holder.ivCourseRemindSetting.setVisibility(View.VISIBLE);
                holder.tvCourseStatus.setVisibility(View.GONE);
                break;
            case STATUS_ING:
                holder.ivCourseRemindSetting.setVisibility(View.GONE);
                holder.tvCourseStatus.setVisibility(View.VISIBLE);
                holder.tvCourseStatus.setText("正在上课");
                holder.tvCourseStatus.setTextColor(Color.parseColor("#6382cf"));
                break;
            case STATUS_HAS_END:
                holder.ivCourseRemindSetting.setVisibility(View.GONE);
                holder.tvCourseStatus.setVisibility(View.VISIBLE);
                holder.tvCourseStatus.setText("已结束");
                holder.tvCourseStatus.setTextColor(Color.parseColor("#7e838d"));
                break;
            case STATUS_UNKNOWN:
                holder.ivCourseRemindSetting.setVisibility(View.VISIBLE);
                holder.tvCourseStatus.setVisibility(View.GONE);
                break;
        }
        //判断课程是否被设置了提醒
        String tag = String.format("%d&&%d", item.courseId, item.isGroupCourse ? 1 : 0);
        String value = getSharedPreferences().getString(tag, "");
        if (TextUtils.isEmpty(value)) {
            holder.ivCourseRemindSetting.setSelected(false);
        } else {
            String courseName = item.courseName;
            String coachName = item.coachName;
            // Builds "<day> HH:mm:00" from the day string and the row's start time, e.g. "09:30"
            // becomes "<day> 09:30:00".
            String courseStartTime = String.format("%s %s%s", DateUtils
                    .getDayOnWeek(mIndex), item.courseStartTime, ":00");
            String courseEndTime = String.format("%s %s%s", DateUtils
                    .getDayOnWeek(mIndex), item.courseEndTime, ":00");
            long courseTimeStartStamp = DateUtils.stingIntoTimestamp(courseStartTime);
            long courseTimeEndStamp = DateUtils.stingIntoTimestamp(courseEndTime);
            // Millisecond timestamps are divided by 1000 and cast to int, so the record stores
            // seconds.
            DBCoachOrderUtils.saveScheduleTableOrderedCourse(courseName, coachName, (int) (courseTimeStartStamp / 1000), (int) (courseTimeEndStamp / 1000), mIndex, item.courseId, item.isGroupCourse);
            holder.ivCourseRemindSetting.setSelected(true);
        }
        // The position tag is how the shared listener maps a click back to its item.
        holder.ivCourseRemindSetting.setTag(position);
        holder.ivCourseRemindSetting.setOnClickListener(mOnCourseRemindSettingListener);
        return view;
    }


    class ViewHolder {
        ImageView ivCourseRemindSetting;
        FlowLayout flowLayoutCourseTag;
        TextView tvCourseName;
        ImageView ivGroupCourseTag;
        TextView tvCourseTime;
        TextView tvCourseCoachName;
        ImageView ivCourseOrderedStatus;
        ImageView ivCourseStatus;
        TextView tvCourseStatus;
    }

    private class OnCourseRemindSettingListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Unboxes the Integer position that getView stored on the bell.
            int tag = (int) v.getTag();
            ItemCourseTimeTable item = mItems.get(tag);
            String courseName = item.courseName;
            String coachName = item.coachName;
            String tagKey = String.format("%d&&%d", item.courseId, item.isGroupCourse ? 1 : 0);
            String courseStartTime = String.format("%s %s%s", DateUtils
                    .getDayOnWeek(mIndex), item.courseStartTime, ":00");
            String courseEndTime = String.format("%s %s%s", DateUtils
                    .getDayOnWeek(mIndex), item.courseEndTime, ":00");
            int courseTimeStartStamp = (int) (DateUtils.stingIntoTimestamp(courseStartTime) / 1000);
            int courseTimeEndStamp = (int) (DateUtils.stingIntoTimestamp(courseEndTime) / 1000);
            String value = getSharedPreferences().getString(tagKey, "");
            // No stored value means no reminder yet, so this tap turns one on and stores "open";
            // otherwise it turns it off.
            if (TextUtils.isEmpty(value)) {
                DBCoachOrderUtils.saveScheduleTableOrderedCourse(courseName, coachName, courseTimeStartStamp, courseTimeEndStamp, mIndex, item.courseId, item.isGroupCourse);
                ToastUtils.show("您设置了" + coachName + "教练的<" + courseName + ">课程的提醒。");
                getSharedPreferences().edit().putString(tagKey, "open").apply();
                // Re-binding lets getView read the new preference and update the bell's selected
                // state.
                notifyDataSetChanged();
            } else {
                //之前该课程已经被设置过提醒了
                DBCoachOrderUtils.cancelScheduleTableOrderedCourse(item.courseId);
                // Removing the key is what getView checks, so the bell shows unselected from the
                // next bind.
                getSharedPreferences().edit().remove(tagKey).apply();
                ToastUtils.show("您取消了" + coachName + "教练的<" + courseName + ">课程的提醒。");
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the whole list; a null argument throws from addAll.
     */
    public void notifyDataSetChange(List<ItemCourseTimeTable> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    private SharedPreferences getSharedPreferences() {
        // Both getView and the listener open the same "courseRemind" file, so they always agree on
        // which reminders are set.
        return mContext.getSharedPreferences("courseRemind", Context.MODE_MULTI_PROCESS);
    }

    /**
     * 计算指定的View测量后的宽度
     *
     * @param view 对应的view
     * @return 返回宽度值
     */
    public static int getViewMeasureWidth(View view) {
        // UNSPECIFIED specs let the view report its natural content width whatever its parent's
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }
}
