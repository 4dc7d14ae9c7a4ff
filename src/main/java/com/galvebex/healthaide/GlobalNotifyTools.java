/*
 * Turns server notify payloads into UI. handleNotifyData dispatches on the type string to a
 * dialog, a toast or the push dialog, and ignores unknown types. The dialog paths take the current
 * activity from ActivitiesContainer, fall back to the one below it when the current one is
 * finishing, and show nothing when there is no activity. A missing required JSON key throws
 * JSONException to the caller.
 */
package com.galvebex.healthaide;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalNotifyTools {

    public static void handleNotifyData(String keyType, JSONObject data) throws JSONException {
        // A switch on a String throws NullPointerException when keyType is null.
        switch (keyType) {
            case "clubVipUserGetPoints":
                showGetPointsDialog(data, ActivitiesContainer.getInstance().getCurrentActivity());
                break;
            case "alert":
                showAlertDialog(data);
                break;
            case "toast":
                // "message" is required; getString throws if it is absent.
                ToastUtils.show(data.getString("message"));
                break;
            case "superPush":
                handleNotyfyData(data);
                break;
        }
    }
    public static void handleNotyfyData(JSONObject data) throws JSONException{
        Activity activity = ActivitiesContainer.getInstance().getCurrentActivity();
        List<Activity> activityStack =  ActivitiesContainer.getInstance().getActivityStack();
        // A finishing activity is a poor host for a new dialog window, so the entry below the top
        // is used; with 3 entries that is index 1. With fewer than 2 entries the finishing
        // activity is kept.
        if(activity != null && activity.isFinishing()){
            if(activityStack.size()>=2) {
                activity = activityStack.get(activityStack.size() - 2);
            }
        }
        if (activity != null) {
            // clubId and pushId are read with getInt and shown as title and message; getInt throws
            // if they are missing or not numeric. confirmBtn falls back to an empty string.
            Dialog dialog = DialogUtils.createAlertDialogWithTitle(
                    activity,
                    "" + data.getInt("clubId"),
                    "" + data.getInt("pushId"),
                    data.optString("confirmBtn"),
                    null);
            dialog.show();
        }
        Log.i("ActivityPushMessage4", "=======================");
    }

    private static void showAlertDialog(JSONObject data) throws JSONException {
        Activity activity = ActivitiesContainer.getInstance().getCurrentActivity();
        List<Activity> activityStack =  ActivitiesContainer.getInstance().getActivityStack();
        if(activity != null && activity.isFinishing()){
            if(activityStack.size()>=2) {
                activity = activityStack.get(activityStack.size() - 2);
            }
        }
        if (activity != null) {
            // title, message and confirmBtn are all required here, unlike the push dialog, which
            // tolerates a missing button label.
            Dialog dialog = DialogUtils.createAlertDialogWithTitle(
                    activity,
                    data.getString("title"),
                    data.getString("message"),
                    data.getString("confirmBtn"),
                    null);
            dialog.show();
        }


    }


    private static void showGetPointsDialog(JSONObject data, Activity activity) throws JSONException {
    }
}
