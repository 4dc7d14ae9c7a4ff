/*
 * Collects a potential customer's name, phone, focus tag, potential type, source and remark, and
 * posts them to the server to create a record, or to edit one when a nonzero potential id is
 * passed in. The static redirect methods pack values into the intent. onCreate reads them back in
 * initVariable, finds views, wires clicks and fills the form in bindData. Every click lands in
 * onClick, including clicks on rows inside the two pop-up dialogs, and onClick updates the shared
 * fields mFocusValue and mType that addPotentialMember later sends. The coach flag picks between
 * two endpoints, and the callback flag decides whether a result goes back to the caller on
 * success.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.Potential;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 加入一位潜在会员
 */
public class ActivityAddPotentialMember extends BaseActivity implements View.OnClickListener {
    private static final String INTENT_IS_CALL_BACK = "callBack";
    private static final String INTENT_POTENTIAL_ID = "potential_id";
    private static final String INTENT_NAME = "name";
    private static final String INTENT_PHONE_NUMBER = "phoneNumber";
    private static final String INTENT_FOCUS_VALUE = "focusValue";
    private static final String INTENT_REMARK_CONTENT = "remarkContent";

    private static final String INTENT_MEMBER_SHIP_ID = "memberShipId";
    private static final String INTENT_IS_COACH_TO_ADD_MEMBER = "intent_is_coach_to_add_member";

    /**
     * Focus tag levels. Each value doubles as the index into mTagDrawableResources, mTagTextColors
     * and mTagNames, so the three arrays must stay in this 0, 1, 2 order.
     */
    private static final int LABEL_NORMAL = 1;
    private static final int LABEL_VIP = 2;
    private static final int LABEL_NOT_VIP = 0;
    /**
     * Nonzero means an existing record is being edited; 0 means a new one is being added.
     */
    private int mPotentialId;
    private String mName;
    /**
     * Sent as membershipId only when nonzero.
     */
    private int mMemberShipId;
    private String mPhoneNumber;
    /**
     * Current focus tag level, 0 to 2, sent as potentialUserLabelLevel.
     */
    private int mFocusValue;
    private String mRemarkContent;
    /**
     * Relative endpoint path, appended to Constant.ROOT_URL when posting.
     */
    private String mAddPotentialUrl;

    private Dialog mUpdateTagDialog;

    /**
     * Opens the form prefilled with an existing record and can be called from any Context, because
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. focusValue must be 0, 1 or 2
     * because bindData uses it as an array index. No result is returned to the caller.
     */
    public static void redirectToActivity(Context context, int potentialId, String name, String phone, int focusValue, String remarkContent, int memberShipId) {
        Intent intent = new Intent(context, ActivityAddPotentialMember.class);
        intent.putExtra(INTENT_POTENTIAL_ID, potentialId);
        intent.putExtra(INTENT_NAME, name);
        intent.putExtra(INTENT_PHONE_NUMBER, phone);
        intent.putExtra(INTENT_FOCUS_VALUE, focusValue);
        intent.putExtra(INTENT_REMARK_CONTENT, remarkContent);
        // A zero id is left out of the intent, but the reader defaults to 0 anyway, so both paths
        // give the same field value.
        if (memberShipId != 0) {
            intent.putExtra(INTENT_MEMBER_SHIP_ID, memberShipId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as the prefilled redirectToActivity, but it sets the coach flag, so the save goes to
     * the coach endpoint.
     */
    public static void redirectToActivityByCoach(Context context, int potentialId, String name, String phone, int focusValue, String remarkContent, int memberShipId) {
        Intent intent = new Intent(context, ActivityAddPotentialMember.class);
        intent.putExtra(INTENT_POTENTIAL_ID, potentialId);
        intent.putExtra(INTENT_NAME, name);
        intent.putExtra(INTENT_PHONE_NUMBER, phone);
        intent.putExtra(INTENT_FOCUS_VALUE, focusValue);
        intent.putExtra(INTENT_REMARK_CONTENT, remarkContent);
        intent.putExtra(INTENT_IS_COACH_TO_ADD_MEMBER, true);
        if (memberShipId != 0) {
            intent.putExtra(INTENT_MEMBER_SHIP_ID, memberShipId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens an empty form tied to a membership and asks for a result. The context must be an
     * Activity, or the cast throws ClassCastException.
     */
    public static void redirectToActivity(Context context, int memberShipId, final int requestCode) {
        Intent intent = new Intent(context, ActivityAddPotentialMember.class);
        intent.putExtra(INTENT_MEMBER_SHIP_ID, memberShipId);
        intent.putExtra(INTENT_IS_CALL_BACK, true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Opens an empty form with no membership; the success reply is delivered to the calling
     * Activity's onActivityResult.
     */
    public static void redirectToActivity(Context context, final int requestCode) {
        Intent intent = new Intent(context, ActivityAddPotentialMember.class);
        intent.putExtra(INTENT_IS_CALL_BACK, true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Empty form in coach mode. The callback flag is not set, so although it starts for a result,
     * a successful save finishes without calling setResult.
     */
    public static void redirectToActivityByCoach(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityAddPotentialMember.class);
        intent.putExtra(INTENT_IS_COACH_TO_ADD_MEMBER, true);
        activity.startActivityForResult(intent, requestCode);
    }

    private View backView;
    private boolean isLastActivityCallBack;
    private EditText etName;
    private EditText etPhoneNumber;
    private EditText etContent;
    private ImageView ivFocusTag;
    private TextView tvFocusPrompt;

    private TextView tvPotentialType;
    private EditText etSourceType;
    private Button btnCancelAdd;
    private Button btnSureAdd;

    private View viewFocus;

    private TextView tvTitle;

    private RequestQueue mQueue;

    private InputMethodManager inputManager;

    private Activity mActivity;
    private LinearLayout llSourceType;

    /**
     * Drawables, text colors and labels for the focus tag, all indexed by the LABEL_ values.
     */
    private int[] mTagDrawableResources = new int[]{
            R.drawable.ic_member_ship_label_no_care,
            R.drawable.ic_member_ship_label_normal,
            R.drawable.ic_member_ship_label_vip};

    private String[] mTagNames = new String[]{
            "不维护", "普通", "高关注"
    };

    private int[] mTagTextColors = new int[]{
            Color.parseColor("#808080"),
            Color.parseColor("#808080"),
            Color.parseColor("#ffba00")};
    private Dialog mPotentialDialog;
    private LinearLayout lyPotentialType;
    /**
     * Potential type chosen in the type dialog: 0, 1 or 2. It stays 0 and is still sent if the
     * user never opens the dialog.
     */
    private int mType;
    private boolean isCoachAddMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_potential_member);
        // Order matters here. initVariable must read the intent before bindData uses mFocusValue
        // and mPotentialId, and initView must find the views before initListener attaches to them.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mPotentialId = getIntent().getIntExtra(INTENT_POTENTIAL_ID, 0);
        mName = getIntent().getStringExtra(INTENT_NAME);
        mPhoneNumber = getIntent().getStringExtra(INTENT_PHONE_NUMBER);
        // Defaults to 1 (normal) when no focus value is passed, as happens with every empty-form
        // redirect.
        mFocusValue = getIntent().getIntExtra(INTENT_FOCUS_VALUE, 1);
        mRemarkContent = getIntent().getStringExtra(INTENT_REMARK_CONTENT);
        mMemberShipId = getIntent().getIntExtra(INTENT_MEMBER_SHIP_ID, 0);
        isLastActivityCallBack = getIntent().getBooleanExtra(INTENT_IS_CALL_BACK, false);
        inputManager = (InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE);
        isCoachAddMember = getIntent().getBooleanExtra(INTENT_IS_COACH_TO_ADD_MEMBER, false);//是否是教练添加会员
        // Coach mode saves to its own endpoint; otherwise the membership maintenance endpoint is
        // used.
        mAddPotentialUrl = isCoachAddMember ? "club/coache/add-edit-potential-user" : "club/membership/maintain/add-edit-potential-user";
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        etName = (EditText) findViewById(R.id.et_name);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etContent = (EditText) findViewById(R.id.et_remark_content);
        btnCancelAdd = (Button) findViewById(R.id.btn_cancel);
        btnSureAdd = (Button) findViewById(R.id.btn_sure);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        viewFocus = findViewById(R.id.ly_focus_on_tag);
        ivFocusTag = (ImageView) findViewById(R.id.iv_tag);
        tvFocusPrompt = (TextView) findViewById(R.id.tv_tag);
        etSourceType = (EditText) findViewById(R.id.et_source_type);
        llSourceType = (LinearLayout) findViewById(R.id.ll_source_type);

        lyPotentialType = (LinearLayout) findViewById(R.id.ly_potential_type);
        tvPotentialType = (TextView) findViewById(R.id.tv_potential_type);

        llSourceType.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        btnCancelAdd.setOnClickListener(this);
        btnSureAdd.setOnClickListener(this);
        viewFocus.setOnClickListener(this);
        lyPotentialType.setOnClickListener(this);
    }

    private void bindData() {
        // Edit mode prefills the fields and disables the phone box so the stored number cannot
        // change. In both branches the tag view is indexed by mFocusValue, which throws
        // ArrayIndexOutOfBoundsException outside 0 to 2.
        if (mPotentialId != 0) {
            tvTitle.setText("编辑客户资料");
            etName.setText(mName);
            etPhoneNumber.setText(mPhoneNumber);
            etPhoneNumber.setEnabled(false);
            refreshTag(mTagDrawableResources[mFocusValue], mTagTextColors[mFocusValue], mTagNames[mFocusValue]);
            etContent.setText(mRemarkContent);
        } else {
            refreshTag(mTagDrawableResources[mFocusValue], mTagTextColors[mFocusValue], mTagNames[mFocusValue]);
        }
    }

    /**
     * Time of the last tap on the confirm button, which onClick uses to drop repeated taps.
     */
    private long mClickSureBtnTime;

    /**
     * Builds the form parameters on top of the shared base parameters and posts them. A reply
     * whose cn is 0 closes the screen; any other value shows the server's message and keeps the
     * form open for another try.
     */
    private void addPotentialMember(final String name, final String phoneNumber, String remark) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mPotentialId != 0) {
            params.put("potentialUserId", mPotentialId + "");
        }
        if (mMemberShipId != 0) {
            params.put("membershipId", String.valueOf(mMemberShipId));
        }
        params.put("realname", name);
        params.put("phone", phoneNumber);
        params.put("potentialUserLabelLevel", mFocusValue + "");
        // Source type is trimmed, unlike name and remark.
        params.put("sourceType", etSourceType.getText().toString().trim());
        params.put("remark", remark);
        params.put("type", mType + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mAddPotentialUrl, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String json) {
                try {
                    ItemResponseBase respBaseBean = ItemResponseBase.parserBaseResponse(json);
                    if (respBaseBean.cn == 0) {
                        hideKeyboard();
                        if (isLastActivityCallBack) {
                            Intent intent = new Intent();
                            // Tells the caller which list to show: high focus (2) maps to index 0,
                            // while normal or not maintained (1 or 0) maps to index 1.
                            int mCurrentIndex = mFocusValue == LABEL_VIP ? 0 : 1;
                            intent.putExtra("mCurrentIndex", mCurrentIndex);
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    } else {
                        ToastUtils.show(respBaseBean.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("添加会员失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("添加会员失败");
            }
        });
    }

    /**
     * Builds a fresh dialog on each call and stores it in the field, so the ly_vip, ly_normal and
     * ly_not_vip cases in onClick dismiss the most recent one. Its rows use this activity as click
     * listener, which is why their ids appear in onClick.
     */
    private Dialog getUpdateFocusOnTagDialog() {
        mUpdateTagDialog = new Dialog(mActivity, R.style.CustomDialog);
        View v = View.inflate(mActivity, R.layout.dialog_member_detail_update_tag, null);
        LinearLayout lyVip = (LinearLayout) v.findViewById(R.id.ly_vip);
        LinearLayout lyNormal = (LinearLayout) v.findViewById(R.id.ly_normal);
        LinearLayout lyNotVip = (LinearLayout) v.findViewById(R.id.ly_not_vip);
        lyVip.setOnClickListener(this);
        lyNormal.setOnClickListener(this);
        lyNotVip.setOnClickListener(this);
        mUpdateTagDialog.setContentView(v);
        return mUpdateTagDialog;
    }

    /**
     * Same pattern as the tag dialog: a new dialog on each call, kept in mPotentialDialog so the
     * type cases in onClick can dismiss it.
     */
    private Dialog getPotentialTypeDialog() {
        mPotentialDialog = new Dialog(mActivity, R.style.CustomDialog);
        View v = View.inflate(mActivity, R.layout.dialog_potential_type, null);
        LinearLayout lyPotentialNew = (LinearLayout) v.findViewById(R.id.ly_potential_new);
        LinearLayout lyPotentialNormal = (LinearLayout) v.findViewById(R.id.ly_potential_normal);
        LinearLayout lyPotentialLost = (LinearLayout) v.findViewById(R.id.ly_potential_lost);
        lyPotentialNew.setOnClickListener(this);
        lyPotentialNormal.setOnClickListener(this);
        lyPotentialLost.setOnClickListener(this);
        mPotentialDialog.setContentView(v);
        return mPotentialDialog;
    }


    private void refreshTag(int id, int textColor, String text) {
        ivFocusTag.setImageResource(id);
        tvFocusPrompt.setText(text);
        tvFocusPrompt.setTextColor(textColor);
    }

    public void hideKeyboard() {
        // Skips hiding when the window's soft input mode equals the hidden state. Otherwise it
        // hides the keyboard through the focused view's window token, and does nothing when no
        // view has focus.
        if (mActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            return;
        }
        if (mActivity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                hideKeyboard();
                finish();
                break;
            case R.id.btn_sure:
                long currentTimeMillis = System.currentTimeMillis();
                // Debounce: a tap less than 1500 ms after the previous one is dropped but still
                // moves the timestamp, so steady tapping never submits. For example, taps at 0,
                // 1000 and 2000 ms send only the first, and another tap at 3600 ms sends again.
                if (currentTimeMillis - mClickSureBtnTime < 1500) {
                    mClickSureBtnTime = currentTimeMillis;
                    return;
                }
                mClickSureBtnTime = currentTimeMillis;
                String name = etName.getText().toString();
                // Empty fields stop the request with a toast. A name of only spaces passes, since
                // the name is not trimmed.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show("姓名不能为空");
                    return;
                }
                String phone = etPhoneNumber.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("手机号不能为空");
                    return;
                }
                String remark = etContent.getText().toString();
                // Removes every whitespace character, so "12 34 56" becomes "123456".
                String phoneNumber = phone.replaceAll("\\s*", "");
                addPotentialMember(name, phoneNumber, remark);
                break;
            case R.id.lay_title_back:
                hideKeyboard();
                finish();
                break;
            case R.id.ly_focus_on_tag:
                getUpdateFocusOnTagDialog().show();
                break;
            case R.id.ly_vip:
                // Each tag row stores its level, shows the matching array entry, then closes the
                // tag dialog.
                this.mFocusValue = LABEL_VIP;
                refreshTag(mTagDrawableResources[2], mTagTextColors[2], mTagNames[2]);
                this.mUpdateTagDialog.dismiss();
                break;
            case R.id.ly_normal:
                this.mFocusValue = LABEL_NORMAL;
                refreshTag(mTagDrawableResources[1], mTagTextColors[1], mTagNames[1]);
                this.mUpdateTagDialog.dismiss();
                break;
            case R.id.ly_not_vip:
                this.mFocusValue = LABEL_NOT_VIP;
                refreshTag(mTagDrawableResources[0], mTagTextColors[0], mTagNames[0]);
                this.mUpdateTagDialog.dismiss();
                break;
            case R.id.ly_potential_new:
                this.mType = 0;
                // The type label is looked up in Potential.Types, keyed by the type number as a
                // string.
                tvPotentialType.setText(Potential.Types.get("0"));
                mPotentialDialog.dismiss();
                break;
            case R.id.ly_potential_normal:
                this.mType = 1;
                tvPotentialType.setText(Potential.Types.get("1"));
                mPotentialDialog.dismiss();
                break;
            case R.id.ly_potential_lost:
                this.mType = 2;
                tvPotentialType.setText(Potential.Types.get("2"));
                mPotentialDialog.dismiss();
                break;
            case R.id.ly_potential_type:
                getPotentialTypeDialog().show();
                break;
        }
    }
}
