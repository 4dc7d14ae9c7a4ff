/*
 * Reads the installed app's version and asks the server whether a newer one exists, opening an
 * update screen when it does. A forced check shows a wait dialog and reports each outcome by
 * toast. An unforced check is skipped on a day when the update screen was already opened, tracked
 * by a timestamp in shared preferences. On Android O and later the update screen opens only if the
 * app may install packages; otherwise the user is offered the system settings screen for that
 * permission.
 */
package com.galvebex.healthaide.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.common.activity.ActivityDialogUpdate;
import com.galvebex.healthaide.common.model.ItemUpdate;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.HashMap;

import org.json.JSONException;

public class VersionUtils {

    /**
     * Preference key holding the millis of the last time the update screen was opened; it is
     * written only just before that screen launches.
     */
    private static final String SP_UPDATE_REMIND_TIME = "update_remind_time";

    private static boolean hasRemindToday() {

        long time = SPUtils.getInstance().getLong(SP_UPDATE_REMIND_TIME, 0);

        // Both times are cut to year, month and day, so two moments on the same day compare equal
        // whatever the hour.
        String timeStr = DateUtils.formatDate(time, "yyMMdd");

        String currentTimeStr = DateUtils.formatDate(System.currentTimeMillis(), "yyMMdd");

        return timeStr.equals(currentTimeStr);

    }

    public static String getVersionName(Context context) {

        try {

            PackageManager manager = context.getPackageManager();

            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            return info.versionName;

        } catch (Exception e) {

            e.printStackTrace();

            // A failed lookup yields "0" instead of an exception.
            return "0";

        }

    }

    public static int getVersionCode(Context context) {

        try {

            PackageManager manager = context.getPackageManager();

            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            return info.versionCode;

        } catch (Exception e) {

            e.printStackTrace();

            // A failed lookup yields 0, which is then sent to the server as the client version.
            return 0;

        }

    }

    public static void checkVersion(final Activity activity, final boolean isForce) {

        final Dialog dialogWait = DialogUtils.createWaitProgressDialog(activity, null);

        // Only a forced check shows the wait dialog, which is why each dismiss below is guarded by
        // isForce.
        if (isForce) {

            dialogWait.show();

        } else { // 不是强制检测的话一天只提醒一次

            if (hasRemindToday()) {

                return;

            }

        }

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("clientSystem", "android");
        // Sends the integer version code, not the display name.
        params.put("clientVersion", String.valueOf(getVersionCode(activity)));
        RequestQueue requestQueue = VolleySingleton.getInstance(activity).getRequestQueue();
        VolleyUtils.post(requestQueue, Constant.ROOT_URL + "users/updateVersion", params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String response) {

                if (isForce) {

                    dialogWait.dismiss();

                }

                try {

                    ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(response);

                    // A cn of 0 marks a successful reply; any other value, like a JSONException,
                    // falls through to the failure toast below.
                    if (baseResponse.cn == 0) {

                        ItemUpdate itemUpdate = ItemUpdate.parser(baseResponse.data);

                        if (itemUpdate.hasUpdate) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                Log.e("FitOne", "1");

                                boolean canRequestInstalls = activity.getPackageManager().canRequestPackageInstalls();

                                Log.e("FitOne", "2");

                                // Without install permission this branch returns before the remind
                                // time is saved, so the next unforced check on the same day runs
                                // again.
                                if (!canRequestInstalls) {

                                    Log.e("FitOne", "3");

                                    DialogUtils.createConfirmDialogWithTitle(activity, "授权", "更新功能需要打开未知来源权限，请去设置中开启权限", "取消", "去授权", new DialogUtils.OnDialogButtonClickListener() {
                                        @Override
                                        public void onConfirm() {
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                                startInstallPermissionSettingActivity(activity);

                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }).show();
                                    return;
                                }
                            }

                            // Saved only when the update screen is actually opened, so later
                            // unforced checks that day return early.
                            SPUtils.getInstance().putLong(SP_UPDATE_REMIND_TIME, System.currentTimeMillis());

                            ActivityDialogUpdate.redirectToActivity(activity, itemUpdate);

                        } else if (isForce) {

                            ToastUtils.show("没有检测到新版本");

                        }

                        // Skips the failure toast for every successful reply, whether or not an
                        // update was found.
                        return;

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }

                if (isForce) {

                    ToastUtils.show("检测新版本失败，请稍后重试");

                }

            }

            @Override
            public void onError(VolleyError error) {

                if (isForce) {

                    dialogWait.dismiss();

                    ToastUtils.show("检测新版本失败，请稍后重试");

                }

            }

        });


    }


    /**
     * 开启设置安装未知来源应用权限界面
     */
    private static void startInstallPermissionSettingActivity(Activity activity) {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Opens the per-app unknown-sources setting for this package; the result arrives at the
        // activity's onActivityResult under request code 10086, and nothing in this class waits
        // for it.
        activity.startActivityForResult(intent, 10086);
    }
}
