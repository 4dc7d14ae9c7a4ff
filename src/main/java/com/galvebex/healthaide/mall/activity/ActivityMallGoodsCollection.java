/*
 * Hosts a goods list fragment in the fl_goods_collection container, under a title bar whose back
 * area closes the screen. The fragment is added only when the container is empty. After the
 * activity is recreated, the fragment manager has already restored the earlier one, so a second
 * copy is not stacked on top.
 */
package com.galvebex.healthaide.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.mall.fragment.FragmentMallGoodsList;

public class ActivityMallGoodsCollection extends BaseActivity implements View.OnClickListener {

    /**
     * FLAG_ACTIVITY_NEW_TASK allows launching from a context that is not an Activity.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityMallGoodsCollection.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private View backView;

    private FragmentManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goods_collection);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mManager = getSupportFragmentManager();
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
    }

    private void initListener() {
        backView.setOnClickListener(this);
    }

    private void bindData() {
        // A fragment found here means one was restored with the saved state, so adding another
        // would duplicate it.
        if (mManager.findFragmentById(R.id.fl_goods_collection) == null) {
            // commitAllowingStateLoss does not throw if the state has already been saved.
            mManager.beginTransaction().add(R.id.fl_goods_collection, FragmentMallGoodsList.getFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }
}
