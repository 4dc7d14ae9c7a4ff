/*
 * Shows one weekday's courses as list rows, each with start time, title, coach, a status badge, up
 * to four tag labels and a difficulty icon. getView reuses a ViewHolder stored in each row's tag
 * and fills it from the ItemOrderedCourse at that position. When the "remind" preference is on,
 * each row gets a reminder toggle. The toggle keeps its on/off state in SPUtils under a key built
 * from the course, and stores or deletes a reminder time through DBCoachOrderUtils. The notify
 * methods replace or extend the shared mList and redraw.
 */
package com.galvebex.healthaide.club.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemOrderedCourse;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.fitness.db.DBCoachOrderUtils;

import java.util.List;

public class AdapterClassTable extends BaseAdapter{
    /**
     * Label view ids filled in order, so the first course tag goes to the first id; the length
     * matches the four-slot tvTags array in ViewHolder.
     */
    private static int tagIds[] = {R.id.title1, R.id.title2, R.id.title3,
            R.id.title4};
    private LayoutInflater inflater;
    private Context context;
    public List<ItemOrderedCourse> mList;
    /**
     * Zero-based day offset passed to DateUtils.getDayOnWeek when a reminder's date is built.
     */
    private int index;

    /**
     * The list is kept by reference, not copied, so the notify methods below change the caller's
     * list too.
     */
    public AdapterClassTable(Context context, List<ItemOrderedCourse> dataList, int index) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mList = dataList;
        this.index = index;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ItemOrderedCourse getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated row looks up its views; a recycled row takes them back from its
        // tag, so every field set below must be set on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.classtabletime_list, null);
            holder = new ViewHolder();
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.status = (TextView) view.findViewById(R.id.status);
            holder.courseName = (TextView) view.findViewById(R.id.class_name);
            holder.coachName = (TextView) view
                    .findViewById(R.id.coach_name);
            holder.classEllipsis = (TextView) view
                    .findViewById(R.id.class_name_ellipsis);

            for (int i = 0; i < tagIds.length; i++) {
                holder.tvTags[i] = (TextView) view.findViewById(tagIds[i]);
            }
            holder.titleImageView = (ImageView) view.findViewById(R.id.title_imageView);
            holder.alarmClock = (RelativeLayout) view.findViewById(R.id.alarmclock);
            holder.ivAlarmClock = (ImageView) view.findViewById(R.id.alarmclock_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //下列代码为闹钟功能需要--------------------------
        final ItemOrderedCourse itemOrderedCourse = getItem(position);
        String course_id = itemOrderedCourse.courseId;
        final String courseTitle = itemOrderedCourse.courseTitle;
        final String coachName = itemOrderedCourse.coachName;
        final String courseDifficulty = itemOrderedCourse.courseDifficulty;
        final String courseStartTime = itemOrderedCourse.courseStartTime;

        // Preference key marking this course's reminder as on; e.g. id "12", title "Yoga", coach
        // "C" give "12YogaC&&". The click handler rebuilds the same key, so the two must stay
        // identical.
        final String clickTag = course_id + courseTitle + coachName + "&&";
        //------------------------------------------------
        if (itemOrderedCourse.courseType == 0) {
            holder.status.setVisibility(View.GONE);
        } else if (itemOrderedCourse.isSyllabus == 0) {//需预约
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.drawable.shape_class_table_need_date);
            holder.status.setTextColor(Color.parseColor("#ee5807"));
            holder.status.setText("需预约");
        } else {//已预约
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.drawable.shape_class_table_dated);
            holder.status.setTextColor(Color.parseColor("#21cf4a"));
            holder.status.setText("已预约");
        }
        // Titles over 10 characters also show the ellipsis view next to the name.
        if (courseTitle.length() > 10) {
            holder.classEllipsis.setVisibility(View.VISIBLE);
        } else {
            holder.classEllipsis.setVisibility(View.GONE);
        }
        holder.courseName.setText(courseTitle);
        holder.time.setText(courseStartTime);
        holder.coachName.setText(coachName);
        /** 课程标签 */
        List<String> courseTags = itemOrderedCourse.courseTags;
        showTags(courseTags, holder.tvTags);
        //根据课程级别设置课程图片
        if (courseDifficulty.equals("0") || courseDifficulty.equals("1")) {
            holder.titleImageView.setImageResource(R.drawable.kcb_icon_easy);
        } else if (courseDifficulty.equals("2")) {
            holder.titleImageView.setImageResource(R.drawable.kcb_icon_normal);
        } else if (courseDifficulty.equals("3")) {
            holder.titleImageView.setImageResource(R.drawable.kcb_icon_hard);
        }

        //判断闹钟是否能用
        if (SPUtils.getInstance().getString("remind") != null && !"".equals(SPUtils.getInstance().getString("remind")) && !"false".equals(SPUtils.getInstance().getString("remind"))) {
            holder.alarmClock.setVisibility(View.VISIBLE);
            // A non-empty value under the course key means the reminder is on.
            if (TextUtils.isEmpty(SPUtils.getInstance().getString(clickTag))) {
                holder.ivAlarmClock.setImageResource(R.drawable.tixing_off);
            } else {
                holder.ivAlarmClock.setImageResource(R.drawable.tixing_on);
            }
            final ViewHolder finalHolder = holder;
            // A new listener is set on every bind, replacing the one from the row's previous
            // course.
            holder.alarmClock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String course_id = itemOrderedCourse.courseId;
                    String courseTitle = itemOrderedCourse.courseTitle;
                    String coachName = itemOrderedCourse.coachName;
                    String courseDifficulty = itemOrderedCourse.courseDifficulty;
                    final String courseStartTime = itemOrderedCourse.courseStartTime;
                    final String clickTag = course_id + courseTitle + coachName + "&&";
                    // Builds a date-time string from the day for index and the start time with
                    // seconds added, e.g. start "09:30" ends in "09:30:00". It is then converted
                    // to epoch seconds and narrowed to int.
                    String time = DateUtils.getDayOnWeek(index) + " " + courseStartTime + ":00";
                    int courseTime = (int) (DateUtils.stingIntoTimestamp(time) / 1000);
                    // An empty key means off. Turning on saves the course and its time to the
                    // database, then marks the key "open". Turning off deletes by the time in
                    // seconds alone and removes the key.
                    if (TextUtils.isEmpty(SPUtils.getInstance().getString(clickTag))) {
                        DBCoachOrderUtils.saveOrderedCourseTime(courseTitle, coachName, courseDifficulty, courseStartTime, courseTime, index);
                        ToastUtils.show("您设置了" + coachName + "教练的" + "<" + courseTitle + ">" + "课程的提醒。");
                        finalHolder.ivAlarmClock.setImageResource(R.drawable.tixing_on);
                        SPUtils.getInstance().putString(clickTag, "open");
                    } else {
                        DBCoachOrderUtils.deleteOrderedCourseTime(courseTime);
                        SPUtils.getInstance().removeString(clickTag);
                        finalHolder.ivAlarmClock.setImageResource(R.drawable.tixing_off);
                        ToastUtils.show("您取消了" + coachName + "教练的" + "<" + courseTitle + ">" + "课程的提醒。");
                    }
                }
            });
        } else {
            holder.alarmClock.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Shows tags in label order and hides the labels left over; a null or empty list hides all
     * four.
     */
    private void showTags(List<String> courseTags, TextView[] tvTags) {
        // 显示标签
        int size = courseTags == null || courseTags.size() <= 0 ? 0
                : courseTags.size();
        if (size == 0) {
            for (TextView tvTag : tvTags) {
                tvTag.setVisibility(View.INVISIBLE);
            }
        } else {
            // size becomes the last tag index, e.g. 2 tags give 1, so labels 0 and 1 show and 2
            // and 3 are hidden. Only the first four tags are shown, because the loop stops at the
            // label count.
            size -= 1;
            for (int i = 0; i < tvTags.length; i++) {
                if (i > size) {
                    tvTags[i].setVisibility(View.INVISIBLE);
                } else {
                    tvTags[i].setVisibility(View.VISIBLE);
                    tvTags[i].setText(courseTags.get(i));
                }
            }
        }
    }

    /**
     * Holds the looked-up views of one row so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView status;
        private TextView time;
        private TextView coachName;
        private TextView classEllipsis;
        private TextView courseName;
        private TextView[] tvTags = new TextView[4];
        private ImageView titleImageView;
        private RelativeLayout alarmClock;
        private ImageView ivAlarmClock;
    }

    /**
     * Replaces the whole list with list's contents; list must be non-null.
     */
    public void notifyDataChange(List<ItemOrderedCourse> list) {
        mList.clear();
        mList.addAll(list);
        super.notifyDataSetChanged();
    }

    /**
     * Appends only a non-null, non-empty list, but redraws in every case.
     */
    public void notifyMoreData(List<ItemOrderedCourse> list) {
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
        super.notifyDataSetChanged();
    }

}
