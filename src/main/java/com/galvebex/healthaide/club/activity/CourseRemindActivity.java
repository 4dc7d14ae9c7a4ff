/*
 * Lets the user switch course reminders on or off and choose how many hours ahead, 1 to 5, to be
 * reminded. Both choices are saved in SPUtils under remind and remindtime. The switch shows or
 * hides the time list by scaling it, and a tapped row is also passed to DBCoachOrderUtils. Leaving
 * by the title back area or the Back key applies the switch through
 * DBCoachOrderUtils.closeWarnOrderCourseTime. It then returns result code 315 with an isRemind
 * extra, which ActivityCourseTable uses to refresh its pages and bell icon.
 */
package com.galvebex.healthaide.club.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.adapter.CourseRemindListAdapter;
import com.galvebex.healthaide.club.view.PublicTitleView;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.db.DBCoachOrderUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程提醒设置
 */
public class CourseRemindActivity extends BaseActivity {
    private PublicTitleView publicTitleView;
    /**
     * Reminder switch; its checked state is read on exit to build the result.
     */
    private CheckBox sideButton;
    /**
     * Container of the hours-ahead list, scaled to zero while reminders are off.
     */
    private LinearLayout timeLayout;
    private ListView list;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_remind_activity);
        // The title listener reads sideButton only when clicked, which happens after initView has
        // assigned it.
        initTitle();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initTitle() {
        publicTitleView = (PublicTitleView) findViewById(R.id.public_title_view);
        publicTitleView.setTitleLeftLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _intent = new Intent();
                // Reports the switch state back, so the caller can set its bell icon.
                _intent.putExtra("isRemind", sideButton.isChecked() ? true : false);
                if (sideButton.isChecked()){
                    // 打开提醒开关，执行闹铃设置
                    DBCoachOrderUtils.closeWarnOrderCourseTime(0);
                }else {
                    // 关闭提醒开关，取消所有闹铃
                    DBCoachOrderUtils.closeWarnOrderCourseTime(1);
                }
                // 315 is the result code ActivityCourseTable checks in onActivityResult.
                setResult(315, _intent);
                finish();
            }
        });
        publicTitleView.setTitle(R.string.remindset);
    }

    private void initView() {
        timeLayout = (LinearLayout) findViewById(R.id.timelayout);
        sideButton = (CheckBox) findViewById(R.id.checkimg);
        // A missing remind value counts as on and is written back as true. Only the exact string
        // false turns reminders off; any other stored value counts as on.
        if (null ==  SPUtils.getInstance().getString("remind")){
            SPUtils.getInstance().putString("remind","true");
            sideButton.setChecked(true);
            // A duration of 0 applies the scale at once, so the screen opens in the saved state
            // without animating.
            timeLayout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(0).start();
        }else if ("false".equals(SPUtils.getInstance().getString("remind"))){
            sideButton.setChecked(false);
            timeLayout.animate().scaleX(0.0F).scaleY(0.0F).setDuration(0).start();
        }else {
            sideButton.setChecked(true);
            timeLayout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(0).start();
        }

        // The listener is attached after the initial setChecked, so restoring the saved state
        // neither animates nor rewrites the preference.
        sideButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pivot at the top-left corner, so the list shrinks toward that corner and grows
                // back out of it.
                timeLayout.setPivotX(0);
                timeLayout.setPivotY(0);
                if (isChecked) {
                    // The interpolator pulls back slightly before moving and overshoots before
                    // settling.
                    timeLayout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(500).setInterpolator(new AnticipateOvershootInterpolator()).start();
                    SPUtils.getInstance().putString("remind","true");
                } else {
                    timeLayout.animate().scaleX(0.0F).scaleY(0.0F).setDuration(500).setInterpolator(new AnticipateOvershootInterpolator()).start();
                    SPUtils.getInstance().putString("remind","false");
                }
            }
        });

        ArrayList<HashMap<String, Object>> lisArrayList = new ArrayList<HashMap<String, Object>>();
        // Five rows labelled 提前1小时 to 提前5小时; row position p stands for p+1 hours.
        for (int i = 0; i < 5; i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("rowTitle", "提前" + (i + 1) + "小时");
            lisArrayList.add(hashMap);
        }

        CourseRemindListAdapter adapter = new CourseRemindListAdapter(this);
        adapter.setData(lisArrayList);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // only the visible rows exist as child views
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    ImageView img = (ImageView) v.findViewById(R.id.row_icon);
                    img.setVisibility(View.INVISIBLE);
                }
                // Then show the icon only on the tapped row, marking it as the single selection.
                ImageView img = (ImageView) view.findViewById(R.id.row_icon);
                img.setVisibility(View.VISIBLE);
                // 存储用户在提示设置中选择的提前量
                SPUtils.getInstance().putString("remindtime", position + 1 + "");
                // Position 0 maps to 1 hour, so the tapped index plus one is both stored and
                // passed on, e.g. the third row gives 3.
                DBCoachOrderUtils.updateOrderedCourseAdvanceTime(position+1);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key repeats the title back-area exit, so both paths apply the switch and report
        // the same result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent _intent = new Intent();
            _intent.putExtra("isRemind", sideButton.isChecked() ? true : false);
            if (sideButton.isChecked()){
                // 打开提醒开关，执行闹铃设置
                DBCoachOrderUtils.closeWarnOrderCourseTime(0);
            }else {
                // 关闭提醒开关，取消所有闹铃
                DBCoachOrderUtils.closeWarnOrderCourseTime(1);
            }
            setResult(315, _intent);
            finish();
        }
        return false;
    }

}
