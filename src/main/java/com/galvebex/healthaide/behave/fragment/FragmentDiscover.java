/*
 * Shows a discover screen with two child pages in a ViewPager, switched by two text tabs, plus an
 * ask button. onCreateView inflates the layout, then runs setup in a fixed order: variables,
 * views, listeners, initial state. Tapping a tab and swiping the pager both update tab selection,
 * text colors and ask-button visibility. A tap also moves the pager, and a swipe updates the tabs
 * through onPageSelected. The ask button opens the ask screen with REQUEST_CODE_NEW_ASK.
 */
package com.galvebex.healthaide.behave.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.adapter.AdapterDiscoverViewPager;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：首页-发现
 */

public class FragmentDiscover extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener
{
    /**
     * 跳转提问界面
     */
    private static final int REQUEST_CODE_NEW_ASK = 2333;
    //变量
    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private List<Fragment> mVpList;
    private AdapterDiscoverViewPager mVpAdapter;
    private View mView;
    /**
     * Page order matters: index 0 is the activities page and index 1 is the question page,
     * matching the tab positions used in onClick and onPageSelected.
     */
    private Fragment[] fragments = new Fragment[]{new FragmentDiscoverActivitys(),
            new FragmentDiscoverQuestion()};

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

        }
    };

    //控件
    private ViewPager vpDiscover;
    private TextView tvActivty, tvQa;
    private Button btnAsk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_discover, null);

        // initVariable must run before initListener, which hands mVpAdapter to the pager. initView
        // must run before initListener, or the listeners would be set on null views.
        initVariable();
        initView();
        initListener();
        bindData();

        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    private void initVariable()
    {
        mActivity = getActivity();
        mVpList = new ArrayList<>();
        // A child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mFragmentManager = getChildFragmentManager();
        mVpAdapter = new AdapterDiscoverViewPager(mFragmentManager, mVpList);
        // Both pages are added after the adapter is built, so the adapter receives the same list
        // object before it is filled.
        mVpList.add(fragments[0]);
        mVpList.add(fragments[1]);
    }

    private void initView()
    {
        vpDiscover = (ViewPager) mView.findViewById(R.id.vp_discover);
        tvActivty = (TextView) mView.findViewById(R.id.tv_discover_activity);
        tvQa = (TextView) mView.findViewById(R.id.tv_discover_question_answer);
        //问答标签默认白色文字
        tvQa.setTextColor(Color.WHITE);
        btnAsk = (Button) mView.findViewById(R.id.btn_discover_ask);
    }

    private void initListener()
    {
        tvActivty.setOnClickListener(this);
        tvQa.setOnClickListener(this);
        //提问监听
        btnAsk.setOnClickListener(this);
        //viewpager监听
        vpDiscover.setAdapter(mVpAdapter);
        vpDiscover.addOnPageChangeListener(this);
    }

    private void bindData()
    {
        //设置活动选中
        tvActivty.setSelected(true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_discover_activity:
                tvActivty.setSelected(true);
                tvQa.setSelected(false);
                tvActivty.setTextColor(Color.parseColor("#2c2c2c"));
                tvQa.setTextColor(Color.WHITE);
                btnAsk.setVisibility(View.GONE);
                // If the page actually changes, setCurrentItem also fires onPageSelected, which
                // repeats the same tab updates and causes no harm.
                vpDiscover.setCurrentItem(0);
                break;

            case R.id.tv_discover_question_answer:
                tvQa.setSelected(true);
                tvActivty.setSelected(false);
                tvQa.setTextColor(Color.parseColor("#2c2c2c"));
                tvActivty.setTextColor(Color.WHITE);
                btnAsk.setVisibility(View.VISIBLE);
                // The ask button is shown only while the question page is active and is hidden on
                // the activities page.
                vpDiscover.setCurrentItem(1);
                break;

            case R.id.btn_discover_ask:
                // The host activity and REQUEST_CODE_NEW_ASK are passed so that the ask screen's
                // result can be matched to this request.
                ActivityPostMessage.redirectToActivityAsk(getActivity(), REQUEST_CODE_NEW_ASK);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Handles swipes, doing the same tab updates as onClick but without moving the pager,
        // which is already on that page. Any position other than 0 or 1 is ignored, since only two
        // pages exist.
        switch (position)
        {
            case 0:
                tvActivty.setSelected(true);
                tvQa.setSelected(false);
                tvActivty.setTextColor(Color.parseColor("#2c2c2c"));
                tvQa.setTextColor(Color.WHITE);
                btnAsk.setVisibility(View.GONE);
                break;

            case 1:
                tvQa.setSelected(true);
                tvActivty.setSelected(false);
                tvQa.setTextColor(Color.parseColor("#2c2c2c"));
                tvActivty.setTextColor(Color.WHITE);
                btnAsk.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
