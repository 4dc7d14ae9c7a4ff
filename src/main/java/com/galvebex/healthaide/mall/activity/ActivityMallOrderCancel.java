/*
 * Lets the user cancel an order by picking one of four reasons, shown as radio-style rows, and
 * confirming. The choice is kept as an index shared by parallel arrays of row views, labels and
 * check icons. Confirming requires a choice, shows a wait dialog and posts the order id with the
 * chosen label's text to the refund endpoint. On success the screen closes; otherwise a toast
 * reports the server message or a network error.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 商城的订单取消页面
 */
public class ActivityMallOrderCancel extends BaseActivity implements View.OnClickListener {

    //Intent变量
    private static final String INTENT_ORDER_ID = "intent_order_id";

    private Activity mActivity;

    //变量
    private RequestQueue mQueue;
    private Dialog dialogWait;
    /**
     * -1 means no reason chosen yet; otherwise an index 0 to 3 into the reason arrays.
     */
    private int mCurrentReasonPosition = -1;
    /**
     * Defaults to 0 when the intent carries no order id.
     */
    private int mOrderId;

    //界面变量
    private View layBack;
    /**
     * Index i in layReasons, tvReasons and ivReasons refers to the same reason row, so the three
     * arrays must stay in step.
     */
    private View[] layReasons;
    private TextView[] tvReasons;
    private ImageView[] ivReasons;
    private View layConfirm;


    public static void redirectToActivity(Context context, int orderId) {
        Intent intent = new Intent(context, ActivityMallOrderCancel.class);
        intent.putExtra(INTENT_ORDER_ID, orderId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_order_cancel);
        initVariable();
        initView();
        initListener();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mOrderId = getIntent().getIntExtra(INTENT_ORDER_ID, 0);
    }

    private void initView() {

        //标题栏
        layBack = findViewById(R.id.lay_title_back);

        //原因
        layReasons = new View[4];
        layReasons[0] = findViewById(R.id.lay_mall_order_cancel_reason0);
        layReasons[1] = findViewById(R.id.lay_mall_order_cancel_reason1);
        layReasons[2] = findViewById(R.id.lay_mall_order_cancel_reason2);
        layReasons[3] = findViewById(R.id.lay_mall_order_cancel_reason3);

        tvReasons = new TextView[4];
        tvReasons[0] = (TextView) findViewById(R.id.tv_mall_order_cancel_reason0);
        tvReasons[1] = (TextView) findViewById(R.id.tv_mall_order_cancel_reason1);
        tvReasons[2] = (TextView) findViewById(R.id.tv_mall_order_cancel_reason2);
        tvReasons[3] = (TextView) findViewById(R.id.tv_mall_order_cancel_reason3);

        ivReasons = new ImageView[4];
        ivReasons[0] = (ImageView) findViewById(R.id.iv_mall_order_cancel_reason0);
        ivReasons[1] = (ImageView) findViewById(R.id.iv_mall_order_cancel_reason1);
        ivReasons[2] = (ImageView) findViewById(R.id.iv_mall_order_cancel_reason2);
        ivReasons[3] = (ImageView) findViewById(R.id.iv_mall_order_cancel_reason3);

        layConfirm = findViewById(R.id.tv_mall_order_cancel_confirm);

        // Created once here and reused for every submit.
        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        for (View lay : layReasons) {
            lay.setOnClickListener(this);
        }
        layConfirm.setOnClickListener(this);
    }

    /**
     * Sets the checked icon on the chosen row and the unchecked icon on the other three; with
     * nothing chosen (-1), all four show unchecked.
     */
    private void refreshCheck() {
        for (int i = 0; i < ivReasons.length; i++) {
            if (i == mCurrentReasonPosition) {
                ivReasons[i].setImageResource(R.drawable.ic_mall_cart_item_checked);
            } else {
                ivReasons[i].setImageResource(R.drawable.ic_mall_cart_item_not_checked);
            }
        }
    }

    private void commitCancelToService() {
        // Blocks the request until a reason is picked, showing a toast instead.
        if (mCurrentReasonPosition == -1) {
            ToastUtils.show(R.string.toast_mall_order_cancel_reason_empty);
            return;
        }
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("orderId", String.valueOf(mOrderId));
        // The server receives the label's displayed text, not the index, so rewording a reason
        // string changes what is submitted.
        params.put("reason", tvReasons[mCurrentReasonPosition].getText().toString());
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/refund/apply", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed first in both callbacks, so it closes whatever the
                // outcome.
                dialogWait.dismiss();
                try {
                    ItemResponseBase result = ItemResponseBase.parserBaseResponse(response);
                    if (result.cn == 0) {
                        ToastUtils.show(R.string.toast_mall_order_cancel_success);
                        finish();
                    } else {
                        // A non-zero cn shows the server's own message and keeps the screen open
                        // so the user can retry.
                        ToastUtils.show(result.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is reported with the same toast as a network
                    // failure.
                    ToastUtils.show(R.string.toast_mall_network_error);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_mall_network_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        } else if (v == layConfirm) {
            commitCancelToService();
        } else {
            // Any other clicked view is matched against the reason rows; the return stops the scan
            // after the first match.
            for (int i = 0; i < layReasons.length; i++) {
                if (v == layReasons[i]) {
                    mCurrentReasonPosition = i;
                    refreshCheck();
                    return;
                }
            }
        }
    }
}
