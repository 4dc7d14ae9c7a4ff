/*
 * Shows a pull-to-refresh list of activity entries that loads more as you scroll, fetched from the
 * server in pages of twenty. onCreateView wires the views and adapter and first fills the list
 * from a local cache keyed "activity". Each onResume then requests the first page, and scrolling
 * near the end requests the next page, starting at the adapter's current count. Network callbacks
 * never touch views directly: they parse the response into mList and post a message, and mHandler
 * then updates the adapter, the refresh spinner and the list footer. Three boolean flags track
 * whether the footer is attached, whether another page may exist, and whether a page request is
 * pending.
 */
package com.galvebex.healthaide.behave.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.activity.ActivityBehaveDetail;
import com.galvebex.healthaide.behave.adapter.AdapterActivitys;
import com.galvebex.healthaide.behave.model.EntityActivity;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentDiscoverActivitys extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ItemLoadImage.OnLoadImagesListener {

    /**
     * Cache key under which the raw first-page response is stored and read back.
     */
    private static final String ACTIVITY_DATA = "activity";
    /**
     * Message codes for mHandler; the FOOTER_ codes are instead passed to showFooter to pick the
     * footer's state.
     */
    private static final int MSG_REFRESH_SUCCESS = 101;
    private static final int MSG_REFRESH_FAIL = 100;
    private static final int MSG_LOAD_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_FAIL = 103;
    private static final int MSG_GET_DATA_FAIL = 104;
    private static final int FOOTER_LOAD_ERROR = 105;
    private static final int FOOTER_LOAD_GONE = 106;
    private static final int FOOTER_LOAD_NOMORE = 107;
    private static final int FOOTER_LOADING = 108;
    private static final int MSG_LOAD_IMAGE = 109;
    private Activity mActivity;
    private View mView;
    private ListView mLvActivitys;
    private SwipeRefreshLayout mSwipRefresh;
    /**
     * Holds only the most recently parsed response; after a load-more it contains just the new
     * page, which is why onItemClick reads mAdapter.mList instead.
     */
    private List<EntityActivity> mList;
    private AdapterActivitys mAdapter;
    private RequestQueue mQueue;
    private TextView tvNoMore;
    private TextView tvError;
    private CircularProgressView cpLoading;
    private View footer;

    /**
     * True while the last page returned exactly DEFAULT_COUNT entries; onRefresh sets it back to
     * true when a footer was attached.
     */
    private boolean isHasMore = true;
    /**
     * Mirrors whether the footer is attached to the ListView, so it is never added twice or
     * removed when absent.
     */
    private boolean isFooterAdded = false;
    private boolean isFooterLoading = false;
    /**
     * Page size sent as "count"; it is also the minimum entry count before onScroll pages, and the
     * page size that signals more may follow.
     */
    private static final int DEFAULT_COUNT = 20;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * all view updates below run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_FAIL:
                    mSwipRefresh.setRefreshing(false);
                    ToastUtils.show("刷新失败，请稍后重试");
                    break;
                case MSG_REFRESH_SUCCESS:
                    mSwipRefresh.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mList);
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    isFooterLoading = false;
                    mAdapter.notifyDataSetchangedMore(mList);
                    // A full page means more may follow; for example, a page of 13 entries sets
                    // isHasMore false and shows the "no more" footer, so onScroll stops
                    // requesting.
                    if (mList.size() == DEFAULT_COUNT) {
                        isHasMore = true;
                    } else {
                        isHasMore = false;
                        showFooter(FOOTER_LOAD_NOMORE);
                    }
                    break;
                case MSG_LOAD_MORE_FAIL:
                    isFooterLoading = false;
                    ToastUtils.show("加载更多失败，请稍后重试");
                    showFooter(FOOTER_LOAD_GONE);
                    break;
                // Reached when a load-more request fails at the network level; shows the error
                // text in the footer in place of the spinner.
                case MSG_GET_DATA_FAIL:
                    mSwipRefresh.setRefreshing(false);
                    showFooter(FOOTER_LOAD_ERROR);
                    ToastUtils.show(R.string.toast_network_break);
                    break;
                // Falls through into default, which only breaks.
                case MSG_LOAD_IMAGE:
                    mAdapter.loadImages();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView needs mActivity from initVariable, and bindData needs the list view and request
        // queue, so these calls must keep this order.
        mView = inflater.inflate(R.layout.fragment_discover_activity, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first one right after onCreateView, reloads the first page
        // from the server, replacing any cached data shown earlier.
        onRefresh();
    }

    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mList = new ArrayList<>();
    }

    private void initView() {
        mSwipRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.ly_refresh_activty);
        mLvActivitys = (ListView) mView.findViewById(R.id.lv_activity);

        mSwipRefresh.setColorSchemeResources(R.color.refresh);
        footer = View.inflate(mActivity, R.layout.view_listview_footer, null);
        cpLoading = (CircularProgressView) footer.findViewById(R.id.cpv_footer_loading);
        cpLoading.setColor(Color.parseColor("#dbdbdb"));
        cpLoading.setCapRound(true);
        tvNoMore = (TextView) footer.findViewById(R.id.tv_footer_no_more);
        tvError = (TextView) footer.findViewById(R.id.tv_footer_error);
    }

    private void initListener() {
        mSwipRefresh.setOnRefreshListener(this);
        mLvActivitys.setOnItemClickListener(this);
        mLvActivitys.setOnScrollListener(this);
    }

    private void bindData() {
        // The fragment is passed as the image-load listener, so the adapter can request images
        // through onLoadImage.
        mAdapter = new AdapterActivitys(mActivity, mQueue, mList, mLvActivitys, this);
        mLvActivitys.setAdapter(mAdapter);
        // Cached data is shown at once, so the list isn't empty while the first network refresh is
        // pending.
        getDataFromCache();
    }

    private void getDataFromCache() {
        DBCacheUtils.getData(ACTIVITY_DATA, new GetDbData() {
            @Override
            public void getData(String data) {
                // A null or empty cache leaves the list untouched; a parse failure still notifies
                // the adapter with whatever mList held before.
                if (data != null && !data.isEmpty()) {
                    try {
                        mList = EntityActivity.parseActivity(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged(mList);
                }
            }
        });
    }

    /**
     * 从服务器获取最新数据
     */
    private void getLatestDataFromServer() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        // A refresh always asks for the first DEFAULT_COUNT entries from offset 0.
        map.put("start", 0 + "");
        map.put("count", DEFAULT_COUNT + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "activitys/activitys-list", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mList = EntityActivity.parseActivity(response);
                    mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                    // The response is cached only after it parsed without an exception, so
                    // getDataFromCache later reads a response that has already parsed once.
                    DBCacheUtils.saveData(ACTIVITY_DATA, response);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
            }
        });
    }

    /**
     * 从服务器获取更多数据
     */
    private void getMoreDataFromServer() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        // The offset is the number of entries the adapter already holds; for example, with 40
        // shown, the request sends start=40 and count=20.
        map.put("start", mAdapter.getCount() + "");
        map.put("count", DEFAULT_COUNT + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "activitys/activitys-list", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mList = EntityActivity.parseActivity(response);
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error goes to MSG_GET_DATA_FAIL rather than MSG_LOAD_MORE_FAIL, so the
                // footer shows the error text instead of being removed.
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }
        });
    }

    /**
     * 根据状态显示列表底部
     */
    private void showFooter(int msg) {
        // The footer is attached on first use of any state, even FOOTER_LOAD_GONE, which removes
        // it again at once.
        if (!isFooterAdded) {
            mLvActivitys.addFooterView(footer);
            isFooterAdded = true;
        }
        switch (msg) {
            case FOOTER_LOAD_ERROR:
                tvError.setVisibility(TextView.VISIBLE);
                tvNoMore.setVisibility(TextView.GONE);
                cpLoading.setVisibility(View.GONE);
                break;
            case FOOTER_LOAD_GONE:
                if (isFooterAdded) {
                    mLvActivitys.removeFooterView(footer);
                    isFooterAdded = false;
                }
                break;
            case FOOTER_LOAD_NOMORE:
                tvNoMore.setVisibility(TextView.VISIBLE);
                tvError.setVisibility(TextView.GONE);
                cpLoading.setVisibility(View.GONE);
                break;
            case FOOTER_LOADING:
                // This flag is set before the request is sent, so onScroll cannot start a second
                // load while one is pending. The success and load-more failure handlers clear it.
                isFooterLoading = true;
                cpLoading.setVisibility(View.VISIBLE);
                cpLoading.startAnimation();
                tvNoMore.setVisibility(TextView.GONE);
                tvError.setVisibility(TextView.GONE);
                getMoreDataFromServer();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at position getCount(), just after the adapter's entries, so tapping
        // it opens nothing.
        if (position != mAdapter.getCount()) {
            ActivityBehaveDetail.redirectToActivity(mActivity, mAdapter.mList.get(position).id);
        }
    }

    @Override
    public void onRefresh() {
        // A new first page clears any end-of-list or error footer and allows paging again; the
        // paging flags are reset only in this branch.
        if (isFooterAdded) {
            mLvActivitys.removeFooterView(footer);
            isFooterAdded = false;
            isHasMore = true;
            isFooterLoading = false;
        }
        getLatestDataFromServer();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images are loaded only once scrolling stops, and the request goes through the handler.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstVisibleItemView = view.getChildAt(firstVisibleItem);
        // Pull-to-refresh is enabled only when the list is at its very top, so a downward swipe
        // elsewhere scrolls the list instead of refreshing.
        if (firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
            mSwipRefresh.setEnabled(true);
        } else {
            mSwipRefresh.setEnabled(false);
        }
        if (mAdapter != null) {
            // Pages only when at least one full page is loaded and the last visible position is
            // past count minus three; for example, with 20 entries it fires once position 18 is
            // visible, since 18 > 17.
            if (mAdapter.getCount() >= DEFAULT_COUNT && mLvActivitys.getLastVisiblePosition() > mAdapter.getCount() - 3 && !isFooterLoading && isHasMore) {
                showFooter(FOOTER_LOADING);
            }
        }
    }

    @Override
    public void onLoadImage() {
        // Routed through mHandler like the scroll-idle case, so the adapter's loadImages runs from
        // the handler's message queue.
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGE);
    }
}
