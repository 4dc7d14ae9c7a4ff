/*
 * A stand-in for the Alipay SDK's PayTask (a payment service; not rebuilt). It answers unpaid: every order
 * ends with a non-9000 status, as when the payment does not go through.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** 订单支付失败 */
    private static final String STATUS_FAILED = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_FAILED);
        result.put("result", "");
        result.put("memo", "Alipay is not available");
        return result;
    }
}
