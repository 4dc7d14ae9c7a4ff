/*
 * Pays for one order described by an ItemPay extra, using a gym card, WeChat or Alipay. Card
 * payment reads the club name and balance from "shop/pay/getRechargeInfo" and opens the card
 * screen for a result. WeChat and Alipay ask "shop/pay/create" for channel parameters. For Alipay,
 * the order data in biz_content is parsed before the SDK runs on a background thread, and mHandler
 * later checks the SDK result against it before opening the success or fail page. For WeChat, the
 * screen sends a PayReq carrying the serialized ItemPay and then finishes. dialogWait is shown
 * during requests, and dismissing it cancels pending create requests through their Volley tag.
 */
package com.galvebex.healthaide.mall.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.entity.ItemPay;
import com.galvebex.healthaide.mall.pay.bean.AliPayResultBean;
import com.galvebex.healthaide.mall.pay.bean.AlipayOrderData;
import com.galvebex.healthaide.mall.pay.bean.PayResult;
import com.galvebex.healthaide.mall.pay.bean.WxOrderData;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.lasque.tusdk.impl.view.widget.TuProgressHub;

public class ActivityMallPay extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * The extra holds a Serializable ItemPay, read back with getSerializableExtra.
     */
    private static String INTENT_ITEM = "intent_item";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
     */
    public static void redirectToActivity(Context c, ItemPay item) {
        Intent intent = new Intent(c, ActivityMallPay.class);
        intent.putExtra(INTENT_ITEM, item);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /**
     * 视图初始化
     **/
    private View layBack;
    private TextView tvOrderPrice;
    private TextView tvOrderName;

    private View layCardPay;
    private View layWechat;
    private View layAlipay;

    /**
     * Back presses and the back button show this dialog instead of finishing, so only its confirm
     * button leaves the page.
     */
    private Dialog dialogQuit;
    /**
     * The activity is this dialog's dismiss listener, so closing it also cancels the create
     * request.
     */
    private Dialog dialogWait;

    /**
     * 变量初始化
     **/
    private Activity mActivity;
    private RequestQueue mQueue;

    private ItemPay mItem;

    /**
     * Only create requests carry this tag, so onDismiss never cancels the card-info request.
     */
    private final String VOLLEY_TAG_GET_PAY_DATA = "volley_tag_get_pay_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_pay);

        // A refusal only produces a toast in onRequestPermissionsResult, and the page keeps
        // working.
        requestPermission();

        initVariable();
        initView();
        initListener();

        bindData();

    }


    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // mItem must not be null, because bindData and every request read its fields.
        mItem = (ItemPay) getIntent().getSerializableExtra(INTENT_ITEM);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);

        tvOrderPrice = (TextView) findViewById(R.id.tv_mall_pay_order_price);
        tvOrderName = (TextView) findViewById(R.id.tv_mall_pay_order_name);
        layCardPay = findViewById(R.id.lay_mall_pay_card);
        layWechat = findViewById(R.id.lay_mall_pay_wechat);
        layAlipay = findViewById(R.id.lay_mall_pay_alipay);

        // Passing this registers onDismiss as the listener that cancels tagged requests.
        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, this);

        // Confirm finishes the screen. Cancel does nothing here, so the user stays to keep paying.
        dialogQuit = DialogUtils.createConfirmDialogWithTitle(mActivity, "退出支付", "确认要放弃付款吗？", "继续支付", "确认离开", new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                //完全退出
                finish();
            }

            @Override
            public void onCancel() {
            }
        });

    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layCardPay.setOnClickListener(this);
        layWechat.setOnClickListener(this);
        layAlipay.setOnClickListener(this);
    }

    private void bindData() {
        // "#.##" keeps at most two decimals and drops trailing zeros. For example, 12.5 shows as
        // "￥12.5", 30.0 as "￥30" and 9.999 as "￥10".
        tvOrderPrice.setText(String.format("￥%s", new DecimalFormat("#.##").format(mItem.orderAmount)));
        tvOrderName.setText(mItem.orderName);
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            dialogQuit.show();

        } else if (v == layCardPay) {
            getCardDataFromService();

        } else if (v == layWechat) {
            getDataFromService("wx");

        } else if (v == layAlipay) {
            getDataFromService("alipay");

        }
    }

    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The wait dialog is closed for any result returning to this screen.
        dialogWait.dismiss();
        // 如果是从健身房卡支付返回
        if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE_PAYMENT_CARD) {
            // Only a cancelled result from the card screen leads to the fail page. Any other
            // result leaves the user here.
            ActivityMallPayResult.redirectToActivityFail(mActivity, mItem);
            finish();
        }
    }

    private void requestPermission() {
        // Both permissions are requested together if either one is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, PERMISSIONS_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An empty result array, which Android gives when the request is interrupted, gets its
            // own toast.
            if (grantResults.length == 0) {
                TuProgressHub.showToast(this, "权限申请未同意，可能影响正常使用");
                return;
            }

            // The first denied entry shows one toast and stops; if all are granted, nothing is
            // shown.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    TuProgressHub.showToast(this, "权限申请被拒绝，可能影响正常使用");
                    return;
                }
            }
        }
    }


    /**
     * Dismissal also happens at the start of each response callback, but by then that response is
     * already being delivered.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        //等待框关闭时取消支付参数请求
        mQueue.cancelAll(VOLLEY_TAG_GET_PAY_DATA);
    }

    @Override
    public void onBackPressed() {
        // Back toggles the quit dialog instead of finishing the screen.
        if (!dialogQuit.isShowing()) {
            dialogQuit.show();
        } else {
            dialogQuit.dismiss();
        }
    }

    /**
     * 网络请求
     **/
    //获取支付宝或微信支付参数
    private void getDataFromService(final String channel) {
        // Each response path dismisses this dialog again.
        dialogWait.show();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The order id is sent as a string, and channel is either "wx" or "alipay".
        params.put("orderId", "" + mItem.orderId);
        params.put("channel", channel);

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/pay/create", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    if (base.cn == 0) {
                        // Channels other than these two do nothing beyond the return below.
                        if (channel.equals("alipay")) {
                            final String result_str = base.data.getString("result");
                            String _result1 = "";
                            String _result = "";

                            //从result字段中截取biz_content部分，解析出订单信息
                            int size = result_str.split("biz_content=").length;
                            // For a result of the form "...biz_content=X&sign=Y", X is taken here
                            // and cut at "&sign=" below, then URL-decoded and parsed as the
                            // expected order.
                            if (size > 1) {
                                _result1 = result_str.split("biz_content=")[1];
                            }
                            if (!_result1.equals(""))
                                _result = _result1.split("&sign=")[0];
                            if (!_result.equals("")) {
                                String urlDecode = URLDecoder.decode(_result);
                                alipayOrderData = new Gson().fromJson(urlDecode, AlipayOrderData.class);
                            } else {
                                // Without biz_content the expected order is null, so
                                // checkAlipayOrderInfo will fail the payment even when the status
                                // is 9000.
                                alipayOrderData = null;
                            }


                            //启动支付宝
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // payV2 blocks until the Alipay flow ends, so it runs on its
                                    // own thread. The SDK is given the whole result string, not
                                    // just biz_content.
                                    PayTask alipay = new PayTask(ActivityMallPay.this);
                                    Map<String, String> result = alipay.payV2(result_str, true);

                                    Message msg = new Message();
                                    msg.what = ALIPAY_FLAG;
                                    msg.obj = result;
                                    // The map result goes to mHandler, which runs on the main
                                    // thread where views and finish can be used.
                                    mHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();

                        } else if (channel.equals("wx")) {
                            //启动微信
                            String payment = base.data.getString("payment");

                            // "payment" holds a JSON string that Gson maps onto the WeChat order
                            // fields.
                            WxOrderData mWxOrderData = new Gson().fromJson(payment, WxOrderData.class);

                            // The API is created and the app registered before each request.
                            IWXAPI api = WXAPIFactory.createWXAPI(ActivityMallPay.this, "YOUR_WECHAT_APP_ID", true);
                            api.registerApp("YOUR_WECHAT_APP_ID");

                            PayReq request = new PayReq();
                            request.appId = mWxOrderData.getAppid();
                            request.partnerId = mWxOrderData.getMch_id();
                            request.prepayId = mWxOrderData.getPrepay_id();
                            request.nonceStr = mWxOrderData.getNonce_str();
                            // The timestamp is turned into a string because PayReq takes strings.
                            request.timeStamp = mWxOrderData.getTimestamp() + "";
                            request.packageValue = mWxOrderData.getPackageX();
                            request.sign = mWxOrderData.getSign();
                            //携带订单信息
                            request.extData = new Gson().toJson(mItem);

                            // extData carries the serialized ItemPay, so the order details travel
                            // with the WeChat request.
                            api.sendReq(request);

                            // The screen closes right after sending; this activity never sees the
                            // WeChat result.
                            finish();
                        }
                        // The return skips the dismiss and toast below once a channel has been
                        // launched.
                        return;
                    } else {
                        // A non-zero cn shows the server's message and leaves the user on the
                        // page.
                        ToastUtils.show(base.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_mall_pay_get_data_fail);
                }
                dialogWait.dismiss();
            }

            @Override
            public void onError(VolleyError e) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_mall_pay_get_data_fail);
            }
        }, VOLLEY_TAG_GET_PAY_DATA);
    }

    //健身房卡支付参数
    private static final int REQUEST_CODE_PAYMENT_CARD = 1002;

    /**
     * The request sends null params, so no order id is included; only the club name and balance
     * are read back.
     */
    private void getCardDataFromService() {
        dialogWait.show();

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/pay/getRechargeInfo", null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();

                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);

                    if (base.cn == 0) {
                        String clubName = JsonParserBase.getString(base.data, "clubName");
                        double balance = JsonParserBase.getDouble(base.data, "money");

                        // The card screen is started with REQUEST_CODE_PAYMENT_CARD so its cancel
                        // can be reported in onActivityResult.
                        ActivityMallPayCard.redirectToActivity(mActivity, mItem, clubName, balance, REQUEST_CODE_PAYMENT_CARD);
                    } else {
                        ToastUtils.show(base.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_mall_pay_get_data_fail);
                }
            }

            @Override
            public void onError(VolleyError e) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_mall_pay_get_data_fail);
            }
        });
    }

    /**
     * 支付宝支付结果消息
     */
    private static final int ALIPAY_FLAG = 1001;
    /**
     * Set by the latest Alipay create response and read by checkAlipayOrderInfo when the SDK
     * result comes back.
     */
    private AlipayOrderData alipayOrderData;

    //支付宝订单信息验证 核对支付宝订单和当前选择是否一致 如不一致则判定为不支持或者非法
    private boolean checkAlipayOrderInfo(String result) {
        // With no parsed order data the payment is always treated as failed.
        if (alipayOrderData == null)
            return false;
        // The order numbers must be equal strings, and the returned amount is parsed with
        // Float.parseFloat before the numeric comparison. For example, "12.50" matches an expected
        // 12.5.
        AliPayResultBean aliPayResultBean = new Gson().fromJson(result, AliPayResultBean.class);
        //核对订单号和金额
        return alipayOrderData.getOut_trade_no().equals(aliPayResultBean.getAlipay_trade_app_pay_response().getOut_trade_no())
                && alipayOrderData.getTotal_amount() == Float.parseFloat(aliPayResultBean.getAlipay_trade_app_pay_response().getTotal_amount());
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ALIPAY_FLAG:
                    // msg.obj is the map returned by payV2 and posted from the pay thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.e("ZYN", "-----------" + resultInfo);
                    Log.e("ZYN", "-----------" + resultStatus);
                    // Status 9000 alone is not enough: the returned order number and amount must
                    // also match what was parsed before launching.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (checkAlipayOrderInfo(resultInfo)) {
                            ActivityMallPayResult.redirectToActivitySuccess(mActivity, mItem);
                            finish();
                        } else {
                            ActivityMallPayResult.redirectToActivityFail(mActivity, mItem);
                            finish();
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ActivityMallPayResult.redirectToActivityFail(mActivity, mItem);
                        // Every outcome opens a result page and closes this screen, so a finished
                        // Alipay flow never returns the user here.
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
