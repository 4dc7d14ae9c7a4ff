/*
 * Shows the club's activity list. On creation it reads a cached JSON response keyed by the user's
 * club id, shows it if it parses, and then posts to the server for a fresh list; pull-to-refresh
 * repeats that request. Network callbacks do not touch views: they parse into mListData and post a
 * message through mHandler. sendMsgDelay holds that message so the spinner stays up at least one
 * second after a pull. The handler stops the spinner, switches between the empty page and the
 * list, and hands the list to the adapter, while scroll and adapter callbacks ask it to load
 * images for the visible rows.
 */
package com.galvebex.healthaide.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.adapter.AdapterClubActivities;
import com.galvebex.healthaide.club.model.ItemClubActivities;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 俱乐部活动页面
 *
 */
public class ActivityClubActivities extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterClubActivities.LoadImagesListener {

    /**
     * Intent extra key shared by redirectHealthInvitationAcyivity, which writes it, and
     * initVariable, which reads it back.
     */
    private static final String INTENT_KEY_TITLE = "title";

    private TextView tvTitle;
    private LinearLayout lyBack;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View lyEmptyPage;

    private Handler mHandler;
    private AdapterClubActivities mAdapter;
    private List<ItemClubActivities> mListData;
    private String title;//标题
    private RequestQueue mQueue;

    //控制刷新框刷新的时间，实现下拉刷新效果
    private long mRefreshTime;
    /**
     * Minimum time in milliseconds that sendMsgDelay keeps the refresh spinner visible after a
     * pull.
     */
    private static final int DEFAULT_DELAY_TIME = 1000;
    /**
     * Prefix of the cache key; the user's club id is appended, so each club has its own cached
     * list.
     */
    private static final String DATA_SAVE_KEY = "invitation_data";

    //消息
    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = 101;
    private static final int MSG_LOAD_IMAGES = 102;
    private static final int MSG_EMPTY = 103;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context, such as an application
     * context.
     */
    public static void redirectHealthInvitationAcyivity(Context context, String title){
            Intent intent=new Intent(context,ActivityClubActivities.class);
            intent.putExtra(INTENT_KEY_TITLE,title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_invitation);

        // The order matters: the handler, list and adapter must exist before the views are wired,
        // and bindData needs both views and adapter before it starts loading.
        initVariable();
        initView();
        initListener();
        bindData();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initVariable() {

        mQueue= VolleySingleton.getInstance(this).getRequestQueue();
        // Created in onCreate, so it handles messages on the main thread's looper; every view
        // update driven by cache or network results goes through here.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_REFRESH_FAIL:
                        refreshLayout.setRefreshing(false);
                        refreshEmptyPage();
                        ToastUtils.show("刷新失败");
                        break;

                    case MSG_REFRESH_SUCCESS:
                        // Success and empty results both stop the spinner and switch the empty
                        // page from mListData; only success also pushes the list to the adapter.
                        refreshLayout.setRefreshing(false);
                        refreshEmptyPage();
                        mAdapter.notifyDataSetChange(mListData);
                        break;

                    case MSG_LOAD_IMAGES:
                        // Only the rows currently on screen get images, for example positions 3 to
                        // 9 after a scroll.
                        mAdapter.loadImages(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
                        break;

                    case MSG_EMPTY:
                        refreshLayout.setRefreshing(false);
                        refreshEmptyPage();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        mListData=new ArrayList<>();
        mAdapter=new AdapterClubActivities(this,mQueue,mListData,this);

        // Null when the page is started without the extra; bindData then keeps the title from the
        // layout.
        title=getIntent().getStringExtra(INTENT_KEY_TITLE);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.textView1_title);
        lyBack = (LinearLayout) findViewById(R.id.back_linearLayout);
        listView = (ListView) findViewById(R.id.lv_health_invitation);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ly_refresh);
        refreshLayout.setColorSchemeResources(R.color.blue);
        lyEmptyPage=findViewById(R.id.lay_empty_page);
    }

    private void initListener() {
        lyBack.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void bindData() {
        listView.setAdapter(mAdapter);
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
        getDataFromCache();
    }

    private void getDataFromCache() {
        // The server request starts from inside this callback, so it begins only after the cache
        // read reports back, even when nothing is cached.
        DBCacheUtils.getData(DATA_SAVE_KEY+SPUtils.getInstance().getInt("user_club_id"), new GetDbData() {
            @Override
            public void getData(String response) {
                // An empty cached string, which is saved when the server returned no items, skips
                // parsing and leaves the list empty.
                if(response!=null&&response.length()>0){
                    try {
                        mListData=ItemClubActivities.parserHealthInvitation(response);
                        if(mListData!=null&&mListData.size()>0){
                            mAdapter.notifyDataSetChange(mListData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The spinner is shown for the first load, but mRefreshTime is still 0 here, so
                // sendMsgDelay sends that result without waiting.
                refreshLayout.setRefreshing(true);
                getDataFromServer();
            }
        });
    }

    private void getDataFromServer() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL+"club/invite/get-list", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // mListData is replaced only if parsing returns; on an exception it keeps its
                    // previous list and the fail message is sent.
                    mListData=ItemClubActivities.parserHealthInvitation(response);
                    if(mListData!=null&&mListData.size()>0){
                        // A non-empty response is cached as is; an empty one overwrites the cache
                        // with an empty string, so old items are not shown on the next start.
                        sendMsgDelay(MSG_REFRESH_SUCCESS);
                        DBCacheUtils.saveData(DATA_SAVE_KEY+SPUtils.getInstance().getInt("user_club_id"),response);
                    }else{
                        sendMsgDelay(MSG_EMPTY);
                        DBCacheUtils.saveData(DATA_SAVE_KEY+SPUtils.getInstance().getInt("user_club_id"),"");
                    }
                } catch (Exception e) {
                    sendMsgDelay(MSG_REFRESH_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendMsgDelay(MSG_REFRESH_FAIL);
            }
        });
    }

    private void refreshEmptyPage() {
        // A null list from the parser counts as empty.
        if(mListData==null||mListData.size()==0){
            lyEmptyPage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            lyEmptyPage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_linearLayout:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemClubActivities item = mAdapter.getItem(position);
        // The item type chooses the target: customACTIVITY opens the item's url in a web page,
        // systemACTIVITY opens ActivityTogether, and a null, empty or other type does nothing.
        if(!TextUtils.isEmpty(item.type) && item.type.equals("customACTIVITY")){
            ActivityWeb.redirectToActivity(this,item.url,"俱乐部活动");
        } else if(!TextUtils.isEmpty(item.type) && item.type.equals("systemACTIVITY")){
            startActivity(new Intent(this,ActivityTogether.class));
        }
    }

    @Override
    public void onRefresh() {
        // Recording when the pull started lets sendMsgDelay work out how long to hold the result.
        mRefreshTime=System.currentTimeMillis();
        getDataFromServer();
    }

    private void sendMsgDelay(int type) {

        // Worked example: a response arriving 300 ms after the pull waits 1000 - 300 = 700 ms; one
        // arriving after 1500 ms is sent at once.
        if(System.currentTimeMillis()-mRefreshTime>DEFAULT_DELAY_TIME){
            mHandler.sendEmptyMessage(type);
        }else{
            mHandler.sendEmptyMessageDelayed(type, DEFAULT_DELAY_TIME-(System.currentTimeMillis()-mRefreshTime));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images are requested only when scrolling stops, not on every scroll frame.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE){
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only while the list sits at its very top, so a downward swipe
        // mid-list scrolls instead of refreshing; a null child, as with an empty list, counts as
        // the top.
        View relativeScrollY = view.getChildAt(firstVisibleItem);
        if(firstVisibleItem == 0&&(relativeScrollY==null||relativeScrollY.getTop() ==0)){
            refreshLayout.setEnabled(true);
        }else{
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onLoadImages() {
        // Called back by the adapter and routed through mHandler, so image loading runs on the
        // main thread with the visible positions read at that moment.
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

}
