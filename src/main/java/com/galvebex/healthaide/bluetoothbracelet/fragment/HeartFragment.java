/*
 * Builds the heart-rate page that the sport screen shows in its pager. onCreateView inflates the
 * layout, fetches the shared Volley request queue, binds four summary text views and a vertical
 * list, then attaches the pull-to-refresh callbacks. The listener step reads refreshLayout, which
 * stays null until initView has looked it up, so the three init calls must keep their order.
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
import com.galvebex.healthaide.bluetoothbracelet.adapter.FragmentHeartAdapter;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

public class HeartFragment extends Fragment {
    private View mView;
    private RequestQueue mQueue;
    /**
     * Pull-to-refresh container around the list; initView replaces its header with a
     * ProgressLayout.
     */
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * These four summary views are bound in initView, and no code in this class sets their text.
     */
    private TextView now;
    private TextView average;
    private TextView most;
    private TextView less;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would attach it twice.
        mView=inflater.inflate(R.layout.fragment_heart,container,false);
        initVriable();
        initView();
        initListener();
        return mView;
    }

    private void initListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The callback shows a fixed toast and then ends the refresh at once; without
                // finishRefreshing the header would stay in its refreshing state.
                super.onRefresh(refreshLayout);
                ToastUtils.show("11111111111111");
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                ToastUtils.show("22222222");
                // finishLoadmore is the matching call for a pull-up, and it releases the footer
                // the same way.
                refreshLayout.finishLoadmore();
            }
        });
    }

    private void initView() {
        now = (TextView) mView.findViewById(R.id.tv_fragment_heart_now);
        average = (TextView) mView.findViewById(R.id.tv_fragment_heart_average);
        most = (TextView) mView.findViewById(R.id.tv_fragment_heart_most);
        less = (TextView) mView.findViewById(R.id.tv_fragment_heart_less);


        refreshLayout = (TwinklingRefreshLayout) mView.findViewById(R.id.tv_fragment_heart_swip);
        // The progress-style header is built from the host activity, so getActivity must be
        // non-null here, which holds during onCreateView.
        ProgressLayout header = new ProgressLayout(getActivity());
        refreshLayout.setHeaderView(header);
        recyclerView = (RecyclerView) mView.findViewById(R.id.tv_fragment_heart_recycler);

        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Only the activity context goes to the adapter; this fragment passes it no data and keeps
        // no reference to it.
        recyclerView.setAdapter(new FragmentHeartAdapter(getActivity()));
    }

    private void initVriable() {
        mQueue = VolleySingleton.getInstance(getActivity()).getRequestQueue();


    }
}
