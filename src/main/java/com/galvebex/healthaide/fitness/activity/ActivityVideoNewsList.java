/*
 * Shows a pull-to-refresh, pageable list of video news entries for one post id taken from the
 * launching intent. On start it posts any page cached in the local DB, asks the server for the
 * first page, and binds the video download service. Each parsed page is stored in mItems and sent
 * through sendHandlerMSGWithDelay to mHandler, which updates the adapter and footer on the main
 * thread. First pages from the server are written back to the cache under a key built from the
 * post id, and the size of each page decides whether the footer keeps offering more.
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
import com.galvebex.healthaide.widget.filedownload.VideoDownloadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityVideoNewsList extends BaseActivity implements ItemLoadImage.OnLoadImagesListener,
AdapterView.OnItemClickListener,View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, FooterListView.OnLoadMoreListener,
        VideoDownloadUtils.DownloadConnectListener{
    /**
     * Extra keys written by redirectToActivity and read back in initVariable.
     */
    private static final String INTENT_NEWS_ID="news_id";
    private static final String INTENT_TITLE="title";

    private View layBack;
    private TextView tvTitle;
    private Activity mActivity;
    private RequestQueue mQueue;
    private SwipeRefreshLayout swipeVideoNews;
    private FooterListView lvVideoNews;
    private AdapterListVideoNews mAdapter;
    private int mNewsId;
    private String mTitle;
    /**
     * Holds only the latest parsed page and is replaced on every load, not appended to;
     * sendHandlerMSGWithDelay puts the current reference into each message.
     */
    private List<ItemVideoNews> mItems;
    /**
     * Stays 0 until the first pull-to-refresh, so the elapsed time is huge and messages from the
     * initial load go out with no delay.
     */
    private long mRefreshStartTime;

    /**
     * The post id is appended to form the cache key, so each post keeps its own cached page; for
     * example id 7 gives "db_cache_video_news7".
     */
    private final String DB_CACHE_VIDEO_NEWS = "db_cache_video_news";
    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    private final int MSG_LOAD_IMAGES = 1005;
    /**
     * Page size, used as the request limit, as the threshold for turning paging off, and passed to
     * the footer list.
     */
    private final int mDefaultLoadCount = 20;

    /**
     * A no-argument Handler uses the Looper of the thread that creates it, which for an activity
     * field is the main thread, so every view update below runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    // Each data result stops the refresh indicator, including load-more results.
                    swipeVideoNews.setRefreshing(false);
                    // msg.obj is the page captured when the message was sent; it replaces the
                    // adapter's contents.
                    mAdapter.notifyDataSetChanged((List<ItemVideoNews>) msg.obj);

                    break;
                case MSG_GET_DATA_FAIL:
                    swipeVideoNews.setRefreshing(false);
                    ToastUtils.show("数据加载失败");

                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    swipeVideoNews.setRefreshing(false);
                    // Appends the new page to the rows already shown.
                    mAdapter.notifyDataSetChangedMore((List<ItemVideoNews>) msg.obj);

                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    swipeVideoNews.setRefreshing(false);
                    // A failed load-more shows the error state in the footer instead of a toast.
                    lvVideoNews.setLoadError();

                    break;
                case MSG_LOAD_IMAGES:
                    // Loads images only for rows currently on screen.
                    mAdapter.loadImages(lvVideoNews.getFirstVisiblePosition(),
                            lvVideoNews.getLastVisiblePosition());
                    break;
            }
        }
    };

    public static void redirectToActivity(Context context,int newsId,String title){
        Intent mIntent=new Intent(context,ActivityVideoNewsList.class);
        mIntent.putExtra(INTENT_NEWS_ID,newsId);
        mIntent.putExtra(INTENT_TITLE,title);
        // The new-task flag lets a context that is not an activity start this screen.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_news_list);
        // Order matters: initVariable creates the adapter that initView attaches, the listeners
        // need the views, and bindData uses all of them.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onDestroy() {
        VideoDownloadUtils.getInstance().stopAllTasks();
        VideoDownloadUtils.getInstance().unBindService();
        // Drops pending delayed messages so none reach views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initVariable(){
        mActivity=this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems=new ArrayList<>();
        mAdapter=new AdapterListVideoNews(mActivity,mQueue,this);
        // A missing id falls back to 0.
        mNewsId=getIntent().getIntExtra(INTENT_NEWS_ID,0);
        mTitle=getIntent().getStringExtra(INTENT_TITLE);
    }

    private void initView(){
        layBack=findViewById(R.id.lay_title_back);
        tvTitle=(TextView)findViewById(R.id.tv_title);
        swipeVideoNews=(SwipeRefreshLayout)findViewById(R.id.swipe_video_list);
        swipeVideoNews.setColorSchemeResources(R.color.refresh);
        lvVideoNews=(FooterListView)findViewById(R.id.lv_video_list);
        // Passes the page size, this activity as the load-more listener, and the swipe layout to
        // the footer list.
        lvVideoNews.initVariable(mDefaultLoadCount,
                3,
                this,
                swipeVideoNews);
        lvVideoNews.setAdapter(mAdapter);
    }

    private void initListener(){
        layBack.setOnClickListener(this);
        swipeVideoNews.setOnRefreshListener(this);
        lvVideoNews.setOnItemClickListener(this);
        lvVideoNews.setOnScrollListener(this);
    }

    private void bindData(){
        tvTitle.setText(mTitle);
        // Both the cache and the server can post MSG_GET_DATA_SUCCESS; whichever is handled last
        // is what the list shows.
        getDataFromCache();
        getDataFromService(false);
        VideoDownloadUtils.getInstance().bindService(this);
    }

    private void getDataFromCache(){
        DBCacheUtils.getData(DB_CACHE_VIDEO_NEWS+mNewsId, new GetDbData() {
            @Override
            public void getData(String data) {
                // A null or empty cache entry shows nothing; a parse error is only printed.
                if(data!=null&&!data.isEmpty()){
                    try{
                        mItems=ItemVideoNews.parserList(data);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getDataFromService(final boolean isLoadMore){
        HashMap<String,String> mParams= VolleyUtils.getBaseHttpParams();
        if(isLoadMore){
            // The offset is the number of rows already shown: with 40 rows the request asks for
            // start 40, limit 20.
            mParams.put("start",""+mAdapter.getCount());
            mParams.put("limit",""+mDefaultLoadCount);
        }else{
            mParams.put("start","0");
            mParams.put("limit",""+mDefaultLoadCount);
        }
        mParams.put("postId",""+mNewsId);

        VolleyUtils.post(mQueue, Constant.ROOT_URL+"posts/get-video-post", mParams, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String output) {
                try{
                    mItems=ItemVideoNews.parserList(output);
                    if(isLoadMore){
                        sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                    }else{
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        // Only first pages are cached, and only after they parsed.
                        DBCacheUtils.saveData(DB_CACHE_VIDEO_NEWS+mNewsId,output);
                    }

                    // A page shorter than the limit asked for turns paging off.
                    if(mItems.size()<mDefaultLoadCount){
                        // A full page of exactly 20 keeps paging on even when it is the last one;
                        // the next request then returns fewer and turns it off.
                        lvVideoNews.setHasMore(false);
                    }else{
                        lvVideoNews.setHasMore(true);
                    }

                }catch (Exception ex){
                    // A parse failure is reported the same way as a network error.
                    if(isLoadMore){
                        sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                    }else{
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(isLoadMore){
                    sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_FAIL);
                }else{
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Marks when the pull started so the delay helper can hold the indicator.
        mRefreshStartTime=System.currentTimeMillis();
        getDataFromService(false);
    }

    @Override
    public void onLoadImage() {
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemVideoNews item=mAdapter.getItem(position);
        // Only non-video rows open a detail screen; tapping a video row does nothing here.
        if(!item.isVideo){
            ActivityNewsDetail.redirectToActivityVideoNews(mActivity,item.newsUrl,item.image,item.title,item.id);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // Images are loaded once scrolling stops, not while the list moves.
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Tapping the footer puts it into the loading state unless it is already loading.
        if(status!= FooterListView.FooterStatus.LOADING){
            lvVideoNews.setFooterLoading();
        }
    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    @Override
    public void onClick(View v) {
        if(v==layBack){
            finish();
        }
    }

    @Override
    public void connected() {
        // runOnUiThread makes the adapter refresh after a service connection change run on the
        // main thread.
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

    // Keeps the refresh indicator visible for at least 1.5 s after a pull-to-refresh
    private void sendHandlerMSGWithDelay(int msgWhat){
        // Example: a response 400 ms after the pull is delayed 1100 ms, and one after 2000 ms is
        // sent at once.
        long elapsed=System.currentTimeMillis()-mRefreshStartTime;
        mHandler.sendMessageDelayed(mHandler.obtainMessage(msgWhat,mItems),elapsed>1500?0:1500-elapsed);
    }
}
