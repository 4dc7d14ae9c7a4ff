/*
 * Shows one national interest circle as a scrolling feed: a header with the circle's logo, name
 * and up to three pinned topics, then a list of topics fetched 20 at a time, plus a floating post
 * button that fades with scroll direction. On creation, JSON cached by DBCacheUtils is rendered
 * first. Then the server is asked for the circle, and only after that succeeds are the pinned list
 * and the first page requested, since both need mCircleId. List responses are parked in mListData
 * and handed to mHandler, which updates the adapter, the refresh spinner and the footer. The flags
 * isFooterLoading, isHasMore and isFooterAdded together gate paging.
 */
package com.galvebex.healthaide.club.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.galvebex.healthaide.club.activity.ActivityTopRing;
import com.galvebex.healthaide.club.adapter.AdapterListCircle;
import com.galvebex.healthaide.club.model.ItemCircleTopic;
import com.galvebex.healthaide.club.model.ItemClubNationCircle;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.mine.activity.ActivityClubAuthentiction;
import com.galvebex.healthaide.widget.ObservableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lasque.tusdk.core.utils.anim.AccelerateDecelerateInterpolator;

public class FragmentMainClub extends Fragment implements View.OnClickListener,
        AdapterListCircle.ITopicListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ObservableListView.OnDetectScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private View mView;
    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterListCircle mAdapter;
    private ObservableListView lvClub;

    /**
     * Holds only the most recent page parsed from the server, not the whole list; mHandler reads
     * it right after a success message is sent.
     */
    private List<ItemCircleTopic> mListData;

    private ImageView ivPost;
    /**
     * Page size for every list request; a page of exactly this many rows is taken to mean more may
     * follow.
     */
    private static final int DEFAULT_COUNT = 20;

    /**
     * Message codes handled by mHandler; they never collide with the footer states below, which go
     * only to showFooter.
     */
    private final static int MSG_REFRESH_SUCCESS = 100;
    private final static int MSG_GET_DATA_FAIL = 101;
    private final static int MSG_LOAD_MORE_DATA_SUCCESS = 102;
    private final static int MSG_LOAD_MORE_DATA_FAIL = 103;
    private final static int MSG_LOAD_IMAGES = 104;
    private final static int MSG_REFRESH_DATA_FAIL = 105;

    private static final int FOOTER_LOADING = 106;
    private static final int FOOTER_ERROR = 107;
    private static final int FOOTER_NOMORE = 108;
    private static final int FOOTER_GONE = 109;

    /**
     * Cache keys under which raw JSON responses are stored, so the next launch can render
     * something before the network answers.
     */
    private static final String SAVA_NATIONAL_FIRST_DATA = "nationData";
    private static final String SAVA_NATIONAL_TOP_DATA = "topData";
    private static final String SAVA_NATIONAL_BOTTOM_DATA = "bottomData";
    private final int REQUEST_CODE_POST = 10001;


    private View topView, footerView;
    private ImageView ivJoinClub, ivNationCircleIcon;
    private TextView tvNationCircleName, tvSeeMore;
    private LinearLayout[] lyTop;
    private TextView[] tvTop;
    private View[] line;
    private TextView tvNoMoreFooter, tvErrorFooter;
    private CircularProgressView loadingFooter;
    private RelativeLayout ryTopArea;
    private View vTopArea;
    /**
     * Set when a load-more starts and cleared on load-more success or parse failure; onScroll
     * checks it so one page is not requested twice.
     */
    private boolean isFooterLoading = false;
    /**
     * Tracks whether footerView is attached, so it is added once and removed only when present.
     */
    private boolean isFooterAdded = false;
    private SwipeRefreshLayout refreshLayout;
    private ValueAnimator mPostButtonAnimator;
    /**
     * Current alpha of the post button, updated every animation frame and used as the start point
     * of the next fade.
     */
    private float mPostButtonAlpha = 1.0f;
    /**
     * Stays 0 until the circle is read from cache or server; every topic request sends it as
     * circleId.
     */
    private int mCircleId;
    /**
     * Raw pinned-list JSON from the last server fetch only, never from cache; the see-more link
     * does nothing until it is set.
     */
    private String mTopData;
    private String mCircleName;
    private String mCircleLogo;

    /**
     * Cleared when a page comes back short; pull-to-refresh restores it only if the footer was
     * attached.
     */
    private boolean isHasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initVariable creates the arrays and adapter that initView fills,
        // listeners need the views, and bindData needs all of them.
        mView = inflater.inflate(R.layout.fragment_main_club, container, false);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }


    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();

        // One animator is reused for every fade, so starting a new fade can cancel the running
        // one.
        mPostButtonAnimator = new ValueAnimator();
        mPostButtonAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // The adapter gets this fragment as its ITopicListener, which is how row buttons reach
        // onClickUp, onClickComment and onLoadImage.
        mAdapter = new AdapterListCircle(mActivity, mQueue, this);
        lyTop = new LinearLayout[3];
        tvTop = new TextView[3];
        line = new View[3];
        mListData = new ArrayList<ItemCircleTopic>();

    }


    private void initView() {

        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_national_circle);
        refreshLayout.setColorSchemeResources(R.color.refresh);
        lvClub = (ObservableListView) mView.findViewById(R.id.lv_club);
        ivPost = (ImageView) mView.findViewById(R.id.iv_post);
        // The post button sits a margin of 10% of screen width from the right and bottom edges;
        // for a 1080x1920 screen the margin is 108, and if dip2px(64) gives 192 the left margin is
        // 1080-108-192=780 and the top is 1920-108-192=1620.
        int poseMargin = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.1F);
        int height = ScreenUtils.getScreenHeight(mActivity);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPost.getLayoutParams();
        params.setMargins(ScreenUtils.getScreenWidth(mActivity) - poseMargin - ScreenUtils.dip2px(mActivity, 64), height - poseMargin - ScreenUtils.dip2px(mActivity, 64), poseMargin, poseMargin);
        ivPost.setLayoutParams(params);


        // The header becomes list position 0, which is why item clicks and context menus subtract
        // one from positions.
        topView = View.inflate(mActivity, R.layout.club_item_top, null);
        ryTopArea = (RelativeLayout) topView.findViewById(R.id.ry_top_area);
        vTopArea = topView.findViewById(R.id.v_top_area);
        ivJoinClub = (ImageView) topView.findViewById(R.id.iv_club_join);
        ivNationCircleIcon = (ImageView) topView.findViewById(R.id.img_item_icon);
        tvNationCircleName = (TextView) topView.findViewById(R.id.tv_item_titie);
        tvSeeMore = (TextView) topView.findViewById(R.id.tv_top_more);
        lyTop[0] = (LinearLayout) topView.findViewById(R.id.top_item_one);
        lyTop[1] = (LinearLayout) topView.findViewById(R.id.top_item_two);
        lyTop[2] = (LinearLayout) topView.findViewById(R.id.top_item_three);
        tvTop[0] = (TextView) topView.findViewById(R.id.tv_top_one);
        tvTop[1] = (TextView) topView.findViewById(R.id.tv_top_two);
        tvTop[2] = (TextView) topView.findViewById(R.id.tv_top_three);
        line[0] = topView.findViewById(R.id.view_one);
        line[1] = topView.findViewById(R.id.view_two);
        line[2] = topView.findViewById(R.id.view_three);


        // The footer is built now but attached lazily by showFooter.
        footerView = View.inflate(mActivity, R.layout.view_listview_footer, null);
        tvNoMoreFooter = (TextView) footerView.findViewById(R.id.tv_footer_no_more);
        tvErrorFooter = (TextView) footerView.findViewById(R.id.tv_footer_error);
        loadingFooter = (CircularProgressView) footerView.findViewById(R.id.cpv_footer_loading);
        loadingFooter.setColor(Color.parseColor("#dbdbdb"));
        loadingFooter.setCapRound(true);

        int width = ScreenUtils.getScreenWidth(mActivity);
        // The join banner height is 58% of screen width, e.g. 1080 gives 626 pixels.
        ivJoinClub.getLayoutParams().height = (int) (width * 0.58F);

        lvClub.addHeaderView(topView);
        mAdapter.setListView(lvClub);

    }



    private void initListener() {
        ivJoinClub.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
        lvClub.setOnScrollListener(this);
        lvClub.setOnItemClickListener(this);
        lvClub.setOnDetectScrollListener(this);
        // Long-press on a row opens the context menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        lvClub.setOnCreateContextMenuListener(this);
        tvErrorFooter.setOnClickListener(this);
        ivPost.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }


    private void bindData() {
        // Cached data goes in first so the screen is not empty; the network results replace it
        // when they arrive.
        getDataFromCache();
        getNationCircleData();
    }

    /**
     * Reads the three cache keys independently; a null or empty string is skipped and a parse
     * error is only printed, so a broken cache entry never blocks the network load.
     */
    public void getDataFromCache() {
        DBCacheUtils.getData(SAVA_NATIONAL_FIRST_DATA, new GetDbData() {
            @Override
            public void getData(String data) {
                if (data != null && data.length() > 0) {
                    try {
                        ItemClubNationCircle icn = ItemClubNationCircle.parserClubNationCircle(data);
                        // Restores circle id, name and logo so header and requests can use them
                        // before the server answers.
                        mCircleId = icn.id;
                        mCircleName = icn.name;
                        mCircleLogo = icn.logo;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        DBCacheUtils.getData(SAVA_NATIONAL_TOP_DATA, new GetDbData() {
            @Override
            public void getData(String data) {
                if (data != null && data.length() > 0) {
                    try {
                        final List<ItemClubNationCircle> list = ItemClubNationCircle.parserClubNationCircleTop(data);
                        loadTopData(list);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        DBCacheUtils.getData(SAVA_NATIONAL_BOTTOM_DATA, new GetDbData() {
            @Override
            public void getData(String data) {
                if (data != null && data.length() > 0) {
                    try {
                        List<ItemCircleTopic> list = ItemCircleTopic.parserTopics(data);
                        if (list != null) {
                            // Cached topics go straight to the adapter; mListData and the paging
                            // flags are left untouched.
                            mAdapter.notifyDataSetChanged(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Resolves which circle to show; only on a non-null parse are the pinned list and first page
     * requested and the response cached, because both requests send mCircleId.
     */
    private void getNationCircleData() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "interest-circles/get-national-circle", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ItemClubNationCircle icn = ItemClubNationCircle.parserClubNationCircle(result);
                    if (icn != null) {
                        mCircleId = icn.id;
                        mCircleName = icn.name;
                        mCircleLogo = icn.logo;
                        getTopData();
                        getDataFromServer();
                        DBCacheUtils.saveData(SAVA_NATIONAL_FIRST_DATA, result);
                    }
                } catch (Exception e) {
                    // Failures are routed through mHandler, which stops the refresh spinner and
                    // shows a toast.
                    mHandler.sendEmptyMessage(MSG_REFRESH_DATA_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_REFRESH_DATA_FAIL);
            }
        });

    }

    /**
     * Asks for up to 20 pinned topics from offset 0; this endpoint takes "count" where the list
     * endpoint takes "limit".
     */
    private void getTopData() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "0");
        params.put("count", DEFAULT_COUNT + "");
        params.put("circleId", mCircleId + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "interestCircles/topList", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Kept before parsing, so the see-more screen gets the raw JSON even if
                    // parsing later throws.
                    mTopData = result;
                    final List<ItemClubNationCircle> list = ItemClubNationCircle.parserClubNationCircleTop(result);

                    loadTopData(list);
                    DBCacheUtils.saveData(SAVA_NATIONAL_TOP_DATA, result);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_DATA_FAIL);
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * Fills the header from mCircleLogo and mCircleName, then shows one row per pinned item, up to
     * three; later items in the list are not shown, and an empty or null list hides the whole
     * pinned area.
     */
    private void loadTopData(List<ItemClubNationCircle> list) {
        VolleyUtils.loadImage(mQueue, mCircleLogo, ivNationCircleIcon, 0);
        tvNationCircleName.setText(mCircleName);
        if (list == null || list.size() <= 0) {
            ryTopArea.setVisibility(View.GONE);
            vTopArea.setVisibility(View.GONE);
            for (int i = 0; i < lyTop.length; i++) {
                lyTop[i].setVisibility(View.GONE);
                line[i].setVisibility(View.GONE);
            }

        } else {
            ryTopArea.setVisibility(View.VISIBLE);
            vTopArea.setVisibility(View.VISIBLE);
            for (int i = 0; i < lyTop.length; i++) {
                if (i < list.size()) {
                    final ItemClubNationCircle enc = list.get(i);
                    lyTop[i].setVisibility(View.VISIBLE);
                    line[i].setVisibility(View.VISIBLE);
                    tvTop[i].setVisibility(View.VISIBLE);
                    tvTop[i].setText(enc.content);
                    // Copied to a final local so each row's click listener opens the chat for its
                    // own pinned item.
                    final int id = enc.id;
                    lyTop[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_INTERESTCIRCLE, mCircleId, id, false);
                        }
                    });
                } else {
                    lyTop[i].setVisibility(View.GONE);
                    line[i].setVisibility(View.GONE);
                }
            }
            // Fixes the separators after the loop: with one item line[0] is hidden and line[2]
            // shown; with two, line[1] is hidden and line[2] shown; with three all lines stay
            // visible, so line[2] is visible whenever the list is non-empty.
            if (list.size() == 1) {
                line[0].setVisibility(View.GONE);
                line[2].setVisibility(View.VISIBLE);

            } else if (list.size() == 2) {
                line[1].setVisibility(View.GONE);
                line[2].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reloads the first page from offset 0; on success mListData is replaced and
     * MSG_REFRESH_SUCCESS swaps the adapter content, and the response is cached for the next
     * launch.
     */
    private void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "0");
        params.put("limit", DEFAULT_COUNT + "");
        params.put("circleId", mCircleId + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "interestCircles/getList", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {

                    List<ItemCircleTopic> list = ItemCircleTopic.parserTopics(result);
                    if (list != null) {
                        mListData = list;
                        mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                        DBCacheUtils.saveData(SAVA_NATIONAL_BOTTOM_DATA, result);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_DATA_FAIL);
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_REFRESH_DATA_FAIL);

            }
        });
    }

    /**
     * Requests the next page using the adapter's row count as the offset, e.g. 20 rows loaded
     * sends start=20.
     */
    private void getMoreDataFromServer() {

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", mAdapter.getCount() + "");
        params.put("limit", DEFAULT_COUNT + "");
        params.put("circleId", mCircleId + "");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "interestCircles/getList", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<ItemCircleTopic> list = ItemCircleTopic.parserTopics(result);
                    if (list != null) {
                        mListData = list;
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
                }
            }


            @Override
            public void onError(VolleyError error) {
                // A network error shows the error footer but leaves isFooterLoading set, so
                // onScroll starts no new load until the error footer is tapped.
                mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
            }
        });
    }

    /**
     * Created without a looper, so it runs on the looper of the thread that builds the fragment;
     * every list update funnels through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    refreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged(mListData);
                    break;
                case MSG_GET_DATA_FAIL:
                    showFooter(FOOTER_ERROR);
                    ToastUtils.show(R.string.toast_network_error);
                    break;
                case MSG_LOAD_MORE_DATA_SUCCESS:
                    isFooterLoading = false;
                    mAdapter.notifyDataSetChangedLoadMore(mListData);
                    // A full page of 20 keeps paging on; anything shorter, e.g. 7 or 0 rows, stops
                    // paging and shows the no-more footer.
                    if (mListData.size() == DEFAULT_COUNT) {
                        isHasMore = true;
                    } else {
                        isHasMore = false;
                        showFooter(FOOTER_NOMORE);
                    }
                    break;
                case MSG_LOAD_MORE_DATA_FAIL:
                    isFooterLoading = false;
                    // Detaches the footer, and because isHasMore is unchanged, scrolling near the
                    // end tries the next page again.
                    showFooter(FOOTER_GONE);
                    ToastUtils.show("加载更多失败，请稍后重试");
                    break;
                case MSG_LOAD_IMAGES:
                    // Image loading is deferred to the adapter and triggered only from scroll-idle
                    // and adapter callbacks.
                    mAdapter.loadImage();
                    break;
                case MSG_REFRESH_DATA_FAIL:
                    refreshLayout.setRefreshing(false);
                    ToastUtils.show("获取数据失败");
                    break;
                default:
                    break;
            }
        }
    };


    private void switchPostButtonStatus(boolean isShow) {
        // Listeners are removed before cancel because cancel fires onAnimationEnd; otherwise a
        // cancelled hide would set the button INVISIBLE just after a show began.
        mPostButtonAnimator.removeAllListeners();
        mPostButtonAnimator.cancel();
        // Animate from the current alpha, with a duration proportional to the remaining distance
        if (isShow) {
            mPostButtonAnimator.setFloatValues(mPostButtonAlpha, 1.0f);
            // For example, at alpha 0.4 a show runs 0.4 to 1.0 over 180 ms and a hide runs 0.4 to
            // 0.0 over 120 ms.
            mPostButtonAnimator.setDuration((long) (300 * (1.0f - mPostButtonAlpha)));
        } else {
            mPostButtonAnimator.setFloatValues(mPostButtonAlpha, 0.0f);
            mPostButtonAnimator.setDuration((long) (300 * mPostButtonAlpha));
        }

        mPostButtonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button is made visible when a fade-in starts and made INVISIBLE only when a
                // fade-out ends, so a faded-out button takes no clicks.
                if (isShow) {
                    ivPost.setVisibility(View.VISIBLE);
                }
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShow) {
                    ivPost.setVisibility(View.INVISIBLE);
                }
                super.onAnimationEnd(animation);
            }
        });

        mPostButtonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPostButtonAlpha = (Float) animation.getAnimatedValue();
                ivPost.setAlpha(mPostButtonAlpha);
            }
        });
        mPostButtonAnimator.start();

    }

    /**
     * Attaches the footer on first use, then switches which child is shown; FOOTER_LOADING also
     * fires the load-more request, so calling it is how paging starts, and FOOTER_GONE detaches
     * the footer so the next call re-adds it.
     */
    private void showFooter(int footerState) {
        if (!isFooterAdded) {
            lvClub.addFooterView(footerView);
            isFooterAdded = true;
        }
        switch (footerState) {
            case FOOTER_LOADING:
                isFooterLoading = true;
                loadingFooter.setVisibility(View.VISIBLE);
                loadingFooter.startAnimation();
                tvNoMoreFooter.setVisibility(View.GONE);
                tvErrorFooter.setVisibility(View.GONE);
                getMoreDataFromServer();
                break;
            case FOOTER_ERROR:
                tvErrorFooter.setVisibility(View.VISIBLE);
                tvNoMoreFooter.setVisibility(View.GONE);
                loadingFooter.setVisibility(View.GONE);
                break;
            case FOOTER_NOMORE:
                tvNoMoreFooter.setVisibility(View.VISIBLE);
                tvErrorFooter.setVisibility(View.GONE);
                loadingFooter.setVisibility(View.GONE);
                break;
            case FOOTER_GONE:
                lvClub.removeFooterView(footerView);
                isFooterAdded = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_club_join:
                ActivityClubAuthentiction.redirectToActivity(mActivity);
                break;
            case R.id.tv_top_more:
                // See-more opens only after a server pinned list has been received.
                if (mTopData != null && mTopData.length() > 0) {
                    ActivityTopRing.redirectToActivityInterestCircle(mActivity, mTopData, mCircleId);
                }
                break;
            case R.id.iv_post:
                ActivityPostMessage.redirectToActivityInterestCircle(mActivity, mCircleId, REQUEST_CODE_POST);
                break;
            case R.id.tv_footer_error:
                // sendEmptyMessage only queues the message, so when offline the loading footer and
                // request start first and the queued error message then switches the footer to the
                // error view.
                if (!NetWorkUtils.isNetworkConnected(mActivity)) {
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                }
                showFooter(FOOTER_LOADING);
                break;
        }
    }

    @Override
    public void onClickUp(int position) {
        praiseCricleData(position);
    }

    @Override
    public void onClickComment(int position) {
        commentCricleData(position);
    }

    @Override
    public void onLoadImage() {
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images are loaded only once scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE) {
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstView = view.getChildAt(firstVisibleItem);
        // Pull-to-refresh is enabled only while the list sits at its very top, so the gesture does
        // not fight normal scrolling.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
        if (mAdapter != null) {
            // Paging starts only after at least one full page is shown and the last visible
            // position is within three of the row count; with 40 rows that means position 37 or
            // later.
            if (mAdapter.getCount() >= DEFAULT_COUNT) {
                if (lvClub.getLastVisiblePosition() >= mAdapter.getCount() - 3 && !isFooterLoading && isHasMore) {
                    showFooter(FOOTER_LOADING);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is ignored; the rest shift down by one to adapter indexes,
        // and positions past the adapter, such as the footer, are ignored.
        if (lvClub.getHeaderViewsCount() == 1) {
            if (position == 0) {
                return;
            }
            position = position - 1;
        }

        if (position < mAdapter.getCount()) {
            int trendsId = mAdapter.getItem(position).id;
            ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_INTERESTCIRCLE, mCircleId, trendsId, false);
        }
    }


    /**
     * Builds the long-press menu with item ids 0 to 3, which onContextItemSelected maps to like,
     * comment, delete and pin; the like label follows hasUp, delete appears for the topic's author
     * or a role of 2 or more, and pin or unpin only for role 2 or more.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        if (lvClub.getHeaderViewsCount() == 1) {
            if (position == 0) {
                return;
            }
            position = position - 1;
        }
        if (position < mAdapter.getCount()) {
            int role = SPUtils.getInstance().getInt("user_role");
            int userId = SPUtils.getInstance().getInt("userid");

            if (mAdapter.getItem(position).hasUp == 1) {
                menu.add(0, 0, 0, "取消赞");
            } else {
                menu.add(0, 0, 0, "赞一下");

            }
            menu.add(0, 1, 0, "说两句");

            if (userId == mAdapter.getItem(position).user.id || role >= 2) {
                menu.add(0, 2, 0, "删除");
            }
            if (role >= 2) {
                if (mAdapter.getItem(position).pin == 0) {
                    menu.add(0, 3, 0, "置顶");
                } else {
                    menu.add(0, 3, 0, "取消置顶");
                }
            }
        }

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The list position is turned back into an adapter index by subtracting the header before
        // dispatching on the menu item id.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;

        if (lvClub.getHeaderViewsCount() == 1) {
            position = position - 1;
        }

        int itemId = item.getItemId();
        switch (itemId) {
            case 0:
                praiseCricleData(position);
                break;
            case 1:
                commentCricleData(position);
                break;
            case 2:
                deleteCricleData(position);
                break;
            case 3:
                topCricleData(position);
                break;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Sends the like request, then on success flips the local state: e.g. upCount 5 with hasUp 0
     * becomes 6 with hasUp 1, and 6 with hasUp 1 goes back to 5 with hasUp 0.
     */
    private void praiseCricleData(final int positon) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("circleId", mCircleId + "");
        params.put("trendsId", mAdapter.getItem(positon).id + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "interestCircles/up", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                // The item is read again at response time by the position captured when the
                // request was sent.
                ItemCircleTopic item = mAdapter.getItem(positon);
                if (item.hasUp == 0) {
                    item.upCount = item.upCount + 1;
                    item.hasUp = 1;
                } else {
                    item.upCount = item.upCount - 1;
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
     * Opens the topic's chat with the final flag true, where a plain row click passes false.
     */
    private void commentCricleData(final int positon) {
        ActivityChat.redirectToActivityHasTop(mActivity, mQueue, EaseConstants.TYPE_INTERESTCIRCLE, mCircleId, mAdapter.getItem(positon).id, true);
    }

    private void deleteCricleData(final int positon) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("circleId", mCircleId + "");
        params.put("trendsId", mAdapter.getItem(positon).id + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "interestCircles/remove-circle", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                // Removes the row by the position captured when the request was sent.
                mAdapter.remove(positon);
                ToastUtils.show("删除成功");
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("删除失败");
            }
        });

    }

    /**
     * Toggles the local pin flag on success and fetches the pinned list again, so the header shows
     * the change.
     */
    private void topCricleData(final int positon) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("circleId", mCircleId + "");
        params.put("trendsId", mAdapter.getItem(positon).id + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "interestCircles/setToplist", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {

                ItemCircleTopic item = mAdapter.getItem(positon);
                if (item.pin == 0) {
                    item.pin = 1;
                    ToastUtils.show("置顶成功");
                } else {
                    item.pin = 0;
                    ToastUtils.show("取消置顶成功");
                }
                getTopData();

            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("设置失败");
            }
        });

    }

    /**
     * Public hook that reloads the first page only; the pinned header is left as it is.
     */
    public void refreshPublishData() {
        getDataFromServer();
    }

    /**
     * Left empty; only the start of a scroll in each direction drives the post button.
     */
    @Override
    public void onDownScrolling() {

    }

    @Override
    public void onUpScrolling() {

    }

    @Override
    public void onUpScrollStart() {
        // Scrolling up fades the post button in; scrolling down fades it out.
        switchPostButtonStatus(true);

    }

    @Override
    public void onDownScrollStart() {
        switchPostButtonStatus(false);

    }

    @Override
    public void onRefresh() {
        // Paging state is reset only when the footer is attached; the circle id from the earlier
        // lookup is reused rather than fetched again.
        if (isFooterAdded) {
            lvClub.removeFooterView(footerView);
            isFooterAdded = false;
            isHasMore = true;
            isFooterLoading = false;
        }
        getTopData();
        getDataFromServer();
    }
}
