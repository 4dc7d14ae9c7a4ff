/*
 * Hosts one FragmentDiscoverActivitys under a title bar titled "活动", whose back button finishes
 * the screen. onCreate finds the views, creates the fragment and adds it to the container only
 * when the container is still empty.
 */
package com.galvebex.healthaide.behave.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.fragment.FragmentDiscoverActivitys;
import com.galvebex.healthaide.common.activity.BaseActivity;

/**
 * 活动 条目
 */
public class ActivityDiscoverActivitys extends BaseActivity implements View.OnClickListener {

    private RelativeLayout ryBack;
    private TextView tvTitle;

    private FragmentManager mFragmentManager;
    /**
     * A new instance is created on every onCreate, even when the container already holds a
     * restored fragment.
     */
    private Fragment fragment;

    /**
     * The NEW_TASK flag lets a Context that is not an Activity start this screen.
     */
    public static void redirectToDiscoverActivitys(Context context){
        Intent intent = new Intent(context,ActivityDiscoverActivitys.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_activitys);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mFragmentManager = getSupportFragmentManager();
        fragment = new FragmentDiscoverActivitys();
    }

    private void initView() {
        ryBack = (RelativeLayout) findViewById(R.id.ry_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void initListener() {
        ryBack.setOnClickListener(this);
    }

    /**
     * The title is set after initView has found the view. The fragment is added only if the container holds none yet.
     */
    private void bindData() {
        tvTitle.setText("活动");
        // After the system recreates the screen, the container already holds the earlier fragment,
        // so the new instance from initVariable is never added.
        if (fragment != null && mFragmentManager.findFragmentById(R.id.fy_discover_activitys) == null){
            mFragmentManager.beginTransaction().add(R.id.fy_discover_activitys,fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back area is the only view given this listener.
            case R.id.ry_title_back:
                finish();
                break;
            default:
                break;
        }

    }
}
