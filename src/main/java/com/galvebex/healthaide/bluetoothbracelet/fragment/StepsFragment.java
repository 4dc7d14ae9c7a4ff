/*
 * Builds the step-count page, the second page of the sport screen's pager. onCreateView inflates
 * the layout, gets the shared Volley queue, binds four daily summary views and a vertical list,
 * then sets refresh callbacks and starts a refresh at once. The order matters: initListener uses
 * refreshLayout, which initView assigns, and startRefresh runs only after the listener is set, so
 * the automatic refresh reaches onRefresh.
 */
package com.galvebex.healthaide.bluetoothbracelet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.bluetoothbracelet.adapter.FragmentStepsApapter;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

public class StepsFragment extends Fragment {
    private View mView;
    private RequestQueue mQueue;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Kept in a field, unlike the heart page, so the adapter instance stays reachable after
     * initView.
     */
    private FragmentStepsApapter mAdapter;

    /**
     * Today's summary views, covering steps, distance, energy and target. They are bound in
     * initView, and nothing in this class sets their text.
     */
    private TextView todayStep;
    private TextView todayKM;
    private TextView todayKLL;
    private TextView todayTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container.
        mView = inflater.inflate(R.layout.fragment_steps, container, false);
        initVriable();
        initView();
        initListener();
        return mView;
    }

    private void initVriable() {
        mQueue =VolleySingleton.getInstance(getActivity()).getRequestQueue();

    }

    private void initView() {
        todayStep = (TextView) mView.findViewById(R.id.tv_fragment_step_today);
        todayKM = (TextView) mView.findViewById(R.id.tv_fragment_step_km);
        todayKLL = (TextView) mView.findViewById(R.id.tv_fragment_step_kll);
        todayTarget = (TextView) mView.findViewById(R.id.tv_fragment_step_target);
        refreshLayout = (TwinklingRefreshLayout) mView.findViewById(R.id.tv_fragment_step_swip);
        ProgressLayout header = new ProgressLayout(getActivity());
        // The header is replaced before any refresh can start, so the call at the end of
        // initListener already shows this progress header.
        refreshLayout.setHeaderView(header);
        recyclerView = (RecyclerView) mView.findViewById(R.id.tv_fragment_step_recycler);
        // A fixed size lets RecyclerView skip re-measuring itself on adapter changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(manager);
         // The adapter receives only the activity context and gets no data from this fragment.
         mAdapter = new FragmentStepsApapter(getActivity());
        recyclerView.setAdapter(mAdapter);
    }


    private void initListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The callback shows a fixed toast and then finishes immediately; without
                // finishRefreshing the header would stay expanded.
                super.onRefresh(refreshLayout);
                ToastUtils.show("onRefresh");
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                ToastUtils.show("onLoadMore");
                // finishLoadmore releases the pull-up footer in the same way.
                refreshLayout.finishLoadmore();
            }
        });
        // This triggers a refresh each time the view is created, including when the pager rebuilds
        // this page, so the user sees the header animate on open.
        refreshLayout.startRefresh();
    }
}
