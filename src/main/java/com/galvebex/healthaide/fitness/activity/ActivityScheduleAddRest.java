/*
 * Lets a coach add an entry to the timetable: either a booking for a chosen member or a
 * non-booking block (rest, meeting or free text) covering a whole day or a timed span. The
 * spinner's choice, held in workType, decides which set of views refreshLayout shows and which of
 * the three POST requests the save button sends. Wheel listeners store selected positions in
 * offset fields, and the upload methods turn those offsets into epoch seconds using
 * mTodayStartTime or mFirstDayStartTime. A successful reply (cn == 0) closes the screen; a failed
 * reply leaves it open with a toast.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 添加新课程
 */
public class ActivityScheduleAddRest extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in initVariable; missing extras fall back to a start time of 0 and
     * half-hour bounds of 0 and 47.
     */
    public static final String INTENT_START_TIME = "intent_start_time";
    public static final String INTENT_START_HALF_HOUR = "intent_start_half_hour";
    public static final String INTENT_END_HALF_HOUR = "intent_end_half_hour";

    /**
     * Key under which the member picker returns the chosen ItemVipUser, read in onActivityResult.
     */
    public static final String INTENT_ITEM = "intent_item";

    private View layBack;
    private View tvSave;
    private ImageView ivSwitch;
    private View layDayOn;
    private WheelView wvDayOn;
    private View layDayOff;
    private WheelView wvDayOffDate;
    private WheelView wvDayOffStartTime;
    private WheelView wvDayOffDuration;

    private Spinner spWorkType;
    private LinearLayout llOtherWork;
    private EditText etOtherWork;
    /**
     * Spinner position of the last selected work type; position 3 makes onClick prefix the text
     * with "体测|".
     */
    private int currentSelect;

    private LinearLayout layWholeDay;
    private View vWholeDayLine;

    private View vScheduleAddLine;

    private LinearLayout layReservationTime;
    private View vReservationTimeLine;
    private View vReservationTimeDivider;

    private LinearLayout layScheduleAddStudent;

    private TextView tvConfirm;

    private WheelView wvDate;
    private WheelView wvTime;

    private TextView tvStudent;

    private Activity mActivity;
    private RequestQueue mQueue;
    private Dialog dialogWait;

    /**
     * Day offset from today set by both the whole-day and the timed date wheels; only one of those
     * wheels is visible at a time, so the last one touched decides.
     */
    private int mDateOffSet;
    /**
     * Day offset into the 21-day booking list, counted from mFirstDayStartTime rather than from
     * today.
     */
    private int mDayOffSet;
    /**
     * Half-hour slot from midnight picked on the timed start wheel, e.g. 28 means 14:00.
     */
    private int mHalfHour;
    /**
     * Offset from mStartHalfHour picked on the booking time wheel.
     */
    private int mHalfHourOffSet;
    /**
     * Position in the duration list, mapped to a length in addDayOffDataToService.
     */
    private int mDurationPosition;

    /**
     * Half-hour bounds of the booking time wheel; slot 0 is 00:00 and slot 47 is 23:30.
     */
    private int mStartHalfHour;
    private int mEndHalfHour;

    /**
     * Midnight of today; the base for both rest requests.
     */
    private long mTodayStartTime;
    /**
     * Midnight ten days before the passed-in start day; the base for the booking date list and the
     * booking start time.
     */
    private long mFirstDayStartTime;
    private String mTodayDate;

    /**
     * True when a whole-day block is being added, false for a timed block.
     */
    private boolean mIsDayOn;
    /**
     * Chosen work type; the literal "添加预约" marks the booking mode, and any other value is sent as
     * the block's content.
     */
    private String workType = "添加预约";
    /**
     * Set once a member has been returned by the picker; booking saves are refused until then.
     */
    private boolean isSelectedStudent = false;

    private final int REQUEST_CODE_PICK_STUDENT = 123;

    /**
     * Entry being built; its startTime seeds the wheel selections and is overwritten with the
     * chosen booking time before upload.
     */
    private ItemScheduleRow mItem;

    /**
     * Starts the screen with the given start time and half-hour range; FLAG_ACTIVITY_NEW_TASK lets
     * a non-Activity context start it.
     */
    public static void redirectToActivity(Context context, long startTime, int startHalfHour, int endHalfHour) {
        Intent intent = new Intent(context, ActivityScheduleAddRest.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_START_TIME, startTime);
        intent.putExtra(INTENT_START_HALF_HOUR, startHalfHour);
        intent.putExtra(INTENT_END_HALF_HOUR, endHalfHour);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_add_rest);

        // Order matters: bindData reads the fields set by initVariable and the views found by
        // initView, and refreshLayout runs last so the first screen matches the default booking
        // mode.
        initVariable();
        initView();
        initListener();
        bindData();

        refreshLayout();
    }

    /**
     * Reads the intent extras and derives the time bases that bindData and the upload methods
     * depend on.
     */
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mStartHalfHour = getIntent().getIntExtra(INTENT_START_HALF_HOUR, 0);
        mEndHalfHour = getIntent().getIntExtra(INTENT_END_HALF_HOUR, 47);
        mTodayDate = DateUtils.formatDate(System.currentTimeMillis(), "MM月dd日");
        mItem = new ItemScheduleRow();
        mItem.id = 0;
        mItem.startTime = getIntent().getLongExtra(INTENT_START_TIME, 0);
        // The default entry lasts one hour after its start.
        mItem.endTime = mItem.startTime + 1 * 60 * 60 * 1000;
        // The booking date list starts here, so the passed-in day sits at list position 10 of 21.
        mFirstDayStartTime = DateUtils.getDayStartTimeMillis(mItem.startTime) - 10 * 24 * 60 * 60 * 1000;
    }

    /**
     * Looks up every view; all views must exist before initListener and bindData touch them.
     */
    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvSave = findViewById(R.id.tv_title_save);
        ivSwitch = (ImageView) findViewById(R.id.iv_schedule_add_rest_day_switch);
        layDayOn = findViewById(R.id.lay_schedule_add_rest_day_on);
        wvDayOn = (WheelView) findViewById(R.id.wv_schedule_add_rest_day_on);
        layDayOff = findViewById(R.id.lay_schedule_add_rest_day_off);
        wvDayOffDate = (WheelView) findViewById(R.id.wv_schedule_add_rest_day_off_date);
        wvDayOffStartTime = (WheelView) findViewById(R.id.wv_schedule_add_rest_day_off_start_time);
        wvDayOffDuration = (WheelView) findViewById(R.id.wv_schedule_add_rest_day_off_duration);

        // 工作类型
        spWorkType = (Spinner) findViewById(R.id.sp_work_type);
        llOtherWork = (LinearLayout) findViewById(R.id.ll_other_work);
        etOtherWork = (EditText) findViewById(R.id.et_other_work);

        layWholeDay = (LinearLayout) findViewById(R.id.lay_whole_day);
        vWholeDayLine = findViewById(R.id.v_whole_day_line);

        vScheduleAddLine = findViewById(R.id.v_schedule_add_line);

        layReservationTime = (LinearLayout) findViewById(R.id.lay_reservation_time);
        vReservationTimeLine = findViewById(R.id.v_reservation_time_line);
        vReservationTimeDivider = findViewById(R.id.v_reservation_time_divider);

        layScheduleAddStudent = (LinearLayout) findViewById(R.id.lay_schedule_add_student);

        tvConfirm = (TextView) findViewById(R.id.tv_schedule_add_confirm);

        wvDate = (WheelView) findViewById(R.id.wv_schedule_add_date);
        wvTime = (WheelView) findViewById(R.id.wv_schedule_add_time);

        tvStudent = (TextView) findViewById(R.id.tv_schedule_add_student);

        // The confirm button starts disabled, and refreshLayout keeps it hidden, so saving goes
        // through tvSave.
        tvConfirm.setEnabled(false);

        // Each rest wheel gets an offset of 2; its listener subtracts the same 2 from
        // selectedIndex.
        wvDayOn.setOffset(2);
        wvDayOffDate.setOffset(2);
        wvDayOffStartTime.setOffset(2);
        wvDayOffDuration.setOffset(2);

        // One shared wait dialog is shown by each upload and dismissed in both its success and
        // error callbacks.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    /**
     * Wires clicks, wheel selections and the spinner; every listener only records state, and the
     * network calls happen in onClick.
     */
    private void initListener() {
        layBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        layScheduleAddStudent.setOnClickListener(this);
        wvDayOn.setOnWheelViewListener(new OnDayOnWheelViewListener());
        wvDayOffDate.setOnWheelViewListener(new OnDayOffDateWheelViewListener());
        wvDayOffStartTime.setOnWheelViewListener(new OnDayOffStartTimeWheelViewListener());
        wvDayOffDuration.setOnWheelViewListener(new OnDayOffDurationWheelViewListener());
        tvConfirm.setOnClickListener(this);


        spWorkType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 3 and 4 take workType from the free-text box at selection time, but
                // onClick reads the box again when saving.
                currentSelect = i;
                switch (i) {
                    case 0:
                        workType = "添加预约";
                        break;
                    case 1:
                        workType = "休息";
                        break;
                    case 2:
                        workType = "开会";
                        break;
                    case 3:
                        workType = etOtherWork.getText().toString();
                        break;
                    case 4:
                        workType = etOtherWork.getText().toString();
                        break;
                }

                // refreshLayout runs first because it sets llOtherWork visible for every
                // non-booking type; the lines below then show it only for positions 3 and 4.
                refreshLayout();

                // For any non-booking type, the timed start wheel is preset to the entry's clock
                // time, e.g. a start at 09:30 selects "09:30".
                if (i != 0) {
                    String date = DateUtils.formatDate(mItem.startTime, "HH:mm");
                    wvDayOffStartTime.setSelectionByItem(date);
                }

                if (i == 3 || i == 4) {
                    llOtherWork.setVisibility(View.VISIBLE);
                } else {
                    llOtherWork.setVisibility(View.GONE);
                }
                String hint = "输入其他工作内容......";
                if (i == 3) {
                    hint = "输入会员姓名......";
                }
                etOtherWork.setHint(hint);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Booking day wheel: the stored offset counts from mFirstDayStartTime, so 10 means the
        // passed-in day.
        wvDate.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mDayOffSet = selectedIndex - 2;
            }
        });

        // Booking time wheel: the stored offset is added to mStartHalfHour in
        // addScheduleToService.
        wvTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mHalfHourOffSet = selectedIndex - 2;
            }
        });
    }

    /**
     * Fills every wheel with labels and preselects the booking wheels; switchDay(false) makes the
     * timed rest layout the default.
     */
    private void bindData() {
        switchDay(false);

        mTodayStartTime = DateUtils.getTodayStartTimeMillis();
        List<String> dayList = new ArrayList<>();
        // Thirty day labels starting today feed both rest date wheels, so mDateOffSet 0 is today.
        for (int i = 0; i < 30; i++) {
            long date = mTodayStartTime + i * 24L * 60 * 60 * 1000;
            dayList.add(DateUtils.formatDate(date, "MM月dd日"));
        }
        wvDayOn.setItems(dayList);
        wvDayOffDate.setItems(dayList);

        List<String> list = new ArrayList<>();
        // Forty-eight labels, 00:00 to 23:30, so a wheel position equals a half-hour slot.
        for (int i = 0; i < 48; i++) {
            long halfHour = mTodayStartTime + i * 30 * 60 * 1000;
            list.add(DateUtils.formatDate(halfHour, "HH:mm"));
        }
        wvDayOffStartTime.setItems(list);

        // Labels must keep the order used by the switch in addDayOffDataToService.
        List<String> durationList = new ArrayList<>();
        Collections.addAll(durationList, new String[]{"0.5小时", "1小时", "2小时", "3小时", "4小时"});
        wvDayOffDuration.setItems(durationList);

        List<String> dateList = new ArrayList<>();
        String tryDate;
        // Twenty-one days from ten days before to ten days after the passed-in day; the label
        // shows "今天" for today and the weekday otherwise.
        for (int i = 0; i < 21; i++) {
            long dayStartTime = mFirstDayStartTime + i * 24 * 60 * 60 * 1000;
            tryDate = DateUtils.formatDate(dayStartTime, "MM月dd日");
            dateList.add(tryDate + " " + (tryDate.equals(mTodayDate) ? "今天" : DateUtils.getWeek(mFirstDayStartTime + i * 24 * 60 * 60 * 1000)));
        }
        wvDate.setOffset(2);
        wvDate.setItems(dateList);

        List<String> timeList = new ArrayList<>();
        // Slots run from mStartHalfHour to mEndHalfHour - 2; with defaults 0 and 47 that is 46
        // labels, 00:00 to 22:30.
        for (int i = mStartHalfHour; i <= mEndHalfHour - 2; i++) {
            timeList.add(DateUtils.formatDate(mFirstDayStartTime + i * 30 * 60 * 1000, "HH:mm"));
        }
        wvTime.setOffset(2);
        wvTime.setItems(timeList);

        // The selection uses the same label format as the list so setSelectionByItem can match it.
        String date = DateUtils.formatDate(mItem.startTime, "MM月dd日");
        String selectDate = date + " " + (date.equals(mTodayDate) ? "今天" : DateUtils.getWeek(mItem.startTime));
        wvDate.setSelectionByItem(selectDate);
        wvTime.setSelectionByItem(DateUtils.formatDate(mItem.startTime, "HH:mm"));
    }

    /**
     * Takes the member returned by the picker and shows the best available name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { // -1
            if (requestCode == REQUEST_CODE_PICK_STUDENT) {
                ItemVipUser result = (ItemVipUser) data.getSerializableExtra(INTENT_ITEM);
                // A null result keeps any earlier choice in mItem.student.
                if (result != null) {
                    mItem.student = result;
                }
                // Shows realName first, then nickname, then an empty label.
                if (!TextUtils.isEmpty(mItem.student.realName)) {
                    tvStudent.setText(mItem.student.realName);
                } else if (!TextUtils.isEmpty(mItem.student.nickname)) {
                    tvStudent.setText(mItem.student.nickname);
                } else {
                    tvStudent.setText("");
                }
                // Set even when the name is empty, so any returned result enables booking saves.
                isSelectedStudent = true;
            }
        }
    }

    /**
     * Shows the member and booking time rows for "添加预约", and the whole-day switch, date wheels and
     * text row for other types.
     */
    private void refreshLayout() {
        if (workType.equals("添加预约")) {
            layWholeDay.setVisibility(View.GONE);
            vWholeDayLine.setVisibility(View.GONE);
            vWholeDayLine.setVisibility(View.GONE);
            layDayOn.setVisibility(View.GONE);
            layDayOff.setVisibility(View.GONE);
            vScheduleAddLine.setVisibility(View.GONE);
            llOtherWork.setVisibility(View.GONE);
            layReservationTime.setVisibility(View.VISIBLE);
            vReservationTimeLine.setVisibility(View.VISIBLE);
            vReservationTimeDivider.setVisibility(View.VISIBLE);
            layScheduleAddStudent.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.GONE);
        } else {
            layWholeDay.setVisibility(View.VISIBLE);
            vWholeDayLine.setVisibility(View.VISIBLE);
            vWholeDayLine.setVisibility(View.VISIBLE);
            layDayOn.setVisibility(View.VISIBLE);
            layDayOff.setVisibility(View.VISIBLE);
            vScheduleAddLine.setVisibility(View.VISIBLE);
            llOtherWork.setVisibility(View.VISIBLE);
            layReservationTime.setVisibility(View.GONE);
            vReservationTimeLine.setVisibility(View.GONE);
            vReservationTimeDivider.setVisibility(View.GONE);
            layScheduleAddStudent.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);

            // Within the non-booking views, the whole-day flag picks which date wheel group is
            // visible.
            layDayOn.setVisibility(mIsDayOn ? View.VISIBLE : View.GONE);
            layDayOff.setVisibility(mIsDayOn ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Records the flag, swaps the switch icon and toggles the two date wheel groups.
     */
    private void switchDay(boolean isDayOn) {
        mIsDayOn = isDayOn;
        ivSwitch.setImageResource(mIsDayOn ? R.drawable.ic_manage_class_switch_on : R.drawable.ic_manage_class_switch_off);
        layDayOn.setVisibility(mIsDayOn ? View.VISIBLE : View.GONE);
        layDayOff.setVisibility(mIsDayOn ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends a whole-day block for the day at mDateOffSet, with workType as its content.
     */
    private void addDayOnDataToService(String workType) {
        dialogWait.show();
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();

        // Times are sent in seconds; mDateOffSet 2 sends the midnight two days after today.
        long dayStartTime = mTodayStartTime + mDateOffSet * 24L * 60 * 60 * 1000;
        map.put("dayFromTime", String.valueOf(dayStartTime / 1000));
        map.put("content", workType);

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/add-all-day-rest", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(response);
                    // cn == 0 closes the screen; the server message is shown in either case, and a
                    // parse error shows the network toast.
                    if (item.cn == 0) {
                        finish();
                    }
                    ToastUtils.show(item.message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_network_error);
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(R.string.toast_network_error);
                dialogWait.dismiss();
            }
        });
    }

    /**
     * Sends a timed block starting at the chosen day and half hour, with its length in seconds.
     */
    private void addDayOffDataToService(String workType) {
        dialogWait.show();
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();

        long dayOffSetTime = mTodayStartTime + mDateOffSet * 24L * 60 * 60 * 1000;
        // Example: mDateOffSet 1 and mHalfHour 28 give tomorrow's midnight plus 14 hours, sent as
        // seconds.
        long halfHourTime = mHalfHour * 30L * 60 * 1000;
        map.put("dayFromTime", String.valueOf((dayOffSetTime + halfHourTime) / 1000));
        map.put("content", workType);

        long durationRestTime;
        // Positions follow the duration labels; position 2 sends 7200 seconds, and a position
        // outside 0 to 4 sends 0.
        switch (mDurationPosition) {
            case 0: // 0.5小时
                durationRestTime = 30 * 60 * 1000;
                break;
            case 1: // 1小时
                durationRestTime = 1 * 60 * 60 * 1000;
                break;
            case 2: // 2小时
                durationRestTime = 2 * 60 * 60 * 1000;
                break;
            case 3: // 3小时
                durationRestTime = 3 * 60 * 60 * 1000;
                break;
            case 4: // 4小时
                durationRestTime = 4 * 60 * 60 * 1000;
                break;
            default:
                durationRestTime = 0;
                break;
        }
        map.put("durationTime", String.valueOf(durationRestTime / 1000));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/add-rest", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(response);
                    if (item.cn == 0) {
                        finish();
                    }
                    ToastUtils.show(item.message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_network_error);
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(R.string.toast_network_error);
                dialogWait.dismiss();
            }
        });
    }

    /**
     * Books the chosen member at the time picked on the booking wheels and, on success, messages
     * the member.
     */
    private void addScheduleToService() {
        if (!isSelectedStudent) {
            ToastUtils.show("请选择学员");
            return;
        }
        dialogWait.show();
        // Example: mDayOffSet 10 with mStartHalfHour 16 and mHalfHourOffSet 2 gives the passed-in
        // day plus 18 half hours, 09:00.
        long startTimeItem = mFirstDayStartTime + mDayOffSet * 24L * 60 * 60 * 1000 + (mStartHalfHour + mHalfHourOffSet) * 30L * 60 * 1000;
        mItem.startTime = startTimeItem;

        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        map.put("vipUserId", "" + mItem.student.vipUserId);
        map.put("dayFromTime", String.valueOf(mItem.startTime / 1000));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/add-schedule", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase result = ItemResponseBase.parserBaseResponse(response);
                    ToastUtils.show(result.message);
                    if (result.cn == 0) {
                        String time = DateUtils.getStringByFormat(mItem.startTime, "yyyy-MM-dd HH:mm");
                        // The chat message goes to student.id, while the request above uses
                        // vipUserId; it is sent only when cn == 0, before finishing.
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
                ToastUtils.show(R.string.toast_network_error);
            }
        });
    }

    /**
     * Routes clicks; a save either books a member or, for other types, checks and builds the block
     * content before choosing the whole-day or timed request.
     */
    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        } else if (v == tvSave) {
            if (workType.equals("添加预约")) {
                addScheduleToService();
            } else {
                // "休息" and "开会" keep their fixed text; any other type reads the trimmed text box
                // again.
                if(workType.equals("休息")||workType.equals("开会")){

                }else {
                    workType = etOtherWork.getText().toString().trim();
                }

                // Empty content stops the save with a toast and sends nothing.
                if(workType.equals("")){
                    ToastUtils.show("请填写完整");
                }else {
                    // Position 3 sends its text prefixed with "体测|".
                    if(currentSelect==3) {
                        workType = "体测" + "|" + workType;
                    }

                    if (mIsDayOn) {
                        // 全天休息
                        addDayOnDataToService(workType);
                    } else {
                        // 时段休息
                        addDayOffDataToService(workType);
                    }
                }
            }
        } else if (v == ivSwitch) {
            switchDay(!mIsDayOn);
        } else if (v == layScheduleAddStudent) {
            ActivityScheduleAddChooseMember.redirectToActivityForResult(mActivity, REQUEST_CODE_PICK_STUDENT);
        } else if (v == tvConfirm) {
            addScheduleToService();
        }
    }


    /**
     * Whole-day date wheel: the stored value is an offset from today.
     */
    class OnDayOnWheelViewListener extends WheelView.OnWheelViewListener {
        @Override
        public void onSelected(int selectedIndex, String item) {
            mDateOffSet = selectedIndex - 2;
        }
    }

    /**
     * Timed date wheel: it writes the same field as the whole-day wheel.
     */
    class OnDayOffDateWheelViewListener extends WheelView.OnWheelViewListener {
        @Override
        public void onSelected(int selectedIndex, String item) {
            mDateOffSet = selectedIndex - 2;
        }
    }

    /**
     * Timed start wheel: the stored value is a half-hour slot from midnight.
     */
    class OnDayOffStartTimeWheelViewListener extends WheelView.OnWheelViewListener {
        @Override
        public void onSelected(int selectedIndex, String item) {
            mHalfHour = selectedIndex - 2;
        }
    }

    /**
     * Duration wheel: the stored value is a position in the duration label list.
     */
    class OnDayOffDurationWheelViewListener extends WheelView.OnWheelViewListener {
        @Override
        public void onSelected(int selectedIndex, String item) {
            mDurationPosition = selectedIndex - 2;
        }
    }
}
