package com.galvebex.healthaide.mall.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.mall.MallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallHomeTest {

    private ActivityMallHome openStore() throws Exception {
        MallSession.login();
        Application app = RuntimeEnvironment.getApplication();
        // the store card of the fitness home starts it like this
        ActivityMallHome.redirectToActivity(app, 7, "健身商城", "0571-1234");
        ActivityMallHome home = MallSession.open(ActivityMallHome.class);
        Backend.idle(1500);
        return home;
    }

    @Test
    public void storeHomeShowsSectionsAndCartBadge() throws Exception {
        BackendServer backend = Backend.load("mall-home");
        ActivityMallHome home = openStore();

        assertEquals("7", backend.lastRequest("shop/store/index").fields.get("storeId"));
        assertEquals("s-7", backend.lastRequest("shop/store/index").fields.get("sess"));
        assertEquals("健身商城", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5", ((TextView) home.findViewById(R.id.tv_mall_home_tab_cart_number_label)).getText().toString());
        ViewGroup sections = (ViewGroup) home.findViewById(R.id.lay_mall_home_main);
        assertEquals(3, sections.getChildCount());

        home.findViewById(R.id.tv_mall_home_main_news).performClick();
        assertEquals("http://127.0.0.1/news", MallSession.next(ActivityWeb.class).getStringExtra("intent_url"));
        ListView list = (ListView) home.findViewById(R.id.lv_mall_main_item_list);
        View goods = list.getAdapter().getView(0, null, list);
        assertEquals("蛋白粉", ((TextView) goods.findViewById(R.id.tv_mall_home_main_list_item_title)).getText().toString());
        assertEquals("￥99.5", ((TextView) goods.findViewById(R.id.tv_mall_home_main_list_item_price)).getText().toString());
        goods.findViewById(R.id.lay_mall_home_main_list_item).performClick();
        Intent detail = MallSession.next(ActivityMallGoodsDetail.class);
        assertEquals(7, detail.getIntExtra("intent_store_id", 0));
        assertEquals(5, detail.getIntExtra("intent_goods_id", 0));

        home.findViewById(R.id.lay_mall_home_main_search).performClick();
        assertEquals(7, MallSession.next(ActivityMallGoodsSearch.class).getIntExtra("storeId", 0));
    }
}
