/*
 * Shows one tab of a store's order list with pull-to-refresh and paging, plus delete and
 * confirm-receipt actions on each order. The first page is shown from a cache keyed by store, user
 * and tab when the view is created, then fetched from the server on every onResume and pull;
 * load-more asks for the next page starting at the adapter's current count. Each result, success
 * or failure, passes through sendHandlerMSGWithDelay into mHandler, which updates the adapter,
 * spinner and empty or error layouts. mItems is shared: it is assigned when a page is parsed, then
 * handed over as the message object.
 */
package com.galvebex.healthaide.mall.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.activity.ActivityMallOrderCancel;
import com.galvebex.healthaide.mall.activity.ActivityMallOrderDetail;
import com.galvebex.healthaide.mall.activity.ActivityMallOrderList;
import com.galvebex.healthaide.mall.adapter.AdapterMallOrderList;
import com.galvebex.healthaide.mall.entity.ItemOrder;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 订单列表
 */
public class FragmentMallOrderList extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {

    private ActivityMallOrderList mActivity;
    private View mView;

    /**
     * First-page results drive the empty and error layouts; load-more results drive the list
     * footer.
     */
    private static final int MSG_GET_DATA_SUCCESS = 1001;
    private static final int MSG_GET_DATA_FAIL = 1002;
    private static final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private static final int MSG_GET_MORE_DATA_FAIL = 1004;
    /**
     * Store id, current user id and tab position are appended with "&", e.g. store 7, user 42, tab
     * 2 gives "db_cache_mall_order_list7&42&2".
     */
    private final String DB_CACHE_MALL_ORDER_LIST = "db_cache_mall_order_list";
    /**
     * Passed only with the delete and confirm-receipt requests, so dismissing the wait dialog
     * cancels those while list fetches keep running.
     */
    private final String VOLLEY_TAG = "volley_tag_order_list";

    //控件
    private SwipeRefreshLayout swipeOrder;
    private FooterListView lvOrder;
    private View layEmpty, layError;

    //Adapter, List<T>, Dialog, RequestQueue
    private AdapterMallOrderList mAdapter;
    private List<ItemOrder> mItems;
    private Dialog dialogWait;
    private RequestQueue mQueue;
    private int mDefaultLoadCount = 20;

    //从Activity传过来的数据: 位置、storeId
    private int mPosition;
    private int mStoreId;
    private static final String ARGS_POSITION = "args_position";
    private static final String ARGS_STORE_ID = "args_store_id";

    /**
     * Time of the last pull-to-refresh or footer click; zero until then, so early results are
     * delivered without delay.
     */
    private long mRefreshStartTime;

    public static FragmentMallOrderList getFragment(int position, int storeId) {
        FragmentMallOrderList fragment = new FragmentMallOrderList();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_POSITION, position);
        bundle.putInt(ARGS_STORE_ID, storeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mall_order_list, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreateView, so the server page
        // replaces the cached one and the list is reloaded when the user returns from another
        // screen.
        getDataFromService(false);
    }

    /* 初始化变量，获取Activity传过来的数据 */
    private void initVariable() {
        mActivity = (ActivityMallOrderList) getActivity();
        mQueue = mActivity.getRequestQueue();
        mAdapter = new AdapterMallOrderList(mActivity, new OnItemButtonClickListener());
        mItems = new ArrayList<>();
        mPosition = getArguments().getInt(ARGS_POSITION, 0);
        mStoreId = getArguments().getInt(ARGS_STORE_ID, 0);
    }

    /* 初始化控件 */
    private void initView() {
        swipeOrder = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_mall_order_list);
        swipeOrder.setColorSchemeResources(R.color.mall_base_red);

        lvOrder = (FooterListView) mView.findViewById(R.id.lv_mall_order_list);
        lvOrder.initVariable(mDefaultLoadCount, 3, this, swipeOrder);
        lvOrder.setTag(mPosition);      //Tag存储位置

        layEmpty = mView.findViewById(R.id.lay_mall_order_list_empty);
        layError = mView.findViewById(R.id.lay_mall_network_error);

        // Passing this registers onDismiss, so closing the wait dialog also cancels the tagged
        // requests.
        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, this);
    }

    private void initListener() {
        swipeOrder.setOnRefreshListener(this);
        lvOrder.setOnItemClickListener(this);
    }

    /* 绑定数据 */
    private void bindData() {
        lvOrder.setAdapter(mAdapter);
        // Only the cache is read here; the first server request comes from onResume.
        getDataFromCache();
    }

    /* 从数据库获取缓存数据 */
    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_MALL_ORDER_LIST + mStoreId + "&" + SPUtils.getInstance().getCurrentUserId() + "&" + mPosition, new GetDbData() {
            @Override
            public void getData(String json) {
                if (json != null && !json.isEmpty()) {
                    try {
                        ItemResponseBase base = ItemResponseBase.parserBaseResponse(json);
                        if (base.cn == 0) {
                            // A cached page goes through the same success message as a server
                            // first page.
                            mItems = ItemOrder.parserList(base.data);
                            sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /* 从服务器获取数据 */
    private void getDataFromService(final boolean isLoadMore) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Tabs 1 to 4 filter by status 20, 30, 40 and 50; tab 0 sends no status.
        switch (mPosition) {
            case 1:
                params.put("status", "20");
                break;
            case 2:
                params.put("status", "30");
                break;
            case 3:
                params.put("status", "40");
                break;
            case 4:
                params.put("status", "50");
                break;
        }
        // Refresh starts at 0; load-more starts after the rows already shown, e.g. 20 rows loaded
        // gives start 20 with limit 20.
        params.put("start", String.valueOf(isLoadMore ? mAdapter.getCount(): 0));
        params.put("limit", String.valueOf(mDefaultLoadCount));
        params.put("storeId", String.valueOf(mStoreId));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/order/getStoreOrderList", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(json);
                    if (base.cn == 0) {
                        mItems = ItemOrder.parserList(base.data);
                        sendHandlerMSGWithDelay(isLoadMore ? MSG_GET_MORE_DATA_SUCCESS : MSG_GET_DATA_SUCCESS);
                        if (!isLoadMore) {  //只缓存从服务器获取的第一页数据
                            DBCacheUtils.saveData(DB_CACHE_MALL_ORDER_LIST + mStoreId + "&" + SPUtils.getInstance().getCurrentUserId() + "&" + mPosition, json);
                        }
                        // Returning skips the failure message below, which is reached for a
                        // non-zero cn or any exception while parsing.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendHandlerMSGWithDelay(isLoadMore ? MSG_GET_MORE_DATA_FAIL : MSG_GET_DATA_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                sendHandlerMSGWithDelay(isLoadMore ? MSG_GET_MORE_DATA_FAIL : MSG_GET_DATA_FAIL);
            }
        });
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs all view updates on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // The message carries the list captured when it was sent, so mItems is reset
                    // to exactly what this message delivered.
                    mItems = (List<ItemOrder>) msg.obj;
                    mAdapter.notifyDataSetChanged(mItems);
                    swipeOrder.setRefreshing(false);
                    checkStatus(true);
                    break;

                case MSG_GET_DATA_FAIL:
                    swipeOrder.setRefreshing(false);
                    checkStatus(false);
                    break;

                case MSG_GET_MORE_DATA_SUCCESS:
                    mItems = (List<ItemOrder>) msg.obj;
                    swipeOrder.setRefreshing(false);
                    // More pages are assumed while a page holds more than half the page size: with
                    // 20, a page of 11 keeps loading enabled and a page of 10 stops it.
                    lvOrder.setHasMore(mItems.size() > mDefaultLoadCount / 2);
                    // mItems now holds only this page, not the whole list the adapter shows.
                    mAdapter.notifyDataSetChangedMore(mItems);
                    break;

                case MSG_GET_MORE_DATA_FAIL:
                    swipeOrder.setRefreshing(false);
                    // The footer shows a load error; rows already shown stay.
                    lvOrder.setLoadError();
                    break;
            }
        }
    };

    /* MSG_GET_DATA_SUCCESS、MSG_GET_DATA_FAIL发出时，检查各个View的显示状态 */
    private void checkStatus(boolean isGetDataSuccess) {
        if (isGetDataSuccess) {
            layError.setVisibility(View.GONE);
            // A successful but empty first page shows the empty layout instead of the list.
            if (mItems.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
                lvOrder.setVisibility(View.GONE);
            } else {
                layEmpty.setVisibility(View.GONE);
                lvOrder.setVisibility(View.VISIBLE);
            }
        } else {        //当前页面为有网络错误
            // On failure the full-screen error layout appears only when nothing is shown;
            // otherwise the current rows stay and a toast reports the error.
            if (mItems.size() == 0) {
                layEmpty.setVisibility(View.GONE);
                lvOrder.setVisibility(View.GONE);
                layError.setVisibility(View.VISIBLE);
            } else {    //已有数据时提示：网络请求错误
                ToastUtils.show(R.string.toast_mall_network_error);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift positions, and clicks past the last adapter row, such as the footer,
        // are ignored: with one header and 20 rows, raw position 21 becomes 20 and opens nothing.
        position = position - lvOrder.getHeaderViewsCount();
        if (position < mAdapter.getCount()) {
            ActivityMallOrderDetail.redirectToActivity(mActivity, mAdapter.getItem(position));
        }
    }

    //刷新时调用
    @Override
    public void onRefresh() {
        // Recording the start keeps the spinner up for at least 1500 ms; see
        // sendHandlerMSGWithDelay.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    //加载更多时调用
    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    //加载失败时，点击后调用
    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Resets the delay reference and switches the footer to its loading state.
        mRefreshStartTime = System.currentTimeMillis();
        lvOrder.setFooterLoading();
    }

    //停止当前VolleyTag下的网络加载
    @Override
    public void onDismiss(DialogInterface dialog) {
        mQueue.cancelAll(VOLLEY_TAG);
    }

    private class OnItemButtonClickListener implements AdapterMallOrderList.OnOrderItemButtonClickListener {
        @Override
        public void cancelItem(ItemOrder item) {
            // Cancelling happens on a separate screen; onResume reloads the list when the user
            // comes back.
            ActivityMallOrderCancel.redirectToActivity(mActivity, item.orderId);
        }

        @Override
        public void deleteItem(ItemOrder item) {
            handleItemButtonClick(0, item);
        }

        @Override
        public void finishItem(ItemOrder item) {
            handleItemButtonClick(1, item);
        }
    }

    //删除、确认收货
    private void handleItemButtonClick(int type, final ItemOrder item) {
        // The dialog stays up until the request ends; both callbacks dismiss it.
        dialogWait.show();

        String url = Constant.ROOT_URL;
        switch (type) {
            case 0:
                url += "shop/order/remove";
                break;
            case 1:
                url += "shop/order/receive";
                break;
            default:
                break;
        }
        HashMap<String, String> param = VolleyUtils.getBaseHttpParams();
        param.put("orderId", String.valueOf(item.orderId));

        VolleyUtils.post(mQueue, url, param, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String json) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(json);
                    if (base.cn == 0) {
                        // With cn 0 the first page is reloaded so the list reflects the change.
                        getDataFromService(false);
                        ToastUtils.show(R.string.toast_mall_order_list_success);
                    } else {
                        // A non-zero cn shows the server's own message.
                        ToastUtils.show(base.message);
                    }
                } catch (JSONException e) {
                    ToastUtils.show(R.string.toast_mall_order_list_fail);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_mall_order_list_fail);
            }
        }, VOLLEY_TAG);
    }

    /* 距上次刷新开始不足1500ms时延迟发送，其余情况立即发送 */
    private void sendHandlerMSGWithDelay(int what) {
        // Example: a refresh started at t with its reply at t+400 ms is held 1100 ms more; a reply
        // after t+1500 ms, or with no refresh yet, is sent at once.
        long delayTime = 1500;
        if (System.currentTimeMillis() - mRefreshStartTime > delayTime) {
            // The current mItems reference is attached now, so the handler receives this page even
            // if mItems is reassigned before delivery.
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), delayTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
}
