/*
 * Hosts the sport screen, a ViewPager with the heart page first and the steps page second, plus
 * buttons to go back or open settings. onCreate creates the fragment list, fills it while binding
 * views, and then sets an adapter that serves pages straight from that list. The settings button
 * opens BluetoothSettingActivitv, and that screen's confirm button starts this activity again.
 */
package com.galvebex.healthaide.bluetoothbracelet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.bluetoothbracelet.fragment.HeartFragment;
import com.galvebex.healthaide.bluetoothbracelet.fragment.StepsFragment;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class BluetoothSportActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Stays null until initVriable runs, so initVriable must come before initView, which adds to
     * it. Reversing them would throw a NullPointerException.
     */
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private RequestQueue mQueue;
    private RelativeLayout back;
    private ImageView set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_sport_activity);
        initVriable();
        initView();

        // The adapter is attached only after initView has filled the list, so getCount returns 2
        // from the start.
        Myadapter myadapter = new Myadapter(getSupportFragmentManager());
        viewPager.setAdapter(myadapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initListener();
    }

    private void initListener() {
        set.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.bluetooth_sport_viewpager);
        // List order sets page order: index 0 is the heart page and index 1 is the steps page.
        fragments.add(new HeartFragment());
        fragments.add(new StepsFragment());
        set = (ImageView) findViewById(R.id.img_bluetooth_sport_setting);
        back = (RelativeLayout) findViewById(R.id.ry_title_back);

    }

    private void initVriable() {
        mQueue= VolleySingleton.getInstance(this).getRequestQueue();
        fragments=new ArrayList<Fragment>();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
        if (v == set) {
            // Opens settings on top of this screen without finishing it.
            startActivity(new Intent(this,BluetoothSettingActivitv.class));
        }
    }

    /**
     * An inner, non-static class, so it can read the enclosing activity's fragments list directly.
     */
    class Myadapter extends FragmentPagerAdapter{
        public Myadapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance instead of a new one. FragmentPagerAdapter calls this
            // only when it has no fragment for that position yet, and positions must stay below
            // getCount.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
