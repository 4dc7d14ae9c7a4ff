/*
 * Shows one booking passed in through the intent and lets the coach confirm it, cancel it, move it
 * to another date and half-hour slot, edit its remark, and reach the student by chat or phone.
 * onCreate runs initVariable, initView, initListener and bindData in that order, because each step
 * reads fields the one before filled: first the intent values and mItem, then the views, then
 * their listeners and contents. mItem is the shared state: the refresh methods draw it,
 * onActivityResult replaces its student or remark, and the three server calls post its id and
 * close the screen once the response code cn is 0. The time picker turns two wheel positions into
 * a new start time through mFirstDayStartTime, mStartHalfHour and the two offset fields.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.chat.utils.EaseSendMsgUtils;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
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

public class ActivityScheduleEdit extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for screens started from here; onActivityResult matches results against them,
     * and the remark code is passed to the remark screen.
     */
    private final int REQUEST_CODE_PICK_STUDENT = 4;
    private final int REQUEST_CODE_EDIT_REMARK = 6;
    private View layBack, layRecord, layStudentDetail, layChat, layCall, layTime, layRemark, layCourse;
    private View tvConfirm, tvCancel;
    private View ivMemberFlag;
    private ImageView ivAvatar;
    private TextView tvStatus, tvName, tvTime, tvRemark, tvCourse;
    private LinearLayout layTags;
    private ItemScheduleRow mItem;
    private WheelView wvTimePickerDate, wvTimePickerTime;
    private View tvTimePickerCancel, tvTimePickerConfirm;
    private Dialog dialogWait, dialogTimePicker;
    /**
     * Half-hour indexes within a day, where 0 is 00:00 and 47 is 23:30; they bound the rows of the
     * time wheel, so 16 would make its first row 08:00.
     */
    private int mStartHalfHour, mEndHalfHour;
    private long mFirstDayStartTime;//时间选择中第一天（预约日前10天）的开始时间
    /**
     * The latest wheel positions minus the two padding slots. They stay 0 until a wheel reports a
     * selection, and the picker's confirm handler reads whatever value they hold at that moment.
     */
    private int mDayOffSet, mHalfHourOffSet;
    private Activity mActivity;
    private RequestQueue mQueue;
    public static final String INTENT_START_HALF_HOUR = "intent_start_half_hour";
    public static final String INTENT_END_HALF_HOUR = "intent_end_half_hour";
    public static final String INTENT_ITEM = "intent_item";

    /**
     * The item must survive the Serializable extra, since initVariable reads it back with
     * getSerializableExtra. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
     */
    public static void redirectToActivityEdit(Context context, ItemScheduleRow item, int startHalfHour, int endHalfHour) {
        Intent intent = new Intent(context, ActivityScheduleEdit.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_ITEM, item);
        intent.putExtra(INTENT_START_HALF_HOUR, startHalfHour);
        intent.putExtra(INTENT_END_HALF_HOUR, endHalfHour);
        context.startActivity(intent);
    }


    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (resCode != RESULT_OK) {
            return;
        }
        switch (reqCode) {
            case REQUEST_CODE_PICK_STUDENT:
                // A missing student keeps the current one, but the student views are still
                // redrawn.
                ItemVipUser vipUser = (ItemVipUser) data.getSerializableExtra("intent_item");
                if (vipUser != null) {
                    mItem.student = vipUser;
                }
                refreshStudent();
                break;
            case REQUEST_CODE_EDIT_REMARK:
                // The remark is stored and shown exactly as returned, even if it is empty.
                mItem.remark = data.getStringExtra("intent_remark");
                tvRemark.setText(mItem.remark);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_edit);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // When the extras are absent the slot range defaults to the whole day, 0 to 47.
        mStartHalfHour = getIntent().getIntExtra(INTENT_START_HALF_HOUR, 0);
        mEndHalfHour = getIntent().getIntExtra(INTENT_END_HALF_HOUR, 47);
        mItem = (ItemScheduleRow) getIntent().getSerializableExtra(INTENT_ITEM);
        // 864000000 ms is 10 × 86,400,000. For a booking on day D at 14:00, this gives day D−10 at
        // 00:00, and bindData's 21 dates then run from D−10 to D+10 with D at index 10.
        mFirstDayStartTime = DateUtils.getDayStartTimeMillis(mItem.startTime) - 864000000L;
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        ivAvatar = (ImageView) findViewById(R.id.iv_schedule_edit_avatar);
        ivMemberFlag = findViewById(R.id.iv_schedule_edit_is_member);
        tvName = (TextView) findViewById(R.id.tv_schedule_edit_name);
        layTags = (LinearLayout) findViewById(R.id.lay_schedule_edit_tags);
        layRecord = findViewById(R.id.lay_schedule_edit_record);
        layStudentDetail = findViewById(R.id.lay_schedule_edit_student_detail);
        layChat = findViewById(R.id.lay_schedule_edit_chat);
        layCall = findViewById(R.id.lay_schedule_edit_call);
        tvStatus = (TextView) findViewById(R.id.tv_schedule_edit_status);
        layTime = findViewById(R.id.lay_schedule_edit_time);
        tvTime = (TextView) findViewById(R.id.tv_schedule_edit_time);
        layRemark = findViewById(R.id.lay_schedule_edit_remark);
        tvRemark = (TextView) findViewById(R.id.tv_schedule_edit_remark);
        layCourse = findViewById(R.id.lay_schedule_edit_course);
        tvCourse = (TextView) findViewById(R.id.tv_schedule_edit_course);
        // refreshViewByStatus runs later in bindData and enables this row again for the Confirming
        // and Confirmed states.
        layCourse.setEnabled(false);//课程暂不支持修改
        tvConfirm = findViewById(R.id.tv_schedule_edit_confirm);
        tvCancel = findViewById(R.id.tv_schedule_edit_cancel);
        // One wait dialog is shared by the confirm, cancel and reschedule requests; each shows it
        // before posting and dismisses it in both callbacks.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
        // The picker dialog is built once here and reused each time the time row is tapped.
        initTimePickerDialog();
    }

    /**
     * 初始化时间设置弹框
     */
    private void initTimePickerDialog() {
        dialogTimePicker = new Dialog(mActivity, R.style.CustomDialog);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_schedule_edit_time_picker, null);
        tvTimePickerCancel = contentView.findViewById(R.id.tv_schedule_edit_time_picker_cancel);
        tvTimePickerConfirm = contentView.findViewById(R.id.tv_schedule_edit_time_picker_confirm);
        wvTimePickerDate = (WheelView) contentView.findViewById(R.id.wv_schedule_edit_time_picker_date);
        wvTimePickerTime = (WheelView) contentView.findViewById(R.id.wv_schedule_edit_time_picker_time);
        tvTimePickerCancel.setOnClickListener(this);
        tvTimePickerConfirm.setOnClickListener(this);
        wvTimePickerDate.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Subtracting 2 matches setOffset(2) in bindData, so that mDayOffSet counts days
                // from mFirstDayStartTime.
                mDayOffSet = selectedIndex - 2;
            }
        });
        wvTimePickerTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Subtracting 2 likewise makes mHalfHourOffSet count rows from mStartHalfHour, not
                // half-hours from midnight.
                mHalfHourOffSet = selectedIndex - 2;
            }
        });
        dialogTimePicker.setContentView(contentView);
        Window window = dialogTimePicker.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The picker opens anchored to the bottom of the screen, at full width and only as tall as
        // its content.
        window.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.CustomShareDialogAnimation);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layRecord.setOnClickListener(this);
        layStudentDetail.setOnClickListener(this);
        layChat.setOnClickListener(this);
        layCall.setOnClickListener(this);
        layTime.setOnClickListener(this);
        layRemark.setOnClickListener(this);
        layCourse.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void bindData() {
        refreshViewByStatus();
        refreshStudent();
        refreshTime();
        // A coach card id of 0 means the booking has no card, so a no-card label is shown in place
        // of a title.
        if (mItem.coachCard.id == 0) {
            tvCourse.setText("无卡");
        } else {
            tvCourse.setText(mItem.coachCard.title);
        }

        //初始化时间选择框
        List<String> dates = new ArrayList<>();
        // 21 dates: the ten days before the booking day, the day itself, and the ten days after.
        for (int i = 0; i < 21; i++) {
            String date = DateUtils.formatDate(mFirstDayStartTime + i * 86400000L, "MM月dd日");
            dates.add(date);
        }
        wvTimePickerDate.setOffset(2);
        wvTimePickerDate.setItems(dates);

        List<String> times = new ArrayList<>();
        // The last row is mEndHalfHour − 2. For example, with start 16 and end 44 the rows run
        // from 08:00 to 21:00, which leaves room for the one-hour session that refreshTime and
        // updateScheduleToService assume.
        for (int i = mStartHalfHour; i <= mEndHalfHour - 2; i++) {
            // mFirstDayStartTime is a midnight, so only the HH:mm of i half-hours past it matters
            // here; i = 18 gives 09:00.
            String time = DateUtils.formatDate(mFirstDayStartTime + 1800000 * i, "HH:mm");
            times.add(time);
        }
        wvTimePickerTime.setOffset(2);
        wvTimePickerTime.setItems(times);

        //备注
        if (TextUtils.isEmpty(mItem.remark)) {
            tvRemark.setText("暂无记录");
        } else {
            tvRemark.setText(mItem.remark);
        }
    }

    /**
     * 根据预约状态 刷新界面
     */
    private void refreshViewByStatus() {
        // Only a Confirming booking shows the confirm button. Cancel is visible in all four
        // states, and time editing is off only for Done. A type outside these four leaves the
        // views as the layout and initView set them.
        if (mItem.type == ItemScheduleRow.Type.Confirming) {
            tvStatus.setText("待确认");
            tvConfirm.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            layTime.setEnabled(true);
            layCourse.setEnabled(true);
        } else if (mItem.type == ItemScheduleRow.Type.Confirmed) {
            tvStatus.setText("已确认");
            tvConfirm.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            layTime.setEnabled(true);
            layCourse.setEnabled(true);
        } else if (mItem.type == ItemScheduleRow.Type.Done) {
            tvStatus.setText("已完成");
            tvConfirm.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            layTime.setEnabled(false);
            layCourse.setEnabled(false);
        } else if (mItem.type == ItemScheduleRow.Type.Over) {
            tvStatus.setText("已结束");
            tvConfirm.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            layTime.setEnabled(true);
            layCourse.setEnabled(false);
        }
    }

    /**
     * 根据学员信息 刷新界面
     */
    private void refreshStudent() {
        // Runs on bind and again after a student is picked, so every student view is set in each
        // branch here, not only on first display.
        ImageUtils.loadImage(mActivity, mItem.student.avatar, ivAvatar, R.drawable.default_img, false, null);
        if (!TextUtils.isEmpty(mItem.student.realName)) {
            tvName.setText(mItem.student.realName);
        } else if (!TextUtils.isEmpty(mItem.student.nickname)) {
            tvName.setText(mItem.student.nickname);
        } else {
            tvName.setText("");
        }
        //学员标签
        if (mItem.student.tags.size() == 0) {
            layTags.setVisibility(View.GONE);
        } else {
            layTags.setVisibility(View.VISIBLE);
            layTags.removeAllViews();
            for (int i = 0; i < mItem.student.tags.size(); i++) {
                addTag(mItem.student.tags.get(i));
            }
        }
        //是否为会员标志
        if (mItem.student.vipUserId != 0) {
            ivMemberFlag.setVisibility(View.VISIBLE);
            layStudentDetail.setEnabled(true);
        } else {
            ivMemberFlag.setVisibility(View.GONE);
            layStudentDetail.setEnabled(false);
        }
        if (mItem.student.id != 0) {
            layChat.setEnabled(true);
        } else {
            layChat.setEnabled(false);
        }
        if (!TextUtils.isEmpty(mItem.student.phone)) {
            layCall.setEnabled(true);
        } else {
            layCall.setEnabled(false);
        }
    }

    /**
     * The view is added before its params are read, so getLayoutParams returns the
     * LinearLayout.LayoutParams that the cast needs. Each tag gets 2.5dp side margins and 4dp side
     * padding.
     */
    private void addTag(String tagStr) {
        TextView tvTag = new TextView(mActivity);
        layTags.addView(tvTag, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvTag.setBackgroundResource(R.drawable.shape_schedule_edit_tag);
        tvTag.setText(tagStr);
        tvTag.setGravity(Gravity.CENTER_VERTICAL);
        tvTag.setTextColor(Color.parseColor("#808080"));
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvTag.getLayoutParams();
        int margin = ScreenUtils.dip2px(mActivity, 2.5f);
        layoutParams.setMargins(margin, 0, margin, 0);
        int padding = ScreenUtils.dip2px(mActivity, 4);
        tvTag.setPadding(padding, 0, padding, 0);
    }

    /**
     * 显示时间
     */
    private void refreshTime() {
        // The end time is always shown as start + 3,600,000 ms, one hour later, and is never read
        // from the item.
        String dateStr = DateUtils.formatDate(mItem.startTime, "MM月dd日 HH:mm") + "-" + DateUtils.formatDate(mItem.startTime + 3600000, "HH:mm");
        tvTime.setText(dateStr);
    }

    /**
     * 确认预约
     */
    private void confirmScheduleToService() {
        dialogWait.show();
        // Disabling confirm blocks repeat taps while the request runs; both callbacks enable it
        // again.
        tvConfirm.setEnabled(false);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", String.valueOf(mItem.id));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/confirm-schedule", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                tvConfirm.setEnabled(true);
                try {
                    ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(response);
                    ToastUtils.show(baseResponse.message);
                    // cn 0 marks success; the server message is toasted either way, but only
                    // success notifies the student and closes the screen.
                    if (baseResponse.cn == 0) {
                        //发送聊天消息
                        String time = DateUtils.formatDate(mItem.startTime, "yyyy-MM-dd HH:mm");
                        // The student is told by chat message, addressed by student id, before the
                        // screen finishes.
                        EaseSendMsgUtils.sendMessage(mItem.student.id + "", "我确认了您 " + time + " 的私课预约,请记得准时上课哦~", "order");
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

    /**
     * 弹出取消设置弹框
     */
    private void showCancelScheduleDialog() {
        // Only the dialog's confirm button sends the cancel request; dismissing it does nothing.
        DialogUtils.createConfirmDialogHasDividerLine(mActivity, "取消预约", "确认取消此预约?", "不取消", "取消预约", new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                cancelScheduleToService();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * 取消预约
     */
    private void cancelScheduleToService() {
        dialogWait.show();
        tvCancel.setEnabled(false);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", String.valueOf(mItem.id));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/cancel-schedule", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                tvCancel.setEnabled(true);
                try {
                    ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(response);
                    if (baseResponse.cn == 0) {
                        //发送聊天消息
                        String starTime = DateUtils.getStringByFormat(mItem.startTime, "yyyy-MM-dd HH:mm");
                        EaseSendMsgUtils.sendMessage(mItem.student.id + "", "我取消了您 " + starTime + " 的私课预约。", "order");
                        finish();
                    }
                    // finish() does not end this method, so the server message is toasted after
                    // success too.
                    ToastUtils.show(baseResponse.message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_network_error);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                tvCancel.setEnabled(true);
                ToastUtils.show(R.string.toast_network_error);
            }
        });
    }

    /**
     * 显示时间选择弹框
     */
    private void showTimePickerDialog() {
        // The dialog is shown first, then both wheels are moved to the strings matching the
        // booking's current date and time, in the same formats bindData used to build the rows.
        dialogTimePicker.show();
        wvTimePickerDate.setSelectionByItem(DateUtils.formatDate(mItem.startTime, "MM月dd日"));
        wvTimePickerTime.setSelectionByItem(DateUtils.formatDate(mItem.startTime, "HH:mm"));
    }


    /**
     * 更改时间
     *
     * @param dayFromTime 开始时间
     */
    private void updateScheduleToService(final long dayFromTime) {
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", String.valueOf(mItem.id));
        // The server receives the new start in seconds, while the app keeps milliseconds.
        params.put("dayFromTime", String.valueOf(dayFromTime / 1000));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/coach-update-schedule", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                tvCancel.setEnabled(true);
                try {
                    ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(response);
                    if (baseResponse.cn == 0) {
                        // mItem is rebuilt from the response with a one-hour span starting at the
                        // chosen time, so the chat message below quotes the new start.
                        mItem = ItemScheduleRow.parserRow(baseResponse.data, dayFromTime, dayFromTime + 3600000);
                        //发送聊天消息
                        String time = DateUtils.formatDate(mItem.startTime, "yyyy-MM-dd HH:mm");
                        EaseSendMsgUtils.sendMessage(mItem.student.id + "", "我将您的私课预约时间改为了 " + time + " ,请记得准时上课哦~", "order");
                        finish();
                    }
                    ToastUtils.show(baseResponse.message);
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

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the fields set in initView and
        // initTimePickerDialog, so any view that uses this listener must be stored in one of those
        // fields.
        if (v == layBack) {
            finish();
        } else if (v == layStudentDetail) {
            // The member id is passed, not the student id; this row is enabled only when that id
            // is non-zero.
            ActivityCoachToStudentDetail.redirectToActivity(mActivity, mItem.student.vipUserId, 0);
        } else if (v == layRecord) {
        } else if (v == layChat) {
            ActivityChat.redirectToActivitySingleChat(mActivity, String.valueOf(mItem.student.id));
        } else if (v == layCall) {
            String phone = mItem.student.phone;
            Intent intent = new Intent();
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } else if (v == layTime) {
            showTimePickerDialog();
        } else if (v == layRemark) {
            // The remark screen gets the booking id and current remark, and its result comes back
            // through onActivityResult under REQUEST_CODE_EDIT_REMARK.
            ActivityScheduleEditRemark.redirectToActivity(mActivity, mItem.id, mItem.remark, REQUEST_CODE_EDIT_REMARK);
        } else if (v == layCourse) {
        } else if (v == tvConfirm) {
            confirmScheduleToService();
        } else if (v == tvCancel) {
            showCancelScheduleDialog();
        }
        //时间选择弹框
        else if (v == tvTimePickerCancel) {
            dialogTimePicker.dismiss();
        } else if (v == tvTimePickerConfirm) {
            dialogTimePicker.dismiss();
            // The wheel row is turned back into a half-hour of the day. With mStartHalfHour 16 and
            // the third row picked (offset 2), this gives 18 × 1,800,000 ms, which is 09:00.
            long offSet = (mStartHalfHour + mHalfHourOffSet) * 1800L * 1000L;
            // A day offset of 10 lands on the original booking day, so the result is that day at
            // 09:00. The L suffixes keep the products in long arithmetic.
            long time = mFirstDayStartTime + mDayOffSet * 24L * 3600L * 1000L + offSet;
            updateScheduleToService(time);
        }
    }
}
