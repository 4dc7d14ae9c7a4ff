/*
 * Shows an order confirmation screen for the goods in a passed-in ItemCheckout, lets the user swap
 * the delivery address, and on pay posts the order to the server, then opens the pay screen. The
 * two static launchers stamp a Type on the ItemCheckout before starting the screen. onCreate reads
 * that item back as mItem, which is the shared state: an address picked in the address list is
 * written into it and redrawn by refreshAddress. getPayDataFromService reads mItem to build the
 * request. onCreate's four init steps must run in order, since each uses what the one before set
 * up.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.entity.ItemAddress;
import com.galvebex.healthaide.mall.entity.ItemCart;
import com.galvebex.healthaide.mall.entity.ItemCheckout;
import com.galvebex.healthaide.mall.entity.ItemPay;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;

public class ActivityMallCheckout extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to the address list launcher and checked in onActivityResult, so only results from
     * that launch are applied.
     */
    private final int REQUEST_CODE_CHOOSE_ADDRESS = 1001;
    /**
     * The same key carries the ItemCheckout into this screen and the chosen ItemAddress back out
     * of the address list's result intent.
     */
    private static final String INTENT_ITEM = "intent_item";

    /**
     * Sets the type on the caller's own ItemCheckout before it is put into the intent.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
     */
    public static void redirectToActivityCart(Context context, ItemCheckout itemCheckout) {
        Intent intent = new Intent(context, ActivityMallCheckout.class);
        itemCheckout.type = Type.Cart;
        intent.putExtra(INTENT_ITEM, itemCheckout);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * One-click mode: getPayDataFromService then sends only the first entry of goodsItems, as
     * goods id, attribute id and count.
     */
    public static void redirectToActivityOneClick(Context context, ItemCheckout itemCheckout) {
        Intent intent = new Intent(context, ActivityMallCheckout.class);
        itemCheckout.type = Type.OneClickBuy;
        intent.putExtra(INTENT_ITEM, itemCheckout);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private View layBack;
    private View layAddress;
    private TextView tvAddressDefault;
    private TextView tvAddressName;
    private TextView tvAddressPhone;
    private TextView tvAddressDetail;
    private View layDiscount;
    private TextView tvDiscount;
    private ImageView ivDiscountCheck;
    private TextView tvShipping;
    private EditText etCustomerMsg;
    private LinearLayout layCart;
    private TextView tvPrice;
    private TextView tvPay;

    private Activity mActivity;
    private RequestQueue mQueue;
    private Dialog dialogWait;
    private ItemCheckout mItem;
    /**
     * A copy of mItem.type taken at creation; it chooses the request shape in
     * getPayDataFromService.
     */
    private Type mType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks leave mItem unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_ADDRESS) {
            ItemAddress itemAddress = (ItemAddress) data.getSerializableExtra(INTENT_ITEM);
            mItem.userName = itemAddress.name;
            mItem.userPhone = itemAddress.phone;
            // Joins four parts with single spaces, e.g. province "P", city "C", area "A" and
            // detail "5 Elm" become "P C A 5 Elm".
            mItem.address = itemAddress.province + " " + itemAddress.city + " " + itemAddress.area + " " + itemAddress.detail;
            // addressId is what the pay request sends, so it must follow the displayed address.
            mItem.addressId = itemAddress.id;
            mItem.isDefault = itemAddress.isDefault;
            refreshAddress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_checkout);
        // initVariable must come first: initView builds the wait dialog with mActivity, and
        // bindData reads mItem.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItem = (ItemCheckout) getIntent().getSerializableExtra(INTENT_ITEM);
        mType = mItem.type;
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        layAddress = findViewById(R.id.lay_mall_checkout_address);
        tvAddressDefault = (TextView) findViewById(R.id.tv_mall_checkout_address_default);
        tvAddressName = (TextView) findViewById(R.id.tv_mall_checkout_address_name);
        tvAddressPhone = (TextView) findViewById(R.id.tv_mall_checkout_address_phone);
        tvAddressDetail = (TextView) findViewById(R.id.tv_mall_checkout_address_detail);
        layDiscount = findViewById(R.id.lay_mall_checkout_discount);
        tvDiscount = (TextView) findViewById(R.id.tv_mall_checkout_discount);
        ivDiscountCheck = (ImageView) findViewById(R.id.iv_mall_checkout_discount_check);
        tvShipping = (TextView) findViewById(R.id.tv_mall_checkout_shipping);
        etCustomerMsg = (EditText) findViewById(R.id.et_mall_checkout_customer_msg);
        layCart = (LinearLayout) findViewById(R.id.lay_mall_checkout_cart);
        tvPrice = (TextView) findViewById(R.id.tv_mall_checkout_price);
        tvPay = (TextView) findViewById(R.id.tv_mall_checkout_pay);

        // Created once here and reused: shown at the start of each pay request and dismissed in
        // both callbacks.
        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layAddress.setOnClickListener(this);
        ivDiscountCheck.setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    private void bindData() {
        refreshAddress();
        // The discount row stays hidden, and the click branch for its check image is empty.
        layDiscount.setVisibility(View.GONE);
        // The "#.##" pattern prints at most two decimals and drops trailing zeros: 10.0 shows as
        // "10", 12.5 as "12.5" and 3.456 as "3.46". A currency-sign prefix is added.
        tvShipping.setText(String.format("\uffe5%s", new DecimalFormat("#.##").format(mItem.shipping)));
        tvPrice.setText(getString(R.string.txt_mall_checkout_total, new DecimalFormat("#.##").format(mItem.amount)));
        refreshCart();
    }

    private void refreshAddress() {
        tvAddressName.setText(mItem.userName);
        tvAddressPhone.setText(mItem.userPhone);
        tvAddressDetail.setText(mItem.address);
        // INVISIBLE rather than GONE keeps the badge's space, so the name and phone do not shift.
        tvAddressDefault.setVisibility(mItem.isDefault ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshCart() {
        // Clearing first means a repeat call rebuilds the rows instead of appending duplicates.
        layCart.removeAllViews();
        for (int i = 0; i < mItem.goodsItems.size(); i++) {
            ItemCart itemCart = mItem.goodsItems.get(i);
            View convertView = View.inflate(mActivity, R.layout.item_mall_checkout_cart, null);
            // Shows R.drawable.default_img as the placeholder for the goods image.
            ImageUtils.loadImage(mActivity, itemCart.goodsImage, (ImageView) convertView.findViewById(R.id.iv_mall_checkout_cart_item), R.drawable.default_img, true, null);
            ((TextView) convertView.findViewById(R.id.tv_mall_checkout_cart_item_name)).setText(itemCart.goodsName);
            ((TextView) convertView.findViewById(R.id.tv_mall_checkout_cart_item_count)).setText(String.format("x %s", itemCart.goodsCount));
            ((TextView) convertView.findViewById(R.id.tv_mall_checkout_cart_item_attribute)).setText(itemCart.attributeName);
            ((TextView) convertView.findViewById(R.id.tv_mall_checkout_cart_item_price)).setText(String.format("\uffe5%s", new DecimalFormat("#.##").format(itemCart.goodsPrice * itemCart.goodsCount)));
            // Only the last row hides its divider. For three items, rows 0 and 1 show it and row 2
            // does not.
            convertView.findViewById(R.id.lay_mall_checkout_cart_item_divider).setVisibility(i == mItem.goodsItems.size() - 1 ? View.GONE : View.VISIBLE);
            layCart.addView(convertView);
        }
    }

    /**
     * Shows the wait dialog and fills a key/value map with the shared base params plus order
     * fields. It then posts the map to "shop/buy/stepTwo". When the response code is 0, it parses
     * the data into an ItemPay, opens the pay screen and closes this one. Otherwise it shows a
     * toast.
     */
    private void getPayDataFromService() {
        dialogWait.show();
        HashMap<String, String> headerMap = VolleyUtils.getBaseHttpParams();
        if (mType == Type.Cart) {
            headerMap.put("type", "cart");
            String cartIdList = "";
            for (ItemCart itemCart : mItem.goodsItems) {
                // Each id is followed by a comma, trailing one included: cart ids 5 and 9 give
                // "5,9,".
                cartIdList += itemCart.cartId + ",";
            }
            headerMap.put("cartIdList", cartIdList);
        } else {
            // Reads index 0, so one-click mode needs at least one goods item.
            headerMap.put("goodsId", mItem.goodsItems.get(0).goodsId + "");
            headerMap.put("attributeId", mItem.goodsItems.get(0).attributeId + "");
            headerMap.put("goodsNum", mItem.goodsItems.get(0).goodsCount + "");
        }
        headerMap.put("storeId", mItem.storeId + "");
        headerMap.put("addressId", mItem.addressId + "");
        // The buyer's note is sent as typed and may be an empty string.
        headerMap.put("message", etCustomerMsg.getText().toString());

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/buy/stepTwo", headerMap, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Dismissing before parsing closes the dialog on every success path, including a
                // parse failure.
                dialogWait.dismiss();
                try {
                    ItemResponseBase baseResp = ItemResponseBase.parserBaseResponse(response);
                    // A cn of 0 is taken as success. Any other value shows the server's message
                    // and keeps the user on this screen.
                    if (baseResp.cn == 0) {
                        ItemPay itemPay = ItemPay.parser(baseResp.data, mItem.storeId);
                        ActivityMallPay.redirectToActivity(mActivity, itemPay);
                        // Finishing means Back on the pay screen does not return to this checkout.
                        finish();
                    } else {
                        ToastUtils.show(baseResp.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_mall_address_detail_save_fail);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network and server errors only dismiss the dialog and toast, so the user can tap
                // pay again.
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_mall_address_detail_save_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        } else if (v == layAddress) {
            // 地址管理
            ActivityMallAddressList.redirectToActivityCheckout(mActivity, mItem.addressId, REQUEST_CODE_CHOOSE_ADDRESS);
        } else if (v == ivDiscountCheck) {

        } else if (v == tvPay) {
            // 支付
            getPayDataFromService();
        }
    }

    /**
     * Cart sends the cart ids; OneClickBuy sends a single goods id, attribute and count.
     */
    public enum Type {
        Cart, OneClickBuy
    }
}
