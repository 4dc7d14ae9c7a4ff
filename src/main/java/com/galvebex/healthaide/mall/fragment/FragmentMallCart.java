/*
 * Shows one store's shopping cart and lets the user check items, change quantities, delete items
 * by long press and start checkout. Each server call goes through Volley, and its callback hands
 * the result to mHandler as a message code. For load results, that message is held back so a
 * refresh lasts at least 1.5 s from mRefreshStartTime. mHandler then updates the adapter, the wait
 * dialog and which of the list, empty, error and checkout layouts is visible. Before each reload,
 * the keys of unchecked items are read from the adapter and reapplied to the new list, so items
 * the user unchecked stay unchecked. The adapter reports totals back through onTotalDataChange and
 * quantity edits through onCountChange.
 */
package com.galvebex.healthaide.mall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.activity.ActivityMallAddressDetail;
import com.galvebex.healthaide.mall.activity.ActivityMallCheckout;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;
import com.galvebex.healthaide.mall.adapter.AdapterMallCart;
import com.galvebex.healthaide.mall.entity.ItemCart;
import com.galvebex.healthaide.mall.entity.ItemCheckout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

public class FragmentMallCart extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnClickListener, AdapterMallCart.OnCartItemChangeListener, AdapterView.OnItemLongClickListener {

	/**
	 * Bundle key for the store id, written by getFragment and read in initVariable.
	 */
	private static final String ARGS_STORE_ID = "args_store_id";

    /**
     * Message codes switched on in mHandler. Load results are posted through
     * sendHandlerMSGWithDelay.
     */
    private static final int MSG_GET_DATA_SUCCESS = 1001;
    private static final int MSG_GET_DATA_FAIL = 1002;
    private static final int MSG_DELETE_ITEM = 1005;
    private static final int MSG_DELETE_FAIL = 1006;

    private View mView;
    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterMallCart mAdapter;

    /**
     * Cart list from the last successful load. It is replaced as a whole on each success. Checkout
     * reads the checked items and the store id from it.
     */
    private List<ItemCart> mItems;
    /**
     * Holds keys of the form goodsId&attributeId, for example "12&3". The set is cleared and
     * rebuilt at the start of every load.
     */
    private HashSet<String> mNotCheckedGoodsIds;
    /**
     * Stays 0 until a user refresh sets it, so the first load's result is posted at once: elapsed
     * time since 0 far exceeds 1500 ms.
     */
    private long mRefreshStartTime;

    /**
     * Flipped by the choose-all icon and overwritten with the adapter's value in
     * onTotalDataChange.
     */
    private boolean mIsChosenAll = true;
    private int mStoreId;

    private View layBack;
    private View layEmpty;
    private View layError;
    private View layCheckout;
    private TextView tvTitle;
    private TextView tvCount;
    private TextView tvTotalPrice;
    private TextView tvCheckout;
    private ListView lvCart;
    private ImageView ivChooseAll;
    private SwipeRefreshLayout swipeCart;

    private Dialog dialogWait;
    private Dialog dialogDelete;
    /**
     * Position of the item waiting for delete confirmation. Both the delete request and the
     * MSG_DELETE_ITEM handler read it, so the same value is used from dialog to reply.
     */
    private int mDeletePosition;

    /**
     * The store id goes into the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static FragmentMallCart getFragment(int storeId) {

        FragmentMallCart fragment = new FragmentMallCart();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_STORE_ID, storeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initVariable must run before initView, because initView uses mActivity and mAdapter.
        // bindData runs last, because it shows the dialog and starts the first load.
        mView = inflater.inflate(R.layout.fragment_mall_cart, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onDestroyView() {

        // Drops pending messages, including delayed load results, so they are not handled after
        // the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initVariable() {

        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mAdapter = new AdapterMallCart(mActivity, this);
        mItems = new ArrayList<>();
        mNotCheckedGoodsIds = new HashSet<>();
        // Assumes the fragment was built by getFragment, because getArguments() is used without a
        // null check.
        mStoreId = getArguments().getInt(ARGS_STORE_ID);
    }

    private void initView() {

        layBack = mView.findViewById(R.id.lay_title_back);
        tvTitle = (TextView) mView.findViewById(R.id.tv_title);
        swipeCart = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_mall_cart);
        swipeCart.setColorSchemeResources(R.color.mall_base_red);
        lvCart = (ListView) mView.findViewById(R.id.lv_mall_cart);
        layEmpty = mView.findViewById(R.id.lay_mall_cart_empty);
        layError = mView.findViewById(R.id.lay_mall_network_error);
        layCheckout = mView.findViewById(R.id.lay_mall_cart_checkout);
        ivChooseAll = (ImageView) mView.findViewById(R.id.iv_mall_cart_choose_all);

        tvCount = (TextView) mView.findViewById(R.id.tv_mall_cart_count);
        tvTotalPrice = (TextView) mView.findViewById(R.id.tv_mall_cart_total_price);
        tvCheckout = (TextView) mView.findViewById(R.id.tv_mall_cart_checkout);

        // The wait dialog is created once here and shared by loading, deleting, checkout and
        // quantity changes.
        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, null);

        lvCart.setAdapter(mAdapter);
    }

    private void initListener() {

        layBack.setOnClickListener(this);
        swipeCart.setOnRefreshListener(this);
        lvCart.setOnScrollListener(this);
        lvCart.setOnItemLongClickListener(this);
        ivChooseAll.setOnClickListener(this);
        tvCheckout.setOnClickListener(this);
        layError.setOnClickListener(this);
        layEmpty.setOnClickListener(this);
    }

    private void bindData() {

	    // The title is red when the host is ActivityMallHome and dark grey otherwise.
	    if (mActivity instanceof ActivityMallHome) {
		    tvTitle.setTextColor(getResources().getColor(R.color.mall_base_red));
	    } else {
		    tvTitle.setTextColor(Color.parseColor("#333333"));
	    }

        dialogWait.show();
        getDataFromService();
    }

    /**
     * On success, the list and checkout bar show if there are items, and the empty layout shows if
     * there are none. On failure with no items, only the error layout shows. On failure with items
     * already listed, the list stays and a toast reports the network error.
     */
    private void checkStatus(boolean isSuccess) {

        if (isSuccess) {

            layError.setVisibility(View.GONE);
            if (mItems.size() == 0) {
                layEmpty.setVisibility(View.VISIBLE);
                lvCart.setVisibility(View.GONE);
                layCheckout.setVisibility(View.GONE);
            } else {
                layEmpty.setVisibility(View.GONE);
                lvCart.setVisibility(View.VISIBLE);
                layCheckout.setVisibility(View.VISIBLE);
            }
        } else if (mItems.size() == 0) {

            layEmpty.setVisibility(View.GONE);
            lvCart.setVisibility(View.GONE);
            layError.setVisibility(View.VISIBLE);
            layCheckout.setVisibility(View.GONE);
        } else {

            ToastUtils.show(R.string.toast_mall_network_error);
        }
    }

    /**
     * Called for the first load, pull-to-refresh, retry taps, and after checkout or quantity
     * replies. Any cn other than 0, or a parsing exception, ends in MSG_GET_DATA_FAIL.
     */
    public void getDataFromService() {

        // 获取上次的状态，在获得新列表后，之前没有勾选的商品还是不要勾选
        recordNotCheckedGoodsIds();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("storeId", String.valueOf(mStoreId));

        String url = Constant.ROOT_URL + "shop/cart/getStoreCartList";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {

                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(response);
                    // A cn of 0 marks the reply as successful.
                    if (item.cn == 0) {

                        mItems = ItemCart.parserList(item.data, mStoreId);

                        // 实现将以前没有选择的商品继续显示不选中的状态
                        handlerCheckedGoods(mItems);

                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                        return;
                    }
                } catch (Exception e) {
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

    /**
     * Reads from the adapter, which still holds the previous list at this point. On the first load
     * the adapter is empty, so the set stays empty.
     */
    private void recordNotCheckedGoodsIds() {

        mNotCheckedGoodsIds.clear();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (!mAdapter.getItem(i).isChecked) {
                // Joining goodsId and attributeId tracks the same goods with different attributes
                // as separate entries.
                mNotCheckedGoodsIds.add(mAdapter.getItem(i).goodsId + "&" + mAdapter.getItem(i).attributeId);
            }
        }
    }

    /**
     * Compares every stored key with every item, so a key marks all matching items unchecked. Keys
     * that match no item in the new list are ignored.
     */
    private void handlerCheckedGoods(List<ItemCart> items) {

        for (String idStr : mNotCheckedGoodsIds) {
            for (ItemCart item : items) {
                if ((item.goodsId + "&" + item.attributeId).equals(idStr)) {
                    item.isChecked = false;
                }
            }
        }
     }

    /**
     * The Handler is created without a Looper argument, so it uses the looper of the thread that
     * builds the fragment. The UI is updated there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A message can arrive after the view is destroyed, and the fields below belong to
            // that view.
            if (getView() == null) {
                return;
            }
            switch (msg.what) {

                case MSG_GET_DATA_SUCCESS:

                    // Hands the freshly parsed list to the adapter before the layout state is
                    // chosen.
                    mAdapter.notifyDataSetChanged(mItems);
                    swipeCart.setRefreshing(false);
                    dialogWait.dismiss();
                    checkStatus(true);
                    break;
                case MSG_GET_DATA_FAIL:

                    swipeCart.setRefreshing(false);
                    dialogWait.dismiss();
                    checkStatus(false);
                    break;
                case MSG_DELETE_ITEM:

                    ToastUtils.show(R.string.toast_mall_cart_item_delete_success);
                    // Removes the row locally by mDeletePosition instead of reloading.
                    // checkStatus(true) then picks the layout from mItems.
                    mAdapter.removeItem(mDeletePosition);
                    dialogWait.dismiss();
                    checkStatus(true);
                    break;
                case MSG_DELETE_FAIL:

                    ToastUtils.show(R.string.toast_mall_cart_item_delete_fail);
                    dialogWait.dismiss();
                    break;
            }
        }
    };

    /**
     * The dialog is built only on the first long press and reused after that. Its confirm callback
     * reads mDeletePosition when pressed, so it always acts on the latest position.
     */
    private void showDeleteDialog(int position) {

        mDeletePosition = position;
        if (dialogDelete == null) {

            dialogDelete = DialogUtils.createConfirmDialogWithTitle(mActivity, getString(R.string.txt_mall_cart_item_delete_title),
                    getString(R.string.txt_mall_cart_item_delete_content), new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            deleteCartGoodsFromService();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }

        dialogDelete.show();
    }


    /**
     * Deletes a single item, sending its cartId under the name cartIdList.
     */
    private void deleteCartGoodsFromService() {

        if (dialogWait == null) {
            dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, null);
        }
        dialogWait.show();


        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("cartIdList", mAdapter.getItem(mDeletePosition).cartId + "");

        String url = Constant.ROOT_URL + "shop/cart/remove";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String response) {

                try {
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(response);
                    if (item.cn == 0) {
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
                // Network errors are posted at once, not through the delay.
                mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
            }
        });
    }

    /**
     * Reads the store id from mItems.get(0), so it needs a non-empty list. checkStatus hides the
     * checkout bar when the list is empty.
     */
    private void getCheckoutDataFromService() {

        dialogWait.show();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();

        int storeId = mItems.get(0).storeId;
        params.put("storeId", storeId + "");
        params.put("type", "cart");

        // Builds a comma-ended list of checked cart ids: with ids 5 and 9 checked it sends "5,9,".
        // With nothing checked it sends an empty string.
        String goodsIds = "";
        for (ItemCart item : mItems) {
            if (item.isChecked) {
                goodsIds += item.cartId + ",";
            }
        }
        params.put("cartIdList", goodsIds);

        String url = Constant.ROOT_URL + "shop/buy/stepOne";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String response) {

                try {
                    dialogWait.dismiss();
                    ItemResponseBase item = ItemResponseBase.parserBaseResponse(response);

                    if (item.cn == 0) {

                        // The store id is passed to the parser and then assigned again from the
                        // same first item.
                        ItemCheckout checkout = ItemCheckout.parser(item.data, mItems.get(0).storeId);
                        checkout.storeId = mItems.get(0).storeId;
                        // Only checked items are passed on to the address or checkout screen.
                        List<ItemCart> list = new ArrayList<>();
                        for (ItemCart cart : mItems) {
                            if (cart.isChecked) {
                                list.add(cart);
                            }
                        }
                        checkout.goodsItems.addAll(list);

                        if (checkout.addressId == 0) {// 还没收货地址，就跳转到收货地址创建页面
                            ActivityMallAddressDetail.redirectToActivityCreateForCheckoutFromCart(mActivity, checkout);
                        } else {
                            ActivityMallCheckout.redirectToActivityCart(mActivity, checkout);
                        }
                    } else {

                        // 不满足条件提示错误原因，并且刷新一下列表
                        ToastUtils.show(item.message);
                        // The server refused checkout, so the cart is reloaded to show its current
                        // state.
                        getDataFromService();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // A parsing exception goes through the same failure path as a failed load.
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v == layBack) {

            mActivity.finish();
        } else if (v == ivChooseAll) {

            // Flips the flag and pushes it to the adapter.
            mIsChosenAll = !mIsChosenAll;
            mAdapter.setChooseAll(mIsChosenAll);
        } else if (v == tvCheckout) {

            getCheckoutDataFromService();
        } else if (v == layError || v == layEmpty) {
            // A tap on the error or empty layout retries the load. It shows the spinner and resets
            // the start time so the result is held to the minimum duration.
            swipeCart.setRefreshing(true);
            mRefreshStartTime = System.currentTimeMillis();
            getDataFromService();
        }
    }

    @Override
    public void onRefresh() {

        // Resets the start time so the delay counts from this pull.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService();
    }

    @Override
    public void onTotalDataChange(final int goodsCount, int itemCount, double totalPrice, boolean isChosenAll) {

        // The adapter's value replaces the local flag, so checking or unchecking single items
        // keeps the choose-all icon correct.
        mIsChosenAll = isChosenAll;
        ivChooseAll.setImageResource(isChosenAll ? R.drawable.ic_mall_cart_item_checked : R.drawable.ic_mall_cart_item_not_checked);

        // "#.##" keeps up to two decimals and drops trailing zeros: 12.0 shows "￥12", 12.5 shows
        // "￥12.5" and 3.456 shows "￥3.46".
        String txtTotalPrice = String.format("￥%s", new DecimalFormat("#.##").format(totalPrice));
        tvTotalPrice.setText(txtTotalPrice);
        tvCount.setText("全选(" + " " + itemCount + " )");

        // Checkout can be tapped only while at least one item counts as chosen.
        tvCheckout.setEnabled(itemCount > 0);

        // Inside ActivityMallHome, the goods count is saved for this store and the activity's cart
        // count is refreshed.
        if (mActivity instanceof ActivityMallHome) {
            ItemCart.saveCartGoodsCount(goodsCount, mStoreId);
            ((ActivityMallHome) mActivity).refreshCartCount();
        }
    }

    @Override
    public void onCountChange(int position) {

        dialogWait.show();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        ItemCart item = mAdapter.getItem(position);
        params.put("cartId", item.cartId + "");
        params.put("num", item.goodsCount + "");

        String url = Constant.ROOT_URL + "shop/cart/changeNum";
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String response) {

                dialogWait.dismiss();
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // The server rejected the new quantity, so the local count is restored and the
                    // server's message is shown.
                    if (base.cn != 0) {
                        mAdapter.reverseLastCount();
                        ToastUtils.show(base.message);
                    }
                    // Reloads after both accepted and rejected changes, so totals and prices come
                    // from the server.
                    getDataFromService();
                } catch (JSONException e) {
                    // A parsing failure undoes the count but does not reload.
                    e.printStackTrace();
                    ToastUtils.show("数量修改失败");
                    mAdapter.reverseLastCount();
                }
            }

            @Override
            public void onError(VolleyError error) {

                dialogWait.dismiss();
                ToastUtils.show("数量修改失败");
                mAdapter.reverseLastCount();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false reports the long click as not consumed.
        showDeleteDialog(position);
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Pull-to-refresh is enabled only when the first row is at the top: the first visible
        // position is 0, and either no child is laid out or the row's top equals the list's top
        // padding. Otherwise it is disabled, so a scroll up the list is not taken as a refresh.
        if (null != swipeCart) {
            View view = absListView.getChildAt(firstVisibleItem);
            if (firstVisibleItem == 0 && (view == null || view.getTop() == lvCart.getPaddingTop())) {
                swipeCart.setEnabled(true);
            } else {
                swipeCart.setEnabled(false);
            }
        }
    }

    /**
     * 获取数据完后延时更改刷新状态及更新列表，让用户有滑动效果反馈
     *
     * @param msg 更改的状态标记
     */
    private void sendHandlerMSGWithDelay(int msg) {

        // 获取数据完后延时更改刷新状态及更新列表，让用户有滑动效果反馈
        long elapsed = System.currentTimeMillis() - mRefreshStartTime;
        // Minimum time from refresh start to showing the result. If the reply comes 400 ms after
        // the start, it is posted after a further 1100 ms. If it comes 2000 ms after the start, it
        // is posted at once.
        long totalTime = 1500;
        if (elapsed > totalTime) {
            mHandler.sendEmptyMessage(msg);
        } else {
            // Elapsed time is measured again here, so a little more time may have passed than in
            // the check above.
            mHandler.sendEmptyMessageDelayed(msg, totalTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
}
