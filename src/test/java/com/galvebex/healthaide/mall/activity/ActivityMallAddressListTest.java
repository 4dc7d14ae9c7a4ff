/*
 * Drives the store's address book against the "mall-orders" fixture. It opens the list, edits the
 * second address, deletes that address through its swipe menu, deletes the first address by long
 * press and finally opens the create screen. After each step that reaches the server, the test
 * calls Backend.idle and then reads back the fields sent, using the BackendServer's lastRequest
 * for that path. The steps share one list and must run in this order, because each removal changes
 * which address a row position points at.
 */
package com.galvebex.healthaide.mall.activity;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mall.MallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallAddressListTest {

    @Test
    public void addressBookEditsRemovesAndAdds() throws Exception {
        BackendServer backend = Backend.load("mall-orders");
        MallSession.login();
        ActivityMallAddressList.redirectToActivityEdit(RuntimeEnvironment.getApplication());
        ActivityMallAddressList book = MallSession.open(ActivityMallAddressList.class);
        Backend.idle(1000);
        assertEquals("管理收货地址", ((TextView) book.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) book.findViewById(R.id.lv_mall_address);
        // The count includes the header row at position 0, so the fixture holds two addresses, at
        // positions 1 and 2.
        assertEquals(3, list.getAdapter().getCount());

        // edit the second address (row 2, under the header)
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_mall_address_item_edit).performClick();
        // The edit icon starts the detail screen, filled in from the address in that row.
        ActivityMallAddressDetail edit = MallSession.open(ActivityMallAddressDetail.class);
        assertEquals("小红", ((EditText) edit.findViewById(R.id.et_mall_address_detail_name)).getText().toString());
        assertEquals("浙江 宁波 海曙区", ((TextView) edit.findViewById(R.id.tv_mall_address_detail_area)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_mall_address_detail_phone)).setText("13911111111");
        edit.findViewById(R.id.tv_mall_address_detail_save).performClick();
        Backend.idle(1000);
        Map<String, String> sent = backend.lastRequest("shop/address/edit").fields;
        assertEquals("4", sent.get("addressId"));
        assertEquals("13911111111", sent.get("phone"));
        // Only the phone was changed, yet the city id is sent too, so saving posts the loaded area
        // along with the edited phone.
        assertEquals("3302", sent.get("cityId"));
        // The edit screen finishes itself once the save has gone through.
        assertTrue(edit.isFinishing());

        // the swipe menu of the second address deletes that address
        ViewGroup row = (ViewGroup) list.getAdapter().getView(2, null, list);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        assertEquals("4", backend.lastRequest("shop/address/remove").fields.get("addressId"));
        assertEquals("地址已删除", ShadowToast.getTextOfLatestToast());
        // The count falls from 3 to 2: the header plus the one address left.
        assertEquals(2, list.getAdapter().getCount());

        // long press on the first address
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        assertEquals("3", backend.lastRequest("shop/address/remove").fields.get("addressId"));

        // The add view opens the same detail screen, this time titled for a new address.
        book.findViewById(R.id.tv_mall_address_add).performClick();
        ActivityMallAddressDetail create = MallSession.open(ActivityMallAddressDetail.class);
        assertEquals("新建收货地址", ((TextView) create.findViewById(R.id.tv_title)).getText().toString());
    }
}
