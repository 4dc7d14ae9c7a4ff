/*
 * Shows the outcome of a shop payment for one order and offers the next step. Both public
 * redirects go through one private method that packs the order and a success flag. The screen then
 * picks its title, icon, text and action label from that flag. The action opens the store's order
 * list on success or the pay screen again on failure, and in both cases closes this screen.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.mall.entity.ItemPay;

import java.text.DecimalFormat;

/**
 * 商城支付结果：成功可查看订单，失败可重新支付
 */
public class ActivityMallPayResult extends BaseActivity implements View.OnClickListener {

    private static final String INTENT_ITEM = "intent_item";
    private static final String INTENT_IS_SUCCESS = "intent_is_success";

    public static void redirectToActivitySuccess(Context context, ItemPay item) {
        redirectToActivity(context, item, true);
    }

    public static void redirectToActivityFail(Context context, ItemPay item) {
        redirectToActivity(context, item, false);
    }

    /**
     * Shared by both public redirects; only the success flag differs between them.
     */
    private static void redirectToActivity(Context context, ItemPay item, boolean isSuccess) {
        Intent intent = new Intent(context, ActivityMallPayResult.class);
        intent.putExtra(INTENT_ITEM, item);
        intent.putExtra(INTENT_IS_SUCCESS, isSuccess);
        // Needed because the caller passes a Context that may not be an Activity, and starting an
        // activity from such a context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private View layBack;
    private TextView tvTitle;
    private ImageView ivResult;
    private TextView tvResult;
    private TextView tvOrderName;
    private TextView tvOrderPrice;
    private TextView tvAction;

    private Activity mActivity;
    private ItemPay mItem;
    private boolean mIsSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_pay_result);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mItem = (ItemPay) getIntent().getSerializableExtra(INTENT_ITEM);
        // A missing flag defaults to false, so the screen falls back to the failure view.
        mIsSuccess = getIntent().getBooleanExtra(INTENT_IS_SUCCESS, false);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivResult = (ImageView) findViewById(R.id.iv_mall_pay_result);
        tvResult = (TextView) findViewById(R.id.tv_mall_pay_result);
        tvOrderName = (TextView) findViewById(R.id.tv_mall_pay_result_order_name);
        tvOrderPrice = (TextView) findViewById(R.id.tv_mall_pay_result_order_price);
        tvAction = (TextView) findViewById(R.id.tv_mall_pay_result_action);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        tvAction.setOnClickListener(this);
    }

    private void bindData() {
        // The title and the result text use the same string.
        tvTitle.setText(mIsSuccess ? R.string.txt_mall_pay_result_success : R.string.txt_mall_pay_result_fail);
        ivResult.setImageResource(mIsSuccess ? R.drawable.ic_mall_pay_result_success : R.drawable.ic_mall_pay_result_fail);
        tvResult.setText(mIsSuccess ? R.string.txt_mall_pay_result_success : R.string.txt_mall_pay_result_fail);
        tvOrderName.setText(mItem.orderName);
        // Uses the same format as the card pay screen; for example, 99.90 shows as ￥99.9.
        tvOrderPrice.setText(String.format("￥%s", new DecimalFormat("#.##").format(mItem.orderAmount)));
        tvAction.setText(mIsSuccess ? R.string.txt_mall_pay_result_view_order : R.string.txt_mall_pay_result_pay_again);
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        } else if (v == tvAction) {
            // Success leads to the order list for this order's store; failure leads back to the
            // pay screen with the same order.
            if (mIsSuccess) {
                // 查看订单
                ActivityMallOrderList.redirectToActivity(mActivity, mItem.storeId, 0);
            } else {
                // 重新支付
                ActivityMallPay.redirectToActivity(mActivity, mItem);
            }
            // Closes this screen after either action, so pressing back from the next screen does
            // not return to this result.
            finish();
        }
    }
}
