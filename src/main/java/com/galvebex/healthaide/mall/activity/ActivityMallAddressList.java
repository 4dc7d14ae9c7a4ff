/*
 * Shows the current user's shipping addresses in one of two modes. Edit mode adds a swipe delete
 * menu and long-press delete. CheckOut mode returns the tapped address to the caller as a result.
 * On create the list is filled from a per-user local cache, and each onResume reloads it from the
 * server and rewrites that cache on success. Every load and delete outcome passes through
 * sendHandlerMSGWithDelay into mHandler, which updates the adapter, the refresh spinner and, via
 * checkStatus, which of the list, empty and error views is shown.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.app.Dialog;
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
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.adapter.AdapterMallAddressList;
import com.galvebex.healthaide.mall.entity.ItemAddress;
import com.galvebex.healthaide.widget.swipemenulistview.SwipeMenu;
import com.galvebex.healthaide.widget.swipemenulistview.SwipeMenuCreator;
import com.galvebex.healthaide.widget.swipemenulistview.SwipeMenuItem;
import com.galvebex.healthaide.widget.swipemenulistview.SwipeMenuListView;
import com.hyphenate.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商城地址列表
 */
public class ActivityMallAddressList extends BaseActivity implements
        View.OnClickListener,
        SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
    /**
     * Intent extra keys; INTENT_ITEM carries the picked address back in the CheckOut result.
     */
    private static final String INTENT_TYPE = "intent_type";
    private static final String INTENT_CHOSEN_ID = "intent_chosen_id";
    private static final String INTENT_ITEM = "intent_item";

    /**
     * Message codes handled by mHandler; each load or delete outcome is reported as exactly one of
     * these.
     */
    private static final int MSG_GET_DATA_SUCCESS = 1001;
    private static final int MSG_GET_DATA_FAIL = 1002;
    private static final int MSG_DELETE_ITEM = 1005;
    private static final int MSG_DELETE_FAIL = 1006;

    /**
     * Opens the list in Edit mode with no result; NEW_TASK lets a non-Activity context start it.
     */
    public static void redirectToActivityEdit(Context context) {
        Intent intent = new Intent(context, ActivityMallAddressList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TYPE, Type.Edit);
        context.startActivity(intent);
    }

    /**
     * 跳转到地址列表页面
     *
     * @param chosenId    如果用户已经选择了地址，需要传递进来
     * @param requestCode 请求码
     */
    public static void redirectToActivityCheckout(Activity activity, int chosenId, int requestCode) {
        // Opens the list in CheckOut mode for a result; on a row tap the address comes back under
        // INTENT_ITEM with RESULT_OK.
        Intent intent = new Intent(activity, ActivityMallAddressList.class);
        intent.putExtra(INTENT_TYPE, Type.CheckOut);
        intent.putExtra(INTENT_CHOSEN_ID, chosenId);
        activity.startActivityForResult(intent, requestCode);
    }


    private Activity mActivity;

    private RequestQueue mQueue;
    private View layBack;
    private TextView tvTitle;
    private SwipeRefreshLayout swipeAddress;
    private View layEmpty;
    private View layError;
    private SwipeMenuListView lvAddress;
    private TextView tvAddAddress;

    /**
     * Address rows behind the adapter; a successful load replaces the whole list, while a
     * successful delete removes one entry in place.
     */
    private List<ItemAddress> mItems;
    private AdapterMallAddressList mAdapter;

    private Dialog dialogWait;
    private Dialog dialogDelete;

    /**
     * Read from the launching intent; if the extra is absent this is null, so initView takes the
     * CheckOut title branch without the swipe menu and onItemClick returns nothing.
     */
    private Type mType;

    /**
     * Start time of a user-visible refresh, used to keep the spinner up for at least
     * DELAY_THRESHOLD; it starts at 0, so loads not started by a refresh are delivered at once.
     */
    private long mRefreshStartTime;

    /**
     * Data index (header already subtracted) of the row awaiting deletion; read when building the
     * request and again when the success message removes the row.
     */
    private int mDeletePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_address_list);

        // initVariable must run first because initView reads mType and mAdapter, and initListener
        // needs the views found in initView.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate and on return from the address
        // detail screen, so a newly added address shows up without a manual refresh.
        getDataFromService();
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // -1 is the default when no chosen id was passed, as in Edit mode.
        mAdapter = new AdapterMallAddressList(mActivity, getIntent().getIntExtra(INTENT_CHOSEN_ID, -1));
        mItems = new ArrayList<>();
        mType = (Type) getIntent().getSerializableExtra(INTENT_TYPE);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        swipeAddress = (SwipeRefreshLayout) findViewById(R.id.swipe_mall_address_list);
        swipeAddress.setColorSchemeResources(R.color.mall_base_red);
        layEmpty = findViewById(R.id.lay_mall_address_empty);
        layError = findViewById(R.id.lay_mall_network_error);
        lvAddress = (SwipeMenuListView) findViewById(R.id.lv_mall_address);
        tvAddAddress = (TextView) findViewById(R.id.tv_mall_address_add);

        // Only Edit mode gets the swipe delete menu and the long-press handler, so CheckOut mode
        // has no way to delete.
        if (mType == Type.Edit) {
            initMenuListView();
            tvTitle.setText(R.string.txt_mall_address_list_title_edit);
        } else {
            tvTitle.setText(R.string.txt_mall_address_list_title_checkout);
        }

        // Because a header is added next, positions from the click callbacks include it and are
        // shifted back by getHeaderViewsCount before indexing data.
        lvAddress.setAdapter(mAdapter);
        //列表顶部以ListView Header的方式放置提示图片
        lvAddress.addHeaderView(View.inflate(mActivity, R.layout.view_mall_address_top, null));
    }

    private void initMenuListView() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mActivity);
                deleteItem.setBackground(R.drawable.selector_mall_cart_item_delete);
                // The 73dp width is also the divisor in onSwiping's fade, so the two values must
                // change together.
                deleteItem.setWidth(DensityUtil.dip2px(mActivity, 73));
                deleteItem.setIcon(R.drawable.ic_mall_cart_item_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        lvAddress.setMenuCreator(creator);

        lvAddress.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // Pull-to-refresh is turned off during a horizontal swipe so the drag is not also
                // taken as a refresh gesture.
                swipeAddress.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                swipeAddress.setEnabled(true);
            }

            @Override
            public void onSwiping(int position, int offset) {
                AdapterMallAddressList.Holder holder = mAdapter.getHolder(position);
                if (holder != null) {
                    // Fades the row's edit icon as the menu opens: alpha = 1 - offset/menuWidth,
                    // e.g. a 219 px width (73dp at 3x density) and a 110 px offset give about 0.5,
                    // reaching 0 when the menu is fully open.
                    holder.ivEdit.setAlpha(1 - ((float) (offset) / DensityUtil.dip2px(mActivity, 73)));
                }
            }
        });

        lvAddress.setOnItemLongClickListener(this);
        lvAddress.setOnMenuItemClickListener(this);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        layBack.setOnClickListener(this);
        swipeAddress.setOnRefreshListener(this);
        lvAddress.setOnItemClickListener(this);
        lvAddress.setOnScrollListener(this);
        layError.setOnClickListener(this);
        tvAddAddress.setOnClickListener(this);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        getDataFromCache();
    }

    /**
     * hadData true means a load or delete succeeded, so either the empty view (zero items) or the
     * list is shown. On failure the error page appears only when nothing is listed; if rows are
     * already shown, only a toast appears.
     */
    private void checkStatus(boolean hadData) {
        if (hadData) {
            layError.setVisibility(View.GONE);
            if (mItems.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
                lvAddress.setVisibility(View.GONE);
            } else {
                layEmpty.setVisibility(View.GONE);
                lvAddress.setVisibility(View.VISIBLE);
            }
        } else {
            if (mItems.size() == 0) {
                layEmpty.setVisibility(View.GONE);
                lvAddress.setVisibility(View.GONE);
                layError.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.show(R.string.toast_mall_network_error);
            }
        }
    }

    /**
     * Prefix of the cache key; the current user id is appended so accounts do not share cached
     * addresses.
     */
    private static final String DB_CACHE_MALL_ADDRESS_LIST = "db_cache_mall_address_list";

    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_MALL_ADDRESS_LIST + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
            @Override
            public void getData(String data) {
                // A missing or empty cache leaves the list untouched; the server load started in
                // onResume fills it.
                if (data == null || data.isEmpty()) {
                    return;
                }

                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(data);
                    // cn 0 marks success; any other code or a parse exception is dropped silently
                    // here, since the server load reports failures.
                    if (responseBase.cn == 0) {
                        mItems = ItemAddress.parserList(responseBase.data);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getDataFromService() {
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/address/getList", null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(json);
                    if (responseBase.cn == 0) {
                        mItems = ItemAddress.parserList(responseBase.data);
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);

                        // The raw JSON is cached only after a cn 0 response, so the cache holds
                        // the last good list for this user.
                        DBCacheUtils.saveData(DB_CACHE_MALL_ADDRESS_LIST + SPUtils.getInstance().getCurrentUserId(), json);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on a non-zero cn or a parse exception.
                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }
        });
    }

    private void showDeleteDialog(int position) {
        mDeletePosition = position;
        // The dialog is built once and reused; its confirm path reads mDeletePosition when the
        // delete runs, so setting it before show() targets the latest row.
        if (dialogDelete == null) {
            dialogDelete = DialogUtils.createConfirmDialogWithTitle(
                    mActivity,
                    getString(R.string.txt_mall_address_item_delete_title),
                    getString(R.string.txt_mall_address_item_delete_content),
                    new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            deleteAddressFromService();
                        }
                    }
            );
        }

        dialogDelete.show();
    }

    private void deleteAddressFromService() {
        if (dialogWait == null) {
            dialogWait = DialogUtils.createWaitProgressDialog(mActivity,null);
        }
        dialogWait.show();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The address id is taken from mItems at mDeletePosition at send time.
        params.put("addressId", mItems.get(mDeletePosition).id + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/address/remove", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(json);
                    if (responseBase.cn == 0) {
                        sendHandlerMSGWithDelay(MSG_DELETE_ITEM);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sendHandlerMSGWithDelay(MSG_DELETE_FAIL);
            }

            @Override
            public void onError(VolleyError error) {
                // This error path posts straight to the handler, without the refresh-time delay
                // used elsewhere.
                mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position, which counts the header, to an adapter data index.
        position -= lvAddress.getHeaderViewsCount();

        if (mType == Type.CheckOut) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_ITEM, mAdapter.getItem(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Stamps the refresh start so the spinner stays visible for at least DELAY_THRESHOLD.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService();
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        } else if (v == tvAddAddress) {
            ActivityMallAddressDetail.redirectToActivityCreate(mActivity);
        } else if (v == layError) {
            // The spinner is shown by hand here because this reload was not started by a pull
            // gesture.
            swipeAddress.setRefreshing(true);
            mRefreshStartTime = System.currentTimeMillis();
            getDataFromService();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 长按位置包含Header，需换算成数据位置
        int itemPosition = position - lvAddress.getHeaderViewsCount();
        // A long press on the header gives an index below 0 and is ignored.
        if (itemPosition >= 0) {
            showDeleteDialog(itemPosition);
        }

        // Returning false leaves the long-press event unconsumed.
        return false;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The menu has a single delete item, so index is not checked.
        showDeleteDialog(position);
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * listView 滑动到顶部才能刷新
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The test passes only when firstVisibleItem is 0, so this reads the top child; a null
        // child (empty list) also counts as being at the top.
        View firstView = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 &&
                (firstView == null || firstView.getTop() == 0)) {
            swipeAddress.setEnabled(true);
        } else {
            swipeAddress.setEnabled(false);
        }
    }

    /**
     * Created on the UI thread, so all view updates from load and delete callbacks run here in
     * order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    mAdapter.notifyDataSetChanged(mItems);
                    swipeAddress.setRefreshing(false);
                    checkStatus(true);
                    break;
                case MSG_GET_DATA_FAIL:
                    swipeAddress.setRefreshing(false);
                    checkStatus(false);
                    break;
                case MSG_DELETE_ITEM:
                    ToastUtils.show(R.string.toast_mall_address_item_delete_success);
                    // Removes the row by the saved index only after the server confirmed the
                    // delete.
                    mItems.remove(mDeletePosition);
                    mAdapter.notifyDataSetChanged(mItems);
                    dialogWait.dismiss();
                    checkStatus(true);
                    break;
                case MSG_DELETE_FAIL:
                    ToastUtils.show(R.string.toast_mall_address_item_delete_fail);
                    dialogWait.dismiss();
                    break;
            }
        }
    };

    /**
     * Minimum time in ms from refresh start to delivering its result.
     */
    private static final long DELAY_THRESHOLD = 1500;

    private void sendHandlerMSGWithDelay(int msg) {
        long elapsed = System.currentTimeMillis() - mRefreshStartTime;
        if (elapsed > DELAY_THRESHOLD) {
            mHandler.sendEmptyMessage(msg);
        } else {
            // Example: a refresh starts at t=0 and the response comes at t=400 ms; elapsed 400 is
            // not above 1500, so the message is delayed about 1100 ms and lands near t=1500.
            mHandler.sendEmptyMessageDelayed(msg, DELAY_THRESHOLD - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    /**
     * Chosen by the redirect methods; it decides the title, whether delete is possible, and
     * whether a tap returns a result.
     */
    public enum Type {
        CheckOut,
        Edit
    }
}
