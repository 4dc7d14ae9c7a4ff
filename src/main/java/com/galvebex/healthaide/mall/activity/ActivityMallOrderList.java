/*
 * Shows a store's orders as five swipeable pages under a row of five radio-button tabs, and keeps
 * the pager and the tab group in step in both directions. redirectToActivity passes the store id
 * and the start tab as intent extras. onCreate then runs initVariable, initView, initListener and
 * bindData in that order, because each step uses fields set by the one before it. mCurrentIndex is
 * the shared state: onPageSelected and onCheckedChanged each store the new index before moving the
 * other control, and each does nothing when the index already matches, so the two listeners do not
 * keep re-triggering each other.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.mall.adapter.AdapterMallOrderListPager;
import com.galvebex.healthaide.widget.PagerIndicatorTransformer;

public class ActivityMallOrderList extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private static final String INTENT_STORE_ID = "intent_store_id";

    private static final String INTENT_START_INDEX = "intent_start_index";

    private AdapterMallOrderListPager mAdapter;

    private View layBack; // 标题栏返回按钮

    private View indicator; // 下标线

    private RadioGroup rgActionList; // 切换按钮列表

    private RadioButton rbAll; // 切换按钮：全部

    private RadioButton rbPaying; // 切换按钮：待付款

    private RadioButton rbPreShipping; // 切换按钮：待发货

    private RadioButton rbShipping; // 切换按钮：待收货

    private RadioButton rbFinished; // 切换按钮：已完成

    private ViewPager vpOrderList; // vp容器

    private Activity mActivity;

    private int mCurrentIndex; // 当前显示的tab

    private RequestQueue mQueue; // 异步请求队列

    /**
     * Both values go in as intent extras. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such
     * as an application context, start this screen.
     */
    public static void redirectToActivity(Context context, int mallId, int startIndex) {
        Intent intent = new Intent(context, ActivityMallOrderList.class);
        intent.putExtra(INTENT_STORE_ID, mallId);
        intent.putExtra(INTENT_START_INDEX, startIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_order_list);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterMallOrderListPager(getSupportFragmentManager(), getIntent()
                .getIntExtra(INTENT_STORE_ID, 0));
        // The start index defaults to 0, the first tab, when the extra is missing. bindData uses
        // it both as a pager item and as a RadioGroup child position, so it must be in 0–4.
        mCurrentIndex = getIntent().getIntExtra(INTENT_START_INDEX, 0);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        indicator = findViewById(R.id.lay_mall_order_list_indicator);
        // The indicator is one fifth of the screen width, one slot per tab. For example, a 1080 px
        // wide screen gives a 216 px indicator.
        indicator.getLayoutParams().width = ScreenUtils.getScreenWidth(mActivity) / 5;
        rgActionList = (RadioGroup) findViewById(R.id.rg_mall_order_list);
        rbAll = (RadioButton) findViewById(R.id.rb_mall_order_list_tab_all);
        rbPaying = (RadioButton) findViewById(R.id.rb_mall_order_list_tab_paying);
        rbPreShipping = (RadioButton) findViewById(R.id.rb_mall_order_list_tab_pre_shipping);
        rbShipping = (RadioButton) findViewById(R.id.rb_mall_order_list_tab_shipping);
        rbFinished = (RadioButton) findViewById(R.id.rb_mall_order_list_tab_finished);
        vpOrderList = (ViewPager) findViewById(R.id.vp_mall_order_list);
        // With only five pages, a limit of 999 keeps every page's fragment alive once created, so
        // switching tabs does not rebuild them.
        vpOrderList.setOffscreenPageLimit(999);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        rgActionList.setOnCheckedChangeListener(this);
        // The transformer is given the indicator view and the same one-fifth width set in
        // initView, so these two width expressions must stay equal.
        ViewPager.PageTransformer transformer = new PagerIndicatorTransformer(indicator,
                ScreenUtils.getScreenWidth(mActivity) / 5, R.id.lv_mall_order_list);
        vpOrderList.setPageTransformer(true, transformer);
        vpOrderList.addOnPageChangeListener(this);
    }

    private void bindData() {
        // The adapter must be set before setCurrentItem, because the pager has no pages to move to
        // until then.
        vpOrderList.setAdapter(mAdapter);
        vpOrderList.setCurrentItem(mCurrentIndex);
        // onPageSelected skips the start page, so its tab is checked here
        ((RadioButton) rgActionList.getChildAt(mCurrentIndex)).setChecked(true);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // An equal index means onCheckedChanged already stored it and moved the pager, so the tab
        // is left alone.
        if (mCurrentIndex == i)
            return;

        // The index is stored before setChecked because setChecked fires onCheckedChanged, which
        // compares against mCurrentIndex. For example, swiping to page 2 stores 2 and checks
        // rbPreShipping; onCheckedChanged then maps that button to 2, finds it equal, and does not
        // move the pager.
        mCurrentIndex = i;
        switch (i) {
            case 0:
                rbAll.setChecked(true);
                break;
            case 1:
                rbPaying.setChecked(true);
                break;
            case 2:
                rbPreShipping.setChecked(true);
                break;
            case 3:
                rbShipping.setChecked(true);
                break;
            case 4:
                rbFinished.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Any id not matched below, including the all tab, maps to index 0.
        int index = 0; // 当前index

        switch (id) {
            case R.id.rb_mall_order_list_tab_paying:
                index = 1;
                break;
            case R.id.rb_mall_order_list_tab_pre_shipping:
                index = 2;
                break;
            case R.id.rb_mall_order_list_tab_shipping:
                index = 3;
                break;
            case R.id.rb_mall_order_list_tab_finished:
                index = 4;
                break;
        }

        // Storing the index before setCurrentItem makes the onPageSelected call that follows
        // return early, so it does not check a tab again.
        if (mCurrentIndex != index) {
            mCurrentIndex = index;
            vpOrderList.setCurrentItem(index, true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == layBack) {
            finish();
        }
    }

    /**
     * Returns the queue fetched from VolleySingleton in initVariable; it is null until onCreate
     * has run.
     */
    public RequestQueue getRequestQueue() {
        return mQueue;
    }
}
