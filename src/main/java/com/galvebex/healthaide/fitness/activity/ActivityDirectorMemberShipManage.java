/*
 * Shows a director's list of membership staff for one chosen day, loaded in pages of 20 from the
 * club/charge/getSomeMembership endpoint. On start it paints any cached response for the current
 * user, then asks the server for the first page with the start of today as the time filter.
 * Pull-to-refresh and picking a date repeat that first-page request, and the footer's load-more
 * asks for the next page, starting at the adapter's current count. Network and cache callbacks
 * only store parsed items in mItems and post messages, and the Handler applies them to the
 * adapter, the swipe spinner and the empty page. Tapping a row opens a two-choice dialog that
 * launches the member maintenance or potential-customer screen for that row's user id.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterDirectorMemberShipManage;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemDirectorMemberShipManage;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivityDirectorMemberShipManage extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, FooterListView.OnLoadMoreListener, AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {

  /**
   * Handler message codes: the refresh results replace the list content, while the load-more
   * results append to it.
   */
  private static final int MSG_REFRESH_SUCCESS = 100;
  private static final int MSG_REFRESH_FAIL = 101;
  private static final int MSG_LOAD_MORE_SUCCESS = 102;
  private static final int MSG_LOAD_MORE_FAIL = 103;
  /**
   * Minimum time in ms that a pull-to-refresh spinner stays up, measured from mRefreshTime by
   * sendMsgDelay.
   */
  private static final int DEFAULT_LOAD_TIME = 1500;
  /**
   * Page size handed to the footer list; the server requests send the same value, 20, as their
   * limit parameter.
   */
  private static final int DEFAULT_LOAD_MESSAGE_COUNT = 20;
  /**
   * Cache key prefix; the current user id is appended, so each signed-in user reads and writes a
   * separate cached response.
   */
  private static final String KEY_DIRECTOR_MEMBER_SHIP_MANAGE = "memberShipManage";

  private Activity mActivity;
  private Dialog mDialog;
  private Dialog mWaitDialog;
  private RequestQueue mQueue;
  /**
   * Latest parsed items: a full first page after a refresh or cache load, but only the newly
   * fetched page after load-more.
   */
  private List<ItemDirectorMemberShipManage> mItems;
  private AdapterDirectorMemberShipManage mAdapter;
  /**
   * Time of the last pull-to-refresh; it stays 0 until the first pull, so the initial server
   * result passes the delay check at once.
   */
  private long mRefreshTime;
  /**
   * User id of the last tapped row, read when a dialog choice launches the next screen.
   */
  private int mMemberShipId;

  private View backView;
  private TextView tvTitle;
  private SwipeRefreshLayout swipe;
  private FooterListView footerListView;
  private View emptyView;
  private View searchDate;
  private TextView tvSearchDate;
  private ImageView ivTriangle;

  /**
   * Start of the selected day in ms; divided by 1000 it becomes the time parameter, in seconds.
   */
  private long mSearchDate;

  /**
   * The selected day is kept with a 1-based month; the date picker is given the month minus one.
   */
  private int mSearchYear;
  private int mSearchMonth;
  private int mSearchDay;
  /**
   * Type code passed to the potential-customer screen when it is opened from here.
   */
  public static final int TYPE_DIRECTOR_MEMBER_SHIP_MANAGE = 1600;

  /**
   * Created during field initialisation, so it handles messages on the activity's main thread; all
   * UI changes from network and cache callbacks go through here.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_REFRESH_SUCCESS:
          // Messages from sendMsgDelay carry the list as obj; cache messages carry none, so the
          // mItems already set by the cache callback is used.
          if (msg.obj != null) {
            mItems = (List<ItemDirectorMemberShipManage>) msg.obj;
          }
          swipe.setRefreshing(false);
          mAdapter.notifyData(mItems, mSearchDate);
          checkIsEmptyPage();
          break;

        case MSG_REFRESH_FAIL:
          swipe.setRefreshing(false);
          ToastUtils.show("获取数据失败，请稍后再试");
          break;

        case MSG_LOAD_MORE_SUCCESS:
          // mItems holds only the newly fetched page here, which the adapter adds to its rows.
          mAdapter.notifyMoreData(mItems);
          checkIsEmptyPage();
          break;

        case MSG_LOAD_MORE_FAIL:
          footerListView.setLoadError();
          break;

        default:
          break;
      }
    }
  };

  /**
   * The NEW_TASK flag lets callers start this screen from a non-activity context.
   */
  public static void redirectToActivity(Context mContext) {
    Intent intent = new Intent(mContext, ActivityDirectorMemberShipManage.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_director_member_ship_manage);
    // Order matters: views must exist before listeners are attached, and the adapter created in
    // initVariable must exist before bindData sets it on the list.
    initVariable();
    initView();
    initListener();
    bindData();
  }

  private void initVariable() {
    mActivity = this;
    mQueue = VolleySingleton.getInstance(this).getRequestQueue();
    mAdapter = new AdapterDirectorMemberShipManage(mActivity);
    mWaitDialog = DialogUtils.createWaitProgressDialog(mActivity, null);
  }

  private void initView() {
    backView = findViewById(R.id.lay_title_back);
    tvTitle = (TextView) findViewById(R.id.tv_title);
    emptyView = findViewById(R.id.lay_empty_page);
    searchDate = findViewById(R.id.ly_director_member_manage_search_date);
    tvSearchDate = (TextView) findViewById(R.id.tv_date);
    ivTriangle = (ImageView) findViewById(R.id.iv_triangle);
    footerListView = (FooterListView) findViewById(R.id.foot_lv);
    swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    swipe.setColorSchemeResources(R.color.refresh);
    footerListView.initVariable(DEFAULT_LOAD_MESSAGE_COUNT, 3, this,
        swipe);
  }

  private void initListener() {
    backView.setOnClickListener(this);
    swipe.setOnRefreshListener(this);
    footerListView.setOnItemClickListener(this);
    searchDate.setOnClickListener(this);
  }

  private void bindData() {
    tvSearchDate.setText(String.format("今日(%s)",
            DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月dd日")));
    // The filter defaults to the start of today, and the picker fields default to today's date.
    mSearchDate=DateUtils.getTodayStartTimeMillis();
    mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
    mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
    mSearchDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    footerListView.setAdapter(mAdapter);
    tvTitle.setText("会籍管理");
    // The cache is read first so stored results can show while the server request is in flight;
    // both paths post a refresh message.
    getDataFromCache();
    getDataFromServer();
  }

  /**
   * 从缓存中获取数据
   */
  private void getDataFromCache() {
    DBCacheUtils.getData(KEY_DIRECTOR_MEMBER_SHIP_MANAGE + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
      @Override
      public void getData(String result) {
        // Nothing is posted when the cache is empty, which leaves the screen to the server
        // response.
        if (result != null && result.length() > 0) {
          try {
            ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
            mItems = ItemDirectorMemberShipManage.parserData(itemResponseBase.data);
            mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
          } catch (JSONException e) {
            mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * 从服务器获取数据
   */
  private void getDataFromServer() {
    // Always the first page: start 0 and limit 20, with the time in seconds, so a day start of
    // 1700000000000 ms is sent as 1700000000.
    HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
    params.put("start", "0");
    params.put("limit", "20");
    params.put("time", String.valueOf(mSearchDate/1000));
    VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/charge/getSomeMembership", params, new VolleyUtils.OnResponseListener() {
      @Override
      public void onSuccess(String result) {
        // Dismissed on every outcome because onDateSet shows it before calling this.
        mWaitDialog.dismiss();
        try {
          ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
          mItems = ItemDirectorMemberShipManage.parserData(itemResponseBase.data);
          sendMsgDelay(MSG_REFRESH_SUCCESS);
          // The raw response is cached only after it parses, under the same key that
          // getDataFromCache reads.
          DBCacheUtils.saveData(KEY_DIRECTOR_MEMBER_SHIP_MANAGE + SPUtils.getInstance().getCurrentUserId(), result);
        } catch (JSONException e) {
          sendMsgDelay(MSG_REFRESH_FAIL);
          e.printStackTrace();
        }
      }

      @Override
      public void onError(VolleyError error) {
        mWaitDialog.dismiss();
        sendMsgDelay(MSG_REFRESH_FAIL);
      }
    });
  }

  /**
   * 获取更多数据
   */
  private void getMoreData() {
    HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
    // The offset is the number of rows already in the adapter, so with 20 rows shown the next
    // request starts at 20.
    params.put("start", mAdapter.getCount() + "");
    params.put("limit", "20");
    params.put("time", String.valueOf(mSearchDate/1000));
    VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/charge/getSomeMembership", params, new VolleyUtils.OnResponseListener() {
      @Override
      public void onSuccess(String result) {
        try {
          ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
          mItems = ItemDirectorMemberShipManage.parserData(itemResponseBase.data);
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

  /**
   * 检查列表是否为空，
   */
  private void checkIsEmptyPage() {
    // A page of 10 or more items keeps the load-more footer active, and fewer marks the end of the
    // list.
    if (mItems.size() >= 10) {
      footerListView.setHasMore(true);
    } else {
      footerListView.setHasMore(false);
    }

    // Emptiness is judged by the adapter rather than by the last page, so an empty load-more page
    // keeps the list visible.
    if (mAdapter.getCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      swipe.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      swipe.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 发送消息，刷新界面
   *
   * @param what 消息类型
   */
  private void sendMsgDelay(int what) {
    // Holds back result messages until DEFAULT_LOAD_TIME has passed since the last pull. For
    // example, a reply 400 ms after the pull is posted 1100 ms later, while one 2000 ms after it
    // goes at once.
    if ((System.currentTimeMillis() - mRefreshTime) > DEFAULT_LOAD_TIME) {
      mHandler.sendMessage(mHandler.obtainMessage(what, mItems));
    } else {
      mHandler.sendMessageDelayed(mHandler.obtainMessage(what, mItems), DEFAULT_LOAD_TIME -
          (System.currentTimeMillis() - mRefreshTime));
    }
  }

  /**
   * 创建会员维护/潜在客户选择对话框
   */
  public Dialog createDialog(Context context, String memberShipManageUserName) {
    // Kept in mDialog so the click handler can dismiss it; the middle item is hidden, which leaves
    // two choices.
    mDialog = new Dialog(context, R.style.CustomDialog);
    View mView = View.inflate(context, R.layout.dialog_member_ship_and_coach_mange, null);
    LinearLayout lyFirstItem = (LinearLayout) mView.findViewById(R.id.ly_first_item);
    LinearLayout lySecondItem = (LinearLayout) mView.findViewById(R.id.ly_second_item);
    lySecondItem.setVisibility(View.GONE);
    LinearLayout lyLastItem = (LinearLayout) mView.findViewById(R.id.ly_last_item);
    TextView tvFirstItem = (TextView) mView.findViewById(R.id.tv_first_item);
    TextView tvLastItem = (TextView) mView.findViewById(R.id.tv_last_item);
    tvFirstItem.setText(memberShipManageUserName + "的会员维护");
    tvLastItem.setText(memberShipManageUserName + "的潜在客户");

    lyFirstItem.setOnClickListener(this);
    lyLastItem.setOnClickListener(this);
    mDialog.setContentView(mView);
    return mDialog;
  }

  private void showDialog(String memberShipManageUserName) {
    // Does nothing while a dialog is already showing, so a second tap cannot stack another one.
    if (mDialog != null && mDialog.isShowing()) {

    } else {
      createDialog(mActivity, memberShipManageUserName).show();
    }
  }

  @Override
  public void onLoadMore() {
    getMoreData();
  }

  @Override
  public void onClickFooter(FooterListView.FooterStatus footerStatus) {
    // A footer tap switches it to loading unless a load is already running.
    if (footerStatus != FooterListView.FooterStatus.LOADING) {
      footerListView.setFooterLoading();
    }
  }

  @Override
  public void onRefresh() {
    // Stamped before the request so that sendMsgDelay can keep the spinner visible for the minimum
    // time.
    mRefreshTime = System.currentTimeMillis();
    getDataFromServer();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // The dialog's name and the id used for the later launch come from the same row.
    showDialog(mAdapter.getItem(i).memberShipManageUserName);
    mMemberShipId = mAdapter.getItem(i).membershipManageUserId;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.lay_title_back:
        finish();
        break;

      case R.id.ly_director_member_manage_search_date:
        // The arrow icon changes while the picker is open, and the dismiss listener below restores
        // it.
        ivTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        DatePickerDialog datePicker = new DatePickerDialog(
                mActivity, this, mSearchYear, mSearchMonth - 1,
                mSearchDay);
        datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            ivTriangle.setImageResource(R.drawable.ic_maintenance_not_selected);
          }
        });
        datePicker.show();
        break;

      // Both choices pass the id stored by onItemClick and then close the dialog.
      case R.id.ly_first_item:
        ActivityMemberMaintenance.redirectToActivityDirector(mActivity,mMemberShipId);
        mDialog.dismiss();
        break;

      case R.id.ly_last_item:
        ActivityMemberPotential.redirectToActivityByDirector(mActivity, TYPE_DIRECTOR_MEMBER_SHIP_MANAGE, mMemberShipId);
        mDialog.dismiss();
        break;
    }
  }

  @Override
  public void onDateSet(DatePicker datePicker, int year, int month, int day) {
    mSearchYear = year;
    // Converts the picker's 0-based month to 1-based; for example, month 0, day 5 builds a string
    // like Y-1-5 00:00:00, without zero padding.
    mSearchMonth = month + 1;
    mSearchDay = day;
    mSearchDate = DateUtils.stingIntoTimestamp(String.format("%s-%s-%s 00:00:00",
            year, mSearchMonth, mSearchDay));
    // A future day is not allowed: the selection snaps back to today and a toast tells the user.
    if (mSearchDate > DateUtils.getTodayStartTimeMillis()) {
      ToastUtils.show("已切换到今日");
      mSearchYear = Calendar.getInstance().get(Calendar.YEAR);
      mSearchMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
      mSearchDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
      mSearchDate=DateUtils.getTodayStartTimeMillis();
      tvSearchDate.setText(String.format("今日(%s)",
              DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
    } else {
      // Today keeps the today prefix on its label, while a past day shows only the formatted date.
      tvSearchDate.setText(String.format(mSearchDate == DateUtils.getTodayStartTimeMillis() ? "今日(%s)"
              : "%s", DateUtils.getStringByFormat(mSearchDate, "yyyy年MM月dd日")));
    }
    // Shows the wait dialog that getDataFromServer's callbacks dismiss, then reloads the first
    // page for the new day.
    mWaitDialog.show();
    getDataFromServer();
  }
}
