/*
 * Shows one news category as a list headed by an auto-scrolling banner, with pull-to-refresh and
 * paging. On first view creation it reads the cached JSON for the category from the local database
 * and shows it. It then fetches the first page from the server when the network is up, and saves
 * successful responses back to that cache. The network and cache callbacks parse data into
 * mContents and mBanners and post messages to mHandler. The handler then updates the spinner,
 * footer state and both adapters. Tapping an item opens either a video list or a detail page.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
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
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityNewsDetail;
import com.galvebex.healthaide.fitness.activity.ActivityVideoNewsList;
import com.galvebex.healthaide.fitness.adapter.AdapterNewsListMode;
import com.galvebex.healthaide.fitness.adapter.AdapterPagerNews;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemNewsListModeBanner;
import com.galvebex.healthaide.fitness.model.ItemNewsListModeContent;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.autoscrollviewpager.AutoScrollViewPager;
import com.galvebex.healthaide.widget.autoscrollviewpager.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentNewsListModePager extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, FooterListView.OnLoadMoreListener {
    /**
     * Bundle key that carries the category id from setFragmentArguments to initVariable.
     */
    private static final String NEWS_IMAGE_ID = "newsImageId";
    private Activity mActivity;
    private View mView;

    private View mBannerView;
    private AutoScrollViewPager vpBanner;
    private CirclePageIndicator indicator;

    private RequestQueue mQueue;
    private View mEmptyPage;
    private List<ItemNewsListModeContent> mContents;
    private List<ItemNewsListModeBanner> mBanners;
    private FooterListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AdapterNewsListMode mAdapter;
    private AdapterPagerNews mNewsPagerAdapter;


    /**
     * Message codes handled by mHandler: the 2x codes report success and the 3x codes report
     * failure, for the first page and for paging.
     */
    private final int MSG_GET_DATA_SUCCESS = 20;
    private final int MSG_MORE_DATA_SUCCESS = 21;
    private final int MSG_GET_DATA_FAIL = 30;
    private final int MSG_GET_MORE_DATA_FAIL = 31;
    /**
     * Category sent with every request and appended to the cache key "news_list"; initVariable
     * overwrites this default from the arguments.
     */
    private int mCategoryID = 1;
    /**
     * Kept on the fragment instance rather than the view, so a recreated view reuses the adapters
     * and skips the cache read.
     */
    private boolean isFirstLoadData = true;
    /**
     * Page size sent as limit. More pages are offered only when a page returns more than half of
     * it, so 11 or more items keep paging on and 10 or fewer end it.
     */
    private int mDefaultCount = 20;
    /**
     * Minimum time in milliseconds the refresh spinner stays visible; see sendDelayMsg.
     */
    private int mDefaultLoadTime = 1000;
    private long mRefreshStartTime;

    /**
     * initVariable reads the id with getArguments(), so the fragment needs an arguments bundle
     * holding this key, as built here.
     */
    public static FragmentNewsListModePager setFragmentArguments(int id) {
        FragmentNewsListModePager fragment = new FragmentNewsListModePager();
        Bundle args = new Bundle();
        args.putInt(NEWS_IMAGE_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_news_image_normal_pager, null);
        // Order matters: bindData uses mActivity and mQueue from initVariable and mListView from
        // initView.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        mCategoryID = getArguments().getInt(NEWS_IMAGE_ID);
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mContents = new ArrayList<>();
    }

    private void initView() {
        mListView = (FooterListView) mView.findViewById(R.id.lv_news);
        mEmptyPage = mView.findViewById(R.id.lay_empty_page);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.lay_news_list_swipe_refresh);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) getResources().getDimension(R.dimen.title_height));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh);

        // Passes the page size, this fragment as load-more listener and the refresh layout to the
        // list's own setup.
        mListView.initVariable(mDefaultCount, 3, this, mSwipeRefreshLayout);
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * The adapters are built and the cache is read only once per fragment instance. A view created
     * again gets the same adapter, after the banner leaves the old list.
     */
    private void bindData() {
        if (isFirstLoadData) {
            mNewsPagerAdapter = new AdapterPagerNews(mActivity, mQueue);
            // The pager adapter must already exist, because getBannerView sets it on the view
            // pager.
            mBannerView = getBannerView();
            mAdapter = new AdapterNewsListMode(mActivity, mQueue, mBannerView);
            isFirstLoadData = false;
            // Runs last because its callback can post a success message, and the handler then uses
            // mAdapter and indicator.
            refreshListByCacheData();
        } else if (mBannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBannerView.getParent()).removeViewInLayout(mBannerView);
        }
        mListView.setAdapter(mAdapter);
    }

    private View getBannerView() {
        View bView = mActivity.getLayoutInflater().inflate(R.layout.item_banner_scroll, null);

        vpBanner = (AutoScrollViewPager) bView.findViewById(R.id.vp_news);
        indicator = (CirclePageIndicator) bView.findViewById(R.id.indicator_news);
        vpBanner.setSlideBorderMode(0);
        vpBanner.setAdapter(mNewsPagerAdapter.setInfiniteLoop(false));
        indicator.setViewPager(vpBanner);
        indicator.setFillColor(getResources().getColor(R.color.bg_indicator_selected));
        indicator.setPageColor(getResources().getColor(R.color.white));
        indicator.setStrokeColor(getResources().getColor(R.color.indicator_pager));
        indicator.setStrokeWidth(1f);

        vpBanner.setInterval(3000L);
        vpBanner.setStopScrollWhenTouch(true);
        // Pages every 3000 ms and pauses while the user touches the banner.
        vpBanner.startAutoScroll();
        vpBanner.setCurrentItem(0, true);
        return bView;
    }

    private void refreshList() {
        // A null or empty content list hides the list and shows the empty page instead.
        if (mContents == null || mContents.size() == 0) {
            mListView.setVisibility(View.GONE);
            mEmptyPage.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyPage.setVisibility(View.GONE);
        }
        // The indicator is hidden only for exactly one banner. A null list, an empty list or two
        // or more banners leave it visible.
        if (!(mBanners != null && mBanners.size() == 1))
            indicator.setVisibility(View.VISIBLE);
        else
            indicator.setVisibility(View.INVISIBLE);
        mNewsPagerAdapter.notifyDataSetChanged(mBanners);
        mAdapter.notifyDataSetChanged(mContents, mBanners);
    }

    private void refreshMore() {
        // At this point mContents holds only the page just returned by getMoreDataFromNet, not the
        // whole list.
        mAdapter.notifyDataSetChangedMore(mContents);
        // Same half-page rule as the first page. With 20 as the page size, a page of 8 items turns
        // paging off.
        if (mContents != null && mContents.size() > mDefaultCount / 2) {
            mListView.setHasMore(true);
        } else {
            mListView.setHasMore(false);
        }
    }

    private void refreshListByCacheData() {
        DBCacheUtils.getData("news_list" + mCategoryID, new GetDbData() {
            @Override
            public void getData(String data) {
                // Parse errors still send the success message. The lists then keep their earlier
                // values, which on first load are an empty content list and null banners.
                if (data != null && data.length() > 0) {
                    try {
                        mContents = ItemNewsListModeContent.parserNewsImageContent(data);
                        mBanners = ItemNewsListModeBanner.parserNewsImageBanner(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent with no object, so the handler keeps the mContents set just above.
                    mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
                }
                // The network fetch runs whether or not cached data was found.
                if (NetWorkUtils.isNetworkConnected(mActivity)) {
                    getDataFromNet();
                } else {
                    // Without a network, the failure toast shows even when cached data is on
                    // screen.
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                }
            }
        });
    }

    private void getDataFromNet() {
        // The spinner and clock start before the request, so sendDelayMsg can measure how long the
        // request took.
        mSwipeRefreshLayout.setRefreshing(true);
        mRefreshStartTime = System.currentTimeMillis();
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        map.put("start", "0");
        map.put("limit", "" + mDefaultCount);
        map.put("categroupId", "" + mCategoryID);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/category-post", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    mContents = ItemNewsListModeContent.parserNewsImageContent(result);
                    mBanners = ItemNewsListModeBanner.parserNewsImageBanner(result);
                    // Only responses that parse are written to the cache, after the message is
                    // queued.
                    sendDelayMsg(MSG_GET_DATA_SUCCESS);
                    DBCacheUtils.saveData("news_list" + mCategoryID, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendDelayMsg(MSG_GET_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendDelayMsg(MSG_GET_DATA_FAIL);
            }
        });
    }

    private void getMoreDataFromNet() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        // The adapter count includes one extra row when it has a banner. For example, 1 banner
        // plus 20 items gives a count of 21, so start is 20.
        if (mAdapter.hasBanner)
            map.put("start", "" + (mAdapter.getCount() - 1));
        else
            map.put("start", "" + mAdapter.getCount());
        map.put("limit", "" + mDefaultCount);
        map.put("categroupId", "" + mCategoryID);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/category-post", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Replaces mContents with just the new page, which refreshMore hands to the
                    // adapter.
                    mContents = ItemNewsListModeContent.parserNewsImageContent(result);
                    mHandler.sendEmptyMessage(MSG_MORE_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
            }
        });
    }

    /**
     * Holds results until mDefaultLoadTime has passed since the refresh began. A reply after 300
     * ms is delayed 700 ms, while one after 1200 ms is sent at once. The message carries the
     * mContents list current at send time. Failures are delayed the same way.
     */
    private void sendDelayMsg(int what) {
        if (System.currentTimeMillis() - mRefreshStartTime > mDefaultLoadTime) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mContents));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mContents), mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so they are subtracted to get the adapter index.
        // Items that return null are ignored.
        position -= mListView.getHeaderViewsCount();
        ItemNewsListModeContent item = mAdapter.getItem(position);
        if (item != null) {
            // Type 2 opens a video list by id and title; any other type opens the detail page with
            // its url and cover.
            if (item.type == 2) {
                ActivityVideoNewsList.redirectToActivity(mActivity, item.id, item.title);
            } else {
                ActivityNewsDetail.redirectToActivityNews(mActivity, item.url, item.hdCover, item.title, item.id);
            }
        }
    }

    @Override
    public void onRefresh() {
        getDataFromNet();
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromNet();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Any footer state other than loading, such as an error, switches the footer to loading
        // when tapped.
        if (status != FooterListView.FooterStatus.LOADING) {
            mListView.setFooterLoading();
        }
    }

    /**
     * Created with the no-argument constructor, the handler binds to the looper of the thread that
     * constructs the fragment. All view updates in this class run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // Only sendDelayMsg attaches a list. The cache path sends none, so the field
                    // set by that callback stays.
                    if (msg.obj != null) {
                        mContents = (List<ItemNewsListModeContent>) msg.obj;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (mContents != null && mContents.size() > mDefaultCount / 2) {
                        mListView.setHasMore(true);
                    } else {
                        mListView.setHasMore(false);
                    }
                    refreshList();
                    break;
                case MSG_MORE_DATA_SUCCESS:
                    refreshMore();
                    break;
                case MSG_GET_DATA_FAIL:
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A first-page failure stops the spinner and shows a fixed toast, and leaves
                    // the lists on screen as they were.
                    ToastUtils.show("\u52a0\u8f7d\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    // A paging failure only marks the footer as errored; the content shown stays
                    // unchanged.
                    mListView.setLoadError();
                    break;
            }
        }
    };
}
