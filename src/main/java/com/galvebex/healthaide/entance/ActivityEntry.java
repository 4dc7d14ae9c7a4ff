/*
 * A launch screen that decides where the app goes first and hands off there no sooner than 300 ms
 * after the activity object was created. onCreate picks the destination through checkWhereToGo,
 * which posts a message to mHandler. The handler opens the login screen or the guide pages, or,
 * for a signed-in user, first calls getstatus, which fetches a home configuration flag and then
 * opens the main screen. onCreate also clears a stored dev-service flag outside dev mode and
 * starts the push SDK with its service classes.
 */
package com.galvebex.healthaide.entance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.service.ServiceGetuiPush;
import com.galvebex.healthaide.common.service.ServiceGetuiPushIntentService;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.entance.login.ActivityLogin;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等待界面
 */
public class ActivityEntry extends BaseActivity {

    private static final int MSG_GO_TO_LOGIN = 1;
    private static final int MSG_GO_HOME = 2;
    private static final int MSG_GO_GUIDE = 3;
    /**
     * Key of the app versionCode whose guide was last shown; with the default of 0, a fresh
     * install with a positive versionCode sees the guide.
     */
    private static final String SP_GUIDE_VERSION = "SP_GUIDE_VERSION";

    /**
     * This is taken when the activity object is built, not in onCreate, and
     * sendHandlerMSGWithDelay measures the 300 ms from here.
     */
    private long mCreateTime = System.currentTimeMillis();
    private RequestQueue mQueue;
    private int status;

    /**
     * The handler is created on the thread that builds the activity, so navigation runs on the
     * main thread after onCreate has returned.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GO_TO_LOGIN:
                    ActivityLogin.redirectToActivity(ActivityEntry.this);
                    break;
                case MSG_GO_HOME:
                    // Signed-in users reach the main screen only after the home configuration
                    // request has answered.
                    getstatus();
                    break;
                case MSG_GO_GUIDE:
                    ActivityGuide.redirectToActivity(ActivityEntry.this);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.hideNavigationBar(getWindow());
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // Navigation is only queued here, so the push setup below still runs before any screen
        // change.
        checkWhereToGo();
        // Outside dev mode, a saved choice of the dev server is reset to false.
        if (!Constant.DEV_MODE && SPUtils.getInstance().getIsDevService()) {
            SPUtils.getInstance().saveIsDevService(false);
        }
        // 配置个推
        PushManager.getInstance().initialize(this.getApplicationContext(),ServiceGetuiPush.class);

        // 注册个推的推送服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), ServiceGetuiPushIntentService.class);


    }

    /**
     * 检查到哪个界面
     */
    private void checkWhereToGo() {
        // Test mode skips both the guide and the session check.
        if (Constant.TEST_IN_MODE) {
            sendHandlerMSGWithDelay(MSG_GO_TO_LOGIN);
            return;
        }
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            // The guide shows once per new versionCode. The stored value is raised to the current
            // one right after the message is posted, so the next launch of the same build goes on
            // to the session check. If the package lookup fails, the guide check is skipped.
            if (SPUtils.getInstance().getInt(SP_GUIDE_VERSION, 0) < versionCode) {
                sendHandlerMSGWithDelay(MSG_GO_GUIDE);
                SPUtils.getInstance().putInt(SP_GUIDE_VERSION, versionCode);
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String accessToken = SPUtils.getInstance().getString("user_sess", "");
        int userId = SPUtils.getInstance().getInt("userid", 0);
        // A user counts as signed in only with a non-empty stored session string and a non-zero
        // stored user id.
        if (TextUtils.isEmpty(accessToken) || userId == 0) {
            sendHandlerMSGWithDelay(MSG_GO_TO_LOGIN);
        } else {
            sendHandlerMSGWithDelay(MSG_GO_HOME);

        }
    }

    //网络状态异常对话框
    public void showNoNetWorkDlg(final Context context) {
        // Both buttons close this activity; the settings button first opens the system settings
        // screen with the given context.
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name).setMessage("网络状态异常，请检查网络").setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 跳转到系统设置界面
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
                ActivityEntry.this.finish();
            }
        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityEntry.this.finish();
            }
        }).show();
    }

    /**
     * Stores the home configuration flag before opening the main screen. cn 0 stores isEnabled, cn
     * 4 stores 0, and any other cn keeps the previous value. A parse failure or network error
     * shows a toast and opens the main screen with the previous value.
     */
    private void getstatus() {
        String statusurl = Constant.ROOT_URL + "posts/checkHomeConfiguarable";

        VolleyUtils.post(mQueue, statusurl, null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(response);
                    if (baseResponse.cn == 0) {
                        JSONObject jsobj = baseResponse.data;

                        // getInt throws JSONException when isEnabled is missing or not a number,
                        // which lands in the catch below. The value is also kept in the status
                        // field.
                        status = jsobj.getInt("isEnabled");
                        Log.i("1122222211", "===========" + status);
                        SPUtils.getInstance().putInt("choose_status_new_or_old", status);
                    } else if (baseResponse.cn == 4) {
                        SPUtils.getInstance().putInt("choose_status_new_or_old", 0);
                    }
                    ActivityMain.redirectToActivity(ActivityEntry.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("请求出错，请重新请求");
                    ActivityMain.redirectToActivity(ActivityEntry.this);
                }
            }

            @Override
            public void onError(VolleyError e) {
                ToastUtils.show("获取状态错误");
                ActivityMain.redirectToActivity(ActivityEntry.this);
            }
        });
    }


    private void sendHandlerMSGWithDelay(int msg) {
        // This waits out whatever remains of 300 ms since creation: a call 120 ms in is delayed by
        // 180 ms, while a call at 350 ms is sent at once.
        if (System.currentTimeMillis() - mCreateTime > 300) {
            mHandler.sendEmptyMessage(msg);
        } else {
            mHandler.sendEmptyMessageDelayed(msg, 300 - (System.currentTimeMillis() - mCreateTime));
        }

    }


}
