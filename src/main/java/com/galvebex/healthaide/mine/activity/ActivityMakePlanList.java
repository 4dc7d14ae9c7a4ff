/*
 * Shows the user's custom plans in a pull-to-refresh list, first from a local cache and then from
 * the server. The cached JSON under "make_plan_list" is parsed and shown, and then
 * getDataFromService posts to customplan/get-list. It replaces mItems with the reply and stores
 * the raw reply back in the cache. Replies from network and cache callbacks reach the UI only as
 * mHandler messages, and refreshList resets every row's expanded state and shows or hides the
 * empty view. A tap animates a row's menu open or shut, collapsing the previously open row first.
 * A long press asks for confirmation and posts customplan/remove for that row.
 */
package com.galvebex.healthaide.mine.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.mine.adapter.AdapterListMakePlan;
import com.galvebex.healthaide.mine.model.ItemMakePlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 制定计划列表
 *         <p/>
 */
public class ActivityMakePlanList extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
    /**
     * Passed to ActivityMakePlan when a plan is created; onActivityResult does not check it and
     * reloads on any RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT_PLAN = 3001;

    /**
     * The what codes for mHandler; the network callbacks send these instead of touching views
     * themselves.
     */
    private static final int MSG_GET_DATA_SUCCESS = 1001;
    private static final int MSG_GET_DATA_FAIL = 1002;
    private static final int MSG_SHOW_SWIPE = 1003;
    private static final int MSG_REFRESH_LIST = 1004;
    private static final int MSG_DELETE_ITEM = 1005;
    private static final int MSG_DELETE_FAIL = 1006;

    private Activity mActivity;

    private View layTitleBack;
    private View layTitleAdd;
    private SwipeRefreshLayout swipeMakePlan;
    private ListView lvMakePlan;

    private RequestQueue mQueue;
    private AdapterListMakePlan mAdapter;

    private List<ItemMakePlan> mItems;

    private View layEmpty;
    private View ivEmpty;
    private View tvEmpty;

    /**
     * -1 means no row is expanded. mExpandedView is the row view tapped open; rows are recycled,
     * so it may later show another row.
     */
    private int mExpandedPosition = -1;
    private View mExpandedView;
    private boolean mIsExpanding = false;

    /**
     * Set when the spinner is first shown by MSG_SHOW_SWIPE; sendHandlerMSGWithDelay measures from
     * it, so if the spinner was never shown the old value makes the delay elapse at once.
     */
    private long mRefreshStartTime;
    /**
     * Minimum time in milliseconds that the refresh spinner stays visible.
     */
    private int mDefaultLoadTime = 1500;
    /**
     * Sent as "limit" with start 0, so at most this many plans are requested in one call.
     */
    private int mDefaultCount = 100;
    /**
     * Row chosen by the last long press; it is read again only when the server confirms the
     * delete.
     */
    private int mDeletePosition;

    private Dialog dialogDelete;
    private Dialog dialogWait;

    /**
     * 启动 制定计划 界面
     *
     * @param context
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityMakePlanList.class);
        // The new-task flag lets this be started from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 数据有变化,刷新数据
        if (resultCode == RESULT_OK) {
            // Any child that returns RESULT_OK triggers a full reload, whatever request code it
            // was started with.
            getDataFromService();
        }
    }

    // ------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_plan_list);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mItems = new ArrayList<>();
        mAdapter = new AdapterListMakePlan(mActivity, mQueue, mItems);

    }

    private void initView() {
        layTitleBack = findViewById(R.id.lay_title_back);
        layTitleAdd = findViewById(R.id.lay_title_add);

        swipeMakePlan = (SwipeRefreshLayout) findViewById(R.id.swipe_make_plan);
        swipeMakePlan.setColorSchemeResources(R.color.refresh);

        lvMakePlan = (ListView) findViewById(R.id.lv_make_plan);
        lvMakePlan.setAdapter(mAdapter);

        layEmpty = findViewById(R.id.lay_make_plan_empty);
        ivEmpty = findViewById(R.id.iv_make_plan_empty);
        tvEmpty = findViewById(R.id.tv_make_plan_empty);

        // Makes the empty-state image a square whose side is 60% of the screen width (1080 px wide
        // gives 648 x 648), and the hint text below it gets the same width. The params are changed
        // in place before the first layout.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivEmpty.getLayoutParams();
        param.height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.6);
        param.width = param.height;

        LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) tvEmpty.getLayoutParams();
        param2.width = param.height;
    }

    private void initListener() {
        layTitleBack.setOnClickListener(this);
        layTitleAdd.setOnClickListener(this);

        tvEmpty.setOnClickListener(this);

        swipeMakePlan.setOnRefreshListener(this);
        lvMakePlan.setOnItemClickListener(this);
        lvMakePlan.setOnItemLongClickListener(this);
        lvMakePlan.setOnScrollListener(this);
    }

    private void bindData() {
        // Only the cache is read here; its callback then always starts the server load.
        getDataFromCache();
    }

    /**
     * Clears every row's expanded flag and the expansion tracking, because a new or changed list
     * no longer matches the old positions.
     */
    private void refreshList() {
        mExpandedPosition = -1;
        mExpandedView = null;
        for (ItemMakePlan item : mItems) {
            item.isExpanded = false;
        }
        // Hands over the current list, since parsing replaces mItems with a new list object.
        mAdapter.notifyDataSetChanged(mItems);
        if (mItems.size() > 0) {
            layEmpty.setVisibility(View.GONE);
        } else {
            layEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void getDataFromCache() {
        DBCacheUtils.getData("make_plan_list", new GetDbData() {
            @Override
            public void getData(String result) {
                // A null or empty cache skips parsing but still falls through to the server load.
                // If parsing throws, mItems keeps its previous list and that list is redrawn.
                if (result != null && !result.isEmpty()) {
                    try {
                        mItems = ItemMakePlan.parserPlans(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                }
                getDataFromService();
            }
        });
    }

    private void getDataFromService() {
        // The spinner is forced on only when nothing is shown yet; a pull-to-refresh already shows
        // its own spinner.
        if (mItems.size() == 0) {
            mHandler.sendEmptyMessage(MSG_SHOW_SWIPE);
        }
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "0");
        params.put("limit", mDefaultCount + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "customplan/get-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The raw reply is cached only if parsing did not throw; a throw sends the
                    // failure message instead, and the old cache is kept.
                    mItems = ItemMakePlan.parserPlans(result);
                    if (mItems != null) {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
                    }
                    DBCacheUtils.saveData("make_plan_list", result);
                } catch (Exception e) {
                    sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
            }
        });
    }

    /**
     * Drives one 300 ms animation from 0 to 1 (expand) or from 1 to 0 (collapse). At each step the
     * menu height is value times dip2px(46), the mask alpha goes from 0.2 to 0.4, and the title,
     * time, difficulty and QR views fade between 1 and 0. At value 0.5 the menu is half height,
     * the mask alpha is 0.3 and the row texts are at 0.5.
     */
    private void changeItemMenuStatus(View item, boolean expand) {
        final View layMask = item.findViewById(R.id.lay_item_make_plan_mask);
        final View layMenu = item.findViewById(R.id.lay_item_make_plan_menu);
        final View tvTitle = item.findViewById(R.id.tv_item_make_plan);
        final View tvTime = item.findViewById(R.id.tv_item_make_plan_time);
        final View ivDifficulty = item.findViewById(R.id.iv_item_make_plan_difficulty);
        final View ivQRCode = item.findViewById(R.id.iv_item_make_plan_qr_code);
        final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layMenu.getLayoutParams();

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(300);
        if (expand) {
            animator.setFloatValues(0.0f, 1.0f);
        } else {
            animator.setFloatValues(1.0f, 0.0f);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set at start and cleared at end, so onItemClick ignores taps for the whole
                // animation.
                mIsExpanding = true;
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsExpanding = false;
                super.onAnimationEnd(animation);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                param.height = (int) (ScreenUtils.dip2px(mActivity, 46) * value);
                layMask.setAlpha(value * 0.2f + 0.2f);
                tvTitle.setAlpha(1 - value);
                tvTime.setAlpha(1 - value);
                ivDifficulty.setAlpha(1 - value);
                ivQRCode.setAlpha(1 - value);
                // Reassigning the params is what applies the new height; changing the height field
                // alone does not resize the view.
                layMenu.setLayoutParams(param);
            }
        });
        animator.start();
    }

    // ------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_title_back:
                finish();
                break;

            case R.id.lay_title_add:
            case R.id.tv_make_plan_empty:
                ActivityMakePlan.redirectToActivityCreate(this, REQUEST_CODE_EDIT_PLAN);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View item, int position, long viewId) {
        // Turns the list position into an adapter index. Taps beyond the adapter's rows, or taps
        // during an animation, are dropped.
        position -= lvMakePlan.getHeaderViewsCount();
        if (position >= mAdapter.getCount() || mIsExpanding) {
            return;
        }
        // Set before the animator starts, so a second tap that arrives before onAnimationStart is
        // also ignored.
        mIsExpanding = true;
        if (position == mExpandedPosition) {
            changeItemMenuStatus(item, false);
            mExpandedView = null;
            mExpandedPosition = -1;
            mAdapter.getItem(position).isExpanded = false;
        } else {
            if (mExpandedPosition != -1) {
                // The old row is animated shut only if its view is on screen; getChildAt counts
                // from the first visible row, so with first visible 5 and expanded 7 it uses child
                // 2. The model flag is cleared in either case.
                if (lvMakePlan.getFirstVisiblePosition() <= mExpandedPosition && mExpandedPosition <= lvMakePlan.getLastVisiblePosition()) {
                    changeItemMenuStatus(lvMakePlan.getChildAt(mExpandedPosition - lvMakePlan.getFirstVisiblePosition()), false);
                }
                mAdapter.getItem(mExpandedPosition).isExpanded = false;
            }
            changeItemMenuStatus(item, true);
            mExpandedPosition = position;
            mExpandedView = item;
            mAdapter.getItem(position).isExpanded = true;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(position);
        // Returning true consumes the long press, so it does not also count as an item click.
        return true;
    }

    private void showDeleteDialog(int position) {
        // The dialog is built once and reused, and its confirm handler reads this field, so
        // confirming deletes the most recently long-pressed row.
        mDeletePosition = position;
        if (dialogDelete == null) {
            dialogDelete = DialogUtils.createConfirmDialogWithTitle(mActivity, "删除计划", "确定要删除此计划吗", new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    deletePlanFromService();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        dialogDelete.show();
    }

    private void deletePlanFromService() {
        if (dialogWait == null) {
            dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
        }
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The plan id is read at confirm time from the row stored by the long press.
        params.put("id", mItems.get(mDeletePosition).id + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "customplan/remove", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A "cn" of 0 counts as success; any other value, a parse error or a network
                    // error shows the failure toast.
                    if (json.getInt("cn") == 0) {
                        mHandler.sendEmptyMessage(MSG_DELETE_ITEM);
                    } else {
                        mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                    } catch (Exception e1) {
                        mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_DELETE_FAIL);
            }
        });
    }

    @Override
    public void onRefresh() {
        getDataFromService();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only when the first row is at the very top, so scrolling up
        // inside the list is not taken as a refresh pull.
        View topChild = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (topChild == null || topChild.getTop() == 0)) {
            swipeMakePlan.setEnabled(true);
        } else {
            swipeMakePlan.setEnabled(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // ------------------------------------------------------------------------------------------

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    refreshList();
                    swipeMakePlan.setRefreshing(false);
                    break;
                case MSG_GET_DATA_FAIL:
                    ToastUtils.show("加载失败，请稍后重试");
                    swipeMakePlan.setRefreshing(false);
                    break;
                case MSG_SHOW_SWIPE:
                    swipeMakePlan.setRefreshing(true);
                    mRefreshStartTime = System.currentTimeMillis();
                    break;
                case MSG_REFRESH_LIST:
                    refreshList();
                    break;
                case MSG_DELETE_ITEM:
                    // The row is removed locally once the server confirms, without reloading the
                    // list.
                    mItems.remove(mDeletePosition);
                    refreshList();
                    dialogWait.dismiss();
                    break;
                case MSG_DELETE_FAIL:
                    ToastUtils.show("删除失败，请稍后重试");
                    dialogWait.dismiss();
                    break;
            }
        }
    };

    // 保证刷新动画至少显示 mDefaultLoadTime 毫秒
    private void sendHandlerMSGWithDelay(int msg) {
        if ((System.currentTimeMillis() - mRefreshStartTime) > mDefaultLoadTime) {
            mHandler.sendEmptyMessage(msg);
        } else {
            mHandler.sendEmptyMessageDelayed(msg, mDefaultLoadTime - (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
}
