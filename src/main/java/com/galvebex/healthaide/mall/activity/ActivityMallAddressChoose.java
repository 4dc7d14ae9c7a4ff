/*
 * Shows one level of a province, city and county picker and chains itself to collect all three.
 * The type in the Intent picks the endpoint and parameter name for a POST, and the parsed list
 * fills the adapter. Tapping a province or city starts a new instance for the next level with the
 * chosen id. Tapping a county returns it with RESULT_OK, and each parent level, on that result,
 * adds its own choice to the same Intent and finishes, so the first caller receives all three.
 * Load results pass through a Handler that holds them until at least 1500 ms after a
 * pull-to-refresh began.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.adapter.AdapterMallAddressChoose;
import com.galvebex.healthaide.mall.entity.ItemAddressArea;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 购物:地址选择,省市选择,区县选择
 */
public class ActivityMallAddressChoose extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener ,
        SwipeRefreshLayout.OnRefreshListener ,
        AbsListView.OnScrollListener{

    /**
     * Level shown by this instance; enums are Serializable, so it travels as an extra and is read
     * back in initVariable.
     */
    enum Type {Province,City, Area}
    private static final String INTENT_TYPE ="intent_type";
    /**
     * Used only between chained instances of this activity; the outside caller passes its own
     * request code to the redirect methods.
     */
    private final int REQUEST_CODE =1093;
    private static final String INTENT_ID ="intent_id";
    /**
     * Result keys: the first caller reads all three from the Intent it gets once a county is
     * picked.
     */
    public static final String INTENT_PROVINCE ="intent_province";
    public static final String INTENT_CITY ="intent_city";
    public static final String INTENT_AREA ="intent_area";
    private Activity mActivity;
    private View layBack;
    /**
     * The province level passes no id, so mId falls back to 0 there.
     */
    public static void redirectToActivityProvince(Activity activityFrom,int requestCode){
        Intent intent=new Intent(activityFrom, ActivityMallAddressChoose.class);
        intent.putExtra(INTENT_TYPE,Type.Province);
        activityFrom.startActivityForResult(intent,requestCode);
    }
    public static void redirectToActivityCity(Activity activityFrom,int provinceId,int requestCode){
        Intent intent=new Intent(activityFrom, ActivityMallAddressChoose.class);
        intent.putExtra(INTENT_TYPE,Type.City);
        intent.putExtra(INTENT_ID,provinceId);
        intent.putExtra(INTENT_ID,provinceId);
        activityFrom.startActivityForResult(intent,requestCode);
    }
    public static void redirectToActivityArea(Activity activityFrom,int cityId,int requestCode){
        Intent intent=new Intent(activityFrom, ActivityMallAddressChoose.class);
        intent.putExtra(INTENT_TYPE,Type.Area);
        intent.putExtra(INTENT_ID,cityId);
        activityFrom.startActivityForResult(intent,requestCode);
    }

    private Type mType;
    private int mId;
    private String mUrl ,mParamName;
    private RequestQueue mQueue;
    private AdapterMallAddressChoose mAdapter;
    private SwipeRefreshLayout swipeAddressChoose;
    private ListView lvAddressChoose;
    private List<ItemAddressArea> mItems;
    /**
     * Choices made at this level, kept so onActivityResult can attach them when the child level
     * returns.
     */
    private ItemAddressArea mItemProvince,mItemCity,mItemArea;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this activity's own child counts. A child left with the back control finishes
        // without RESULT_OK, so this level stays open for another choice.
        if(requestCode==REQUEST_CODE&&resultCode== Activity.RESULT_OK){
            if(mType== Type.Province){
                //同时选中省市区
                data.putExtra(INTENT_PROVINCE,mItemProvince);
                setResult(Activity.RESULT_OK,data);
                finish();
            }
            // The city level adds its city to the Intent that holds the county, and the province
            // level then adds the province, so one extra is added per level.
            if(mType== Type.City){
                data.putExtra(INTENT_CITY,mItemCity);
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_address_choose);

        // Order matters: initVariable creates the adapter and picks the URL before initView
        // attaches the adapter and bindData sends the first request.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable(){
        mActivity=this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        mAdapter = new AdapterMallAddressChoose(mActivity);
        mType = (Type) getIntent().getSerializableExtra(INTENT_TYPE);
        mId=getIntent().getIntExtra(INTENT_ID,0);
        if(mType == Type.Province){
            mUrl = Constant.ROOT_URL + "shop/address/getProviceList";
            mParamName = "whatever";
        }else if (mType == Type.City) {
            mUrl = Constant.ROOT_URL + "shop/address/getCityList";
            mParamName = "proviceId";
        }else if (mType == Type.Area) {
            mUrl = Constant.ROOT_URL + "shop/address/getCountyList";
            mParamName = "cityId";
        }
    }

    private void initView(){
        layBack = findViewById(R.id.lay_title_back);
        swipeAddressChoose = (SwipeRefreshLayout) findViewById(R.id.swipe_mall_address_choose);
        swipeAddressChoose.setColorSchemeResources(R.color.mall_base_red);
        lvAddressChoose = (ListView) findViewById(R.id.lv_mall_address_choose);
        lvAddressChoose.setAdapter(mAdapter);
    }

    private void initListener(){
        layBack.setOnClickListener(this);
        swipeAddressChoose.setOnRefreshListener(this);
        lvAddressChoose.setOnItemClickListener(this);
        lvAddressChoose.setOnScrollListener(this);
    }

    private void bindData(){
        getDataFromService();
    }
    private void getDataFromService(){
        // Adds this level's id to the base parameters; at the province level the value is 0.
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put(mParamName, "" + mId);
        VolleyUtils.post(mQueue, mUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(result);
                    // The code treats cn 0 as success; any other code, or a JSONException, ends in
                    // the failure message.
                    if(responseBase.cn==0){
                        // mItems is replaced here but reaches the adapter only when the handler
                        // message runs.
                        mItems = ItemAddressArea.parserList(responseBase.data);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        return ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mType== Type.Province){
            // The chosen row's id becomes the parent id for the next level's request.
            mItemProvince=mAdapter.getItem(position);
            redirectToActivityCity(mActivity,mItemProvince.id,REQUEST_CODE);
        }else  if(mType== Type.City){
            mItemCity=mAdapter.getItem(position);
            redirectToActivityArea(mActivity,mItemCity.id,REQUEST_CODE);
        }else if(mType== Type.Area){
            mItemArea=mAdapter.getItem(position);
            //选到区县，才能返回上一页
            Intent intent=new Intent();
            // The county goes back in a new Intent, and each parent level adds its own choice to
            // it.
            intent.putExtra(INTENT_AREA,mItemArea);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v==layBack){
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Records the start time so sendHandlerMSGWithDelay can hold the result until the spinner
        // has shown for the minimum time.
        mRefreshStartTime=System.currentTimeMillis();
        getDataFromService();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only while the list sits at its top, so a downward swipe
        // elsewhere scrolls the list instead.
        View firstView = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            swipeAddressChoose.setEnabled(true);
        } else {
            swipeAddressChoose.setEnabled(false);
        }
    }

    //刷新开始后至少经过mDefaultLoadTime毫秒才处理结果
    private static final int MSG_GET_DATA_SUCCESS = 1001,MSG_GET_DATA_FAIL = 1002;
    private int mDefaultLoadTime =1500;
    private long mRefreshStartTime;
    /**
     * Built while the activity is constructed on the main thread, so messages are handled there
     * and may touch the views and adapter.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_GET_DATA_SUCCESS:
                    mAdapter.notifyDataSetChanged(mItems);
                    swipeAddressChoose.setRefreshing(false);
                    break;
                case MSG_GET_DATA_FAIL:
                    ToastUtils.show("加载失败，请稍后重试");
                    swipeAddressChoose.setRefreshing(false);
                    break;
            }
        }
    };
    private void sendHandlerMSGWithDelay(int msgWhat){
        // mRefreshStartTime starts at 0, so the first load, and any reply more than 1500 ms after
        // a refresh began, is sent at once. A reply 400 ms into a refresh waits the remaining 1100
        // ms.
        if((System.currentTimeMillis()-mRefreshStartTime)>mDefaultLoadTime){
            mHandler.sendEmptyMessage(msgWhat);
        }else{
            mHandler.sendEmptyMessageDelayed(msgWhat,
                    mDefaultLoadTime-(System.currentTimeMillis()-mRefreshStartTime));
        }
    }


}
