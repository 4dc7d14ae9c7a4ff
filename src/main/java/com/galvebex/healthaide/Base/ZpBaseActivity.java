/*
 * Base activity that fixes the startup order. onCreate sets the layout, fills baseApp and mQueue,
 * then calls initView, initListener and initData in that order, so views exist before listeners
 * and data loading use them. Also offers helpers to start activities with optional extras, find
 * views with an inferred type, and post requests on the shared Volley queue.
 */
package com.galvebex.healthaide.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.util.HashMap;

/**
 * Activity的基类
 */
public abstract class ZpBaseActivity extends FragmentActivity {

    protected HealthAideApplication baseApp;
    protected Context mContext;
    protected RequestQueue mQueue;

    public Context getmContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView so that fd() can find views in the inflated layout.
        setContentView(getLayoutid());
        initBase();
        initView();
        initListener();
        initData();
    }

    //获取layout的id
    protected abstract int getLayoutid();

    private void initBase() {
        baseApp = HealthAideApplication.getInstance();
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    public void startActivity(Class<?> clazz) {
        startActivity(clazz, null);
    }

    public void startActivity(Class<?> clazz, Bundle bundle) {
        // The intent is built on the application context but launched by this activity's own
        // startActivity.
        Intent intent = new Intent(getApplicationContext(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V fd(int id) {
        return (V) findViewById(id);
    }

    /**
     * Uses mQueue from initBase, so it is only usable once onCreate has run.
     */
    protected void post(String url, HashMap<String, String> paras, VolleyUtils.OnResponseListener listener) {
        VolleyUtils.post(mQueue, url, paras, listener);
    }
}
