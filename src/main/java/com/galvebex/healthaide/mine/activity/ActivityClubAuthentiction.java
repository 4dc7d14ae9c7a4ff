/*
 * Runs a club verification screen on top of a QR capture activity: a scanned code or a typed code
 * is sent to the server to join a club. A scan result goes through parserResult, which pulls out
 * the auth code and calls joinClub. On success the club id is stored and a handler message
 * triggers getstatus, which records home-page settings in SPUtils, and the screen then closes. On
 * any failure a toast is shown and scanning is restarted through the inherited handler, so the
 * user can try again without leaving.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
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
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCoachOrderUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 俱乐部认证二维码扫描
 */


public class ActivityClubAuthentiction extends CaptureActivity implements View.OnClickListener,DialogInterface.OnDismissListener {

    /**
     * Intent extra key; when true the back button is hidden and a skip button is shown instead.
     */
    public static final String INTENT_IS_NEW = "INTENT_IS_NEW";//是否是新用户跳转过来的
    private boolean mIsPosting;

    private Activity mActivity;
    private View layBack, laySkip;
    private RelativeLayout layLight;
    private EditText etClub;
    private TextView tvClub;
    private ImageView ivLight;
    private Dialog dialogWait;
    private Dialog dialogCameraClosed;
    private RequestQueue mQueue;


    /**
     * Message code sent to mHandler once the join request succeeds; it starts getstatus and the
     * delayed finish.
     */
    private static final int EXCGANGE_SUCCESS = 102;

    /**
     * Tag put on join requests so that onDismiss can cancel them as a group.
     */
    private static final String VOLLEY_TAG = "volley_tag_members_search";

    private int status;
    /**
     * Runs on the thread that created the activity, so getstatus and finish are called from there
     * and not from a network callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EXCGANGE_SUCCESS) {
                getstatus();
                // Finishes 200 ms later whether or not the getstatus request has answered;
                // getstatus also calls finish on success.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);

            }
            super.handleMessage(msg);
        }
    };

    /**
     * @param context
     * @decribe 跳转到本页面
     */
    public static void redirectToActivity(Activity context) {
        // FLAG_ACTIVITY_NEW_TASK starts the screen in a new task, if it has a task affinity of its
        // own.
        Intent intent = new Intent(context, ActivityClubAuthentiction.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @describe Activity入口
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout goes to the parent's onCreate, which sets up the capture views.
        super.onCreate(savedInstanceState, R.layout.activity_club_authentication);
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        initView();
        // Registered here and removed in onDestroy, so the shared ActivitiesContainer only holds
        // live screens.
        ActivitiesContainer.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivitiesContainer.getInstance().removeActivity(this);
        super.onDestroy();
    }


    private void initView() {
        // mContainer and mCropLayout are inherited fields, filled here from this screen's layout.
        mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
        mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);

        layBack = findViewById(R.id.lay_title_back);
        laySkip = findViewById(R.id.lay_title_skip);
        layLight = (RelativeLayout) findViewById(R.id.lay_scan_light);
        ivLight = (ImageView) findViewById(R.id.img_scan_light_state);
        layBack.setOnClickListener(this);
        laySkip.setOnClickListener(this);
        layLight.setOnClickListener(this);

        etClub = (EditText) findViewById(R.id.et_club_authentication);
        tvClub = (TextView) findViewById(R.id.tv_club_authentication);
        tvClub.setOnClickListener(this);

        ImageView mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
        // Scales the scan line vertically from 0 to full height in 1200 ms, restarting forever
        // (repeat count -1).
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1200);
        mQrLineView.startAnimation(animation);

        if (getIntent().getBooleanExtra(INTENT_IS_NEW, false)) {
            layBack.setVisibility(View.GONE);
            laySkip.setVisibility(View.VISIBLE);
        }

        // The wait dialog gets this activity as its listener, so closing it runs onDismiss, which
        // cancels the tagged requests.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //activity在前台，取消状态栏通知栏
        EaseHelper.getInstance().getNotifier().reset();
        MobclickAgent.onResume(mActivity);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(mActivity);
        super.onPause();
    }

    private void showCameraCloseDialog() {
        // The dialog is built once and reused on each camera failure.
        if (dialogCameraClosed == null) {
            dialogCameraClosed = DialogUtils.createConfirmDialog(mActivity, "无法访问相机，点击查看各系统权限开启教程",
                    new DialogUtils.OnDialogButtonClickListener() {

                        @Override
                        public void onConfirm() {
                            // The cancel button only closes the dialog.
                            ActivityWeb.redirectToActivity(mActivity, "http://www.app.example/m/camareopen", "教程");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
        dialogCameraClosed.show();
    }

    /**
     * @param str
     * @describe 解析二维码内容，取出认证码
     */
    private void parserResult(String str) {
        //authCode=akwk10&appType=5  从字符串种截取出akwk10
        Pattern p = Pattern.compile("((authCode)|(auth-code))=" + "[\\w]*(&|$)");
        // Matches authCode= or auth-code= followed by word characters up to an ampersand or the
        // end of the string.
        Matcher m = p.matcher(str);
        if (m.find()) {
            String targetStr = m.group();
            // Example: "authCode=akwk10&appType=5" matches "authCode=akwk10&"; splitting on "="
            // gives "akwk10&", and splitting that on "&" gives "akwk10". "authCode=&x" yields an
            // empty code, which is still sent.
            String auth = targetStr.split("=", -1)[1].split("&", -1)[0];
            joinClub(auth);
        } else {
            // The scanner is restarted so the user can scan again.
            ToastUtils.show("不是有效的俱乐部二维码，请重新扫描");
            if (handler != null) {
                handler.restartPreviewAndDecode();
            }
        }
    }

    /**
     * @param authCode
     * @describe HttpRequst join club
     */
    private void joinClub(String authCode) {

        // The wait dialog is shown before the request and closed in both callbacks.
        dialogWait.show();
        //姓名
        String username = SPUtils.getInstance().getString("user_name", "");
        //拼装参数
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The real name comes from the "user_name" preference, or an empty string if none is
        // stored.
        params.put("realname", username);
        params.put("authCode", authCode);

        mIsPosting = true;
        String url = Constant.ROOT_URL + "clubs/join-club";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();

                try {
                    //{"cn":0,"msg":"请求成功","data":{"clubId":1}}
                    JSONObject json = new JSONObject(response);
                    // A "cn" of 0 means success; any other value is treated as a failure.
                    int resultCode = json.getInt("cn");

                    if (resultCode == 0) {
                        // Booked courses are cleared from the local database before the new club
                        // id is saved.
                        DBCoachOrderUtils.deleteAllOrderedCourse(mActivity);
                        // A missing "data" object or "clubId" throws a JSONException and goes to
                        // the failure branch below.
                        int clubId = json.getJSONObject("data").getInt("clubId");
                        SPUtils.getInstance().putInt("user_club_id", clubId);
                        ToastUtils.show("认证俱乐部成功");
                        // A message is sent to mHandler instead of going on here, so getstatus and
                        // finish run from the handler.
                        mHandler.sendEmptyMessage(EXCGANGE_SUCCESS);
                    } else {
                        ToastUtils.show("认证俱乐部失败,请重试");
                        if (handler != null) {
                            handler.restartPreviewAndDecode();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("认证俱乐部失败,请重试");
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                } finally {
                    // Runs on both the success path and the failure path.
                    mIsPosting = false;
                }
            }

            @Override
            public void onError(VolleyError e) {
                // Network or server errors get the same message and scan restart as a rejected
                // code.
                dialogWait.dismiss();
                ToastUtils.show("认证俱乐部失败,请重试");
                if (handler != null) {
                    handler.restartPreviewAndDecode();
                }

                mIsPosting = false;
            }
        }, VOLLEY_TAG);
    }

    @Override
    public void onScanSuccess(String resultString) {
        //扫描成功，查询二维码的内容
        Log.i("qrcode result:", resultString);
        // Every decoded string goes to the parser; it decides whether the string is a club code.
        parserResult(resultString);
    }

    @Override
    public void openCameraFailed() {
        // Called by the parent when the camera cannot be opened.
        showCameraCloseDialog();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_title_skip:
                finish();
                // A fade replaces the default transition when the new-user flow is skipped.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.lay_scan_light:
                // Flash errors are caught and shown as a toast, so a failing flash does not crash
                // the screen.
                try {
                    light(ivLight);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("闪光灯开启失败");
                }
                break;
            case R.id.tv_club_authentication:
                // A typed code skips the regex and is sent as typed; only an empty field is
                // rejected.
                String auth = etClub.getText().toString();
                if (TextUtils.isEmpty(auth)) {
                    ToastUtils.show("请输入认证码");
                    return;
                }
                joinClub(auth);
                break;

            default:
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels any join request still pending when the wait dialog closes.
        mQueue.cancelAll(VOLLEY_TAG);
    }


    private void getstatus() {
        // No parameters are passed here.
        String url = Constant.ROOT_URL + "posts/checkHomeConfiguarable";
        VolleyUtils.post(mQueue, url, null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // A "cn" of 0 stores the server's "isEnabled" value and a "cn" of 4 stores 0;
                    // any other code leaves "choose_status_new_or_old" as it was.
                    if (base.cn == 0) {
                        JSONObject data = base.data;
                        status = data.getInt("isEnabled");
                        Log.i("1122222211", "===========" + status);
                        SPUtils.getInstance().putInt("choose_status_new_or_old", status);
                    } else if (base.cn == 4) {
                        SPUtils.getInstance().putInt("choose_status_new_or_old", 0);
                    }
                    // These three flags are written for every "cn" value, as long as parsing did
                    // not throw.
                    SPUtils.getInstance().putInt("sp_main_check_to_club", 1);
                    SPUtils.getInstance().putBoolean("coach_has_ordered", false);
                    SPUtils.getInstance().putBoolean("new_main_fragment_push", true);
                    dialogWait.dismiss();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("请求出错，请重新请求");
                }

            }

            @Override
            public void onError(VolleyError e) {
                // On a network error no preference is written, and the screen is still closed by
                // the delayed finish.
                ToastUtils.show("获取状态错误");
            }
        });
    }


}
