/*
 * Lists the video news items for one post id, loaded from the server in pages of 20 using
 * start/limit parameters. The first page is cached per post id in the database and shown from the
 * cache before the server answers. Every server or cache result goes through
 * sendHandlerMSGWithDelay, which holds the message until at least 1500ms have passed since
 * mRefreshStartTime, so the pull-to-refresh spinner stays visible for that long. The download
 * service is bound in bindData and, in onDestroy, its tasks are stopped and it is unbound. A
 * pull-to-refresh is refused while any listed item is in a download state other than notExist or
 * exist.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterListVideoNews;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemVideoNews;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.filedownload.DownloadStatus;
import com.galvebex.healthaide.widget.filedownload.VideoDownloadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频资讯列表界面
 */
public class ActivityDownloadTaskList extends BaseActivity implements ItemLoadImage.OnLoadImagesListener, AdapterView.OnItemClickListener
        , View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, FooterListView.OnLoadMoreListener, VideoDownloadUtils.DownloadConnectListener {

    /**
     * Extra key used by redirectToActivity and read back in initVariable. A missing value defaults
     * to 0.
     */
    private static final String INTENT_NEWS_ID = "news_id";

    private static final String INTENT_TITLE = "title";

    /**
     * 数据缓存key
     */
    private final String DB_CACHE_VIDEO_NEWS = "db_cache_video_news";
    /**
     * handler 获取数据成功
     */
    private final int MSG_GET_DATA_SUCCESS = 1001;
    /**
     * handler 获取数据失败
     */
    private final int MSG_GET_DATA_FAIL = 1002;
    /**
     * handler 获取更多数据成功
     */
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    /**
     * handler 获取更多数据失败
     */
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    /**
     * handler 加载图片
     */
    private final int MSG_LOAD_IMAGES = 1005;
    /**
     * 默认每次加载的数目
     */
    private final int mDefaultLoadCount = 20;
    /**
     * 默认每次刷新的时间
     */
    private final int mDefaultLoadTime = 1500;
    /**
     * 获取数据的开始时间
     */
    private long mRefreshStartTime;
    /**
     * 当前activity
     */
    private Activity mActivity;
    /**
     * volley请求队列
     */
    private RequestQueue mQueue;
    /**
     * 返回按钮
     */
    private View layBack;
    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout swipeVideoNews;
    /**
     * 视频新闻列表
     */
    private FooterListView lvVideoNews;
    /**
     * 适配器
     */
    private AdapterListVideoNews mAdapter;
    /**
     * 集合
     */
    private List<ItemVideoNews> mItems;
    /**
     * 标题名称
     */
    private String mTitle;
    /**
     * 资讯的id
     */
    private int mNewsId;

    /**
     * Callers pass the post id, which selects both the server list and the cache key, and the
     * title shown in the title bar.
     */
    public static void redirectToActivity(Context mContext, int mNewsId, String title) {
        Intent mIntent = new Intent(mContext, ActivityDownloadTaskList.class);
        mIntent.putExtra(INTENT_NEWS_ID, mNewsId);
        mIntent.putExtra(INTENT_TITLE, title);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_news_list);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onDestroy() {
        // Download tasks are stopped before the service is unbound, and both happen before
        // super.onDestroy.
        VideoDownloadUtils.getInstance().stopAllTasks();
        VideoDownloadUtils.getInstance().unBindService();
        super.onDestroy();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems = new ArrayList<>();
        mAdapter = new AdapterListVideoNews(mActivity, mQueue, this);
        mNewsId = getIntent().getIntExtra(INTENT_NEWS_ID, 0);
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        swipeVideoNews = (SwipeRefreshLayout) findViewById(R.id.swipe_video_list);
        swipeVideoNews.setColorSchemeResources(R.color.refresh);
        lvVideoNews = (FooterListView) findViewById(R.id.lv_video_list);
        // Passes the page size and this activity as the load-more listener, and links the footer
        // list to the swipe layout.
        lvVideoNews.initVariable(mDefaultLoadCount, 3, this, swipeVideoNews);
        lvVideoNews.setAdapter(mAdapter);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        swipeVideoNews.setOnRefreshListener(this);
        lvVideoNews.setOnItemClickListener(this);
        lvVideoNews.setOnScrollListener(this);
    }

    private void bindData() {
        tvTitle.setText(mTitle);
        getDataFromCache();
        getDataFromService(false);
        // Binding the service leads to the connected/disconnected callbacks, which redraw the
        // adapter.
        VideoDownloadUtils.getInstance().bindService(this);
    }

    /**
     * 从缓存中获取数据
     */
    private void getDataFromCache() {
        // The key includes mNewsId, so each post's first page is cached separately.
        DBCacheUtils.getData(DB_CACHE_VIDEO_NEWS + mNewsId, new GetDbData() {
            @Override
            public void getData(String data) {
                if (data != null && !data.isEmpty()) {
                    try {
                        //jsonObject转换成类
                        mItems = ItemVideoNews.parserList(data);
                        // The message carries the mItems reference at send time, and the handler
                        // reads the list back from msg.obj.
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getDataFromService(final boolean isLoadMore) {
        //新建请求参数
        HashMap<String, String> mParams = VolleyUtils.getBaseHttpParams();
        //请求更多
        if (isLoadMore) {
            // Paging starts after the items already in the adapter: with 20 loaded, this sends
            // start=20 and limit=20.
            mParams.put("start", mAdapter.getCount() + "");
            mParams.put("limit", mDefaultLoadCount + "");
        } else {
            //刷新
            mParams.put("start", "0");
            mParams.put("limit", mDefaultLoadCount + "");
        }
        //设置资讯的ID
        mParams.put("postId", mNewsId + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/get-video-post", mParams, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // mItems now holds only this page. For load-more the handler appends it, and
                    // for a refresh it replaces the list.
                    mItems = ItemVideoNews.parserList(response);
                    //判断是否是加载更多
                    if (isLoadMore) {
                        sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                    } else {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        // Only the first page is written to the cache, so the cache never holds
                        // later pages.
                        DBCacheUtils.saveData(DB_CACHE_VIDEO_NEWS + mNewsId, response);
                    }
                    //设置是否还有更多的数据
                    if (mItems.size() < mDefaultLoadCount) {
                        lvVideoNews.setHasMore(false);
                    } else {
                        lvVideoNews.setHasMore(true);
                    }
                } catch (Exception e) {
                    // A parse failure is reported the same way as a network error, split by
                    // whether this was a load-more.
                    if (isLoadMore) {
                        sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                    } else {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }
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

    @Override
    public void onRefresh() {
        // If any item is still in a download state other than notExist or exist, the spinner is
        // stopped and no request is sent.
        for (int index = lvVideoNews.getHeaderViewsCount(); index < mAdapter.getCount(); index++) {
            ItemVideoNews itemVideo = mAdapter.getItem(index);

            if (itemVideo.downloadStatus != DownloadStatus.notExist && itemVideo.downloadStatus != DownloadStatus.exist) {
                ToastUtils.show("有下载任务存在，请下载完成后再刷新");
                swipeVideoNews.setRefreshing(false);
                return;
            }
        }

        // Recording the start time lets sendHandlerMSGWithDelay keep the spinner visible for at
        // least 1500ms.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    @Override
    public void onLoadImage() {
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemVideoNews mItemOne = mAdapter.getItem(position);

        // Only items that are not videos open the detail screen. Clicking a video item does
        // nothing here.
        if (!mItemOne.isVideo) {
            ActivityNewsDetail.redirectToActivityVideoNews(mActivity, mItemOne.newsUrl, mItemOne.image, mItemOne.title, mItemOne.id);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //如果不是拖动ListView情况下,发送消息加载ListView上的图片
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onLoadMore() {
        //从网络加载更多
        getDataFromService(true);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // A footer click only switches the footer to its loading state when it is not already
        // loading.
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            lvVideoNews.setFooterLoading();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        }
    }

    /**
     * Handler处理请求
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //获取数据成功
                case MSG_GET_DATA_SUCCESS:
                    // The unchecked cast relies on every sender passing a List<ItemVideoNews> as
                    // msg.obj.
                    mItems = (List<ItemVideoNews>) msg.obj;
                    swipeVideoNews.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mItems);
                    break;
                //获取数据失败
                case MSG_GET_DATA_FAIL:
                    swipeVideoNews.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;

                //获取更多数据成功
                case MSG_GET_MORE_DATA_SUCCESS:
                    mItems = (List<ItemVideoNews>) msg.obj;
                    swipeVideoNews.setRefreshing(false);
                    // Load-more appends the page to the adapter instead of replacing its contents.
                    mAdapter.notifyDataSetChangedMore(mItems);
                    break;
                //获取更多数据失败
                case MSG_GET_MORE_DATA_FAIL:
                    swipeVideoNews.setRefreshing(false);
                    // A load-more failure shows the footer's error state instead of a toast.
                    lvVideoNews.setLoadError();
                    break;

                case MSG_LOAD_IMAGES:
                    mAdapter.loadImages(lvVideoNews.getFirstVisiblePosition(), lvVideoNews.getLastVisiblePosition());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void connected() {
        // The adapter is redrawn on the UI thread, so the service callback may arrive on any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void disconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 发送消息,距刷新开始不足默认刷新时间时延迟发送
     */
    private void sendHandlerMSGWithDelay(int msg) {
        //如果当前的时间-刷新的时间>设置的时间,不需要延迟
        if (System.currentTimeMillis() - mRefreshStartTime > mDefaultLoadTime) {
            // If refresh began 400ms ago, the message is delayed by 1500 - 400 = 1100ms. If it
            // began 2000ms ago, it is sent at once. mRefreshStartTime starts at 0, so loads before
            // any pull-to-refresh are never delayed.
            mHandler.sendMessage(mHandler.obtainMessage(msg, mItems));
        } else {
            //否则延迟
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, mItems), mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
}
