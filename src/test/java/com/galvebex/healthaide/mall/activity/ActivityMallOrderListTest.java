/*
 * Covers the order list and the detail screen of an order awaiting receipt, against the
 * "mall-orders" fixture. The list is opened for store 7 with a start tab index. On load it
 * requests orders for several statuses, and each row shows cancel, receive or delete buttons
 * according to that order's status. Requests are checked through the BackendServer after
 * Backend.idle has run, and screens started from a click through the intent MallSession.next
 * returns.
 */
package com.galvebex.healthaide.mall.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.mall.MallSession;
import com.galvebex.healthaide.mall.entity.ItemOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallOrderListTest {

    /**
     * Reads a TextView by id under the given root. Taking a View lets it read list rows as well as
     * the detail screen's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersByStatusWithTheirButtons() throws Exception {
        BackendServer backend = Backend.load("mall-orders");
        MallSession.login();
        ActivityMallOrderList.redirectToActivity(RuntimeEnvironment.getApplication(), 7, 0);
        ActivityMallOrderList orders = MallSession.open(ActivityMallOrderList.class);
        Backend.idle(1500);
        // A set is used because only which statuses were requested is checked, not how many times
        // each was requested.
        Set<String> statuses = new HashSet<>();
        for (BackendServer.Request request : backend.getRequests()) {
            if (request.path.equals("shop/order/getStoreOrderList")) {
                // A request without a status field adds null, and the expected set includes null,
                // so one of the requests must leave the field out.
                statuses.add(request.fields.get("status"));
                assertEquals("7", request.fields.get("storeId"));
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(null, "20", "30", "40", "50")), statuses);

        ListView list = (ListView) orders.findViewById(R.id.lv_mall_order_list);
        View paying = list.getAdapter().getView(0, null, list);
        // Row 0 is the paying order 90, with 2 items for ￥25 and a cancel button.
        assertEquals("共2件商品  合计：￥25", text(paying, R.id.tv_mall_order_item_total));
        assertEquals(View.VISIBLE, paying.findViewById(R.id.tv_mall_order_item_cancel).getVisibility());
        paying.findViewById(R.id.tv_mall_order_item_cancel).performClick();
        assertEquals(90, MallSession.next(ActivityMallOrderCancel.class).getIntExtra("intent_order_id", 0));

        View shipping = list.getAdapter().getView(1, null, list);
        // Row 1 is the shipping order 91, which has no delete button but does have one to confirm
        // receipt.
        assertEquals(View.GONE, shipping.findViewById(R.id.tv_mall_order_item_delete).getVisibility());
        shipping.findViewById(R.id.tv_mall_order_item_finish).performClick();
        Backend.idle(1000);
        assertEquals("91", backend.lastRequest("shop/order/receive").fields.get("orderId"));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Row 2 is order 92, which can be deleted.
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_mall_order_item_delete).performClick();
        Backend.idle(1000);
        assertEquals("92", backend.lastRequest("shop/order/remove").fields.get("orderId"));

        // This list has no header, so item position 1 is order 91, passed whole as a serialized
        // ItemOrder.
        list.performItemClick(null, 1, 1);
        assertEquals(91, ((ItemOrder) MallSession.next(ActivityMallOrderDetail.class).getSerializableExtra("intent_order_item")).orderId);
    }

    @Test
    public void startTabIsTheCheckedOne() throws Exception {
        Backend.load("mall-orders");
        MallSession.login();
        ActivityMallOrderList.redirectToActivity(RuntimeEnvironment.getApplication(), 7, 3);
        ActivityMallOrderList orders = MallSession.open(ActivityMallOrderList.class);
        // Start index 3, the one the home screen's shipping row passes, checks the shipping tab as
        // soon as the screen is created.
        assertTrue(((RadioButton) orders.findViewById(R.id.rb_mall_order_list_tab_shipping)).isChecked());
        orders.findViewById(R.id.rb_mall_order_list_tab_paying).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) orders.findViewById(R.id.vp_mall_order_list)).getCurrentItem());
    }

    @Test
    public void shippingOrderDetailConfirmsReceiptAndOffersRefund() throws Exception {
        BackendServer backend = Backend.load("mall-orders");
        MallSession.login();
        ActivityMallOrderDetail.redirectToActivity(RuntimeEnvironment.getApplication(), 91);
        ActivityMallOrderDetail detail = MallSession.open(ActivityMallOrderDetail.class);
        Backend.idle(1000);
        View root = detail.getWindow().getDecorView();
        assertEquals("待收货", text(root, R.id.tv_mall_order_status));
        // The status detail puts the courier and the tracking number on two lines.
        assertEquals("快递公司：顺丰\n快递单号：SF1", text(root, R.id.tv_mall_order_status_detail));
        assertEquals("￥29.7", text(root, R.id.tv_mall_checkout_cart_item_price));
        // The total of ￥30.2 is above the single item's ￥29.7, and it is this total that the
        // refund screen later receives.
        assertEquals("￥30.2", text(root, R.id.tv_mall_order_total_price));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_mall_order_button_pay).getVisibility());

        // The shipping button opens the tracking page in the web screen.
        detail.findViewById(R.id.tv_mall_order_button_shipping).performClick();
        assertEquals("http://127.0.0.1/ship", MallSession.next(ActivityWeb.class).getStringExtra("intent_url"));
        detail.findViewById(R.id.tv_mall_order_button_confirm).performClick();
        Backend.idle(1000);
        assertEquals("91", backend.lastRequest("shop/order/receive").fields.get("orderId"));
        detail.findViewById(R.id.lay_mall_order_contact_service).performClick();
        assertEquals("tel:0571-1234", shadowOf(detail).getNextStartedActivity().getDataString());

        // The title's right button opens a popup menu, found through the application's latest
        // popup window; its bottom entry is the refund action.
        detail.findViewById(R.id.lay_title_right).performClick();
        TextView refund = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_mall_order_title_menu_bottom);
        assertEquals("申请退款", refund.getText().toString());
        refund.performClick();
        Intent apply = MallSession.next(ActivityMallOrderRefund.class);
        assertEquals(91, apply.getIntExtra("intent_order_id", 0));
        // The amount passed is the order total, compared as a double within 0.001.
        assertEquals(30.2, apply.getDoubleExtra("intent_order_amount", 0), 0.001);
    }
}
