package com.galvebex.healthaide.mall.activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallGoodsDetailTest {

    private ActivityMallGoodsDetail open() throws Exception {
        MallSession.login();
        ActivityMallGoodsDetail.redirectToActivity(RuntimeEnvironment.getApplication(), 7, 5);
        ActivityMallGoodsDetail detail = MallSession.open(ActivityMallGoodsDetail.class);
        Backend.idle(1500);
        return detail;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenAttributeGoesToCartAndFavouritesAndBuyNow() throws Exception {
        BackendServer backend = Backend.load("mall-detail");
        ActivityMallGoodsDetail detail = open();
        assertEquals("蛋白粉", text(detail, R.id.tv_mall_goods_detail_name));
        assertEquals("￥99.5", text(detail, R.id.tv_mall_goods_detail_price));

        // no attribute yet: the first tap opens the panel, the second asks for one
        detail.findViewById(R.id.lay_mall_goods_detail_add_to_cart).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_mall_goods_detail_attribute).getVisibility());
        detail.findViewById(R.id.lay_mall_goods_detail_add_to_cart).performClick();
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
        assertEquals(null, backend.lastRequest("shop/cart/add"));

        ViewGroup attributes = (ViewGroup) detail.findViewById(R.id.fl_mall_goods_detail_attribute);
        assertFalse(attributes.getChildAt(1).isEnabled());
        attributes.getChildAt(0).performClick();
        assertEquals("香草", text(detail, R.id.tv_mall_goods_detail_chosen_attribute_name));
        detail.findViewById(R.id.iv_mall_goods_detail_add).performClick();
        detail.findViewById(R.id.iv_mall_goods_detail_add).performClick();
        detail.findViewById(R.id.iv_mall_goods_detail_add).performClick();
        assertEquals("3", text(detail, R.id.tv_mall_goods_detail_count));
        assertEquals("香草 x3", text(detail, R.id.tv_mall_goods_detail_attribute_and_count));

        detail.findViewById(R.id.lay_mall_goods_detail_add_to_cart).performClick();
        Backend.idle(1000);
        Map<String, String> sent = backend.lastRequest("shop/cart/add").fields;
        assertEquals("51", sent.get("attributeId"));
        assertEquals("3", sent.get("goodsNum"));
        assertEquals("7", sent.get("storeId"));
        assertEquals("5", sent.get("goodsId"));
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(detail, R.id.tv_mall_goods_detail_cart_number));

        detail.findViewById(R.id.iv_mall_goods_detail_collect).performClick();
        Backend.idle(1000);
        assertEquals("5", backend.lastRequest("shop/favorite/addGoods").fields.get("goodsId"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // buy now with no saved address: create one first
        detail.findViewById(R.id.lay_mall_goods_detail_one_click_buy).performClick();
        Backend.idle(1000);
        assertEquals("3", backend.lastRequest("shop/buy/stepOne").fields.get("goodsNum"));
        MallSession.next(ActivityMallAddressDetail.class);
    }

    @Test
    public void typedCountIsKeptWithinStock() throws Exception {
        Backend.load("mall-detail");
        ActivityMallGoodsDetail detail = open();
        detail.findViewById(R.id.tv_mall_goods_detail_count).performClick();
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) detail.findViewById(R.id.fl_mall_goods_detail_attribute)).getChildAt(0).performClick();
        detail.findViewById(R.id.tv_mall_goods_detail_count).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText count = (EditText) dialog.findViewById(R.id.et_mall_cart_dialog_count);
        count.setText("8");
        assertEquals("超出可购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("3", count.getText().toString());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("3", text(detail, R.id.tv_mall_goods_detail_count));
        count.setText("0");
        assertEquals("商品数量无效", ShadowToast.getTextOfLatestToast());
        assertEquals("1", count.getText().toString());
    }
}
