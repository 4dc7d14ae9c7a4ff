/*
 * Shows a coach's bookings for the next seven days, starting today, as a row of seven day tabs
 * with one FragmentOrderedManage per day in the content area. onCreate looks up views and labels
 * the tabs. onResume and tab clicks go through refreshFragment, which adds the chosen day's
 * fragment the first time and restyles the tabs. refreshMessageCount takes per-day counts and rest
 * flags, fills in the badges and records rest days in mRestDays, which refreshChooseDay reads when
 * restyling. The switch icon flips isCloseSwitch at once, and refreshSwitch sends the new state to
 * the server, flipping it back if the server does not confirm.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.fragment.FragmentOrderedManage;
import com.galvebex.healthaide.fitness.model.ItemOrderEveryDayCounts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 教练的课程管理界面
 */
public class ActivityCoachManageCourse extends BaseActivity implements View.OnClickListener {

    private FragmentManager mFragmentManager;
    /**
     * One fragment per tab index 0 to 6. An entry stays null until that day is first shown or is
     * restored from the fragment manager by tag.
     */
    private Fragment[] mFragments;
    /**
     * Index of the selected tab, with 0 being today. It starts at the int default of 0, so the
     * first onResume opens today.
     */
    private int mCurrentDay;
    /**
     * Whether the coach rests on each day slot, as last reported to refreshMessageCount.
     */
    private boolean[] mRestDays = new boolean[7];
    /**
     * Tab layout ids in day order. Their index is the day offset used by every parallel array in
     * this class.
     */
    private int[] ryDays = {R.id.ly_day1, R.id.ly_day2, R.id.ly_day3, R.id.ly_day4, R.id.ly_day5, R.id.ly_day6, R.id.ly_day7};
    private int[] weeksId, daysId, ivOrderedReminds, tvMessageCounts;
    private View lyBack, verticalLines[];
    private ImageView ivSwitch;
    private Activity mActivity;
    private String mDates[];
    private TextView tvWeeks[], tvDates[], tvOrderedPerson;
    private RequestQueue mQueue;
    private boolean isCloseSwitch;//是否关闭预约
    private long mOpenSwitchTime;

    /**
     * Starts the screen with no extras; the dates all come from the device clock.
     */
    public static void redirectToOrderedManageActivity(Context context) {
        context.startActivity(new Intent(context, ActivityCoachManageCourse.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordered_manage);
        // Views are looked up only after setContentView, listeners need those views, and bindData
        // writes into the tvWeeks and tvDates arrays that initView fills, so this order must hold.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mFragmentManager = getSupportFragmentManager();
        mFragments = new Fragment[7];
        for (int i = 0; i < mFragments.length; i++) {
            // Picks up fragments the manager restored after recreation by their "dayN" tag, so
            // refreshFragment reuses them instead of adding a second copy.
            mFragments[i] = mFragmentManager.findFragmentByTag("day" + i);
        }
        mDates = new String[7];
        tvDates = new TextView[7];
        tvWeeks = new TextView[7];
        verticalLines = new View[7];
        daysId = new int[7];
        daysId[0] = R.id.tv_ordered_manage_date1;
        daysId[1] = R.id.tv_ordered_manage_date2;
        daysId[2] = R.id.tv_ordered_manage_date3;
        daysId[3] = R.id.tv_ordered_manage_date4;
        daysId[4] = R.id.tv_ordered_manage_date5;
        daysId[5] = R.id.tv_ordered_manage_date6;
        daysId[6] = R.id.tv_ordered_manage_date7;
        weeksId = new int[7];
        weeksId[0] = R.id.tv_ordered_manage_week1;
        weeksId[1] = R.id.tv_ordered_manage_week2;
        weeksId[2] = R.id.tv_ordered_manage_week3;
        weeksId[3] = R.id.tv_ordered_manage_week4;
        weeksId[4] = R.id.tv_ordered_manage_week5;
        weeksId[5] = R.id.tv_ordered_manage_week6;
        weeksId[6] = R.id.tv_ordered_manage_week7;

        ivOrderedReminds = new int[7];
        ivOrderedReminds[0] = R.id.iv_order_manage_choose1;
        ivOrderedReminds[1] = R.id.iv_order_manage_choose2;
        ivOrderedReminds[2] = R.id.iv_order_manage_choose3;
        ivOrderedReminds[3] = R.id.iv_order_manage_choose4;
        ivOrderedReminds[4] = R.id.iv_order_manage_choose5;
        ivOrderedReminds[5] = R.id.iv_order_manage_choose6;
        ivOrderedReminds[6] = R.id.iv_order_manage_choose7;

        tvMessageCounts = new int[7];
        tvMessageCounts[0] = R.id.tv_ordered_manage_message_count1;
        tvMessageCounts[1] = R.id.tv_ordered_manage_message_count2;
        tvMessageCounts[2] = R.id.tv_ordered_manage_message_count3;
        tvMessageCounts[3] = R.id.tv_ordered_manage_message_count4;
        tvMessageCounts[4] = R.id.tv_ordered_manage_message_count5;
        tvMessageCounts[5] = R.id.tv_ordered_manage_message_count6;
        tvMessageCounts[6] = R.id.tv_ordered_manage_message_count7;
    }

    private void initView() {
        lyBack = findViewById(R.id.rl_title_back);
        ivSwitch = (ImageView) findViewById(R.id.iv_coach_manage_switch);
        tvOrderedPerson = (TextView) findViewById(R.id.tv_current_persons);

        int screenWidth = ScreenUtils.getScreenWidth(mActivity);
        // Each tab is a square of 21% of the screen width. For example, a 1080 px screen gives
        // 0.21 × 1080 = 226.8, truncated to 226 px.
        int mItemOrderedManagerSize = (int) (0.21f * screenWidth);//日期size
        for (int i = 0; i < ryDays.length; i++) {
            tvDates[i] = (TextView) findViewById(daysId[i]);
            tvWeeks[i] = (TextView) findViewById(weeksId[i]);
            RelativeLayout rl = (RelativeLayout) findViewById(ryDays[i]);
            // The cast requires each tab to sit inside a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
            params.height = mItemOrderedManagerSize;
            params.width = mItemOrderedManagerSize;
            rl.setLayoutParams(params);
        }
        verticalLines[0] = findViewById(R.id.vertical_line1);
        verticalLines[1] = findViewById(R.id.vertical_line2);
        verticalLines[2] = findViewById(R.id.vertical_line3);
        verticalLines[3] = findViewById(R.id.vertical_line4);
        verticalLines[4] = findViewById(R.id.vertical_line5);
        verticalLines[5] = findViewById(R.id.vertical_line6);
        verticalLines[6] = findViewById(R.id.vertical_line7);
    }

    private void initListener() {
        lyBack.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        // All seven tabs share this listener; onClick maps the view id back to a day index.
        for (int dayId : ryDays) {
            ((RelativeLayout) findViewById(dayId)).setOnClickListener(this);
        }
    }

    private void bindData() {

        setContentLeftTime();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-shows the selected day on every resume. On the first start that is day 0, which
        // creates today's fragment.
        refreshFragment(mCurrentDay);
    }

    //刷新预约按钮
    private void refreshSwitch() {
        long time = System.currentTimeMillis();
        // Moves the time forward to the selected day. The largest offset is 6 × 86,400,000 =
        // 518,400,000 ms, which still fits in the int product before it is added to the long.
        time = time + mCurrentDay * 24 * 60 * 60 * 1000;
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("currentDay", DateUtils.getStringByFormat(time, "yyyy-MM-dd"));
        // This runs after flipSwitch, so isCloseSwitch already holds the new state: 0 asks to
        // close booking for that date and 1 asks to open it.
        params.put("status", (isCloseSwitch ? 0 : 1) + "");
        // Copies are taken now because the user may change day or flip again before the reply
        // arrives. The callbacks must act on the day and state that were actually sent.
        final int day = mCurrentDay;
        final boolean close = isCloseSwitch;
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/today-work-on-off", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        //返回0时按开关状态展示是否关闭预约页面，否则恢复开关状态
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-integer "cn" also throws JSONException and ends in
                            // the catch below.
                            int code = jsonObject.getInt("cn");
                            if (code == 0) {
                                // Only a confirmed change is recorded, so refreshChooseDay later
                                // colours this tab from the state the server accepted.
                                mRestDays[day] = close;
                                if (close) {
                                    ((FragmentOrderedManage) mFragments[day]).showCloseSwitchPage(true);
                                } else {
                                    ((FragmentOrderedManage) mFragments[day]).showCloseSwitchPage(false);
                                }
                            } else {
                                // Any other code undoes the flip that onClick made before the
                                // request.
                                flipSwitch(day);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON flips the flag and icon back.
                            e.printStackTrace();
                            flipSwitch(day);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        //网络错误时恢复开关状态
                        flipSwitch(day);
                    }
                });
    }

    /**
     * Flips the switch flag and icon, only while its day is still shown: on a click, and back
     * after an unconfirmed toggle.
     */
    private void flipSwitch(int day) {
        // When called from onClick, day is mCurrentDay, so this check passes. A late reply for a
        // day no longer selected leaves the switch alone, because isCloseSwitch now describes the
        // other day.
        if (day != mCurrentDay) return;
        isCloseSwitch = !isCloseSwitch;
        if (isCloseSwitch) {
            ivSwitch.setImageResource(R.drawable.ic_manage_class_switch_off);
        } else {
            ivSwitch.setImageResource(R.drawable.ic_manage_class_switch_on);
        }
    }

    /**
     * 改变之后的下面日期的显示状态，是否显示预约个数等等信息/变成圈圈的圆点
     *
     * @param dayCounts 每天的预约统计信息
     */
    public void refreshMessageCount(int currentDay, List<ItemOrderEveryDayCounts> dayCounts) {
        // dayCounts is read by the same index as the seven tab arrays, so it must hold at most
        // seven entries. An empty list changes nothing.
        for (int i = 0; i < dayCounts.size(); i++) {
            //未预约完成人数
            TextView tvOrderedPersonCount = (TextView) findViewById(tvMessageCounts[i]);
            //是否有人预约的提示圈圈
            ImageView ivOrderedRemind = (ImageView) findViewById(ivOrderedReminds[i]);
            //取消显示和背景
            tvOrderedPersonCount.setVisibility(View.INVISIBLE);
            // Both badges start hidden, so a day whose counts dropped to zero loses a badge shown
            // earlier.
            ivOrderedRemind.setVisibility(View.INVISIBLE);
            //提示未完成的预约显示数量背景为圈
            int orderedFailedPersonCount = dayCounts.get(i).pendingScheduleCount;
            //提示是否有预约显示小背景
            int orderedSuccessPersonCount = dayCounts.get(i).scheduleCount;
            boolean isCoachClose = dayCounts.get(i).isCoachRest;
            mRestDays[i] = isCoachClose;
            RelativeLayout rl = (RelativeLayout) findViewById(ryDays[i]);
            // The currentDay argument, not mCurrentDay, decides which tab gets the header count
            // and the switch state.
            if (currentDay == i) {
                // Sets the switch flag from the server's rest flag for that day, replacing any
                // local toggle.
                isCloseSwitch = isCoachClose;
                tvOrderedPerson.setText("已预约" + orderedSuccessPersonCount + "人");
                if (isCoachClose) {//已经关闭按钮上的开关
                    ivSwitch.setImageResource(R.drawable.ic_manage_class_switch_off);
                } else {
                    ivSwitch.setImageResource(R.drawable.ic_manage_class_switch_on);
                }
                rl.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                rl.setBackgroundColor(Color.parseColor("#f2f2f2"));
                // The rest colour set below is recorded in mRestDays, from which refreshChooseDay
                // gives it again to unselected days.
                verticalLines[i].setVisibility(View.VISIBLE);
                if (isCoachClose) {//教练休息的那天使用休息日颜色
                    tvDates[i].setTextColor(getResources().getColor(R.color.current_day_rest));
                    tvWeeks[i].setTextColor(getResources().getColor(R.color.current_day_rest));
                }
            }
            // Pending bookings take priority: the number is shown on the shape_ordered_manage_date
            // background. Only when none are pending but some exist is the remind image shown
            // alone. With neither, both stay hidden.
            if (orderedFailedPersonCount > 0) {//未完成的预约个数>0
                tvOrderedPersonCount.setVisibility(View.VISIBLE);
                ivOrderedRemind.setVisibility(View.VISIBLE);
                tvOrderedPersonCount.setText(orderedFailedPersonCount + "");
                ivOrderedRemind.setBackgroundResource(R.drawable.shape_ordered_manage_date);
            } else if (orderedSuccessPersonCount > 0) {//所有预约全部完成
                ivOrderedRemind.setVisibility(View.VISIBLE);
                ivOrderedRemind.setBackgroundResource(R.drawable.shape_coach_order_choose_date);
            }

            // Days never opened have no fragment yet; their rest state is still kept in mRestDays
            // above.
            if (mFragments[i] != null) {
                if (isCoachClose) {
                    ((FragmentOrderedManage) mFragments[i]).showCloseSwitchPage(true);
                } else {
                    ((FragmentOrderedManage) mFragments[i]).showCloseSwitchPage(false);
                }
            }
        }
    }

    /**
     * 改变上面天数的显示状态，是否白色背景，显示竖线等等信息
     */
    private void refreshChooseDay(int count) {
        // count is the selected index. Every tab is restyled, so the previously selected tab loses
        // its white background.
        for (int i = 0; i < ryDays.length; i++) {
            RelativeLayout rl = (RelativeLayout) findViewById(ryDays[i]);
            if (i == count) {//当前选中天数的布局样式
                rl.setBackgroundColor(Color.parseColor("#ffffff"));
                tvDates[i].setTextColor(getResources().getColor(R.color.select_week_and_day));
                tvWeeks[i].setTextColor(getResources().getColor(R.color.select_week_and_day));
                // The divider is hidden on the selected tab and shown on all the others.
                verticalLines[i].setVisibility(View.INVISIBLE);
            } else {
                rl.setBackgroundColor(Color.parseColor("#f2f2f2"));
                verticalLines[i].setVisibility(View.VISIBLE);
                //记录为休息日的日期使用休息日颜色
                if (!mRestDays[i]) {
                    tvDates[i].setTextColor(getResources().getColor(R.color.default_select_day));
                    tvWeeks[i].setTextColor(getResources().getColor(R.color.default_select_week));
                } else {
                    tvDates[i].setTextColor(getResources().getColor(R.color.current_day_rest));
                    tvWeeks[i].setTextColor(getResources().getColor(R.color.current_day_rest));
                }
            }
        }
    }

    private void setContentLeftTime() {

        Calendar cal = Calendar.getInstance();

        //获取今天是星期几
        int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK);
        //获取今天是几号
        int currentMonthDay = cal.get(Calendar.DATE);
        //获取今天是几月，0--11
        int currentMonth = cal.get(Calendar.MONTH);
        //获取今年是哪年
        int currentYear = cal.get(Calendar.YEAR);
        cal.set(Calendar.YEAR, currentYear);
        cal.set(Calendar.MONTH, currentMonth);
        // Number of days in the current month, which getDay uses to wrap dates past the end of the
        // month.
        int length = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < tvWeeks.length; i++) {
            // Formats the date before advancing cal by one day, so mDates[i] is the yyyy-MM-dd
            // date i days after today.
            mDates[i] = sdf.format(cal.getTime());
            cal.add(Calendar.DAY_OF_YEAR, 1);

            // Maps DAY_OF_WEEK (1 = Sunday to 7 = Saturday) plus the offset to an index from 0 to
            // 6. Up to 7 it subtracts 1; above 7 it wraps with % 8. For example, Saturday (7) + 1
            // = 8 gives 0, and Saturday + 6 = 13 gives 5.
            int tempWeekDay = (currentWeekDay + i) <= 7 ? ((currentWeekDay + i) - 1) : ((currentWeekDay + i) % 8);
            tvWeeks[i].setText(DateUtils.week[tempWeekDay]);

            if (i == 0) {
                tvDates[i].setText("今天");
            } else if (i == 1) {
                tvDates[i].setText("明天");
            } else {
                // Offsets 0 and 1 are labelled today and tomorrow above. From offset 2 on, the
                // label is the day number, or the new month or year when the date is the first of
                // a month.
                tvDates[i].setText(getDay(currentMonthDay + i, length, currentMonth, currentYear));
            }
        }
    }

    private String getDay(int day, int length, int currentMonth, int currentYear) {
        // One subtraction is enough: currentMonthDay is at most length and the offset at most 6,
        // so day never exceeds length + 6.
        if (day > length) {//超过当月天数时换算成下个月的日期
            day = day - length;
        }
        // MONTH is 0-based, so 11 means December. For example, December 30 with offset 2 gives 32
        // − 31 = 1, which is shown as the next year.
        if (day == 1 && currentMonth == 11) {//遇到跨年
            return (currentYear + 1) + "年";
        }
        if (day == 1) {//遇到跨越一个月
            // Adding 2 turns the 0-based current month into the 1-based next month. For example,
            // January 30 with offset 2 gives 1 and returns 2月.
            return (currentMonth + 2) + "月";
        }
        return day + "日";
    }

    //选择对应日期显示内容的界面
    public void refreshFragment(int position) {
        // position must be from 0 to 6. Any other value matches no case and then fails on the
        // array index in the final show.
        mCurrentDay = position;
        // Each case creates its day's fragment only once and tags it "dayN" so initVariable can
        // find it after recreation. It then restyles the tabs for that day.
        switch (position) {
            case 0:
                if (mFragments[0] == null) {
                    mFragments[0] = FragmentOrderedManage.getFragment(0);
                    // commitAllowingStateLoss lets the add go through even after the activity
                    // state was saved, at the cost of that change being lost on restore.
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[0], "day0").commitAllowingStateLoss();
                }
                refreshChooseDay(0);
                break;
            case 1:
                if (mFragments[1] == null) {
                    mFragments[1] = FragmentOrderedManage.getFragment(1);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[1], "day1").commitAllowingStateLoss();
                }
                refreshChooseDay(1);
                break;
            case 2:
                if (mFragments[2] == null) {
                    mFragments[2] = FragmentOrderedManage.getFragment(2);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[2], "day2").commitAllowingStateLoss();
                }
                refreshChooseDay(2);
                break;
            case 3:
                if (mFragments[3] == null) {
                    mFragments[3] = FragmentOrderedManage.getFragment(3);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[3], "day3").commitAllowingStateLoss();
                }
                refreshChooseDay(3);
                break;
            case 4:
                if (mFragments[4] == null) {
                    mFragments[4] = FragmentOrderedManage.getFragment(4);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[4], "day4").commitAllowingStateLoss();
                }
                refreshChooseDay(4);
                break;
            case 5:
                if (mFragments[5] == null) {
                    mFragments[5] = FragmentOrderedManage.getFragment(5);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[5], "day5").commitAllowingStateLoss();
                }
                refreshChooseDay(5);
                break;
            case 6:
                if (mFragments[6] == null) {
                    mFragments[6] = FragmentOrderedManage.getFragment(6);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[6], "day6").commitAllowingStateLoss();
                }
                refreshChooseDay(6);
                break;
        }
        // Hides every existing fragment, the selected one included, and then shows only the
        // selected one, so one day stays visible in content_right.
        for (Fragment fragment : mFragments) {
            if (fragment != null) {
                mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        }
        mFragmentManager.beginTransaction().show(mFragments[position]).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.ly_day1:
                refreshFragment(0);
                break;
            case R.id.ly_day2:
                refreshFragment(1);
                break;
            case R.id.ly_day3:
                refreshFragment(2);
                break;
            case R.id.ly_day4:
                refreshFragment(3);
                break;
            case R.id.ly_day5:
                refreshFragment(4);
                break;
            case R.id.ly_day6:
                refreshFragment(5);
                break;
            case R.id.ly_day7:
                refreshFragment(6);
                break;
            case R.id.iv_coach_manage_switch:
                // The flag flips before the request so that refreshSwitch sends the new state. A
                // failed or unconfirmed reply flips it back through the same method.
                flipSwitch(mCurrentDay);
                refreshSwitch();
                break;
        }
    }

}
