/*
 * Lists push messages in a pull-to-refresh recycler by giving the base list activity its layout,
 * views, adapter and request endpoint. LoadDate posts whatever parameter map it receives to the
 * push list endpoint, on the inherited mQueue, and passes the activity itself as the response
 * listener.
 */
package com.galvebex.healthaide.SuperPush;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvebex.healthaide.Base.BaselistActivity;
import com.galvebex.healthaide.Base.ZpAdapter;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.widget.EmptyView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.HashMap;

public class SuperPushActivity extends BaselistActivity<SuperPushBean> {


    private RelativeLayout back;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    @Override
    protected int getLayoutid() {
        return R.layout.super_push_activity;
    }

    @Override
    protected void initView() {
        back = (RelativeLayout) fd(R.id.ry_title_back);
        refreshLayout = (TwinklingRefreshLayout) fd(R.id.super_push_refresh);
        recyclerView = (RecyclerView) fd(R.id.super_push_recyclerview);
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected TwinklingRefreshLayout initrefreshLayout() {
        return refreshLayout;
    }

    /**
     * No empty view is supplied for this list.
     */
    @Override
    protected EmptyView initEmptyView() {
        return null;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerView;
    }

    @Override
    protected ZpAdapter initAdapter() {
        return new SuperPushAdapter();
    }


    /**
     * Paging values arrive in the map from the caller; this method only chooses the URL.
     */
    @Override
    protected void LoadDate(HashMap<String, String> map) {
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/push/get-list", map, SuperPushActivity.this);
    }

}
