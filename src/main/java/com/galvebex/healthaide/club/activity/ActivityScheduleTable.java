/*
 * Shows a timetable as a ViewPager of fragments, kept in step with a header date strip in both
 * directions. Swiping fires onPageSelected, which moves the header's highlight; tapping a date in
 * the header calls onSelect, which moves the pager. An optional "index" string extra gives a
 * weekday that the header turns into the starting page. Each resume after the first makes the
 * current page's fragment fetch its data from the server again. Creating the screen finishes any
 * other open instance of it, so only one stays alive.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.adapter.AdapterScheduleTablePager;
import com.galvebex.healthaide.club.view.ScheduleTableHeaderTimeView;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ScreenUtils;

/**
 * 课程表界面
 */
public class ActivityScheduleTable extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, ScheduleTableHeaderTimeView.OnScheduleDateListener {

    /**
     * Extra holding the title text; bindData falls back to a fixed title when it is null or empty.
     */
    private static final String INTENT_TITLE = "intent_title";

    private TextView tvTitle;
    private View backView;
    private ImageView ivRemindSetting;
    private ScheduleTableHeaderTimeView stDate;
    private ViewPager vpScheduleTable;


    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private String mTitle;
    /**
     * Page currently shown. Both the pager and the header update it, and onResume uses it to pick
     * which fragment to refresh; it stays 0 unless the "index" extra moves it.
     */
    private int mCurrentIndex;
    //标示传入界面的本周星期数
    private int mWeekIndex = -1;
    /**
     * Skips the refresh on the resume that directly follows onCreate, so the refresh runs only
     * when the user comes back to this screen.
     */
    private boolean isFirstEntry = true;

    public static void redirectToActivity(Context context, String title) {
        Intent intent = new Intent(context, ActivityScheduleTable.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    private AdapterScheduleTablePager mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_table);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter's fragment slot for the current page may still be null; in that case, and on
        // first entry, no refresh happens, but the flag is cleared either way.
        if (isFirstEntry || mPagerAdapter.mFragments[mCurrentIndex] == null) {
            isFirstEntry = false;
            return;
        }
        mPagerAdapter.mFragments[mCurrentIndex].getDataFromServer();
        isFirstEntry = false;
    }

    private void initVariable() {
        mActivity = this;
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
        mFragmentManager = getSupportFragmentManager();
        // The weekday arrives as a string extra and is parsed here; a non-numeric value makes
        // parseInt throw NumberFormatException.
        if (getIntent().getStringExtra("index") != null) {
            mWeekIndex = Integer.parseInt(getIntent().getStringExtra("index"));
        }
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        backView = findViewById(R.id.lay_title_back);
        stDate = (ScheduleTableHeaderTimeView) findViewById(R.id.st_date);
        // Passing this activity as the listener routes the header's date taps back through
        // onSelect.
        stDate.initView(mActivity, this);
        ivRemindSetting = (ImageView) findViewById(R.id.iv_title_right);
        vpScheduleTable = (ViewPager) findViewById(R.id.vp_schedule_table);

        ivRemindSetting.setVisibility(View.VISIBLE);
        // The cast requires the icon's parent to be a LinearLayout. The icon is resized to a 44dp
        // square with no margins, and padding insets the image inside it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivRemindSetting.getLayoutParams();
        layoutParams.width = ScreenUtils.dip2px(mActivity, 44);
        layoutParams.height = ScreenUtils.dip2px(mActivity, 44);
        layoutParams.setMargins(0, 0, 0, 0);
        ivRemindSetting.setLayoutParams(layoutParams);
        ivRemindSetting.setPadding(ScreenUtils.dip2px(mActivity, 7), ScreenUtils.dip2px(mActivity, 8), ScreenUtils.dip2px(mActivity, 10), ScreenUtils.dip2px(mActivity, 8));
        ivRemindSetting.setImageResource(R.drawable.ic_schedule_table_title_right);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        ivRemindSetting.setOnClickListener(this);
        vpScheduleTable.addOnPageChangeListener(this);
    }

    private void bindData() {
        // Finishes every other ActivityScheduleTable in the stack, so opening this screen again
        // replaces the old copy instead of stacking on it.
        for (Activity activity : ActivitiesContainer.getInstance().getActivityStack()) {
            if (activity instanceof ActivityScheduleTable && activity != this) {
                activity.finish();
            }
        }

        // The "%s" format only passes the chosen string through unchanged.
        tvTitle.setText(String.format("%s", !TextUtils.isEmpty(mTitle) ? mTitle : "超级课程表"));

        mPagerAdapter = new AdapterScheduleTablePager(mFragmentManager);
        vpScheduleTable.setAdapter(mPagerAdapter);
        if (mWeekIndex != -1) {
            // The header maps the passed weekday to a pager page; mCurrentIndex is set too, so
            // onResume refreshes that page and not page 0.
            mCurrentIndex = stDate.getCurrentWeekForPageIndex(mWeekIndex);
            vpScheduleTable.setCurrentItem(mCurrentIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right:
                ActivityScheduleTableRemindSetting.redirectToActivity(mActivity);
                break;
            case R.id.lay_title_back:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps onResume's target and the header's highlighted date in line with a swipe.
        mCurrentIndex = position;
        stDate.refreshSelectedDate(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSelect(int selectedIndex) {
        mCurrentIndex = selectedIndex;
        // When the page actually changes, setCurrentItem also fires onPageSelected, which sets the
        // same index and refreshes the header.
        vpScheduleTable.setCurrentItem(selectedIndex);
    }
}
