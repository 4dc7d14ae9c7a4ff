/*
 * Builds a store's mall home page as a vertical stack of sections (banner, news line, list and
 * grid) inside a pull-to-refresh layout, with title-bar back, share and search actions. Loading
 * runs as a chain: bindData queues the wait dialog and reads a cached server reply keyed by the
 * store id, rendering it if it is valid. Only after that does it request the live page, whose
 * successful reply is rendered and written back to the cache. All UI changes go through mHandler,
 * and refreshView adds sections one handler message at a time. onDestroyView clears pending
 * messages so none run against a destroyed view.
 */
package com.galvebex.healthaide.mall.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.OnTouchWithoutSwipeRefreshLayout;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ShareTools;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsSearch;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;
import com.galvebex.healthaide.mall.adapter.AdapterMallHomeMainBanner;
import com.galvebex.healthaide.mall.adapter.AdapterMallHomeMainGrid;
import com.galvebex.healthaide.mall.adapter.AdapterMallHomeMainList;
import com.galvebex.healthaide.mall.entity.ItemMallHome;
import com.galvebex.healthaide.mall.entity.ItemStore;
import com.galvebex.healthaide.widget.autoviewpager.AutoViewPager;
import com.galvebex.healthaide.widget.autoviewpager.hintview.IconHintView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentMallHomeMain extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, PlatformActionListener {

    /**
     * Prefix for the cache key. The store id is appended to it, so each store's page is cached
     * separately.
     */
    private final String DB_CACHE_MALL_HOME_MAIN = "db_cache_mall_home_main";

    /**
     * Key for the ItemStore that getFragment places in the arguments. initVariable reads it back,
     * and later code uses its id and name without a null check.
     */
    private static final String ARGS_STORE_ITEM         = "args_store_item";
    /**
     * 创建本Fragment实例，调用该Fragment必须传入ItemStore对象，该对象代表一个Store的基本信息
     */
    public static FragmentMallHomeMain getFragment(ItemStore storeItem) {

        FragmentMallHomeMain fragmentMallHomeMain = new FragmentMallHomeMain();
        Bundle bundle = new Bundle();
        // putSerializable requires ItemStore to be Serializable. Because arguments outlive a
        // recreated fragment, the store survives recreation.
        bundle.putSerializable(ARGS_STORE_ITEM, storeItem);
        fragmentMallHomeMain.setArguments(bundle);
        return fragmentMallHomeMain;
    }

    private static final int MSG_NETWORK_BREAK = 3;
    private static final int MSG_SHOW_DIALOG_WAIT = 5;
    private static final int MSG_LOAD_DATA_SUCCESS = 101;
    private static final int MSG_LOAD_DATA_FAIL    = 102;
    /**
     * MSG_ADD_GROUP carries the index of the section to build in arg1.
     */
    private static final int MSG_ADD_GROUP         = 103;


    /**
     * Start of the latest pull-to-refresh. It is 0 before any pull, so the first load is never
     * held back.
     */
    private long                 mRefreshStartTime;
    private RequestQueue         mQueue;
    private ActivityMallHome     mActivity;
    /**
     * Sections of the page in display order. Each successful parse replaces the whole list rather
     * than editing it in place.
     */
    private List<ItemMallHome>   mItems;
    private View                 mView;
    private ItemStore            mStoreItem;

    private View                 layBack;
    private TextView             tvTitle;
    private View                 layShare;
    private View                 laySearch;
    private LinearLayout         layMain;
    private SwipeRefreshLayout   swipeMain;
    private Dialog               dialogShare;
    private Dialog               dialogWait;

    private Platform mPlatformWeixin;
    private Platform mPlatformCircle;
    private Platform mPlatformWeibo;

    private OnTouchWithoutSwipeRefreshLayout mOnTouchWithoutSwipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mall_home_main, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        mActivity = (ActivityMallHome) getActivity();
        mQueue = mActivity.getRequestQueue();
        mStoreItem = (ItemStore) getArguments().getSerializable(ARGS_STORE_ITEM);
        // Starts empty so refreshView and onClick can use it before any data has arrived.
        mItems = new ArrayList<>();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        layBack = mView.findViewById(R.id.lay_title_back);
        tvTitle = (TextView) mView.findViewById(R.id.tv_title);
        layShare = mView.findViewById(R.id.lay_title_right);
        laySearch = mView.findViewById(R.id.lay_mall_home_main_search);
        swipeMain = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_mall_home_main);
        swipeMain.setColorSchemeResources(R.color.mall_base_red);
        layMain = (LinearLayout) mView.findViewById(R.id.lay_mall_home_main);
        // Created once here, then shown or dismissed only through handler messages.
        dialogWait = DialogUtils.createMallWaitProgressDialog(mActivity, null);
        initShareDialog();
    }

    /**
     * 初始化分享弹出框
     */
    private void initShareDialog() {

        // The share SDK is initialised before the platforms below are looked up.
        ShareSDK.initSDK(mActivity, Constant.SHARE_SDK_APP_ID);
        dialogShare = new Dialog(mActivity, R.style.CustomDialog);
        ShareTools.initShareDialog(dialogShare, LayoutInflater.from(mActivity), this);

        mPlatformWeixin = ShareSDK.getPlatform(Wechat.NAME);
        mPlatformCircle = ShareSDK.getPlatform(WechatMoments.NAME);
        mPlatformWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);

        // All three platforms report back to the PlatformActionListener callbacks at the end of
        // this class.
        mPlatformWeixin.setPlatformActionListener(this);
        mPlatformCircle.setPlatformActionListener(this);
        mPlatformWeibo.setPlatformActionListener(this);
    }

    /**
     * 给控件添加监听器
     */
    private void initListener() {

        layBack.setOnClickListener(this);
        layShare.setOnClickListener(this);
        swipeMain.setOnRefreshListener(this);
        laySearch.setOnClickListener(this);

        // A single touch listener built around swipeMain; addOneGroup attaches it to every banner
        // pager.
        mOnTouchWithoutSwipeRefreshLayout = new OnTouchWithoutSwipeRefreshLayout(swipeMain);
    }

    /**
     * 初始化界面数据
     */
    private void bindData() {

        // This is sent as a message rather than by calling show() directly, so the dialog appears
        // on a later handler turn, after onCreateView returns.
        mHandler.sendEmptyMessage(MSG_SHOW_DIALOG_WAIT);

        // An empty store name leaves whatever title the layout already holds.
        if(!TextUtils.isEmpty(mStoreItem.name))
            tvTitle.setText(mStoreItem.name);
        getDataFromCache();
    }

    /**
     * 从数据库获取缓存数据
     */
    private void getDataFromCache() {
        DBCacheUtils.getData(DB_CACHE_MALL_HOME_MAIN + mStoreItem.id, new GetDbData() {
            @Override
            public void getData(String json) {
                // The cache is only a head start. An empty entry, a non-zero cn or a parse error
                // skips rendering, and the server request below runs in every case.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        ItemResponseBase response = ItemResponseBase.parserBaseResponse(json);
                        if (response.cn == 0) {
                            mItems = ItemMallHome.parserList(response.data, mStoreItem);
                            // Goes through the delay helper. With no pull in progress,
                            // mRefreshStartTime is 0, so the message is sent immediately.
                            sendHandlerMSGWithDelay(MSG_LOAD_DATA_SUCCESS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                getDataFromService();
            }
        });
    }

    /**
     * 从云端获取数据
     */
    private void getDataFromService() {

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("storeId", String.valueOf(mStoreItem.id));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "shop/store/index", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {

                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
                    if (itemResponseBase.cn == 0) {
                        mItems = ItemMallHome.parserList(itemResponseBase.data, mStoreItem);
                        // Drops group inserts and any success still queued from the cached render.
                        // mItems has already been replaced here, so those messages would add groups
                        // from the new list at old positions, duplicating or overrunning them.
                        mHandler.removeMessages(MSG_LOAD_DATA_SUCCESS);
                        mHandler.removeMessages(MSG_ADD_GROUP);
                        sendHandlerMSGWithDelay(MSG_LOAD_DATA_SUCCESS);
                        // The raw reply is cached only after cn was 0 and it parsed, so a refused
                        // or unreadable reply is never written to the cache.
                        DBCacheUtils.saveData(DB_CACHE_MALL_HOME_MAIN + mStoreItem.id, result);
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                        // A refused or failed request leaves the current sections on screen and
                        // only closes the dialog and stops the spinner.
                        sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
                    }
                } catch (JSONException e) {
                    ToastUtils.show(R.string.toast_network_error);
                    sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                ToastUtils.show(R.string.toast_network_error);
                sendHandlerMSGWithDelay(MSG_LOAD_DATA_FAIL);
            }
        });
    }

/**
 * 从数据库或服务器获取数据后，将数据展示到界面上
 */

    private void refreshView() {

        // Clears the old sections, then queues one MSG_ADD_GROUP per item. For example, four items
        // give four messages with arg1 from 0 to 3, and each one inflates a single section on its
        // own handler turn, so the early sections can appear before the rest are built.
        layMain.removeAllViewsInLayout();
        for (int i = 0; i < mItems.size(); i++) {
            Message message = new Message();
            message.what = MSG_ADD_GROUP;
            message.arg1 = i;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 添加一组元素到主界面
     * @param position 该组在列表中的位置
     */
    private void addOneGroup(int position) {
        // position comes from refreshView and indexes mItems as it stands when the message is
        // handled.
        ItemMallHome item = mItems.get(position);
        View view;
        // Section type: 1 is a banner, 2 a news line, 3 a list and 4 a grid; any other value adds
        // no view.
        switch (item.type){
            case 1 :
                view = View.inflate(mActivity, R.layout.view_mall_home_main_banner, null);
                AutoViewPager viewPager = (AutoViewPager) view.findViewById(R.id.vp_mall_main_item_banner);
                viewPager.setAdapter(new AdapterMallHomeMainBanner(mActivity, viewPager, item.subItems));
                // The page indicator is set only when there is more than one banner to page
                // through.
                if(item.subItems.size() > 1)
                    viewPager.setHintView(
                            new IconHintView(mActivity, R.drawable.ic_mall_banner_indicator_selected,
                                    R.drawable.ic_mall_banner_indicator_normal,
                                    ScreenUtils.dip2px(mActivity, 6),ScreenUtils.dip2px(mActivity, 5)
                            ));
                else
                    viewPager.setHintView(null);
                viewPager.setOnTouchListener(mOnTouchWithoutSwipeRefreshLayout);
                layMain.addView(view);
                // The cast requires the pager's parent in the banner layout to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                // The banner height is 0.56 of the screen width; a 1080 px wide screen gives
                // (int)604.8 = 604 px.
                params.height = (int)(0.56 * ScreenUtils.getScreenWidth(mActivity));
                viewPager.setLayoutParams(params);

                break;
            case 4 :
                view = View.inflate(mActivity, R.layout.view_mall_home_main_grid, null);
                TextView tvGridTitle = (TextView) view.findViewById(R.id.tv_mall_main_item_grid_title);
                GridView gvHomeMain = (GridView) view.findViewById(R.id.gv_mall_main_item_grid);
                tvGridTitle.setText(item.title);
                gvHomeMain.setAdapter(new AdapterMallHomeMainGrid(mActivity, item.subItems));
                layMain.addView(view);
                break;
            case 3 :
                view = View.inflate(mActivity, R.layout.view_mall_home_main_list, null);
                TextView tvListTitle = (TextView) view.findViewById(R.id.tv_mall_main_item_list_title);
                ListView lvHomeMain = (ListView) view.findViewById(R.id.lv_mall_main_item_list);
                tvListTitle.setText(item.title);
                lvHomeMain.setAdapter(new AdapterMallHomeMainList(mActivity, item.subItems));
                layMain.addView(view);
                break;
            case 2 :
                view = View.inflate(mActivity, R.layout.view_mall_home_main_news, null);
                TextView tvNews = (TextView) view.findViewById(R.id.tv_mall_home_main_news);
                tvNews.setText(item.title);
                // The tag holds the section index so onClick can find that section's link in
                // mItems.
                tvNews.setTag(position);
                tvNews.setOnClickListener(this);
                layMain.addView(view);
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the view is gone are dropped, because they would touch
            // views of a destroyed layout.
            if (getView() == null)
                return;
            switch (msg.what) {
                case MSG_NETWORK_BREAK:
                    ToastUtils.show(R.string.toast_network_break);
                    swipeMain.setRefreshing(false);
                    dialogWait.dismiss();
                    break;

                case MSG_LOAD_DATA_SUCCESS:
                    // Closing the dialog and stopping the spinner here does not wait for the
                    // queued MSG_ADD_GROUP messages, so sections keep appearing afterwards.
                    refreshView();
                    dialogWait.dismiss();
                    swipeMain.setRefreshing(false);
                    break;

                case MSG_SHOW_DIALOG_WAIT:
                    dialogWait.show();
                    break;

                case MSG_LOAD_DATA_FAIL:
                    dialogWait.dismiss();
                    swipeMain.setRefreshing(false);
                    break;

                case MSG_ADD_GROUP:
                    addOneGroup(msg.arg1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 距离刷新开始不足1.5秒时，延迟到满1.5秒再发送消息，否则立即发送
     */
    private void sendHandlerMSGWithDelay(final int msgType) {

        // Example: a pull answered 300 ms after it started waits 1200 ms more, while one answered
        // after 1600 ms is sent at once.
        if (System.currentTimeMillis() - mRefreshStartTime > 1500) {
            mHandler.sendEmptyMessage(msgType);
        } else {
            mHandler.sendEmptyMessageDelayed(msgType, 1500 - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    @Override
    public void onClick(View v) {
        // Each lay_share_* case closes dialogShare before doing anything else.
        switch (v.getId()) {
            case R.id.lay_title_back:
                mActivity.finish();
                break;
            case R.id.lay_title_right:
                dialogShare.show();
                break;
            case R.id.lay_share_cancel:
                dialogShare.dismiss();
                break;
            case R.id.lay_share_weixin:
                dialogShare.dismiss();
                shareWechat();
                break;
            case R.id.lay_share_circle:
                dialogShare.dismiss();
                shareWechatCircle();
                break;
            case R.id.lay_share_weibo:
                dialogShare.dismiss();
                shareWeibo();
                break;
            case R.id.lay_mall_home_main_search:
                ActivityMallGoodsSearch.redirectToActivity(mActivity, mStoreItem.id);
                break;
            case R.id.tv_mall_home_main_news:
                // Only the first sub-item's url is opened. An empty sub-item list or a null first
                // entry does nothing.
                int tempPosition = (int) v.getTag();
                ItemMallHome tempNewsItem = mItems.get(tempPosition);
                if(!tempNewsItem.subItems.isEmpty() && tempNewsItem.subItems.get(0) != null)
                    ActivityWeb.redirectToActivity(mActivity, tempNewsItem.subItems.get(0).url, "");
                break;
        }
    }

    /**
     * 微博分享
     */
    private void shareWeibo() {
        ToastUtils.show("1111111111111");
    }

    /**
     * 朋友圈分享
     */
    private void shareWechatCircle() {
        ToastUtils.show("1111111111111");
    }

    /**
     * 微信分享
     */
    private void shareWechat() {
        ToastUtils.show("1111111111111");
    }

    @Override
    public void onDestroyView() {
        // Removes every pending message, including queued section inserts, so none reach the
        // destroyed views. The wait dialog is dismissed so it does not outlive the view.
        mHandler.removeCallbacksAndMessages(null);
        if (dialogWait != null)
            dialogWait.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Recorded before the request so that sendHandlerMSGWithDelay measures from the start of
        // this pull.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
