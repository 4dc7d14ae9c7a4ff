/*
 * Gson target for the biz_content part of an Alipay order; the underscore field names are the JSON
 * keys.
 */
package com.galvebex.healthaide.mall.pay.bean;

/**
 * 支付宝订单参数中的 biz_content 部分（Gson 解析）
 */
public class AlipayOrderData {
    private String out_trade_no;
    private float total_amount;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public float getTotal_amount() {
        return total_amount;
    }
}
