/*
 * Exercises the mall's order cancel, refund apply and refund progress screens under Robolectric,
 * each test against a backend loaded from a named fixture. Every test logs in through MallSession,
 * starts its screen with the static redirectToActivity, takes the started activity with
 * MallSession.open, and then clicks views by id. It checks the latest toast, the fields of the
 * last request sent to a backend path, and which activity comes next. The refund tests use order
 * 91 with a refundable amount of 30.2, and the amount checks are measured against that figure.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityImageViewer;
import com.galvebex.healthaide.mall.MallSession;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RobolectricTestRunner runs activities, toasts and shadows on the JVM, so no device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMallOrderRefundTest {

    @Test
    public void cancelUnpaidOrderNeedsAReason() throws Exception {
        // Each test loads its own fixture and keeps the returned server so it can read back the
        // requests the screen sent.
        BackendServer backend = Backend.load("mall-orders");
        MallSession.login();
        // The screen is started for order 90, and MallSession.open then builds the activity that
        // this start queued.
        ActivityMallOrderCancel.redirectToActivity(RuntimeEnvironment.getApplication(), 90);
        ActivityMallOrderCancel cancel = MallSession.open(ActivityMallOrderCancel.class);
        // Confirming before any reason row is picked must not close the screen; the only visible
        // effect is the toast checked next.
        cancel.findViewById(R.id.tv_mall_order_cancel_confirm).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());

        // The reason sent must equal the label of the tapped row, so the test reads that label
        // from the view rather than repeating the text.
        cancel.findViewById(R.id.lay_mall_order_cancel_reason2).performClick();
        cancel.findViewById(R.id.tv_mall_order_cancel_confirm).performClick();
        // The apply request goes out only after the click, so the test idles before it reads
        // lastRequest.
        Backend.idle(1000);
        Map<String, String> sent = backend.lastRequest("shop/refund/apply").fields;
        assertEquals("90", sent.get("orderId"));
        assertEquals(((TextView) cancel.findViewById(R.id.tv_mall_order_cancel_reason2)).getText().toString(), sent.get("reason"));
        // Without this check, an empty label on both sides would let the equality above pass.
        assertFalse(sent.get("reason").isEmpty());
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(cancel.isFinishing());
    }

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the picked photo is
     * a real file with a stable name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refundWithPhotosUploadsThemThenApplies() throws Exception {
        BackendServer backend = Backend.load("mall-orders");
        MallSession.login();
        // Order 91 with 30.2 as the refundable amount.
        ActivityMallOrderRefund.redirectToActivity(RuntimeEnvironment.getApplication(), 91, 30.2);
        ActivityMallOrderRefund refund = MallSession.open(ActivityMallOrderRefund.class);
        // Tapping the first slot while it is still empty launches the picture picker for a result
        // instead of a viewer.
        refund.findViewById(R.id.lay_mall_order_refund_image0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(refund).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        String photo = folder.newFile("a.jpg").getPath();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(photo));
        // The result carries one LocalMedia under "picture_selector_result", the extra the refund
        // screen reads its photos from.
        shadowOf(refund).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("picture_selector_result", picked));
        // With one photo, slot 0 gets its delete button and slot 1 becomes the next add slot,
        // while slot 2 stays hidden; slots appear one at a time.
        assertEquals(View.VISIBLE, refund.findViewById(R.id.iv_mall_order_refund_delete_image0).getVisibility());
        assertEquals(View.VISIBLE, refund.findViewById(R.id.lay_mall_order_refund_image1).getVisibility());
        assertEquals(View.INVISIBLE, refund.findViewById(R.id.lay_mall_order_refund_image2).getVisibility());
        // Once slot 0 is filled, tapping it opens the image viewer, whose list holds the local
        // path with a "uri:" prefix.
        refund.findViewById(R.id.lay_mall_order_refund_image0).performClick();
        assertEquals("uri:" + photo, MallSession.next(ActivityImageViewer.class).getStringArrayListExtra("images").get(0));

        ((EditText) refund.findViewById(R.id.et_mall_order_refund_amount)).setText("10");
        // When photos are attached, confirming uploads them first and sends the apply request
        // after the upload.
        refund.findViewById(R.id.tv_mall_order_refund_confirm).performClick();
        Backend.idle(1500);
        // The upload request's file field carries the bare file name.
        assertEquals("a.jpg", backend.lastRequest("upload/YOUR_BUCKET").fields.get("file"));
        Map<String, String> sent = backend.lastRequest("shop/refund/apply").fields;
        assertEquals("91", sent.get("orderId"));
        assertEquals("10", sent.get("amount"));
        // The images field is a comma-joined list that keeps a trailing comma, so one photo gives
        // a value ending in "shop/refund/a.jpg,".
        assertTrue(sent.get("images").endsWith("shop/refund/a.jpg,"));
        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(refund.isFinishing());
    }

    @Test
    public void refundAmountIsCheckedAgainstTheOrder() throws Exception {
        BackendServer backend = Backend.load("mall-orders");
        MallSession.login();
        ActivityMallOrderRefund.redirectToActivity(RuntimeEnvironment.getApplication(), 91, 30.2);
        ActivityMallOrderRefund refund = MallSession.open(ActivityMallOrderRefund.class);
        EditText amount = (EditText) refund.findViewById(R.id.et_mall_order_refund_amount);
        // The apply count is taken before the rejected clicks; the later equality shows that
        // neither of them reached the backend.
        int applied = Backend.count(backend, "shop/refund/apply");
        refund.findViewById(R.id.tv_mall_order_refund_confirm).performClick();
        assertEquals("请输入退款金额", ShadowToast.getTextOfLatestToast());
        // 40 is more than the refundable 30.2, so the screen toasts and resets the field to 30.2.
        amount.setText("40");
        refund.findViewById(R.id.tv_mall_order_refund_confirm).performClick();
        assertEquals("退款金额超出可退金额", ShadowToast.getTextOfLatestToast());
        assertEquals("30.2", amount.getText().toString());
        assertEquals(applied, Backend.count(backend, "shop/refund/apply"));

        // Zero gets the same toast as an empty field.
        amount.setText("0");
        refund.findViewById(R.id.tv_mall_order_refund_confirm).performClick();
        assertEquals("请输入退款金额", ShadowToast.getTextOfLatestToast());

        // no photos: applied at once, a leading dot read as 0.
        amount.setText(".5");
        ((EditText) refund.findViewById(R.id.et_mall_order_refund_reason)).setText("不想要了");
        // The test does not idle for an upload here, because with no photos the apply request goes
        // out directly.
        refund.findViewById(R.id.tv_mall_order_refund_confirm).performClick();
        Backend.idle(1000);
        Map<String, String> sent = backend.lastRequest("shop/refund/apply").fields;
        assertEquals("0.5", sent.get("amount"));
        assertEquals("不想要了", sent.get("reason"));
        // With no photos the images field is left out of the request entirely rather than sent
        // empty.
        assertFalse(sent.containsKey("images"));
    }

    @Test
    public void refundProgressAllowsApplyingAgainAfterRefusal() throws Exception {
        BackendServer backend = Backend.load("mall-orders");
        MallSession.login();
        ActivityMallOrderRefundList.redirectToActivity(RuntimeEnvironment.getApplication(), 91);
        ActivityMallOrderRefundList progress = MallSession.open(ActivityMallOrderRefundList.class);
        Backend.idle(1000);
        // Opening the progress list fetches the refund record of the given order through getOne.
        assertEquals("91", backend.lastRequest("shop/refund/getOne").fields.get("orderId"));
        ListView list = (ListView) progress.findViewById(R.id.lv_mall_order_refund_list);
        // Calling getView on the adapter builds row 0 directly, without waiting for a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("商家拒绝", ((TextView) row.findViewById(R.id.tv_mall_order_refund_item_status)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_mall_order_refund_item_merchant)).getText().toString().endsWith("已发货"));

        progress.findViewById(R.id.tv_mall_order_refund_list_commit_again).performClick();
        // The list was started with only the order id, so the 30.0 amount handed to the refund
        // screen comes from the loaded refund record.
        assertEquals(30.0, MallSession.next(ActivityMallOrderRefund.class).getDoubleExtra("intent_order_amount", 0), 0.001);
    }

    @Test
    public void resubmitWithNoRefundRecordsDoesNotCrash() throws Exception {
        // The "mall-cart" fixture is loaded for order 92; the test expects it to yield no refund
        // record for that order.
        Backend.load("mall-cart");
        MallSession.login();
        ActivityMallOrderRefundList.redirectToActivity(RuntimeEnvironment.getApplication(), 92);
        ActivityMallOrderRefundList progress = MallSession.open(ActivityMallOrderRefundList.class);
        Backend.idle(1000);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.tv_mall_order_refund_list_commit_again).getVisibility());
        progress.findViewById(R.id.tv_mall_order_refund_list_commit_again).performClick();
        // The apply-again button stays visible, but clicking it starts nothing;
        // getNextStartedActivity returns null when nothing was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
