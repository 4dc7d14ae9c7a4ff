/*
 * Shows the screen for a user who has no club. It sizes a square placeholder image to 60% of the
 * screen width and gives the join button the same width. The title camera button and the join
 * button both lead to club authentication and close this page.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.mine.activity.ActivityClubAuthentiction;

/**
 * 没有俱乐部
 *
 */
public class ActivityFitnessCircleNoClub extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private View layBack,layCamera;
    private ImageView ivEmpty;
    private TextView tvJoinClub;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityFitnessCircleNoClub.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_circle_no_club);
        initVariable();
        initView();
        initListener();
    }

    private void initVariable() {
        mActivity = this;
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        layCamera = findViewById(R.id.lay_title_camera);
        ivEmpty = (ImageView) findViewById(R.id.iv_fitness_circle_no_club_empty);
        tvJoinClub = (TextView) findViewById(R.id.tv_fitness_circle_no_club_join);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivEmpty
                .getLayoutParams();
        // Worked example: a screen 1080 px wide gives a 648 by 648 px image.
        layoutParams.height = (int) ((double) ScreenUtils.getScreenWidth(mActivity) * 0.6d);
        layoutParams.width = layoutParams.height;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvJoinClub.getLayoutParams();
        // The casts require the image to sit in a RelativeLayout and the join button in a
        // LinearLayout; the button's width follows the image, for example 648 px.
        params.width = layoutParams.height;
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layCamera.setOnClickListener(this);
        tvJoinClub.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_title_back:
                finish();
                // Passes no enter animation and plays the top-to-bottom exit animation resource as
                // this page closes.
                overridePendingTransition(0, R.anim.activity_exit_top_to_bottom);
                break;

            case R.id.lay_title_camera:
            case R.id.tv_fitness_circle_no_club_join:
                // Both buttons open authentication and then finish this page, so going back from
                // authentication does not return here.
                ActivityClubAuthentiction.redirectToActivity(mActivity);
                finish();
                break;
        }
    }
}
