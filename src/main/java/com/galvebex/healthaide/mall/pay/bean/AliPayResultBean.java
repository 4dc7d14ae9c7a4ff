/*
 * Gson target for the result JSON returned after an Alipay payment; the field names mirror the
 * JSON keys, so renaming one stops it from being filled.
 */
package com.galvebex.healthaide.mall.pay.bean;

/**
 * 支付宝支付成功后 result 字段（Gson 解析）
 */
public class AliPayResultBean {
    private AlipayTradeAppPayResponse alipay_trade_app_pay_response;

    public AlipayTradeAppPayResponse getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class AlipayTradeAppPayResponse {
        private String out_trade_no;
        /**
         * Kept as the raw string from the JSON, not parsed as a number.
         */
        private String total_amount;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getTotal_amount() {
            return total_amount;
        }
    }
}
