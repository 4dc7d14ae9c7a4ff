/*
 * Runs a QR code scanner screen on top of the inherited CaptureActivity and decides what to do
 * with each decoded string. Callers open it as a plain screen, optionally in a coach-card mode
 * that changes its labels and crop padding, or for a result. In for-result mode onScanSuccess
 * returns the raw text plus the JavaScript method name it was given. Otherwise parserResult routes
 * the text to a custom plan page, a club join or receptionist member lookup, or a generic web
 * page. Flows that stay on the screen call the inherited handler's restartPreviewAndDecode so
 * scanning resumes, and each network call shows a progress dialog that its callbacks dismiss.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.controller.EaseHelper;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityMemberDetail;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQRCodeScan extends CaptureActivity implements View.OnClickListener {
    /**
     * Extra flag read in onCreate into mIsForResult; only redirectToActivityForResult sets it, so
     * the other entry points read the default false.
     */
    private static String INTENT_IS_FOR_RESULT = "intent_is_for_result";

    public enum Type {Normal, UseCoachCard}

    /**
     * Extra carrying a Type value; initView compares it by identity, so a missing extra behaves
     * like Normal.
     */
    public static String INTENT_TYPE = "intent_type";

    /**
     * Key under which the decoded text is handed back to the caller in for-result mode.
     */
    public static String INTENT_QR_CODE_RESULT = "intent_result";

    private Activity mActivity;
    private View lay_title_back;
    private RelativeLayout layLight;
    private ImageView ivLight;

    /**
     * Created on the first camera failure and reused on later ones.
     */
    private Dialog dialogCameraClosed;
    private RequestQueue mQueue;
    private boolean mIsForResult;
    /**
     * Shared progress dialog used by searchMember; authenticationClub creates its own per request
     * instead.
     */
    private Dialog mDialogProgress;

    public static void redirectToActivity(Activity activity) {
        Log.i("1111111111111", "=============");
        redirectToActivity(activity, Type.Normal);
    }

    /**
     * No for-result flag is put on this intent, so scans started this way are handled on the
     * screen by parserResult.
     */
    public static void redirectToActivity(Activity activity, Type type) {
        Intent intent = new Intent(activity, ActivityQRCodeScan.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * The JavaScript method name is not used here except to be copied back into the result intent
     * in onScanSuccess.
     */
    public static void redirectToActivityForResult(Activity activity, int requestCode, String jsMethodName) {
        Intent intent = new Intent(activity, ActivityQRCodeScan.class);
        intent.putExtra(INTENT_IS_FOR_RESULT, true);
        intent.putExtra("INTENT_JS_METHOD_NAME", jsMethodName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes the layout to the base class's onCreate overload, so the views initView looks up
        // come from activity_scan.
        super.onCreate(savedInstanceState, R.layout.activity_scan);
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mIsForResult = getIntent().getBooleanExtra(INTENT_IS_FOR_RESULT, false);
        mDialogProgress = DialogUtils.createWaitProgressDialog(mActivity, null);
        initView();
        // Paired with the removal in onDestroy.
        ActivitiesContainer.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivitiesContainer.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Binds the inherited container and crop layout fields, wires the back and flashlight buttons,
     * starts the scan line animation and applies the mode-specific layout.
     */
    private void initView() {
        mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
        mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
        lay_title_back = findViewById(R.id.lay_title_back);
        layLight = (RelativeLayout) findViewById(R.id.lay_scan_light);
        ivLight = (ImageView) findViewById(R.id.img_scan_light_state);

        lay_title_back.setOnClickListener(this);
        layLight.setOnClickListener(this);
        ImageView mScanLine = (ImageView) findViewById(R.id.capture_scan_line);

        // X scale stays at 1 while Y grows from 0 to full height around the default top-left
        // pivot, so the line sweeps downward over 1200 ms and restarts from 0 each time, forever.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1200);
        mScanLine.startAnimation(animation);

        // Coach-card mode sets its own title and description, shows an extra panel, shrinks the
        // top mask to 40 dp and uses 40 dp extra top padding; any other type uses 100 dp.
        if (getIntent().getSerializableExtra(INTENT_TYPE) == Type.UseCoachCard) {
            ((TextView) findViewById(R.id.tv_title)).setText("私教消课");
            findViewById(R.id.lay_scanner_use_coach_card).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_scanner_description)).setText("扫描教练的二维码");
            findViewById(R.id.top_mask).getLayoutParams().height = ScreenUtils.dip2px(mActivity, 40);
            setExtraPaddingTop(ScreenUtils.dip2px(mActivity, 40));
        } else {
            setExtraPaddingTop(ScreenUtils.dip2px(mActivity, 100));
        }
    }

    protected void onResume() {
        super.onResume();
        // Resets the chat notifier on each resume and starts the analytics session; onPause ends
        // that session before calling the superclass.
        EaseHelper.getInstance().getNotifier().reset();
        MobclickAgent.onResume(mActivity);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(mActivity);
        super.onPause();
    }

    /**
     * The dismiss listener finishes the screen however the dialog is dismissed, because scanning
     * cannot go on without the camera; confirming also opens a tutorial web page.
     */
    private void showCameraCloseDialog() {
        if (dialogCameraClosed == null) {
            dialogCameraClosed = DialogUtils.createConfirmDialog(mActivity, "无法访问相机，点击查看各系统权限开启教程",
                    new DialogUtils.OnDialogButtonClickListener() {

                        @Override
                        public void onConfirm() {
                            ActivityWeb.redirectToActivity(mActivity, "http://app.gym.example/m/camareopen", "教程");
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            dialogCameraClosed.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        dialogCameraClosed.show();
    }

    /**
     * Routes a decoded string by its prefix. Example:
     * "<ROOT_URL>pages/fitcustomplan-one?title=A&planId=7" opens the plan page at the URL without
     * its query, titled A with plan id 7, then finishes. Download page links under any of the
     * three root URLs go to the club flows. Any other text opens as a web page with an empty title
     * and the screen finishes.
     */
    private void parserResult(String string) {
        if (string.startsWith(Constant.ROOT_URL + "pages/fitcustomplan-one")) {
            // 定制计划
            Log.i("qrcode result:", "=======1=====");
            // Query pairs are copied into a map, so a repeated key keeps its last value; planId
            // has to be present and numeric for the parseInt below.
            List<NameValuePair> params = URLEncodedUtils.parse(URI.create(string), "utf-8");
            HashMap<String, String> mParamsMap = new HashMap<>();
            for (int i = 0; i < params.size(); i++) {
                mParamsMap.put(params.get(i).getName(), params.get(i).getValue());
            }
            // Splitting on a literal question mark and keeping the first part drops the query
            // string, leaving only the page URL.
            string = string.split("\\?")[0];
            ActivityWeb.redirectToActivityPlan(mActivity, string, mParamsMap.get("title"),
                    Integer.parseInt(mParamsMap.get("planId")), 2, false);
            finish();
        } else if (string.startsWith(Constant.ROOT_URL_OFFICIAL + "pages/download")
                || string.startsWith(Constant.ROOT_URL_DEV + "pages/download")
                || string.startsWith(Constant.ROOT_URL_OLD + "pages/download")) {
            // 加入俱乐部
            Log.i("qrcode result:", "=======2=====");
            // A receptionist scanning a link that carries both the authCode parameter and the
            // fixed marker text looks up a member. Other links containing an equals sign are
            // treated as club join codes, and links with none resume scanning.
            String userType = SPUtils.getInstance().getString("specialUserType", "");
            if (string.contains("?authCode=") && string.contains("&i=#{-[") && "receptionist".equals(userType)) {
                // 前台
                searchMember(string);
            } else if (string.contains("=")) {
                // Takes the text between the first '=' and the next '&'. For
                // "...download?code=AB12&x=1" the club code is AB12; with no '&' the rest of the
                // string after '=' is used.
                showAuthenticationClubDialog(string.split("=", -1)[1].split("&", -1)[0]);
            } else {
                handler.restartPreviewAndDecode();
            }
        } else {
            // 打开解析页面
            Log.i("qrcode result:", "=======3=====");
            ActivityWeb.redirectToActivity(mActivity, string, "");
            finish();
        }
    }

    /**
     * Asks before joining; the wording changes when a nonzero user_club_id is stored, that is,
     * when the user already has a club.
     */
    private void showAuthenticationClubDialog(final String clubCode) {
        String message = SPUtils.getInstance().getInt("user_club_id") != 0 ? "您确定要退出当前俱乐部并加入新的俱乐部吗" : "要加入此俱乐部吗";
        Dialog dialog = DialogUtils.createConfirmDialogWithTitle(mActivity, "加入俱乐部",
                message, new DialogUtils.OnDialogButtonClickListener() {

                    @Override
                    public void onConfirm() {
                        authenticationClub(clubCode);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        // Scanning resumes whenever this dialog is dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.restartPreviewAndDecode();
            }
        });
        dialog.show();
    }

    /**
     * Posts the user's stored name and the scanned code to the join endpoint. Only a response with
     * cn 0 and a data.clubId counts as success: the id is saved, a flag is stored under
     * sp_main_check_to_club, and the screen finishes. A nonzero cn, malformed JSON or a network
     * error all show the failure toast and resume scanning.
     */
    private void authenticationClub(String clubCode) {
        final Dialog dialogProgress = DialogUtils.createWaitProgressDialog(mActivity, null);
        dialogProgress.show();

        String name = SPUtils.getInstance().getString("user_name", "");
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", name);
        params.put("authCode", clubCode);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/join-club", params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String data) {
                dialogProgress.dismiss();
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj.getInt("cn") == 0) {
                        int clubId = obj.getJSONObject("data").getInt("clubId");
                        SPUtils.getInstance().putInt("user_club_id", clubId);
                        ToastUtils.show("认证俱乐部成功");
                        SPUtils.getInstance().putInt("sp_main_check_to_club", 1);
                        finish();
                        // Returning here skips the shared failure path below, which every other
                        // outcome reaches.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.show("认证俱乐部失败");
                handler.restartPreviewAndDecode();
            }

            @Override
            public void onError(VolleyError e) {
                dialogProgress.dismiss();
                ToastUtils.show("认证俱乐部失败");
                handler.restartPreviewAndDecode();
            }
        });
    }

    /**
     * Sends the whole scanned string as the phone parameter to the receptionist search. On cn 0
     * the first member found opens in member detail and the screen finishes. An empty list or a
     * nonzero cn shows a toast and resumes scanning if the inherited handler exists. A JSON parse
     * error is only printed, after the dialog is dismissed.
     */
    private void searchMember(String string) {
        // 查询会员
        mDialogProgress.show();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("phone", string);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/receptionist/user-search", params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String data) {
                mDialogProgress.dismiss();

                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(data);
                    if (response.cn == 0) {
                        List<ItemMemberShipMaintenance> listMembers = ItemMemberShipMaintenance
                                .parserMembershipMaintenanceData(response.data);
                        if (listMembers == null || listMembers.size() <= 0) {
                            ToastUtils.show("会员不存在");
                            if (handler != null) {
                                handler.restartPreviewAndDecode();
                            }
                        } else {
                            ItemMemberShipMaintenance item = listMembers.get(0);
                            ActivityMemberDetail.redirectToActivity(mActivity, item.vipUserId,
                                    ActivityMemberDetail.TYPE_MAINTENANCE, 0);
                            finish();
                        }
                    } else {
                        ToastUtils.show(response.message);
                        if (handler != null) {
                            handler.restartPreviewAndDecode();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {
                mDialogProgress.dismiss();
                ToastUtils.show("搜索失败");
            }
        });
    }

    @Override
    public void onScanSuccess(String string) {
        Log.i("qrcode result:", mIsForResult + string);
        if (mIsForResult) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_QR_CODE_RESULT, string);
            // Copies the caller's JavaScript method name back unchanged, or null if none was
            // given.
            intent.putExtra("INTENT_JS_METHOD_NAME", getIntent().getStringExtra("INTENT_JS_METHOD_NAME"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            parserResult(string);
        }
    }

    @Override
    public void openCameraFailed() {
        showCameraCloseDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_scan_light:// 闪光灯
                // Toggling goes through the inherited light method; any exception it throws is
                // caught and reported with a toast instead of crashing the screen.
                try {
                    light(ivLight);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("闪光灯开启失败");
                }
                break;
            default:
                break;
        }
    }
}
