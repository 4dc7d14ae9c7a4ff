/*
 * Shows an incoming push broadcast's title and message in a non-cancelable overlay alert, then
 * reports that push as read to the server. The request queue is fetched from the shared Volley
 * singleton on each broadcast, and the server reply is ignored whether it succeeds or fails.
 */
package com.galvebex.healthaide.SuperPush;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.util.HashMap;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Reassigned on every onReceive call from the shared singleton.
     */
    private RequestQueue mQueue;

    @Override
    public void onReceive(Context context, Intent intent) {
        mQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Only this action is handled; any other broadcast delivered here does nothing.
        if(intent.getAction().equals("com.galvebex.healthaide.superpush")){
            String title=intent.getStringExtra("title");
            String message=intent.getStringExtra("message");
            final int clubId=intent.getIntExtra("clubId",0);
            // Missing extras fall back to 0, so a push without a pushId is still reported, as id
            // 0.
            final int pushId=intent.getIntExtra("pushId",0);
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle(title);
            builder.setMessage(message);
            // The back key and outside touches do not close the dialog; only the button does.
            builder.setCancelable(false);
            // A null listener still closes the dialog when the button is pressed.
            builder.setPositiveButton("确定", null);
            AlertDialog dialog = builder.create();
            // A receiver context has no activity window, so the dialog is given an overlay
            // window type before show().
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            // The read report is sent as soon as the dialog is shown, not when the user confirms
            // it.
            HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
            map.put("id", "" + pushId);
            VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/push/put-read", map, new VolleyUtils.OnResponseListener() {
                // Both callbacks are empty, so a failed report is neither retried nor shown to the
                // user.
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(VolleyError error) {

                }
            });

        }
    }
}
