/*
 * Gives the user two ways into a club: an authentication screen, or a web page for applying for a
 * number. On creation it starts a one-shot 3-second timer whose task posts a message to a
 * main-thread handler, and that handler re-enables the certification button. It also reports this
 * page to the location-sending utility. Every resume checks the stored club id and closes the
 * screen once it is nonzero, and onDestroy cancels the timer.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.SystemBarUtils;
import com.galvebex.healthaide.mine.activity.ActivityClubAuthentiction;
import com.galvebex.healthaide.mine.util.SendLocationToServerUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取批号界面
 */
public class ActivityJoinClubNew extends BaseActivity implements View.OnClickListener {

    /**
     * Message code posted by the timer task; the handler matches it to run changeButtonStatus.
     */
    private static final int MSG_BUTTON_CAN_USE = 102;

    private Activity mActivity;

    private View layBack;

    /**
     * Created in initVariable and scheduled in bindData; onDestroy cancels it so the pending task
     * cannot post after the screen is gone.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    private TextView tvCertify;
    private TextView tvApply;

    /**
     * Created on the main thread, so this handler runs there. That lets changeButtonStatus touch
     * views even though the TimerTask runs on the Timer's own background thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_BUTTON_CAN_USE) {
                changeButtonStatus();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context such as an
     * application context.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityJoinClubNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_club_new);
        SystemBarUtils.setSystemBarColor(this, Color.parseColor("#1b91f8"));
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the return from the authentication screen; a nonzero
        // stored club id closes this screen.
        if (SPUtils.getInstance().getInt("user_club_id") != 0) {
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }


    private void initVariable() {
        mActivity = this;
        // A TimerTask can be scheduled only once, so the task is created fresh with each timer
        // here, before bindData schedules it.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_BUTTON_CAN_USE);
            }
        };
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);

        tvCertify = (TextView) findViewById(R.id.tv_join_club_certify);
        tvApply = (TextView) findViewById(R.id.tv_join_club_apply);
        // The button starts enabled, so the timed enable in changeButtonStatus only changes
        // something if the button was disabled in between.
        tvCertify.setEnabled(true);

    }

    private void initListener() {
        layBack.setOnClickListener(this);
        tvCertify.setOnClickListener(this);
        tvApply.setOnClickListener(this);
    }

    private void bindData() {
        // One-shot: runs once after 3000 ms, with no repeat period.
        mTimer.schedule(mTimerTask, 3000);
        SendLocationToServerUtils.getInstance().sendLocationToServer(mActivity, SendLocationToServerUtils.AUTHENTICTION_PAGE);
    }

    private void changeButtonStatus() {
        // Only ever enables the button; nothing here disables it.
        if (!tvCertify.isEnabled()) {
            tvCertify.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Compared by identity against the view references saved in initView.
        if (v == layBack) {
            finish();
        } else if (v == tvCertify) {
            ActivityClubAuthentiction.redirectToActivity(mActivity);
        } else if (v == tvApply) {
            ActivityWeb.redirectToActivity(mActivity,
                    "http://www.club.example/web/m/applyNumber?from=android","");
        }
    }
}
