/*
 * Shows the topic feed of one circle, which is either the user's fitness circle or a given
 * interest circle, chosen by an intent extra at launch. That choice fixes the endpoint URLs, the
 * cache keys and the request parameters used by every later call. Cached list and pinned data are
 * shown first, then replaced by network results delivered through mHandler, which refreshes the
 * adapter and the footer's has-more state. A header view above the list holds the fitness banner
 * or the interest join image, plus up to three pinned topics. A bound ServicePostMessage reports
 * finished posts so the feed can reload.
 */
package com.galvebex.healthaide.club.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.adapter.AdapterListCircle;
import com.galvebex.healthaide.club.adapter.AdapterPagerBodyBuildingCircleTop;
import com.galvebex.healthaide.club.model.ItemCircleBanner;
import com.galvebex.healthaide.club.model.ItemCircleTopic;
import com.galvebex.healthaide.club.model.ItemClubNationCircle;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.galvebex.healthaide.mine.activity.ActivityClubAuthentiction;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.autoscrollviewpager.AutoScrollViewPager;
import com.galvebex.healthaide.widget.autoscrollviewpager.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 话题列表
 */
public class ActivityCircleTopicList extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ServicePostMessage.OnPostListener, AdapterListCircle.ITopicListener, FooterListView.OnLoadMoreListener {

    /**
     * Intent extra keys shared by the two redirect methods and read back in initVariable.
     */
    private static final String INTENT_INTEREST_CIRCLE_ID = "INTENT_INTEREST_CIRCLE_ID";
    private static final String INTENT_TITLE = "INTENT_TITLE";
    private static final String INTENT_TYPE = "INTENT_TYPE";
    private static final String INTENT_IS_FROM_FRAGMENT_MAIN_FITNESS = "FRAGMENT_MAIN_FITNESS";
    /**
     * Values of INTENT_TYPE. A missing extra falls back to the fitness circle.
     */
    private static final int TYPE_FITNESS_CIRCLE = 0;
    private static final int TYPE_INTEREST_CIRCLE = 1;
    private View layBack;
    private View layAdd;
    private SwipeRefreshLayout swipeCircle;
    private TextView tvTitle;
    private List<ItemCircleTopic> mItems;
    private AdapterListCircle mAdapter;
    private RequestQueue mQueue;
    private Activity mActivity;
    /**
     * For the fitness circle this comes from preferences, and for an interest circle from the
     * intent (0 if absent).
     */
    private int mCircleId;
    private String mUrlList; // 话题列表URL
    private String mUrlTop; // 置顶列表URL
    private String mUrlRemove; // 删除话题URL
    private String mUrlUp; // 点赞URL
    private String mUrlSetTop; // 置顶URL
    private String mTitle;
    private long mRefreshStartTime;
    private FooterListView lvCircle;
    private View topView;
    private RelativeLayout ryBanner;
    private int mType;

    private TextView tvTopMore;
    private LinearLayout lyTopContent;
    private RelativeLayout ryTopArea;
    /**
     * Raw response last passed to showTop for an interest circle, handed as-is to the "more
     * pinned" page.
     */
    private String mTopData;

    private ImageView ivJoinClub; // 社团认证
    /**
     * True when opened from the main fitness screen. This controls the slide animations, the join
     * image and the bottom spacer.
     */
    private boolean mIsFromMainFitness;
    private View vLastSpace;// 底部留白


    /**
     * The init steps must run in this order: initVariable sets the type, URLs and cache keys that
     * bindData's cache and network loads read, and initView must create the views before
     * initListener attaches to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_topic_list);

        initVariable();
        initView();
        initListener();
        bindData();
    }

    /**
     * 跳转到健身圈页面
     */
    public static void redirectToActivityFitnessCircle(Activity activity, String title, boolean isFramgentMainFitness) {
        // Both redirect methods start the activity with FLAG_ACTIVITY_NEW_TASK and play the
        // bottom-to-top enter animation only when opened from the main fitness screen. The back
        // paths then play the matching exit animation.
        Intent intent = new Intent(activity, ActivityCircleTopicList.class);
        intent.putExtra(INTENT_TYPE, TYPE_FITNESS_CIRCLE);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_IS_FROM_FRAGMENT_MAIN_FITNESS, isFramgentMainFitness);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        if (isFramgentMainFitness) {
            activity.overridePendingTransition(R.anim.activity_enter_bottom_to_top, 0);
        }
    }

    /**
     * 跳转到兴趣圈页面
     */
    public static void redirectToActivityInterestCircle(Activity activity, String title, int circleId, boolean isFramgentMainFitness) {
        // Same as the fitness redirect, plus the interest circle id that initVariable reads back.
        Intent intent = new Intent(activity, ActivityCircleTopicList.class);
        intent.putExtra(INTENT_TYPE, TYPE_INTEREST_CIRCLE);
        intent.putExtra(INTENT_INTEREST_CIRCLE_ID, circleId);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_IS_FROM_FRAGMENT_MAIN_FITNESS, isFramgentMainFitness);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        if (isFramgentMainFitness) {
            activity.overridePendingTransition(R.anim.activity_enter_bottom_to_top, 0);
        }
    }

    /**
     * Reloads the pinned topics and the first list page each time the page returns to the
     * foreground, for example after posting or opening a topic. It first checks whether a club
     * join flag means this page should close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTop(); // 置顶数据
        checkJoinedClubFromThisPage();
        getDataFromService(false);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in initVariable, and clears the service reference so no
        // listener call reaches a finished activity.
        mActivity.unbindService(mConnection);
        mServicePostMessage = null;
        super.onDestroy();
    }

    /**
     * Chooses the endpoints and cache keys from mType. Interest cache keys also include the user's
     * club id, so the same circle cached under different clubs is kept apart. For example, circle
     * 7 and club 3 give "interest_circle7@3".
     */
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems = new ArrayList<ItemCircleTopic>();
        mAdapter = new AdapterListCircle(mActivity, mQueue, this);
        mType = getIntent().getIntExtra(INTENT_TYPE, TYPE_FITNESS_CIRCLE);
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
        mIsFromMainFitness = getIntent().getBooleanExtra(INTENT_IS_FROM_FRAGMENT_MAIN_FITNESS, false);
        int mSpClubId = SPUtils.getInstance().getInt("user_club_id");

        if (mType == TYPE_FITNESS_CIRCLE) {
            // The fitness circle id is the user's club id, so each club gets its own "body_ring"
            // cache entries.
            mCircleId = SPUtils.getInstance().getInt("user_club_id");
            mUrlList = Constant.ROOT_URL + "club/circles/get-list";
            mUrlTop = Constant.ROOT_URL + "club/circles/topList";
            mUrlSetTop = Constant.ROOT_URL + "club/circles/setToplist";
            mUrlUp = Constant.ROOT_URL + "club/circles/up";
            mUrlRemove = Constant.ROOT_URL + "club/circles/remove-circle";
            mDbCacheList = "body_ring" + mCircleId;
            mDbCacheTop = "body_ring_top" + mCircleId;

        } else {
            mCircleId = getIntent().getIntExtra(INTENT_INTEREST_CIRCLE_ID, 0);
            mUrlList = Constant.ROOT_URL + "interestCircles/getList";
            mUrlTop = Constant.ROOT_URL + "interestCircles/topList";
            mUrlSetTop = Constant.ROOT_URL + "interestCircles/setToplist";
            mUrlUp = Constant.ROOT_URL + "interestCircles/up";
            mUrlRemove = Constant.ROOT_URL + "interestCircles/remove-circle";
            mDbCacheList = "interest_circle" + mCircleId + "@" + mSpClubId;
            mDbCacheTop = "interest_circle_top" + mCircleId + "@" + mSpClubId;
        }

        // 绑定发布消息的服务
        Intent intent = new Intent(mActivity, ServicePostMessage.class);
        // BIND_AUTO_CREATE starts the service if needed. onServiceConnected then registers this
        // activity as its post listener.
        mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        layAdd = findViewById(R.id.lay_title_camera);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        swipeCircle = (SwipeRefreshLayout) findViewById(R.id.swipe_circle);
        swipeCircle.setColorSchemeResources(R.color.refresh);
        lvCircle = (FooterListView) findViewById(R.id.lv_circle);
        // mDefaultLoadCount is already 20 here because field initializers run when the object is
        // constructed, before onCreate.
        lvCircle.initVariable(mDefaultLoadCount, 3, this, swipeCircle);

        topView = View.inflate(mActivity, R.layout.ring_item_top, null);
        ryBanner = (RelativeLayout) topView.findViewById(R.id.ry_circles_view);
        ivJoinClub = (ImageView) topView.findViewById(R.id.iv_club_join);

        ryTopArea = (RelativeLayout) topView.findViewById(R.id.ry_top_area);
        lyTopContent = (LinearLayout) topView.findViewById(R.id.ly_top_content);
        // topView becomes the list's only header. onItemClick and the context menu code therefore
        // subtract one from list positions to get adapter indexes.
        lvCircle.addHeaderView(topView);

        tvTopMore = (TextView) topView.findViewById(R.id.tv_top_more);
        vLastSpace = topView.findViewById(R.id.v_last_space);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layAdd.setOnClickListener(this);
        swipeCircle.setOnRefreshListener(this);
        lvCircle.setOnItemClickListener(this);
        lvCircle.setOnCreateContextMenuListener(this);
        lvCircle.setOnScrollListener(this);
        ivJoinClub.setOnClickListener(this);
        tvTopMore.setOnClickListener(this);
    }

    /**
     * The adapter is attached before any data arrives. The cached data is shown at once, and the
     * network request then replaces it.
     */
    private void bindData() {
        mAdapter.setListView(lvCircle);
        tvTitle.setText(mTitle);
        getDataFromCache();
        getDataFromService(false);
    }

    /**
     * 从本地数据库中读取缓存列表
     */
    private void getDataFromCache() {

        // Shows the last saved first page. The message carries no object, so the handler keeps the
        // mItems filled here instead of replacing it.
        DBCacheUtils.getData(mDbCacheList, new GetDbData() {

            @Override
            public void getData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // 获取列表数据
                        List<ItemCircleTopic> items = ItemCircleTopic.parserTopics(data);
                        if (items != null) {
                            mItems.clear();
                            mItems.addAll(items);
                            mHandler.sendEmptyMessage(MSG_LOAD_DATA_SUCCESS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Rebuilds the pinned area from the last saved top response, using the same rendering as a
        // live load.
        DBCacheUtils.getData(mDbCacheTop, new GetDbData() {

            @Override
            public void getData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        showTop(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @SuppressWarnings("static-access")
    private void getDataFromService(final boolean isLoadMore) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (!isLoadMore) {
            params.put("start", "0");
        } else {
            params.put("start", "" + mAdapter.getCount());
        }
        params.put("limit", "" + mDefaultLoadCount);

        if (mType == TYPE_INTEREST_CIRCLE) {
            params.put("circleId", "" + mCircleId);
        }

        VolleyUtils.post(mQueue, mUrlList, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String data) {
                try {
                    // mItems is replaced by only this response's topics. On load-more it holds
                    // just the new page, which the handler passes to the adapter.
                    mItems = ItemCircleTopic.parserTopics(data);

                    if (!isLoadMore) {
                        sendMsgDelay(MSG_LOAD_DATA_SUCCESS);
                        // Only first-page responses are cached, and only after parsing succeeded,
                        // so the cache never holds a page that failed to parse.
                        DBCacheUtils.saveData(mDbCacheList, data);

                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_SUCCESS);
                    }

                } catch (Exception e) {
                    // Parse failures are reported the same way as network errors, split by refresh
                    // or load-more.
                    e.printStackTrace();
                    if (!isLoadMore) {
                        sendMsgDelay(MSG_LOAD_DATA_FAIL);
                    } else {
                        sendMsgDelay(MSG_LOAD_MORE_DATA_FAIL);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!isLoadMore) {
                    sendMsgDelay(MSG_LOAD_DATA_FAIL);
                } else {
                    sendMsgDelay(MSG_LOAD_MORE_DATA_FAIL);
                }
            }
        });
    }

    @SuppressWarnings("static-access")
    private void loadTop() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "0");
        params.put("count", "20");

        if (mType == TYPE_INTEREST_CIRCLE) {
            params.put("circleId", "" + mCircleId);
        }

        VolleyUtils.post(mQueue, mUrlTop, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String data) {
                try {
                    showTop(data);
                    // The raw response is cached only if showTop finished without a JSONException,
                    // because the save comes after it in the same try block.
                    DBCacheUtils.saveData(mDbCacheTop, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("置顶数据获取失败，请重试");
            }
        });
    }

    /**
     * Renders the header for the current circle type. In the interest branch parse errors are
     * caught internally. In the fitness branch a missing "circlesViewData" array throws
     * JSONException out to the caller.
     */
    private void showTop(String data) throws JSONException {
        if (mType == TYPE_INTEREST_CIRCLE) {
            mTopData = data;

            ryBanner.setVisibility(View.GONE);
            if (mIsFromMainFitness) {
                ivJoinClub.setVisibility(View.VISIBLE);
                // The join image is sized to 58% of the screen width, for example 1080 px wide
                // gives 626 px high.
                ivJoinClub.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.58f);
            } else {
                ivJoinClub.setVisibility(View.GONE);
            }

            try {
                List<ItemClubNationCircle> items = ItemClubNationCircle.parserClubNationCircleTop(data);
                if (items != null && items.size() > 0) {
                    lyTopContent.setVisibility(View.VISIBLE);
                    ryTopArea.setVisibility(View.VISIBLE);
                    // Removing the old rows first means repeated calls (from cache, then network,
                    // then each onResume) do not duplicate the pinned rows.
                    lyTopContent.removeAllViews();

                    // getTopListSize caps the rows at three, for example five pinned items show
                    // the first three.
                    for (int i = 0; i < getTopListSize(items.size()); i++) {
                        final ItemClubNationCircle item = items.get(i);
                        View viewTop = View.inflate(mActivity, R.layout.activity_circle_item, null);
                        TextView tvContent = (TextView) viewTop.findViewById(R.id.tv_top_three);

                        tvContent.setText(item.content);

                        // The id is copied into a final local so the click listener captures this
                        // row's value.
                        final int trendsIds = item.id;
                        viewTop.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ActivityChat.redirectToActivityHasTop(mActivity, mQueue,
                                        3, mCircleId, trendsIds, false);
                            }
                        });


                        View viewShow = View.inflate(mActivity, R.layout.activity_circle_item_line, null);

                        // Each pinned row is preceded by a separator layout.
                        lyTopContent.addView(viewShow);
                        lyTopContent.addView(viewTop);
                    }

                } else {
                    lyTopContent.setVisibility(View.GONE);
                    ryTopArea.setVisibility(View.GONE);
                    // Hides the bottom spacer when there are no pinned topics and the page was not
                    // opened from the main fitness screen.
                    if (!mIsFromMainFitness) { // 不是从首页过来的，底部空间要隐藏
                        vLastSpace.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ivJoinClub.setVisibility(View.GONE);
            ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(data);
            JSONArray jsonArray = baseResponse.data.getJSONArray("circlesViewData");
            List<ItemCircleBanner> items = ItemCircleBanner.parserList(jsonArray);

            // Banner pages come from the "circlesViewData" array inside the response's data
            // object.
            if (items.size() > 0) {
                ryBanner.setVisibility(View.VISIBLE);

                AutoScrollViewPager viewPager = (AutoScrollViewPager) topView.findViewById(R.id.vp_body_build_image);
                CirclePageIndicator circlePageIndicator = (CirclePageIndicator) topView.findViewById(R.id.indicator_boay_build);
                viewPager.setSlideBorderMode(0);
                viewPager.setAdapter(new AdapterPagerBodyBuildingCircleTop(this, mQueue, items));
                // The page indicator is shown only when there is more than one banner to swipe
                // between.
                if (items.size() > 1) {
                    circlePageIndicator.setVisibility(View.VISIBLE);
                } else {
                    circlePageIndicator.setVisibility(View.INVISIBLE);
                }

                circlePageIndicator.setViewPager(viewPager);
                circlePageIndicator.setFillColor(getResources().getColor(R.color.bg_indicator_selected));
                circlePageIndicator.setPageColor(getResources().getColor(R.color.bg_indicator));
                circlePageIndicator.setStrokeColor(getResources().getColor(R.color.bg_indicator_stroke));
                circlePageIndicator.setStrokeWidth(1);
                // Auto scrolls every 3000 ms and starts on the first page.
                viewPager.setInterval(3000);
                viewPager.startAutoScroll();
                viewPager.setCurrentItem(0, true);

                // The banner height is 40% of the screen width, for example 1080 px gives 432 px.
                // The cast below requires the banner container's parent to be a LinearLayout.
                int bannerHeight = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.4f);
                RelativeLayout ryview = (RelativeLayout) topView.findViewById(R.id.ry_circles_view);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ryview.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth(mActivity);
                params.height = bannerHeight;
                ryview.setLayoutParams(params);
            } else {
                ryBanner.setVisibility(View.GONE);
            }

            try {
                // Pinned topics for the fitness circle are read from the "circlesData" key of the
                // same response that held the banner.
                List<ItemCircleTopic> topics = ItemCircleTopic.parserTopics(data, "circlesData");
                if (topics != null && topics.size() > 0) {
                    lyTopContent.setVisibility(View.VISIBLE);
                    ryTopArea.setVisibility(View.VISIBLE);
                    lyTopContent.removeAllViews();

                    for (int i = 0; i < getTopListSize(topics.size()); i++) {
                        final ItemCircleTopic item = topics.get(i);
                        View viewTop = View.inflate(mActivity, R.layout.activity_circle_item, null);
                        TextView tvContent = (TextView) viewTop.findViewById(R.id.tv_top_three);

                        tvContent.setText(item.content);

                        final int trendsId = item.id;
                        final int circleId = item.circleId;

                        viewTop.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mType == TYPE_FITNESS_CIRCLE) {
                                    ActivityChat.redirectToActivityHasTop(mActivity, mQueue,
                                            0, 0, trendsId, false);
                                } else {
                                    ActivityChat.redirectToActivityHasTop(mActivity, mQueue,
                                            3, circleId, trendsId, false);
                                }
                            }
                        });

                        View viewShow = View.inflate(mActivity, R.layout.activity_circle_item_line, null);
                        lyTopContent.addView(viewShow);
                        lyTopContent.addView(viewTop);
                    }

                } else {
                    lyTopContent.setVisibility(View.GONE);
                    ryTopArea.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查加入社团的标记，已标记则关闭页面
     */
    private void checkJoinedClubFromThisPage() {
        // When the stored flag is 1 the page closes itself as soon as it resumes.
        int check = SPUtils.getInstance().getInt("sp_main_check_to_club");
        if (check == 1) {
            finish();
        }
    }

    /**
     * 列表项点击处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an adapter index. A tap on the header gives a negative
        // index and is ignored, and positions past the adapter count, such as the footer, are also
        // ignored.
        position -= lvCircle.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        if (position < mAdapter.getCount()) {
            if (mType == TYPE_FITNESS_CIRCLE) {
                ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_FITCIRCLE, 0, mAdapter.getItem(position).id, false);
            } else {
                ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_INTERESTCIRCLE, mCircleId, mAdapter.getItem(position).id, false);
            }
        }
    }

    /**
     * 刷新列表
     */
    @Override
    public void onRefresh() {
        // Records when the pull started, so sendMsgDelay keeps the spinner up for at least 1.5 s.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService(false);
        loadTop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_club_join:
                /**
                 * 会员认证
                 */
                ActivityClubAuthentiction.redirectToActivity(mActivity);

                break;
            case R.id.lay_title_back:
                /**
                 * 返回
                 */
                finish();
                if (mIsFromMainFitness) {
                    overridePendingTransition(0, R.anim.activity_exit_top_to_bottom);
                }

                break;
            case R.id.lay_title_camera:
                /**
                 * 发布话题
                 */
                if (mType == TYPE_FITNESS_CIRCLE) {
                    // Opens the post editor for this circle. The new post comes back through
                    // onPostFinish, which reloads the list.
                    ActivityPostMessage.redirectToActivityFitnessCircle(mActivity, REQUEST_CODE_POST);

                } else {
                    ActivityPostMessage.redirectToActivityInterestCircle(mActivity, mCircleId, REQUEST_CODE_POST);
                }

                break;
            case R.id.tv_top_more:
                /**
                 * 更多置顶
                 */
                if (mType == TYPE_INTEREST_CIRCLE) {
                    // For an interest circle the raw top response kept by showTop is passed along.
                    // The fitness circle instead reads it back from the cache and opens the page
                    // only if an entry exists.
                    ActivityTopRing.redirectToActivityInterestCircle(mActivity, mTopData, mCircleId);

                } else {
                    // 从数据库中获取置顶数据
                    DBCacheUtils.getData(mDbCacheTop, new GetDbData() {

                        @Override
                        public void getData(String data) {
                            if (data != null && data.length() > 0) {
                                Intent intent = new Intent(mActivity, ActivityTopRing.class);
                                intent.putExtra("data", data);
                                startActivityForResult(intent, 300);
                            }
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    /**
     * 创建上下文菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Applies the same header offset as onItemClick. The menu is built only for a real topic,
        // which onContextItemSelected relies on when it skips its own bounds check.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        if (lvCircle.getHeaderViewsCount() == 1) {
            index--;
        }

        if (index < 0 || index >= mAdapter.getCount()) {
            return;
        }

        int role = SPUtils.getInstance().getInt("user_role");// 用户角色
        int userId = SPUtils.getInstance().getInt("userid"); // 用户ID

        // Item ids 0 to 3 must match the cases in onContextItemSelected. The like label flips on
        // hasUp, for example hasUp 1 shows the unlike entry.
        if (mAdapter.getItem(index).hasUp == 1) {
            menu.add(0, 0, 0, "取消赞");
        } else {
            menu.add(0, 0, 0, "赞一下");
        }

        menu.add(0, 1, 0, "说两句");

        // Delete is offered only on the current user's own topics, and pin or unpin only to users
        // whose stored role is 2.
        if (userId == mAdapter.getItem(index).user.id) {
            menu.add(0, 2, 0, "删除");
        }

        if (role == 2) {
            if (mAdapter.getItem(index).pin == 0) {
                menu.add(0, 3, 0, "置顶");
            } else {
                menu.add(0, 3, 0, "取消置顶");
            }
        }
    }

    /**
     * 上下文菜单项处理
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = 0;

        position = menuInfo.position;

        // Subtracts one for the single header view, matching the index used when the menu was
        // built.
        if (lvCircle.getHeaderViewsCount() == 1) {
            position--;
        }

        switch (item.getItemId()) {
            case 0: // 赞
                praiseCricleData(position);
                break;

            case 1: // 评论
                commentCircleData(position);
                break;

            case 2: // 删除
                deleteCircleData(position);

                break;
            case 3: // 置顶
                topCircleData(position);
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * 点赞或取消赞
     */
    @SuppressWarnings("static-access")
    private void praiseCricleData(final int position) {
        // Interest circles send the circle id and the topic id as trendsId. The fitness circle
        // sends the topic id itself as circleId. Delete and pin use the same scheme.
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mType == TYPE_INTEREST_CIRCLE) {
            params.put("circleId", "" + mCircleId);
            params.put("trendsId", "" + mAdapter.getItem(position).id);
        } else {
            params.put("circleId", "" + mAdapter.getItem(position).id);
        }

        VolleyUtils.post(mQueue, mUrlUp, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String data) {
                // On success the like state is flipped locally with no reload. For example,
                // upCount 5 and hasUp 0 become 6 and 1, and a second call returns them to 5 and 0.
                ItemCircleTopic item = mAdapter.getItem(position);
                if (item.hasUp == 0) {
                    item.upCount += 1;
                    item.hasUp = 1;
                } else {
                    item.upCount -= 1;
                    item.hasUp = 0;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("网络异常,请重试...");
            }
        });
    }

    /**
     * 评论
     */
    private void commentCircleData(int position) {
        if (mType == TYPE_FITNESS_CIRCLE) {
            // Same destination as a row tap, but with the last flag set to true.
            ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_FITCIRCLE, 0, mAdapter.getItem(position).id, true);

        } else {
            ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_INTERESTCIRCLE, mCircleId, mAdapter.getItem(position).id, true);
        }
    }

    /**
     * 删除话题
     */
    @SuppressWarnings("static-access")
    private void deleteCircleData(final int position) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mType == TYPE_FITNESS_CIRCLE) {
            params.put("circleId", "" + mAdapter.getItem(position).id);

        } else {
            params.put("circleId", "" + mCircleId);
            params.put("trendsId", mAdapter.getItem(position).id + "");
        }

        VolleyUtils.post(mQueue, mUrlRemove, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String data) {
                // The row is removed from the adapter only after the server confirms the delete,
                // so nothing changes in the list when the request fails.
                mAdapter.remove(position);
                ToastUtils.show("删除成功");
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("删除失败");
            }
        });
    }

    /**
     * 置顶话题
     */
    @SuppressWarnings("static-access")
    private void topCircleData(final int position) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        if (mType == TYPE_FITNESS_CIRCLE) {
            params.put("circleId", "" + mAdapter.getItem(position).id);

        } else {
            params.put("circleId", "" + mCircleId);
            params.put("trendsId", "" + mAdapter.getItem(position).id);
        }

        VolleyUtils.post(mQueue, mUrlSetTop, params, new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String data) {
                // Flips the local pin flag to match the server, then reloads the pinned header so
                // the new state shows there.
                ItemCircleTopic item = mAdapter.getItem(position);
                if (item.pin == 0) {
                    item.pin = 1;
                    ToastUtils.show("置顶成功");

                } else {
                    item.pin = 0;
                    ToastUtils.show("取消置顶成功");
                }

                loadTop();
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("设置失败");
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Collapses any expanded item menus once the user starts dragging the list.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) { // 触摸滚动时收起菜单
            mAdapter.shrinkAllMenu();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onPostFinish(ServicePostMessage.ItemPost item) {
        // Because && binds tighter than ||, this reloads only when the finished post's type
        // matches this page's circle type.
        if (item.type == ServicePostMessage.TYPE_INTEREST_CIRCLE && mType == TYPE_INTEREST_CIRCLE
                || (item.type == ServicePostMessage.TYPE_CIRCLE && mType == TYPE_FITNESS_CIRCLE)) {
            getDataFromService(false);
        }
    }

    /**
     * Request code passed to the post editor.
     */
    private static final int REQUEST_CODE_POST = 10001;

    /**
     * Message codes handled by mHandler, for refresh, load-more and image loading.
     */
    private static final int MSG_LOAD_DATA_SUCCESS = 1001;
    private static final int MSG_LOAD_IMAGES = 1002; // 加载图片
    private static final int MSG_LOAD_DATA_FAIL = 1003;
    private static final int MSG_LOAD_MORE_DATA_SUCCESS = 2001;
    private static final int MSG_LOAD_MORE_DATA_FAIL = 2002;
    private static final int MSG_NETWORK_BREAK = 3001;
    private static final int MSG_SHOW_SWIPE = 4001;

    /**
     * Mirrors the back button in the title bar, including the exit animation when the page was
     * opened from the main fitness screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        if (mIsFromMainFitness) {
            overridePendingTransition(0, R.anim.activity_exit_top_to_bottom);
        }
    }

    @Override
    public void onClickUp(int position) {
        praiseCricleData(position);
    }

    @Override
    public void onClickComment(int position) {
        commentCircleData(position);
    }

    @Override
    public void onLoadImage() {
        // Image loading is posted through mHandler so loadImage runs on the thread that created
        // the handler, which is the activity's main thread.
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }


    /**
     * 加载更多事件
     */

    @Override
    public void onLoadMore() {
        getDataFromService(true);
    }

    /**
     * 点击底部事件
     */
    @Override
    public void onClickFooter(FooterListView.FooterStatus currentStatus) {
        // A footer tap switches it to loading unless it is already loading.
        if (currentStatus != FooterListView.FooterStatus.LOADING) { // 加载过程，点击不起作用
            lvCircle.setFooterLoading();
        }
    }

    /**
     * Page size for every list request. The handler also uses half of it as the threshold for more
     * pages.
     */
    private int mDefaultLoadCount = 20;

    /**
     * Holds the result until 1.5 s after mRefreshStartTime so a pull-to-refresh spinner does not
     * flash. For example, a reply 400 ms after the pull waits another 1100 ms. mRefreshStartTime
     * stays 0 until the first pull, so other loads are delivered at once. The message carries
     * mItems as it is when sent.
     */
    private void sendMsgDelay(int what) {
        int sec = 1500;
        if (System.currentTimeMillis() - sec > mRefreshStartTime) {
            mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), sec - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Network replies carry their parsed list as the object, while cache loads
                        // send none and keep the mItems filled earlier.
                        mItems = (List<ItemCircleTopic>) msg.obj;
                    }
                    mAdapter.notifyDataSetChanged(mItems);
                    // More pages are assumed when a page holds over half the page size. For
                    // example, 11 items set has-more and 10 clear it.
                    if (mItems.size() > mDefaultLoadCount / 2) {
                        lvCircle.setHasMore(true);
                    } else {
                        lvCircle.setHasMore(false);
                    }

                    swipeCircle.setRefreshing(false);
                    break;
                case MSG_LOAD_IMAGES:
                    mAdapter.loadImage();
                    break;
                case MSG_LOAD_DATA_FAIL:
                    swipeCircle.setRefreshing(false);
                    ToastUtils.show("加载数据失败，请重试");
                    break;
                case MSG_LOAD_MORE_DATA_SUCCESS:
                    // mItems holds only the page just loaded here, so has-more is judged on that
                    // page alone.
                    mAdapter.notifyDataSetChangedLoadMore(mItems);
                    if (mItems.size() > mDefaultLoadCount / 2) {
                        lvCircle.setHasMore(true);
                    } else {
                        lvCircle.setHasMore(false);
                    }
                    break;

                case MSG_LOAD_MORE_DATA_FAIL:
                    // Puts the footer into its error state after a failed page load.
                    lvCircle.setLoadError();
                    break;

                case MSG_NETWORK_BREAK:
                    ToastUtils.show(R.string.toast_network_break);
                    swipeCircle.setRefreshing(false);
                    break;

                case MSG_SHOW_SWIPE:
                    swipeCircle.setRefreshing(true);
                    break;
            }

        }
    };

    private String mDbCacheList;
    private String mDbCacheTop;

    /**
     * Returns the smaller of size and 3, the most pinned rows shown.
     */
    private int getTopListSize(int size) {
        return size > 3 ? 3 : size;
    }

    /**
     * Set only while the service is connected. It is cleared on disconnect and in onDestroy.
     */
    private ServicePostMessage mServicePostMessage;

    /**
     * 发布消息服务的连接
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Unwraps the local binder to reach the service instance and registers this activity
            // for post-finished callbacks.
            mServicePostMessage = ((ServicePostMessage.PostMessageBinder) service).getService();
            mServicePostMessage.setOnPostListener(ActivityCircleTopicList.this);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            mServicePostMessage = null;
        }

    };
}
