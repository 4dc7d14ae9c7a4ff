/*
 * Shows two ViewPager pages that stay in step with a two-button RadioGroup and with an indicator
 * bar half the screen wide. onCreate runs initVariable, initView, initListener and bindData in
 * that order, so the adapter and views exist before listeners attach, and the adapter is set last.
 * Both directions of the sync share mCurrentIndex: a radio check moves the pager, and a page
 * change checks the matching radio. Each handler skips its work when the index already matches, so
 * the follow-up callback that one change triggers in the other stops there. The Volley request
 * queue is exposed through getRequestQueue.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.mine.adapter.AdapterActionFilterPager;
import com.galvebex.healthaide.widget.PagerIndicatorTransformer;

public class ActivityActionFilter extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private Activity mActivity;
    private RequestQueue mQueue;
    private View layBack, laySearch, indicator;
    private ViewPager vpActionList;
    private RadioGroup rgActionList;
    private RadioButton rb0, rb1;
    private AdapterActionFilterPager mAdapter;
    private FragmentManager mFragmentManager;
    private int mCurrentIndex;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the start to succeed from a context that is not an Activity.
     */
    public static void redirectToActivity(Context context) {
	Intent intent = new Intent(context, ActivityActionFilter.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_action_filter);

	initVariable();
	initView();
	initListener();
	bindData();
    }

    private void initVariable() {
	mFragmentManager = getSupportFragmentManager();
	mCurrentIndex = 0;

	mActivity = this;
	mQueue = VolleySingleton.getInstance(this).getRequestQueue();
	mAdapter = new AdapterActionFilterPager(mFragmentManager);
    }

    private void initView() {
	layBack = findViewById(R.id.lay_title_back);
	laySearch = findViewById(R.id.lay_action_filter_search);
	indicator = findViewById(R.id.lay_action_filter_indicator);
	// The indicator spans half the screen, one slot for each of the two tabs.
	indicator.getLayoutParams().width = ScreenUtils.getScreenWidth(mActivity) / 2;

	rgActionList = (RadioGroup) findViewById(R.id.rg_action_filter);
	rb0 = (RadioButton) findViewById(R.id.rb_action_filter_0);
	rb1 = (RadioButton) findViewById(R.id.rb_action_filter_1);
	vpActionList = (ViewPager) findViewById(R.id.vp_action_filter);
	// A limit of 999 keeps every page alive off-screen rather than destroying it and rebuilding it
	// on each swipe.
	vpActionList.setOffscreenPageLimit(999);
    }

    private void initListener() {
	layBack.setOnClickListener(this);
	laySearch.setOnClickListener(this);
	rgActionList.setOnCheckedChangeListener(this);
	// The transformer gets the indicator view and the same half-screen width set in initView,
	// along with the R.id.rv_action_filter id.
	vpActionList.setPageTransformer(true, new PagerIndicatorTransformer(indicator, (ScreenUtils.getScreenWidth(mActivity) / 2), R.id.rv_action_filter));
	vpActionList.addOnPageChangeListener(this);
    }

    private void bindData() {
	vpActionList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
	if (v == layBack) {
	    // 返回
	    finish();
	} else if (v == laySearch) {
	    // 搜索
	    ActivityActionSearch.redirectToActivity(mActivity);
	}
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	// A checked id other than the two buttons falls back to index 0.
	int currentIndex = 0;
	switch (checkedId) {
	case R.id.rb_action_filter_0:
	    currentIndex = 0;
	    break;
	case R.id.rb_action_filter_1:
	    currentIndex = 1;
	    break;
	}

	// When a page swipe has already updated mCurrentIndex, the resulting radio check lands here
	// with an equal index and does not move the pager again.
	if (mCurrentIndex != currentIndex) {
	    mCurrentIndex = currentIndex;
	    vpActionList.setCurrentItem(mCurrentIndex, true);
	}
    }

    @Override
    public void onPageSelected(int position) {
	// When setCurrentItem from a radio check fires this callback, the index already matches, so
	// setChecked is not called back into the RadioGroup.
	if (mCurrentIndex != position) {
	    mCurrentIndex = position;
	    switch (position) {
	    case 0:
		rb0.setChecked(true);
		break;
	    case 1:
		rb1.setChecked(true);
		break;
	    }
	}
    }

    public RequestQueue getRequestQueue() {
	return mQueue;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
