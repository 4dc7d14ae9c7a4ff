/*
 * Shows a coach's booking schedule for the seven days starting today, with a column of day cells
 * and, for the selected day, a FragmentCoachOrder in the content area. The coach arrives as a
 * serialized ItemCoach extra along with an optional page-type extra. onCreate reads both, finds
 * the views, wires the clicks, then binds the data and selects day 0. Day fragments are created
 * the first time a day is selected and are tagged "day0" to "day6" so they are found again after
 * recreation. Booking data for each day comes in through refreshMessageCount, and refreshChooseDay
 * keeps the selection styling in line with the rest days it stored.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.activity.ActivityFitnessCoach;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.fragment.FragmentCoachOrder;
import com.galvebex.healthaide.fitness.model.ItemOrderEveryDayCounts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Which toolbar actions appear depends on the page type in mType and on whether the coach has a
 * phone number.
 */
public class ActivityCoachOrder extends BaseActivity implements View.OnClickListener {
    /**
     * userId：教练用户id
     * avatar：教练头像，
     * goodAt：擅长，
     * nickname：教练昵称
     */
    public static final String INTENT_COACH = "coach";
    /**
     * 用来判断从哪个页面跳转过来
     */
    private static final String TYPE_PAGE = "pageType";
    /**
     * Layout ids of the seven day cells; the position in this array is the day slot used by every
     * other seven-element array here, so slot 0 is today.
     */
    private int[] ryDays = {R.id.ly_day1, R.id.ly_day2, R.id.ly_day3, R.id.ly_day4, R.id.ly_day5, R.id.ly_day6,
            R.id.ly_day7};
    private View lyBack;
    private TextView tvTitle;
    private ImageView ivMessage;
    private ImageView ivCall;
    private ImageView ivSwitchCoach;
    private TextView tvDates[];
    private TextView tvWeeks[];
    private ImageView ivRemind[];
    private ImageView ivCoachHead;
    private TextView tvCoachName;
    private TextView tvCoachIntroduce;
    private View verticalLines[];

    private ItemCoach mItemCoach;
    private Activity mActivity;
    private FragmentManager mFragmentManager;
    /**
     * One fragment per day slot, null until that day is first selected or restored by its tag.
     */
    private Fragment mFragments[];
    /**
     * Currently selected slot, 0 until refreshChooseDay changes it; refreshMessageCount leaves
     * this slot's styling alone.
     */
    private int mCurrentDay;
    /**
     * Whether the coach rests on each day slot, as last reported to refreshMessageCount.
     */
    private boolean[] mRestDays = new boolean[7];
    private String mCoachUserId;
    private String mCoachHead, mCoachIntroduce, mCoachName, mCoachPhone;
    /**
     * Filled by setContentLeftTime as yyyy-MM-dd for slot i, which is today plus i days.
     */
    private String[] mDates;//存放日期
    private RequestQueue mQueue;
    public static final int TYPE_MAIN_FITNESS = 1001;//从健身教练页面过而来，该页面可以切换教练;
    public static final int TYPE_CHARGE_SCAN = 1002;//从扫码收费而来，不可以切换教练;

    //0为其他页面跳转到该页面，如每日健身。
    public int mType;

    public static void redirectToActivity(Context context, ItemCoach itemCoach) {
        // Passing -1 leaves out the page-type extra, so initVariable reads the default 0.
        redirectToActivity(context, itemCoach, -1);

    }

    public static void redirectToActivity(Context context, ItemCoach itemCoach, int type) {
        Intent intent = new Intent(context, ActivityCoachOrder.class);
        if (type != -1)//有效值
            intent.putExtra(TYPE_PAGE, type);
        intent.putExtra(INTENT_COACH, itemCoach);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_order);
        // The order matters: initView needs mCoachPhone from initVariable, initListener needs the
        // views, and bindData selects day 0, which needs the arrays and the fragment manager.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mFragmentManager = getSupportFragmentManager();
        tvDates = new TextView[7];
        tvWeeks = new TextView[7];
        ivRemind = new ImageView[7];
        mFragments = new Fragment[7];
        for (int i = 0; i < mFragments.length; i++) {
            // After recreation the fragment manager restores earlier day fragments, and looking
            // them up by the tags refreshFragment uses keeps duplicates from being added.
            mFragments[i] = mFragmentManager.findFragmentByTag("day" + i);
        }
        mDates = new String[7];
        verticalLines = new View[7];
        // The coach extra is required, because without it the field reads below throw a
        // NullPointerException; userId is turned into the string used for chat.
        mItemCoach = (ItemCoach) getIntent().getSerializableExtra(INTENT_COACH);
        mCoachUserId = mItemCoach.userId + "";
        mCoachHead = mItemCoach.avatar;
        mCoachIntroduce = mItemCoach.goodAt;
        mCoachName = mItemCoach.nickname;
        mCoachPhone = mItemCoach.phone;
        mType = getIntent().getIntExtra(TYPE_PAGE, 0);

    }

    private void initView() {
        lyBack = findViewById(R.id.rl_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivMessage = (ImageView) findViewById(R.id.iv_coach_order_message);
        ivCall = (ImageView) findViewById(R.id.iv_coach_order_call);
        ivCall.setVisibility(TextUtils.isEmpty(mCoachPhone) ? View.GONE : View.VISIBLE);
        // The message icon follows the call icon, so both are shown only when the coach has a
        // phone number.
        ivMessage.setVisibility(ivCall.getVisibility() != View.GONE ? View.VISIBLE : View.GONE);
        ivSwitchCoach = (ImageView) findViewById(R.id.iv_coach_order_switch);
        RelativeLayout lyDay;
        // Each day cell is made square at 21% of the screen width; a screen 1080 px wide gives 226
        // px.
        int daySize = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.21f);
        for (int i = 0; i < ryDays.length; i++) {
            lyDay = (RelativeLayout) findViewById(ryDays[i]);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyDay.getLayoutParams();
            params.height = daySize;
            params.width = daySize;
            lyDay.setLayoutParams(params);
        }
        //初始化日期
        tvDates[0] = (TextView) findViewById(R.id.tv_coach_order_date1);
        tvDates[1] = (TextView) findViewById(R.id.tv_coach_order_date2);
        tvDates[2] = (TextView) findViewById(R.id.tv_coach_order_date3);
        tvDates[3] = (TextView) findViewById(R.id.tv_coach_order_date4);
        tvDates[4] = (TextView) findViewById(R.id.tv_coach_order_date5);
        tvDates[5] = (TextView) findViewById(R.id.tv_coach_order_date6);
        tvDates[6] = (TextView) findViewById(R.id.tv_coach_order_date7);
        //设置星期
        tvWeeks[0] = (TextView) findViewById(R.id.tv_coach_order_week1);
        tvWeeks[1] = (TextView) findViewById(R.id.tv_coach_order_week2);
        tvWeeks[2] = (TextView) findViewById(R.id.tv_coach_order_week3);
        tvWeeks[3] = (TextView) findViewById(R.id.tv_coach_order_week4);
        tvWeeks[4] = (TextView) findViewById(R.id.tv_coach_order_week5);
        tvWeeks[5] = (TextView) findViewById(R.id.tv_coach_order_week6);
        tvWeeks[6] = (TextView) findViewById(R.id.tv_coach_order_week7);
        //设置消息提醒
        ivRemind[0] = (ImageView) findViewById(R.id.iv_coach_order_choose1);
        ivRemind[1] = (ImageView) findViewById(R.id.iv_coach_order_choose2);
        ivRemind[2] = (ImageView) findViewById(R.id.iv_coach_order_choose3);
        ivRemind[3] = (ImageView) findViewById(R.id.iv_coach_order_choose4);
        ivRemind[4] = (ImageView) findViewById(R.id.iv_coach_order_choose5);
        ivRemind[5] = (ImageView) findViewById(R.id.iv_coach_order_choose6);
        ivRemind[6] = (ImageView) findViewById(R.id.iv_coach_order_choose7);
        //设置分隔线
        verticalLines[0] = findViewById(R.id.vertical_line1);
        verticalLines[1] = findViewById(R.id.vertical_line2);
        verticalLines[2] = findViewById(R.id.vertical_line3);
        verticalLines[3] = findViewById(R.id.vertical_line4);
        verticalLines[4] = findViewById(R.id.vertical_line5);
        verticalLines[5] = findViewById(R.id.vertical_line6);
        verticalLines[6] = findViewById(R.id.vertical_line7);

        //设置教练信息
        ivCoachHead = (ImageView) findViewById(R.id.iv_coach_head);
        tvCoachName = (TextView) findViewById(R.id.tv_coach_name);
        tvCoachIntroduce = (TextView) findViewById(R.id.tv_coach_introduce);

    }

    private void initListener() {
        lyBack.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        ivSwitchCoach.setOnClickListener(this);
        ivCoachHead.setOnClickListener(this);
        for (int ryday : ryDays) {
            ((RelativeLayout) findViewById(ryday)).setOnClickListener(this);
        }

    }

    private void bindData() {
        // Any other ActivityCoachOrder still in the stack is finished so only this one stays, and
        // its page type is carried over; if several exist, the last one met in the loop decides.
        for (Activity activity : ActivitiesContainer.getInstance().getActivityStack()) {
            if (activity instanceof ActivityCoachOrder && activity != this) {
                mType = ((ActivityCoachOrder) activity).mType;
                activity.finish();
            }
        }
        // The avatar is loaded only when a URL is present; otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(mCoachHead))
            VolleyUtils.loadImage(mQueue, mCoachHead, ivCoachHead, 0);
        if (mType == 0)//不可以换教练
            ivSwitchCoach.setVisibility(View.INVISIBLE);
        else if (mType == TYPE_MAIN_FITNESS)//从健身教练过来，可以换教练
            ivSwitchCoach.setVisibility(View.VISIBLE);
        else if (mType == TYPE_CHARGE_SCAN) { //从扫码收费而来，不可以换教练
            ivSwitchCoach.setVisibility(View.INVISIBLE);
            tvTitle.setText("排课记录");
        }
        tvCoachName.setText(mCoachName);
        tvCoachIntroduce.setText(mCoachIntroduce);
        // Dates are filled before refreshFragment(0), which creates and shows today's fragment and
        // styles the cells.
        setContentLeftTime();
        refreshFragment(0);
    }

    /**
     * 设置时间
     */
    private void setContentLeftTime() {
        Calendar mCalendar = Calendar.getInstance();
        int mWeek = mCalendar.get(Calendar.DAY_OF_WEEK);// 获取当前日期的星期
        int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);// 获取当天的天数
        int mMonth = mCalendar.get(Calendar.MONTH);
        int mYear = mCalendar.get(Calendar.YEAR);
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.MONTH, mMonth);
        // maxDay is the length of the current month, and getDay uses it to wrap day numbers that
        // run past the month's end.
        int maxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);//当前最大天数
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < tvWeeks.length; i++) {//设置七天的时间
            // Each pass records the slot's date and then moves the calendar on by one day, so slot
            // i is today plus i days.
            mDates[i] = dateFormat.format(mCalendar.getTime());
            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
            int week = 0;
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the index into DateUtils.week
            // is DAY_OF_WEEK minus 1, wrapped into 0..6; for a Saturday (7), i=0 gives 6, i=1
            // gives 8 % 8 = 0 and i=2 gives 9 % 8 = 1.
            if (mWeek + i <= 7) {//星期天返回1
                week = mWeek + i - 1;

            } else {
                week = (mWeek + i) % 8;
            }
            tvWeeks[i].setText(DateUtils.week[week]);
            // The first two slots show today and tomorrow labels, and later slots take their label
            // from getDay.
            if (i == 0) {
                tvDates[i].setText("今天");
            } else if (i == 1) {
                tvDates[i].setText("明天");
            } else {
                tvDates[i].setText(getDay(mDay + i, maxDay, mMonth, mYear));
            }

        }

    }

    /**
     * Turns a day number that may run past the month's end into a label: the plain day, the next
     * month (month is zero-based, hence month + 2) when it lands on the 1st, or the next year when
     * that 1st follows December (month 11). For today on 30 January (maxDay 31, month 0), slot 2
     * gives 32, which wraps to 1 and is labelled as month 2; slot 3 gives 33, which wraps to 2 and
     * is labelled as day 2. One subtraction is enough because the number is at most 6 past maxDay.
     */
    private String getDay(int currentDay, int maxDay, int month, int year) {
        if (currentDay > maxDay) {
            currentDay = currentDay - maxDay;
        }
        if (currentDay == 1 && month == 11) {
            return (year + 1) + "年";
        } else if (currentDay == 1) {
            return (month + 2) + "月";
        } else {
            return currentDay + "日";
        }
    }

    /**
     * 更新该日期的预约数量，及是否休息
     *
     * @param list
     */
    public void refreshMessageCount( List<ItemOrderEveryDayCounts> list) {
        boolean isCoachRest;
        boolean isUserOrdered;
        ItemOrderEveryDayCounts counts;
        // Entry i of the list belongs to day slot i, so the list must hold at most seven entries;
        // an empty list changes nothing.
        for (int i = 0; i < list.size(); i++) {
            counts = list.get(i);
            if (counts.isUserOrdered)//该用户预约了该教练
                ivRemind[i].setVisibility(View.VISIBLE);
            else
                ivRemind[i].setVisibility(View.GONE);
            isCoachRest = counts.isCoachRest;
            isUserOrdered = counts.isUserOrdered;
            // Stored so that refreshChooseDay keeps the rest colour when the selection later moves
            // away from this day.
            mRestDays[i] = isCoachRest;

            // The selected day keeps its selected look, and only the other slots are reset to the
            // unselected background and divider and, when resting, the rest colour; the text
            // colour of a non-rest day is not touched here.
            if (mCurrentDay != i) {
                ((RelativeLayout) findViewById(ryDays[i])).setBackgroundColor(Color.parseColor("#f2f2f2"));
                verticalLines[i].setVisibility(View.VISIBLE);
                if (isCoachRest) {//休息
                    tvDates[i].setTextColor(getResources().getColor(R.color.current_day_rest));
                    tvWeeks[i].setTextColor(getResources().getColor(R.color.current_day_rest));
                }
            }
            // Days whose fragment was never created are skipped, and a fragment shows its empty
            // page only when the coach rests and this user has no booking that day.
            if (mFragments[i] != null)
                if (isCoachRest && !isUserOrdered) {//休息
                    ((FragmentCoachOrder) mFragments[i]).showEmptyPage(true);
                } else {
                    ((FragmentCoachOrder) mFragments[i]).showEmptyPage(false);
                }
        }
    }

    /**
     * 设置选中的日期
     *
     * @param day
     */
    private void refreshChooseDay(int day) {
        // The selection is recorded first so that a later refreshMessageCount knows which slot to
        // leave alone.
        mCurrentDay = day;
        for (int i = 0; i < ryDays.length; i++) {
            RelativeLayout lydat = (RelativeLayout) findViewById(ryDays[i]);
            if (i == day) {//选中状态
                lydat.setBackgroundColor(Color.parseColor("#ffffff"));
                tvDates[i].setTextColor(getResources().getColor(R.color.select_week_and_day));
                tvWeeks[i].setTextColor(getResources().getColor(R.color.select_week_and_day));
                // The divider is hidden next to the selected cell and shown next to every other
                // cell.
                verticalLines[i].setVisibility(View.INVISIBLE);
            } else {
                lydat.setBackgroundColor(Color.parseColor("#f2f2f2"));
                verticalLines[i].setVisibility(View.VISIBLE);
                // Rest days are marked only by their text colour. A day recorded as a rest day
                // gets the rest colour instead of going back to the default colours.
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

    public void refreshFragment(int position) {
        // position must be in 0..6; any other value matches no case, and indexing mFragments below
        // then throws. Each case creates the slot's fragment only once, adds it under the tag
        // initVariable looks up, then restyles the cells.
        switch (position) {
            case 0:
                if (mFragments[0] == null) {
                    mFragments[0] = FragmentCoachOrder.getFragment(0, mItemCoach);
                    // commitAllowingStateLoss lets the transaction run even after the activity
                    // state has been saved, accepting that it may be lost on restore.
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[0], "day0").commitAllowingStateLoss();
                }
                refreshChooseDay(0);
                break;
            case 1:
                if (mFragments[1] == null) {
                    mFragments[1] = FragmentCoachOrder.getFragment(1, mItemCoach);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[1], "day1").commitAllowingStateLoss();
                }
                refreshChooseDay(1);
                break;
            case 2:
                if (mFragments[2] == null) {
                    mFragments[2] = FragmentCoachOrder.getFragment(2, mItemCoach);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[2], "day2").commitAllowingStateLoss();
                }
                refreshChooseDay(2);
                break;
            case 3:
                if (mFragments[3] == null) {
                    mFragments[3] = FragmentCoachOrder.getFragment(3, mItemCoach);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[3], "day3").commitAllowingStateLoss();
                }
                refreshChooseDay(3);
                break;
            case 4:
                if (mFragments[4] == null) {
                    mFragments[4] = FragmentCoachOrder.getFragment(4, mItemCoach);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[4], "day4").commitAllowingStateLoss();
                }
                refreshChooseDay(4);
                break;
            case 5:
                if (mFragments[5] == null) {
                    mFragments[5] = FragmentCoachOrder.getFragment(5, mItemCoach);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[5], "day5").commitAllowingStateLoss();
                }
                refreshChooseDay(5);
                break;
            case 6:
                if (mFragments[6] == null) {
                    mFragments[6] = FragmentCoachOrder.getFragment(6, mItemCoach);
                    mFragmentManager.beginTransaction().add(R.id.content_right, mFragments[6], "day6").commitAllowingStateLoss();
                }
                refreshChooseDay(6);
                break;

        }
        // Every existing fragment is hidden, including the chosen one, and the show that follows
        // reverses it, so exactly the chosen day is visible.
        for (Fragment fragment : mFragments) {
            if (fragment != null)
                mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        mFragmentManager.beginTransaction().show(mFragments[position]).commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each day cell maps to its slot in the same order as ryDays.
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
            case R.id.iv_coach_order_call://电话
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                intent.setAction(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + mCoachPhone);
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.iv_coach_head://查看更多
                if (mType == TYPE_CHARGE_SCAN)//从扫码收费而来，不可以查看更多信息
                    return;
                // Any open ActivityWeb is finished first so the coach's page does not stack on an
                // earlier web page; other page types reach this point, and TYPE_CHARGE_SCAN never
                // does.
                for (Activity activity : ActivitiesContainer.getInstance().getActivityStack()) {
                    if (activity instanceof ActivityWeb)
                        activity.finish();
                }
                ActivityWeb.redirectToActivityCoach(mActivity, mItemCoach.url, "" + mItemCoach.id);
                break;
            case R.id.iv_coach_order_message://沟通
                // The chat target is the coach's user id with Constant.CHAT_PREFIX in front.
                ActivityChat.redirectToActivitySingleChat(mActivity, Constant.CHAT_PREFIX + mCoachUserId);
                break;
            case R.id.iv_coach_order_switch://更换教练
                // Open web pages are closed before the coach list opens with the current page
                // type, and then this screen closes itself.
                for (Activity activity : ActivitiesContainer.getInstance().getActivityStack()) {
                    if (activity instanceof ActivityWeb)
                        activity.finish();
                }
                ActivityFitnessCoach.redirectToActivity(mActivity, "教练", mType);
                finish();
                break;

            case R.id.rl_title_back:
                finish();
                break;
        }
    }
}
