/*
 * Shows the signed-in user's avatar and name on a store's mall page, with badges counting unpaid,
 * unshipped and in-transit orders, and shortcuts to order lists, addresses, saved goods and a
 * phone call to the store. onCreateView builds the screen in a fixed order: it reads the host
 * activity and the store from the arguments, finds the views, attaches one shared click listener,
 * then fills in data. Badge counts come first from a local cache keyed by store id, then from the
 * server. Each server reply with cn 0 redraws the badges and overwrites that cache entry.
 */
package com.galvebex.healthaide.mall.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.activity.ActivityMallAddressList;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsCollection;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;
import com.galvebex.healthaide.mall.activity.ActivityMallOrderList;
import com.galvebex.healthaide.mall.entity.ItemStore;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 Fragment
 */
public class FragmentMallHomeUser extends Fragment implements View.OnClickListener {

    private ActivityMallHome mActivity;
    private View mView;

    private RequestQueue mQueue;
    //数据
    private ItemStore mItemStore;
    /**
     * Bundle key under which getFragment stores the store and initVariable reads it back.
     */
    private static final String ARGS_STORE_ITEM = "args_store_item";
    /**
     * Prefix of the cache key; the store id is appended, so store 7 uses
     * "db_cache_mall_home_user7" and each store keeps its own badge counts.
     */
    private final String DB_CACHE_MALL_HOME_USER = "db_cache_mall_home_user";

    //控件
    private View layTop, layBack;
    private ImageView ivAvatar;
    private TextView tvName;
    private View layAllOrders, layPayingOrders, layPreShippingOrders, layShippingOrders;
    /**
     * Badges over the paying, pre-shipping and shipping entries; parserUnreadData hides each one
     * when its count is zero.
     */
    private TextView tvPayingOrdersNumber, tvPreShippingOrdersNumber, tvShippingOrdersNumber;
    private View layFinishedOrders, layAddressList, layCollectedGoods, layContactStore;

    /**
     * The store goes into the arguments Bundle rather than a field, so the framework restores it
     * if the fragment is recreated; ItemStore must therefore be Serializable.
     */
    public static FragmentMallHomeUser getFragment(ItemStore itemStore) {
        FragmentMallHomeUser fragment = new FragmentMallHomeUser();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_STORE_ITEM, itemStore);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mall_home_user, null);
        // Order matters: initView uses mActivity set by initVariable, initListener needs the views
        // found by initView, and bindData writes into those views.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    /* 初始化变量，获取Activity传过来的数据 */
    private void initVariable() {
        mActivity = (ActivityMallHome) getActivity();
        mQueue = mActivity.getRequestQueue();
        // Every later request, cache key and order-list redirect uses this store's id.
        mItemStore = (ItemStore) getArguments().getSerializable(ARGS_STORE_ITEM);
    }

    private void initView() {
        layTop = mView.findViewById(R.id.lay_mall_home_user_top);
        layBack = mView.findViewById(R.id.lay_mall_home_user_back);
        ivAvatar = (ImageView) mView.findViewById(R.id.iv_mall_home_user_avatar);
        tvName = (TextView) mView.findViewById(R.id.tv_mall_home_user_name);
        layAllOrders = mView.findViewById(R.id.lay_mall_home_user_all_orders);
        layPayingOrders = mView.findViewById(R.id.lay_mall_home_user_paying_orders);
        tvPayingOrdersNumber = (TextView) mView.findViewById(R.id.tv_mall_home_user_paying_number_label);
        layPreShippingOrders = mView.findViewById(R.id.lay_mall_home_user_pre_shipping_orders);
        tvPreShippingOrdersNumber = (TextView) mView.findViewById(R.id.tv_mall_home_user_pre_shipping_number_label);
        layShippingOrders = mView.findViewById(R.id.lay_mall_home_user_shipping_orders);
        tvShippingOrdersNumber = (TextView) mView.findViewById(R.id.tv_mall_home_user_shipping_number_label);
        layFinishedOrders = mView.findViewById(R.id.lay_mall_home_user_finished_orders);
        layAddressList = mView.findViewById(R.id.lay_mall_home_user_address_list);
        layCollectedGoods = mView.findViewById(R.id.lay_mall_home_user_collected_goods);
        layContactStore = mView.findViewById(R.id.lay_mall_home_user_contact_store);

        //layTop的高度为屏幕宽度的0.6
        ViewGroup.LayoutParams params = layTop.getLayoutParams();
        // Height is 0.6 of the screen width, truncated to int, so a 1080 px wide screen gives 648
        // px; the params object is changed in place.
        params.height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.6);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layAllOrders.setOnClickListener(this);
        layPayingOrders.setOnClickListener(this);
        layPreShippingOrders.setOnClickListener(this);
        layShippingOrders.setOnClickListener(this);
        layFinishedOrders.setOnClickListener(this);
        layAddressList.setOnClickListener(this);
        layCollectedGoods.setOnClickListener(this);
        layContactStore.setOnClickListener(this);
    }

    /* 绑定数据 */
    private void bindData() {
        //加载本人头像、昵称
        ItemUser itemUser = SPUtils.getInstance().getCurrentUser();
        // Avatar and name come from the locally saved current user, not from the order-count
        // request.
        ImageUtils.loadImage(mActivity, itemUser.avatar, ivAvatar, R.drawable.default_img, true, null);
        tvName.setText(itemUser.name);

        // The cache read is started before the request so stored counts can fill the badges while
        // the server reply is pending; whichever result is applied last stays on screen.
        getDataFromCache();
        getDataFromService();
    }

    /* 从缓存中获取数据 */
    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_MALL_HOME_USER + mItemStore.id, new GetDbData() {
            @Override
            public void getData(String json) {
                if (json != null && json.length() > 0) {
                    try {
                        ItemResponseBase base = ItemResponseBase.parserBaseResponse(json);
                        // Only a cached reply whose cn is 0 is used; any parse failure, including
                        // a malformed cache entry, is swallowed here.
                        if (base.cn == 0) {
                            parserUnreadData(base.data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /* 从服务器获取数据 */
    public void getDataFromService() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("storeId", String.valueOf(mItemStore.id));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/member/getOrderCount", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(json);
                    if (base.cn == 0) {
                        parserUnreadData(base.data);
                        // The raw reply is cached only after it parsed with cn 0, so a rejected
                        // call never replaces the last good counts.
                        DBCacheUtils.saveData(DB_CACHE_MALL_HOME_USER + mItemStore.id, json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /* 解析各个未读Order */
    private void parserUnreadData(JSONObject jsonData) throws JSONException {
        // The three keys feed the paying, pre-shipping and shipping badges respectively.
        int paying = JsonParserBase.getInt(jsonData, "waitPayNum");
        int preShipping = JsonParserBase.getInt(jsonData, "waitShipNum");
        int shipping = JsonParserBase.getInt(jsonData, "waitReceiveNum");

        // A zero count hides the badge; any other value, e.g. 3, shows it with the text "3".
        // Visibility is set in both branches because the cache and the server may each call this.
        if (paying == 0) {
            tvPayingOrdersNumber.setVisibility(View.GONE);
        } else {
            tvPayingOrdersNumber.setVisibility(View.VISIBLE);
            tvPayingOrdersNumber.setText(String.valueOf(paying));
        }

        if (preShipping == 0) {
            tvPreShippingOrdersNumber.setVisibility(View.GONE);
        } else {
            tvPreShippingOrdersNumber.setVisibility(View.VISIBLE);
            tvPreShippingOrdersNumber.setText(String.valueOf(preShipping));
        }

        if (shipping == 0) {
            tvShippingOrdersNumber.setVisibility(View.GONE);
        } else {
            tvShippingOrdersNumber.setVisibility(View.VISIBLE);
            tvShippingOrdersNumber.setText(String.valueOf(shipping));
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every shortcut, so the clicked view is matched by identity against
        // the fields.
        if (v == layBack) {
            mActivity.finish();
        } else if (v == layAllOrders) {
            // The last argument picks the list: 0 all orders, then 1 paying, 2 pre-shipping, 3
            // shipping and 4 finished, following the order of the layouts here.
            ActivityMallOrderList.redirectToActivity(mActivity, mItemStore.id, 0);
        } else if (v == layPayingOrders) {
            ActivityMallOrderList.redirectToActivity(mActivity, mItemStore.id, 1);
        } else if (v == layPreShippingOrders) {
            ActivityMallOrderList.redirectToActivity(mActivity, mItemStore.id, 2);
        } else if (v == layShippingOrders) {
            ActivityMallOrderList.redirectToActivity(mActivity, mItemStore.id, 3);
        } else if (v == layFinishedOrders) {
            ActivityMallOrderList.redirectToActivity(mActivity, mItemStore.id, 4);
        } else if (v == layAddressList) {
            ActivityMallAddressList.redirectToActivityEdit(mActivity);
        } else if (v == layCollectedGoods) {
            ActivityMallGoodsCollection.redirectToActivity(mActivity);
        } else if (v == layContactStore) {
            // Without a store or a phone number the shortcut does nothing.
            if (mItemStore == null || TextUtils.isEmpty(mItemStore.phone)) {
                return;
            }
            Intent intent = new Intent();
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
            // itself.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mItemStore.phone));
            startActivity(intent);
        }
    }
}
