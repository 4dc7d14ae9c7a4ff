/*
 * Shows one shop order, fetched from the server and optionally pre-filled from an order passed in
 * the launch intent, and lets the user act on it according to its status. onCreate runs
 * initVariable, initView, initListener and bindData in that order, so views exist before listeners
 * attach and before any data is drawn. Each successful server reply stores the parsed order in
 * mItem and calls refreshView, whose refresh methods each read mItem and redraw one section of the
 * screen. Clicks go through a single onClick that compares the source view against the stored
 * fields. One onDismiss overload cancels tagged requests and the other hides the popup backdrop.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.entity.ItemCart;
import com.galvebex.healthaide.mall.entity.ItemOrder;
import com.galvebex.healthaide.mall.entity.ItemPay;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 订单详情
 */
public class ActivityMallOrderDetail extends BaseActivity implements
        View.OnClickListener, DialogInterface.OnDismissListener,
        SwipeRefreshLayout.OnRefreshListener, PopupWindow.OnDismissListener {

    private Activity mActivity;

    private View layBack;//返回按钮
    private SwipeRefreshLayout swipeOrder;//刷新控件
    private View layMenu;//标题栏菜单按钮
    private View layMenuBg;//弹出菜单背景
    private TextView tvStatus;//订单状态
    private TextView tvStatusDetail;//订单状态描述
    private TextView tvRefundStatus;//退款状态
    private TextView tvRefundAmount;//退款金额
    private View layButtons;//按钮列表父控件
    private View btnPay;//付款按钮
    private View btnShipping;//查看物流按钮
    private View btnFinish;//确认收货按钮
    private View layRefund;//退款信息布局
    private View btnContactService;//联系商家
    private TextView tvAddressName;//地址-收件人
    private TextView tvAddressPhone;//地址-电话
    private TextView tvAddress;//地址-详细地址
    private TextView tvStoreName;//店铺名称
    private LinearLayout layCart;//购物车布局
    private TextView tvGoodsPrice;//商品总价
    private TextView tvShippingFee;//运费
    private TextView tvTotalPrice;//总价
    private View layCustomerMsg;//买家留言布局
    private TextView tvCustomerMsg;//买家留言
    private TextView tvOrderId;//订单编号
    private TextView tvCreateTime;//创建时间
    private TextView tvPayType;//支付类型
    private TextView tvPaySn;//支付单号
    private TextView tvPayTime;//支付时间
    private TextView tvShippingTime;//发货时间
    private TextView tvFinishTime;//完成时间
    /**
     * Wait dialog shown during loads and actions; it is created with this activity as its second
     * argument, and onDismiss(DialogInterface) cancels requests carrying VOLLEY_TAG.
     */
    private Dialog dialogWait;
    private RequestQueue mQueue;
    /**
     * Only the action posts in handleButtonClick carry this tag, so cancelling it leaves getOne
     * loads untouched.
     */
    private final String VOLLEY_TAG = "volley_tag_order_detail";
    private PopupWindow pwMenu;//标题栏右侧弹出菜单
    private TextView tvMenuTop;//弹出菜单上面的按钮
    private TextView tvMenuBottom;//弹出菜单下面的按钮
    private static final String INTENT_ORDER_ITEM = "intent_order_item";
    private static final String INTENT_ORDER_ID = "intent_order_id";
    /**
     * The order being shown; null until the first server reply when the screen was opened by ID,
     * and replaced as a whole by each successful reload.
     */
    private ItemOrder mItem;
    /**
     * Kept apart from mItem so the first request can be sent before any order object exists; stays
     * 0 when neither extra was supplied.
     */
    private int mOrderId;//订单ID

    /**
     * Opens the screen with an order already in hand, so it can be drawn at once while a fresh
     * copy loads; FLAG_ACTIVITY_NEW_TASK allows the launch from a context that is not an Activity.
     */
    public static void redirectToActivity(Context context, ItemOrder item) {
        Intent intent = new Intent(context, ActivityMallOrderDetail.class);
        intent.putExtra(INTENT_ORDER_ITEM, item);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the screen from an order ID alone; the sections stay unfilled behind the wait dialog
     * until getOne answers.
     */
    public static void redirectToActivity(Context context, int orderId) {
        Intent intent = new Intent(context, ActivityMallOrderDetail.class);
        intent.putExtra(INTENT_ORDER_ID, orderId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_order_detail);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // A missing extra yields null here, and the ID extra is used instead; the cast holds only
        // if the sender stored an ItemOrder under this key.
        mItem = (ItemOrder) getIntent().getSerializableExtra(INTENT_ORDER_ITEM);
        if (mItem == null) {
            mOrderId = getIntent().getIntExtra(INTENT_ORDER_ID, 0);
        } else {
            mOrderId = mItem.orderId;
        }
    }

    /**
     * 初始化整个布局
     */
    private void initView() {
        //获取按钮
        layBack = findViewById(R.id.lay_title_back);
        layMenu = findViewById(R.id.lay_title_right);
        layMenuBg = findViewById(R.id.lay_mall_order_detail_popupwindow_bg);

        //刷新控件
        swipeOrder = (SwipeRefreshLayout) findViewById(R.id.swipe_mall_order_detail);
        swipeOrder.setColorSchemeResources(R.color.mall_base_red);

        //按钮控件
        tvStatus = (TextView) findViewById(R.id.tv_mall_order_status);
        tvStatusDetail = (TextView) findViewById(R.id.tv_mall_order_status_detail);
        layButtons = findViewById(R.id.lay_mall_order_buttons);
        btnPay = findViewById(R.id.tv_mall_order_button_pay);
        btnShipping = findViewById(R.id.tv_mall_order_button_shipping);
        btnFinish = findViewById(R.id.tv_mall_order_button_confirm);
        layRefund = findViewById(R.id.lay_mall_order_detail_refund);
        tvRefundStatus = (TextView) findViewById(R.id.tv_mall_order_detail_refund_status);
        tvRefundAmount = (TextView) findViewById(R.id.tv_mall_order_detail_refund_amount);

        //地址控件
        tvAddressName = (TextView) findViewById(R.id.tv_mall_order_address_name);
        tvAddressPhone = (TextView) findViewById(R.id.tv_mall_order_address_phone);
        tvAddress = (TextView) findViewById(R.id.tv_mall_order_address);

        //购物车控件
        tvStoreName = (TextView) findViewById(R.id.tv_mall_order_store_name);
        layCart = (LinearLayout) findViewById(R.id.lay_mall_order_cart);
        btnContactService = findViewById(R.id.lay_mall_order_contact_service);

        //价格控件
        tvGoodsPrice = (TextView) findViewById(R.id.tv_mall_order_goods_price);
        tvShippingFee = (TextView) findViewById(R.id.tv_mall_order_shipping_fee);
        tvTotalPrice = (TextView) findViewById(R.id.tv_mall_order_total_price);

        //买家留言控件
        layCustomerMsg = findViewById(R.id.lay_mall_order_customer_msg);
        tvCustomerMsg = (TextView) findViewById(R.id.tv_mall_order_customer_msg);

        //订单信息控件
        tvOrderId = (TextView) findViewById(R.id.tv_mall_order_order_id);
        tvCreateTime = (TextView) findViewById(R.id.tv_mall_order_create_time);
        tvPayType = (TextView) findViewById(R.id.tv_mall_order_pay_type);
        tvPaySn = (TextView) findViewById(R.id.tv_mall_order_pay_sn);
        tvPayTime = (TextView) findViewById(R.id.tv_mall_order_pay_time);
        tvShippingTime = (TextView) findViewById(R.id.tv_mall_order_shipping_time);
        tvFinishTime = (TextView) findViewById(R.id.tv_mall_order_finish_time);

        //dialog
        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, this);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        // The menu items are wired later, in refreshMenu, once the popup exists; all of these
        // share the same onClick.
        swipeOrder.setOnRefreshListener(this);
        layBack.setOnClickListener(this);
        layMenu.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnShipping.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        layRefund.setOnClickListener(this);
        btnContactService.setOnClickListener(this);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        //如果通过意图传过来的订单数据，直接显示
        if (mItem != null) {
            // Drawing the passed-in order first avoids a blank screen; the request below still
            // runs so status and timestamps match the server.
            refreshView();
        }
        //从服务器请求数据
        getDataFromService(true);
    }

    /**
     * Loads the order by mOrderId and redraws on success. The wait dialog appears only when asked
     * for and no order is displayed yet, so pull-to-refresh and post-action reloads stay silent.
     * Example: opened by ID, bindData passes true with mItem null, so the dialog shows; opened
     * with an item, it does not.
     */
    private void getDataFromService(boolean showWait) {
        if (showWait && mItem == null) {
            dialogWait.show();
        }
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("orderId", String.valueOf(mOrderId));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/order/getOne", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                // Both the dialog and the swipe spinner are reset on every outcome, whichever of
                // the two started the load.
                dialogWait.dismiss();
                swipeOrder.setRefreshing(false);
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(result);
                    // A cn of 0 is treated as success; any other value shows the server message
                    // and leaves the current display unchanged.
                    if (response.cn == 0) {
                        mItem = ItemOrder.parserSingle(response.data.getJSONObject("order"));
                        refreshView();
                    } else {
                        ToastUtils.show(response.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body or a missing "order" key lands here, also keeping the
                    // previous display.
                    ToastUtils.show(R.string.toast_mall_order_get_data_fail);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                swipeOrder.setRefreshing(false);
                ToastUtils.show(R.string.toast_mall_order_get_data_fail);
            }
        });
    }

    /**
     * Every section reads mItem, so this must only run once mItem is non-null.
     */
    private void refreshView() {//刷新UI
        //标题栏菜单
        refreshMenu();
        //订单状态
        refreshStatus();
        //退款信息
        refreshRefund();
        //收货地址
        refreshAddress();
        //购物车
        refreshCart();
        //底部的价格信息
        refreshPrice();
        //细节
        refreshDetail();
    }

    //标题栏菜单
    private void refreshMenu() {
        // Canceled orders get no title menu at all; every other status shows it.
        if (mItem.status != ItemOrder.STATUS_CANCELED) {
            layMenu.setVisibility(View.VISIBLE);
            // The popup is inflated once and reused across reloads, so its listeners are attached
            // only when it is first created.
            if (pwMenu == null) {
                View v = View.inflate(mActivity, R.layout.popupwindow_mall_order_tittle_menu, null);
                pwMenu = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A non-null background together with outside touch lets a tap outside close the
                // popup, which then fires onDismiss() to hide the backdrop.
                pwMenu.setBackgroundDrawable(new ColorDrawable(0));
                pwMenu.setOutsideTouchable(true);
                pwMenu.setOnDismissListener(this);
                tvMenuTop = (TextView) v.findViewById(R.id.tv_mall_order_title_menu_top);
                tvMenuBottom = (TextView) v.findViewById(R.id.tv_mall_order_title_menu_bottom);
                tvMenuTop.setOnClickListener(this);
                tvMenuBottom.setOnClickListener(this);
            }
            tvMenuTop.setText(R.string.txt_mall_order_menu_go_to_store);
            // The bottom entry reads cancel for unpaid orders and refund for paid, shipping or
            // finished ones; onClick checks status and refundId again to pick the destination. A
            // status not listed keeps whatever text the entry had before.
            switch (mItem.status) {
                case ItemOrder.STATUS_PAYING:
                    tvMenuBottom.setText(R.string.txt_mall_order_menu_cancel_order);
                    break;
                case ItemOrder.STATUS_PRE_SHIPPING:
                case ItemOrder.STATUS_SHIPPING:
                case ItemOrder.STATUS_FINISHED:
                    tvMenuBottom.setText(R.string.txt_mall_order_menu_refund);
                    break;
            }
        } else {
            layMenu.setVisibility(View.GONE);
        }
    }

    //订单状态
    private void refreshStatus() {
        // Each status sets its own text, colour and button visibility; a status outside these five
        // leaves the previous values in place.
        switch (mItem.status) {
            case ItemOrder.STATUS_PAYING://待付款
                tvStatus.setTextColor(getResources().getColor(R.color.mall_base_red));
                tvStatus.setText(R.string.txt_mall_order_status_paying);
                tvStatusDetail.setText(R.string.txt_mall_order_status_paying_detail);
                layButtons.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.VISIBLE);
                btnShipping.setVisibility(View.GONE);
                btnFinish.setVisibility(View.GONE);
                break;
            case ItemOrder.STATUS_PRE_SHIPPING://待发货
                tvStatus.setTextColor(getResources().getColor(R.color.mall_base_red));
                // Time since payment, taking payTime to be in the same epoch milliseconds as the
                // system clock.
                long time = System.currentTimeMillis() - mItem.payTime;
                String s;//已经付款  时间
                // Picks the largest unit strictly exceeded and truncates. Example: 26 hours is
                // 93,600,000 ms, and 93,600,000 / 86,400,000 = 1 gives "1天"; 90 minutes gives
                // 5,400,000 / 3,600,000 = 1, "1小时"; exactly 24 hours is not greater than a day and
                // shows "24小时"; 40 seconds shows "1分钟".
                if (time > 86400000L) {
                    s = (time / 86400000L) + "天";
                } else if (time > 3600000L) {
                    s = (time / 3600000L) + "小时";
                } else if (time > 60000L) {
                    s = (time / 60000L) + "分钟";
                } else {
                    s = "1分钟";
                }
                tvStatus.setText(R.string.txt_mall_order_status_pre_shipping);
                tvStatusDetail.setText(getString(R.string.txt_mall_order_status_pre_shipping_detail, s));
                // The buyer has nothing to do while waiting for shipment, so the whole button row
                // is hidden.
                layButtons.setVisibility(View.GONE);
                break;
            case ItemOrder.STATUS_SHIPPING://配送中
                tvStatus.setTextColor(getResources().getColor(R.color.mall_base_red));
                tvStatus.setText(R.string.txt_mall_order_status_shipping);
                // The detail line is filled from the carrier name and the tracking number.
                tvStatusDetail.setText(getString(R.string.txt_mall_order_status_shipping_detail, mItem.shippingComName, mItem.shippingNum));
                layButtons.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.GONE);
                btnShipping.setVisibility(View.VISIBLE);
                btnFinish.setVisibility(View.VISIBLE);
                break;
            case ItemOrder.STATUS_FINISHED://已完成
                tvStatus.setTextColor(getResources().getColor(R.color.mall_base_red));
                tvStatus.setText(R.string.txt_mall_order_status_finished);
                tvStatusDetail.setText(getString(R.string.txt_mall_order_status_finished_detail, mItem.shippingComName, mItem.shippingNum));
                layButtons.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.GONE);
                btnShipping.setVisibility(View.VISIBLE);
                btnFinish.setVisibility(View.GONE);
                break;
            case ItemOrder.STATUS_CANCELED://已取消
                // Only the canceled state uses this dark grey instead of the shop red, and its
                // detail line shows the cancellation time.
                tvStatus.setTextColor(Color.parseColor("#333333"));
                tvStatus.setText(R.string.txt_mall_order_status_canceled);
                tvStatusDetail.setText(getString(R.string.txt_mall_order_status_canceled_detail, DateUtils.formatDate(mItem.cancelTime, "yyyy-MM-dd HH:mm")));
                layButtons.setVisibility(View.GONE);
                break;
        }
    }

    //退款信息
    private void refreshRefund() {
        // A refundId of 0 means there is no refund; otherwise the row is shown, and tapping it
        // opens the refund list.
        if (mItem.refundId != 0) {//显示退款信息
            layRefund.setVisibility(View.VISIBLE);
            tvRefundStatus.setText(mItem.refundStatusName);
            // "#.##" keeps at most two decimals and drops trailing zeros, so 20.0 shows as "￥20",
            // 5.5 as "￥5.5" and 3.456 as "￥3.46".
            tvRefundAmount.setText(String.format("￥%s", new DecimalFormat("#.##").format(mItem.refundAmount)));
        } else {
            layRefund.setVisibility(View.GONE);
        }
    }

    //收货地址信息
    private void refreshAddress() {
        tvAddressName.setText(mItem.receiveUsername);
        tvAddressPhone.setText(mItem.receivePhone);
        tvAddress.setText(mItem.addressString);
    }

    //购物车信息
    private void refreshCart() {
        // Existing rows are reused rather than rebuilt, so a reload only inflates rows that are
        // missing.
        tvStoreName.setText(mItem.storeName);
        List<ItemCart> lst = mItem.goodsItems;
        // Surplus rows are trimmed from the end first. Example: 5 rows and 3 items removes 2 rows
        // starting at index 3; 2 rows and 4 items removes nothing, and the loop below inflates
        // rows 2 and 3.
        if (layCart.getChildCount() > lst.size()) {
            layCart.removeViews(lst.size(), layCart.getChildCount() - lst.size());
        }
        for (int i = 0; i < lst.size(); i++) {
            ItemCart item = lst.get(i);
            View layItem;
            // With surplus rows removed and new ones appended in order, row i always shows item i.
            if (i >= layCart.getChildCount()) {
                layItem = View.inflate(mActivity, R.layout.item_mall_checkout_cart, null);
                layCart.addView(layItem);
            } else {
                layItem = layCart.getChildAt(i);
            }
            //图片
            ImageView iv = (ImageView) layItem.findViewById(R.id.iv_mall_checkout_cart_item);
            ImageUtils.loadImage(mActivity, item.goodsImage, iv, R.drawable.default_img, true,null);
            TextView tvName = (TextView) layItem.findViewById(R.id.tv_mall_checkout_cart_item_name);
            tvName.setText(item.goodsName);
            TextView tvAttr = (TextView) layItem.findViewById(R.id.tv_mall_checkout_cart_item_attribute);
            tvAttr.setText(item.attributeName);
            TextView tvCount = (TextView) layItem.findViewById(R.id.tv_mall_checkout_cart_item_count);
            tvCount.setText(String.format("x %s", item.goodsCount));
            // Example: unit price 12.5 with count 3 shows "￥37.5", and the count label above reads
            // "x 3".
            TextView tvPrice = (TextView) layItem.findViewById(R.id.tv_mall_checkout_cart_item_price);
            // The row total is unit price times count.
            tvPrice.setText(String.format("￥%s", new DecimalFormat("#.##").format(item.goodsPrice * item.goodsCount)));
        }
    }

    //底部的价格信息
    private void refreshPrice() {
        // All three amounts come straight from the order; goodsAmount is not summed from the rows
        // above.
        tvGoodsPrice.setText(String.format("￥%s", new DecimalFormat("#.##").format(mItem.goodsAmount)));
        tvShippingFee.setText(String.format("￥%s", new DecimalFormat("#.##").format(mItem.freight)));
        tvTotalPrice.setText(String.format("￥%s", new DecimalFormat("#.##").format(mItem.totalAmount)));
        // A null or empty buyer message hides the whole message block.
        if (TextUtils.isEmpty(mItem.buyerMessage)) {
            layCustomerMsg.setVisibility(View.GONE);
        } else {
            layCustomerMsg.setVisibility(View.VISIBLE);
            tvCustomerMsg.setText(mItem.buyerMessage);
        }
    }

    //细节
    private void refreshDetail() {
        tvOrderId.setText(mItem.orderSn);
        tvCreateTime.setText(DateUtils.formatDate(mItem.insertTime, "yyyy-MM-dd HH:mm"));
        // A payTime of 0 marks an unpaid order, and all three payment fields then show the same
        // placeholder.
        if (mItem.payTime == 0) {
            tvPayType.setText(R.string.txt_mall_order_no_pay_time);
            tvPaySn.setText(R.string.txt_mall_order_no_pay_time);
            tvPayTime.setText(R.string.txt_mall_order_no_pay_time);
        } else {
            tvPayType.setText(mItem.payTypeName);
            tvPaySn.setText(mItem.paySn);
            tvPayTime.setText(DateUtils.formatDate(mItem.payTime, "yyyy-MM-dd HH:mm"));
        }
        // Zero shipping and receive times likewise fall back to placeholders rather than
        // formatting epoch zero.
        if (mItem.shippingTime == 0) {
            tvShippingTime.setText(R.string.txt_mall_order_no_shipping_time);
        } else {
            tvShippingTime.setText(DateUtils.formatDate(mItem.shippingTime, "yyyy-MM-dd HH:mm"));
        }
        if (mItem.receiveTime == 0) {
            tvFinishTime.setText(R.string.txt_mall_order_no_finish_time);
        } else {
            tvFinishTime.setText(DateUtils.formatDate(mItem.receiveTime, "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * 处理按钮点击事件
     *
     * @param type 按钮类型
     *             type == 0 删除订单
     *             type == 1 确认收货
     */
    private void handleButtonClick(int type) {
        // Posts the remove action (type 0) or the receive action (type 1) for the current order;
        // any other type leaves url as the bare root. The request carries VOLLEY_TAG, so
        // onDismiss(DialogInterface) cancels it if it is still pending.
        dialogWait.show();
        String url = Constant.ROOT_URL;
        switch (type) {
            case 0://删除订单
                url += "shop/order/remove";
                break;
            case 1://确认收货
                url += "shop/order/receive";
                break;
        }
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Uses mItem.orderId, so this must only be reached after an order has been shown.
        params.put("orderId", String.valueOf(mItem.orderId));
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(result);
                    if (response.cn == 0) {
                        // After a successful action the order reloads without the dialog, so the
                        // status section and buttons reflect the new state.
                        getDataFromService(false);
                        ToastUtils.show(R.string.toast_mall_order_list_success);
                    } else {
                        ToastUtils.show(response.message);
                    }
                } catch (JSONException e) {
                    ToastUtils.show(R.string.toast_mall_order_list_fail);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_mall_order_list_fail);
            }
        }, VOLLEY_TAG);
    }

    @Override
    public void onClick(View v) {
        // Source views are compared by identity; tvMenuTop and tvMenuBottom exist only after
        // refreshMenu has created the popup.
        if (v == layBack) {
            finish();
        } else if (v == layMenu) {//弹出标题栏右侧弹出菜单
            // The backdrop is shown along with the popup and hidden again in onDismiss().
            pwMenu.showAsDropDown(layMenu, 0, 0);
            layMenuBg.setVisibility(View.VISIBLE);
        } else if (v == tvMenuTop) {//进入店铺
            pwMenu.dismiss();
            ActivityMallHome.redirectToActivity(mActivity, mItem.storeId, mItem.storeName, mItem.storePhone);
        } else if (v == tvMenuBottom) {//取消订单或者发起退款或者查看退款进度
            pwMenu.dismiss();
            // Unpaid orders go to cancellation; paid ones open refund progress if a refund already
            // exists, and otherwise a new refund request that receives the order total.
            if (mItem.status == ItemOrder.STATUS_PAYING) {//待付款状态，取消订单
                ActivityMallOrderCancel.redirectToActivity(mActivity, mOrderId);
            } else {
                if (mItem.refundId != 0) {//有退款信息，查看退款进度
                    ActivityMallOrderRefundList.redirectToActivity(mActivity, mOrderId);
                } else {//发起退款
                    ActivityMallOrderRefund.redirectToActivity(mActivity, mOrderId, mItem.totalAmount);
                }
            }
        } else if (v == btnPay) {//支付
            // Builds the payment request from the current order, and this screen then finishes,
            // leaving the back stack.
            ItemPay item = new ItemPay();
            item.storeId = mItem.storeId;
            item.orderId = mItem.orderId;
            item.orderAmount = mItem.totalAmount;
            item.orderName = mItem.orderName;
            ActivityMallPay.redirectToActivity(mActivity, item);
            finish();
        } else if (v == btnShipping) {//查看物流
            // The tracking page opens in the in-app web screen with an empty title argument.
            ActivityWeb.redirectToActivity(mActivity, mItem.shippingViewUrl, "");
        } else if (v == btnFinish) {//确认收货
            handleButtonClick(1);
        } else if (v == layRefund) {//查看退款列表
            ActivityMallOrderRefundList.redirectToActivity(mActivity, mOrderId);
        } else if (v == btnContactService) {//联系商家
            Intent intent = new Intent();
            // ACTION_DIAL opens the dialer with the store number filled in and does not place the
            // call itself.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mItem.storePhone));
            startActivity(intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels only requests tagged VOLLEY_TAG, that is, pending remove or receive posts; a
        // getOne load keeps running.
        mQueue.cancelAll(VOLLEY_TAG);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads without the wait dialog; both callbacks stop the spinner.
        getDataFromService(false);
    }

    @Override
    public void onDismiss() {
        // Hides the dim backdrop shown when the popup opened, whether it closed through a menu tap
        // or a touch outside.
        layMenuBg.setVisibility(View.GONE);
    }
}
