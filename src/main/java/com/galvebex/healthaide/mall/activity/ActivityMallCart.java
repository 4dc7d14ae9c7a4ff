/*
 * Hosts the cart for a single store by adding FragmentMallCart, built for the store id from the
 * launching intent, into the layout's container.
 */
package com.galvebex.healthaide.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.mall.fragment.FragmentMallCart;

/**
 * 这个页面是用来显示在某一家店铺里边的购物车。
 */

public class ActivityMallCart extends BaseActivity {
    private static final String INTENT_STORE_ID = "intent_store_id";

    /**
     * Defaults to 0 when the launching intent carries no store id.
     */
    private int mStoreId;

    public static void redirectToActivity(Context context, int storeId) {
        Intent intent = new Intent(context, ActivityMallCart.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_STORE_ID, storeId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_cart);
        initVariable();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            bindData();
        }
    }

    private void initVariable() {
        mStoreId = getIntent().getIntExtra(INTENT_STORE_ID, 0);
    }

    private void bindData() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.lay_mall_cart_main, FragmentMallCart.getFragment(mStoreId))
                .commitAllowingStateLoss();
    }
}
