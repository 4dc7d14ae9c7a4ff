/*
 * Lets a coach book a private lesson for a member: the screen opens with a suggested start time
 * and an allowed half-hour range, shows a date wheel and a time wheel, and posts the chosen slot
 * to the server. The member comes back from ActivityScheduleAddChooseMember through
 * onActivityResult, which is what first enables the confirm button. The wheel listeners store only
 * list positions in mDayOffSet and mHalfHourOffSet. addScheduleToService turns those positions
 * back into a timestamp using mFirstDayStartTime and mStartHalfHour, so all of these must match
 * how bindData built the wheel items. On a successful reply it messages the member over chat and
 * closes.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.utils.EaseSendMsgUtils;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemScheduleRow;
import com.galvebex.healthaide.fitness.model.ItemVipUser;
import com.galvebex.healthaide.fitness.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivityScheduleAdd extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_START_TIME = "intent_start_time";
    public static final String INTENT_START_HALF_HOUR = "intent_start_half_hour";
    public static final String INTENT_END_HALF_HOUR = "intent_end_half_hour";
    public static final String INTENT_ITEM = "intent_item";
    private View layBack;
    private WheelView wvDate, wvTime;
    private View layStudent;
    private TextView tvStudent;
    private View tvConfirm;

    private ItemScheduleRow mItem;
    private final int REQUEST_CODE_PICK_STUDENT = 123;

    /**
     * Half-hour slot indices within a day, where 0 is 00:00 and 47 is 23:30; they bound the time
     * wheel and default to 0 and 47.
     */
    private int mStartHalfHour;
    private int mEndHalfHour;
    private Activity mActivity;

    private String mTodayDate;
    /**
     * Position in the 21-item date list, where 10 is the day of the original start time; it stays
     * 0 until the date wheel reports a selection.
     */
    private int mDayOffSet;//日期偏移量
    /**
     * Position in the time list, counted from mStartHalfHour; it stays 0 until the time wheel
     * reports a selection.
     */
    private int mHalfHourOffSet;
    /**
     * Midnight ten days before the start day; it is the first date item and the base of every
     * timestamp built here.
     */
    private long mFirstDayStartTime;//当前显示的
    private RequestQueue mQueue;
    private Dialog dialogWait;

    /**
     * start_time is in milliseconds, while start_half and end_half are half-hour indices;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
     */
    public static void redirectToActivity(Context context, long start_time, int start_half, int end_half) {
        Intent intent = new Intent(context, ActivityScheduleAdd.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_START_TIME, start_time);
        intent.putExtra(INTENT_START_HALF_HOUR, start_half);
        intent.putExtra(INTENT_END_HALF_HOUR, end_half);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result is handled; the returned member replaces mItem.student when
        // present, and the label shows the real name, else the nickname, else empty text.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_STUDENT) {
            //新增 学员
            ItemVipUser student = (ItemVipUser) data.getSerializableExtra(INTENT_ITEM);
            if (student != null) {
                mItem.student = student;
            }

            if (!TextUtils.isEmpty(mItem.student.realName)) {
                tvStudent.setText(mItem.student.realName);
            } else {
                if (!TextUtils.isEmpty(mItem.student.nickname)) {
                    tvStudent.setText(mItem.student.nickname);
                } else {
                    tvStudent.setText("");
                }
            }

            // Confirm needs a picked member because the request reads mItem.student.vipUserId.
            tvConfirm.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add);

        // initVariable must run before bindData, which reads mFirstDayStartTime, mStartHalfHour
        // and mTodayDate.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        mStartHalfHour = getIntent().getIntExtra(INTENT_START_HALF_HOUR, 0);
        mEndHalfHour = getIntent().getIntExtra(INTENT_END_HALF_HOUR, 47);
        // Today's label uses the same format as the date items, so the matching item gets the
        // today marker instead of a weekday.
        mTodayDate = DateUtils.formatDate(System.currentTimeMillis(), "MM月dd日");

        mItem = new ItemScheduleRow();
        mItem.id = 0;
        mItem.startTime = getIntent().getLongExtra(INTENT_START_TIME, 0);
        mItem.endTime = mItem.startTime + 60 * 60 * 1000;

        // Subtracts 10 × 86,400,000 ms from the start day's midnight, so the start day lands at
        // position 10 of the 21 dates.
        mFirstDayStartTime = DateUtils.getDayStartTimeMillis(mItem.startTime) - 10 * 24 * 60 * 60 * 1000;
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        wvDate = (WheelView) findViewById(R.id.wv_schedule_add_date);
        wvTime = (WheelView) findViewById(R.id.wv_schedule_add_time);
        layStudent = findViewById(R.id.lay_schedule_add_student);
        tvStudent = (TextView) findViewById(R.id.tv_schedule_add_student);
        tvConfirm = findViewById(R.id.tv_schedule_add_confirm);
        tvConfirm.setEnabled(false);

        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layStudent.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        wvDate.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Subtracts the offset of 2 passed to setOffset, so the first date item gives
                // position 0.
                mDayOffSet = selectedIndex - 2;
            }
        });

        wvTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Same conversion for times; position 0 means the slot at mStartHalfHour.
                mHalfHourOffSet = selectedIndex - 2;
            }
        });
    }

    private void bindData() {
        //初始化日期
        List<String> dates = new ArrayList<>();
        // Covers the ten days before the start day, the start day itself, and the ten days after;
        // each label is the date plus either the today marker or the weekday.
        for (int i = 0; i < 21; i++) {
            String curDateText = DateUtils.formatDate(mFirstDayStartTime + i * 86400000L, "MM月dd日");
            dates.add(curDateText + " " + (curDateText.equals(mTodayDate) ? "今天" : DateUtils.getWeek(mFirstDayStartTime + i * 86400000L)));
        }
        wvDate.setOffset(2);
        wvDate.setItems(dates);

        List<String> times = new ArrayList<>();
        // One item per half hour from mStartHalfHour through mEndHalfHour - 2. For example, 16 and
        // 40 give 08:00 through 19:00, which is 23 items.
        for (int i = mStartHalfHour; i <= mEndHalfHour - 2; i++) {
            times.add(DateUtils.formatDate(mFirstDayStartTime + i * 30 * 60 * 1000, "HH:mm"));
        }
        wvTime.setOffset(2);
        wvTime.setItems(times);

        String curDateText = DateUtils.formatDate(mItem.startTime, "MM月dd日");
        // Selection is by text, so this label must be built exactly as in the loop above.
        wvDate.setSelectionByItem(curDateText + " " + (curDateText.equals(mTodayDate) ? "今天" : DateUtils.getWeek(mItem.startTime)));
        wvTime.setSelectionByItem(DateUtils.formatDate(mItem.startTime, "HH:mm"));
    }

    private void addScheduleToService() {
        dialogWait.show();
        // Disabled while the request is in flight so it cannot be sent twice; both callbacks
        // re-enable it.
        tvConfirm.setEnabled(false);
        //计算 mItem.startTime
        mItem.startTime = mFirstDayStartTime + 24L * 3600L * 1000L * mDayOffSet + 1800L * 1000L * (mStartHalfHour + mHalfHourOffSet);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("vipUserId", "" + mItem.student.vipUserId);
        // The server field takes seconds, so the milliseconds are divided by 1000.
        params.put("dayFromTime", "" + (mItem.startTime / 1000));

        String url = Constant.ROOT_URL + "club/coache/add-schedule";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                dialogWait.dismiss();
                tvConfirm.setEnabled(true);
                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(result);
                    ToastUtils.show(item.message);
                    // cn 0 marks success; the server's message is shown whether or not it
                    // succeeded.
                    if (item.cn == 0) {
                        //发送消息
                        String time = DateUtils.getStringByFormat(mItem.startTime, "yyyy-MM-dd HH:mm");
                        // The chat message is addressed by the student's id, not vipUserId, and
                        // carries the booked time.
                        EaseSendMsgUtils.sendMessage(mItem.student.id + "", "我为您代约了一节私教课：" + time + " 时段的私教课程", "order");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_network_error);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                tvConfirm.setEnabled(true);
                ToastUtils.show(R.string.toast_network_error);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing view references.
        if (v == layBack) {
            finish();
        } else if (v == layStudent) {
            //跳转至选择 学员 页面
            ActivityScheduleAddChooseMember.redirectToActivityForResult(mActivity, REQUEST_CODE_PICK_STUDENT);
        } else if (v == tvConfirm) {
            addScheduleToService();
        }
    }
}
