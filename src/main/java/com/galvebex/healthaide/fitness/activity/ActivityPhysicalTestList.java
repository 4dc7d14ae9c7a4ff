/*
 * Shows a member's list of body-composition test records, with a header that summarizes one
 * record, using a per-club, per-member database cache and a paged server list request. On create,
 * the cached response is parsed and shown. Each resume and each swipe refresh fetches the first
 * page again, and the list footer asks for the next page starting at the adapter's current count.
 * Cache and network callbacks only store parsed results in mItem and mItems and post a message to
 * mHandler, which then updates the spinner, adapter, footer and header. Tapping a row or the add
 * area opens the detail screen, and a long press deletes a record on the server after
 * confirmation.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterPhysicalTestList;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemPhysicalTestData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 体成测量
 */
public class ActivityPhysicalTestList extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        FooterListView.OnLoadMoreListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Extra key for the member id: redirectToActivity writes it and initVariable reads it,
     * defaulting to 0.
     */
    private static final String INTENT_VIP_USER_ID = "intent_vip_user_id";

    private SwipeRefreshLayout swipePhysicalTest;
    private FooterListView lvPhysicalTest;
    private View layBack;
    private View layAdd;
    private Dialog dialogWait;

    //header views
    private TextView tvHeightValue;
    private TextView tvWeightValue;
    private TextView tvBMIValue;
    private TextView tvBMIUnit;
    private TextView tvBMIStatus;
    private TextView tvFatValue;
    private TextView tvFatUnit;
    private TextView tvFatStatus;

    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterPhysicalTestList mAdapter;
    private List<ItemPhysicalTestData> mItems;
    private ItemPhysicalTestData mItem;
    private int mVipUserId;
    /**
     * Prefix only; the real key appends the current club id, a space and the member id, so each
     * club and member pair has its own cache entry, e.g. club 7 and member 42 give
     * "physical_test_list_cache7 42".
     */
    private final String DB_CACHE_KEY = "physical_test_list_cache";
    /**
     * Message codes dispatched by mHandler; they must stay distinct so the switch can tell
     * first-page, load-more, failure and spinner messages apart.
     */
    private final int MSG_GET_DATA_SUCCESS = 1001;
    private final int MSG_GET_DATA_FAIL = 1002;
    private final int MSG_GET_MORE_DATA_SUCCESS = 1003;
    private final int MSG_GET_MORE_DATA_FAIL = 1004;
    private final int MSG_SHOW_SWIPE = 1005;
    /**
     * Start time of the current request; sendHandlerMSGWithDelay measures from it to keep the
     * spinner visible for at least 1500 ms.
     */
    private long mRefreshStartTime;
    /**
     * Page size sent as the limit parameter; half of it is also the threshold the load-more
     * handler uses to decide whether more pages exist.
     */
    private int mDefaultLoadCount = 30;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
     */
    public static void redirectToActivity(Context context, int vipUserId) {
        Intent intent = new Intent(context, ActivityPhysicalTestList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_VIP_USER_ID, vipUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_test_list);
        // Order matters: initVariable creates the adapter and reads the member id that later steps
        // use, and initListener needs the views that initView finds.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so returning from the detail screen reloads
        // the first page.
        getDataFromService(false);
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mAdapter = new AdapterPhysicalTestList(mActivity);
        // 0 means no member id was passed; getDataFromService then leaves out the vipUserId
        // parameter.
        mVipUserId = getIntent().getIntExtra(INTENT_VIP_USER_ID, 0);
        mItems = new ArrayList<>();
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        swipePhysicalTest = (SwipeRefreshLayout) findViewById(R.id.swipe_physical_test);
        swipePhysicalTest.setColorSchemeResources(R.color.refresh);
        lvPhysicalTest = (FooterListView) findViewById(R.id.lv_physical_test);
        lvPhysicalTest.initVariable(mDefaultLoadCount, 3, this, swipePhysicalTest);
        // Created once and reused by every delete request.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
        initHeader();
    }

    private void initHeader() {
        View view = LayoutInflater.from(mActivity)
                .inflate(R.layout.header_physical_test_list, null);
        tvHeightValue = (TextView) view.findViewById(R.id.tv_physical_test_height_value);
        tvWeightValue = (TextView) view.findViewById(R.id.tv_physical_test_weight_value);
        tvBMIValue = (TextView) view.findViewById(R.id.tv_physical_test_bmi_value);
        tvBMIUnit = (TextView) view.findViewById(R.id.tv_physical_test_bmi_unit);
        tvBMIStatus = (TextView) view.findViewById(R.id.tv_physical_test_bmi_status);
        tvFatValue = (TextView) view.findViewById(R.id.tv_physical_test_physical_fat_value);
        tvFatUnit = (TextView) view.findViewById(R.id.tv_physical_test_physical_fat_unit);
        tvFatStatus = (TextView) view.findViewById(R.id.tv_physical_test_physical_fat_status);
        layAdd = view.findViewById(R.id.lay_physical_test_add);

        // The header becomes list position 0, so both click handlers subtract getHeaderViewsCount
        // before indexing the adapter.
        lvPhysicalTest.addHeaderView(view);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layAdd.setOnClickListener(this);
        lvPhysicalTest.setOnItemClickListener(this);
        lvPhysicalTest.setOnItemLongClickListener(this);
        swipePhysicalTest.setOnRefreshListener(this);
    }

    private void bindData() {
        lvPhysicalTest.setAdapter(mAdapter);
        getDataFromCache();
    }

    /**
     * Fills the header from mItem, which is parsed from the same response as the list; it returns
     * early until a cache or network reply has set mItem.
     */
    private void refreshHeader() {
        if (mItem == null) {
            return;
        }
        // "#.##" keeps at most two decimals and drops trailing zeros: 170.50 shows as "170.5" and
        // 65.0 as "65".
        tvHeightValue.setText(new DecimalFormat("#.##").format(mItem.height));
        tvWeightValue.setText(new DecimalFormat("#.##").format(mItem.weight));
        tvBMIValue.setText(new DecimalFormat("#.##").format(mItem.bmi));
        tvFatValue.setText(new DecimalFormat("#.##").format(mItem.physicalFat));

        // Status 1 gives the low label and color, anything above 2 gives the high label and color,
        // and every other value gets the neutral color, where 0 shows plain "BMI" and the rest,
        // including 2, show the normal label.
        if (mItem.bmiStatus == 1) {
            tvBMIValue.setTextColor(Color.parseColor("#1b91f8"));
            tvBMIUnit.setTextColor(Color.parseColor("#1b91f8"));
            tvBMIStatus.setText("BMI 偏低");
        } else if (mItem.bmiStatus > 2) {
            tvBMIValue.setTextColor(Color.parseColor("#f03e00"));
            tvBMIUnit.setTextColor(Color.parseColor("#f03e00"));
            tvBMIStatus.setText("BMI 偏高");
        } else {
            tvBMIValue.setTextColor(Color.parseColor("#2c2c2c"));
            tvBMIUnit.setTextColor(Color.parseColor("#2c2c2c"));

            if (mItem.bmiStatus == 0) {
                tvBMIStatus.setText("BMI");
            } else {
                tvBMIStatus.setText("BMI 正常");
            }
        }
        // Same status mapping as BMI, applied to body fat.
        if (mItem.physicalFatStatus == 1) {
            tvFatValue.setTextColor(Color.parseColor("#1b91f8"));
            tvFatUnit.setTextColor(Color.parseColor("#1b91f8"));
            tvFatStatus.setText("体脂 偏低");
        } else if (mItem.physicalFatStatus > 2) {
            tvFatValue.setTextColor(Color.parseColor("#f03e00"));
            tvFatUnit.setTextColor(Color.parseColor("#f03e00"));
            tvFatStatus.setText("体脂 偏高");
        } else {
            tvFatValue.setTextColor(Color.parseColor("#2c2c2c"));
            tvFatUnit.setTextColor(Color.parseColor("#2c2c2c"));
            if (mItem.physicalFatStatus == 0) {
                tvFatStatus.setText("体脂");
            } else {
                tvFatStatus.setText("体脂 正常");
            }
        }
    }

    /**
     * Reads the raw response that getDataFromService caches under the same key. Null or empty data
     * is skipped, and parse errors are only logged, so the list stays empty until the network
     * reply arrives.
     */
    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_KEY + SPUtils.getInstance().getCurrentClubId() + " "
                + mVipUserId, new GetDbData() {
            @Override
            public void getData(String data) {
                if (data != null && !data.isEmpty()) {
                    try {
                        ItemResponseBase res = ItemResponseBase.parserBaseResponse(data);
                        mItem = ItemPhysicalTestData.parserSingle(res.data);
                        mItems = ItemPhysicalTestData.parserList(res.data);
                        // Sent without an obj, so the handler keeps the mItems assigned just
                        // above.
                        mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A refresh requests offset 0, and a load-more requests from the adapter's count, e.g. with 30
     * rows shown it sends start=30 and limit=30.
     */
    private void getDataFromService(final boolean isLoadMore) {
        // Shows the spinner itself only when nothing is listed yet; a swipe gesture already shows
        // it.
        if (mItems.size() == 0) {
            mHandler.sendEmptyMessage(MSG_SHOW_SWIPE);
        }
        mRefreshStartTime = System.currentTimeMillis();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (!isLoadMore){
            params.put("start", "0");
        }else {
            params.put("start", String.valueOf(mAdapter.getCount()));
        }
        params.put("limit", String.valueOf(mDefaultLoadCount));
        if (mVipUserId != 0) {
            params.put("vipUserId", String.valueOf(mVipUserId));
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/physicalRecord/get-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            ItemResponseBase res = ItemResponseBase.parserBaseResponse(result);
                            // Only code 0 is treated as success; any other code takes the failure
                            // path below.
                            if (res.cn == 0) {
                                mItem = ItemPhysicalTestData.parserSingle(res.data);
                                mItems = ItemPhysicalTestData.parserList(res.data);
                                // Only first-page replies are cached, so the cache always holds a
                                // first-page response that getDataFromCache can show.
                                if (isLoadMore){
                                    sendHandlerMSGWithDelay(MSG_GET_MORE_DATA_SUCCESS);
                                }else {
                                    sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                                    //cache this request
                                    DBCacheUtils.saveData(DB_CACHE_KEY +
                                            SPUtils.getInstance().getCurrentClubId() + " " + mVipUserId, result);
                                }
                            } else {
                                // Picks the failure message for the request kind: load-more
                                // failures mark the footer as errored, while first-page failures
                                // show a toast.
                                sendHandlerMSGWithDelay(isLoadMore?MSG_GET_MORE_DATA_FAIL:MSG_GET_DATA_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendHandlerMSGWithDelay(isLoadMore?MSG_GET_MORE_DATA_FAIL:MSG_GET_DATA_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        sendHandlerMSGWithDelay(isLoadMore?MSG_GET_MORE_DATA_FAIL:MSG_GET_DATA_FAIL);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        } else if (v == layAdd) {
            ActivityPhysicalTestDetail.redirectToActivityCreate(mActivity, mVipUserId);
        }
    }

    @Override
    public void onRefresh() {
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the header gives a negative index and the footer gives one past the end; both
        // are ignored by the range check.
        position -= lvPhysicalTest.getHeaderViewsCount();
        if (position <0 || position >= mAdapter.getCount()) {
            return;
        }
        ItemPhysicalTestData item = mAdapter.getItem(position);
        ActivityPhysicalTestDetail.redirectToActivityEdit(mActivity, item, mVipUserId);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        position -= lvPhysicalTest.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return false;
        }
        // Passes the record's id, not its list position, so the server deletes that record.
        final int _id = mAdapter.getItem(position).id;
        showDeleteDialog(_id);
        return true;
    }

    private void showDeleteDialog(final int id){
        DialogUtils.createConfirmDialogWithTitle(mActivity, "删除体测数据", "确定要删除这条数据吗?", new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                deleteItemToService(id);
            }
            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * The wait dialog is dismissed in both callbacks. The server message is toasted whatever the
     * code, but the row is removed locally only when cn is 0. Only JSONException is caught here.
     */
    private void deleteItemToService(final int id){
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("id", String.valueOf(id));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/physical-record/delete-one", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        dialogWait.dismiss();
                        try {
                            ItemResponseBase res = ItemResponseBase.parserBaseResponse(result);
                            ToastUtils.show(res.message);
                            if (res.cn == 0){
                                mAdapter.deleteItemById(id);
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dialogWait.dismiss();
                        ToastUtils.show(R.string.toast_network_error);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // Only the ERROR status reacts, setting the footer back to its loading state.
        if (status == FooterListView.FooterStatus.ERROR){
            lvPhysicalTest.setFooterLoading();
        }
    }

    /**
     * Posts msg with the current mItems as obj and delays it so at least 1500 ms pass from
     * mRefreshStartTime. For example, a reply after 400 ms waits 1100 ms more, and one after 1600
     * ms is posted at once.
     */
    private void sendHandlerMSGWithDelay(int msg){
        if ((System.currentTimeMillis()-mRefreshStartTime) > 1500){
            mHandler.sendMessage(mHandler.obtainMessage(msg, mItems));
        }else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, mItems),1500-(System.currentTimeMillis()-mRefreshStartTime));
        }

    }


    /**
     * Built without a Looper argument, so it is bound to the thread that creates the activity, the
     * main thread, and all view updates happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj is null when sent from the cache path, so the list parsed there is kept.
                case MSG_GET_DATA_SUCCESS:
                    if (msg.obj != null) {
                        mItems = (List<ItemPhysicalTestData>) msg.obj;
                    }
                    swipePhysicalTest.setRefreshing(false);
                    // Replaces the adapter contents with the first page, then redraws the header
                    // from mItem.
                    mAdapter.notifyDataSetChanged(mItems);
                    refreshHeader();
                    break;
                case MSG_GET_DATA_FAIL:
                    ToastUtils.show("加载失败，请稍后重试");
                    swipePhysicalTest.setRefreshing(false);
                    break;
                case MSG_GET_MORE_DATA_SUCCESS:
                    mItems = (List<ItemPhysicalTestData>) msg.obj;
                    swipePhysicalTest.setRefreshing(false);
                    // More pages are assumed when this page returned over 15 items (30/2 in
                    // integer division): 20 items enable loading more, and 15 do not.
                    lvPhysicalTest.setHasMore( mItems.size() > (mDefaultLoadCount/2) );
                    // Appends this page to the rows the adapter already holds.
                    mAdapter.notifyDataSetChangedMore(mItems);
                    break;
                case MSG_GET_MORE_DATA_FAIL:
                    swipePhysicalTest.setRefreshing(false);
                    // Marks the footer as errored; tapping it then reaches onClickFooter with the
                    // ERROR status.
                    lvPhysicalTest.setLoadError();
                    break;
                case MSG_SHOW_SWIPE:
                    swipePhysicalTest.setRefreshing(true);
                    break;
            }
        }
    };
}
