/*
 * Lets the user switch an alarm on and pick its time, then stores the time as "HH:mm" in shared
 * preferences. The Bluetooth settings screen reads that value back when it resumes. Tapping the
 * switch image flips state between 0 and 1 and posts the new value to a main-thread Handler, which
 * swaps the icon and shows or hides the time row. Confirming saves and closes only when state is
 * 1; otherwise it shows a warning toast and keeps the screen open.
 */
package com.galvebex.healthaide.bluetoothbracelet.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;

import java.util.Calendar;

public class AlarmSettingActivity extends BaseActivity implements View.OnClickListener {
    private RequestQueue mQueue;
    private RelativeLayout back;
    private ImageView set;
    /**
     * Starts at 0 as an int default, meaning off, and toggles between 0 and 1. The same number is
     * the message code that the Handler switches on.
     */
    private int state;
    private TextView sure;
    private TimePicker timePicker;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alart_setting_activity);
        initVariable();
        initView();
        initListenner();
    }

    private void initListenner() {
        back.setOnClickListener(this);
        sure.setOnClickListener(this);
        set.setOnClickListener(this);

        // The picker is preset to the current hour and minute, so confirming without touching it
        // saves the present time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        //时间选择器设置为24小时制
        timePicker.setIs24HourView(true);
        // HOUR_OF_DAY gives 0–23, which matches the 24-hour mode set just above.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.ry_title_back);
        sure = (TextView) findViewById(R.id.tv_alarm_setting_sure);
        set = (ImageView) findViewById(R.id.img_alarm_setting_on_off);
        layout = (LinearLayout) findViewById(R.id.layout_alarm_setting_time);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
    }

    private void initVariable() {
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
        if (v == sure) {
            // Saving depends on the switch state, not on whether the picker was moved.
            if (state == 1) {
                Integer hour = timePicker.getCurrentHour();
                Integer minute = timePicker.getCurrentMinute();
                StringBuilder builder = new StringBuilder();
                // Single digits are padded: hour 9 and minute 5 give "09:05", while 14 and 30 give
                // "14:30". The ternary mixes String and Integer, so append takes its Object
                // overload.
                builder.append(hour < 10 ? "0" + hour : hour).append(":");
                builder.append(minute < 10 ? "0" + minute : minute);
                ToastUtils.show(builder + "");
                // The key belongs to the settings screen, whose initData reads it on its next
                // resume and shows the time in the alarm row.
                SPUtils.getInstance().putString(BluetoothSettingActivitv.ALARM_SETTING, builder + "");
                finish();
            } else {
                ToastUtils.show("你不能这样！");
            }

        }
        if (v == set) {
            if (state == 0) {
                state = 1;
            } else if (state == 1) {
                state = 0;
            }
            // Message.obtain takes a pooled message, and sendMessage queues it, so the icon and
            // layout change runs after this click handler returns.
            Message msg = Message.obtain();
            msg.what = state;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity, which is the main thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    set.setBackgroundResource(R.drawable.symbol_nor);
                    // GONE removes the time row from layout, so its space collapses instead of
                    // staying blank.
                    layout.setVisibility(View.GONE);
                    break;
                case 1:
                    set.setBackgroundResource(R.drawable.symbol_sel);
                    layout.setVisibility(View.VISIBLE);

                    break;
            }
        }
    };
}
