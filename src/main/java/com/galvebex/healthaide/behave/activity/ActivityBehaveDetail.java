/*
 * Shows one activity, given by an id from the intent, as a list and a grid fragment that share a
 * container, and refreshes both when a bound post service reports a finished event post. onCreate
 * runs initVariable, which reads the "id" extra, finds or creates both fragments and binds the
 * service, then initView and initListener, then bindData, which shows only the list and stores
 * "new" and "list" as the saved choices. The fragment array and the title view are public static
 * fields, so each new instance overwrites them. The service connection registers this screen as
 * the post listener, onPause clears it when the screen is finishing, and onDestroy unbinds.
 */
package com.galvebex.healthaide.behave.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.fragment.FragmentDiscoverActivitiesGridView;
import com.galvebex.healthaide.behave.fragment.FragmentDiscoverActivitiesListView;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;

/**
 * 活动 列表宫格 详情页
 */
public class ActivityBehaveDetail extends BaseActivity implements
        View.OnClickListener, ServicePostMessage.OnPostListener {
    /**
     * Index 0 holds the list fragment and index 1 the grid fragment; onPostFinish casts by this
     * order, so the two must not be swapped.
     */
    public static Fragment[] mFragments;
    /**
     * 记录最新还是最热
     */
    public static final String TOP_NEW_OR_HOT_KEY = "showNewOrHot";
    /**
     * 记录list还是grid_view
     */
    public static final String TOP_GRID_OR_LIST_KEY = "showGridOrList";
    private RelativeLayout rlBack;
    public static TextView tvTitle;
    private ServicePostMessage mServicePostMessage;

    private FragmentManager mFragmentManager;
    private RequestQueue mQueue;

    /**
     * Stores activityId as a string under "id", which initVariable reads back with getStringExtra;
     * the NEW_TASK flag lets a Context that is not an Activity start the screen.
     */
    public static void redirectToActivity(Context context, int activityId) {
        Intent intent = new Intent(context, ActivityBehaveDetail.class);
        intent.putExtra("id", Integer.toString(activityId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_behave_detail);
        // Order matters: initVariable fills mFragments before bindData hides and shows them, and
        // initView finds rlBack before initListener uses it.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    /**
     * Leaving for good, the screen stops being the shared service's post listener. Cleared here and
     * not in onDestroy, as the screen below may register itself in its onResume before that.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && mServicePostMessage != null) {
            mServicePostMessage.setOnPostListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in initVariable and runs even if onServiceConnected was
        // never reached.
        unbindService(mConnection);
        mServicePostMessage = null;
        super.onDestroy();
    }

    private void initVariable() {
        // Null when the screen was started without the extra; it is handed unchanged to both new
        // fragments.
        String id = getIntent().getStringExtra("id");
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mFragmentManager = getSupportFragmentManager();
        mFragments = new Fragment[2];
        // After recreation the fragment manager restores fragments by tag, so looking them up
        // first keeps a second copy of each from being added.
        mFragments[0] = mFragmentManager.findFragmentByTag("behave_detail_list");
        mFragments[1] = mFragmentManager.findFragmentByTag("behave_detail_grid");
        if (mFragments[0] == null) {
            mFragments[0] = FragmentDiscoverActivitiesListView.setFragmentArguments(id);
            // Both fragments go into the same container, R.id.fl_activitys, and bindData decides
            // which one is visible.
            mFragmentManager.beginTransaction().add(R.id.fl_activitys, mFragments[0], "behave_detail_list")
                    .commitAllowingStateLoss();
        }
        if (mFragments[1] == null) {
            mFragments[1] = FragmentDiscoverActivitiesGridView.setArguments(id);
            mFragmentManager.beginTransaction().add(R.id.fl_activitys, mFragments[1], "behave_detail_grid")
                    .commitAllowingStateLoss();
        }

        // Binding is asynchronous, so mServicePostMessage stays null until onServiceConnected
        // runs.
        Intent intent = new Intent(this, ServicePostMessage.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast requires the service's onBind to return a PostMessageBinder.
            mServicePostMessage = ((ServicePostMessage.PostMessageBinder) binder).getService();
            mServicePostMessage.setOnPostListener(ActivityBehaveDetail.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServicePostMessage = null;
        }
    };

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.ly_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void initListener() {
        rlBack.setOnClickListener(this);
    }

    private void bindData() {
        for (int i = 0; i < mFragments.length; i++) {
            if (mFragments[i] != null) {
                // Hides every fragment present first, for example both restored fragments after
                // recreation, so that only the list is visible after the next step.
                mFragmentManager.beginTransaction().hide(mFragments[i])
                        .commitAllowingStateLoss();
            }
        }

        // Never null here, because initVariable creates the list fragment whenever the tag lookup
        // finds none.
        mFragmentManager.beginTransaction().show(mFragments[0])
                .commitAllowingStateLoss();
        // Resets the saved choices to "new" and "list" on every creation, which matches the list
        // fragment just shown.
        SPUtils.getInstance().putString(TOP_NEW_OR_HOT_KEY, "new");
        SPUtils.getInstance().putString(TOP_GRID_OR_LIST_KEY, "list");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_title_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPostFinish(ServicePostMessage.ItemPost itemPost) {
        // Only event posts trigger a refresh; every other post type is ignored.
        if (itemPost.type == ServicePostMessage.TYPE_EVENT) {
            if (mFragments[0] != null) {
                ((FragmentDiscoverActivitiesListView) mFragments[0]).refresh();
            }
            if (mFragments[1] != null) {
                ((FragmentDiscoverActivitiesGridView) mFragments[1]).refresh();
            }
        }
    }
}
