/*
 * Shows the bracelet settings: target steps, alarm time, height, weight and device, plus two
 * toggle icons for messages and heart rate. Each row either opens an editing screen or starts an
 * activity. Stored values are reloaded from shared preferences in onResume, so edits made on those
 * screens show up on return. Both toggles post their state to one main-thread Handler, and each
 * toggle uses its own pair of codes so the Handler can tell the two apart.
 */
package com.galvebex.healthaide.bluetoothbracelet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;

public class BluetoothSettingActivitv extends BaseActivity implements View.OnClickListener {
    private RequestQueue mQueue;
    private TextView tvStep;
    private TextView tvAlarm;
    private TextView tvHight;
    private TextView tvHeavy;
    private TextView tvDevice;
    private RelativeLayout back;
    private LinearLayout layoutStep;
    private LinearLayout layoutAlarm;
    private LinearLayout layoutHight;
    private LinearLayout layoutHeavy;
    private LinearLayout layoutDevice;
    private TextView sure;
    private ImageView message;
    private ImageView heart;
    /**
     * The message toggle uses codes 0 and 1, and the heart toggle uses 2 and 3. Because the ranges
     * don't overlap, one switch in mHandler can tell which icon to repaint. For example,
     * heart_status 3 falls in case 3 and never changes the message icon.
     */
    private int message_status = 0;
    private int heart_status = 2;
    /**
     * Preference keys are public so other screens can use them. AlarmSettingActivity writes
     * ALARM_SETTING, for example.
     */
    public static  final String TARGET_STEPS="target_steps";
    public static  final String PERSON_HIGHT="person_hight";
    public  static  final  String PERSON_HEAVY="person_heavy";
    public static  final String ALARM_SETTING="alarm_setting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_bluetooth);
        initVriable();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, refreshes the rows after returning from the alarm
        // or target-editing screens.
        initData();
    }

    private void initData() {
        // Numeric fields default to "0" when no value has been stored yet.
        String step = SPUtils.getInstance().getString(TARGET_STEPS,"0");
        Log.i("1111111111111","============"+step);
        tvStep.setText(step+"");

        String hight = SPUtils.getInstance().getString(PERSON_HIGHT,"0");
        Log.i("1111111111111","============"+step);
        tvHight.setText(hight+"");

        String heavy = SPUtils.getInstance().getString(PERSON_HEAVY,"0");
        Log.i("1111111111111","============"+step);
        tvHeavy.setText(heavy+"");

        // When no alarm has been saved, the row shows this fixed default label instead of a time.
        String alarmTime = SPUtils.getInstance().getString(ALARM_SETTING,"没有闹钟");
        tvAlarm.setText(alarmTime+"");
    }

    private void initListener() {
        layoutStep.setOnClickListener(this);
        layoutAlarm.setOnClickListener(this);
        layoutHight.setOnClickListener(this);
        layoutHeavy.setOnClickListener(this);
        layoutDevice.setOnClickListener(this);
        message.setOnClickListener(this);
        heart.setOnClickListener(this);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    private void initView() {
        layoutStep = (LinearLayout) findViewById(R.id.lay_setting_bluetooth_target_step);
        tvStep = (TextView) findViewById(R.id.tv_setting_bluetooth_target_step);
        layoutAlarm = (LinearLayout) findViewById(R.id.lay_setting_bluetooth_alarm_setting);
        tvAlarm = (TextView) findViewById(R.id.tv_setting_bluetooth_alarm_setting);
        message = (ImageView) findViewById(R.id.img_message_setting_on_off);
        heart = (ImageView) findViewById(R.id.img_heart_setting_on_off);
        layoutHight = (LinearLayout) findViewById(R.id.lay_setting_bluetooth_hight);
        tvHight = (TextView) findViewById(R.id.tv_setting_bluetooth_hight);
        layoutHeavy = (LinearLayout) findViewById(R.id.lay_setting_bluetooth_heavy);
        tvHeavy = (TextView) findViewById(R.id.tv_setting_bluetooth_heavy);
        layoutDevice = (LinearLayout) findViewById(R.id.lay_setting_bluetooth_devices);
        tvDevice = (TextView) findViewById(R.id.tv_setting_bluetooth_devices);
        back = (RelativeLayout) findViewById(R.id.ry_title_back);
        sure = (TextView) findViewById(R.id.setting_bluetooth_sure);
    }

    private void initVriable() {
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
        // Starts the sport screen without finishing this one, so Back from there returns here.
        if(v==sure){
            startActivity(new Intent(this,BluetoothSportActivity.class));
        }
        if (v == layoutStep) {
            // Height, weight and target steps all open the same editing screen. Only the label
            // string passed in differs.
            TargetStepsActivity.redirectToTargetStepsActivity(this, "目标步数");
        }
        if (v == layoutAlarm) {
            startActivity(new Intent(this, AlarmSettingActivity.class));
        }
        if (v == layoutHight) {
            TargetStepsActivity.redirectToTargetStepsActivity(this, "身高");

        }
        if (v == layoutHeavy) {
            TargetStepsActivity.redirectToTargetStepsActivity(this, "体重");

        }
        if (v == layoutDevice) {
            startActivity(new Intent(this, ScanBluetoothDeviceActivity.class));

        }
        if (v == message) {
            // The toggle flips between 0 and 1. The Handler then repaints the icon after this
            // click returns.
            if (message_status == 0) {
                message_status = 1;
            }else if(message_status==1){
                message_status=0;
            }
            Message msg = Message.obtain();
            msg.what=message_status;
            mHandler.sendMessage(msg);
        }
        if (v == heart) {
            // heart_status starts at 2 (off), so the first tap sets 3 and shows the selected icon.
            if (heart_status == 2) {
                heart_status = 3;
            } else if (heart_status == 3) {
                heart_status = 2;
            }
            Message msg = Message.obtain();
            msg.what=heart_status;
            mHandler.sendMessage(msg);

        }
    }

    /**
     * A Handler with no arguments binds to the looper of the constructing thread, the main thread,
     * so it may set view backgrounds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    message.setBackgroundResource(R.drawable.symbol_nor);
                    break;
                case 1:
                    message.setBackgroundResource(R.drawable.symbol_sel);
                    break;
                case 2:
                    heart.setBackgroundResource(R.drawable.symbol_nor);
                    break;
                case 3:
                    heart.setBackgroundResource(R.drawable.symbol_sel);
                    break;
            }
        }
    };
}
