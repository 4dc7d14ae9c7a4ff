/*
 * Lets a user edit the remark text of one schedule entry and saves it to the server. A caller
 * starts it with redirectToActivity, passing a schedule id and the current remark; onCreate reads
 * both in initVariable and shows the remark in the edit box. Pressing confirm posts the id and the
 * edited text. When the response code is 0, the new remark goes back to the caller with RESULT_OK
 * and the screen closes; otherwise only the server message is shown. The back control closes the
 * screen without setting a result.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.HashMap;

import org.json.JSONException;

public class ActivityScheduleEditRemark extends BaseActivity implements View.OnClickListener {

    /**
     * Same key for the incoming remark and for the edited remark in the result intent, so the
     * caller reads the result under the key it used to send.
     */
    public static final String INTENT_REMARK = "intent_remark";
    private static final String INTENT_ID = "intent_id";
    private View layBack;
    private View tvConfirm;

    private EditText etRemark;

    private Activity mActivity;
    private RequestQueue mQueue;
    private Dialog dialogWait;

    private String mRemark;
    private int mScheduleId;

    /**
     * Starts the editor for a result; on a successful save the caller's onActivityResult gets this
     * requestCode, RESULT_OK and the new remark.
     */
    public static void redirectToActivity(Activity activity, int id, String
            remark,int requestCode) {
        Intent intent = new Intent(activity, ActivityScheduleEditRemark.class);
        intent.putExtra(INTENT_ID, id);
        intent.putExtra(INTENT_REMARK, remark);
        activity.startActivityForResult(intent,requestCode);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_edit_remark);
        initVariable();
        initView();
        initListener();
        bindData();

    }


    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // A missing id falls back to 0, and that value is sent as scheduleId unchanged.
        mScheduleId = getIntent().getIntExtra(INTENT_ID, 0);
        mRemark = getIntent().getStringExtra(INTENT_REMARK);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvConfirm = findViewById(R.id.tv_title_confirm);
        etRemark = (EditText) findViewById(R.id.et_schedule_edit_remark);
        // Built once here and reused by every save request.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    private void bindData() {
        etRemark.setText(mRemark);
    }

    private void sendDataToService() {
        dialogWait.show();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("scheduleId", String.valueOf(mScheduleId));
        params.put("remark", etRemark.getText().toString());

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/scheduleAddRemark",
                params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String body) {

                        try {
                            dialogWait.dismiss();
                            // The dialog is dismissed before parsing, so it closes even when
                            // parsing throws and the catch shows the network-error toast.
                            ItemResponseBase base =
                                    ItemResponseBase.parserBaseResponse(body);
                            // The result carries the text read from the box when the response
                            // arrives, not when the request was sent.
                            if (base.cn == 0) {
                                Intent intent = new Intent();
                                intent.putExtra(INTENT_REMARK, etRemark.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            // Runs for success and failure alike, so the server message is shown
                            // either way.
                            ToastUtils.show(base.message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(R.string.toast_network_error);
                        }

                    }


                    @Override
                    public void onError(VolleyError e) {
                        // A network failure leaves the screen open with the edited text, so the
                        // user can confirm again.
                        dialogWait.dismiss();
                        ToastUtils.show(R.string.toast_network_error);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because this activity is the click listener for both.
        if (v == layBack) {
            finish();
        } else if (v == tvConfirm) {
            sendDataToService();


        }

    }





}
