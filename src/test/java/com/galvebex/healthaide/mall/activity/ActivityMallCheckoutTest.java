/*
 * Covers the cart-to-payment path against the "mall-cart" fixture. It checks the cart totals and
 * badge on the home screen's cart tab, which cart ids go to the two buy steps, and choosing
 * another address through the address book. It also checks how the cart handles counts the server
 * refuses and rows that are deleted. Both tests start from openCart, which logs in, opens store
 * 7's home and switches to the cart tab. Each action that reaches the server is followed by
 * Backend.idle before the BackendServer's last request for that path is read.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mall.MallSession;
import com.galvebex.healthaide.mall.entity.ItemCheckout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallCheckoutTest {

    /**
     * Reads a TextView's text by id, for comparing against the expected strings.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Logs in, opens the home screen of store 7 and taps the cart tab, then waits for the cart to
     * load; the caller must have loaded a fixture first.
     */
    private ActivityMallHome openCart() throws Exception {
        MallSession.login();
        ActivityMallHome.redirectToActivity(RuntimeEnvironment.getApplication(), 7, "健身商城", "");
        ActivityMallHome home = MallSession.open(ActivityMallHome.class);
        home.findViewById(R.id.lay_mall_home_tab_cart).performClick();
        Backend.idle(1500);
        return home;
    }

    @Test
    public void checkedCartItemsGoToCheckoutAndPay() throws Exception {
        BackendServer backend = Backend.load("mall-cart");
        ActivityMallHome home = openCart();
        // The numbers across both tests fit a cart of two checked rows. Row 0 holds 2 at ￥10 each
        // (￥20) and row 1 holds 1 worth ￥30, so the total is ￥50 and the badge, a sum of counts,
        // reads 3.
        assertEquals("￥50", text(home, R.id.tv_mall_cart_total_price));
        assertEquals("3", text(home, R.id.tv_mall_home_tab_cart_number_label));

        ListView cart = (ListView) home.findViewById(R.id.lv_mall_cart);
        // Tapping row 1's check mark unchecks it, and the total drops by that row's ￥30 to ￥20.
        cart.getAdapter().getView(1, null, cart).findViewById(R.id.iv_mall_cart_item_check).performClick();
        assertEquals("￥20", text(home, R.id.tv_mall_cart_total_price));
        home.findViewById(R.id.tv_mall_cart_checkout).performClick();
        Backend.idle(1000);
        Map<String, String> sent = backend.lastRequest("shop/buy/stepOne").fields;
        assertEquals("cart", sent.get("type"));
        // Only checked rows are sent, each cart id followed by a comma, so the single remaining
        // row with cart id 1 gives "1,".
        assertEquals("1,", sent.get("cartIdList"));
        assertEquals("7", sent.get("storeId"));

        ActivityMallCheckout checkout = MallSession.open(ActivityMallCheckout.class);
        assertEquals("小明", text(checkout, R.id.tv_mall_checkout_address_name));
        assertEquals("合计：￥20", text(checkout, R.id.tv_mall_checkout_price));
        // The checkout lays out one goods row, matching the single checked cart row.
        assertEquals(1, ((android.view.ViewGroup) checkout.findViewById(R.id.lay_mall_checkout_cart)).getChildCount());

        // another address from the address book
        checkout.findViewById(R.id.lay_mall_checkout_address).performClick();
        // The address row is started for a result. The test builds the list activity from that
        // same intent, picks a row and hands the list's result intent back to the checkout by
        // hand.
        Intent choose = shadowOf(checkout).getNextStartedActivityForResult().intent;
        ActivityMallAddressList list = Robolectric.buildActivity(ActivityMallAddressList.class, choose).setup().get();
        Backend.idle(1000);
        ListView addresses = (ListView) list.findViewById(R.id.lv_mall_address);
        // Position 2 is the second address under the list's header, the one whose id 4 later goes
        // to the second buy step.
        addresses.performItemClick(null, 2, 2);
        assertTrue(list.isFinishing());
        shadowOf(checkout).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("小红", text(checkout, R.id.tv_mall_checkout_address_name));
        assertEquals("浙江 宁波 海曙区 中山路2号", text(checkout, R.id.tv_mall_checkout_address_detail));

        ((EditText) checkout.findViewById(R.id.et_mall_checkout_customer_msg)).setText("请尽快发货");
        checkout.findViewById(R.id.tv_mall_checkout_pay).performClick();
        Backend.idle(1000);
        sent = backend.lastRequest("shop/buy/stepTwo").fields;
        assertEquals("cart", sent.get("type"));
        assertEquals("1,", sent.get("cartIdList"));
        // The order is placed with the address picked in the book, not with the one the checkout
        // first showed.
        assertEquals("4", sent.get("addressId"));
        assertEquals("请尽快发货", sent.get("message"));
        // The checkout finishes itself once the second step succeeds and the pay screen is
        // started.
        assertTrue(checkout.isFinishing());
        ActivityMallPay pay = MallSession.open(ActivityMallPay.class);
        assertEquals("￥25", text(pay, R.id.tv_mall_pay_order_price));
    }

    @Test
    public void refusedCountIsRevertedAndDeletedRowLeavesCheckout() throws Exception {
        BackendServer backend = Backend.load("mall-cart");
        ActivityMallHome home = openCart();
        ListView cart = (ListView) home.findViewById(R.id.lv_mall_cart);

        // Raising row 0 from 2 to 3 updates the total to ￥60 straight away, before any
        // Backend.idle lets the server answer.
        cart.getAdapter().getView(0, null, cart).findViewById(R.id.tv_mall_cart_item_add).performClick();
        assertEquals("￥60", text(home, R.id.tv_mall_cart_total_price));
        Backend.idle(1000);
        assertEquals("3", backend.lastRequest("shop/cart/changeNum").fields.get("num"));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // The server refuses the new count, so the row goes back to 2 and the total back to ￥50.
        assertEquals("￥50", text(home, R.id.tv_mall_cart_total_price));
        // the second row may have one only
        cart.getAdapter().getView(1, null, cart).findViewById(R.id.tv_mall_cart_item_add).performClick();
        // The limit is checked on the device: the toast appears without any Backend.idle.
        assertEquals("超出可购买数量", ShadowToast.getTextOfLatestToast());

        // A long press on position 0 removes cart id 1; this list has no header, unlike the
        // address book.
        cart.getOnItemLongClickListener().onItemLongClick(cart, null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        assertEquals("1", backend.lastRequest("shop/cart/remove").fields.get("cartIdList"));
        assertEquals("已从购物车删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart.getAdapter().getCount());
        // The badge follows the deletion and now counts only the remaining row's single item.
        assertEquals("1", text(home, R.id.tv_mall_home_tab_cart_number_label));

        home.findViewById(R.id.tv_mall_cart_checkout).performClick();
        Backend.idle(1000);
        // Only cart id 2 is left to check out.
        assertEquals("2,", backend.lastRequest("shop/buy/stepOne").fields.get("cartIdList"));
        // The checkout passed in the intent extra is built from the first step's reply, and it
        // must no longer hold cart id 1.
        ItemCheckout checkout = (ItemCheckout) MallSession.next(ActivityMallCheckout.class).getSerializableExtra("intent_item");
        assertEquals(1, checkout.goodsItems.size());
        assertFalse(checkout.goodsItems.get(0).cartId == 1);
    }
}
