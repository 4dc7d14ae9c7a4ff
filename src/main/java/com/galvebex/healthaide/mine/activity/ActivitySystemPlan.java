/*
 * Four-page plan picker: a ViewPager fed by AdapterSystemPlanPager and a RadioGroup of four
 * buttons, kept in step through mCurrentIndex. Checking a button moves the pager, and selecting a
 * page checks the matching button. Both handlers compare against mCurrentIndex first, so the
 * callback fired by the other side does nothing. PagerIndicatorTransformer moves the indicator
 * view, which is one quarter of the screen width. The Volley queue is exposed through
 * getRequestQueue to code that holds this activity.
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
import com.galvebex.healthaide.mine.adapter.AdapterSystemPlanPager;
import com.galvebex.healthaide.widget.PagerIndicatorTransformer;

public class ActivitySystemPlan extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private Activity mActivity;
    /**
     * This is the position both sync handlers read and write, so it must always match the shown
     * page.
     */
    private int mCurrentIndex;
    private FragmentManager mFragmentManager;
    private RequestQueue mQueue;

    private View layBack;//返回按钮
    private View indicator;//指示器
    private RadioGroup rgAddPlan;//下方计划类型
    private RadioButton rb0, rb1, rb2, rb3;
    private ViewPager vpAddPlan;//内容 viewPager
    private AdapterSystemPlanPager mAdapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller start this screen from a Context that is not an
     * activity.
     */
    public static void redirectToActivity(Context context) {
        Intent starter = new Intent(context, ActivitySystemPlan.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_plan);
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
        mAdapter = new AdapterSystemPlanPager(mFragmentManager);

    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        indicator = findViewById(R.id.lay_add_plan_indicator);
        rgAddPlan = (RadioGroup) findViewById(R.id.rg_add_plan);
        rb0 = (RadioButton) findViewById(R.id.rb_add_plan_0);
        rb1 = (RadioButton) findViewById(R.id.rb_add_plan_1);
        rb2 = (RadioButton) findViewById(R.id.rb_add_plan_2);
        rb3 = (RadioButton) findViewById(R.id.rb_add_plan_3);
        vpAddPlan = (ViewPager) findViewById(R.id.vp_add_plan);
        // The limit is far above the four pages, so the pager never drops a page that has moved
        // off screen.
        vpAddPlan.setOffscreenPageLimit(999);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        rgAddPlan.setOnCheckedChangeListener(this);
        vpAddPlan.setPageTransformer(true, new PagerIndicatorTransformer(indicator,
                ScreenUtils.getScreenWidth(mActivity) / 4, R.id.lv_add_plan_pager));
        vpAddPlan.addOnPageChangeListener(this);
    }

    private void bindData() {
        // The adapter is set last, after the listeners and the transformer are attached.
        vpAddPlan.setAdapter(mAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Index 0 covers rb0 and any unknown id.
        int index = 0;

        switch (checkedId) {
            case R.id.rb_add_plan_0:

                break;
            case R.id.rb_add_plan_1:
                index = 1;
                break;
            case R.id.rb_add_plan_2:
                index = 2;
                break;
            case R.id.rb_add_plan_3:
                index = 3;
                break;
            default:
                break;
        }

        // When onPageSelected checks a button, this fires with index already equal to
        // mCurrentIndex, so setCurrentItem is not called a second time.
        if (mCurrentIndex != index) {
            mCurrentIndex = index;
            vpAddPlan.setCurrentItem(index, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe started from onCheckedChanged arrives with position already stored, so the
        // button is not checked again.
        if (mCurrentIndex != position) {
            mCurrentIndex = position;
            switch (position) {
                case 0:
                    rb0.setChecked(true);
                    break;
                case 1:
                    rb1.setChecked(true);
                    break;
                case 2:
                    rb2.setChecked(true);
                    break;
                case 3:
                    rb3.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lay_title_back) {
            finish();
        }
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }

}
