/*
 * Covers the store's goods lists against the "mall-home" and "mall-goods-page" fixtures. It checks
 * the home screen's category tab opening one category, sorting in the category goods request,
 * search by keyword, and a category page that loads its next page when scrolled to the end. Each
 * screen is started through its redirectToActivity with store 7 and picked up with
 * MallSession.open. After each action that reaches the server, the test calls Backend.idle and
 * then reads the BackendServer's last request for that path. Item clicks are checked through the
 * extras of the intent MallSession.next returns.
 */
package com.galvebex.healthaide.mall.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallGoodsListTest {

    @Test
    public void categoryTabOpensSubCategoryGoodsSortedOnRequest() throws Exception {
        BackendServer backend = Backend.load("mall-home");
        MallSession.login();
        ActivityMallHome.redirectToActivity(RuntimeEnvironment.getApplication(), 7, "健身商城", "");
        ActivityMallHome home = MallSession.open(ActivityMallHome.class);
        home.findViewById(R.id.lay_mall_home_tab_category).performClick();
        Backend.idle(1500);
        ListView categories = (ListView) home.findViewById(R.id.lv_mall_home_category);
        View row = categories.getAdapter().getView(0, null, categories);
        assertEquals("器械", ((TextView) row.findViewById(R.id.tv_mall_home_category_item_title_name)).getText().toString());
        // Tapping the row's title opens the goods list for that category, under the same title.
        row.findViewById(R.id.ly_mall_home_category_item_title).performClick();

        ActivityMallGoodsList list = MallSession.open(ActivityMallGoodsList.class);
        Backend.idle(1500);
        assertEquals("器械", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        Map<String, String> sent = backend.lastRequest("shop/category/getGoodsList").fields;
        // The first load sorts by sales and asks for the first page: start 0, limit 10.
        assertEquals("1", sent.get("sortSale"));
        assertEquals("0", sent.get("start"));
        assertEquals("10", sent.get("limit"));
        RecyclerView goods = (RecyclerView) list.findViewById(R.id.rv_goods_list);
        assertEquals(1, goods.getAdapter().getItemCount());

        // price ascending, then descending; the other sort keys are no longer sent
        list.findViewById(R.id.ly_goods_list_sort_by_price).performClick();
        Backend.idle(500);
        sent = backend.lastRequest("shop/category/getGoodsList").fields;
        // Price sort replaces sales sort, so sortSale is left out of the request rather than sent
        // with another value.
        assertEquals("1", sent.get("sortPrice"));
        assertFalse(sent.containsKey("sortSale"));
        list.findViewById(R.id.ly_goods_list_sort_by_price).performClick();
        Backend.idle(500);
        // A second tap on the same sort flips its value from 1 to 2.
        assertEquals("2", backend.lastRequest("shop/category/getGoodsList").fields.get("sortPrice"));

        // The holder is created and bound by hand, and its item view is then read and clicked
        // directly.
        RecyclerView.ViewHolder holder = goods.getAdapter().createViewHolder(goods, 0);
        goods.getAdapter().bindViewHolder(holder, 0);
        assertEquals("哑铃5kg", ((TextView) holder.itemView.findViewById(R.id.tv_mall_goods_list_item_name)).getText().toString());
        holder.itemView.findViewById(R.id.lay_mall_goods_list_item).performClick();
        Intent detail = MallSession.next(ActivityMallGoodsDetail.class);
        // The extras carry both the goods id, 8, and the store id, 7.
        assertEquals(8, detail.getIntExtra("intent_goods_id", 0));
        assertEquals(7, detail.getIntExtra("intent_store_id", 0));
    }

    @Test
    public void searchSendsEachNonEmptyKeyword() throws Exception {
        BackendServer backend = Backend.load("mall-home");
        MallSession.login();
        ActivityMallGoodsSearch.redirectToActivity(RuntimeEnvironment.getApplication(), 7);
        ActivityMallGoodsSearch search = MallSession.open(ActivityMallGoodsSearch.class);
        Backend.idle(300);
        // The opening count is taken once the screen has settled; a sort tap with an empty keyword
        // must not add to it.
        int searches = Backend.count(backend, "shop/search");
        search.findViewById(R.id.ly_goods_list_sort_by_new).performClick();
        Backend.idle(300);
        assertEquals(searches, Backend.count(backend, "shop/search"));

        ((EditText) search.findViewById(R.id.et_goods_search)).setText("跳绳");
        // Setting the text alone started the search; no submit click is made.
        Backend.idle(1000);
        Map<String, String> sent = backend.lastRequest("shop/search").fields;
        assertEquals("跳绳", sent.get("keyword"));
        assertEquals("7", sent.get("storeId"));
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.rv_goods_list)).getAdapter().getItemCount());

        search.findViewById(R.id.ly_goods_search_cancel).performClick();
        Backend.idle(300);
        assertEquals("", ((EditText) search.findViewById(R.id.et_goods_search)).getText().toString());
        // Cancel clears the keyword but sends nothing, so the total is the opening count plus the
        // single keyword search.
        assertEquals(searches + 1, Backend.count(backend, "shop/search"));
    }

    @Test
    public void categoryPageLoadsTheNextPageNearItsEnd() throws Exception {
        BackendServer backend = Backend.load("mall-goods-page");
        MallSession.login();
        // a home section item of type 2 opens one category
        ActivityMallCategory.redirectToActivity(RuntimeEnvironment.getApplication(), "器械", 7, 3);
        // The arguments are the title, the store 7 and the category 3.
        ActivityMallCategory category = MallSession.open(ActivityMallCategory.class);
        Backend.idle(1000);
        assertEquals("器械", ((TextView) category.findViewById(R.id.tv_title)).getText().toString());
        // The category id passed to redirectToActivity is the one sent.
        assertEquals("3", backend.lastRequest("shop/category/getGoodsList").fields.get("categoryId"));
        RecyclerView goods = (RecyclerView) category.findViewById(R.id.rv_goods_list);
        assertEquals(10, goods.getAdapter().getItemCount());

        // A scroll far past the end reaches the last item, which makes the page ask for the next
        // one: start moves from 0 to the 10 items already shown, and the adapter grows to 20.
        goods.scrollBy(0, 100000);
        Backend.idle(1000);
        assertEquals("10", backend.lastRequest("shop/category/getGoodsList").fields.get("start"));
        assertEquals(20, goods.getAdapter().getItemCount());
    }
}
