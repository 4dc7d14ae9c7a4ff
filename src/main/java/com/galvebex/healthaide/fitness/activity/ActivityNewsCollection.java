/*
 * Shows the user's saved health-news items in a pull-to-refresh list with a header image whose
 * blurred copy fades in as the list scrolls. onCreate runs initVariable, initView, initListener
 * and bindData in that order. bindData first asks the local cache for the list, then posts a
 * request for the first page. Each cache or network callback writes its parsed list into the
 * shared mItems field and posts a message, and mHandler then pushes mItems to the adapter. Further
 * pages are fetched through the footer's load-more callback, and a cancelled-favourite result from
 * the detail screen removes that item locally.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterListNewsCollect;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemNewsCollection;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.blurry.Blurry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 健康资讯收藏
 */

public class ActivityNewsCollection extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener, AbsListView.OnScrollListener, FooterListView.OnLoadMoreListener {

    /**
     * 接口
     **/
    private final String API_GET_LIST = "users/get-collect";

    /**
     * MSG_WHAT
     **/
    private final int MSG_GET_DATA_SUCCESS = 20;
    private final int MSG_GET_MORE_DATA_SUCCESS = 21;
    private final int MSG_GET_DATA_FAIL = 30;
    private final int MSG_GET_MORE_DATA_FAIL = 31;
    private final int MSG_INIT_BLUR_IMAGE = 99;

    /**
     * Page size sent as "limit" on every request; checkHasMore also uses half of it as its
     * threshold.
     */
    private final int MSG_DEFAULT_LOAD_COUNT = 20;

    /**
     * Minimum time in milliseconds before sendMsgDelay delivers its message, measured from the
     * last pull-to-refresh.
     */
    private final int DEFAULT_LOAD_TIME = 1500;

    /**
     * Request code that onActivityResult checks; INTENT_CANCEL_COLLECT_NEWS_ID is the long extra
     * it reads the news id from.
     */
    public static final int REQUEST_CODE_CANCEL_COLLETE = 2333;
    public static final String INTENT_CANCEL_COLLECT_NEWS_ID = "getPosition";
    /**
     * Never changed in this class, so the cache key is always "news_collect_list-1".
     */
    private int mCategoryID = -1;

    private FooterListView mListView;

    private AdapterListNewsCollect mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    // 数据的保存集合
    private List<ItemNewsCollection> mItems;
    private Activity mActivity;
    private RequestQueue mQueue;
    // 网络请求开始时间
    private long mRefreshStartTime;


    /**
     * view
     **/
    // 标题的高度
    private float mTitleHeight;
    // 缩略图的高度
    private float mTopHeight;
    // 状态栏的高度
    private int mStatusBarHeight;

    private ImageView ivTop;

    /**
     * Blurred copy of the header image, sized to mTopHeight and moved and faded by
     * changeTitleAlpha.
     */
    private ImageView ivTopViewBlur;
    private View lyEmpty;
    private View layTitleBack;
    private View emptyIcon;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityNewsCollection.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to REQUEST_CODE_CANCEL_COLLETE is handled; any other result
        // leaves the list unchanged.
        if (requestCode == REQUEST_CODE_CANCEL_COLLETE) {
            if (resultCode == RESULT_OK) {
                // The id is read as a long and narrowed to int; -1 is the default when the extra
                // is absent, and then nothing is removed.
                int newsID = (int) data.getLongExtra(INTENT_CANCEL_COLLECT_NEWS_ID, -1);
                if (newsID != -1) {
                    // Iterates over a copy so removing from the adapter's own list cannot shift
                    // the loop; every entry with a matching newsId is removed, duplicates
                    // included.
                    List<ItemNewsCollection> list = new ArrayList<>(mAdapter.mItems);
                    for (int i = 0; i < list.size(); i++) {
                        ItemNewsCollection itemNewsCollection = list.get(i);
                        if (itemNewsCollection.newsId == newsID) {
                            mAdapter.mItems.remove(itemNewsCollection);
                            mAdapter.notifyDataSetChanged();
                            checkHasMore();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_collect);

        initVariable();

        initView();

        initListener();

        bindData();


    }


    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // 状态栏透明后，mTitleHeight 就是头部信息的高度
        mTitleHeight = getResources().getDimension(R.dimen.title_height);
        // Header height is 40% of screen width, e.g. 1080 px wide gives 432 px.
        mTopHeight = (float) (ScreenUtils.getScreenWidth(mActivity) * 0.4);
        // 获取状态栏高度
        mStatusBarHeight = ScreenUtils.getStatusBarHeight(mActivity);
    }

    private void initView() {
        lyEmpty = findViewById(R.id.ry_empty);
        layTitleBack = findViewById(R.id.lay_title_back);
        emptyIcon = findViewById(R.id.lay_empty_page);
        emptyIcon.setVisibility(View.VISIBLE);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.lay_news_collect_swipe_refresh);
        float top = getResources().getDimension(R.dimen.title_height);
        // Ends the refresh spinner at the title-bar height so it appears below the title.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) top);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh);
        mListView = (FooterListView) findViewById(R.id.lv_news_collect);

        // Passes the page size and this activity as load-more listener, along with the refresh
        // layout.
        mListView.initVariable(MSG_DEFAULT_LOAD_COUNT, 3, this, mSwipeRefreshLayout);

        ivTopViewBlur = (ImageView) findViewById(R.id.iv_news_collect_top_blur);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivTopViewBlur.getLayoutParams();
        // Gives the blurred overlay the same height as the header image in initTopView, so the two
        // line up.
        lp.height = (int) mTopHeight;
        ivTopViewBlur.setLayoutParams(lp);


        initTopView();

    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // 处理标题栏背景的改变
        mListView.setOnScrollListener(this);
        layTitleBack.setOnClickListener(this);
    }

    private void bindData() {
        mAdapter = new AdapterListNewsCollect(mActivity, mQueue);
        mListView.setAdapter(mAdapter);

        // Cache is read before the network request, so cached items can be shown first and are
        // then replaced by the network page.
        getDataFromCache();

        getDataFromNet();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // =============================================================================================

    /**
     * 生成列表顶部图片信息
     */
    private void initTopView() {
        View v = View.inflate(mActivity, R.layout.top_view_news_collection, null);

        ivTop = (ImageView) v.findViewById(R.id.iv_empty_top);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTop.getLayoutParams();
        lp.height = (int) mTopHeight;
        ivTop.setLayoutParams(lp);

        // The blur is captured 500 ms later rather than at once, giving the inflated header time
        // before capture(ivTop) runs.
        mHandler.sendEmptyMessageDelayed(MSG_INIT_BLUR_IMAGE, 500);
        mListView.addHeaderView(v);
    }

    // =============================================================================================

    /**
     * 处理接口返回数据
     */
    private Handler mHandler = new Handler() {
        // Created on the main thread in onCreate, so these cases run on the UI thread; each reads
        // the mItems value current when the message is handled.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 初始化、刷新成功
                case MSG_GET_DATA_SUCCESS:
                    // Stops the spinner and hands the full first page to the adapter, then updates
                    // footer and empty-view state.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mItems);
                    checkHasMore();
                    break;
                case MSG_GET_DATA_FAIL:
                    mSwipeRefreshLayout.setRefreshing(false);
                    ToastUtils.show("数据加载失败，请重试");
                    break;
                // 加载更多成功
                case MSG_GET_MORE_DATA_SUCCESS:
                    // Appends the newly fetched page via notifyDataSetChangedMore instead of
                    // replacing the list.
                    mAdapter.notifyDataSetChangedMore(mItems);
                    checkHasMore();
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    mListView.setLoadError();
                    break;
                case MSG_INIT_BLUR_IMAGE:
                    // Blurs ivTop with radius 18 and sampling 4, tints it black at alpha 0x40 (64
                    // of 255, about 25%) and writes the result into ivTopViewBlur.
                    Blurry.with(mActivity).radius(18).sampling(4).color(Color.argb(0x40, 0, 0, 0)).async()
                            .capture(ivTop).into(ivTopViewBlur);
                    break;
            }
        }

    };

    // =============================================================================================

    /**
     * 刷新加载到的数据
     */
    private void checkHasMore() {
        // Uses the size of the last fetched page, not the adapter total: with a limit of 20, 10 or
        // more items means more may exist, 9 or fewer ends paging.
        if (mItems.size() >= MSG_DEFAULT_LOAD_COUNT / 2) {
            // 接口中没有返回总数，所以使用默认的
            mListView.setHasMore(true);
        } else {
            mListView.setHasMore(false);
        }
        // The empty layout replaces the list only when the adapter holds no items at all.
        if (mAdapter.getCount() == 0) {
            lyEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 读取数据库中的缓存数据
     */
    private void getDataFromCache() {

        // Nothing is posted when the cache returns an empty string or unparsable JSON, so the
        // screen waits for the network.
        DBCacheUtils.getData("news_collect_list" + mCategoryID, new GetDbData() {

            @Override
            public void getData(String str) {
                if (!TextUtils.isEmpty(str)) {
                    try {
                        mItems = ItemNewsCollection.parserList(str);
                        mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 从网络读取资讯列表信息
     */
    private void getDataFromNet() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The first page always starts at offset 0, so a refresh replaces everything loaded so
        // far.
        params.put("start", 0 + "");
        params.put("limit", MSG_DEFAULT_LOAD_COUNT + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + API_GET_LIST, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mItems = ItemNewsCollection.parserList(response);
                    mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);

                    // Only a response that parsed successfully is written to the cache.
                    DBCacheUtils.saveData("news_collect_list" + mCategoryID, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors go through sendMsgDelay so the spinner runs at least DEFAULT_LOAD_TIME
                // after a pull-to-refresh.
                sendMsgDelay(MSG_GET_DATA_FAIL);
            }
        });

    }

    /**
     * 从网络读取更多资讯信息
     */
    private void getMoreDataFromNet() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Offset pagination: the next page starts at the number of items already in the adapter,
        // e.g. 20 loaded gives start=20.
        params.put("start", mAdapter.getCount() + "");
        params.put("limit", MSG_DEFAULT_LOAD_COUNT + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + API_GET_LIST, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    mItems = ItemNewsCollection.parserList(response);
                    mHandler.sendEmptyMessage(MSG_GET_MORE_DATA_SUCCESS);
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
     * 为了防止刷新动画时间太短，数据出现太快
     */
    private void sendMsgDelay(int tag) {
        // Before any pull-to-refresh mRefreshStartTime is 0, so the elapsed time is huge and the
        // message goes out at once.
        if (System.currentTimeMillis() - mRefreshStartTime > DEFAULT_LOAD_TIME) {
            mHandler.sendEmptyMessage(tag);
        } else {
            // Waits out the rest of the minimum, e.g. an error 400 ms after refresh start is
            // delivered 1100 ms later.
            mHandler.sendEmptyMessageDelayed(tag, DEFAULT_LOAD_TIME - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    // =============================================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header added in initTopView, so the first news row maps to adapter
        // position 0 and a tap on the header gives -1.
        position = position - mListView.getHeaderViewsCount();
        ItemNewsCollection item = mAdapter.getItem(position);
        // The detail screen is opened only when getItem returns a non-null item.
        if (item != null) {
            ActivityNewsDetail.redirectToActivityCollect(mActivity, item.url, item.nowBuyUrl, item.cover, item.title, item.newsId, item.isVideoNews);
        }

    }

    @Override
    public void onRefresh() {
        // Records the start time that sendMsgDelay measures against before reloading the first
        // page.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromNet();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputes only while the header or the first row is among the first two visible
        // positions; further down the overlay state is left as is.
        if (firstVisibleItem < 2) {
            changeTitleAlpha();
        }
    }

    private void changeTitleAlpha() {

        // Skips work until the adapter exists and its getSecondView returns a view to measure.
        if (mAdapter == null || mAdapter.getSecondView() == null) {
            return;
        }

        int[] location = new int[2];
        mAdapter.getSecondView().getLocationOnScreen(location);

        // Fraction of the header still below the title bar, e.g. status 24, title 48, header 160
        // and view top at 128 gives (128-24-48)/(160-48) = 0.5; it is clamped to 0..1.
        float alpha = (location[1] - mStatusBarHeight - mTitleHeight) / (mTopHeight - mTitleHeight);
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }

        // The blur grows more opaque as the header scrolls under the title: 0.5 above gives alpha
        // 0.5, fully scrolled gives 1.
        ivTopViewBlur.setAlpha(1 - alpha);

        /**
         * 避免滑动过程中动画超前执行
         */
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivTopViewBlur.getLayoutParams();
        // Once the view's top passes the title bar, the margin is pinned so the overlay's bottom
        // stays at the title bottom, e.g. 48-160 = -112.
        if (location[1] - mStatusBarHeight < mTitleHeight) {
            lp.topMargin = (int) (mTitleHeight - mTopHeight);
        } else {
            // Otherwise the overlay follows the scroll, e.g. 128-24-160 = -56 puts its bottom at
            // the measured view's top.
            lp.topMargin = (int) (location[1] - mStatusBarHeight - mTopHeight);
        }
        ivTopViewBlur.setLayoutParams(lp);
    }

    // =============================================================================================
    @Override
    public void onLoadMore() {
        getMoreDataFromNet();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // A footer click switches the footer to loading unless it is already loading, which avoids
        // resetting an ongoing load.
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            mListView.setFooterLoading();
        }

    }

}
