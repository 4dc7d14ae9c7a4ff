/*
 * Shows the refund records of one order and lets the user apply for a refund again. onCreate reads
 * a cached server response keyed by the order id, and every onResume, pull-to-refresh or tap on
 * the error layout fetches "shop/refund/getOne" again. Both paths replace mItems and post a
 * message to mHandler, which hands the list to the adapter, stops the refresh spinner and sets
 * visibility through checkStatus. A successful server response overwrites the cache, so the next
 * visit first shows the last known list. mRefreshStartTime is shared by the refresh triggers and
 * sendHandlerMSGWithDelay so the spinner stays up for at least 1.5 seconds.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.adapter.AdapterMallOrderRefundList;
import com.galvebex.healthaide.mall.entity.ItemOrderRefund;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityMallOrderRefundList extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ListView.OnScrollListener{

    /**
     * Intent extra key for the order id; initVariable reads it back with a default of 0.
     */
    private static final String INTENT_ORDER_ID="intent_order_id";

    //Handler消息
    private static final int MSG_GET_DATA_SUCCESS=1001;
    private static final int MSG_GET_DATA_FAIL=1002;

    /** 视图初始化 **/
    private View layBack;
    private SwipeRefreshLayout swipeRefund;
    private View layError; //网络错误部分
    private ListView lvRefund;
    private TextView tvCommitAgain;

    /** 变量初始化 **/
    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterMallOrderRefundList mAdapter;

    /**
     * Each successful parse replaces this list rather than changing it, and index 0 is treated as
     * the newest refund record.
     */
    private List<ItemOrderRefund> mItems;

    /**
     * Stays 0 when the extra is missing, and is still sent as orderId and used in the cache key.
     */
    private int mOrderId;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
     */
    public static void redirectToActivity(Context c, int orderId){
        Intent i=new Intent(c, ActivityMallOrderRefundList.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(INTENT_ORDER_ID, orderId);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_order_refund_list);

        // initVariable must run first because initView attaches the adapter it creates, and the
        // cache lookup needs mOrderId.
        initVariable();
        initView();
        initListener();

        // The cache is read only once per creation, while onResume fetches from the server every
        // time. If both deliver, whichever message arrives later decides what is shown.
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取数据并绑定
        getDataFromService();
    }

    private void initVariable(){
        mActivity=this;
        mQueue= VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter=new AdapterMallOrderRefundList(mActivity);
        mItems=new ArrayList<>();

        // With the default of 0, the request and cache key still go ahead using 0.
        mOrderId=getIntent().getIntExtra(INTENT_ORDER_ID, 0);
    }

    private void initView(){
        layBack=findViewById(R.id.lay_title_back);
        swipeRefund=(SwipeRefreshLayout)findViewById(R.id.swipe_mall_order_refund_list);
        swipeRefund.setColorSchemeResources(R.color.mall_base_red);
        layError=findViewById(R.id.lay_mall_network_error);
        lvRefund=(ListView)findViewById(R.id.lv_mall_order_refund_list);
        tvCommitAgain=(TextView)findViewById(R.id.tv_mall_order_refund_list_commit_again);

        //Build View
        lvRefund.setAdapter(mAdapter);
    }

    private void initListener(){
        layBack.setOnClickListener(this);
        swipeRefund.setOnRefreshListener(this);
        lvRefund.setOnScrollListener(this);
        layError.setOnClickListener(this);
        tvCommitAgain.setOnClickListener(this);
    }

    private void bindData(){
        //获取缓存数据
        getDataFromCache();
    }


    /**
     * Called only from mHandler after a load, so mItems already holds the newest data.
     */
    private void checkStatus(boolean isSuccess){
        if(isSuccess) {
          //正常显示
            layError.setVisibility(View.GONE);
            lvRefund.setVisibility(View.VISIBLE);

            // An empty list still offers a new refund application.
            if(mItems.size()==0){
                tvCommitAgain.setVisibility(View.VISIBLE);
            }else{
                //根据最新一条退款记录的状态判断是否能再次申请
                ItemOrderRefund item=mItems.get(0);
                // The button shows only for latest status 0, 10 or 11; any other status hides it.
                if(item.status==0 || item.status==10 || item.status==11){
                    tvCommitAgain.setVisibility(View.VISIBLE);
                }else{
                    tvCommitAgain.setVisibility(View.GONE);
                }
            }

        }else{

            // The error layout replaces the list only when nothing has loaded. Otherwise the old
            // rows stay and a toast reports the failure.
            if(mItems.size()==0){
                lvRefund.setVisibility(View.GONE);
                layError.setVisibility(View.VISIBLE);
            }else{
                ToastUtils.show(R.string.toast_mall_network_error);
            }
        }
    }

    /**
     * The handler is created during construction on the main thread, so its messages update views
     * there whatever thread the load callbacks run on.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_GET_DATA_SUCCESS:
                    mAdapter.notifyDataSetChanged(mItems);
                    swipeRefund.setRefreshing(false);
                    checkStatus(true);
                    break;

                case MSG_GET_DATA_FAIL:
                    swipeRefund.setRefreshing(false);
                    checkStatus(false);
                    break;
            }
        }
    };

    /** 从云端获取数据 得到数据进行刷新页面 **/
    private long mRefreshStartTime;
    /**
     * The timestamp is 0 until a refresh is started, so the first fetch from onResume is never
     * delayed by sendHandlerMSGWithDelay.
     */
    private void getDataFromService(){
        HashMap<String, String>params=VolleyUtils.getBaseHttpParams();
        params.put("orderId", String.valueOf(mOrderId));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/refund/getOne",params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base= ItemResponseBase.parserBaseResponse(response);
                    // Only cn 0 counts as success. Any other code, or an exception while parsing,
                    // falls through to the fail message below.
                    if(base.cn==0){
                        mItems=ItemOrderRefund.parserList(base.data);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);

                        //写入缓存
                        DBCacheUtils.saveData(DB_CACHE_MALL_REFUND_LIST+mOrderId, response);
                        // The return skips the fail message. The cached value is the raw response
                        // string, so getDataFromCache can parse it the same way.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }

            @Override
            public void onError(VolleyError e) {
                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }
        });
    }

    /**
     * The order id is appended to this prefix, so each order has its own cache entry. For example,
     * order 42 uses "db_cache_mall_refund_list42".
     */
    private final String DB_CACHE_MALL_REFUND_LIST="db_cache_mall_refund_list";

    /** 从缓存获取数据 得到数据进行刷新页面 **/
    private void getDataFromCache(){
        // A missing or empty value, a non-zero cn or a parse error posts nothing, leaving the
        // inflated views until the server answers.
        DBCacheUtils.getData(DB_CACHE_MALL_REFUND_LIST+mOrderId, new GetDbData() {
            @Override
            public void getData(String value) {
                if(value!=null && !value.isEmpty()){
                    //刷新页面
                    try {
                        ItemResponseBase base= ItemResponseBase.parserBaseResponse(value);
                        if(base.cn==0){
                            mItems=ItemOrderRefund.parserList(base.data);
                            sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        //刷新数据
        mRefreshStartTime=System.currentTimeMillis();
        // The start time is recorded before the request so the success or fail message waits out
        // the rest of the 1.5 seconds.
        getDataFromService();
    }

    @Override
    public void onClick(View v) {
        if(v==layBack){
            finish();

        }else if(v==tvCommitAgain){
            //重新提交退款申请
            if(!mItems.isEmpty()){
                // The newest record supplies the amount passed to the refund form; the empty check
                // avoids get(0) on an empty list.
                ActivityMallOrderRefund.redirectToActivity(mActivity, mOrderId, mItems.get(0).orderAmount);
            }

        }else if(v==layError){
            // A tap on the error layout does not start the swipe gesture, so the spinner is turned
            // on by hand before fetching.
            swipeRefund.setRefreshing(true);
            //重新获取数据
            mRefreshStartTime=System.currentTimeMillis();
            // The start time is set just above, so this message is also delayed to keep the
            // spinner visible.
            getDataFromService();
        }
    }

    /** 列表滚动到顶部时才允许下拉刷新 **/
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only when the first row is visible and its top is at the list
        // edge, or when there is no child view. This stops a downward scroll inside the list from
        // triggering a refresh.
        View firstView = view.getChildAt(firstVisibleItem);
        boolean enable=firstVisibleItem==0&&(firstView==null||firstView.getTop()==0);
        if(enable){
            swipeRefund.setEnabled(true);
        }else{
            swipeRefund.setEnabled(false);
        }
    }

    /** 延迟发送Handler消息，刷新动画至少显示1.5秒 **/
    private void sendHandlerMSGWithDelay(int what){
        // For example, a refresh started 400 ms ago delays the message by 1100 ms. If more than
        // 1500 ms have passed, the message is sent at once.
        long time= 1500;
        if(System.currentTimeMillis()-mRefreshStartTime>time){
            mHandler.sendEmptyMessage(what);
        }else{
            mHandler.sendEmptyMessageDelayed(what, time- (System.currentTimeMillis()-mRefreshStartTime));
        }
    }

    /**
     * Left empty; only onScroll is needed from OnScrollListener.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
