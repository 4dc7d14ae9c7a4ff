/*
 * Shows one tab of system training plans, filtered by a tag that the page position picks from
 * PLAN_TAG. It posts the cached copy at once and then requests the list from the server. Server
 * results go through sendHandlerMSGWithDelay, which holds them until 1500 ms after
 * mRefreshStartTime. getDataFromService resets that time for each request, and MSG_SHOW_SWIPE
 * resets it again when the spinner is shown for an empty list. Refresh reloads from offset 0,
 * while load-more and footer taps request the next page at the adapter's count. Tapping a row
 * toggles that row's menu through the adapter. The host must be an ActivitySystemPlan.
 */
package com.galvebex.healthaide.mine.fragment;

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
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.activity.ActivitySystemPlan;
import com.galvebex.healthaide.mine.adapter.AdapterListSystemPlan;
import com.galvebex.healthaide.mine.model.ItemPlan;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentSystemPlanPager extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, FooterListView.OnLoadMoreListener {

    private static final String ARGS_POSITION = "args_position";
    /**
     * The position is appended to this key, so each tag keeps a separate cache entry.
     */
    private static final String DB_CACHE_KEY = "system_plan_list";
    private View mView;
    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    private final int MSG_SHOW_SWIPE = 1005;
    /**
     * Sent as the "tag" request parameter. mPosition must be 0 to 3 to index it.
     */
    private String[] PLAN_TAG = {"减脂", "增肌", "塑身", "健康"};
    private SwipeRefreshLayout swipe;
    private FooterListView mListView;
    /**
     * The page size. Half of it (15) is the has-more threshold used in the handler.
     */
    private int mDefaultLoadCount = 30; // 每次加载的数量
    private List<ItemPlan> mItems;
    private AdapterListSystemPlan mAdapter;
    private RequestQueue mQueue;
    private int mPosition;// PLAN_TAG 的下标
    private long mRefreshStartTime;
    private ActivitySystemPlan mActivity;

    public static FragmentSystemPlanPager getFragment(int position) {
        FragmentSystemPlanPager fragment = new FragmentSystemPlanPager();
        Bundle args = new Bundle();
        args.putInt(ARGS_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_system_plan_pager, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        mActivity = (ActivitySystemPlan) getActivity();
        mItems = new ArrayList<ItemPlan>();
        mQueue = mActivity.getRequestQueue();
        mPosition = getArguments().getInt(ARGS_POSITION);
        // The adapter starts with the empty list. Data arrives later through notifyDataSetChanged
        // calls.
        mAdapter = new AdapterListSystemPlan(mActivity, mQueue, mItems);
    }

    private void initView() {
        mListView = (FooterListView) mView.findViewById(R.id.lv_add_plan_pager);
        mListView.setAdapter(mAdapter);
        mListView.setTag(mPosition);
        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_add_plan_pager);
        swipe.setColorSchemeResources(R.color.refresh);
        // Registers this fragment as the load-more listener and links the swipe layout, using the
        // same page size as the requests.
        mListView.initVariable(mDefaultLoadCount, 3, this, swipe);
    }

    private void initListener() {
        mListView.setOnItemClickListener(this);
        swipe.setOnRefreshListener(this);
    }

    private void bindData() {
        // Both loads start together. The cache result is posted without the minimum delay, so it
        // can show before the server reply.
        getDataFromCache();
        getDataFromService(false);
    }

    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_KEY + mPosition, new GetDbData() {
            @Override
            public void getData(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(result);
                        // Unlike server replies, cached data is parsed without checking cn.
                        mItems = ItemPlan.parserAddPlans(responseBase.data);
                        mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @SuppressWarnings("unchecked")
    private void getDataFromService(final boolean isGetMore) {
        // Shows the spinner only for a first-page load while nothing is listed yet. A refresh over
        // existing rows relies on the swipe layout's own indicator.
        if (!isGetMore && mItems.size() == 0) {
            mHandler.sendEmptyMessage(MSG_SHOW_SWIPE);
        }
        // Reset for every request, so the 1500 ms minimum applies to refresh and load-more alike.
        mRefreshStartTime = System.currentTimeMillis();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Example: with 30 plans shown, load-more sends start=30, limit=30.
        if (isGetMore) {// 如果是加载更多的话，startIndex就是之前加载的条数,limit为最大加载条数
            params.put("start", "" + mAdapter.getCount());
        } else {
            params.put("start", "0");
        }
        params.put("limit", "" + mDefaultLoadCount);
        params.put("tag", "" + PLAN_TAG[mPosition]);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "plans/get-system-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(result);
                    // A nonzero cn, or any parse exception, falls through to the failure message
                    // below.
                    if (responseBase.cn == 0) {
                        mItems = ItemPlan.parserAddPlans(responseBase.data);
                        if (isGetMore) {
                            sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                        } else {
                            sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                            DBCacheUtils.saveData(DB_CACHE_KEY + mPosition, result);
                        }
                        // Returning here skips the failure message that follows the try block.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendHandlerMSGWithDelay(isGetMore ? MSG_GET_MORE_DATA_FAIL : MSG_GET_DATA_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                sendHandlerMSGWithDelay(isGetMore ? MSG_GET_MORE_DATA_FAIL : MSG_GET_DATA_FAIL);
            }
        });
    }

    private void sendHandlerMSGWithDelay(int msgWhat) {
        // Example: a reply after 400 ms is delayed 1100 ms, and a reply after 2000 ms is sent at
        // once.
        long loadTimeMax = 1500;
        long currTime = System.currentTimeMillis();
        long timeUsed = currTime - mRefreshStartTime;
        if (timeUsed > loadTimeMax) {
            mHandler.sendMessage(mHandler.obtainMessage(msgWhat, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msgWhat, mItems), loadTimeMax - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // If the message carries no list, the current mItems stays in place.
                    if (msg.obj != null) {
                        mItems = (List<ItemPlan>) msg.obj;
                    }
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mItems);
                    // More than 15 items in the page keeps load-more enabled, and 15 or fewer
                    // turns it off.
                    mListView.setHasMore(mItems.size() > mDefaultLoadCount / 2 ? true : false);
                    break;
                case MSG_GET_DATA_FAIL:
                    ToastUtils.show("加载失败，请稍后重试");
                    swipe.setRefreshing(false);
                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    mItems = (List<ItemPlan>) msg.obj;
                    swipe.setRefreshing(false);
                    mListView.setHasMore(mItems.size() > mDefaultLoadCount / 2 ? true : false);
                    mAdapter.notifyDataSetChangedMore(mItems);
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    swipe.setRefreshing(false);
                    mListView.setLoadError();
                    break;
                case MSG_SHOW_SWIPE:
                    swipe.setRefreshing(true);
                    // Restarting the timer here keeps the spinner visible for at least 1500 ms
                    // from when it appears.
                    mRefreshStartTime = System.currentTimeMillis();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        getDataFromService(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header views to turn the list position into an adapter index.
        int listPos = position - mListView.getHeaderViewsCount();
        mAdapter.changeItemMenuStatus(mListView, view, listPos);
    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // A footer tap always requests the next page again, whatever the footer's status.
        getDataFromService(true);
    }
}
