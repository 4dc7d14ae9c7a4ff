/*
 * Hosts a store's mall screen as four tabs (home, category, cart, user), each backed by a fragment
 * in one shared content container. A fragment is created and added only the first time its tab is
 * opened. After that, tab switches hide every fragment and show the chosen one, while the tab
 * views' selected state follows the current index. The store passed in the launch intent is handed
 * to each fragment. Its id is also used to fetch the cart list that drives the count badge on the
 * cart tab, which fragments can refresh through the public methods.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.entity.ItemCart;
import com.galvebex.healthaide.mall.entity.ItemStore;
import com.galvebex.healthaide.mall.fragment.FragmentMallCart;
import com.galvebex.healthaide.mall.fragment.FragmentMallHomeCategory;
import com.galvebex.healthaide.mall.fragment.FragmentMallHomeMain;
import com.galvebex.healthaide.mall.fragment.FragmentMallHomeUser;

import java.util.HashMap;

public class ActivityMallHome extends BaseActivity implements View.OnClickListener {

    //Intent变量
    private final static String INTENT_ITEM = "intent_item";

    private Activity mActivity;

    /**
     * Store read from the launch intent; its id is dereferenced without a null check, so every
     * launch must carry a store.
     */
    private ItemStore mItemStore;

    //变量
    private int mCurrentIndex;
    private FragmentManager mFragmentManager;
    /**
     * Slot i holds the fragment of tab i; a null slot means that tab's fragment has not been
     * created yet.
     */
    private Fragment[] mFragments;
    private RequestQueue mQueue;

    private TextView tvCartNumber;

    private View[] layTabs;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as an application
     * context.
     */
    public static void redirectToActivity(Context context, ItemStore store) {
        Intent intent = new Intent(context, ActivityMallHome.class);
        intent.putExtra(INTENT_ITEM, store);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds a store from only id, name and phone, so the fragments receive no other store fields.
     */
    public static void redirectToActivity(Context context, int id, String name, String phone) {
        ItemStore store = new ItemStore();
        store.id = id;
        store.name = name;
        store.phone = phone;
        redirectToActivity(context, store);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_home);
        // initView must run before onResume, since refreshFragments calls changeEffect, which
        // touches layTabs.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-shows the current tab on every resume; for the cart and user tabs this also asks an
        // existing fragment to reload its data.
        refreshFragments(mCurrentIndex);
        // The cart badge is fetched here only when the cart tab is not showing; on that tab
        // refreshFragments has already asked the cart fragment to reload.
        if(mCurrentIndex != 2){
            getCartDataFromService();
        }
    }

    private void initVariable() {
        mActivity = this;
        mFragments = new Fragment[6];
        mFragmentManager = getSupportFragmentManager();
        // Fragments restored after a re-creation take their slots, so they are not added twice.
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment instanceof FragmentMallHomeMain) {
                mFragments[0] = fragment;
            } else if (fragment instanceof FragmentMallHomeCategory) {
                mFragments[1] = fragment;
            } else if (fragment instanceof FragmentMallCart) {
                mFragments[2] = fragment;
            } else if (fragment instanceof FragmentMallHomeUser) {
                mFragments[3] = fragment;
            }
        }
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();

        mItemStore = (ItemStore) getIntent().getSerializableExtra(INTENT_ITEM);
    }

    private void initView() {
        layTabs = new View[4];
        layTabs[0] = findViewById(R.id.lay_mall_home_tab_mall);
        layTabs[1] = findViewById(R.id.lay_mall_home_tab_category);
        layTabs[2] = findViewById(R.id.lay_mall_home_tab_cart);
        layTabs[3] = findViewById(R.id.lay_mall_home_tab_user);
        tvCartNumber = (TextView) findViewById(R.id.tv_mall_home_tab_cart_number_label);
    }

    private void initListener() {
        layTabs[0].setOnClickListener(this);
        layTabs[1].setOnClickListener(this);
        layTabs[2].setOnClickListener(this);
        layTabs[3].setOnClickListener(this);
    }

    private void bindData() {
    }

    /**
     * Posts the store id; on cn == 0 the list is handed to ItemCart for that store and the badge
     * is then read back from ItemCart for the same id. Errors and parse failures leave the badge
     * as it was.
     */
    private void getCartDataFromService() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("storeId", String.valueOf(mItemStore.id));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/cart/getStoreCartList", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase result = ItemResponseBase.parserBaseResponse(response);
                    if (result.cn == 0) {
                        ItemCart.parserList(result.data, mItemStore.id);
                        refreshCartCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private void refreshFragments(int index) {
        mCurrentIndex = index;
        switch (index) {
            case 0:
                if (mFragments[0] == null) {
                    mFragments[0] = FragmentMallHomeMain.getFragment(mItemStore);
                    // commitAllowingStateLoss lets this run even after the activity state was
                    // saved, for example from onResume or a click late in the lifecycle.
                    mFragmentManager.beginTransaction().add(R.id.lay_mall_home_content, mFragments[0]).commitAllowingStateLoss();
                }
                changeEffect(0);
                break;
            case 1:
                if (mFragments[1] == null) {
                    mFragments[1] = FragmentMallHomeCategory.getFragment(mItemStore.id);
                    mFragmentManager.beginTransaction().add(R.id.lay_mall_home_content, mFragments[1]).commitAllowingStateLoss();
                }
                changeEffect(1);
                break;
            case 2:
                if (mFragments[2] == null) {
                    mFragments[2] = FragmentMallCart.getFragment(mItemStore.id);
                    mFragmentManager.beginTransaction().add(R.id.lay_mall_home_content, mFragments[2]).commitAllowingStateLoss();
                } else {
                    ((FragmentMallCart) mFragments[2]).getDataFromService();
                }
                changeEffect(2);
                break;
            case 3:
                if (mFragments[3] == null) {
                    mFragments[3] = FragmentMallHomeUser.getFragment(mItemStore);
                    mFragmentManager.beginTransaction().add(R.id.lay_mall_home_content, mFragments[3]).commitAllowingStateLoss();
                } else {
                    ((FragmentMallHomeUser) mFragments[3]).getDataFromService();
                }
                changeEffect(3);
                break;
        }
        // The add above and the hide/show transactions are queued in order, so a new fragment is
        // added before it is shown.
        showFragment();
    }

    /**
     * Hides every visible fragment, including the current one, then shows the current one;
     * switching from tab 0 to tab 2 hides fragment 0 and shows fragment 2.
     */
    private void showFragment() {
        for (Fragment fragment : mFragments) {
            if (fragment != null) {
                if (!fragment.isHidden()) {
                    mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            }
        }
        mFragmentManager.beginTransaction().show(mFragments[mCurrentIndex]).commitAllowingStateLoss();
    }

    /**
     * Exactly one tab view ends up selected, so a selector background or colour can mark the
     * active tab.
     */
    private void changeEffect(int index) {
        for (int i = 0; i < layTabs.length; i++) {
            if (i == index) {
                layTabs[i].setSelected(true);
            } else {
                layTabs[i].setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == layTabs[0]) {
            refreshFragments(0);
        } else if (v == layTabs[1]) {
            refreshFragments(1);
        } else if (v == layTabs[2]) {
            refreshFragments(2);
        } else if (v == layTabs[3]) {
            refreshFragments(3);
        }
    }


    /**
     * Exposes the activity's shared Volley queue.
     */
    public RequestQueue getRequestQueue() {
        return mQueue;
    }

    /**
     * A count of 0 hides the badge; a count of 3 shows it with the text "3".
     */
    public void refreshCartCount() {
        int count = ItemCart.getCartGoodsCount(mItemStore.id);
        if (count == 0) {
            tvCartNumber.setVisibility(View.GONE);
        } else {
            tvCartNumber.setVisibility(View.VISIBLE);
            tvCartNumber.setText(String.valueOf(count));
        }
    }
}
