/*
 * Shows pinned circle topics from a JSON string passed in by the caller; nothing is fetched on
 * open. mCircleId, read from the "type" extra, chooses both how that string is parsed and, in
 * putTopicParams, which endpoint and parameters the like, delete and unpin requests use (0 for the
 * club fitness circle, any other value for an interest circle). The long-press menu and the
 * adapter callbacks lead to the same request methods. On success these change the adapter's items
 * in place, for example the like count or removing a row. Image loading is deferred through
 * mHandler and runs when the adapter asks or the list stops scrolling.
 */
package com.galvebex.healthaide.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.adapter.AdapterListCircle;
import com.galvebex.healthaide.club.model.ItemCircleTopic;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 俱乐部圈子中的置顶帖子列表
 */
public class ActivityTopRing extends BaseActivity implements View.OnClickListener,
        AdapterListCircle.ITopicListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Holds the int sent under the "type" extra; 0 when the extra is absent, which selects
     * club-circle parsing and the club/circles endpoints.
     */
    private int mCircleId = 0;
    /**
     * Extra keys shared by redirectToActivityInterestCircle and initVariable, so both must keep
     * using the same names.
     */
    private final static String INTENT_TYPE = "type";
    private final static String INTENT_PARAMS = "data";
    public final static int TYPE_FROM_NATION_CIRCLE = 1; //来自全国圈子

    private static final int MSG_LOAD_IMAGES = 101;

    private RelativeLayout rlTitle;
    private ListView listView;
    private AdapterListCircle mAdapter;
    private RequestQueue mQueue;
    /**
     * Raw JSON from the caller; null or empty leaves the list empty.
     */
    private String mTopData;
    List<ItemCircleTopic> mListData;

    public static void redirectToActivityInterestCircle(Context context, String data, int type) {
        Intent intent = new Intent(context, ActivityTopRing.class);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_PARAMS, data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * onLoadImage and the scroll-idle case both post MSG_LOAD_IMAGES, so adapter image loading
     * always runs from this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_IMAGES:
                    mAdapter.loadImage();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 显示置顶帖子页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topring);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mTopData = getIntent().getStringExtra(INTENT_PARAMS);
        mCircleId = getIntent().getIntExtra(INTENT_TYPE, 0);
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // The adapter needs mQueue, which is created on the line above, and initView later gives
        // it the ListView, so initVariable must run first.
        mAdapter = new AdapterListCircle(this, mQueue, this);
    }

    private void initView() {
        rlTitle = (RelativeLayout) findViewById(R.id.ly_title_back);
        listView = (ListView) findViewById(R.id.lv_top_ring);
        mAdapter.setListView(listView);
    }

    private void initListener() {
        rlTitle.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The activity acts as the context-menu listener, so a long press on a row reaches
        // onCreateContextMenu below.
        listView.setOnCreateContextMenuListener(this); //长按菜单
        listView.setOnScrollListener(this);
    }

    private void bindData() {
        if (mTopData == null || mTopData.length() <= 0) {
            return;
        }
        try {
            // With mCircleId 0 the whole string is parsed as topics; otherwise the parser is given
            // the "circleData" key.
            if (mCircleId == 0) {
                mListData = ItemCircleTopic.parserTopics(mTopData);
            } else {
                mListData = ItemCircleTopic.parserTopics(mTopData, "circleData");
            }
            if (mListData != null) {
                mAdapter.notifyDataSetChanged(mListData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 长按帖子时弹出菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        // A stored user_role of 2 adds the unpin item, and matching the stored userid to the topic
        // author's id adds delete; item ids 0 to 3 are the ones onContextItemSelected switches on.
        int role = SPUtils.getInstance().getInt(
                "user_role");
        int userId = SPUtils.getInstance().getInt("userid");
        // Only the label depends on hasUp; liking and unliking both send the same "up" action.
        if (mAdapter.getItem(position).hasUp == 1) {
            menu.add(Menu.NONE, 0, Menu.NONE, "取消赞");
        } else {
            menu.add(Menu.NONE, 0, Menu.NONE, "赞一下");
        }
        menu.add(Menu.NONE, 1, Menu.NONE, "说两句");
        if (userId == mAdapter.getItem(position).user.id) {
            menu.add(Menu.NONE, 2, Menu.NONE, "删除");
        }
        if (role == 2) {
            menu.add(Menu.NONE, 3, Menu.NONE, "取消置顶");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        switch (item.getItemId()) {
            case 0:
                praiseTopRingItem(position); //赞
                break;
            case 1:
                submitComments(position);
                break;
            case 2:
                deleteCricleData(position);
                break;
            case 3:
                topCricleData(position);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 赞或者取消赞一条置顶帖子
     */
    private void praiseTopRingItem(final int position) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The response body is not read; any success flips the local state. For example, hasUp 0
        // with upCount 5 becomes hasUp 1 with upCount 6, and a second success returns it to 5.
        VolleyUtils.post(mQueue, putTopicParams(params, position, "up"), params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                ItemCircleTopic item = mAdapter.getItem(position);
                if (item.hasUp == 0) {
                    item.upCount++;
                    item.hasUp = 1;
                } else {
                    item.upCount--;
                    item.hasUp = 0;
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
                ToastUtils.show(R.string.toast_network_break);
            }
        });

    }

    /**
     * 给置顶帖子添加评论
     */
    private void submitComments(int position) {
        // For an interest circle the chat screen gets 3 and the circle id; for the club circle it
        // gets 0 and 0. Both cases pass the topic id.
        int id = mAdapter.getItem(position).id;
        if (mCircleId != 0) {
            ActivityChat.redirectToActivityHasTop(ActivityTopRing.this,
                    mQueue, 3, mCircleId, id, false);
        } else {
            ActivityChat.redirectToActivityHasTop(ActivityTopRing.this,
                    mQueue, 0, 0, id, false);
        }
    }

    /**
     * 删除俱乐部置顶帖子
     */
    private void deleteCricleData(final int position) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, putTopicParams(params, position, "remove-circle"), params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                // Removes the row at the position captured when the request was sent.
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
     * 取消俱乐部置顶
     */
    private void topCricleData(final int position) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, putTopicParams(params, position, "setToplist"), params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                // This list holds only pinned topics, so a successful unpin removes the row
                // without a toast.
                mAdapter.remove(position);
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("设置失败");

            }
        });
    }

    /**
     * 全国圈子（mCircleId 不为 0）的帖子走 interestCircles 接口：circleId 为圈子，trendsId 为帖子，同 ActivityCircleTopicList；
     * 俱乐部健身圈走 club/circles 接口：circleId 为帖子
     */
    private String putTopicParams(HashMap<String, String> params, int position, String action) {
        // Fills params in place and returns the URL. For example, with club circle and topic id 17
        // and action "up", it adds circleId=17 and returns ROOT_URL + "club/circles/up"; with
        // circle 5 it adds circleId=5 and trendsId=17 and returns ROOT_URL + "interestCircles/up".
        if (mCircleId == 0) {
            params.put("circleId", "" + mAdapter.getItem(position).id);
            return Constant.ROOT_URL + "club/circles/" + action;
        }
        params.put("circleId", "" + mCircleId);
        params.put("trendsId", "" + mAdapter.getItem(position).id);
        return Constant.ROOT_URL + "interestCircles/" + action;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_title_back: //back
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 接口回调函数：赞一下
     */
    @Override
    public void onClickUp(int position) {
        // The adapter's like button uses the same request path as menu item 0.
        praiseTopRingItem(position);
    }

    /**
     * 接口回调函数：说两句
     */
    @Override
    public void onClickComment(int position) {
        submitComments(position);

    }

    /**
     * 显示评论列表
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A row tap opens the comment screen, with the EaseConstants type chosen by whether
        // mCircleId is 0.
        int tid = mAdapter.getItem(position).id;
        if (mCircleId != 0) {
            ActivityChat.redirectToActivityHasTop(ActivityTopRing.this, mQueue, EaseConstants.TYPE_INTERESTCIRCLE, mCircleId, tid, false);
        } else {
            ActivityChat.redirectToActivityHasTop(ActivityTopRing.this, mQueue, EaseConstants.TYPE_FITCIRCLE, 0, tid, false);
        }
    }

    @Override
    public void onLoadImage() {
        mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stopping the scroll triggers the deferred image load, and starting a touch scroll
        // collapses any open item menus in the adapter.
        if (scrollState == SCROLL_STATE_IDLE) {
            mHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
        }

        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mAdapter.shrinkAllMenu();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

}
