/*
 * Shows one paged list of action filters: muscles in a single column, or apparatus in a two-column
 * grid, chosen by the type stored in the fragment arguments. On creation it binds the adapter and
 * posts any cached first page, then requests the first page from the server. Pull-to-refresh
 * repeats that first-page request, and scrolling near the end requests the next page starting from
 * the current real item count. Cache and network callbacks do not touch views themselves: they
 * store the parsed page in mItems and post a message carrying it, and the Handler applies it to
 * the adapter and the refresh indicator.
 */
package com.galvebex.healthaide.mine.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.activity.ActivityActionFilter;
import com.galvebex.healthaide.mine.adapter.AdapterActionFilter;
import com.galvebex.healthaide.mine.model.ItemActionFilter;
import com.galvebex.healthaide.widget.recyvlerview.AdapterFooterRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentActionFilterPager extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterFooterRecyclerView.OnLoadMoreListener {
    private ActivityActionFilter mActivity;
    private View mView;
    private RecyclerView rvFilter;
    private AdapterActionFilter mAdapter;
    private RequestQueue mQueue;
    private LinearLayoutManager mLayoutManager;
    private List<ItemActionFilter> mItems;

    private static final String ARGS_TYPE = "args_type";

    /**
     * mType drives the layout manager, the page size, the request type name, the cache key and the
     * adapter's mode.
     */
    private ItemActionFilter.FilterType mType;
    private SwipeRefreshLayout swipe;

    /**
     * Index 0 is used for Muscle and index 1 for any other type; the chosen name is sent as the
     * request's type parameter.
     */
    private static final String[] TYPE_NAME = {"muscle", "apparatus"};

    /**
     * The filter type is appended to this key, so the two pagers keep separate cached first pages.
     */
    private final String DB_CACHE_ACTION_FILTER_LIST = "db_cache_action_filter_list";

    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;


    /**
     * Page size sent as limit; half of it is the has-more threshold. Muscle uses 20, so more than
     * 10 items means more; Apparatus uses 14, so more than 7.
     */
    private int mDefaultLoadCount;
    /**
     * How many positions from the end the last visible row must reach before the footer is
     * switched to loading.
     */
    private int mDefaultStartLoadMore;

    /**
     * Type 0 maps to Muscle and every other value to Apparatus; the enum is stored as a
     * Serializable and read back in initVariable.
     */
    public static FragmentActionFilterPager getFragment(int type) {
        FragmentActionFilterPager fragment = new FragmentActionFilterPager();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_TYPE, type == 0 ? ItemActionFilter.FilterType.Muscle : ItemActionFilter.FilterType.Apparatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_action_filter, null);
        // Order matters: initView needs mLayoutManager and mType from initVariable, and bindData
        // needs the adapter built before cache or network results can arrive.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        // The host must be an ActivityActionFilter, whose request queue carries every request made
        // here.
        mActivity = (ActivityActionFilter) getActivity();
        mQueue = mActivity.getRequestQueue();
        mType = (ItemActionFilter.FilterType) getArguments().getSerializable(ARGS_TYPE);
        mItems = new ArrayList<>();
        mAdapter = new AdapterActionFilter(mActivity, mType, this);
        if (mType == ItemActionFilter.FilterType.Muscle) {
            mLayoutManager = new LinearLayoutManager(mActivity);
            mDefaultLoadCount = 20;
            mDefaultStartLoadMore = 5;
        } else {
            mLayoutManager = new GridLayoutManager(mActivity, 2);
            mDefaultLoadCount = 14;
            mDefaultStartLoadMore = 4;
            ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter's extra row sits at index getRealItemCount, so it spans both
                    // columns while item rows take one. With 14 items, position 14 gets span 2.
                    return mAdapter.getRealItemCount() == position ? 2 : 1;
                }
            });
        }
    }

    private void initView() {
        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_action_filter);
        swipe.setColorSchemeResources(R.color.refresh);
        rvFilter = (RecyclerView) mView.findViewById(R.id.rv_action_filter);
        rvFilter.setLayoutManager(mLayoutManager);
        // Tag 0 marks the muscle list and 1 the grid.
        rvFilter.setTag(mType == ItemActionFilter.FilterType.Muscle ? 0 : 1);
    }

    private void initListener() {
        swipe.setOnRefreshListener(this);
        rvFilter.addOnScrollListener(new OnRecyclerViewScrollListener());
    }

    private void bindData() {
        rvFilter.setAdapter(mAdapter);
        // The cache is read first so stored data can show while the first server page is fetched;
        // the server result then replaces it.
        getDataFromCache();
        getDataFromService(false);
    }

    private void getDataFromCache() {
        // A null or empty cache entry is ignored, and a cached response whose cn is not 0 posts
        // nothing.
        DBCacheUtils.getData(DB_CACHE_ACTION_FILTER_LIST + mType, new GetDbData() {
            @Override
            public void getData(String content) {
                if (content != null && !content.isEmpty()) {
                    try {
                        ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(content);
                        if (itemResponseBase.cn == 0) {
                            mItems = ItemActionFilter.parserList(itemResponseBase.data, mType);
                            sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private long mRefreshStartTime;
    private int mDefaultLoadTime = 1500;

    /**
     * 从服务器获取数据
     */
    private void getDataFromService(final boolean isLoadMore) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (isLoadMore) {
            // Load more resumes from the number of real items already shown. With 20 items, the
            // next request asks for start 20, limit 20.
            params.put("start", mAdapter.getRealItemCount() + "");
            params.put("limit", mDefaultLoadCount + "");
        } else {
            params.put("start", "0");
            params.put("limit", mDefaultLoadCount + "");
        }
        params.put("type", TYPE_NAME[mType == ItemActionFilter.FilterType.Muscle ? 0 : 1] + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "motion/get-motion-type-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String content) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(content);
                    // cn 0 marks success. Any other value, or a JSONException while parsing, falls
                    // through to the failure message for the matching mode.
                    if (itemResponseBase.cn == 0) {
                        mItems = ItemActionFilter.parserList(itemResponseBase.data, mType);
                        if (isLoadMore) {
                            sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                        } else {
                            sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                            // Only first-page responses are cached, so the cache only ever holds a
                            // page requested from start 0.
                            DBCacheUtils.saveData(DB_CACHE_ACTION_FILTER_LIST + mType, content);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isLoadMore) {
                    sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                } else {
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isLoadMore) {
                    sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                } else {
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                }
            }
        });
    }

    /**
     * Created without a Looper argument, it handles messages on the thread that constructed the
     * fragment; every adapter and indicator change driven by loaded data goes through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    mItems = (List<ItemActionFilter>) msg.obj;
                    swipe.setRefreshing(false);
                    // mItems holds only the page from this message's response, not the whole list.
                    mAdapter.notifyDataSetChanged(mItems);
                    // A page longer than half the page size keeps loading enabled. For example, a
                    // Muscle page of 12 items (12 > 10) counts as having more. The second flag
                    // compares the total real count against the same threshold.
                    mAdapter.setHasMore(mItems.size() > mDefaultLoadCount / 2, mAdapter.getRealItemCount() > mDefaultLoadCount / 2);
                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    mItems = (List<ItemActionFilter>) msg.obj;
                    swipe.setRefreshing(false);
                    mAdapter.notifyDataSetChangedMore(mItems);
                    mAdapter.setHasMore(mItems.size() > mDefaultLoadCount / 2, mAdapter.getRealItemCount() > mDefaultLoadCount / 2);
                    break;
                case MSG_GET_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    // A failed load-more changes only the footer; rows already shown stay in
                    // place.
                    mAdapter.setFooterError();
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The start time lets sendHandlerMSGWithDelay hold the result until the indicator has
        // shown for mDefaultLoadTime.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    @Override
    public void onClickFooter(AdapterFooterRecyclerView.FooterStatus status) {
        mAdapter.setFooterLoading(true);
    }

    class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // With a getItemCount of 21 and a margin of 5, any last visible position of 16 or more
            // triggers it. This runs on every scroll event, including repeated ones near the end.
            if (mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - mDefaultStartLoadMore) {
                mAdapter.setFooterLoading(false);
            }
        }
    }

    /**
     * 发送消息
     */
    private void sendHandlerMSGWithDelay(int msgTag) {
        // mRefreshStartTime starts at 0, so loads before any pull-to-refresh post at once. After a
        // refresh begins, a result arriving 400 ms later is delayed by 1100 ms, keeping the
        // spinner up for 1500 ms in total. The message carries mItems as it stands at send time.
        if (System.currentTimeMillis() - mRefreshStartTime > mDefaultLoadTime) {
            mHandler.sendMessage(mHandler.obtainMessage(msgTag, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msgTag, mItems), mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
}
