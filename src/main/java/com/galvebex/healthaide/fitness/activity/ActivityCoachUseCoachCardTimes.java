/*
 * Shows a coach a QR code that students and, depending on the check type, a receptionist scan to
 * confirm a personal-training card session. onCreate loads the code, club name and check type from
 * the server, and the rotating refresh icon runs while the request is in flight. From onResume
 * until onStop, a Handler polls the status endpoint every 3 seconds and updates the student and
 * receptionist panels. Network callbacks only post message codes, and all view updates happen in
 * handleMessage. finish() is overridden so that leaving halfway through a two-party check asks for
 * confirmation first.
 */
package com.galvebex.healthaide.fitness.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.zxing.WriterException;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.zbar.lib.encode.EncodingHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State moves through mType (the check type from the server) and mStatus (confirmation progress
 * from polling), and refreshBaseStatus, refreshPushStatus and finish all branch on these two
 * fields.
 */
public class ActivityCoachUseCoachCardTimes extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    private RequestQueue mQueue;

    private View layBack;
    private View layCode;
    private TextView tvClubName;
    private ImageView ivCode;
    private ImageView ivSuccess;
    private ImageView ivRefresh;
    private TextView tvTips;
    private TextView tvStatus;
    private View layWait;
    private TextView tvWait;
    private View layStudent;
    private ImageView ivStudent;
    private TextView tvStudent;
    private TextView tvCardName;
    private View layReceptionist;
    private ImageView ivReceptionist;
    private TextView tvReceptionist;

    private ObjectAnimator mRefreshAnim;

    /**
     * Gates rescheduling in sendGetPushMessage, so a poll response that arrives after onStop does
     * not restart the loop.
     */
    private boolean mPollActive;

    /**
     * The confirmation code from the initial load, sent with every status poll; polling skips the
     * request while it is empty.
     */
    private String mCode;
    private String mClubName;
    private String mCodeUrl;
    /**
     * The check type: 2 waits for the student only, and 3 waits for the student and the
     * receptionist; other values leave the wait text and tips unset.
     */
    private int mType;

    /**
     * 0 means nothing has been confirmed, 1 means the student has confirmed, and 2 means
     * receptionist info was present in the last poll.
     */
    private int mStatus;
    private String mStudentName;
    private String mStudentAvatar;
    private String mCardName;
    private String mReceptionistName;
    private String mReceptionistAvatar;

    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityCoachUseCoachCardTimes.class);
        // NEW_TASK lets callers start this screen from a non-Activity context such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_use_coach_card_times);
        initVariable();
        initView();
        initListener();
        // Starts the initial load; polling begins separately in onResume.
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 开始获取通知信息
        mPollActive = true;
        // Polls at once rather than after the 3-second delay; if mCode has not loaded yet, the
        // poll just reschedules itself.
        mHandler.sendEmptyMessage(MSG_GET_PUSH_MESSAGE);
    }

    @Override
    protected void onStop() {
        mPollActive = false;
        // Drops any queued poll so none fires while stopped; onResume restarts the loop.
        mHandler.removeMessages(MSG_GET_PUSH_MESSAGE);
        super.onStop();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        layCode = findViewById(R.id.lay_use_times_code);
        tvClubName = (TextView) findViewById(R.id.tv_use_times_club_name);
        ivCode = (ImageView) findViewById(R.id.iv_use_times_code);
        ivSuccess = (ImageView) findViewById(R.id.iv_use_times_success);
        ivRefresh = (ImageView) findViewById(R.id.iv_use_times_refresh);
        tvTips = (TextView) findViewById(R.id.tv_use_times_tips);
        tvStatus = (TextView) findViewById(R.id.tv_use_times_status);
        // The status text only becomes clickable, as a retry button, after a failed load in
        // stopRefreshAnim.
        tvStatus.setEnabled(false);

        layWait = findViewById(R.id.lay_use_times_wait);
        tvWait = (TextView) findViewById(R.id.tv_use_times_wait);

        layStudent = findViewById(R.id.lay_use_times_student);
        ivStudent = (ImageView) findViewById(R.id.iv_use_times_student);
        tvStudent = (TextView) findViewById(R.id.tv_use_times_student);
        tvCardName = (TextView) findViewById(R.id.tv_use_times_card_name);

        layReceptionist = findViewById(R.id.lay_use_times_receptionist);
        ivReceptionist = (ImageView) findViewById(R.id.iv_use_times_receptionist);
        tvReceptionist = (TextView) findViewById(R.id.tv_use_times_receptionist);

        // Makes the code area a square-ish box: for example, a 1080 px wide screen at density 3
        // gives 1080 - 120 = 960 px tall.
        layCode.getLayoutParams().height = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 40);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        tvStatus.setOnClickListener(this);
    }

    private void bindData() {
        getDataFromService();
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromService() {
        // Must run before stopRefreshAnim, which calls end() on the animator that is created here.
        startRefreshAnim();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "page/ThirdConform/personalTrainerCardCoachAPI", null,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            // cn == 0 is taken as success; any other value, or any parse
                            // exception, falls through to the failure message below.
                            if (base.cn == 0) {
                                parserData(base.data);
                                mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached on a non-zero cn or a caught exception, so the screen shows the
                        // tap-to-retry state.
                        mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                    }
                });
    }

    /**
     * Plain message codes that let network callbacks hand work to mHandler's thread, where the
     * views are touched.
     */
    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_PUSH_MESSAGE = 1003;
    private final int MSG_GET_PUSH_DATA_SUCCESS = 1004;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // The QR bitmap and texts are filled before the code view is made visible in
                    // stopRefreshAnim(true).
                    refreshBaseStatus();
                    stopRefreshAnim(true);
                    break;

                case MSG_GET_DATA_FAIL:
                    stopRefreshAnim(false);
                    break;

                case MSG_GET_PUSH_MESSAGE:
                    getPushMessageFromService();
                    break;

                case MSG_GET_PUSH_DATA_SUCCESS:
                    refreshPushStatus();
                    break;
            }
        }
    };

    /**
     * 刷新基础状态
     */
    private void refreshBaseStatus() {
        layWait.setVisibility(View.VISIBLE);
        tvClubName.setText(mClubName);
        try {
            // The QR side is half the screen width, for example 540 px on a 1080 px screen; an
            // encoding failure leaves the previous image in place.
            Bitmap mBitmap = EncodingHandler.createQRCode(mCodeUrl, ScreenUtils.getScreenWidth(mActivity) / 2);
            ivCode.setImageBitmap(mBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (mType == 2) {
            SpannableStringBuilder style = new SpannableStringBuilder("正在等待 学员 确认...");
            // Index 5 to 7 covers the two characters after "正在等待 " (indices 0 to 3 plus the space
            // at 4), which are colored blue.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#0079ff")), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvWait.setText(style);
            tvTips.setText("请出示二维码给学员确认\n健身助手扫一扫即可完成");
        } else if (mType == 3) {
            SpannableStringBuilder style = new SpannableStringBuilder("正在等待 学员 和 前台 确认...");
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#0079ff")), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Second span: after "学员" (5 to 6), a space, "和" (8) and a space, the next word sits
            // at 10 to 11.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#0079ff")), 10, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvWait.setText(style);
            tvTips.setText("请出示二维码给学员和前台确认\n健身助手扫一扫即可完成");
        }
        // Hides both confirmation panels so a reload starts again from the waiting state.
        layStudent.setVisibility(View.GONE);
        layReceptionist.setVisibility(View.GONE);
    }

    /**
     * 开始刷新动画
     */
    private void startRefreshAnim() {
        ivSuccess.setVisibility(View.GONE);
        ivCode.setVisibility(View.GONE);
        ivRefresh.setVisibility(View.VISIBLE);
        ivRefresh.setEnabled(false);
        tvTips.setVisibility(View.GONE);
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText("正在获取数据...");
        tvStatus.setEnabled(false);

        // The animator is built once and reused: a linear 360-degree turn every 1500 ms, repeated
        // without end until stopRefreshAnim.
        if (mRefreshAnim == null) {
            mRefreshAnim = ObjectAnimator.ofFloat(ivRefresh, "rotation", 0F, 360F).setDuration(1500);
            mRefreshAnim.setInterpolator(new LinearInterpolator());
            mRefreshAnim.setRepeatMode(ValueAnimator.RESTART);
            mRefreshAnim.setRepeatCount(ValueAnimator.INFINITE);
        }
        mRefreshAnim.start();
    }

    /**
     * 结束刷新动画
     */
    private void stopRefreshAnim(boolean hasData) {
        // end() jumps to the final value of 360 degrees, which looks the same as 0, so the icon
        // stops upright.
        mRefreshAnim.end();
        ivSuccess.setVisibility(View.GONE);
        if (hasData) {
            ivCode.setVisibility(View.VISIBLE);
            ivRefresh.setVisibility(View.GONE);
            ivRefresh.setEnabled(false);
            tvTips.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
            tvStatus.setEnabled(false);
        } else {
            ivCode.setVisibility(View.GONE);
            ivRefresh.setVisibility(View.VISIBLE);
            ivRefresh.setEnabled(true);
            tvTips.setVisibility(View.GONE);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setEnabled(true);
            tvStatus.setText("加载失败，请点击重试");
        }
    }

    /**
     * 解析数据
     */
    private void parserData(JSONObject data) throws JSONException, WriterException {
        mCode = JsonParserBase.getString(data, "conformCode");
        mCodeUrl = JsonParserBase.getString(data, "url");
        mClubName = JsonParserBase.getString(data, "clubName");
        // mType only affects texts and flow at 2 or 3; see refreshBaseStatus and
        // refreshPushStatus.
        mType = JsonParserBase.getInt(data, "checkType");
    }

    /**
     * 从服务器获取推送信息
     */
    private void getPushMessageFromService() {
        // While no code is loaded, skip the request but keep the 3-second loop alive.
        if (TextUtils.isEmpty(mCode)) {
            sendGetPushMessage();
            return;
        }
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("conformCode", mCode);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "page/ThirdConform/ptChkStatus", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            if (base.cn == 0) {
                                // Posts the UI update and then, just below, schedules the next
                                // poll, so polling continues after each response until onStop.
                                parserPushData(base.data.getJSONObject("status"));
                                mHandler.sendEmptyMessage(MSG_GET_PUSH_DATA_SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, a non-zero cn, or a JSONException alike, so a single
                        // bad response does not end polling.
                        sendGetPushMessage();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        sendGetPushMessage();
                    }
                });
    }

    /**
     * 解析数据
     *
     * @throws JSONException
     */
    private void parserPushData(JSONObject data) throws JSONException {
        // Reset on each poll, so mStatus reflects only the latest response.
        mStatus = 0;

        // 学员信息
        if (data.has("userInfo")) {
            mStatus = 1;
            JSONObject userInfo = data.getJSONObject("userInfo");
            mStudentName = JsonParserBase.getString(userInfo, "realname");
            mStudentAvatar = JsonParserBase.getString(userInfo, "headimg");
            JSONObject ptCard = JsonParserBase.getJSONObject(data, "PTCard");
            mCardName = JsonParserBase.getString(ptCard, "title");
        }
        // 前台信息
        if (data.has("receptionInfo")) {
            // Overrides the value 1 whenever receptionist info is present, even in the same
            // response as the student info.
            mStatus = 2;
            JSONObject receptionInfo = data.getJSONObject("receptionInfo");
            mReceptionistName = JsonParserBase.getString(receptionInfo, "realname");
            mReceptionistAvatar = JsonParserBase.getString(receptionInfo, "headimg");
        }

    }

    /**
     * 刷新推送后的状态
     */
    private void refreshPushStatus() {
        // Both 1 and 2 show the student panel, because 2 implies the student step is shown as
        // well.
        if (mStatus >= 1) {
            layWait.setVisibility(View.GONE);
            layStudent.setVisibility(View.VISIBLE);
            SpannableStringBuilder style = new SpannableStringBuilder("学员 " + mStudentName + " 已确认");
            // The name starts at index 3, after "学员" and a space; for a two-character name the
            // blue span runs from 3 to 5.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#0079ff")), 3, 3 + mStudentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvStudent.setText(style);
            tvCardName.setText(mCardName);
            ImageUtils.loadImage(mActivity, mStudentAvatar, ivStudent, R.drawable.default_student, false, null);
            // For type 2 the student's confirmation completes the session, so the QR code is
            // replaced by the success image.
            if (mType == 2) {
                ivCode.setVisibility(View.GONE);
                ivSuccess.setVisibility(View.VISIBLE);
            } else {
                layReceptionist.setVisibility(View.VISIBLE);
                // Type 3 with only the student confirmed: dim the receptionist panel to 60% and
                // keep waiting.
                if (mStatus == 1) {
                    layReceptionist.setAlpha(0.6F);
                    SpannableStringBuilder style1 = new SpannableStringBuilder("正在等待 前台 确认...");
                    style1.setSpan(new ForegroundColorSpan(Color.parseColor("#0079ff")), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvReceptionist.setText(style1);
                    // The hasMessages check in sendGetPushMessage keeps this call from adding a
                    // second poll beside the one onSuccess schedules.
                    sendGetPushMessage();
                } else {
                    ivCode.setVisibility(View.GONE);
                    ivSuccess.setVisibility(View.VISIBLE);
                    layReceptionist.setAlpha(1F);
                    SpannableStringBuilder style1 = new SpannableStringBuilder("前台 " + mReceptionistName + " 已确认");
                    style1.setSpan(new ForegroundColorSpan(Color.parseColor("#0079ff")), 3, 3 + mReceptionistName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvReceptionist.setText(style1);
                    ImageUtils.loadImage(mActivity, mReceptionistAvatar, ivReceptionist, R.drawable.default_student, false, null);
                }
            }
        } else {
            // Nothing has been confirmed yet, so keep polling.
            sendGetPushMessage();
        }
    }

    /**
     * 发送获取消息
     */
    private void sendGetPushMessage() {
        // Adds at most one pending poll, and none once onStop has cleared mPollActive.
        if (mPollActive && !mHandler.hasMessages(MSG_GET_PUSH_MESSAGE)) {
            mHandler.sendEmptyMessageDelayed(MSG_GET_PUSH_MESSAGE, 3000);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        } else if (v == tvStatus || v == ivRefresh) {
            getDataFromService();
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through the overridden finish so the back key gets the same quit check as the
        // title bar back button.
        finish();
    }

    @Override
    public void finish() {
        // Only type 3 with the student confirmed but not the receptionist asks first; every other
        // state closes at once.
        if (mStatus == 1 && mType == 3) {
            showQuitConfirmDialog();
        } else {
            super.finish();
        }
    }

    private Dialog dialogQuitConfirm;

    private void showQuitConfirmDialog() {
        // The dialog is built once and reused on later back presses.
        if (dialogQuitConfirm == null) {
            dialogQuitConfirm = DialogUtils.createConfirmDialogWithTitle(mActivity, "确认要放弃本次消课吗？",
                    "此时退出不会对学员进行消次,且已扫码的学员需要重新扫码才可消课",
                    "继续消课", "确认退出", new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            // Calls the superclass finish directly, because calling finish() here
                            // would reach the override and show the dialog again.
                            ActivityCoachUseCoachCardTimes.super.finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
        dialogQuitConfirm.show();
    }

}
