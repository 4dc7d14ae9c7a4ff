/*
 * Shows one page type of club members, either membership maintenance or potential members, chosen
 * by the argument given to setFragmentArguments. At creation it reads a database cache keyed by
 * current user, URL, search text and sort order. Refresh, re-showing and search call the server
 * for the first 20 rows, and load-more asks for rows from the current count onward. Every network
 * and cache result is sent to mHandler as a message code. The handler replaces or appends adapter
 * data and toggles the empty view. Tapping a row opens the member detail screen, and the call
 * button dials the member and records the call for the maintenance page.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityMemberDetail;
import com.galvebex.healthaide.fitness.activity.ActivityMemberMaintenance;
import com.galvebex.healthaide.fitness.activity.ActivityMemberPotential;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberShipMaintenance;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Description 潜在会员/会籍维护列表
 */
public class FragmentMainMemberList extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, FooterListView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener,AdapterMemberShipMaintenance.OnItemCallListener {

    /**
     * Root view inflated in onCreateView; initView looks up every child view from it.
     */
    private View mView;

    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * Volley
     */
    private RequestQueue mQueue;
    /**
     * 底部ListView
     */
    private FooterListView footerListView;
    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout swipe;
    /**
     * Together with viewTopFooterLv, these views are hidden along with the list when the adapter
     * has no rows.
     */
    private View viewBelowFooterLv;
    private View viewTopFooterLv;
    /**
     * Adapter
     */
    private AdapterMemberShipMaintenance mAdapter;
    /**
     * Data
     */
    private List<ItemMemberShipMaintenance> mItems;
    /**
     * Intent Page Key
     */
    private static final String TYPE_PAGE = "member_type_page";

    /**
     * 第一页约定： 会籍维护
     */
    public static final int TYPE_PAGE_MAINTENANCE = 105;
    /**
     * 第二页约定： 潜在会员
     */
    public static final int TYPE_PAGE_POTENTIAL = 106;
    /**
     * Server Url
     */
    private String mUrl;

    /**
     * 时间维度 （降序）
     */
    private static final int TYPE_TIME_SORT_DOWN = 0;

    /**
     * 是否为点击操作到当前用户
     */
    private boolean isCurrentUserDo = true;

    /**
     * 当前显示的记录类型
     */
    private int mPageType;

    /**
     * 会员详情页面跳转时候得返回处理
     */
    public boolean mIsCall;
    /**
     * Filled in onCallListener together with mIsCall and mCallTime, and only for the maintenance
     * page. mCallPhone is set for either page type.
     */
    public int mCallVipUserId;
    public long mCallTime;
    public String mCallPhone;

    /**
     * 搜索会员名称
     */
    private String mMemberName = "";
    /**
     * 时间维度排序类型（默认为0：降序）
     */
    private int mTimeSortType = TYPE_TIME_SORT_DOWN;
    /**
     * 搜索会员作用ID
     */
    private int mMemberShipId;
    /**
     * Handler Type
     */
    private static final int MESSAGE_REFRESH_SUCCESS = 101;
    /**
     * Codes sent by the cache and network callbacks and dispatched in mHandler.handleMessage.
     */
    private static final int MESSAGE_REFRESH_FAIL = 102;
    private static final int MESSAGE_LOAD_MORE_SUCCESS = 103;
    private static final int MESSAGE_LOAD_MORE_FAIL = 104;

    /**
     * 默认请求的条目数为20
     */
    private static final int MSG_DEFAULT_COUNT = 20;


    /**
     * Empty-state layout, shown instead of the list when the adapter holds zero rows.
     */
    private View lyEmpty;


    /**
     * handle member list info from server
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Cache and network callbacks only send a code; adapter updates and view visibility
            // changes all happen here. mItems holds only the most recently parsed page.
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_REFRESH_SUCCESS:
                    swipe.setRefreshing(false);
                    // A refresh replaces all adapter rows with mItems and passes the current sort
                    // type to the adapter.
                    mAdapter.notifyDataChange(mItems, mTimeSortType);
                    checkIsEmptyPage();
                    break;

                case MESSAGE_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;

                case MESSAGE_LOAD_MORE_SUCCESS:
                    // Load-more appends mItems, which holds only the new page, to the rows already
                    // in the adapter.
                    mAdapter.notifyMoreDataChange(mItems, mTimeSortType);
                    checkIsEmptyPage();
                    break;

                case MESSAGE_LOAD_MORE_FAIL:
                    // Only the footer reports the error; rows already loaded stay.
                    footerListView.setLoadError();
                    break;

            }
        }
    };

    /**
     * 通过page type设置Fragment参数
     *
     * @param type 页面类型（TYPE_PAGE_MAINTENANCE 或 TYPE_PAGE_POTENTIAL）
     * @return 初始化数据的Fragment实例
     */
    public static FragmentMainMemberList setFragmentArguments(int type) {
        // The page type travels in the arguments because initVariable reads it back with
        // getArguments(). A fragment made without this factory has no arguments to read.
        Bundle args = new Bundle();
        args.putInt(TYPE_PAGE, type);
        FragmentMainMemberList fragment = new FragmentMainMemberList();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initVariable creates the queue, adapter and URL that initView,
        // initListener and bindData then use.
        mView = inflater.inflate(R.layout.fragment_member_list_main_part, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue created in initVariable; the next onCreateView creates a new one.
        mQueue.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again it reloads the first page from the server.
        if (!hidden) {
            getDataFromServer();
        }
    }

    private void initVariable() {
        mActivity = getActivity();
        mQueue = Volley.newRequestQueue(mActivity);
        mItems = new ArrayList<>();
        // The page type picks the URL and the host activity to cast. A maintenance page must be
        // hosted by ActivityMemberMaintenance and a potential page by ActivityMemberPotential, or
        // the cast throws ClassCastException.
        mPageType = getArguments().getInt(TYPE_PAGE);

        if (mPageType == TYPE_PAGE_MAINTENANCE) {
            mUrl = "club/membership/maintain/get-vip-user-list";
            mMemberShipId = ((ActivityMemberMaintenance) mActivity).mMemberShipId;
        } else if (mPageType == TYPE_PAGE_POTENTIAL) {
            mUrl = "club/membership/maintain/get-potential-user-list";
            mMemberShipId = ((ActivityMemberPotential) mActivity).mMemberShipId;
        }

        // Passes this fragment as the adapter's call listener, so onCallListener below receives
        // the call-button taps.
        mAdapter = new AdapterMemberShipMaintenance(mActivity,this, 0);

        // A non-zero membership id means another member's list is shown. Cache reads and writes
        // are then turned off, and every request sends the id.
        if (mMemberShipId != 0) {
            isCurrentUserDo = false;// 不为为当前用户操作
        }

    }

    private void initView() {

        lyEmpty = mView.findViewById(R.id.ry_empty);
        viewBelowFooterLv = mView.findViewById(R.id.view_below_lv);
        viewTopFooterLv = mView.findViewById(R.id.view_top_lv);

        /**
         * SwipeRefreshLayout
         */
        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        swipe.setColorSchemeResources(R.color.refresh);
        /**
         * CustomFL: 实现了加载更多、和上拉刷新逻辑的CustomFL
         */
        footerListView = (FooterListView) mView.findViewById(R.id.foot_lv);
        // Sets the page size to 20, this fragment as the load-more listener, and the swipe layout
        // the footer list works with.
        footerListView.initVariable(MSG_DEFAULT_COUNT, 3, this, swipe);
    }

    private void initListener() {
        footerListView.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);
    }

    private void bindData() {
        footerListView.setAdapter(mAdapter);
        // Creation only reads the cache. Server fetches come from onRefresh,
        // onHiddenChanged(false), setSearchContent or outside callers of getDataFromServer.
        getDataFromCache();
    }

    /**
     * 从缓存中加载会员维护产品列表
     */
    private void getDataFromCache() {

        if (isCurrentUserDo) {
            // The key joins user id, URL, search text and sort type with no separator. For
            // example, user 42 with an empty search and sort 0 on the maintenance page gives
            // "42club/membership/maintain/get-vip-user-list0".
            DBCacheUtils.getData(SPUtils.getInstance().getCurrentUser().id + mUrl + mMemberName + mTimeSortType, new GetDbData() {
                @Override
                public void getData(String data) {
                    // Missing or empty cache data sends no message. If parsing throws, mItems
                    // keeps its previous value, but the refresh message is still sent.
                    if (data != null && data.length() > 0) {

                        try {
                            ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(data);
                            mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(itemResponseBase.data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 通知UI刷新
                        mHandler.sendEmptyMessage(MESSAGE_REFRESH_SUCCESS);
                    }
                }
            });
        }
    }

    /**
     * 从服务器获取会员维护产品列表
     */
    public void getDataFromServer() {

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", mMemberName);
        params.put("orderType", "" + mTimeSortType);
        // A refresh always asks for the first page, from offset 0 with 20 rows, whatever is
        // already shown.
        params.put("start", "0");
        params.put("limit", "20");
        if (mMemberShipId != 0) {
            params.put("id", String.valueOf(mMemberShipId));
        }

        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl,
                params, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            // The raw response is cached only when the search text is empty and
                            // the list is the current user's own. The key then matches what
                            // getDataFromCache builds on the next creation.
                            ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                            /** notify data */
                            mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(itemResponseBase.data);
                            // 通知UI刷新
                            mHandler.sendEmptyMessage(MESSAGE_REFRESH_SUCCESS);

                            /**
                             * 仅针对当前用户做一次缓存
                             */
                            if (TextUtils.isEmpty(mMemberName) && isCurrentUserDo)
                                DBCacheUtils.saveData(SPUtils.getInstance().getCurrentUser().id + mUrl + mMemberName + mTimeSortType, response);
                        } catch (JSONException e) {
                            // A response that fails to parse is reported the same way as a network
                            // failure.
                            mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mHandler.sendEmptyMessage(MESSAGE_REFRESH_FAIL);
                    }
                });
    }

    /**
     * 加载更多
     */
    private void getMoreDataFromServer() {

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", mMemberName);
        params.put("orderType", "" + mTimeSortType);
        // The offset is the number of rows already in the adapter. For example, 20 rows shown
        // gives start 20 with limit 20 for rows 21 to 40.
        params.put("start", "" + mAdapter.getCount());
        params.put("limit", "20");
        if (mMemberShipId != 0) {
            params.put("id", String.valueOf(mMemberShipId));
        }

        VolleyUtils.post(mQueue, Constant.ROOT_URL + mUrl,
                params, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                            // mItems is replaced by only the new page, which the handler appends
                            // rather than merging with earlier pages.
                            mItems = ItemMemberShipMaintenance.parserMembershipMaintenanceData(itemResponseBase.data);

                            mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_SUCCESS);
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mHandler.sendEmptyMessage(MESSAGE_LOAD_MORE_FAIL);
                    }
                });
    }


    /**
     * More pages are assumed while the latest page has at least 10 rows: a page of 20 keeps
     * load-more on, and a page of 7 turns it off. Emptiness is judged from the adapter's total
     * count, not from the latest page.
     */
    private void checkIsEmptyPage() {

        // 方便加载更多
        if (mItems.size() >= 10) {
            footerListView.setHasMore(true);
        } else {
            footerListView.setHasMore(false);
        }

        if (mAdapter.getCount() == 0) {
            lyEmpty.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
            viewBelowFooterLv.setVisibility(View.GONE);
            viewTopFooterLv.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
            viewBelowFooterLv.setVisibility(View.VISIBLE);
            viewTopFooterLv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On the maintenance page the detail screen opens with vipUserId and TYPE_MAINTENANCE, and
        // on any other page with potentialUserId and TYPE_POTENTIAL. Both pass mMemberShipId.
        ItemMemberShipMaintenance itemMemberShipMaintenance = mAdapter.getItem(position);
        if (mPageType == TYPE_PAGE_MAINTENANCE) {
            ActivityMemberDetail.redirectToActivity(mActivity,
                    itemMemberShipMaintenance.vipUserId,
                    ActivityMemberDetail.TYPE_MAINTENANCE, mMemberShipId);
        } else {
            ActivityMemberDetail.redirectToActivity(mActivity,
                    itemMemberShipMaintenance.potentialUserId,
                    ActivityMemberDetail.TYPE_POTENTIAL, mMemberShipId);
        }
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        /**
         * 只有FooterView的状态不是正在加载更多的时候，点击才有效
         */
        if (status != FooterListView.FooterStatus.LOADING) {
            // A tap on the footer while a load is already running is ignored; otherwise the footer
            // is switched to its loading state.
            footerListView.setFooterLoading();
        }
    }

    @Override
    public void onRefresh() {
        getDataFromServer();
    }

    /**
     * parm item click
     * @param position
     */
    @Override
    public void onCallListener(int position) {
        // Nothing happens for an empty phone number. ACTION_DIAL only opens the dialer with the
        // number filled in and does not place the call.
        mCallPhone = mAdapter.getItem(position).userPhone;
        if (!TextUtils.isEmpty(mCallPhone)) {
            /** call to */
            //用intent启动拨打电话
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mCallPhone));
            mActivity.startActivity(intent);
            /** record current call comdition*/
            if (mPageType == TYPE_PAGE_MAINTENANCE) {// 会籍维护
                mIsCall = true;
                mCallVipUserId = mAdapter.getItem(position).vipUserId;
                mCallTime = System.currentTimeMillis();
            }
        }
    }


    /**
     * 搜索会员参数初始化
     *
     * @param type    时间维度
     * @param content 搜索内容
     */
    public void setParams(int type, String content) {
        // Only stores the sort type and search text; the caller must trigger a fetch for them to
        // take effect.
        this.mTimeSortType = type;
        this.mMemberName = content;
    }


    /**
     * 设置搜索内容
     *
     * @param content member name
     */
    public void setSearchContent(String content) {
        // Keeps the current sort type, replaces the search text and reloads the first page right
        // away.
        this.mMemberName = content;
        getDataFromServer();
    }


}
