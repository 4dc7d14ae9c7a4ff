/*
 * Edits two values in the "courseRemind" preferences file: an on/off switch for timetable
 * reminders (default on) and how many hours ahead to remind (1 to 5, default 1). The keys are
 * public constants so other code can read the same values. The hour list is inflated in code and
 * rebuilt from scratch after each pick. Toggling the switch animates the hour panel open or shut
 * around its top-left corner. Each change is written to preferences at once.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;

/**
 * 提醒设置界面
 */
public class ActivityScheduleTableRemindSetting extends BaseActivity implements View.OnClickListener {

    /**
     * Preference keys in the "courseRemind" file; readers must use the same file name as
     * getSharedPreferences below.
     */
    public static final String SCHEDULE_TABLE_REMIND_SWITCH = "schedule_table_remind_switch";
    public static final String SCHEDULE_TABLE_REMIND_ADVANCE_HOUR = "schedule_table_remind_advance_hour";

    private TextView tvTitle;
    private ImageView ivScheduleRemind;
    private LinearLayout lyAdvanceTimeContent;
    private LinearLayout lyRemindTime;

    private Activity mActivity;
    /**
     * Selected lead time in hours, 1 to 5, matching the tag stored on each row.
     */
    private int mCurrentAdvanceHourPosition;

    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityScheduleTableRemindSetting.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_table_remind_setting);
        initVariable();
        initView();
        initListener();
        bindData();
    }


    private void initVariable() {
        mActivity = this;
        // With no saved value this is 1, so the "1 hour" row is marked.
        mCurrentAdvanceHourPosition = getSharedPreferences().getInt(SCHEDULE_TABLE_REMIND_ADVANCE_HOUR, 1);
    }

    private void initView() {
        ivScheduleRemind = (ImageView) findViewById(R.id.iv_schedule_remind);
        lyAdvanceTimeContent = (LinearLayout) findViewById(R.id.ly_advance_hour_content);
        lyRemindTime = (LinearLayout) findViewById(R.id.ly_remind_time);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        ivScheduleRemind.setOnClickListener(this);
    }

    private void bindData() {
        tvTitle.setText("提醒设置");
        ivScheduleRemind.setSelected(getSharedPreferences().getBoolean(SCHEDULE_TABLE_REMIND_SWITCH, true));
        // When reminders are off the panel starts INVISIBLE; the toggle in onClick makes it
        // VISIBLE again before animating.
        if (!ivScheduleRemind.isSelected()) {
            lyRemindTime.setVisibility(View.INVISIBLE);
        }
        refreshUi();
    }

    private void refreshUi() {
        // Clearing first is needed because this runs again after every pick; without it the five
        // rows would pile up each time.
        lyAdvanceTimeContent.removeAllViews();
        // Builds five rows for 1 to 5 hours. For example, with mCurrentAdvanceHourPosition 3 only
        // the third row shows its mark.
        for (int i = 1; i < 6; i++) {
            View view = View.inflate(this, R.layout.item_schedule_table_adwance_hour, null);
            LinearLayout lyAllItem = (LinearLayout) view.findViewById(R.id.ly_all_item);
            TextView tvAdvanceTime = (TextView) view.findViewById(R.id.tv_advance_time);
            ImageView ivRemindTag = (ImageView) view.findViewById(R.id.iv_remind_tag);
            tvAdvanceTime.setText(String.format("提前%d小时", i));
            ivRemindTag.setVisibility(i == mCurrentAdvanceHourPosition ? View.VISIBLE : View.INVISIBLE);
            // The tag holds the row's hour as a boxed Integer, which onClick reads back.
            lyAllItem.setTag(i);
            lyAllItem.setOnClickListener(this);
            lyAdvanceTimeContent.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_all_item://选择提醒时间点
                // Unboxes the Integer tag set in refreshUi; every row shares one id, so this one
                // case serves all five.
                mCurrentAdvanceHourPosition = (int) v.getTag();
                //修改设置时间
                getSharedPreferences().edit().putInt(SCHEDULE_TABLE_REMIND_ADVANCE_HOUR, mCurrentAdvanceHourPosition).apply();
                refreshUi();
                break;
            case R.id.iv_schedule_remind://操作课程表提醒
                ivScheduleRemind.setSelected(!ivScheduleRemind.isSelected());
                // Made visible every time because bindData may have hidden it. Turning off scales
                // it to 0 instead of hiding it, and the top-left pivot makes it grow or shrink
                // from that corner.
                lyRemindTime.setVisibility(View.VISIBLE);
                lyRemindTime.setPivotX(0);
                lyRemindTime.setPivotY(0);
                lyRemindTime.animate()
                        .scaleX(ivScheduleRemind.isSelected() ? 1 : 0)
                        .scaleY(ivScheduleRemind.isSelected() ? 1 : 0)
                        .setDuration(500)
                        .setInterpolator(new AnticipateOvershootInterpolator())
                        .start();
                // Saves the state after the toggle, so the stored switch matches what the icon
                // shows.
                getSharedPreferences().edit().putBoolean(SCHEDULE_TABLE_REMIND_SWITCH, ivScheduleRemind.isSelected()).apply();
                break;
            case R.id.lay_title_back:
                finish();
                break;
        }
    }

    /**
     * Every read and write goes through here, so all of them use the same "courseRemind" file and
     * mode.
     */
    private SharedPreferences getSharedPreferences() {
        return mActivity.getSharedPreferences("courseRemind", Context.MODE_MULTI_PROCESS);
    }
}
