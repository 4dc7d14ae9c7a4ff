/*
 * Fills a list of recommended fitness items, with a header row, in two steps. It first loads the
 * copy cached locally under SAVE_FITNESS_RECOMMEND, then loads from the posts/home2 endpoint,
 * using start/limit paging. Each response is parsed into mItems and then passed to mHandler as a
 * message code. The handler pushes the batch into the adapter and sets the list footer's has-more
 * state. Only refresh responses are written back to the cache. When scrolling stops, or when the
 * adapter asks, images are loaded for the rows now on screen.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityVideoPlayWithChat;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.model.ItemLoadImage;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityVideoNewsList;
import com.galvebex.healthaide.fitness.adapter.AdapterFitnessRecommend;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemFitnessRecommend;
import com.galvebex.healthaide.fitness.view.MainFitnessListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentMainFitnessRecommend extends Fragment implements AdapterView.OnItemClickListener,
        MainFitnessListView.OnLoadMoreListener, AbsListView.OnScrollListener, ItemLoadImage.OnLoadImagesListener {

    /**
     * The codes tell the handler whether mItems should replace the list, be appended to it, or
     * report a failure, or whether visible images should load.
     */
    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = 101;
    private static final int MSG_LOAD_MORE_MORE_SUCCESS = 102;
    private static final int MSG_LOAD_MORE_MORE_FAIL = 103;
    private static final int MSG_LOAD_IMAGES = 104;

    /**
     * Sent to the server as limit and also given to the list as its page size.
     */
    private static final int DEFAULT_LOAD_COUNT = 20;

    /**
     * 保存首页获取到的推荐内容
     */
    public static final String SAVE_FITNESS_RECOMMEND = "fitness_recommend";
    /**
     * 首页推荐下方的列表视图
     */
    private MainFitnessListView footLv;
    /**
     * 首页推荐列表的头部
     */
    private View headView;
    private View mView;

    private Activity mActivity;
    private RequestQueue mQueue;
    private AdapterFitnessRecommend mAdapter;
    /**
     * Holds only the most recent parsed batch and is replaced by every response; the adapter keeps
     * the rows that are shown.
     */
    private List<ItemFitnessRecommend> mItems;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    mAdapter.notifyData(mItems);
                    // The threshold is 10, not the page size: a batch of 11 items keeps load-more
                    // on, and a batch of 10 or fewer turns it off.
                    if (mItems != null && mItems.size() > 10) {
                        footLv.setHasMore(true);
                    } else {
                        footLv.setHasMore(false);
                    }
                    break;
                case MSG_REFRESH_FAIL:
                    ToastUtils.show("数据加载失败");
                    break;
                case MSG_LOAD_MORE_MORE_SUCCESS:
                    mAdapter.notifyLoadMoreData(mItems);
                    if (mItems != null && mItems.size() > 10) {
                        footLv.setHasMore(true);
                    } else {
                        footLv.setHasMore(false);
                    }
                    break;
                case MSG_LOAD_MORE_MORE_FAIL:
                    footLv.setLoadError();
                    break;
                case MSG_LOAD_IMAGES:
                    // List positions count the header row, so subtracting the header count gives
                    // adapter indices; with one header, list rows 3 to 8 become items 2 to 7.
                    mAdapter.loadImages(footLv.getFirstVisiblePosition() - footLv.getHeaderViewsCount(),
                            footLv.getLastVisiblePosition() - footLv.getHeaderViewsCount());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_fitness_recommend, null);
        // initVariable creates the queue, adapter and item list that initView and bindData rely
        // on.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mAdapter = new AdapterFitnessRecommend(mActivity, mQueue, this);
        mItems = new ArrayList<>();
    }

    private void initView() {
        footLv = (MainFitnessListView) mView.findViewById(R.id.fy_recommend);

        footLv.initVariable(DEFAULT_LOAD_COUNT, 3, this, null);

        headView = View.inflate(mActivity, R.layout.fitness_recommend_header, null);

        footLv.addHeaderView(headView);
        footLv.setAdapter(mAdapter);
    }

    private void initListener() {
        footLv.setOnItemClickListener(this);

        footLv.setOnScrollListener(this);
    }


    /**
     * Null or empty cached text leaves the list untouched and sends no message; a parse error
     * shows the failure toast.
     */
    public void bindData() {
        //读取本地缓存
        DBCacheUtils.getData(SAVE_FITNESS_RECOMMEND, new GetDbData() {
            @Override
            public void getData(String jsonString) {
                if (jsonString != null && jsonString.length() > 0) {
                    try {
                        mItems = ItemFitnessRecommend.parserFitnessRecommendData(jsonString);
                        // Views are updated through mHandler instead of inside the cache callback.
                        mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                    }
                }
            }
        });
    }

    public void loadDataFromServer(final boolean isRefresh) {
        HashMap params = VolleyUtils.getBaseHttpParams();
        // A refresh starts at 0; a load-more starts after the rows the adapter already has, so
        // with 20 shown it asks for start=20, limit=20.
        params.put("start", String.valueOf(isRefresh ? 0 : mAdapter.getCount()));
        params.put("limit", String.valueOf(DEFAULT_LOAD_COUNT));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/home2", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mItems = ItemFitnessRecommend.parserFitnessRecommendData(response);
                    // The message goes out before the cache write, and only a refresh is cached,
                    // so the cache always holds a first page.
                    mHandler.sendEmptyMessage(isRefresh ? MSG_REFRESH_SUCCESS : MSG_LOAD_MORE_MORE_SUCCESS);
                    if (isRefresh) {
                        DBCacheUtils.saveData(SAVE_FITNESS_RECOMMEND, response);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(isRefresh ? MSG_REFRESH_FAIL : MSG_LOAD_MORE_MORE_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error is reported the same way as a parse error: the refresh toast or
                // the footer's error state.
                mHandler.sendEmptyMessage(isRefresh ? MSG_REFRESH_FAIL : MSG_LOAD_MORE_MORE_FAIL);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the header, which has no item behind it.
        if (position == 0) {
            return;
        }
        position = position - footLv.getHeaderViewsCount();
        ItemFitnessRecommend item = mAdapter.mItems.get(position);

        // Type 2 opens a video news list, type 10 opens the video player, and every other type
        // opens the item's url in a web page.
        if (item.type == 2) {
            ActivityVideoNewsList.redirectToActivity(mActivity, item.id,
                    item.title);
        } else if (item.type == 10) {//10代表视频，视频要直接进入播放界面
            ActivityVideoPlayWithChat.redirectToActivity(mActivity, item.videoTitle,
                    item.videoContent, item.videoUrl, item.chatRoomId, item.id, item.shareUrl);
        } else {
            ActivityWeb.redirectToActivity(mActivity, item.url,
                    item.title);
        }
    }

    @Override
    public void onLoadMore() {
        loadDataFromServer(false);
    }

    @Override
    public void onClickFooter(MainFitnessListView.FooterStatus footerStatus) {
        // Only moves the footer into its loading state; a footer that is already loading is left
        // as it is.
        if (footerStatus != MainFitnessListView.FooterStatus.LOADING) {
            footLv.setFooterLoading();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Images load only once scrolling has stopped, for the rows visible at that moment.
        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
        }
    }

    @Override
    public void onLoadImage() {
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
