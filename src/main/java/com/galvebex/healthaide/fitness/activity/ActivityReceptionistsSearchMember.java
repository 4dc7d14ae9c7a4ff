/*
 * Member lookup for the front desk, combining the inherited QR scanner with manual entry of a
 * phone or member number. A decoded code from onScanSuccess and typed text from the search button
 * or keyboard action both go to searchMember. searchMember posts the value to the user-search
 * endpoint while a progress dialog is shown. When the reply holds at least one member, it opens
 * the result screen for the first match and closes itself. The screen registers with
 * ActivitiesContainer for its lifetime, and a camera-open failure shows a dialog that can open a
 * help web page.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.zbar.lib.CaptureActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 前台会员查找
 */

public class ActivityReceptionistsSearchMember extends CaptureActivity implements View.OnClickListener {

    /**
     * Extra key for the club code passed in by the caller.
     */
    private static final String INTENT_CLUB_CODE = "clubCode";

    private Activity mActivity;
    //返回按钮、闪光灯按钮
    private View viewBack;
    private View viewLight;
    private ImageView ivLight;
    //会员号，手机号码输入框
    private EditText etInputMemberPhone;
    //搜索按钮
    private TextView tvSearch;

    /**
     * Fetched once in initVariable and used by hideKeyboard.
     */
    private InputMethodManager inputManager;//软键盘管理类
    //请求队列
    private RequestQueue mQueue;
    private String mClubCode;

    /**
     * Created once, shown at the start of each search and dismissed in both the success and error
     * callbacks.
     */
    private Dialog mDialogProgress;
    /**
     * Built on first need in showCameraCloseDialog and reused after that.
     */
    private Dialog mDialogCameraClosed;

    public static void redirectToActivity(Activity activity, String clubCode) {
        Intent intent = new Intent(activity, ActivityReceptionistsSearchMember.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_CLUB_CODE, clubCode);
        activity.startActivity(intent);
    }

    /**
     * Overload for callers without a club code; it passes an empty string.
     */
    public static void redirectToActivity(Activity activity) {
        redirectToActivity(activity, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to the base class's onCreate overload. The view lookups in initView
        // come after this call.
        super.onCreate(savedInstanceState, R.layout.activity_receptionists_staff_seach_member);
        initVariable();
        initView();
        initListener();
        // Registration here is paired with the removal in onDestroy, so the container holds this
        // screen only while it exists.
        ActivitiesContainer.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitiesContainer.getInstance().removeActivity(this);
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mClubCode = getIntent().getStringExtra(INTENT_CLUB_CODE);
        mDialogProgress = DialogUtils.createWaitProgressDialog(mActivity, null);
        inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView() {
        viewBack = findViewById(R.id.lay_title_back);
        viewLight = findViewById(R.id.lay_scan_light);
        ivLight = (ImageView) findViewById(R.id.img_scan_light_state);

        // mContainer and mCropLayout are fields inherited from the scanner base class, assigned
        // here from this screen's layout.
        mContainer = (RelativeLayout) findViewById(R.id.capture_container);
        mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);

        etInputMemberPhone = (EditText) findViewById(R.id.et_input_member_number);
        tvSearch = (TextView) findViewById(R.id.tv_search_member);

        // 35 dp converted to pixels for the current screen density, then passed to the base class
        // as extra top padding.
        setExtraPaddingTop(ScreenUtils.dip2px(mActivity, 35));

        ImageView mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
        // X scale stays at 1 while Y grows from 0 to 1 around the default top-left pivot, so the
        // scan line sweeps downward. Repeat count -1 with RESTART loops the 1200 ms sweep forever.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1200);
        mQrLineView.startAnimation(animation);
    }

    private void initListener() {
        tvSearch.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        viewLight.setOnClickListener(this);
        etInputMemberPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        // Blank input only shows a prompt and sends no request.
                        if (!TextUtils.isEmpty(etInputMemberPhone.getText().toString())) {
                            searchMember(etInputMemberPhone.getText().toString());
                        } else {
                            ToastUtils.show("请输入手机号或会员号");
                        }
                        break;
                    default:
                        break;
                }

                // Returning false lets the editor's default handling of the action still run after
                // the search starts.
                return false;
            }
        });

        // Tapping the page background hides the soft keyboard.
        findViewById(R.id.ly_all_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

    }

    /**
     * Sends the text under "phone" whether it is a phone number, a member number or scanned QR
     * content.
     */
    private void searchMember(String inputData) {
        mDialogProgress.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("phone", inputData);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/receptionist/user-search", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Dismissing before parsing means the dialog closes on every outcome, including a
                // parse exception.
                mDialogProgress.dismiss();
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    if (base.cn == 0) {
                        List<ItemMemberShipMaintenance> itemMemberShipMaintenanceList = ItemMemberShipMaintenance.parserMembershipMaintenanceData(base.data);
                        if (itemMemberShipMaintenanceList != null && itemMemberShipMaintenanceList.size() > 0) {

                            // Only the first match is used; any other matches in the reply are
                            // ignored.
                            ItemMemberShipMaintenance itemMemberShipMaintenance = itemMemberShipMaintenanceList.get(0);

                            ActivityReceptionistsSearchMemberResult.redirectToActivity(mActivity, itemMemberShipMaintenance.realName, itemMemberShipMaintenance.userPhone, itemMemberShipMaintenance.userMemberCardNumber);

                            // Finishing means going back from the result screen skips this
                            // scanner.
                            finish();
                            return;
                        } else {
                            ToastUtils.show("会员不存在");
                        }
                    } else {
                        ToastUtils.show(base.message);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged: the dialog is already gone and no toast is
                    // shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mDialogProgress.dismiss();
                ToastUtils.show("搜索失败");
            }
        });

    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Skips the work when the window's soft-input mode is state-hidden. A focused view is also
        // needed, since its window token is what gets passed to hide the keyboard.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mActivity.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The dialog's confirm button opens a help page in the in-app web screen; cancel does nothing.
     */
    private void showCameraCloseDialog() {
        if (mDialogCameraClosed == null) {
            mDialogCameraClosed = DialogUtils.createConfirmDialog(mActivity, "无法访问相机，点击查看各系统权限开启教程",
                    new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            ActivityWeb.redirectToActivity(mActivity, "http://www.sample-host.example/m/camareopen", "教程");
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }

        mDialogCameraClosed.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_scan_light:
                // light is the base class's flash toggle; any exception it throws is caught and
                // reported with a toast.
                try {
                    light(ivLight);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("闪光灯开启失败");
                }
                break;
            case R.id.tv_search_member:
                //点击搜索会员

                if (!TextUtils.isEmpty(etInputMemberPhone.getText().toString())) {
                    searchMember(etInputMemberPhone.getText().toString());
                } else {
                    ToastUtils.show("请输入手机号或会员号");
                }
                break;

        }
    }

    /**
     * The decoded QR text is logged and then searched exactly like typed input.
     */
    @Override
    public void onScanSuccess(String qrCode) {
        Log.i("qrcode result:", qrCode);
        searchMember(qrCode);
    }

    /**
     * Called by the base class when the camera cannot be opened; the user gets a dialog instead of
     * a blank preview.
     */
    @Override
    public void openCameraFailed() {
        showCameraCloseDialog();
    }

}
