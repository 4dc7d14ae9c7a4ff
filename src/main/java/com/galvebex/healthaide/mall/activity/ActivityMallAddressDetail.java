/*
 * Lets the user fill in a shipping address and posts it to the shop address service, either adding
 * a new address or editing an existing one. A static redirect method picks one of four Type modes.
 * onCreate reads the mode, the address and any checkout from the intent, then fills the form. The
 * area comes back from the chooser screen through onActivityResult, and the default flag toggles
 * locally. Save validates the form and posts it. In the two checkout modes it then carries the new
 * address into the checkout screen before closing.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.entity.ItemAddress;
import com.galvebex.healthaide.mall.entity.ItemAddressArea;
import com.galvebex.healthaide.mall.entity.ItemCheckout;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 商城收货地址：新建、编辑；结算时还没有地址则在这里新建后继续结算
 */
public class ActivityMallAddressDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared by the redirect methods and initVariable. Only the two checkout redirects
     * put the checkout extra, so it reads as null in Create and Edit modes.
     */
    private static final String INTENT_TYPE = "intent_type";
    private static final String INTENT_ITEM = "intent_item";
    private static final String INTENT_CHECKOUT = "intent_checkout";

    /**
     * Matched in onActivityResult so that only the area chooser's reply is accepted.
     */
    private static final int REQUEST_CODE_CHOOSE_AREA = 1001;

    /**
     * 从地址列表新建地址
     */
    public static void redirectToActivityCreate(Activity activity) {
        Intent intent = new Intent(activity, ActivityMallAddressDetail.class);
        // No address is attached, so initVariable starts from a blank ItemAddress.
        intent.putExtra(INTENT_TYPE, Type.Create);
        activity.startActivity(intent);
    }

    /**
     * 编辑已有地址
     */
    public static void redirectToActivityEdit(Activity activity, ItemAddress item) {
        Intent intent = new Intent(activity, ActivityMallAddressDetail.class);
        intent.putExtra(INTENT_TYPE, Type.Edit);
        // Edit mode reads this address back as mItem, so the form opens with its values and the
        // save posts its id.
        intent.putExtra(INTENT_ITEM, item);
        activity.startActivity(intent);
    }

    /**
     * 购物车结算时没有地址，新建后进入购物车结算
     */
    public static void redirectToActivityCreateForCheckoutFromCart(Activity activity, ItemCheckout checkout) {
        Intent intent = new Intent(activity, ActivityMallAddressDetail.class);
        intent.putExtra(INTENT_TYPE, Type.CheckoutFromCart);
        // After a successful save, this checkout is filled with the new address and handed on to
        // the cart checkout screen.
        intent.putExtra(INTENT_CHECKOUT, checkout);
        activity.startActivity(intent);
    }

    /**
     * 立即购买时没有地址，新建后进入立即购买结算
     */
    public static void redirectToActivityCreateForCheckoutFromOneClick(Activity activity, ItemCheckout checkout) {
        Intent intent = new Intent(activity, ActivityMallAddressDetail.class);
        intent.putExtra(INTENT_TYPE, Type.CheckoutFromOneClick);
        intent.putExtra(INTENT_CHECKOUT, checkout);
        activity.startActivity(intent);
    }

    /**
     * 视图
     */
    private View layBack;
    private TextView tvTitle;
    private EditText etName;
    private EditText etPhone;
    private View layArea;
    private TextView tvArea;
    private EditText etDetail;
    private View layDefault;
    private ImageView ivDefault;
    private View tvSave;
    private Dialog dialogWait;

    /**
     * 变量
     */
    private Activity mActivity;
    private RequestQueue mQueue;
    /**
     * Fixed at creation from the intent. It selects the title, the endpoint, whether addressId is
     * sent, and what happens after a successful save.
     */
    private Type mType;
    /**
     * The address being edited or built. The form text is read only at save, while the area and
     * default flag are written here as the user changes them.
     */
    private ItemAddress mItem;
    private ItemCheckout mCheckout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 省市区三级一起返回
        if (requestCode == REQUEST_CODE_CHOOSE_AREA && resultCode == RESULT_OK && data != null) {
            mItem.province = (ItemAddressArea) data.getSerializableExtra(ActivityMallAddressChoose.INTENT_PROVINCE);
            mItem.city = (ItemAddressArea) data.getSerializableExtra(ActivityMallAddressChoose.INTENT_CITY);
            mItem.area = (ItemAddressArea) data.getSerializableExtra(ActivityMallAddressChoose.INTENT_AREA);
            refreshArea();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_address_detail);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // Read before mItem because the choice between the passed address and a new blank one
        // depends on it.
        mType = (Type) getIntent().getSerializableExtra(INTENT_TYPE);
        mCheckout = (ItemCheckout) getIntent().getSerializableExtra(INTENT_CHECKOUT);
        if (mType == Type.Edit) {
            mItem = (ItemAddress) getIntent().getSerializableExtra(INTENT_ITEM);
        } else {
            mItem = new ItemAddress();
        }
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etName = (EditText) findViewById(R.id.et_mall_address_detail_name);
        etPhone = (EditText) findViewById(R.id.et_mall_address_detail_phone);
        layArea = findViewById(R.id.lay_mall_address_detail_area);
        tvArea = (TextView) findViewById(R.id.tv_mall_address_detail_area);
        etDetail = (EditText) findViewById(R.id.et_mall_address_detail_detail);
        layDefault = findViewById(R.id.lay_mall_address_detail_default);
        ivDefault = (ImageView) findViewById(R.id.iv_mall_address_detail_default);
        tvSave = findViewById(R.id.tv_mall_address_detail_save);

        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layArea.setOnClickListener(this);
        layDefault.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    private void bindData() {
        tvTitle.setText(mType == Type.Edit ? R.string.txt_mall_address_detail_title_edit
                : R.string.txt_mall_address_detail_title_create);
        etName.setText(mItem.name);
        etPhone.setText(mItem.phone);
        etDetail.setText(mItem.detail);
        // Area and default state live in mItem rather than in text fields, so they are drawn by
        // the same refresh helpers that run after later changes.
        refreshArea();
        refreshDefault();
    }

    private void refreshArea() {
        // Any missing level leaves the label blank instead of showing a partial area. The full
        // label uses each area object's string form, unlike the checkout text built from the name
        // fields at save.
        if (mItem.province == null || mItem.city == null || mItem.area == null) {
            tvArea.setText("");
        } else {
            tvArea.setText(mItem.province + " " + mItem.city + " " + mItem.area);
        }
    }

    private void refreshDefault() {
        ivDefault.setImageResource(mItem.isDefault ? R.drawable.ic_mall_cart_item_checked
                : R.drawable.ic_mall_cart_item_not_checked);
    }

    private void saveToService() {
        final String name = etName.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        final String detail = etDetail.getText().toString().trim();
        // Checks run in form order and stop at the first failure, so only one toast shows. Text is
        // trimmed first, so a name of only spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.toast_mall_address_detail_name_empty);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.toast_mall_address_detail_phone_empty);
            return;
        }
        if (mItem.province == null || mItem.city == null || mItem.area == null) {
            ToastUtils.show(R.string.toast_mall_address_detail_area_empty);
            return;
        }
        if (TextUtils.isEmpty(detail)) {
            ToastUtils.show(R.string.toast_mall_address_detail_detail_empty);
            return;
        }

        // Shown only after validation passes. Both response callbacks dismiss it before doing
        // anything else.
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // Only an edit names the address to change; the other three modes create a new address.
        if (mType == Type.Edit) {
            params.put("addressId", String.valueOf(mItem.id));
        }
        params.put("userName", name);
        params.put("phone", phone);
        params.put("proviceId", String.valueOf(mItem.province.id));
        params.put("cityId", String.valueOf(mItem.city.id));
        params.put("countyId", String.valueOf(mItem.area.id));
        params.put("detail", detail);
        // The flag is sent as text; for example, true becomes "1".
        params.put("isDefault", mItem.isDefault ? "1" : "0");

        String url = Constant.ROOT_URL + (mType == Type.Edit ? "shop/address/edit" : "shop/address/add");
        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // A cn of 0 means success. Any other value shows the server's message and
                    // keeps the screen open for another try.
                    if (base.cn == 0) {
                        ToastUtils.show(R.string.toast_mall_address_detail_save_success);
                        if (mType == Type.CheckoutFromCart || mType == Type.CheckoutFromOneClick) {
                            // 用新地址继续结算
                            mCheckout.addressId = JsonParserBase.getInt(base.data, "addressId");
                            mCheckout.userName = name;
                            mCheckout.userPhone = phone;
                            // Joined with no separators. For example, Guangdong, Shenzhen, Nanshan
                            // and "Room 1" give "GuangdongShenzhenNanshanRoom 1".
                            mCheckout.address = mItem.province.name + mItem.city.name + mItem.area.name + detail;
                            mCheckout.isDefault = mItem.isDefault;
                            if (mType == Type.CheckoutFromCart) {
                                ActivityMallCheckout.redirectToActivityCart(mActivity, mCheckout);
                            } else {
                                ActivityMallCheckout.redirectToActivityOneClick(mActivity, mCheckout);
                            }
                        }
                        // Runs in every successful mode, so this screen is not left behind after a
                        // checkout redirect.
                        finish();
                    } else {
                        ToastUtils.show(base.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_mall_address_detail_save_fail);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_mall_address_detail_save_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == layBack) {
            finish();
        } else if (v == layArea) {
            ActivityMallAddressChoose.redirectToActivityProvince(mActivity, REQUEST_CODE_CHOOSE_AREA);
        } else if (v == layDefault) {
            // Only flips the local flag and icon; the value reaches the server on save.
            mItem.isDefault = !mItem.isDefault;
            refreshDefault();
        } else if (v == tvSave) {
            saveToService();
        }
    }

    /**
     * Create and the two checkout modes all post to the add endpoint; only Edit posts to the edit
     * endpoint.
     */
    public enum Type {
        Create, Edit, CheckoutFromCart, CheckoutFromOneClick
    }
}
