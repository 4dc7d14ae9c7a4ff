/*
 * Shows one gym member's or prospective customer's profile and follow-up record list, and lets
 * staff add records, change the focus level, tags and prospect type, bind or unbind staff, and
 * mark appointment visits. redirectToActivity packs the extras, and onCreate must then run
 * initVariable, initView, initListener and bindData in that order. bindData picks the server paths
 * from the detail type. Every onResume reloads the detail: the response is parsed into mItem and a
 * handler message triggers refreshHeaderView. Record submission goes through
 * sendRecordDataToServer, which reads the shared fields set by the switches and by onDateSet, then
 * resets them on success and reloads the page.
 */
package com.galvebex.healthaide.fitness.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.activity.ActivityImageViewer;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberToDo;
import com.galvebex.healthaide.fitness.model.ItemMemberDetail;
import com.galvebex.healthaide.fitness.model.ItemMemberDetailToGetContactRecord;
import com.galvebex.healthaide.fitness.model.ItemMemberExclusiveInMemberDetail;
import com.galvebex.healthaide.fitness.model.ItemMemberToDo;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.Potential;
import com.galvebex.healthaide.fitness.view.CustomRelativeLayout;
import com.galvebex.healthaide.fitness.view.PopWindowShowSmsTemplate;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 会员详情页面
 */
public class ActivityMemberDetail extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Detail types passed in by callers. bindData uses them to choose the server paths and which
     * header sections are visible: 101 is a maintained member, 102 a prospect, and 103 a prospect
     * opened from the coach side.
     */
    public static final int TYPE_MAINTENANCE = 101;
    public static final int TYPE_POTENTIAL = 102;
    public static final int TYPE_POTENTIAL_COACH = 103;
    /**
     * Preference key that the private-message click sets to true just before it opens the single
     * chat screen.
     */
    public static final String KEY_SEND_PRIVATE_MSG_IS_MEMBER_MAINTENANCE = "key_send_private_msg_is_member_maintenance";
    /**
     * Intent extra keys. They are written only by redirectToActivity and read back in
     * initVariable.
     */
    private static final String INTENT_USER_ID = "vipUserId";
    private static final String INTENT_TYPE_DETAIL = "detailType";
    private static final String INTENT_MEMBER_SHIP_ID = "memberShipId";
    private static final String INTENT_CONTEXT_TYPE_IS_CHAT = "contextTypeIsChat";
    /**
     * Sentinel used as the call-time extra when there is no call duration. bindData submits a
     * phone record on open only when the extra differs from this value.
     */
    private static final String KEY_NO_CALL_DURATION = "noCallduration";
    /**
     * 更新UI界面
     */
    private static final int MSG_REFRESH_UI = 100;
    /**
     * These label levels are also used as indexes into mTagDrawableResources, mTagTextColors and
     * mTagNames. The order 0 (not maintained), 1 (normal), 2 (high focus) must therefore match the
     * order of those arrays.
     */
    private static final int LABEL_VIP = 2;
    private static final int LABEL_NORMAL = 1;
    private static final int LABEL_NOT_VIP = 0;
    /**
     * Extra key for the call duration string. Its value becomes the content of a record submitted
     * from bindData.
     */
    private static final String INTENT_USER_CALL_TIME_DURATION = "callTime";
    /**
     * Dimmed background shown while the keyboard is up; tapping it hides the keyboard.
     */
    private View ryViewBg, backView, allMemberDetailView;
    private TextView tvTitle, tvSendPersonalMessage, tvUserName, tvBirthdayTag, tvAppUser,
            tvLastTime, tvSourceType, tvDueTo, tvTimeCard, tvTag, tvMemberTag, tvUserPhoneNum, tvNote,
            tvPotentialMemberBind, tvPotentialMemberBindingStatus, tvAddAppointmentTime,
            tvAddToDoTime, tvMemberBinding, tvMemberBindingStatus, tvAddPotentialMemberTime,
            tvPotentialType, tvTimeTagName;
    //会员绑定
    private LinearLayout lyMemberBinding;
    /**
     * Root of the slide-in panel holding the to-do and appointment switches.
     * setAddToDoTimeViewAnimation changes its height between 0 and 44dp.
     */
    private View memberBindingView, viewBelowFootLv, lyAddToDoTime;
    /**
     * Header sections whose visibility bindData sets by detail type. viewEmptyPage and
     * viewHeaderLastPart switch depending on whether records exist.
     */
    private View viewMemberPotentialEdit, viewPotentialMemberHas, viewMemberMaintenanceHas, viewMemberMaintenanceTag, viewHeaderLastPart, viewEmptyPage;
    private LinearLayout lyFocusTag, lyMemberTag, lyMemberExclusive, llSourceType, lyPotentialType;
    private RoundedImageView userHead;
    private ImageView ivTag, ivSendSms, ivCall, ivSetAddToDo, ivSetAddAppointment;
    /**
     * mUpdateTagDialog, mPotentialDialog and mAppointmentStatusDialog are rebuilt on each open by
     * their create methods, while mTagDialog is built once in initVariable. The setter callbacks
     * dismiss whichever instance is stored last.
     */
    private Dialog mWaitDialog, mUpdateTagDialog, mTagDialog, mPotentialDialog, mAppointmentStatusDialog;
    /**
     * 输入维护标签
     */
    private EditText etMemberTag;
    /**
     * Relative server paths set in bindData and appended to Constant.ROOT_URL. mInputFlowRecord
     * holds the follow-up text after the TextWatcher has stripped its newlines, and the save
     * button submits this value rather than the raw EditText.
     */
    private String mDetailUrl, mFocusLabelLevelUrl, mLabelLevelUrl, mAddRecordUrl, mInputFlowRecord;
    private FooterListView footerListView;
    private AdapterMemberToDo mAdapter;
    /**
     * mYear, mMonth and mDay hold the to-do date with a 1-based month, and the mAppointment fields
     * hold the appointment date the same way. mToDo and mAppointment are 0/1 flags sent as isTodo
     * and isAppointment. selectedPostion is the adapter row whose appointment status is being set.
     */
    private int mDetailType, mFocusValue, mUserId, mYear, mMonth, mDay, selectedPostion, mToDo = 0, mMemberShipId,
            mPotentialType, mAppointment = 0, mAppointmentYear, mAppointmentMonth, mAppointmentDay;
    /**
     * isCallBack and isSendSmsBack only choose the success toast of the next record submission and
     * are cleared after it. isAddToDo and isAddAppointment mirror the two switches.
     * isSoftInputShow is kept by the resize listener.
     */
    private boolean isContextFromChat, isCallBack, isSendSmsBack, isAddToDo, isSoftInputShow, isAddAppointment;
    private ItemMemberDetail mItem;
    private Activity mActivity;
    private RequestQueue mQueue;
    /**
     * These three arrays are parallel and indexed by label level, so entry i of each describes
     * level i.
     */
    private int[] mTagDrawableResources = new int[]{R.drawable.ic_member_ship_label_no_care, R.drawable.ic_member_ship_label_normal, R.drawable.ic_member_ship_label_vip};
    private String[] mTagNames = new String[]{"不维护", "普通", "高关注"};
    private int[] mTagTextColors = new int[]{Color.parseColor("#808080"), Color.parseColor("#808080"), Color.parseColor("#ffba00")};
    /**
     * Reused buffer that rejoins tag pieces with a full-width comma. It is cleared with
     * setLength(0) before each use.
     */
    private StringBuffer mTagBuffer;
    /**
     * mSaveRecordClickTime drives the 1500 ms save-button debounce. mCallTime records when the
     * dialer was opened, and onResume passes it to the call-log lookup.
     */
    private long mSaveRecordClickTime, mCallTime;
    /**
     * Set when the dialer is launched. The next onResume consumes it to offer writing the call
     * into a record.
     */
    private boolean mIsCall;
    private InputMethodManager inputManager;
    private EditText etFollowRecord;
    private Button btnSaveRecord;
    private CustomRelativeLayout customLayout;
    private View lyAddAppointment;
    /**
     * When false, setAddToDoTimeViewAnimation hides the panel at once instead of animating it. The
     * tag dialog sets it false so its keyboard does not expand the panel, and the keyboard-hidden
     * branch of the resize listener sets it back to true.
     */
    private boolean isShowWaitToDoView = true;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * refreshHeaderView runs on the UI thread even though loadDataFromServer only posts a message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    // mItem stays null when parsing yields nothing, and the refresh is skipped
                    // then.
                    if (mItem == null) {
                        return;
                    }
                    refreshHeaderView();
                    break;
            }
        }
    };
    /**
     * Either the KEY_NO_CALL_DURATION sentinel or a call duration that bindData submits as record
     * content.
     */
    private String mCallTimeDuration;


    /**
     * 跳转到会员详情页面
     *
     * @param context    需要打开该Activity的 Context
     * @param userId     该会员的 userId
     * @param detailType 详情类型
     *                   {@link #TYPE_MAINTENANCE} {@link #TYPE_POTENTIAL}
     */
    public static void redirectToActivity(Context context, int userId, int detailType, int memberShipId) {
        // Passes the sentinel so that opening the page does not submit a phone record.
        redirectToActivity(context, userId, detailType, memberShipId, KEY_NO_CALL_DURATION);
    }

    /**
     * Packs the ids, type and call time as extras. It also records whether the caller is the chat
     * screen, and bindData then hides the private-message button to avoid re-entering chat.
     */
    public static void redirectToActivity(Context context, int userId, int detailType, int memberShipId, String callTime) {
        Intent intent = new Intent(context, ActivityMemberDetail.class);
        intent.putExtra(INTENT_USER_ID, userId);
        intent.putExtra(INTENT_TYPE_DETAIL, detailType);
        intent.putExtra(INTENT_MEMBER_SHIP_ID, memberShipId);
        intent.putExtra(INTENT_USER_CALL_TIME_DURATION, callTime);
        if (context instanceof ActivityChat) {
            intent.putExtra(INTENT_CONTEXT_TYPE_IS_CHAT, true);
        } else {
            intent.putExtra(INTENT_CONTEXT_TYPE_IS_CHAT, false);
        }
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_member_ship_member_detail);

        // Order matters here. bindData needs the views, the adapter and mQueue, because it may
        // send a record right away, and initListener needs the views from initView.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first. So the wait dialog shown by bindData is
        // dismissed here, and coming back from the edit, chat or dialer screens refreshes the
        // data.
        loadDataFromServer();
        // The dialer was opened from this page, so the user is asked whether the call log may be
        // read into a maintenance record.
        if (mIsCall) {
            DialogUtils.createConfirmDialogHasDividerLine(mActivity, "提示", "健身助手将读取您的通话记录写入维护记录?", "拒绝", "允许", new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    performCodeWithPermission(new PermissionCallback() {
                        @Override
                        public void hasPermission() {
                            // Looks up a call to this member's phone from mCallTime onward. A
                            // record is sent only when a call is found, and its duration becomes
                            // the content.
                            ItemMemberDetailToGetContactRecord contactToday = ItemMemberDetailToGetContactRecord.getContactTime(mActivity, mItem.phone, mCallTime);
                            if (contactToday.userHasCall) {
                                String content = contactToday.callDuration + "";
                                // Builds a "year-month-day HH:mm:ss" string from the to-do date
                                // and the current time of day. The server only receives it as
                                // insertTime when mToDo is 1.
                                long time = DateUtils.stingIntoTimestamp(mYear + "-" + mMonth + "-" + mDay + " " + DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm:ss"));
                                isCallBack = true;
                                isSendSmsBack = false;
                                sendRecordDataToServer(content, (int) (time / 1000));
                            }
                        }

                        @Override
                        public void noPermission() {

                        }
                    }, Manifest.permission.READ_CALL_LOG);
                }

                @Override
                public void onCancel() {

                }
            }).show();
            // Cleared right after the dialog is shown, so a later resume does not ask again.
            mIsCall = false;
        }
        // The SMS template popup is a singleton that raises isSendMsg after a message is sent.
        // Here the message text is submitted once as an SMS record and the flag is lowered so
        // later resumes skip it.
        if (PopWindowShowSmsTemplate.getInstance().isSendMsg) {
            String msgContent = PopWindowShowSmsTemplate.getInstance().getMsgContent();
            isSendSmsBack = true;
            isCallBack = false;
            long time = DateUtils.stingIntoTimestamp(mYear + "-" + mMonth + "-" + mDay + " " + DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm:ss"));
            sendRecordDataToServer(msgContent, (int) (time / 1000));
            PopWindowShowSmsTemplate.getInstance().isSendMsg = false;
        }

    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        mActivity = this;
        // Uses the app-wide Volley request queue from the singleton.
        if (mQueue == null) {
            mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        }
        mUserId = getIntent().getIntExtra(INTENT_USER_ID, 0);
        mWaitDialog = DialogUtils.createWaitProgressDialog(mActivity, null);
        // The tag-editing dialog is built once up front, unlike the other dialogs, which the
        // create methods rebuild on each click.
        createUpdateMemberTagDialog();
        mDetailType = getIntent().getIntExtra(INTENT_TYPE_DETAIL, 0);
        isContextFromChat = getIntent().getBooleanExtra(INTENT_CONTEXT_TYPE_IS_CHAT, false);
        mMemberShipId = getIntent().getIntExtra(INTENT_MEMBER_SHIP_ID, 0);
        mCallTimeDuration = getIntent().getStringExtra(INTENT_USER_CALL_TIME_DURATION);
        // The adapter is set on the list in bindData, and refreshHeaderView feeds it records
        // through notifyDataChange.
        mAdapter = new AdapterMemberToDo(this, AdapterMemberToDo.RECORD_TYPE_MAINTENANCE, 0);
        inputManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        mTagBuffer = new StringBuffer();
        // 0 means the next onDateSet writes the to-do date.
        timeSelectType = 0;
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        allMemberDetailView = findViewById(R.id.all_member_detail);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSendPersonalMessage = (TextView) findViewById(R.id.tv_send_personal_message);

        // The profile header is inflated separately and added as a list header, so it scrolls
        // together with the record rows.
        View headerView = View.inflate(mActivity, R.layout.view_member_detail_record_header, null);
        userHead = (RoundedImageView) headerView.findViewById(R.id.rv_user_head);
        tvUserName = (TextView) headerView.findViewById(R.id.tv_user_name);
        tvBirthdayTag = (TextView) headerView.findViewById(R.id.tv_birthday_tag);
        tvAppUser = (TextView) headerView.findViewById(R.id.tv_is_app_user);
        tvLastTime = (TextView) headerView.findViewById(R.id.tv_last_sign_time);
        tvTimeTagName = (TextView) headerView.findViewById(R.id.tv_time_tag);
        tvUserPhoneNum = (TextView) headerView.findViewById(R.id.tv_user_phone_number);
        ivSendSms = (ImageView) headerView.findViewById(R.id.iv_send_sms);
        ivCall = (ImageView) headerView.findViewById(R.id.iv_call_member);
        tvNote = (TextView) headerView.findViewById(R.id.tv_note);
        tvDueTo = (TextView) headerView.findViewById(R.id.tv_date_due_to);
        tvTimeCard = (TextView) headerView.findViewById(R.id.tv_time_card);
        lyFocusTag = (LinearLayout) headerView.findViewById(R.id.ly_focus_on_tag);
        ivTag = (ImageView) headerView.findViewById(R.id.iv_tag);
        tvTag = (TextView) headerView.findViewById(R.id.tv_tag);
        lyMemberTag = (LinearLayout) headerView.findViewById(R.id.ly_member_tag);
        tvMemberTag = (TextView) headerView.findViewById(R.id.tv_member_tag);
        tvAddPotentialMemberTime = (TextView) headerView.findViewById(R.id.tv_add_potential_member_time);
        tvPotentialMemberBind = (TextView) headerView.findViewById(R.id.tv_potential_member_bind);
        tvPotentialMemberBindingStatus = (TextView) headerView.findViewById(R.id.tv_potential_member_binding_status);
        viewPotentialMemberHas = headerView.findViewById(R.id.ly_potential_member_has);
        viewMemberMaintenanceHas = headerView.findViewById(R.id.ly_member_maintenance_has);
        viewMemberPotentialEdit = headerView.findViewById(R.id.iv_edit_potential_member);
        viewMemberMaintenanceTag = headerView.findViewById(R.id.iv_member_tag);
        viewHeaderLastPart = headerView.findViewById(R.id.ly_record);
        viewEmptyPage = headerView.findViewById(R.id.lay_empty_page);

        lyMemberExclusive = (LinearLayout) headerView.findViewById(R.id.ly_member_exclusive);
        lyMemberBinding = (LinearLayout) headerView.findViewById(R.id.ly_binding);
        memberBindingView = headerView.findViewById(R.id.view_binding);
        tvMemberBinding = (TextView) headerView.findViewById(R.id.tv_binding);
        tvMemberBindingStatus = (TextView) headerView.findViewById(R.id.tv_member_binding_status);
        llSourceType = (LinearLayout) headerView.findViewById(R.id.ll_source_type);
        tvSourceType = (TextView) headerView.findViewById(R.id.tv_source_type);
        lyPotentialType = (LinearLayout) headerView.findViewById(R.id.ly_potential_type);
        tvPotentialType = (TextView) headerView.findViewById(R.id.tv_potential_type);

        ryViewBg = findViewById(R.id.ry_all_view_bg);
        customLayout = (CustomRelativeLayout) findViewById(R.id.custom_ry);
        footerListView = (FooterListView) findViewById(R.id.foot_lv_member_detail);
        viewBelowFootLv = findViewById(R.id.view_below_lv);
        // The header is added here, before bindData sets the adapter.
        footerListView.addHeaderView(headerView);

        //有效跟进添加时间功能的UI
        lyAddToDoTime = findViewById(R.id.ly_add_to_do_time);
        ivSetAddToDo = (ImageView) findViewById(R.id.iv_switch);
        ivSetAddAppointment = (ImageView) findViewById(R.id.iv_switch_appointment);
        tvAddToDoTime = (TextView) findViewById(R.id.tv_to_do_time);
        tvAddAppointmentTime = (TextView) findViewById(R.id.tv_appointment_time);
        etFollowRecord = (EditText) findViewById(R.id.et_follow_record);
        btnSaveRecord = (Button) findViewById(R.id.btn_save_record);
        lyAddAppointment = findViewById(R.id.ly_add_appointment);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        tvSendPersonalMessage.setOnClickListener(this);
        tvUserPhoneNum.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        ivSendSms.setOnClickListener(this);
        lyFocusTag.setOnClickListener(this);
        lyPotentialType.setOnClickListener(this);
        lyMemberTag.setOnClickListener(this);
        viewMemberPotentialEdit.setOnClickListener(this);
        userHead.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        ivSetAddToDo.setOnClickListener(this);
        ivSetAddAppointment.setOnClickListener(this);
        tvAddToDoTime.setOnClickListener(this);
        tvAddAppointmentTime.setOnClickListener(this);
        ryViewBg.setOnClickListener(this);
        // Detects the keyboard from size changes of the root layout: a larger new height means the
        // keyboard closed, and a smaller or equal one means it opened.
        customLayout.setOnResizeListener(new CustomRelativeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldW, int oldH) {
                //键盘第一次弹出时没有获取到初始高度
                if (oldW == 0 && oldH == 0) {
                    // The first callback reports a 0x0 old size, so no direction can be worked out
                    // from it.
                    return;
                }
                if (h - oldH > 0) {
                    //键盘隐藏
                    //判断下拉窗口是否显示
                    if (PopWindowShowSmsTemplate.getInstance().mSmsTemplatePopupWindow != null) {
                        if (!PopWindowShowSmsTemplate.getInstance().mSmsTemplatePopupWindow.isShowing()) {
                            ryViewBg.setVisibility(View.GONE);
                        }
                    } else {
                        ryViewBg.setVisibility(View.GONE);
                    }

                    // The panel collapses only when no to-do is on and nothing has been typed, so
                    // a half-written record keeps its options visible.
                    if (!isAddToDo && TextUtils.isEmpty(etFollowRecord.getText().toString())) {
                        setAddToDoTimeViewAnimation(lyAddToDoTime, false);
                    }
                    isShowWaitToDoView = true;
                    isSoftInputShow = false;


                    //有效跟进添加时间功能 键盘隐藏时刷新enable的UI
                    lyAddAppointment.setVisibility(View.GONE);
                } else {
                    //键盘弹出
                    ryViewBg.setVisibility(View.VISIBLE);
                    // Opening the keyboard always expands the panel, unless isShowWaitToDoView is
                    // false.
                    setAddToDoTimeViewAnimation(lyAddToDoTime, true);
                    isSoftInputShow = true;

                    //有效跟进添加时间功能 键盘弹出时刷新enable的UI
                    refreshAddUI();
                }
            }
        });

        // Tapping the blank text areas around the input makes the input focusable; see the
        // matching case in onClick.
        findViewById(R.id.tv_add_to_do_txt_right_blank).setOnClickListener(this);
        findViewById(R.id.tv_add_to_do_txt).setOnClickListener(this);

        etFollowRecord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Walks from the end toward the start and deletes every newline, so a record stays
                // on one line. Bounding the index with s.length() keeps it valid after a deletion.
                // For example, "a\nb": 'b' is kept, '\n' is removed to leave "ab", the index
                // becomes min(1, 2) = 1, and 'a' is kept, so mInputFlowRecord ends as "ab".
                int length = s.length();
                while (length > 0) {
                    String lastStr = s.subSequence(length - 1, length).toString();
                    if (lastStr.equals("\n")) {
                        s.replace(length - 1, length, "");
                    }
                    length = Math.min(length - 1, s.length());
                }
                mInputFlowRecord = s.toString();
            }
        });
    }

    private void bindData() {
        // Maintained members use the vip-user endpoints and show the binding row, and they keep
        // the private-message button unless the caller was the chat screen.
        if (mDetailType == TYPE_MAINTENANCE) {
            tvTitle.setText("会员详情");
            mDetailUrl = "club/membership/maintain/get-vip-user-info-and-record";
            mFocusLabelLevelUrl = "club/membership/maintain/set-vip-user-label-level";
            mAddRecordUrl = "club/membership/maintain/add-vip-user-record";
            mLabelLevelUrl = "club/membership/maintain/set-vip-user-label";
            viewMemberMaintenanceHas.setVisibility(View.VISIBLE);
            viewMemberMaintenanceTag.setVisibility(View.VISIBLE);
            viewMemberPotentialEdit.setVisibility(View.INVISIBLE);
            viewPotentialMemberHas.setVisibility(View.GONE);
            lyPotentialType.setVisibility(View.GONE);
            lyMemberBinding.setVisibility(View.VISIBLE);
            memberBindingView.setVisibility(View.VISIBLE);
        } else if (mDetailType == TYPE_POTENTIAL){
            tvTitle.setText("客户详情");
            mDetailUrl = "club/membership/maintain/get-user-info-and-record";
            mFocusLabelLevelUrl = "club/membership/maintain/set-potential-user-label-level";
            mAddRecordUrl = "club/membership/maintain/add-potential-user-record";
            mLabelLevelUrl = "club/membership/maintain/set-potential-user-label";

            viewMemberMaintenanceHas.setVisibility(View.GONE);
            viewMemberMaintenanceTag.setVisibility(View.INVISIBLE);
            viewPotentialMemberHas.setVisibility(View.VISIBLE);
            viewMemberPotentialEdit.setVisibility(View.VISIBLE);
            tvSendPersonalMessage.setVisibility(View.INVISIBLE);
            lyMemberBinding.setVisibility(View.GONE);
            memberBindingView.setVisibility(View.GONE);
            llSourceType.setVisibility(View.VISIBLE);
            lyPotentialType.setVisibility(View.VISIBLE);
        } else if (mDetailType == TYPE_POTENTIAL_COACH) {
            //来自教练
            tvTitle.setText("客户详情");
            mDetailUrl = "club/membership/maintain/get-user-info-and-record";
            mFocusLabelLevelUrl = "club/membership/maintain/set-potential-user-label-level";
            mAddRecordUrl = "club/coache/add-potential-user-record";
            mLabelLevelUrl = "club/membership/maintain/set-potential-user-label";

            viewMemberMaintenanceHas.setVisibility(View.GONE);
            viewPotentialMemberHas.setVisibility(View.VISIBLE);
            viewMemberMaintenanceTag.setVisibility(View.INVISIBLE);
            viewMemberPotentialEdit.setVisibility(View.VISIBLE);
            tvSendPersonalMessage.setVisibility(View.INVISIBLE);
            lyMemberBinding.setVisibility(View.GONE);
            lyPotentialType.setVisibility(View.GONE);
            memberBindingView.setVisibility(View.GONE);
            llSourceType.setVisibility(View.VISIBLE);
        }
        tvTimeTagName.setText("最近维护:");
        //判断是否是聊天界面跳过来的，则隐藏发私信按钮
        if (isContextFromChat) {
            tvSendPersonalMessage.setVisibility(View.INVISIBLE);
        }
        footerListView.setAdapter(mAdapter);
        // A real call duration was passed in, so it is submitted at once as a phone record. mToDo
        // is still 0 here, so no insertTime is sent.
        if (!mCallTimeDuration.equals(KEY_NO_CALL_DURATION)) {
            isCallBack = true;
            isSendSmsBack = false;
            sendRecordDataToServer(mCallTimeDuration, (int) (System.currentTimeMillis() / 1000));
        }
        // Dismissed by the loadDataFromServer callbacks that onResume starts.
        mWaitDialog.show();
    }

    /**
     * Fetches the full detail. Only TYPE_MAINTENANCE sends vipUserId, and both prospect types send
     * potentialUserId. On success the result is stored in mItem and the header refresh is posted
     * through mHandler; on a JSON error it is only logged.
     */
    public void loadDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mDetailType == TYPE_MAINTENANCE) {
            params.put("vipUserId", mUserId + "");
        } else {
            params.put("potentialUserId", mUserId + "");
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mDetailUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                mWaitDialog.dismiss();
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    mItem = ItemMemberDetail.parserItemMemberDetailData(itemResponseBase.data);
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                    if (mItem != null) {
                        // Gives the SMS template popup the anchor views plus this person's phone
                        // number and name, so the iv_send_sms click can show templates addressed
                        // to them.
                        PopWindowShowSmsTemplate.getInstance().initVariable(mActivity, allMemberDetailView,
                                ryViewBg, mItem.phone, mItem.realName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mWaitDialog.dismiss();
                ToastUtils.show("获取数据失败");
            }
        });
    }

    /**
     * Posts the chosen focus level (0 to 2). Only when the server answers with cn == 0 does it
     * store the level and redraw the tag from the arrays at that index; any other cn shows the
     * server message and leaves the dialog open.
     */
    private void setMemberFocusLabelLevel(final int labelLevel) {
        mWaitDialog.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mDetailType == TYPE_MAINTENANCE) {
            params.put("vipUserId", mUserId + "");
        } else {
            params.put("potentialUserId", mUserId + "");
        }
        params.put("labelLevel", labelLevel + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mFocusLabelLevelUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                mWaitDialog.dismiss();
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        mUpdateTagDialog.dismiss();
                        mFocusValue = labelLevel;
                        refreshTag(mTagDrawableResources[labelLevel], mTagTextColors[labelLevel], mTagNames[labelLevel]);
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mWaitDialog.dismiss();
                ToastUtils.show("设置关注失败");
            }
        });
    }

    /**
     * Posts the prospect type chosen in the dialog (0, 1 or 2 from onClick) to a fixed endpoint.
     * On success the row text is looked up in Potential.Types by the type as a string.
     */
    private void setPotentialType(final int type) {
        mWaitDialog.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("id", mUserId + "");
        params.put("type", type + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintainV2/set-potential-user-type", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                mWaitDialog.dismiss();
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        mPotentialDialog.dismiss();
                        mPotentialType = type;
                        tvPotentialType.setText(Potential.Types.get(type + ""));
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mWaitDialog.dismiss();
            }
        });
    }

    /**
     * Sends the tag text exactly as typed, then redraws the tag row only after the server accepts
     * it. The request shows no wait dialog.
     */
    private void sendMemberTagToServer(final String memberTagContent) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mDetailType == TYPE_MAINTENANCE) {
            params.put("vipUserId", mUserId + "");
        } else {
            params.put("potentialUserId", mUserId + "");
        }
        params.put("userLabel", memberTagContent);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mLabelLevelUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        // Input containing either a full-width or an ASCII comma is split on both,
                        // and the pieces are joined with full-width commas. For example, "a,,b，c"
                        // splits to ["a", "", "b", "c"], the empty piece is skipped, and the
                        // result is "a，b，c"; a trailing comma disappears because split drops
                        // trailing empty pieces.
                        if (!TextUtils.isEmpty(memberTagContent) && (memberTagContent.contains("，") || memberTagContent.contains(","))) {
                            mTagBuffer.setLength(0);
                            String[] tempArray = memberTagContent.split("，|,");
                            for (int i = 0; i < tempArray.length; i++) {
                                if (!TextUtils.isEmpty(tempArray[i])) {
                                    mTagBuffer.append(tempArray[i]);
                                    if (i != tempArray.length - 1) {
                                        mTagBuffer.append("，");
                                    }
                                }
                            }
                            tvMemberTag.setText(mTagBuffer.toString());
                        } else {
                            // Without commas the text is shown as is, and empty text shows the
                            // "无标签" placeholder that the tag click later tests for.
                            tvMemberTag.setText(TextUtils.isEmpty(memberTagContent) ? "无标签" : memberTagContent);
                        }
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("设置标签失败");
            }
        });
    }

    /**
     * Posts one follow-up record built from the content and the current switch state. insertTime
     * goes only with a to-do and appointmentTime only with an appointment. On success all inputs
     * and switches reset and the page reloads.
     */
    private void sendRecordDataToServer(final String sendContent, int insertTimeStamp) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mDetailType == TYPE_MAINTENANCE) {
            params.put("vipUserId", mUserId + "");
        } else {
            params.put("potentialUserId", mUserId + "");
        }
        params.put("content", sendContent);
        params.put("isTodo", mToDo + "");
        if (mToDo == 1) params.put("insertTime", insertTimeStamp + "");
        params.put("isAppointment", mAppointment + "");
        // The appointment timestamp uses the picked appointment date with the current time of day,
        // in seconds.
        if (mAppointment == 1) {
            params.put("appointmentTime", (int) (DateUtils.stingIntoTimestamp(mAppointmentYear + "-" + mAppointmentMonth + "-"
                    + mAppointmentDay + " " + DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm:ss")) / 1000) + "");
        }
        // 0 means no membership id, so the field is omitted. Coach-side records send it as "id",
        // and every other type sends it as "membershipId".
        if (mMemberShipId != 0) {
            params.put(mDetailType == TYPE_POTENTIAL_COACH ? "id" : "membershipId", String.valueOf(mMemberShipId));
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mAddRecordUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        ivSetAddToDo.setImageResource(R.drawable.switch_off);
                        ivSetAddAppointment.setImageResource(R.drawable.switch_off);
                        tvAddToDoTime.setText("");
                        tvAddAppointmentTime.setText("");
                        etFollowRecord.setText("");
                        hideKeyboard();
                        // Collapsing through setAddToDoTimeViewAnimation also clears the to-do
                        // flags, and the two lines below repeat that for the case where the method
                        // hides the panel without animating.
                        if (lyAddToDoTime.getVisibility() == View.VISIBLE) {
                            setAddToDoTimeViewAnimation(lyAddToDoTime, false);
                            mToDo = 0;
                            isAddToDo = false;
                        }
                        if (mAppointment == 1) {
                            //跟进记录和预约记录是同时提交的，此处还原
                            mAppointment = 0;
                            isAddAppointment = false;
                        }
                        if (isCallBack) {
                            ToastUtils.show("电话维护记录提交成功");
                        }
                        if (isSendSmsBack) {
                            ToastUtils.show("短信维护记录提交成功");
                        }
                        isCallBack = false;
                        isSendSmsBack = false;
                        //添加记录之后刷新页面
                        loadDataFromServer();
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCallBack = false;
                    isSendSmsBack = false;
                    ToastUtils.show("提交失败，请稍后重试");
                }
            }

            @Override
            public void onError(VolleyError error) {
                isCallBack = false;
                isSendSmsBack = false;
                ToastUtils.show("提交失败，请稍后重试");
            }
        });
    }

    /**
     * Asks the server to unlink the staff binding, with type 1 for a member and 2 for a prospect.
     * On success it shows where the person can be found now and reloads the page behind the wait
     * dialog.
     */
    private void unBind() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mDetailType == TYPE_MAINTENANCE) {
            params.put("type", "1");
        } else if (mDetailType == TYPE_POTENTIAL) {
            params.put("type", "2");
        }
        params.put("id", String.valueOf(mUserId));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/unlink-membership", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        if (mDetailType == TYPE_MAINTENANCE) {
                            ToastUtils.show("已解绑会员，可在会员维护右上角“添加会员”中查看");
                        } else if (mDetailType == TYPE_POTENTIAL) {
                            ToastUtils.show("已解绑潜客，可在潜在客户右上角“潜客池”查看");
                        }
                        mWaitDialog.show();
                        loadDataFromServer();
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("解绑失败，请稍后重试");
            }
        });
    }

    /**
     * Binds the person to the current staff member through a type-specific endpoint. It is reached
     * only from the binding-status views, which refreshHeaderView makes clickable only for
     * TYPE_MAINTENANCE and TYPE_POTENTIAL opened with mMemberShipId 0.
     */
    private void bind() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        String url = null;
        if (mDetailType == TYPE_MAINTENANCE) {
            params.put("vipUserId", String.valueOf(mUserId));
            url = "club/membership/maintain/member-back";
        } else if (mDetailType == TYPE_POTENTIAL) {
            params.put("type", "1");
            params.put("id", String.valueOf(mUserId));
            url = "club/membership/maintain/bind-worker";
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        mWaitDialog.show();
                        loadDataFromServer();
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("绑定失败，请稍后重试");
            }
        });
    }

    /**
     * Copies every header field from mItem, which must be non-null here; the handler checks this
     * before calling. It then rebuilds the benefit icons and either passes the records to the
     * adapter or shows the empty view.
     */
    private void refreshHeaderView() {
        ImageUtils.loadImage(mActivity, mItem.avatar, userHead, R.drawable.default_avatar, true, null);
        tvUserName.setText(mItem.realName);
        // A time of 0 means never maintained and shows "无".
        String time = mItem.lastMaintainTime == 0 ? "无" : DateUtils.getStringByFormat(mItem.lastMaintainTime, "yyyy年MM月dd日");
        tvLastTime.setText(time);
        tvUserPhoneNum.setText(mItem.phone);
        tvNote.setText(mItem.remark);
        tvMemberBinding.setText(String.format("会籍--%s,教练--%s", !TextUtils.isEmpty(mItem.boundMemberName) ? mItem.boundMemberName : "无", !TextUtils.isEmpty(mItem.boundCoachName) ? mItem.boundCoachName : "无"));
        tvPotentialMemberBind.setText(String.format("会籍--%s,教练--%s", !TextUtils.isEmpty(mItem.boundMemberName) ? mItem.boundMemberName : "无", !TextUtils.isEmpty(mItem.boundCoachName) ? mItem.boundCoachName : "无"));
        // Binding controls appear only when no membership id was passed. Their text reads "绑定" or
        // "解绑" depending on whether a member name is bound, and onClick decides between bind and
        // unBind from that same text.
        if (mDetailType == TYPE_MAINTENANCE && mMemberShipId == 0) {
            tvMemberBindingStatus.setVisibility(View.VISIBLE);
            tvMemberBindingStatus.setText(TextUtils.isEmpty(mItem.boundMemberName) ? "绑定" : "解绑");
            tvMemberBindingStatus.setOnClickListener(this);
        } else if (mDetailType == TYPE_POTENTIAL && mMemberShipId == 0) {
            tvPotentialMemberBindingStatus.setText(TextUtils.isEmpty(mItem.boundMemberName) ? "绑定" : "解绑");
            tvPotentialMemberBindingStatus.setVisibility(View.VISIBLE);
            tvPotentialMemberBindingStatus.setOnClickListener(this);
        }

        if (mDetailType == TYPE_POTENTIAL_COACH || mDetailType == TYPE_POTENTIAL) {
            tvSourceType.setText(mItem.sourceType + "");
        }

        tvDueTo.setText(mItem.dueToTime == 0 ? "无" : DateUtils.getStringByFormat(mItem.dueToTime, "yyyy-MM-dd"));
        tvTimeCard.setText(mItem.onceCardName);
        // Server labels are split on ASCII commas only and shown with full-width commas, skipping
        // empty pieces, the same as after a local edit.
        if (!TextUtils.isEmpty(mItem.userLabel) && mItem.userLabel.contains(",")) {
            mTagBuffer.setLength(0);
            String[] tempArray = mItem.userLabel.split(",");
            for (int i = 0; i < tempArray.length; i++) {
                if (!TextUtils.isEmpty(tempArray[i])) {
                    mTagBuffer.append(tempArray[i]);
                    if (i != tempArray.length - 1) {
                        mTagBuffer.append("，");
                    }
                }
            }
            tvMemberTag.setText(mTagBuffer.toString());
        } else if (TextUtils.isEmpty(mItem.userLabel)) {
            tvMemberTag.setText("无标签");
        } else {
            tvMemberTag.setText(mItem.userLabel);
        }

        tvAddPotentialMemberTime.setText(mItem.potentialMemberInsertTime == 0 ? "无" : DateUtils.getStringByFormat(mItem.potentialMemberInsertTime, "yyyy年MM月dd日"));
        if (mItem.isToDayBirthday) {
            tvBirthdayTag.setVisibility(View.VISIBLE);
            tvBirthdayTag.setText(DateUtils.getStringByFormat(mItem.birthdayDate, "生日: MM-dd"));
        } else {
            tvBirthdayTag.setVisibility(View.GONE);
        }
        // userId 0 marks someone who does not use the app. The badge is hidden, and the
        // private-message click refuses in that case.
        if (mItem.userId == 0) {
            //若是非APP用户则不显示
            tvAppUser.setVisibility(View.GONE);
        } else {
            tvAppUser.setVisibility(View.VISIBLE);
        }
        //关注标签
        mFocusValue = mItem.labelLevel;
        // Levels outside 0 to 2 match no case and leave the tag view as it was.
        switch (mFocusValue) {
            case LABEL_NOT_VIP:
                refreshTag(mTagDrawableResources[LABEL_NOT_VIP], mTagTextColors[LABEL_NOT_VIP], mTagNames[LABEL_NOT_VIP]);
                break;
            case LABEL_NORMAL:
                refreshTag(mTagDrawableResources[LABEL_NORMAL], mTagTextColors[LABEL_NORMAL], mTagNames[LABEL_NORMAL]);
                break;
            case LABEL_VIP:
                refreshTag(mTagDrawableResources[LABEL_VIP], mTagTextColors[LABEL_VIP], mTagNames[LABEL_VIP]);
                break;
        }
        tvPotentialType.setText(Potential.Types.get("" + mItem.type));
        //加载会员的权益
        lyMemberExclusive.removeAllViews();

        // Each benefit item gets an equal share of the screen width, so all of them fit on one
        // row; for example, 3 items on a 1080 px wide screen get 360 px each.
        if (mItem.memberExclusives != null && mItem.memberExclusives.size() > 0) {
            final List<ItemMemberExclusiveInMemberDetail> items = mItem.memberExclusives;
            for (int i = 0; i < items.size(); i++) {
                View view = View.inflate(mActivity, R.layout.item_member_exclusive_in_member_detail, null);
                LinearLayout item = (LinearLayout) view.findViewById(R.id.ly_member_exclusive_all_item);
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) item.getLayoutParams();
                lps.width = ScreenUtils.getScreenWidth(mActivity) / items.size();
                item.setLayoutParams(lps);
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A physical-test entry without a link opens the in-app test list for this
                        // member, and every other entry opens its link in the web screen.
                        if ("physicalTestRecord".equals(items.get(position).memberExclusiveType)) {
                            if (items.get(position).memberExclusiveLink.equals("")) {
                                ActivityPhysicalTestList.redirectToActivity(mActivity,
                                        mItem.vipUserId);
                            } else {
                                ActivityWeb.redirectToActivity(mActivity, items.get(position).memberExclusiveLink, items.get(position).memberExclusiveName);
                            }
                        } else {
                            ActivityWeb.redirectToActivity(mActivity, items.get(position).memberExclusiveLink, items.get(position).memberExclusiveName);
                        }

                    }
                });
                ImageView iconImageView = (ImageView) view.findViewById(R.id.iv_member_exclusive);
                ImageUtils.loadImage(mActivity, items.get(i).memberExclusiveIcon, iconImageView, R.drawable.default_pic, true, null);
                TextView exclusiveNameTextView = (TextView) view.findViewById(R.id.tv_member_exclusive);
                exclusiveNameTextView.setText(items.get(i).memberExclusiveName);
                lyMemberExclusive.addView(view);
            }
        }
        viewBelowFootLv.setVisibility(View.GONE);
        // With no records, the record header part is hidden and the empty view is shown in its
        // place.
        if (mItem.records == null || mItem.records.size() <= 0) {
            viewHeaderLastPart.setVisibility(View.GONE);
            viewEmptyPage.setVisibility(View.VISIBLE);
        } else {
            viewBelowFootLv.setVisibility(View.VISIBLE);
            viewHeaderLastPart.setVisibility(View.VISIBLE);
            viewEmptyPage.setVisibility(View.GONE);

            mAdapter.notifyDataChange(mItem.records);
        }
    }

    /**
     * Applies the icon, text and colour of one focus level to the tag row.
     */
    private void refreshTag(int image, int color, String content) {
        ivTag.setImageResource(image);
        tvTag.setText(content);
        tvTag.setTextColor(color);
    }

    /**
     * 创建修改关注标签的Dialog
     */
    private Dialog createUpdateFocusOnTagDialog() {
        mUpdateTagDialog = new Dialog(mActivity, R.style.CustomDialog);

        View view = View.inflate(mActivity, R.layout.dialog_member_detail_update_tag, null);

        LinearLayout lyVip = (LinearLayout) view.findViewById(R.id.ly_vip);
        LinearLayout lyNormal = (LinearLayout) view.findViewById(R.id.ly_normal);
        LinearLayout lyNotVip = (LinearLayout) view.findViewById(R.id.ly_not_vip);
        lyVip.setOnClickListener(this);
        lyNormal.setOnClickListener(this);
        lyNotVip.setOnClickListener(this);
        mUpdateTagDialog.setContentView(view);

        return mUpdateTagDialog;
    }

    /**
     * Same pattern for the prospect-type dialog, whose three rows map to types 0, 1 and 2 in
     * onClick.
     */
    private Dialog createPotentialTypeDialog() {
        mPotentialDialog = new Dialog(mActivity, R.style.CustomDialog);

        View view = View.inflate(mActivity, R.layout.dialog_potential_type, null);

        LinearLayout lyNew = (LinearLayout) view.findViewById(R.id.ly_potential_new);
        LinearLayout lyNormal = (LinearLayout) view.findViewById(R.id.ly_potential_normal);
        LinearLayout lyLost = (LinearLayout) view.findViewById(R.id.ly_potential_lost);
        lyNew.setOnClickListener(this);
        lyNormal.setOnClickListener(this);
        lyLost.setOnClickListener(this);

        mPotentialDialog.setContentView(view);

        return mPotentialDialog;
    }

    /**
     * 创建编辑维护标签Dialog
     */
    private void createUpdateMemberTagDialog() {
        mTagDialog = new Dialog(mActivity, R.style.CustomDialog);

        View memberTagView = View.inflate(mActivity, R.layout.dialog_member_detail_edit_member_tag, null);
        etMemberTag = (EditText) memberTagView.findViewById(R.id.et_member_tag);
        Button btnCancel = (Button) memberTagView.findViewById(R.id.bt_dialog_cancel);
        Button btnConfirm = (Button) memberTagView.findViewById(R.id.bt_dialog_confirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        mTagDialog.setContentView(memberTagView);
    }

    /**
     * 预约记录
     */
    private Dialog createAppointmentStatusDialog() {
        mAppointmentStatusDialog = new Dialog(mActivity, R.style.CustomDialog);

        View view = View.inflate(mActivity, R.layout.dialog_appointment_status, null);

        LinearLayout lyNone = (LinearLayout) view.findViewById(R.id.ly_appointment_status_none);
        LinearLayout lyCome = (LinearLayout) view.findViewById(R.id.ly_appointment_status_come);
        lyNone.setOnClickListener(this);
        lyCome.setOnClickListener(this);

        mAppointmentStatusDialog.setContentView(view);

        return mAppointmentStatusDialog;
    }

    /**
     * 显示到访状态窗口
     */
    public void showAppointmentStatusDialog(int postion) {
        // Stores the row position, which setAppointmentStatus later reads back from the adapter.
        selectedPostion = postion;
        Dialog dialog = createAppointmentStatusDialog();
        dialog.show();
    }

    /**
     * 到访状态
     */
    private void setAppointmentStatus(final int appointmentStatus) {
        // The request is posted only when the selected record is an appointment. It sends the
        // chosen status with that record's id and reloads the page on success.
        mAppointmentStatusDialog.dismiss();
        ItemMemberToDo item = mAdapter.getItem(selectedPostion);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("appointmentStatus", appointmentStatus + "");
        params.put("appointmentRecordId", item.recordId + "");
        if (item.isAppointment) {
            VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/set-appointment-record", params, new VolleyUtils.OnResponseListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                        if (itemResponseBase.cn == 0) {
                            loadDataFromServer();
                        } else {
                            ToastUtils.show(itemResponseBase.message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtils.show("修改状态失败");
                }
            });
        }
    }

    /**
     * 展开/收起动画
     *
     * @param isExpand isExpand为true时表示显示此view
     */
    private void setAddToDoTimeViewAnimation(final View view, final boolean isExpand) {

        // While the tag dialog owns the keyboard, the panel is removed at once without animating
        // and without touching the to-do flags.
        if (!isShowWaitToDoView) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(400);

        if (isExpand) {
            valueAnimator.setFloatValues(0, 1.0f);
        } else {
            mToDo = 0;
            isAddToDo = false;
            valueAnimator.setFloatValues(1.0f, 0);
        }
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isExpand) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float interpolatedTime = (Float) animation.getAnimatedValue();
                view.getLayoutParams().height = (int) (ScreenUtils.dip2px(mActivity, 44) * interpolatedTime);
                view.setLayoutParams(view.getLayoutParams());
            }
        });
        valueAnimator.start();
    }


    /**
     * 根据预约状态，判断预约是否可用enable
     */
    private void refreshAddUI() {
        // For prospects the to-do row and the appointment row exclude each other: turning one
        // switch on hides the other row.
        if (mDetailType == TYPE_POTENTIAL) { //预约只在会员维护不可用，设置为隐藏
            lyAddAppointment.setVisibility(isAddToDo ? View.GONE : View.VISIBLE);
            lyAddToDoTime.setVisibility(isAddAppointment ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // A window token is needed to hide the keyboard, so nothing happens when no view has
        // focus.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && mActivity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示软键盘
     */
    private void showKeyboard() {
        etFollowRecord.setFocusable(true);
        // Toggling, rather than showing, flips the current keyboard state.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Set before each date picker opens, and onDateSet reads it to decide which date fields to
     * fill.
     */
    private int timeSelectType; // 0.待办事项  1. 预约到店
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_focus_on_tag:
                createUpdateFocusOnTagDialog().show();
                break;
            case R.id.ly_not_vip:
                setMemberFocusLabelLevel(LABEL_NOT_VIP);
                break;
            case R.id.ly_vip:
                setMemberFocusLabelLevel(LABEL_VIP);
                break;
            case R.id.ly_normal:
                setMemberFocusLabelLevel(LABEL_NORMAL);
                break;
            case R.id.ly_member_tag:
                mTagDialog.show();
                // Pre-fills the editor with the current tags, but not with the "无标签" placeholder.
                if (!tvMemberTag.getText().equals("无标签")) {
                    etMemberTag.setText(tvMemberTag.getText());
                }
                //将光标移动到编辑框末尾
                etMemberTag.setSelection(etMemberTag.getText().length());
                // Keeps the keyboard opened for this dialog from expanding the to-do panel.
                isShowWaitToDoView = false;
                // Waits 300 ms so the dialog is on screen before the input takes focus and the
                // keyboard is toggled.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etMemberTag.setEnabled(true);
                        etMemberTag.requestFocus();
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 300);
                break;
            case R.id.bt_dialog_confirm:
                mTagDialog.dismiss();
                sendMemberTagToServer(etMemberTag.getText().toString());
                break;
            case R.id.bt_dialog_cancel:
                mTagDialog.dismiss();
                break;
            case R.id.iv_send_sms:
                if (!NetWorkUtils.isNetworkConnected(mActivity)) {
                    ToastUtils.show("请检查网络连接");
                    return;
                }
                PopWindowShowSmsTemplate.getInstance().showSmsTemplateWindow();
                break;
            case R.id.iv_call_member:
            case R.id.tv_user_phone_number:
                // ACTION_DIAL only opens the dialer with the number filled in. The flag and the
                // start time set here are read in onResume when the user returns.
                if (mItem != null && !TextUtils.isEmpty(mItem.phone)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mItem.phone));
                    startActivity(intent);
                    mIsCall = true;
                    mCallTime = System.currentTimeMillis();
                }
                break;
            case R.id.tv_member_binding_status:
                String content = tvMemberBindingStatus.getText().toString();
                // The displayed label chooses the action, so it must match the texts set in
                // refreshHeaderView.
                if ("解绑".equals(content)) {
                    unBind();
                } else if ("绑定".equals(content)) {
                    bind();
                }
                break;
            case R.id.tv_potential_member_binding_status:
                content = tvPotentialMemberBindingStatus.getText().toString();
                if ("解绑".equals(content)) {
                    unBind();
                } else if ("绑定".equals(content)) {
                    bind();
                }
                break;
            case R.id.ly_potential_type:
                createPotentialTypeDialog().show();
                break;
            case R.id.ly_potential_new:
                setPotentialType(0);
                break;
            case R.id.ly_potential_normal:
                setPotentialType(1);
                break;
            case R.id.ly_potential_lost:
                setPotentialType(2);
                break;
            case R.id.iv_edit_potential_member:
                // Opens the edit screen with the current values, using the coach entry point for
                // coach-side prospects. The onResume reload then shows any changes.
                if (mItem != null) {
                    if (mDetailType == TYPE_POTENTIAL_COACH) {
                        ActivityAddPotentialMember.redirectToActivityByCoach(mActivity, mUserId, mItem.realName, mItem.phone, mFocusValue, mItem.remark, mMemberShipId);
                    } else {
                        ActivityAddPotentialMember.redirectToActivity(mActivity, mUserId, mItem.realName, mItem.phone, mFocusValue, mItem.remark, mMemberShipId);
                    }
                }
                break;
            case R.id.ly_appointment_status_none:
                setAppointmentStatus(1);
                break;
            case R.id.ly_appointment_status_come:
                setAppointmentStatus(2);
                break;
            case R.id.tv_send_personal_message:
                if (mItem == null) {
                    return;
                }
                if (mItem.userId == 0) {
                    ToastUtils.show("该会员不是APP用户暂不支持发私信");
                    return;
                }
                // Flag in preferences set just before opening the single chat with this user.
                SPUtils.getInstance().putBoolean(KEY_SEND_PRIVATE_MSG_IS_MEMBER_MAINTENANCE, true);
                ActivityChat.redirectToActivitySingleChat(mActivity, mItem.userId + "");
                break;
            case R.id.rv_user_head:
                if (mItem != null && !TextUtils.isEmpty(mItem.avatar)) {
                    ActivityImageViewer.redirectToActivity(mActivity, mItem.avatar);
                }
                break;
            case R.id.btn_save_record: //维护点击提交
                // Each tap within 1500 ms of the last one is ignored and also moves the timer, so
                // steady rapid tapping never submits. For example, taps at 0, 1000, 2000 and 2600
                // ms submit only at 0 and at 2600.
                if (System.currentTimeMillis() - mSaveRecordClickTime < 1500) {
                    //防止重复点击
                    mSaveRecordClickTime = System.currentTimeMillis();
                    return;
                }

                mSaveRecordClickTime = System.currentTimeMillis();
                long time = DateUtils.stingIntoTimestamp(mYear + "-" + mMonth + "-" + mDay + " " + DateUtils.getStringByFormat(System.currentTimeMillis(), "HH:mm:ss"));
                // Whitespace-only text is cleared. The TextWatcher then sets mInputFlowRecord to
                // empty, so the check below rejects it.
                if (etFollowRecord.getText().toString().trim().isEmpty()) {
                    etFollowRecord.setText("");
                }
                if (TextUtils.isEmpty(mInputFlowRecord)) {
                    ToastUtils.show("请填写跟进记录");
                    return;
                }
                sendRecordDataToServer(mInputFlowRecord, (int) (time / 1000));
                break;
            case R.id.iv_switch: //有效跟进提示
                // Turning the to-do on defaults the date to today with a 1-based month, then opens
                // a picker whose choice overwrites it through onDateSet.
                isAddToDo = !isAddToDo;
                if (isAddToDo) {
                    ivSetAddToDo.setImageResource(R.drawable.switch_on);
                    tvAddToDoTime.setText(DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月dd日"));
                    Calendar today = Calendar.getInstance();
                    mYear = today.get(Calendar.YEAR);
                    mMonth = today.get(Calendar.MONTH) + 1;
                    mDay = today.get(Calendar.DAY_OF_MONTH);
                    timeSelectType = 0;
                    new DatePickerDialog(
                            mActivity, this,
                            Calendar.getInstance().get(Calendar.YEAR),
                            Calendar.getInstance().get(Calendar.MONTH),
                            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    ).show();
                    mToDo = 1;
                } else {
                    ivSetAddToDo.setImageResource(R.drawable.switch_off);
                    tvAddToDoTime.setText("");
                    mToDo = 0;
                }
                // With the keyboard hidden and no to-do on, the panel collapses.
                if (!isSoftInputShow && !isAddToDo) {
                    setAddToDoTimeViewAnimation(lyAddToDoTime, false);
                }
                refreshAddUI();
                break;
            case R.id.iv_switch_appointment: //预约到店开关
                // Same as the to-do switch, but for the appointment date and the mAppointment
                // flag.
                isAddAppointment = !isAddAppointment;
                if (isAddAppointment) {
                    ivSetAddAppointment.setImageResource(R.drawable.switch_on);
                    tvAddAppointmentTime.setText(DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月dd日"));
                    Calendar today = Calendar.getInstance();
                    mAppointmentYear = today.get(Calendar.YEAR);
                    mAppointmentMonth = today.get(Calendar.MONTH) + 1;
                    mAppointmentDay = today.get(Calendar.DAY_OF_MONTH);
                    timeSelectType = 1;
                    new DatePickerDialog(
                            mActivity, this,
                            Calendar.getInstance().get(Calendar.YEAR),
                            Calendar.getInstance().get(Calendar.MONTH),
                            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    ).show();
                    mAppointment = 1;
                } else {
                    ivSetAddAppointment.setImageResource(R.drawable.switch_off);
                    tvAddAppointmentTime.setText("");
                    mAppointment = 0;
                }
                // The collapse test here checks the to-do flag, not the appointment flag.
                if (!isSoftInputShow && !isAddToDo) {
                    setAddToDoTimeViewAnimation(lyAddToDoTime, false);
                }
                refreshAddUI();
                break;
            case R.id.tv_add_to_do_txt: //输入框后面的空白编辑区域，点击全部可以进行编辑
            case R.id.tv_add_to_do_txt_right_blank:
                // Makes the blank labels around the input non-focusable so that the follow-up
                // input can take focus.
                findViewById(R.id.tv_add_to_do_txt).setFocusable(false);
                findViewById(R.id.tv_add_to_do_txt_right_blank).setFocusable(false);
                etFollowRecord.setFocusable(true);
                break;
            case R.id.tv_to_do_time:
                // The date can be changed only while the to-do switch is on.
                if (isAddToDo) {
                    timeSelectType = 0;
                    DatePickerDialog datePicker = new DatePickerDialog(
                            mActivity, this,
                            Calendar.getInstance().get(Calendar.YEAR),
                            Calendar.getInstance().get(Calendar.MONTH),
                            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    );
                    datePicker.getDatePicker().setTag("tag_todo");
                    datePicker.show();
                }
                break;
            case R.id.tv_appointment_time:
                // The appointment date can be changed only while its switch is on.
                if (isAddAppointment) {
                    timeSelectType = 1;
                    DatePickerDialog dp = new DatePickerDialog(
                            mActivity, this,
                            Calendar.getInstance().get(Calendar.YEAR),
                            Calendar.getInstance().get(Calendar.MONTH),
                            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    );
                    dp.getDatePicker().setTag("tag_appointment");
                    dp.show();
                }
                break;
            case R.id.lay_title_back:
                finish();
                hideKeyboard();
                break;
            case R.id.ry_all_view_bg:
                // Tapping the dim background closes the keyboard, and the resize listener then
                // hides the background.
                hideKeyboard();
                break;
        }
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        if (timeSelectType == 0) {
            tvAddToDoTime.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
        } else {
            tvAddAppointmentTime.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
            mAppointmentYear = year;
            mAppointmentMonth = monthOfYear + 1;
            mAppointmentDay = dayOfMonth;
        }
        showKeyboard();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A HOME key event closes the SMS template popup and is consumed. All other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            PopWindowShowSmsTemplate.getInstance().dismissWindow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
