/*
 * Shows a pull-to-refresh, paged list of a club's coaches and opens a coach's order page when a
 * row is tapped. On creation it finishes any other instance of this page, fills the list from a
 * local cache keyed by the stored club id, then requests the first 20 coaches from the server.
 * Network callbacks never touch views directly; they post message codes to mHandler, which updates
 * the adapter, the empty page and the footer. A refresh repeats the first-page request, while the
 * footer list's load-more callback requests the next page, starting at the adapter's current
 * count.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.adapter.AdapterFitnessCoachList;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachOrder;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivityFitnessCoach extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener {
    
    /**
     * Message codes posted from the network and cache callbacks and dispatched in mHandler;
     * refresh results carry the parsed list in msg.obj.
     */
    private static final int MSG_REFRESH_SUCCESS    = 100;
    private static final int MSG_REFRESH_FAIL       = 101;
    private static final int MSG_EMPTY              = 102;
    private static final int MSG_LOAD_MORE_SUCCESS  = 103;
    private static final int MSG_LOAD_MORE_FAIL     = 104;
    /**
     * Page size given to the footer list; the requests send the same number as a literal "20"
     * limit.
     */
    private static final int MSG_DEFAULT_LOAD_COUNT     = 20;

    private String mTitle;

    /**
     * Intent extra key for the page type, which defaults to 0 when absent and is passed on to the
     * adapter and to the coach order page.
     */
    private static final String TYPE_PAGE = "pageType";

    private FooterListView listView;
    private SwipeRefreshLayout swipe;

    private List<ItemCoach> mList;
    private AdapterFitnessCoachList mAdapter;
    private RequestQueue mQueue;
    private Activity mActivity;

    /**
     * Prefix of the cache key; the stored club id is appended, so club 7 reads and writes
     * "coach_data7".
     */
    private static final String SAVE_DATA_KEY = "coach_data";

    private RelativeLayout ryBack;
    private TextView tvTitle;
    private View lyEmpty;

    private int mType;
    /**
     * Time of the last pull-to-refresh in milliseconds; it stays 0 until the user first pulls, so
     * the first server result is posted at once.
     */
    private long mRefreshTime;
    /**
     * Minimum time in milliseconds the refresh spinner stays up after a pull.
     */
    private static final int DEFAULT_TIME = 1000;

    /**
     * Sets NEW_TASK so the page can be started from a non-Activity context; without the second
     * overload the page type falls back to 0.
     */
    public static void redirectToActivity(Context mContext, String title) {
        Intent intent = new Intent(mContext, ActivityFitnessCoach.class);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void redirectToActivity(Context mContext, String title, int pageType) {
        Intent intent = new Intent(mContext, ActivityFitnessCoach.class);
        intent.putExtra("title", title);
        intent.putExtra(TYPE_PAGE, pageType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_coach);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on the thread that creates the activity, so all view and adapter updates happen there
     * even though responses arrive through callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    // The list comes from the message rather than the field, since
                    // sendDelayMessage may deliver it up to a second after it was parsed.
                    mList = (List<ItemCoach>) msg.obj;
                    swipe.setRefreshing(false);
                    refreshEmptyPage();
                    mAdapter.notifyChange(mList);
                    // More pages are assumed to exist only when the result has over 10 rows; with
                    // 10 or fewer the footer stops asking for more.
                    if (mList != null && mList.size() > 10)
                    {
                        listView.setHasMore(true);
                    } else {
                        listView.setHasMore(false);
                    }
                    break;
                case MSG_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    refreshEmptyPage();
                    ToastUtils.show("刷新失败");
                    break;
                case MSG_EMPTY:
                    swipe.setRefreshing(false);
                    refreshEmptyPage();
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    // Here mList holds only the newly fetched page, which the adapter appends, so
                    // the size test looks at that page alone.
                    mAdapter.notifyChangeMoreData(mList);
                    if (mList != null && mList.size() > 10)
                    {
                        listView.setHasMore(true);
                    } else {
                        listView.setHasMore(false);
                    }
                    // Replaces mList with a copy of everything the adapter now shows, so later
                    // code sees the full list again.
                    mList = new ArrayList<>(mAdapter.mList);
                    break;
                case MSG_LOAD_MORE_FAIL:
                    listView.setLoadError();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initVariable() {
        this.mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mList = new ArrayList<>();
        mTitle = getIntent().getStringExtra("title");
        mType = getIntent().getIntExtra(TYPE_PAGE, 0);
        mAdapter = new AdapterFitnessCoachList(mActivity, mList, mType);
    }

    private void initView() {
        ryBack = (RelativeLayout) findViewById(R.id.ry_title_back);
        listView = (FooterListView) findViewById(R.id.lv_fitness_coach);
        swipe = (SwipeRefreshLayout) findViewById(R.id.ry_refresh);
        swipe.setColorSchemeResources(R.color.blue);
        // Passes this activity as the load-more listener and hands over the swipe layout so the
        // footer list can work with it; the meaning of 3 is defined by FooterListView.
        listView.initVariable(MSG_DEFAULT_LOAD_COUNT, 3, this, swipe);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lyEmpty = findViewById(R.id.lay_empty_page);
    }

    private void initListener() {
        ryBack.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Finishes every other ActivityFitnessCoach on the app's activity stack so only one coach list
     * stays open, then attaches the adapter, sets the title if one was given, and starts both the
     * cache read and the server request.
     */
    private void bindData() {
        // 关闭前面的所有教练页面
        List<Activity> list = ActivitiesContainer.getInstance().getActivityStack();
        for (Activity activity : list) {
            if (activity instanceof ActivityFitnessCoach) {
                if (activity != this) {
                    activity.finish();
                }
            }
        }
        listView.setAdapter(mAdapter);
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }
        // The cache read comes first so stored rows can show while the server request runs.
        getDataFromCache();
        getDataFromServer();
    }

    /**
     * 从本地获取数据
     */
    private void getDataFromCache() {
        // An empty or missing cached string is skipped, leaving the list as it is; a parse error
        // posts the refresh-fail message, which shows a toast.
        DBCacheUtils.getData(SAVE_DATA_KEY + SPUtils.getInstance().getInt("user_club_id"), new GetDbData() {
            @Override
            public void getData(String data) {
                if (data != null && data.length() > 0) {
                    try {
                        mList = ItemCoach.paraseCoachList(data);
                        mAdapter.notifyChange(mList);
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                        e.printStackTrace();
                    }
                }

                // Shows the spinner after the cache read whatever its outcome; the later refresh,
                // empty or fail message clears it.
                swipe.setRefreshing(true);
            }
        });
    }

    /**
     * Always asks for the first page (start 0, limit 20), both on first load and on each
     * pull-to-refresh, so a refresh replaces the list rather than appending to it.
     */
    private void getDataFromServer() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        map.put("start", "0");
        map.put("limit", "20");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coaches/get-list", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mList = ItemCoach.paraseCoachList(response);
                    // A non-empty result is cached as the raw response for the next start; an
                    // empty one stores an empty string, which the cache reader skips.
                    if (mList != null && mList.size() > 0) {
                        sendDelayMessage(MSG_REFRESH_SUCCESS);
                        DBCacheUtils.saveData(SAVE_DATA_KEY + SPUtils.getInstance().getInt("user_club_id"), response);
                    } else {
                        sendDelayMessage(MSG_EMPTY);
                        DBCacheUtils.saveData(SAVE_DATA_KEY + SPUtils.getInstance().getInt("user_club_id"), "");
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
            }
        });
    }

    private void getMoreDataFromServer() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        // The next page starts after the rows already shown; for example, 20 loaded rows give
        // start 20.
        map.put("start", "" + mAdapter.getCount());
        map.put("limit", "20");

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coaches/get-list", map, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mList = ItemCoach.paraseCoachList(response);
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
            }
        });
    }

    private void refreshEmptyPage() {
        if (mList == null || mList.size() == 0) {
            lyEmpty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ry_title_back) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Recorded before the request so sendDelayMessage can measure how long the response took.
        mRefreshTime = System.currentTimeMillis();
        getDataFromServer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the adapter's own list, which after a load-more holds all pages, so the position
        // maps to the tapped row.
        ItemCoach item = mAdapter.mList.get(position);
        ActivityCoachOrder.redirectToActivity(mActivity, item, mType);
    }

    /**
     * Posts the result so the spinner stays at least DEFAULT_TIME after a pull: a response 300 ms
     * after the pull is delayed 700 ms, and one after 1500 ms is sent at once. The message carries
     * mList as it is when this runs.
     */
    private void sendDelayMessage(int what) {
        if (System.currentTimeMillis() - mRefreshTime > DEFAULT_TIME) {
            // 当时间大于默认时间时，立即发
            mHandler.sendMessage(mHandler.obtainMessage(what, mList));
        } else {
            // 若是小于默认时间，则延时发送
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mList), DEFAULT_TIME - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        // Switches the footer to its loading state only when it is in some other state.
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            listView.setFooterLoading();
        }
    }
}
