/*
 * Handles the result of a WeChat pay request: onCreate and onNewIntent both pass the intent to an
 * IWXAPI, which calls back onResp. For a pay response, the order sent along as JSON in extData is
 * parsed into an ItemPay, and the mall result screen opens as success or failure by the error
 * code. The activity finishes after every response, pay or not.
 */
package com.galvebex.healthaide.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.mall.activity.ActivityMallPayResult;
import com.galvebex.healthaide.mall.entity.ItemPay;
import com.galvebex.healthaide.mall.pay.Contast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信客户端支付后启动本页，按结果打开商城支付结果页（订单取自 ActivityMallPay 写入的 extData），随即关闭
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the first handleIntent; onNewIntent uses the same instance.
        api = WXAPIFactory.createWXAPI(this, Contast.WECHAT_APPID, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the latest intent from now on.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The cast holds only inside this type check; a null extData gives a null item under
            // Gson.
            ItemPay item = new Gson().fromJson(((PayResp) resp).extData, ItemPay.class);
            // Only ERR_OK counts as paid; a cancel or any other code leads to the failure screen.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ActivityMallPayResult.redirectToActivitySuccess(this, item);
            } else {
                ActivityMallPayResult.redirectToActivityFail(this, item);
            }
        }
        finish();
    }
}
