/*
 * Tests the mall pay screen and the screens it leads to: the pay result screen, the member card
 * screen and the WeChat pay callback activity. The open helper logs in and starts ActivityMallPay
 * with one ItemPay, so all three tests work on order 90 priced at 298.5. The alipay and wechat
 * paths post shop/pay/create with a channel and then hand a result intent with intent_is_success
 * false to ActivityMallPayResult. On the card path, the card screen's result comes back into the
 * pay screen. Leaving the pay screen with back goes through a confirm dialog.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mall.MallSession;
import com.galvebex.healthaide.mall.entity.ItemPay;
import com.galvebex.healthaide.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallPayTest {

    /**
     * redirectToActivity puts this ItemPay into the intent, and later checks read it back under
     * "intent_item".
     */
    private ActivityMallPay open() {
        MallSession.login();
        ItemPay order = new ItemPay();
        order.storeId = 7;
        order.orderId = 90;
        order.orderAmount = 298.5;
        order.orderName = "蛋白粉";
        ActivityMallPay.redirectToActivity(RuntimeEnvironment.getApplication(), order);
        return MallSession.open(ActivityMallPay.class);
    }

    @Test
    public void alipayAndWechatStandInsLeaveTheOrderUnpaid() throws Exception {
        BackendServer backend = Backend.load("mall-detail");
        ActivityMallPay pay = open();
        // The price is shown with the ￥ sign and without padding to two decimals.
        assertEquals("￥298.5", ((TextView) pay.findViewById(R.id.tv_mall_pay_order_price)).getText().toString());

        // Alipay posts a create with channel "alipay" and order 90, then finishes the pay screen
        // and opens the result screen.
        pay.findViewById(R.id.lay_mall_pay_alipay).performClick();
        Backend.idle(1500);
        assertEquals("alipay", backend.lastRequest("shop/pay/create").fields.get("channel"));
        assertEquals("90", backend.lastRequest("shop/pay/create").fields.get("orderId"));
        Intent result = MallSession.next(ActivityMallPayResult.class);
        // A default of true makes the check fail if the success extra is missing, not only if it
        // is true.
        assertFalse(result.getBooleanExtra("intent_is_success", true));
        assertTrue(pay.isFinishing());
        // Only the start intent is recorded, so the result screen is built from that captured
        // intent.
        ActivityMallPayResult fail = Robolectric.buildActivity(ActivityMallPayResult.class, result).setup().get();
        assertEquals("支付失败", ((TextView) fail.findViewById(R.id.tv_mall_pay_result)).getText().toString());
        // The result screen's action button restarts payment for the same ItemPay, as shown by
        // orderId 90.
        fail.findViewById(R.id.tv_mall_pay_result_action).performClick();
        assertEquals(90, ((ItemPay) MallSession.next(ActivityMallPay.class).getSerializableExtra("intent_item")).orderId);

        // The first pay screen has finished, so a fresh one is opened for the wechat path.
        pay = open();
        pay.findViewById(R.id.lay_mall_pay_wechat).performClick();
        Backend.idle(1000);
        assertEquals("wx", backend.lastRequest("shop/pay/create").fields.get("channel"));
        assertTrue(pay.isFinishing());
        // The WeChat app's answer: a cancelled PayResp with the extData sent, to the app's WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The extData holds the ItemPay as JSON, and the result screen later shows the name and
        // price taken from it.
        resp.extData = new Gson().toJson(pay.getIntent().getSerializableExtra("intent_item"));
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = pay.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The token extra marks the bundle as an SDK message; it is added after toBundle has
        // filled in the response fields.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The sending context reports the WeChat entry package as its package name, so the message
        // arrives as if the WeChat app had sent it.
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        }, args);
        // The callback activity finishes as soon as it has passed the response on.
        assertTrue(MallSession.open(WXPayEntryActivity.class).isFinishing());
        fail = Robolectric.buildActivity(ActivityMallPayResult.class, MallSession.next(ActivityMallPayResult.class)).setup().get();
        assertEquals("支付失败", ((TextView) fail.findViewById(R.id.tv_mall_pay_result)).getText().toString());
        assertEquals("蛋白粉", ((TextView) fail.findViewById(R.id.tv_mall_pay_result_order_name)).getText().toString());
        assertEquals("￥298.5", ((TextView) fail.findViewById(R.id.tv_mall_pay_result_order_price)).getText().toString());
    }

    @Test
    public void cardPayNeedsTheBalanceAndLeavingItFails() throws Exception {
        BackendServer backend = Backend.load("mall-detail");
        ActivityMallPay pay = open();
        pay.findViewById(R.id.lay_mall_pay_card).performClick();
        Backend.idle(1000);
        // The card screen is started for a result, so the test builds it from the intent of that
        // request.
        Intent cardIntent = shadowOf(pay).getNextStartedActivityForResult().intent;
        ActivityMallPayCard card = Robolectric.buildActivity(ActivityMallPayCard.class, cardIntent).setup().get();
        assertEquals("西湖店", ((TextView) card.findViewById(R.id.tv_mall_pay_card_club_name)).getText().toString());
        assertEquals("￥100", ((TextView) card.findViewById(R.id.tv_mall_pay_card_balance)).getText().toString());

        // The unchanged create count shows that the refused card payment sent nothing to the
        // backend.
        int paid = Backend.count(backend, "shop/pay/create");
        card.findViewById(R.id.tv_mall_pay_card_pay).performClick();
        assertEquals("会员卡余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(paid, Backend.count(backend, "shop/pay/create"));
        card.findViewById(R.id.lay_title_back).performClick();
        assertTrue(card.isFinishing());
        // Robolectric does not pass the card screen's result back by itself, so the test delivers
        // it with the card's own result code.
        shadowOf(pay).receiveResult(cardIntent, shadowOf(card).getResultCode(), null);
        assertFalse(MallSession.next(ActivityMallPayResult.class).getBooleanExtra("intent_is_success", true));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingThePayment() {
        ActivityMallPay pay = open();
        pay.onBackPressed();
        assertFalse(pay.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(pay.isFinishing());
    }
}
