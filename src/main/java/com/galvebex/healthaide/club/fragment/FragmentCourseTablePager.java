/*
 * Shows one weekday's course list, with pull-to-refresh, a load-more footer and taps that open a
 * course's web page. On creation it shows cached JSON for the day first, then requests the list
 * from the server. Server results go through sendMsgDelay, which sends a message to mHandler on
 * the calling thread's looper, and mHandler updates the adapter and the refresh spinner. mItems
 * holds the latest parsed list and is shared by the network callback and the handler.
 */
package com.galvebex.healthaide.club.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.adapter.AdapterClassTable;
import com.galvebex.healthaide.club.model.ItemOrderedCourse;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityWebView;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentCourseTablePager
        extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
        FooterListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * Argument key for the zero-based page position.
     */
    private static final String COURSE_WEEK_INDEX= "index";
    private static final int MSG_REFRESH_SUCCESS=100;
    private static final int MSG_REFRESH_FAIL=101;
    private static final int MSG_LOAD_MORE_SUCCESS=102;
    private static final int MSG_LOAD_MORE_FAIL=103;
    private static final int MSG_DEFAULT_LOAD_COUNT=20;
    private static final String KEY_SAVE_COURSE="save_course";
    /**
     * Minimum time, in milliseconds, a pull-to-refresh spinner stays visible before its result is
     * applied.
     */
    private static final int DEFAULT_TIME=1000;

    private View mView;
    private int mIndex;
    private Activity mActivity;
    private View emptyView;
    private FooterListView footerLv;
    private SwipeRefreshLayout swipe;
    private List<ItemOrderedCourse> mItems;
    /**
     * Time at which the last pull-to-refresh started; it stays 0 until the first pull.
     */
    private long mRefreshTime;
    private RequestQueue mQueue;
    private AdapterClassTable mAdapter;

    public static FragmentCourseTablePager setFragmentArguments(int index) {
        FragmentCourseTablePager fragment = new FragmentCourseTablePager();
        Bundle bundle = new Bundle();
        bundle.putInt(COURSE_WEEK_INDEX,index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initVariable creates the adapter that initListener attaches, and
        // initView finds the views that the listeners and bindData need.
        mView = inflater.inflate(R.layout.course_table_pager, null);
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        mIndex=getArguments().getInt(COURSE_WEEK_INDEX, 0);
        mActivity=getActivity();
        mQueue= Volley.newRequestQueue(mActivity);
        mItems=new ArrayList<>();
        // The adapter gets the zero-based position, which is the day offset it uses for reminder
        // dates.
        mAdapter=new AdapterClassTable(mActivity,mItems,mIndex);
        // From here on mIndex is one-based (1 to 7). It is used as the "weekday" request value and
        // in the cache key.
        mIndex++;
    }

    private void initView() {
        emptyView=mView.findViewById(R.id.ly_empty_page);
        footerLv=(FooterListView)mView.findViewById(R.id.lv_course_table);
        swipe=(SwipeRefreshLayout)mView.findViewById(R.id.swipe_refresh);
        swipe.setColorSchemeResources(R.color.refresh);
        footerLv.initVariable(MSG_DEFAULT_LOAD_COUNT,
                3,this,swipe);
    }

    private void initListener() {
        footerLv.setAdapter(mAdapter);
        swipe.setOnRefreshListener(this);
        footerLv.setOnItemClickListener(this);
    }

    private void bindData() {
        getDataFromCache();
        getDataFromServer();
    }

    public void getDataFromCache(){
        // Cache key joins club id, "@", user id, "save_course" and the one-based day; e.g. club 3,
        // user 42, day 2 give "3@42save_course2".
        DBCacheUtils.getData(SPUtils.getInstance().getInt("user_club_id")+"@"+SPUtils.getInstance().getInt("userid") + KEY_SAVE_COURSE+mIndex, new GetDbData() {
            @Override
            public void getData(String result) {
                // Cached data updates the adapter directly, without the empty-view switch done for
                // server results.
                if (result != null && result.length() > 0) {
                    try {
                        mItems = ItemOrderedCourse.parserCourseData(result, mIndex + "");
                        mAdapter.notifyDataChange(mItems);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("weekday", mIndex + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL+"club/syllabuses/get-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The cache is written only after parsing succeeds. On a JSONException the
                    // failure message is sent.
                    mItems = ItemOrderedCourse.parserCourseData(response, mIndex + "");
                    sendMsgDelay(MSG_REFRESH_SUCCESS);
                    DBCacheUtils.saveData(SPUtils.getInstance().getInt("user_club_id")+"@"+SPUtils.getInstance().getInt("userid") + KEY_SAVE_COURSE+mIndex, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMsgDelay(MSG_REFRESH_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendMsgDelay(MSG_REFRESH_FAIL);
            }
        });
    }
    private void getMoreDataFromServer() {

    }

    private void sendMsgDelay(int msg) {
        // If more than DEFAULT_TIME has passed since the refresh began, the message goes out at
        // once. Otherwise it is delayed by the remainder, e.g. 300 ms elapsed gives a 700 ms
        // delay. On the first load mRefreshTime is 0, so the message is never delayed.
        if(System.currentTimeMillis()-mRefreshTime>DEFAULT_TIME){
            mHandler.sendEmptyMessage(msg);
        }else {
            long current=System.currentTimeMillis();
            mHandler.sendEmptyMessageDelayed(msg,DEFAULT_TIME-(current-mRefreshTime));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the adapter's list, since that is what the rows display.
        ItemOrderedCourse item=mAdapter.mList.get(position);
        String title=item.courseTitle;
        String courseUrl=item.courseUrl;
        // Rows without a course URL do nothing when tapped.
        if(!TextUtils.isEmpty(courseUrl)) {
            ActivityWebView.redirectToActivity(mActivity, courseUrl,title);
        }
    }

    @Override
    public void onRefresh() {
    // Marks the start time that sendMsgDelay measures the spinner time from.
    mRefreshTime=System.currentTimeMillis();
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {
        getMoreDataFromServer();
    }

    @Override
    public void onClickFooter(FooterListView.FooterStatus status) {
        // A tap on the footer switches it to loading, unless it is already loading.
        if(status!=FooterListView.FooterStatus.LOADING){
            footerLv.setFooterLoading();
        }
    }

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_REFRESH_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("获取数据失败，请重试");
                    break;
                case MSG_REFRESH_SUCCESS:
                    swipe.setRefreshing(false);
                    // The adapter copies mItems into its own list, so mItems can be reassigned
                    // later without changing the rows on screen.
                    mAdapter.notifyDataChange(mItems);
                    // An empty result swaps the list for the empty view. A later non-empty result
                    // switches back to the list.
                    if(mItems==null||mItems.size()==0){
                        footerLv.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        footerLv.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreData(mItems);
                    break;
                case MSG_LOAD_MORE_FAIL:
                    footerLv.setLoadError();
                    break;
            }
        }
    };
    @Override
    public void onDestroyView() {
        // Stops this fragment's request queue when its views are torn down.
        mQueue.stop();
        super.onDestroyView();
    }

    /**
     * Redraws rows from the current list, so getView rereads the reminder preferences.
     */
    public void notifyData(){
        mAdapter.notifyDataSetChanged();
    }
}
