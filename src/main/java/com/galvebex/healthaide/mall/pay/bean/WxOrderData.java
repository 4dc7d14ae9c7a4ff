/*
 * Gson target for the WeChat Pay payment parameters; each field is filled from the JSON key of the
 * same name.
 */
package com.galvebex.healthaide.mall.pay.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付参数 payment（Gson 解析）
 */
public class WxOrderData {
    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;
    private String timestamp;
    /**
     * The JSON key is package, a Java keyword, so the field takes another name and this annotation
     * maps it back.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
