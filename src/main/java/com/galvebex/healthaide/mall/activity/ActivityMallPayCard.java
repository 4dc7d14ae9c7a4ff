/*
 * Pays an existing shop order from a club membership card balance. The caller starts it for a
 * result, passing the order, club name and balance, and the screen shows these. On Pay it checks
 * the balance locally and posts a card payment for the order id. On success it opens the success
 * result screen, returns RESULT_OK and closes. Leaving through back sets no result, so the caller
 * gets RESULT_CANCELED.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.galvebex.healthaide.mall.entity.ItemPay;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 健身房会员卡余额支付。支付成功返回 RESULT_OK，未支付离开则为 RESULT_CANCELED
 */
public class ActivityMallPayCard extends BaseActivity implements View.OnClickListener {

    private static final String INTENT_ITEM = "intent_item";
    private static final String INTENT_CLUB_NAME = "intent_club_name";
    private static final String INTENT_BALANCE = "intent_balance";

    /**
     * Started for a result so the caller's onActivityResult learns whether the payment went
     * through.
     */
    public static void redirectToActivity(Activity activity, ItemPay item, String clubName, double balance, int requestCode) {
        Intent intent = new Intent(activity, ActivityMallPayCard.class);
        intent.putExtra(INTENT_ITEM, item);
        intent.putExtra(INTENT_CLUB_NAME, clubName);
        intent.putExtra(INTENT_BALANCE, balance);
        activity.startActivityForResult(intent, requestCode);
    }

    private View layBack;
    private TextView tvClubName;
    private TextView tvBalance;
    private TextView tvOrderPrice;
    private TextView tvPay;
    private Dialog dialogWait;

    private Activity mActivity;
    private RequestQueue mQueue;
    private ItemPay mItem;
    private String mClubName;
    private double mBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_pay_card);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItem = (ItemPay) getIntent().getSerializableExtra(INTENT_ITEM);
        mClubName = getIntent().getStringExtra(INTENT_CLUB_NAME);
        // A missing balance reads as 0, so any positive order amount is refused before a request
        // is sent.
        mBalance = getIntent().getDoubleExtra(INTENT_BALANCE, 0);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvClubName = (TextView) findViewById(R.id.tv_mall_pay_card_club_name);
        tvBalance = (TextView) findViewById(R.id.tv_mall_pay_card_balance);
        tvOrderPrice = (TextView) findViewById(R.id.tv_mall_pay_card_order_price);
        tvPay = (TextView) findViewById(R.id.tv_mall_pay_card_pay);
        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    private void bindData() {
        // Shows up to two decimals with no trailing zeros: 12.50 shows as 12.5, 30.00 as 30, and
        // 3.456 rounds to 3.46.
        DecimalFormat format = new DecimalFormat("#.##");
        tvClubName.setText(mClubName);
        tvBalance.setText(String.format("￥%s", format.format(mBalance)));
        tvOrderPrice.setText(String.format("￥%s", format.format(mItem.orderAmount)));
    }

    private void payToService() {
        // Checked against the balance passed in, not a fresh server value. An equal balance, say
        // 50 for a 50 order, is allowed to pay.
        if (mBalance < mItem.orderAmount) {
            ToastUtils.show(R.string.toast_mall_pay_card_balance_not_enough);
            return;
        }
        dialogWait.show();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("orderId", String.valueOf(mItem.orderId));
        // Fixes the payment channel to the card balance; the order itself is named only by its id.
        params.put("channel", "card");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/pay/create", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // On a non-zero cn the message is shown and the screen stays open, so Pay can
                    // be pressed again.
                    if (base.cn == 0) {
                        // Opened before finishing so the result screen follows this one; RESULT_OK
                        // then tells the caller the order is paid.
                        ActivityMallPayResult.redirectToActivitySuccess(mActivity, mItem);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(base.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_mall_pay_get_data_fail);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure shows the same toast as bad JSON and leaves the screen open
                // for a retry.
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_mall_pay_get_data_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            // No setResult is called here, so the caller receives RESULT_CANCELED.
            finish();
        } else if (v == tvPay) {
            payToService();
        }
    }
}
