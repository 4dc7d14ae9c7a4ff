/*
 * Hosts a day-view and a week-view fragment in one container and swaps between them by hiding and
 * showing, so each fragment is created once and refreshed on later returns. A coach launch starts
 * in day view. A director launch carries an ItemCoach and starts in week view. Title arrows, date
 * pickers and the reset button go to whichever fragment mIsDayFragment marks as current. Public
 * methods let other code update the title dates and the pending-booking count, and read the
 * request queue, the page type and the coach item. The pending count opens a popup list, and
 * choosing an entry jumps the day view to that entry's day.
 */
package com.galvebex.healthaide.fitness.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.fitness.adapter.AdapterScheduleConfirmingList;
import com.galvebex.healthaide.fitness.fragment.FragmentScheduleDays;
import com.galvebex.healthaide.fitness.fragment.FragmentScheduleWeeks;
import com.galvebex.healthaide.fitness.model.ItemScheduleConfirming;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日程表页面
 */
public class ActivitySchedule extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Travels in the intent as a Serializable enum; it picks the starting view in bindData and
     * answers isPageTypeCoach.
     */
    private enum PageType {
        Coach, Director
    }

    /**
     * Keys shared by both redirect methods and initVariable.
     */
    private static String INTENT_TYPE = "intent_type";
    private static String INTENT_COACH_ITEM = "intent_coach_item";

    /**
     * Coach launch with no coach item; getCoachItem then falls back to an empty ItemCoach.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivitySchedule.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TYPE, PageType.Coach);
        context.startActivity(intent);
    }

    /**
     * 根据教练相关操作进入个人日程表页面
     */
    public static void redirectToActivityByDirector(Context context, ItemCoach coachItem) {
        Intent intent = new Intent(context, ActivitySchedule.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TYPE, PageType.Director);
        // Read back with getSerializableExtra and cast in initVariable, so ItemCoach has to stay
        // Serializable.
        intent.putExtra(INTENT_COACH_ITEM, coachItem);
        context.startActivity(intent);
    }


    private Activity mActivity;
    private RequestQueue mQueue;
    private FragmentManager mFragmentManager;
    private FragmentScheduleDays mFragmentDays;
    private FragmentScheduleWeeks mFragmentWeeks;
    /**
     * True while the day fragment is the one shown; every title control reads it to choose which
     * fragment to drive. Both fragment fields stay null until bindData has run one switch.
     */
    private boolean mIsDayFragment;

    /**
     * Local copy of pending items, replaced as a whole by refreshConfirmingList and handed to the
     * adapter each time the popup opens.
     */
    private List<ItemScheduleConfirming> mConfirmingItems;
    private AdapterScheduleConfirmingList mConfirmingListAdapter;
    private PageType mPageType;
    private ItemCoach mCoachItem;
    /**
     * Built on first open and reused; layConfirmingListBg and lvConfirming are looked up at that
     * same moment, so they stay null until then.
     */
    private PopupWindow pwConfirmingList;

    private View layBack;
    private View ivTitleGoLeft;
    private View layDayDate;
    private TextView tvDayDate;
    private TextView tvDayOfWeek;
    private View layConfirmingList;
    private TextView tvConfirmingList;
    private View laySwitchDay;
    private View laySwitchWeek;
    private TextView tvToday;
    private View ivTitleGoRight;

    private TextView tvWeekDate;

    private View layConfirmingListBg;
    private ListView lvConfirming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();

        mFragmentManager = getSupportFragmentManager();

        mConfirmingItems = new ArrayList<>();
        mConfirmingListAdapter = new AdapterScheduleConfirmingList(mActivity);

        // If the type extra is missing, mPageType is null and bindData matches neither branch, so
        // no fragment is added.
        mPageType = (PageType) getIntent().getSerializableExtra(INTENT_TYPE);
        mCoachItem = (ItemCoach) getIntent().getSerializableExtra(INTENT_COACH_ITEM);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);

        ivTitleGoLeft = findViewById(R.id.iv_schedule_title_go_left);

        layDayDate = findViewById(R.id.lay_schedule_title_day);
        tvDayDate = (TextView) findViewById(R.id.tv_schedule_title_day_date);
        tvDayOfWeek = (TextView) findViewById(R.id.tv_schedule_title_day_day_of_week);

        tvWeekDate = (TextView) findViewById(R.id.tv_schedule_title_week_date);

        layConfirmingList = findViewById(R.id.lay_schedule_title_confirming_list);
        tvConfirmingList = (TextView) findViewById(R.id.tv_schedule_title_confirming_list);

        ivTitleGoRight = findViewById(R.id.iv_schedule_title_go_right);

        tvToday = (TextView) findViewById(R.id.tv_schedule_today);

        laySwitchDay = findViewById(R.id.tv_schedule_switch_day);
        laySwitchWeek = findViewById(R.id.tv_schedule_switch_week);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        ivTitleGoLeft.setOnClickListener(this);
        layDayDate.setOnClickListener(this);
        tvWeekDate.setOnClickListener(this);
        ivTitleGoRight.setOnClickListener(this);
        layConfirmingList.setOnClickListener(this);
        tvToday.setOnClickListener(this);
        laySwitchDay.setOnClickListener(this);
        laySwitchWeek.setOnClickListener(this);
    }

    private void bindData() {

        if (mPageType == PageType.Coach) {
            switchToDay();
        }
        else if (mPageType == PageType.Director) {
            switchToWeek();
        }
    }

    /**
     * Swaps the title widgets and the selection state, and sets the reset label to "今天". One
     * transaction then hides the week fragment if it exists, and either adds a new day fragment or
     * refreshes the existing one before showing it.
     */
    private void switchToDay() {

        layDayDate.setVisibility(View.VISIBLE);
        tvWeekDate.setVisibility(View.GONE);

        laySwitchDay.setSelected(true);
        laySwitchWeek.setSelected(false);

        tvToday.setText("今天");

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        if (mFragmentWeeks != null) {
            transaction.hide(mFragmentWeeks);
        }

        if (mFragmentDays == null) {
            mFragmentDays = new FragmentScheduleDays();
            transaction.add(R.id.lay_schedule_content, mFragmentDays);
        }
        else {
            // Only an already existing fragment is refreshed here; a newly added one is not.
            mFragmentDays.refreshCurrentPage();
        }

        // commitAllowingStateLoss lets the switch commit even after the activity state has been
        // saved, at the cost of that change possibly not being restored.
        transaction.show(mFragmentDays).commitAllowingStateLoss();

        mIsDayFragment = true;
    }

    /**
     * Mirror of switchToDay for the week fragment, with the reset label set to "本周".
     */
    private void switchToWeek() {
        layDayDate.setVisibility(View.GONE);
        tvWeekDate.setVisibility(View.VISIBLE);

        laySwitchDay.setSelected(false);
        laySwitchWeek.setSelected(true);

        tvToday.setText("本周");

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        if (mFragmentDays != null) {
            transaction.hide(mFragmentDays);
        }

        if (mFragmentWeeks == null) {
            mFragmentWeeks = new FragmentScheduleWeeks();
            transaction.add(R.id.lay_schedule_content, mFragmentWeeks);
        }
        else {
            mFragmentWeeks.refreshCurrentPage();
        }

        transaction.show(mFragmentWeeks).commitAllowingStateLoss();
        mIsDayFragment = false;
    }

    @Override
    public void onClick(View v) {

        // Dispatch compares the clicked view by identity with the stored fields, not by id.
        if (v == layBack) {
            finish();
        }
        else if (v == ivTitleGoLeft) {
            // The left arrow asks the current fragment for pager item 0 and the right arrow for
            // item 2; setViewPageItem decides what those mean.
            if (mIsDayFragment) {
                mFragmentDays.setViewPageItem(0);
            }
            else {
                mFragmentWeeks.setViewPageItem(0);
            }
        }
        else if (v == layDayDate) {
            // The picker opens on the day fragment's current day. The picked date is set on a
            // fresh Calendar, so the current time of day is kept, and the result is passed to
            // goToTime. monthOfYear is zero-based like Calendar.MONTH, so no shift is needed.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mFragmentDays.getCurrentDayStartTime());
            new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    mFragmentDays.goToTime(calendar.getTimeInMillis());
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

        }
        else if (v == tvWeekDate) {
            // Same as the day picker, but the picked date is snapped to its week start with
            // DateUtils.getWeekStartTime, so picking any day of a week lands on that week.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mFragmentWeeks.getCurrentWeekStartTime());

            new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    mFragmentWeeks.goToTime(DateUtils.getWeekStartTime(calendar.getTimeInMillis()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

        }
        else if (v == ivTitleGoRight) {
            if (mIsDayFragment) {
                mFragmentDays.setViewPageItem(2);
            }
            else {
                mFragmentWeeks.setViewPageItem(2);
            }
        }
        else if (v == layConfirmingList) {
            showConfirmingListPopWindow();
        }
        else if (v == tvToday) {
            // Resets the shown fragment to today or to the current week.
            if (mIsDayFragment) {
                mFragmentDays.backToToday();
            }
            else {
                mFragmentWeeks.backToToday();
            }
        }
        else if (v == laySwitchDay) {
            // Each switch runs only when the other view is showing, so tapping the active tab does
            // not trigger a refresh.
            if (!mIsDayFragment) {
                switchToDay();
            }
        }
        else if (v == laySwitchWeek) {
            if (mIsDayFragment) {
                switchToWeek();
            }
        }
        else if (v == layConfirmingListBg) {
            pwConfirmingList.dismiss();
        }
    }

    /**
     * Updates the day title with month and day from the "MM月dd日" pattern plus the weekday name
     * from DateUtils.getWeek.
     */
    public void changedPageDay(long time) {
        String dateStr = DateUtils.formatDate(time, "MM月dd日");
        tvDayDate.setText(dateStr);

        String dayOfWeek = DateUtils.getWeek(time);
        tvDayOfWeek.setText(dayOfWeek);
    }

    /**
     * Labels the week as start through start plus 6 days, seven days inclusive, both in "MM.dd".
     */
    public void changedPageWeek(long time) {
        String startDateStr = DateUtils.formatDate(time, "MM.dd");
        String endDateStr = DateUtils.formatDate(DateUtils.addDays(time, 6), "MM.dd");

        tvWeekDate.setText(startDateStr + "-" + endDateStr);
    }

    public RequestQueue getRequestQueue(){
        return mQueue;
    }

    /**
     * Replaces the pending list. An empty list hides the count area with INVISIBLE, which keeps
     * its space. Otherwise the per-item counts are summed, so items with counts 2 and 3 show
     * "5新预约" rather than the item count of 2.
     */
    public void refreshConfirmingList(List<ItemScheduleConfirming> items) {
        mConfirmingItems.clear();
        mConfirmingItems.addAll(items);

        if (mConfirmingItems.size() == 0) {
            layConfirmingList.setVisibility(View.INVISIBLE);
        }
        else {
            layConfirmingList.setVisibility(View.VISIBLE);

            int count = 0;
            for (ItemScheduleConfirming item : mConfirmingItems) {
                count += item.count;
            }

            tvConfirmingList.setText(String.format("%s新预约", count));
        }
    }

    private void showConfirmingListPopWindow() {
        if (pwConfirmingList == null) {
            layConfirmingListBg = findViewById(R.id.lay_schedule_confirming_list_bg);

            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View viewContent = inflater.inflate(R.layout.popupwindow_scheudle_confirming_list, null);
            lvConfirming = (ListView) viewContent.findViewById(R.id.lv_schedule_confirming_list);
            lvConfirming.setAdapter(mConfirmingListAdapter);

            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Focusable popup; the transparent background drawable lets a touch outside it dismiss
            // it.
            pwConfirmingList = new PopupWindow(viewContent, width, height, true);
            pwConfirmingList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            lvConfirming.setOnItemClickListener(this);
        }

        // The adapter gets the latest items on every open, and the dismiss listener is set again
        // each time so the backdrop fades out on close.
        mConfirmingListAdapter.notifyDataSetChanged(mConfirmingItems);
        pwConfirmingList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showConfirmingListBg(false);
            }
        });

        showConfirmingListBg(true);
        // Anchored below the count area, shifted 45dp left and 5dp down.
        pwConfirmingList.showAsDropDown(layConfirmingList, -ScreenUtils.dip2px(mActivity, 45), ScreenUtils.dip2px(mActivity, 5));
    }

    private void showConfirmingListBg(final boolean show) {
        // Made visible before either fade so the fade-in can be seen; GONE is applied only when
        // the fade-out ends.
        layConfirmingListBg.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(layConfirmingListBg, "alpha", show ? 0.0f : 1.0f, show ? 1.0f : 0.0f);
        animator.setDuration(150).setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

        // Adding the listener just after start still catches the end, since the animation runs
        // over later frames.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //hide只在消失动画结束后
                if (!show) {
                    layConfirmingListBg.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes the popup first. In week mode it switches to the day view, creating it if needed,
        // before jumping to the entry's day.
        pwConfirmingList.dismiss();

        ItemScheduleConfirming item = mConfirmingListAdapter.getItem(position);

        if(mIsDayFragment){
            mFragmentDays.goToTime(item.dayStartTime);
        }
        else{
            switchToDay();
            mFragmentDays.goToTime(item.dayStartTime);
        }
    }

    public boolean isPageTypeCoach() {
        return mPageType == PageType.Coach;
    }

    /**
     * Never returns null: without an intent item it creates an empty ItemCoach once and keeps
     * returning it.
     */
    public ItemCoach getCoachItem(){

        if(mCoachItem == null){
            mCoachItem = new ItemCoach();
        }

        return mCoachItem;
    }
}
