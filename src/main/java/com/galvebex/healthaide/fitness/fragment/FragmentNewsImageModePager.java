/*
 * Shows one category's news as a list. It fills the list from a database cache keyed by category
 * first, then posts to the category-post endpoint for the first page, and appends later pages when
 * the footer list asks for more. Network callbacks parse the JSON into mImages and pass the
 * outcome to mHandler, which updates the refresh spinner, empty page, has-more flag and adapter.
 * The first-page result is held back so the spinner stays visible for at least mDefaultLoadTime.
 * Arguments must come from setFragmentArguments before onCreateView, because initVariable reads
 * them without a null check.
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
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityVideoPlayWithChat;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityNewsDetail;
import com.galvebex.healthaide.fitness.activity.ActivityVideoNewsList;
import com.galvebex.healthaide.fitness.adapter.AdapterNewsImageMode;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemNewsListModeContent;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 图文模式适配的fragment
 */
public class FragmentNewsImageModePager extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, ItemLoadImage.OnLoadImagesListener, FooterListView.OnLoadMoreListener, AbsListView.OnScrollListener {
    private View mView;

    /**
     * Bundle keys written by setFragmentArguments and read back in initVariable.
     */
    private static final String NEWS_IMAGES_CATEGORY_ID = "news_categoryId";
    private static final String NEWS_IMAGES_IMAGE_TYPE = "news_appearMode";
    private static final String NEWS_IMAGES_IS_TEXT = "news_isText";

    private Activity mActivity;

    private int mImageType;//图片模式

    private FooterListView mListView;

    private AdapterNewsImageMode mAdapter;

    /**
     * Holds only the most recently parsed page. After a load-more it contains just the new items,
     * and refreshMore hands those to the adapter to append.
     */
    private List<ItemNewsListModeContent> mImages;

    private RequestQueue mQueue;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View mEmptyPage;   //没有任何数据内容时显示的View

    /**
     * Message codes dispatched by mHandler. Success and failure are split between first page and
     * load-more because each updates different views.
     */
    private final int MSG_GET_DATA_SUCCESS = 20; // 获取数据成功
    private final int MSG_MORE_DATA_SUCCESS = 21;// 获取更多数据成功

    private final int MSG_GET_DATA_FAIL = 30; // 获取数据失败
    private final int MSG_GET_MORE_DATA_FAIL = 31; // 获取数据失败

    /**
     * Asks the adapter to load images only for the rows currently visible.
     */
    private final int MSG_LOAD_IMAGES = 41;

    private int mIsText;

    /**
     * Set when a first-page request starts, and read by sendDelayMsg to work out how long to hold
     * the result.
     */
    private long mRefreshStartTime;

    /**
     * Builds the fragment with its category, image mode and text flag stored as arguments, so they
     * are restored with the fragment.
     */
    public static FragmentNewsImageModePager setFragmentArguments(int categoryId, int imageType, int isText) {
        FragmentNewsImageModePager fragmentNewsImages = new FragmentNewsImageModePager();

        Bundle args = new Bundle();
        args.putInt(NEWS_IMAGES_CATEGORY_ID, categoryId);
        args.putInt(NEWS_IMAGES_IMAGE_TYPE, imageType);
        args.putInt(NEWS_IMAGES_IS_TEXT, isText);

        fragmentNewsImages.setArguments(args);
        return fragmentNewsImages;
    }

    /**
     * The default of 1 is always overwritten in initVariable from the arguments.
     */
    private int mCategoryID = 1;
    /**
     * Page size sent as "limit". Half of it, 10, is the threshold for whether more pages are
     * assumed to exist.
     */
    private int mDefaultCount = 20;
    /**
     * Minimum time, in milliseconds, the pull-to-refresh spinner is shown for a first-page load.
     */
    private int mDefaultLoadTime = 1500;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * all list and view updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // msg.obj is the list that sendDelayMsg captured when it built the message.
                    mImages = (List<ItemNewsListModeContent>) msg.obj;
                    mSwipeRefreshLayout.setRefreshing(false);
                    refreshList();
                    break;
                case MSG_MORE_DATA_SUCCESS:
                    refreshMore();
                    break;
                case MSG_GET_DATA_FAIL:
                    mSwipeRefreshLayout.setRefreshing(false);
                    ToastUtils.show("加载数据失败，请重试");
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    mListView.setLoadError();
                    break;
                case MSG_LOAD_IMAGES:
                    // Uses the list view's first and last visible positions, so images are
                    // requested only for rows on screen.
                    mAdapter.loadImages(mListView.getFirstVisiblePosition(), mListView.getLastVisiblePosition());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_news_image_mode_pager, null);

        // Order matters: bindData needs mActivity and mQueue from initVariable, and the list view
        // from initView.
        initVariable();
        initView();
        initListener();
        bindData();

        return mView;
    }

    private void initVariable() {
        Bundle data = getArguments();
        mCategoryID = data.getInt(NEWS_IMAGES_CATEGORY_ID);
        mImageType = data.getInt(NEWS_IMAGES_IMAGE_TYPE);
        mIsText = data.getInt(NEWS_IMAGES_IS_TEXT);
        mImages = new ArrayList<>();
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
    }

    private void initView() {
        mListView = (FooterListView) mView.findViewById(R.id.lv_news);
        mEmptyPage = mView.findViewById(R.id.lay_empty_page);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.lay_news_list_swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh);
        // Passes the page size, this fragment as the load-more listener, and the swipe layout to
        // the footer list.
        mListView.initVariable(mDefaultCount, 3, this, mSwipeRefreshLayout);
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
    }

    private void bindData() {
        mAdapter = new AdapterNewsImageMode(mActivity, mQueue, mImageType, mIsText, this);
        mListView.setAdapter(mAdapter);

        // Cached content is shown first; the network refresh is started from inside the cache
        // callback.
        refreshListByCacheData();
    }

    private void refreshList() {
        if (mImages == null || mImages.size() == 0) {
            mEmptyPage.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyPage.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        // With mDefaultCount 20 the threshold is 10: a page of 12 items enables load-more, while 9
        // items disables it.
        if (mImages != null && mImages.size() >= mDefaultCount / 2) {
            mListView.setHasMore(true);
        } else {
            mListView.setHasMore(false);
        }
        mAdapter.notifyDataSetChanged(mImages);
    }

    private void refreshMore() {
        // Applies the same threshold to the newly fetched page only, not to the total shown.
        if (mImages != null && mImages.size() >= mDefaultCount / 2) {
            mListView.setHasMore(true);
        } else {
            mListView.setHasMore(false);
        }
        mAdapter.notifyDataSetChangedMore(mImages);
    }

    private void refreshListByCacheData() {
        // Key is "news_list" plus the category id, for example "news_list5" for category 5.
        // getDataFromNet saves under the same key.
        DBCacheUtils.getData("news_list" + mCategoryID, new GetDbData() {
            @Override
            public void getData(String value) {
                if (value != null && value.length() > 0) {
                    try {
                        // Cached items go straight to the adapter, without changing the empty page
                        // or the has-more flag.
                        mImages = ItemNewsListModeContent.parserNewsImageContent(value);
                        mAdapter.notifyDataSetChanged(mImages);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A corrupt cache shows the failure toast, but a network fetch is still
                        // attempted below.
                        mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                    }
                }

                // Runs whether or not cached data was found, so the cache never replaces a live
                // fetch when a network is available.
                if (NetWorkUtils.isNetworkConnected(mActivity)) {
                    getDataFromNet();
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                }
            }
        });
    }

    private void getDataFromNet() {
        mSwipeRefreshLayout.setRefreshing(true);
        mRefreshStartTime = System.currentTimeMillis();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // start is always 0 here, so a refresh replaces the list with the first page instead of
        // appending.
        params.put("start", "" + 0);
        params.put("limit", "" + mDefaultCount);
        params.put("categroupId", "" + mCategoryID);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/category-post", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    mImages = ItemNewsListModeContent.parserNewsImageContent(result);
                    sendDelayMsg(MSG_GET_DATA_SUCCESS);
                    // The response is cached only after it parses, so an unparsable reply never
                    // overwrites a good cache entry.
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
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The offset is the number of items already in the adapter. With 20 rows shown, the next
        // request asks for start=20.
        params.put("start", mAdapter.getCount() + "");
        params.put("limit", mDefaultCount + "");
        params.put("categroupId", mCategoryID + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/category-post", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    mImages = ItemNewsListModeContent.parserNewsImageContent(result);
                    // Load-more results are sent at once; the minimum spinner time applies only to
                    // first-page loads.
                    mHandler.sendEmptyMessage(MSG_MORE_DATA_SUCCESS);
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_FAIL);
            }
        });
    }

    private void sendDelayMsg(int what) {
        // Example: if the request took 400 ms, the message is delayed 1100 ms; if it took 2000 ms,
        // it is sent immediately.
        if ((System.currentTimeMillis() - mRefreshStartTime) > mDefaultLoadTime) {
            // The current mImages rides along as msg.obj; failure handling ignores it.
            mHandler.sendMessage(mHandler.obtainMessage(what, mImages));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mImages), (mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime)));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts header rows, so they are subtracted to get the adapter index.
        int pos = position - mListView.getHeaderViewsCount();
        ItemNewsListModeContent item = mAdapter.getItem(pos);
        if (item != null) {
            // The item's type selects the screen: 2 opens the video news list, 10 opens video
            // playback with chat, and any other type opens the news detail page.
            if (item.type == 2) {
                ActivityVideoNewsList.redirectToActivity(mActivity, item.id, item.title);
            } else if (item.type == 10) {
                ActivityVideoPlayWithChat.redirectToActivity(mActivity, item.videoTitle, item.videoContent, item.videoUrl, item.chatRoomId, item.id, item.shareUrl);
            } else {
                ActivityNewsDetail.redirectToActivityNews(mActivity, item.url, item.hdCover, item.title, item.id);
            }
        }
    }

    @Override
    public void onLoadImage() {
        // Called back by the adapter; routing through the handler defers image loading until the
        // current message finishes.
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images load when scrolling stops rather than during a fling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh refetches the first page, which replaces the whole list on success.
        getDataFromNet();
    }

    @Override
    public void onLoadMore() {
        // Triggered by the footer list when more rows are wanted; the result is appended through
        // MSG_MORE_DATA_SUCCESS.
        getMoreDataFromNet();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // A footer click switches the footer to its loading state unless it is already loading.
        if (status != FooterListView.FooterStatus.LOADING) {
            mListView.setFooterLoading();
        }
    }
}
