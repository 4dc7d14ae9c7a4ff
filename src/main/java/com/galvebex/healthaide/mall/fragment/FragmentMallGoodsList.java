/*
 * Shows a two-column grid of goods in one of three modes fixed by the factory methods: a category
 * list, a search, or a favorites list. initVariable reads the mode from the arguments and picks
 * the request path. Every load goes through getDataFromServer: a refresh starts at offset 0, a
 * load-more starts at the adapter's real item count, both ask for 10 items, and at most one sort
 * parameter is sent. Results and failures return through mHandler, which updates the adapter, the
 * refresh spinner, the footer and the empty page. Refresh results pass through sendMsgDelay, so a
 * pulled spinner stays up at least 1.5 seconds. Clicking a sort tab flips its direction, clears
 * the other two sorts and reloads from the start.
 */
package com.galvebex.healthaide.mall.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mall.adapter.AdapterMallGoodsList;
import com.galvebex.healthaide.mall.entity.ItemGoods;
import com.galvebex.healthaide.widget.recyvlerview.AdapterFooterRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 商品列表的Fragment类
 */
public class FragmentMallGoodsList extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterFooterRecyclerView.OnLoadMoreListener, View.OnClickListener {
    /*
     * 常量定义区
     */
    private static final int MSG_REFRESH_SUCCESS = 100; // 刷新数据成功
    private static final int MSG_REFRESH_FAIL = 101;    // 刷新数据失败
    private static final int MSG_LOAD_MORE_SUCCESS = 102;   // 更多数据加载成功
    private static final int MSG_LOAD_MORE_FAIL = 103;  // 更多数据加载失败

    /**
     * Used twice: as the scroll distance from the end that triggers loading, and as the size limit
     * in the setHasMore checks (more than 4 + 1 = 5 items).
     */
    private static final int DEFAULT_COUNT_BEFORE_LOAD_MORE = 4;    // 默认离滑动列表项还剩4项时即开始加载更多
    /**
     * Sent as "limit" on every request; refresh and load-more both fetch pages of this size.
     */
    private static final int DEFAULT_MSG_LOAD_COUNT = 10; // 默认一次加载10项

    /**
     * These values are sent as sortSale, sortNew or sortPrice; a sort field left at 0 means that
     * parameter is omitted.
     */
    private static final int TYPE_SORT_UP = 1;          // 升序
    private static final int TYPE_SORT_DOWN = 2;        // 降序

    private static final String BUNDLE_STORE_ID = "storeId";        // 当前商店的Id值
    private static final String BUNDLE_CATEGORY_ID = "categoryId";  // 商品种类的Id
    private static final String BUNDLE_PAGE_TYPE = "pageType";      // 当前页面类型

    /**
     * Stored in the arguments under BUNDLE_PAGE_TYPE; they decide the request path, which extra
     * parameters are sent and whether the sort bar shows.
     */
    private static final int TYPE_PAGE_IS_MALL_GOODS_SEARCH = 1001; // 当前页面是搜索商品界面
    private static final int TYPE_PAGE_IS_MALL_GOODS_LIST = 1002;   // 当前页面是商品列表界面
    private static final int TYPE_PAGE_IS_MALL_GOODS_COLLECTION = 1003; // 当前页面是商品收藏列表界面

    /*
     * 界面元素
     */
    private View goodsListSortView;         // 商品列表排序视图
    private View viewEmptyPage;             // 空页面视图
    private View viewSortBySaleCount;       // 销量视图
    private View viewSortByNew;             // 新度视图
    private View viewSortByPrice;           // 价格视图

    private ImageView ivSortBySaleCount;    // 销量Icon
    private ImageView ivSortByNew;          // 新度Icon
    private ImageView ivSortByPrice;        // 价格Icon

    private TextView tvSortBySaleCount;     // 销量文字
    private TextView tvSortByNew;           // 新度文字
    private TextView tvSortByPrice;         // 价格文字

    private SwipeRefreshLayout swipeGoodsList;      // 商品下拉刷新布局
    private RecyclerView ryGoodsList;       // 商品列表

    /*
     * 其它变量
     */
    private View mView;                     // 当前界面视图
    private Activity mActivity;             // 当前Activity
    private GridLayoutManager mManager;     // 商品列表的网格布局管理器
    private AdapterMallGoodsList mAdapter;  // 商品列表的适配器

    /**
     * Holds only the latest page parsed from a response, not the whole list. The network callback
     * writes it, and the handler and sendMsgDelay read it.
     */
    private List<ItemGoods> mItems;         // 实体数据集合
    private RequestQueue mQueue;            // 网络请求队列
    private String mServerUrl;              // 网络请求地址
    private int mStoreId;                   // 当前商店的Id
    private int mCategoryId;                // 当前商品的种类Id
    private int mPageType;                  // 当前页面类型
    private String mSearchContents;         // 搜索内容
    /**
     * Set only in onRefresh, so it stays 0 until the first pull-to-refresh.
     */
    private long mRefreshTime;              // 当前刷新时间

    private int mSortTypeBySaleCounts;      // 根据销量排序，1正序，2逆序
    private int mSortTypeByNew;             // 根据新度排序，1正序，2逆序
    private int mSortTypeByPrice;           // 根据价格排序，1正序，2逆序

    /**
     * Starts true to match bindData's default of sales ascending, so the first tap on the sales
     * tab switches to descending.
     */
    private boolean isClickTagSortByCounts = true;      // 根据销量排序时是否为升序
    private boolean isClickTagSortByNew;         // 根据新度排序时是否为升序
    private boolean isClickTagSortByPrice;       // 根据价格排序时是否为升序

    /**
     * Handles the four result messages; each case changes views and adapter state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    // msg.obj is the mItems reference captured when sendMsgDelay built the
                    // message.
                    mItems = (List<ItemGoods>) msg.obj;
                    swipeGoodsList.setRefreshing(false);
                    mAdapter.notifyData(mItems);
                    // First flag: the latest page has more than 5 items. Second flag: the whole
                    // list does. A first page of 10 gives true, true; a page of 3 gives false,
                    // false.
                    mAdapter.setHasMore(mItems.size() > DEFAULT_COUNT_BEFORE_LOAD_MORE + 1, mAdapter.getRealItemCount() > DEFAULT_COUNT_BEFORE_LOAD_MORE + 1);
                    // Runs after notifyData so the count it checks already includes the new items.
                    checkIsemptyPage();
                    break;
                // A failed refresh only stops the spinner and shows a toast; the items already
                // shown stay.
                case MSG_REFRESH_FAIL:
                    swipeGoodsList.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyDataSetChangedMore(mItems);
                    // For a load-more of 3 items on a list of 13, this passes false, true.
                    mAdapter.setHasMore(mItems.size() > DEFAULT_COUNT_BEFORE_LOAD_MORE + 1, mAdapter.getRealItemCount() > DEFAULT_COUNT_BEFORE_LOAD_MORE + 1);
                    break;
                case MSG_LOAD_MORE_FAIL:
                    // A failed load-more changes only the footer; the items already loaded stay.
                    mAdapter.setFooterError();
                    break;
            }
        }
    };

    /**
     * 获取一个商品列表页面的Fragment
     * @param storeId 当前商店的ID值
     * @param categoryId 当前商品的种类ID
     * @return Fragment对象
     */
    public static FragmentMallGoodsList getFragment(int storeId, int categoryId) {
        FragmentMallGoodsList fragment = new FragmentMallGoodsList();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_STORE_ID, storeId);
        bundle.putInt(BUNDLE_CATEGORY_ID, categoryId);
        // Category mode: the store and the category are both sent with each request.
        bundle.putInt(BUNDLE_PAGE_TYPE, TYPE_PAGE_IS_MALL_GOODS_LIST);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取一个商品列表的搜索Fragment
     * @param storeId 当前商店的ID值
     * @return Fragment对象
     */
    public static FragmentMallGoodsList getFragment(int storeId) {
        FragmentMallGoodsList fragment = new FragmentMallGoodsList();

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_STORE_ID, storeId);
        // Search mode has no category id, so mCategoryId reads as 0; no request runs until
        // startGoodsSearch gives a non-empty keyword.
        bundle.putInt(BUNDLE_PAGE_TYPE, TYPE_PAGE_IS_MALL_GOODS_SEARCH);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取一个商品收藏列表的Fragment
     * @return Fragment对象
     */
    public static FragmentMallGoodsList getFragment() {
        FragmentMallGoodsList fragment = new FragmentMallGoodsList();

        Bundle bundle = new Bundle();
        // Favorites mode stores no store id, so Bundle.getInt returns 0 and "storeId" is sent as
        // "0".
        bundle.putInt(BUNDLE_PAGE_TYPE, TYPE_PAGE_IS_MALL_GOODS_COLLECTION);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 创建View时的回调函数
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mall_goods_list, null);

        // initVariable must run first: initView gives the list mManager, initListener uses
        // mAdapter, and bindData needs all the views.
        initVariable();     // 初始化变量
        initView();         // 初始化界面元素
        initListener();     // 初始化监听事件

        bindData();         // 数据绑定
        return mView;
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        /*
         * 1. 取出Bundle当中的传值
         * 2. 初始化常见变量
         */
        // 取出Bundle当中的传值
        mStoreId = getArguments().getInt(BUNDLE_STORE_ID);
        // Missing keys read as 0 from Bundle.getInt, so this is 0 outside category mode.
        mCategoryId = getArguments().getInt(BUNDLE_CATEGORY_ID);
        mPageType = getArguments().getInt(BUNDLE_PAGE_TYPE);

        // 初始化变量
        mQueue = VolleySingleton.getInstance(mActivity = getActivity()).getRequestQueue();
        // mActivity was assigned inside the previous statement's argument, so it is set before the
        // adapter and the grid manager use it.
        mAdapter = new AdapterMallGoodsList(mActivity, this, mStoreId);
        mManager = new GridLayoutManager(mActivity, 2);
        // The position equal to the real item count is the footer, just after the last goods item.
        // With 10 goods, position 10 spans both columns and positions 0 to 9 take one column each.
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // 对于Footer的部分，每列的跨度占2列
                return mAdapter.getRealItemCount() == i ? 2 : 1;
            }
        });

        if (mPageType == TYPE_PAGE_IS_MALL_GOODS_LIST) {
            // 如果是商品列表界面
            mServerUrl = "shop/category/getGoodsList";
        } else if (mPageType == TYPE_PAGE_IS_MALL_GOODS_SEARCH) {
            // 如果是搜索界面
            mServerUrl = "shop/search";
            // Starting with an empty search makes getDataFromServer stop the spinner and return
            // until a keyword arrives.
            mSearchContents = "";
        } else if (mPageType == TYPE_PAGE_IS_MALL_GOODS_COLLECTION) {
            mServerUrl = "shop/favorite/getFavoriteGoodsList";
            mSearchContents = "";

        }
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        goodsListSortView = mView.findViewById(R.id.ly_goods_list_sort);
        viewSortBySaleCount = mView.findViewById(R.id.ly_goods_list_sort_by_sale_counts);
        viewSortByNew = mView.findViewById(R.id.ly_goods_list_sort_by_new);
        viewSortByPrice = mView.findViewById(R.id.ly_goods_list_sort_by_price);

        ivSortBySaleCount = (ImageView) mView.findViewById(R.id.iv_goods_list_sort_by_sale_counts);
        ivSortByNew = (ImageView) mView.findViewById(R.id.iv_goods_list_sort_by_new);
        ivSortByPrice = (ImageView) mView.findViewById(R.id.iv_goods_list_sort_by_price);

        tvSortBySaleCount = (TextView) mView.findViewById(R.id.tv_goods_list_sort_by_sale_counts);
        tvSortByNew = (TextView) mView.findViewById(R.id.tv_goods_list_sort_by_new);
        tvSortByPrice = (TextView) mView.findViewById(R.id.tv_goods_list_sort_by_price);

        swipeGoodsList = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_goods_list);
        swipeGoodsList.setColorSchemeResources(R.color.mall_base_red);  // 设置刷新时进度条的颜色
        ryGoodsList = (RecyclerView) mView.findViewById(R.id.rv_goods_list);
        viewEmptyPage = mView.findViewById(R.id.ly_goods_list_empty_page);

        ryGoodsList.setLayoutManager(mManager);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        swipeGoodsList.setOnRefreshListener(this);      // 设置下拉刷新监听
        // 设置排序分类按钮的点击事件
        viewSortBySaleCount.setOnClickListener(this);
        viewSortByNew.setOnClickListener(this);
        viewSortByPrice.setOnClickListener(this);
        // 每次滑动监听事件
        ryGoodsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastPosition = mManager.findLastVisibleItemPosition();
                // With getItemCount() at 11, seeing position 7 or later calls
                // setFooterLoading(false), and it calls it again on every later scroll event past
                // that point.
                if (lastPosition >= mAdapter.getItemCount() - DEFAULT_COUNT_BEFORE_LOAD_MORE) {
                    mAdapter.setFooterLoading(false);
                }
            }
        });
    }

    /**
     * 数据绑定函数
     */
    private void bindData() {
        // The adapter is attached before any data arrives, so the first response fills an adapter
        // that is already on screen.
        ryGoodsList.setAdapter(mAdapter);       // 设置数据适配器
        /*
         * 如果是收藏夹界面，则不显示排序按钮
         */
        if (mPageType == TYPE_PAGE_IS_MALL_GOODS_COLLECTION) {
            // Favorites has no sort bar, so it loads directly; the other modes load through
            // setTagSortStatus, which ends with a refresh.
            goodsListSortView.setVisibility(View.GONE);
            getDataFromServer(true);
        } else {
            // Sets the initial state to sales ascending, so the first request already carries
            // sortSale=1.
            mSortTypeBySaleCounts = TYPE_SORT_UP;       // 默认为升序排列
            setTagSortStatus(tvSortBySaleCount, tvSortByNew, tvSortByPrice, ivSortBySaleCount, ivSortByNew, ivSortByPrice, R.drawable.ic_mall_goods_list_sort_up);
        }
    }

    /**
     * 刷新查询或更多数据
     * @param isRefresh true刷新，false查询更多数据
     */
    private void getDataFromServer(final boolean isRefresh) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("storeId", String.valueOf(mStoreId));

        // Favorites mode adds neither categoryId nor keyword, only the store id and the sort and
        // paging values.
        if (mPageType == TYPE_PAGE_IS_MALL_GOODS_LIST) {
            params.put("categoryId", mCategoryId + "");
        } else if (mPageType == TYPE_PAGE_IS_MALL_GOODS_SEARCH) {
            // Returns without a request, but first stops any spinner a pull may have started.
            if (TextUtils.isEmpty(mSearchContents)) {
                swipeGoodsList.setRefreshing(false);
                return;
            }
            params.put("keyword", mSearchContents);
        }

        // onClick clears the other two sort fields, so at most one of these three parameters is
        // sent.
        if (mSortTypeBySaleCounts != 0) {
            params.put("sortSale", mSortTypeBySaleCounts + "");
        }

        if (mSortTypeByNew != 0) {
            params.put("sortNew", mSortTypeByNew + "");
        }

        if (mSortTypeByPrice != 0) {
            params.put("sortPrice", mSortTypeByPrice + "");
        }

        // 刷新数据从0开始
        if (isRefresh) {
            // A refresh always fetches the first page and the handler then replaces the list.
            params.put("start", "0");
        } else {    // 请求已返回数据之后的数据
            // Continues after what is already shown, e.g. 20 items loaded gives start "20" with
            // limit "10".
            params.put("start", mAdapter.getRealItemCount() + "");
        }

        params.put("limit", DEFAULT_MSG_LOAD_COUNT + "");

        // 开始请求数据
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mServerUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                ItemResponseBase baseResponse;
                try {
                    // A malformed body throws JSONException and follows the same failure path as a
                    // network error.
                    baseResponse = ItemResponseBase.parserBaseResponse(response);
                    // Only cn == 0 counts as success. Any other value shows the server message and
                    // stops the spinner, or marks the footer as failed for a load-more.
                    if (baseResponse.cn == 0) {
                        // Stored in the shared field so that sendMsgDelay can attach it to the
                        // success message.
                        mItems = ItemGoods.parserGoodsListData(baseResponse.data);
                        if (isRefresh) {
                            // Refresh success goes through the 1.5-second hold; load-more success
                            // is posted right away.
                            sendMsgDelay(MSG_REFRESH_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                        }
                    } else {
                        ToastUtils.show(baseResponse.message);
                        // This branch stops the spinner directly rather than through mHandler, so
                        // on refresh there is no hold and no empty-page check.
                        swipeGoodsList.setRefreshing(false);
                        if (!isRefresh) {
                            mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isRefresh) {
                        sendMsgDelay(MSG_REFRESH_FAIL);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network failure is handled like a parse failure: a refresh gets the delayed
                // fail message, and a load-more marks the footer.
                if (isRefresh) {
                    sendMsgDelay(MSG_REFRESH_FAIL);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                }
            }
        });
    }

    /**
     * 通过延迟发送Handler的消息
     * @param what 要发送的消息
     */
    private void sendMsgDelay(int what) {
        // Keeps the spinner up at least 1500 ms after a pull. A reply 400 ms after the pull is
        // posted about 1100 ms later. A sort click or a search leaves mRefreshTime old or 0, so
        // the elapsed time exceeds 1500 and the message goes out at once.
        long elapsed = System.currentTimeMillis() - mRefreshTime;
        if (elapsed  > 1500) {
            // The message carries whatever mItems holds now; the fail cases ignore it.
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), 1500 - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    /**
     * 设置页签点击样式，并刷新数据
     * @param tvChosen 选中项的TextView
     * @param tvChanged1 未选中项的TextView
     * @param tvChanged2 未选中项的TextView
     * @param ivChosen 选中项的升降序Icon
     * @param ivChanged1 未选中项的Icon
     * @param ivChanged2 未选中项的Icon
     * @param flagResId 选中项的升降序图标资源
     */
    private void setTagSortStatus(TextView tvChosen, TextView tvChanged1, TextView tvChanged2, ImageView ivChosen, ImageView ivChanged1, ImageView ivChanged2, int flagResId) {
        // The chosen tab gets one text colour and its direction icon; the other two get a shared
        // colour and the default icon.
        tvChosen.setTextColor(Color.parseColor("#ab2b2b"));
        tvChanged1.setTextColor(Color.parseColor("#333333"));
        tvChanged2.setTextColor(Color.parseColor("#333333"));
        ivChosen.setImageResource(flagResId);
        ivChanged1.setImageResource(R.drawable.ic_mall_goods_list_sort_default);
        ivChanged2.setImageResource(R.drawable.ic_mall_goods_list_sort_default);
        // Every tab change reloads from offset 0 with the sort fields set just before this call.
        getDataFromServer(true);
    }

    /**
     * 检查是否为空页面
     */
    private void checkIsemptyPage() {
        // Swaps the list for the empty-page view when the adapter reports no items, and back again
        // once it has some.
        if (mAdapter.getItemCount() == 0) {
            viewEmptyPage.setVisibility(View.VISIBLE);
            swipeGoodsList.setVisibility(View.GONE);
        } else {
            viewEmptyPage.setVisibility(View.GONE);
            swipeGoodsList.setVisibility(View.VISIBLE);
        }

    }

    /***************
     * 外部接口调用区
     ***************/
    /**
     * 当前列表每次开始下拉刷新的响应函数
     */
    @Override
    public void onRefresh() {
        // Stamped before the request so sendMsgDelay can measure how long the refresh took.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer(true);
    }

    /**
     * 开始加载更多数据,回调函数
     */
    @Override
    public void onLoadMore() {
        // Loads the next page, starting from the adapter's current real item count.
        getDataFromServer(false);
    }

    /**
     * 点击Footer时的回调函数
     */
    @Override
    public void onClickFooter(AdapterFooterRecyclerView.FooterStatus mStatus) {
        // Tapping the footer calls setFooterLoading(true); the scroll listener calls it with
        // false.
        mAdapter.setFooterLoading(true);
    }

    /**
     * 点击View时的响应函数
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_goods_list_sort_by_sale_counts:    // 根据销量排序
                // 改变排序和升降序标签
                isClickTagSortByCounts = !isClickTagSortByCounts;
                isClickTagSortByNew = false;
                isClickTagSortByPrice = false;
                mSortTypeByNew = 0;
                mSortTypeByPrice = 0;

                if (isClickTagSortByCounts) {
                    mSortTypeBySaleCounts = TYPE_SORT_UP;
                    setTagSortStatus(tvSortBySaleCount, tvSortByNew, tvSortByPrice, ivSortBySaleCount, ivSortByNew, ivSortByPrice, R.drawable.ic_mall_goods_list_sort_up);
                } else {
                    mSortTypeBySaleCounts = TYPE_SORT_DOWN;
                    setTagSortStatus(tvSortBySaleCount, tvSortByNew, tvSortByPrice, ivSortBySaleCount, ivSortByNew, ivSortByPrice, R.drawable.ic_mall_goods_list_sort_down);
                }

                break;
            case R.id.ly_goods_list_sort_by_new:            // 根据新度排序
                // 改变排序和升降序标签
                isClickTagSortByNew = !isClickTagSortByNew;
                isClickTagSortByCounts = false;
                isClickTagSortByPrice = false;
                mSortTypeBySaleCounts = 0;
                mSortTypeByPrice = 0;

                if (isClickTagSortByNew) {
                    mSortTypeByNew = TYPE_SORT_UP;
                    setTagSortStatus(tvSortByNew, tvSortBySaleCount, tvSortByPrice, ivSortByNew, ivSortBySaleCount, ivSortByPrice, R.drawable.ic_mall_goods_list_sort_up);
                } else {
                    mSortTypeByNew = TYPE_SORT_DOWN;
                    setTagSortStatus(tvSortByNew, tvSortBySaleCount, tvSortByPrice, ivSortByNew, ivSortBySaleCount, ivSortByPrice, R.drawable.ic_mall_goods_list_sort_down);
                }

                break;
            case R.id.ly_goods_list_sort_by_price:          // 根据价格排序
                // 改变排序和升降序标签
                isClickTagSortByPrice = !isClickTagSortByPrice;
                isClickTagSortByNew = false;
                isClickTagSortByCounts = false;
                mSortTypeByNew = 0;
                mSortTypeBySaleCounts = 0;

                if (isClickTagSortByPrice) {
                    mSortTypeByPrice = TYPE_SORT_UP;
                    setTagSortStatus(tvSortByPrice, tvSortBySaleCount, tvSortByNew, ivSortByPrice, ivSortBySaleCount, ivSortByNew, R.drawable.ic_mall_goods_list_sort_up);
                } else {
                    mSortTypeByPrice = TYPE_SORT_DOWN;
                    setTagSortStatus(tvSortByPrice, tvSortBySaleCount, tvSortByNew, ivSortByPrice, ivSortBySaleCount, ivSortByNew, R.drawable.ic_mall_goods_list_sort_down);
                }

                break;
        }
    }

    /**
     * 开始查询商品列表
     * @param searchContents 查询的搜索条件
     */
    public void startGoodsSearch(String searchContents) {
        // An empty keyword makes the refresh stop at once. mRefreshTime is not updated here, so
        // the result is posted without the 1.5-second hold unless a pull happened just before.
        mSearchContents = searchContents;
        getDataFromServer(true);
    }
}
