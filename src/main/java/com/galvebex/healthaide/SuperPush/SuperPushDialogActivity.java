/*
 * Shows a push's title and message in a non-cancelable alert hosted by its own activity, and
 * reports that push as read to the server as soon as the alert appears. Confirming the alert
 * finishes the activity. The server reply is ignored in both callbacks. The request queue comes
 * from the shared Volley singleton.
 */
package com.galvebex.healthaide.SuperPush;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.util.HashMap;

public class SuperPushDialogActivity extends BaseActivity {
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siper_push_dialog_activity);
        initView();
    }


    protected void initView() {
        Intent intent = getIntent();
        // The queue must be set before the read report below is posted.
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        final int clubId = intent.getIntExtra("clubId", 0);
        // Missing extras default to 0, so a push without an id is reported as id 0.
        final int pushId = intent.getIntExtra("pushId", 0);
        Dialog dialog = DialogUtils.createAlertDialogWithTitle(this, title, message, "确定", new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                // Closing the alert also closes the hosting activity.
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        // With cancelling turned off, the confirm button is the only way to close the alert.
        dialog.setCancelable(false);
        dialog.show();
        // The report goes out right after show, before the user confirms, and its empty callbacks
        // leave failures unreported.
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        map.put("id", "" + pushId);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/push/put-read", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
