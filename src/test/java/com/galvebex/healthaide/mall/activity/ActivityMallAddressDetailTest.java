/*
 * Follows a buy-now from the goods detail through creating the first address to the pay screen.
 * Buy-now here opens a new address form, whose region is filled through three stacked choose
 * screens, each picked by pickFirst, with the results handed back by request code. Saving posts
 * the address with the picked region ids and the default flag. The checkout that opens shows the
 * joined address and the price of the chosen attribute. Paying sends the goods, attribute, count
 * and address ids and opens the pay screen.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mall.MallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallAddressDetailTest {

    /** Picks the first row of the choose screen the activity started; returns its request code. */
    private static int pickFirst(Activity from, ActivityMallAddressChoose[] built) throws Exception {
        // The choose screen is started for a result, so its request code is kept to hand the
        // result back by hand.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The built screen goes out through the one-element array so the caller can read its
        // result intent.
        built[0] = Robolectric.buildActivity(ActivityMallAddressChoose.class, started.intent).setup().get();
        Backend.idle(1000);
        ((ListView) built[0].findViewById(R.id.lv_mall_address_choose)).performItemClick(null, 0, 0);
        // The click on row 0 makes the screen start the next level or finish with its result.
        return started.requestCode;
    }

    @Test
    public void buyNowWithoutAddressCreatesOneWithRegionAndChecksOut() throws Exception {
        BackendServer backend = Backend.load("mall-detail");
        MallSession.login();
        // Goods id 5 is what stepTwo later sends as goodsId.
        ActivityMallGoodsDetail.redirectToActivity(RuntimeEnvironment.getApplication(), 7, 5);
        ActivityMallGoodsDetail goods = MallSession.open(ActivityMallGoodsDetail.class);
        Backend.idle(1500);
        ((ViewGroup) goods.findViewById(R.id.fl_mall_goods_detail_attribute)).getChildAt(1).performClick();
        // Child 1 of the attribute row is picked before buy-now; it later shows as attributeId 52
        // and price ￥109.
        goods.findViewById(R.id.lay_mall_goods_detail_one_click_buy).performClick();
        Backend.idle(1000);

        ActivityMallAddressDetail detail = MallSession.open(ActivityMallAddressDetail.class);
        assertEquals("新建收货地址", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // Saving an empty form stops at the first missing field, the name.
        detail.findViewById(R.id.tv_mall_address_detail_save).performClick();
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());

        // province, city and county, each on its own screen; the choices come back together
        detail.findViewById(R.id.lay_mall_address_detail_area).performClick();
        ActivityMallAddressChoose[] province = new ActivityMallAddressChoose[1];
        ActivityMallAddressChoose[] city = new ActivityMallAddressChoose[1];
        ActivityMallAddressChoose[] county = new ActivityMallAddressChoose[1];
        // Each level is started by the screen before it; the requests show the first province 33
        // and the first city 3301 used to load the next list.
        int toProvince = pickFirst(detail, province);
        int toCity = pickFirst(province[0], city);
        assertEquals("33", backend.lastRequest("shop/address/getCityList").fields.get("proviceId"));
        int toCounty = pickFirst(city[0], county);
        assertEquals("3301", backend.lastRequest("shop/address/getCountyList").fields.get("cityId"));
        // The county level finishes itself after the pick.
        assertTrue(county[0].isFinishing());
        // (the three requests name the same screen, so their results are handed back by request code)
        city[0].onActivityResult(toCounty, Activity.RESULT_OK, shadowOf(county[0]).getResultIntent());
        // Results go from the county outward, each into the screen that started the level below
        // it.
        province[0].onActivityResult(toCity, Activity.RESULT_OK, shadowOf(city[0]).getResultIntent());
        detail.onActivityResult(toProvince, Activity.RESULT_OK, shadowOf(province[0]).getResultIntent());
        // The picked names are joined with spaces here, while checkout joins them with the street
        // without spaces.
        assertEquals("浙江 杭州 西湖区", ((TextView) detail.findViewById(R.id.tv_mall_address_detail_area)).getText().toString());

        ((EditText) detail.findViewById(R.id.et_mall_address_detail_name)).setText("小明");
        ((EditText) detail.findViewById(R.id.et_mall_address_detail_phone)).setText("13800000000");
        ((EditText) detail.findViewById(R.id.et_mall_address_detail_detail)).setText("文三路1号");
        // Tapping the default row makes the add request send isDefault as 1.
        detail.findViewById(R.id.lay_mall_address_detail_default).performClick();
        detail.findViewById(R.id.tv_mall_address_detail_save).performClick();
        Backend.idle(1000);
        Map<String, String> sent = backend.lastRequest("shop/address/add").fields;
        assertEquals("小明", sent.get("userName"));
        assertEquals("33", sent.get("proviceId"));
        assertEquals("3301", sent.get("cityId"));
        assertEquals("330106", sent.get("countyId"));
        assertEquals("1", sent.get("isDefault"));
        // Saving closes the form, and the checkout is the next screen started.
        assertTrue(detail.isFinishing());

        ActivityMallCheckout checkout = MallSession.open(ActivityMallCheckout.class);
        assertEquals("浙江杭州西湖区文三路1号", ((TextView) checkout.findViewById(R.id.tv_mall_checkout_address_detail)).getText().toString());
        // the line is priced as the chosen attribute
        assertEquals("￥109", ((TextView) checkout.findViewById(R.id.tv_mall_checkout_cart_item_price)).getText().toString());
        checkout.findViewById(R.id.tv_mall_checkout_pay).performClick();
        Backend.idle(1000);
        // stepTwo gets one unit of goods 5 with attribute 52 and address 12.
        sent = backend.lastRequest("shop/buy/stepTwo").fields;
        assertEquals("5", sent.get("goodsId"));
        assertEquals("52", sent.get("attributeId"));
        assertEquals("1", sent.get("goodsNum"));
        assertEquals("12", sent.get("addressId"));
        // The pay screen is the last one started.
        MallSession.next(ActivityMallPay.class);
    }
}
