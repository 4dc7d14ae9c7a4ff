/*
 * Runs the member maintenance screen, built on a three-page ViewPager. Page 0 lists members under
 * a time-based sort, page 1 lists them under a status or attention filter, and page 2 shows to-do
 * items. Header tabs switch pages, and tapping the tab of the page already shown opens a popup of
 * sort options. The chosen popup row position is saved in SPUtils under a key that gains a suffix
 * in the club-wide view, so each view restores its own choice on the next launch. The current sort
 * codes and search text live in fields that every refresh passes to the fragment held in the pager
 * adapter, and a server call fills the to-do counter badge.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberMaintenancePager;
import com.galvebex.healthaide.fitness.adapter.AdapterMemberToDo;
import com.galvebex.healthaide.fitness.fragment.FragmentMemberList;
import com.galvebex.healthaide.fitness.fragment.FragmentMemberToDo;
import com.galvebex.healthaide.fitness.model.ItemMemberDetailToGetContactRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:会员维护
 */
public class ActivityMemberMaintenance extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnTouchListener, ViewPager.OnPageChangeListener {
    /**
     * Preference keys for the saved row positions of the two popups. When isShowAllMember is set,
     * SP_KEY_DIRECTOR_LOOK_ALL_MEMBER is appended to them, so the club-wide view keeps a choice
     * separate from the normal store view.
     */
    private static final String SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE = "maintenance";          //缓存排序方式key
    private static final String SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE = "notMaintenance";
    private static final String SP_KEY_DIRECTOR_LOOK_ALL_MEMBER = "key_director_look_all_member";          //缓存排序方式key
    /**
     * Intent extra keys read in initVariable. Each redirect method sets only the extras its entry
     * path needs, and a missing extra falls back to 0, false or null.
     */
    private static final String INTENT_PAGE_TYPE = "pageType";
    private static final String INTENT_MEMBER_SHIP_ID = "memberShipId";
    private static final String INTENT_SHOW_NEW_ADD_MEMBER = "newAddMember";
    private static final String INTENT_TITLE = "intent_title";
    private static final String INTENT_SHOW_ALL_MEMBER = "intent_show_all_member";


    /**
     * Filter codes passed to the page 1 list fragment. mTypeNotMaintenance lists them in the same
     * order as the rows of the second popup.
     */
    private static final int TYPE_SORT_BY_NEW_ADD_MEMBER = 9; //新增会员
    private static final int TYPE_SORT_BY_HAS_DUE = 10; //已过期

    private static final int TYPE_SORT_BY_HIGH_ATTENTION = 11; //高
    private static final int TYPE_SORT_BY_NORMAL_ATTENTION = 12;//常
    private static final int TYPE_SORT_BY_NOT_ATTENTION = 13;//无
    private static final int TYPE_SORT_BY_INVAILD = 15; //已失效


    /**
     * Codes 6, 7 and 2 also belong to the page 1 popup. The codes 3, 4, 5, 1 and 0 below are the
     * page 0 time sorts listed in mTypeMaintenanceTime.
     */
    private static final int TYPE_SORT_BY_WILL_DUE_TIME = 6; //即将到期
    public static final int TYPE_SORT_BY_LATEST_BIRTHDAY = 7; //最近生日
    private static final int TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH = 2; //本月未维护

    public static final int TYPE_SORT_BY_SIGN_IN_TIME_DOWN = 3; //最近签到 ↓
    public static final int TYPE_SORT_BY_SIGN_IN_TIME_UP = 4; //最远签到 ↑
    public static final int TYPE_SORT_BY_ADD_TIME_DOWN = 5; //最近添加  ↓
    public static final int TYPE_SORT_BY_MAINTENANCE_TIME_UP = 1; //最远维护 ↑
    public static final int TYPE_SORT_BY_MAINTENANCE_TIME_DOWN = 0; //最近维护  ↓


    /**
     * Header tab text colours, applied through changeMainTagSortBg: gray for tabs of other pages,
     * blue for the tab of the current page.
     */
    private static final int TAG_NORMAL_COLOR = Color.parseColor("#808080");
    private static final int TAG_PRESS_COLOR = Color.parseColor("#1182ff");


    private View noMaintenanceView;
    private EditText etSearch;
    private TextView tvTitle;
    private TextView tvToDoCount;   //待办计数
    private LinearLayout lyTitleAdd;//添加按钮图标

    private LinearLayout lyAddMember;  //添加会员

    private LinearLayout lySendGroupSms;        //群发短信
    private LinearLayout lyGroupSmsRecord;

    private ViewPager vpMemberMaintenance;
    private PopupWindow mMaintenanceTimePopWindow;
    private PopupWindow mNotMaintenancePopWindow;
    private PopupWindow mMenuPopWindow;
    /**
     * Rows of the time-sort popup in row order 0..4. They are rebound each time that popup is
     * shown and stay null until its first showing.
     */
    private TextView[] tvMaintenanceTimes;   //维护时间
    private TextView tvMaintenanceTimeDown;   //总的维护时间维护
    private TextView tvToDo;   //待办排序时

    private TextView tvNoMaintenance;       //总的非维护
    private TextView[] tvNotMaintenanceTimes;     //本月未维护
    /**
     * Page position 0..2. It is seeded in bindData and kept in step by onPageSelected, and the
     * refresh, search and call-return paths use it to pick the fragment to update.
     */
    public int mCurrentIndex;               //当前ViewPager选中的页面
    private ImageView ivTitleLines[];//标题底部线条
    /**
     * Tap counters that turn a second tap on a tab into opening its popup. The time tab starts at
     * 1 because page 0 is shown first, so its first tap opens the popup at once. Only onClick and
     * bindData change these counters.
     */
    private int mClickMaintenanceTimeCount = 1;
    private int mClickNotMaintenanceCount;
    /**
     * Store id from the director entry. It is 0 when absent, and then
     * loadUnReadToDoCountFromServer sends no membershipId.
     */
    public int mMemberShipId;//当前门店会员
    /**
     * Parallel arrays: position i of a text array is the label of popup row i, and position i of
     * the matching int array is the code sent to the fragment for that row.
     */
    private String[] mTextMaintenanceTime;
    private int[] mTypeMaintenanceTime;
    private String[] mTextNotMaintenance;
    private int[] mTypeNotMaintenance;
    private FragmentManager mFragmentManager;
    private AdapterMemberMaintenancePager mAdapter;
    /**
     * Entry type from the intent, 0 unless the director entry set it. With the director type the
     * header add menu is hidden.
     */
    public int mPageType;

    private Handler mHandler;
    /**
     * Set by the new-member entry. Page 1 opens on the 本月新增 filter, its first refresh is delayed,
     * and the second popup highlights row 3 once before the flag is cleared.
     */
    private boolean isShowNewIncreasedMember; //是否显示新增会员界面


    /**
     * Current search text, null until the first edit. It is passed to every fragment refresh so
     * that switching pages keeps the filter.
     */
    private String mSearchContent; //搜索内容
    private View viewSearch; //搜索图标,输入时隐藏
    private Activity mActivity;

    private ImageView ivMaintenanceTriangle; //维护时间排序三角图标
    private ImageView ivNotMaintenanceTriangle; //非维护排序三角图标
    private ImageView ivMenu; //添加会员 群发短信
    private View switchMenuViewBg; // 菜单弹出时变暗的背景
    private InputMethodManager inputManager;

    private View maintenanceTimeDownView; // 维护时间↓点击布局
    private View toDoView; // 待办事项点击布局
    /**
     * Chooses the club-wide variant: different fragment and to-do record types, a different to-do
     * count endpoint, separate preference keys and no add menu.
     */
    private boolean isShowAllMember; //总部经理总店显示整个俱乐部会员  isShowAllMember = true
    private View backView;
    private RequestQueue mQueue;
    private View popWindowBg;
    private String mTitle;

    /**
     * Starts the screen with no extras, so it opens in the normal store view on page 0 with the
     * saved sorts. FLAG_ACTIVITY_NEW_TASK lets the caller pass a context that is not an Activity.
     */
    public static void redirectToActivity(Context c) {
        Intent intent = new Intent(c, ActivityMemberMaintenance.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /**
     * 常规页面进入
     */
    public static void redirectToActivityDirector(Context c, int membershipId) {
        // Marks the entry with the director page type, which hides the add menu, and passes the
        // store id that the to-do count request sends.
        Intent intent = new Intent(c, ActivityMemberMaintenance.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_PAGE_TYPE, ActivityDirectorMemberShipManage.TYPE_DIRECTOR_MEMBER_SHIP_MANAGE);
        intent.putExtra(INTENT_MEMBER_SHIP_ID, membershipId);
        c.startActivity(intent);
    }

    /**
     * 新增会员进入
     */
    public static void redirectToActivityShowNewAddMember(Context c) {
        // Only the new-member flag is set. bindData then opens page 1 on the 本月新增 filter instead
        // of the saved one.
        Intent intent = new Intent(c, ActivityMemberMaintenance.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_SHOW_NEW_ADD_MEMBER, true);
        c.startActivity(intent);
    }

    /**
     * 群发维护中消息提醒进入
     */
    public static void redirectToActivityShowAllMember(Context c, String title) {
        // The title extra replaces the header text in bindData. The show-all flag switches the
        // adapter types, endpoint and preference keys.
        Intent intent = new Intent(c, ActivityMemberMaintenance.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_SHOW_ALL_MEMBER, true);
        intent.putExtra(INTENT_TITLE, title);

        c.startActivity(intent);
    }


    /**
     * The order of steps matters. initVariable reads the intent flags that initView uses to show
     * or hide the add menu, and initListener needs the views found by initView. bindData runs last
     * to attach the adapter and restore the saved sorts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_ship_maintenance_list);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    /**
     * Handles the return from a phone call placed on a list page, then reloads the current page.
     * When the list fragment's mIsCall is set, a dialog asks to read the call log. On consent, and
     * with READ_CALL_LOG granted, the call is looked up with the fragment's stored phone and time.
     * If the call was made, the member detail page opens in maintenance mode with the call
     * duration.
     */
    protected void refreshCurrentPage() {
        if ((mCurrentIndex == 0 || (mCurrentIndex == 1))) {       //从通话记录返回更新UI
            // Pages 0 and 1 hold FragmentMemberList instances. An entry can still be null when the
            // pager has not created that page.
            if (mAdapter.mFragments[mCurrentIndex] != null) {
                if (((FragmentMemberList) mAdapter.mFragments[mCurrentIndex]).mIsCall) {
                    final FragmentMemberList memberList = (FragmentMemberList) mAdapter.mFragments[mCurrentIndex];
                    DialogUtils.createConfirmDialogHasDividerLine(mActivity, "提示",
                            "健身助手将读取您的通话记录写入维护记录?", "拒绝", "允许", new DialogUtils.OnDialogButtonClickListener() {
                                @Override
                                public void onConfirm() {

                                    performCodeWithPermission(new BaseActivity.PermissionCallback() {

                                        @Override
                                        public void hasPermission() {
                                            // The lookup runs only inside hasPermission.
                                            // noPermission and onCancel do nothing, so refusing
                                            // leaves no record.
                                            ItemMemberDetailToGetContactRecord userCallInfo = ItemMemberDetailToGetContactRecord.getContactTime(mActivity, memberList.mCallPhone, memberList.mCallTime);
                                            if (userCallInfo.userHasCall) {
                                                ActivityMemberDetail.redirectToActivity(mActivity, memberList.mCallVipUserId, ActivityMemberDetail.TYPE_MAINTENANCE, mMemberShipId, userCallInfo.callDuration);
                                            }
                                        }

                                        @Override
                                        public void noPermission() {

                                        }
                                    }, "android.permission.READ_CALL_LOG");

                                }

                                @Override
                                public void onCancel() {

                                }
                            }).show();
                    // Cleared right after the dialog is shown, whatever the user answers, so each
                    // call prompts only once.
                    memberList.mIsCall = false;
                }
            }
        }

        // On the first call only the pager position is set, since bindData already queued the
        // initial refresh. Later calls reload the open page with its own inputs: mSortTypeByTime
        // for page 0, mSortTypeByOthers for page 1, and only the search text for page 2.
        if (!isFirstEntry) { //首次进入刷新数据,如果是切换界面再进来,加载数据
            if (mAdapter.mFragments[mCurrentIndex] != null) {
                if (mCurrentIndex == 0) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).loadCurrentAdapterCountData(mSortTypeByTime, mSearchContent);
                } else if (mCurrentIndex == 1) {
                    ((FragmentMemberList) mAdapter.mFragments[1]).loadCurrentAdapterCountData(mSortTypeByOthers, mSearchContent);
                } else if (mCurrentIndex == 2) {
                    ((FragmentMemberToDo) mAdapter.mFragments[2]).loadCurrentAdapterCountData(mSearchContent);
                }
            } else {
                // The current page has no fragment yet, so the page is selected again rather than
                // loaded directly.
                vpMemberMaintenance.setCurrentItem(mCurrentIndex);
            }

        } else {
            vpMemberMaintenance.setCurrentItem(mCurrentIndex);
        }

        // Cleared here so that every later call takes the reload branch above. The to-do badge is
        // refreshed on every call.
        isFirstEntry = false;
        //加载待办计数
        loadUnReadToDoCountFromServer();
    }

    /**
     * Reads the intent extras and builds the label arrays, code arrays, handler and adapter before
     * any view is touched.
     */
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mPageType = getIntent().getIntExtra(INTENT_PAGE_TYPE, 0);
        mFragmentManager = getSupportFragmentManager();
        // Five labels and five codes for page 0, in popup row order. For example, row 2, 最近签到,
        // maps to code 3.
        mTextMaintenanceTime = new String[]{"最近维护", "最远维护", "最近签到", "最远签到", "最近添加"};
        mTypeMaintenanceTime = new int[]{TYPE_SORT_BY_MAINTENANCE_TIME_DOWN, TYPE_SORT_BY_MAINTENANCE_TIME_UP, TYPE_SORT_BY_SIGN_IN_TIME_DOWN, TYPE_SORT_BY_SIGN_IN_TIME_UP, TYPE_SORT_BY_ADD_TIME_DOWN};
        tvMaintenanceTimes = new TextView[5];
        // Eight labels and codes for page 1. For example, row 5, 高关注, maps to code 11.
        mTextNotMaintenance = new String[]{"本月未维护", "即将到期", "最近生日", "本月新增", "已过期", "高关注", "普通", "不维护"};
        mTypeNotMaintenance = new int[]{TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH, TYPE_SORT_BY_WILL_DUE_TIME, TYPE_SORT_BY_LATEST_BIRTHDAY, TYPE_SORT_BY_NEW_ADD_MEMBER, TYPE_SORT_BY_HAS_DUE, TYPE_SORT_BY_HIGH_ATTENTION, TYPE_SORT_BY_NORMAL_ATTENTION, TYPE_SORT_BY_NOT_ATTENTION};
        // Eight slots for the eight rows of the second popup, in the order of the labels above.
        tvNotMaintenanceTimes = new TextView[8];
        // One underline per header tab, indexed by page position.
        ivTitleLines = new ImageView[3];
        mHandler = new Handler();
        mMemberShipId = getIntent().getIntExtra(INTENT_MEMBER_SHIP_ID, 0);
        isShowNewIncreasedMember = getIntent().getBooleanExtra(INTENT_SHOW_NEW_ADD_MEMBER, false);
        isShowAllMember = getIntent().getBooleanExtra(INTENT_SHOW_ALL_MEMBER, false);
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
        inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The adapter gets list and to-do types that depend on isShowAllMember. This class reads
        // its mFragments array by page index, and an entry can be null for a page not yet created.
        mAdapter = new AdapterMemberMaintenancePager(mFragmentManager, isShowAllMember ? FragmentMemberList.TYPE_PAGE_DIRECTOR_SHOW_ALL_MEMBER : FragmentMemberList.TYPE_PAGE_MAINTENANCE, !isShowAllMember ? AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_MAINTENANCE_PAGE : AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_DIRECTOR_SHOW_ALL_MEMBER, FragmentMemberToDo.TYPE_MAINTENANCE_TO_DO);

    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvToDoCount = (TextView) findViewById(R.id.tv_to_do_count);
        lyTitleAdd = (LinearLayout) findViewById(R.id.ly_title_add);
        // The add menu shows only in the normal store view. INVISIBLE rather than GONE keeps its
        // space in the header.
        boolean showAddMenu = !isShowAllMember && mPageType != ActivityDirectorMemberShipManage.TYPE_DIRECTOR_MEMBER_SHIP_MANAGE;
        lyTitleAdd.setVisibility(showAddMenu ? View.VISIBLE : View.INVISIBLE); //非全部会员且非总监页面进入时显示

        maintenanceTimeDownView = findViewById(R.id.ly_maintenance_time_down);
        // In this layout the ids named time_up belong to the to-do tab. Its click in onClick moves
        // the pager to page 2.
        toDoView = findViewById(R.id.ly_maintenance_time_up);
        noMaintenanceView = findViewById(R.id.ly_no_maintenance);

        ivMaintenanceTriangle = (ImageView) findViewById(R.id.iv_maintenance_time_down);
        ivNotMaintenanceTriangle = (ImageView) findViewById(R.id.iv_not_maintenance_time_down);
        vpMemberMaintenance = (ViewPager) findViewById(R.id.vp_member_maintenance);
        tvMaintenanceTimeDown = (TextView) findViewById(R.id.tv_maintenance_time_down);
        tvToDo = (TextView) findViewById(R.id.tv_maintenance_time_up);
        tvNoMaintenance = (TextView) findViewById(R.id.tv_no_maintenance);
        etSearch = (EditText) findViewById(R.id.et_search);
        viewSearch = findViewById(R.id.ly_search);
        popWindowBg = findViewById(R.id.ry_all_view_bg);
        switchMenuViewBg = findViewById(R.id.switch_menu_view_bg);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        // Filled in page order 0, 1, 2 so that showTitleUnderLine can index by page.
        ivTitleLines[0] = (ImageView) findViewById(R.id.iv_maintenance_line);
        ivTitleLines[1] = (ImageView) findViewById(R.id.iv_not_maintenance_line);
        ivTitleLines[2] = (ImageView) findViewById(R.id.iv_to_do_line);

    }

    /**
     * This activity is the one listener for clicks, search text edits, touches on the search box
     * and page changes. onClick tells clicks apart by view id.
     */
    private void initListener() {
        backView.setOnClickListener(this);
        lyTitleAdd.setOnClickListener(this);
        maintenanceTimeDownView.setOnClickListener(this);
        toDoView.setOnClickListener(this);
        noMaintenanceView.setOnClickListener(this);

        etSearch.addTextChangedListener(this);
        etSearch.setOnTouchListener(this);
        vpMemberMaintenance.addOnPageChangeListener(this);

    }

    /**
     * Default codes used until bindData reads the saved rows: latest maintenance for page 0 and
     * not maintained this month for page 1.
     */
    private int mSortTypeByTime = TYPE_SORT_BY_MAINTENANCE_TIME_DOWN; //排序方式 最近维护,最远维护,最近签到,最远签到,最近添加
    private int mSortTypeByOthers = TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH; //排序方式

    /**
     * True until the first refreshCurrentPage finishes.
     */
    private boolean isFirstEntry = true;

    /**
     * Attaches the adapter, restores both saved popup rows, then chooses the starting page. For
     * example, a saved time row of 3 sets the header to 最远签到 and mSortTypeByTime to 4.
     */
    private void bindData() {

        if (!TextUtils.isEmpty(mTitle)) { //群发短信消息提醒点击进入
            tvTitle.setText(mTitle);
        }

        vpMemberMaintenance.setAdapter(mAdapter);
        // The saved value is the popup row position, not the sort code. A stored 5 is read as row
        // 0, so the rows used are 0..4.
        int index = SPUtils.getInstance().getInt(isShowAllMember ? SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
        index = (index == 5) ? 0 : index;
        mSortTypeByTime = mTypeMaintenanceTime[index];
        tvMaintenanceTimeDown.setText(mTextMaintenanceTime[index]);

        // The stored row position 0..7 is used directly as an index into mTextNotMaintenance and
        // mTypeNotMaintenance. A missing value gives 0, "本月未维护".
        int notMaintenanceTimeIndex = SPUtils.getInstance().getInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);
        tvNoMaintenance.setText(mTextNotMaintenance[notMaintenanceTimeIndex]);
        mSortTypeByOthers = mTypeNotMaintenance[notMaintenanceTimeIndex];
        // The to-do tab label is fixed; only the two list tabs change their text.
        tvToDo.setText("待办事项");
        // New-member entry: page 1 starts on the 本月新增 filter without saving it. The counters make
        // the first tap on the page 1 tab open its popup, while a tap on the time tab only
        // switches pages.
        if (isShowNewIncreasedMember) {
            tvNoMaintenance.setText("本月新增");
            mSortTypeByOthers = TYPE_SORT_BY_NEW_ADD_MEMBER;
            mCurrentIndex = 1;
            mClickNotMaintenanceCount = 1;
            mClickMaintenanceTimeCount = 0;
        } else { //第一次显示默认显示最近维护界面
            showTitleUnderLine(0);
            changeMainTagSortBg(TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected);

            // The first page 0 refresh waits 500 ms so the pager can create its fragment. The null
            // check skips the refresh if the fragment still does not exist.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter.mFragments[0] != null) {
                        ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                    }
                }
            }, 500);

        }

        // Runs after the sort types are set, because refreshCurrentPage() and the page callbacks read
        // mSortTypeByTime and mSortTypeByOthers.
        refreshCurrentPage();

    }

    /**
     * Posts a request for the number of open to-do items and shows the result on the badge. The
     * club-wide view uses its own endpoint, and membershipId is sent only when it is non-zero.
     */
    private void loadUnReadToDoCountFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", "vipUser");
        if (mMemberShipId != 0) {
            params.put("membershipId", String.valueOf(mMemberShipId));
        }
        String url = isShowAllMember ? "/app/club/charge/get-todo-count" : "club/membership/maintain/get-membership-todo-count";
        VolleyUtils.post(mQueue, Constant.ROOT_URL + url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase result = ItemResponseBase.parserBaseResponse(response);
                    JSONObject jsonObject = result.data;
                    // The count is read from the data object of the base response. A count of 0
                    // hides the badge but keeps its space, and a JSON error is only logged, so the
                    // badge keeps its previous value.
                    int count = jsonObject.getInt("count");
                    tvToDoCount.setText(String.valueOf(count));
                    tvToDoCount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Network failures are ignored, so the badge keeps whatever it last showed.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }


    /**
     * Shows the header menu with the add-member, group SMS and group SMS record rows. The popup is
     * created once and reused, and each call resets its width, icons, labels and listeners before
     * showing. The dim view made visible first is hidden again by the dismiss listener.
     */
    public void showMorePopWindow(View v) {
        switchMenuViewBg.setVisibility(View.VISIBLE);
        View conentView;
        if (mMenuPopWindow == null) {
            conentView = View.inflate(mActivity, R.layout.pop_window_main_cetified_club_more, null);
            mMenuPopWindow = new PopupWindow(conentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // The transparent background drawable lets this focusable popup close when the user
            // touches outside it.
            mMenuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            conentView = mMenuPopWindow.getContentView();
        }
        //设置宽度
        LinearLayout lyMain = (LinearLayout) conentView.findViewById(R.id.ly_main_certified_club_pop_window);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) lyMain.getLayoutParams();
        // The menu body and its pointer triangle are both set to 120 dp wide so they line up.
        layoutParam.width = ScreenUtils.dip2px(mActivity, 120);
        lyMain.setLayoutParams(layoutParam);

        LinearLayout lyUpTriangle = (LinearLayout) conentView.findViewById(R.id.ly_up_triangle);
        LinearLayout.LayoutParams layoutParamtriangle = (LinearLayout.LayoutParams) lyUpTriangle.getLayoutParams();
        layoutParamtriangle.width = ScreenUtils.dip2px(mActivity, 120);
        lyUpTriangle.setLayoutParams(layoutParamtriangle);

        // Row ids from a shared layout are reused for this screen's items: the switch_store row
        // adds a member, switch_club sends group SMS and share_club opens the SMS record. onClick
        // dispatches on these ids.
        lyAddMember = (LinearLayout) conentView.findViewById(R.id.ly_switch_store);
        ImageView ivAddMember = (ImageView) conentView.findViewById(R.id.iv_switch_store);
        TextView tvAddMember = (TextView) conentView.findViewById(R.id.tv_switch_store);
        lySendGroupSms = (LinearLayout) conentView.findViewById(R.id.ly_switch_club);
        ImageView ivSendGroupSMS = (ImageView) conentView.findViewById(R.id.iv_switch_club);
        TextView tvSendGroupSMS = (TextView) conentView.findViewById(R.id.tv_switch_club);
        lyGroupSmsRecord = (LinearLayout) conentView.findViewById(R.id.ly_share_club);
        TextView tvGroupSMSRecord = (TextView) conentView.findViewById(R.id.tv_share_club);
        ImageView ivGroupSMSRecord = (ImageView) conentView.findViewById(R.id.iv_share_club);
        ivAddMember.setImageResource(R.drawable.ic_member_maintenance_menu_add_member);
        tvAddMember.setText("添加会员");
        ivSendGroupSMS.setImageResource(R.drawable.ic_member_maintenance_menu_send_group_sms);
        tvSendGroupSMS.setText("群发短信");

        ivGroupSMSRecord.setImageResource(R.drawable.ic_member_maintenance_send_group_sms_record);
        tvGroupSMSRecord.setText("群发记录");
        lyAddMember.setOnClickListener(this);
        lySendGroupSms.setOnClickListener(this);
        lyGroupSmsRecord.setOnClickListener(this);
        mMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switchMenuViewBg.setVisibility(View.GONE);
            }
        });
        // Animation style 0 shows and hides the popup without an animation.
        mMenuPopWindow.setAnimationStyle(0);
        // The x offset moves the menu 101 dp left of the icon's left edge, and the y offset moves
        // it 19 dp below the icon.
        mMenuPopWindow.showAsDropDown(v, -ScreenUtils.dip2px(mActivity, 101), ScreenUtils.dip2px(mActivity, 19));
    }


    /**
     * 显示维护时间popupwindow
     */
    private void showMaintenanceTimePopWindow(View view) {
        // Opens the time-sort popup below the page 0 tab and dims the rest of the screen. Each
        // call rebinds the five rows, highlights the saved row and switches the tab triangle to
        // its expanded icon. The dismiss listener restores that icon and removes the dim view.
        popWindowBg.setVisibility(View.VISIBLE);
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        View conentView;
        if (mMaintenanceTimePopWindow == null) {
            conentView = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_time_sort, null);
            mMaintenanceTimePopWindow = new PopupWindow(conentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mMaintenanceTimePopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            conentView = mMaintenanceTimePopWindow.getContentView();
        }
        //设置宽度
        LinearLayout lyMaintenancePop = (LinearLayout) conentView.findViewById(R.id.ly_maintenance_pop);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) lyMaintenancePop.getLayoutParams();
        // Width is one third of the screen less 10 dp. For example, a 1080 px wide screen where 10
        // dp is 30 px gives 360 - 30 = 330 px.
        layoutParam.width = (ScreenUtils.getScreenWidth(mActivity) / 3) - ScreenUtils.dip2px(mActivity, 10);
        lyMaintenancePop.setLayoutParams(layoutParam);


        //监听点击事件
        TextView tvMaintenanceTimeDown = (TextView) conentView.findViewById(R.id.tv_maintenance_time_down);
        tvMaintenanceTimes[0] = tvMaintenanceTimeDown;
        TextView tvMaintenanceTimeUp = (TextView) conentView.findViewById(R.id.tv_maintenance_time_up);
        tvMaintenanceTimes[1] = tvMaintenanceTimeUp;
        TextView tvSignTimeDown = (TextView) conentView.findViewById(R.id.tv_sign_in_time_down);
        tvMaintenanceTimes[2] = tvSignTimeDown;
        TextView tvSignTimeUp = (TextView) conentView.findViewById(R.id.tv_sign_in_time_up);
        tvMaintenanceTimes[3] = tvSignTimeUp;
        TextView tvAddTimeDown = (TextView) conentView.findViewById(R.id.tv_add_time_down);
        tvMaintenanceTimes[4] = tvAddTimeDown;
        TextView attention = (TextView) conentView.findViewById(R.id.tv_attention);
        // The attention row of this shared layout is hidden on this screen.
        attention.setVisibility(View.GONE);
        tvMaintenanceTimeDown.setOnClickListener(this);
        tvMaintenanceTimeUp.setOnClickListener(this);
        tvSignTimeDown.setOnClickListener(this);
        tvSignTimeUp.setOnClickListener(this);

        tvAddTimeDown.setOnClickListener(this);


        mMaintenanceTimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        // Reads the saved row with the same 5-to-0 mapping as bindData, so the highlighted row
        // matches the header label.
        int index = SPUtils.getInstance().getInt(isShowAllMember ? SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
        index = (index == 5) ? 0 : index;
        changeSubTagsTextColor(index, tvMaintenanceTimes);
        ivMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);

        // Dropped 5 dp right of and 5 dp below the tab that was tapped.
        mMaintenanceTimePopWindow.showAsDropDown(view, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    /**
     * 显示非维护时间菜单popupwindow
     */
    private void showNotMaintenancePopWindow(View view) {
        // Opens the page 1 filter popup under its tab. It uses the same one-time creation, dimming
        // and triangle handling as the time popup and binds eight rows into tvNotMaintenanceTimes.
        popWindowBg.setVisibility(View.VISIBLE);
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        View conentView;
        if (mNotMaintenancePopWindow == null) {
            conentView = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_not_maintenance_sort, null);
            mNotMaintenancePopWindow = new PopupWindow(conentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mNotMaintenancePopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            conentView = mNotMaintenancePopWindow.getContentView();
        }
        //设置宽度
        LinearLayout lyNotMaintenance = (LinearLayout) conentView.findViewById(R.id.ly_not_maintenance_pop_all);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) lyNotMaintenance.getLayoutParams();
        // Same width rule as the time popup: one third of the screen less 10 dp.
        layoutParam.width = (ScreenUtils.getScreenWidth(mActivity) / 3) - ScreenUtils.dip2px(mActivity, 10);
        lyNotMaintenance.setLayoutParams(layoutParam);

        //监听点击事件
        TextView tvNotMaintenanceInMonth = (TextView) conentView.findViewById(R.id.tv_not_maintenance_in_month);
        tvNotMaintenanceTimes[0] = tvNotMaintenanceInMonth;
        TextView tvWillBeDueTime = (TextView) conentView.findViewById(R.id.tv_will_be_due_time);
        tvNotMaintenanceTimes[1] = tvWillBeDueTime;
        TextView tvLatestBirthday = (TextView) conentView.findViewById(R.id.tv_latest_birthday);
        tvNotMaintenanceTimes[2] = tvLatestBirthday;

        TextView tvNewAddMember = (TextView) conentView.findViewById(R.id.tv_new_add_member);
        // On every showing, rows 3 and 4 get the pressed-state background, a 36 dp height and zero
        // padding.
        tvNewAddMember.setBackgroundResource(R.drawable.selector_item_member_maintenance_pop_window);
        LinearLayout.LayoutParams layoutParamNewAddMember = (LinearLayout.LayoutParams) tvNewAddMember.getLayoutParams();
        layoutParamNewAddMember.height = ScreenUtils.dip2px(mActivity, 36);
        tvNewAddMember.setLayoutParams(layoutParamNewAddMember);
        tvNewAddMember.setPadding(0, 0, 0, 0);
        tvNotMaintenanceTimes[3] = tvNewAddMember;

        TextView tvHasDue = (TextView) conentView.findViewById(R.id.tv_has_due);
        tvHasDue.setBackgroundResource(R.drawable.selector_item_member_maintenance_pop_window);
        LinearLayout.LayoutParams layoutParamHasDue = (LinearLayout.LayoutParams) tvHasDue.getLayoutParams();
        layoutParamHasDue.height = ScreenUtils.dip2px(mActivity, 36);
        tvHasDue.setLayoutParams(layoutParamHasDue);
        tvHasDue.setPadding(0, 0, 0, 0);
        tvNotMaintenanceTimes[4] = tvHasDue;

        TextView tvHighAttention = (TextView) conentView.findViewById(R.id.tv_high_attention);
        // Rows 5 to 7 are made visible on every showing.
        tvHighAttention.setVisibility(View.VISIBLE);
        tvNotMaintenanceTimes[5] = tvHighAttention;
        TextView tvNormalAttention = (TextView) conentView.findViewById(R.id.tv_normal_attention);
        tvNormalAttention.setVisibility(View.VISIBLE);
        tvNotMaintenanceTimes[6] = tvNormalAttention;
        TextView tvNOtAttention = (TextView) conentView.findViewById(R.id.tv_not_attention);
        tvNOtAttention.setVisibility(View.VISIBLE);
        tvNotMaintenanceTimes[7] = tvNOtAttention;


        tvNotMaintenanceInMonth.setOnClickListener(this);
        tvWillBeDueTime.setOnClickListener(this);
        tvLatestBirthday.setOnClickListener(this);
        tvNewAddMember.setOnClickListener(this);
        tvHasDue.setOnClickListener(this);
        tvHighAttention.setOnClickListener(this);
        tvNormalAttention.setOnClickListener(this);
        tvNOtAttention.setOnClickListener(this);
        mNotMaintenancePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        // The saved row 0..7 picks the highlight directly. Unlike the time popup, no mapping is
        // applied.
        int index = SPUtils.getInstance().getInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);

        changeSubTagsTextColor(index, tvNotMaintenanceTimes);
        // For the new-member entry, row 3, 本月新增, is highlighted instead, because that filter was
        // set without being saved. Clearing the flag makes later openings use the saved row and
        // lets onPageSelected refresh page 1 without its delay.
        if (isShowNewIncreasedMember) {
            changeSubTagsTextColor(3, tvNotMaintenanceTimes);
            isShowNewIncreasedMember = false;
        }
        ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        mNotMaintenancePopWindow.showAsDropDown(view, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    /**
     * 变换状态栏顶部graySort文字颜色
     *
     * @param colorMaintenance // 维护时间选中背景 // 非维护时间选中时 // 待办时间选中时
     */
    private void changeMainTagSortBg(int colorMaintenance, int colorNotMaintenance, int colorToDo, int resIdMaintenance, int resIdNotMaintenance) {
        // Callers pass the pressed colour for the tab of the current page and gray for the others.
        // The two icons mark which list tab is selected, and page 2 passes the unselected icon for
        // both.
        tvMaintenanceTimeDown.setTextColor(colorMaintenance);
        tvNoMaintenance.setTextColor(colorNotMaintenance);
        tvToDo.setTextColor(colorToDo);
        ivMaintenanceTriangle.setImageResource(resIdMaintenance);
        ivNotMaintenanceTriangle.setImageResource(resIdNotMaintenance);

    }


    /**
     * 改变子标签textView颜色
     */
    private void changeSubTagsTextColor(int index, TextView[] tvMaintenanceTimes) {
        // Exactly one row gets the pressed colour when index lies inside the array. An index
        // outside it leaves every row in the normal colour. The rows must first be bound by the
        // matching show method.
        for (int i = 0; i < tvMaintenanceTimes.length; i++) {
            if (i == index) {
                tvMaintenanceTimes[i].setTextColor(getResources().getColor(R.color.item_txt_press_color));
            } else {
                tvMaintenanceTimes[i].setTextColor(getResources().getColor(R.color.item_txt_normal_color));
            }
        }

    }

    /**
     * Runs after a popup row click. Index 0 closes the time popup and reloads page 0 with
     * mSortTypeByTime, and index 1 closes the filter popup and reloads page 1 with
     * mSortTypeByOthers. The popup field exists here because only its own rows lead to this call,
     * and any other index does nothing.
     */
    private void refreshSubTagData(int index) {
        switch (index) {
            case 0: //排序选中
                mMaintenanceTimePopWindow.dismiss();
                if (mAdapter.mFragments[index] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[index]).refreshPageData(mSortTypeByTime, mSearchContent);
                }
                break;
            case 1:
                mNotMaintenancePopWindow.dismiss();
                if (mAdapter.mFragments[index] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[index]).refreshPageData(mSortTypeByOthers, mSearchContent);
                }
                break;
        }
    }

    /**
     * 显示标题下面的line
     *
     * @param index 0维护时间 1非维护时间 2待办事项
     */
    private void showTitleUnderLine(int index) {
        // An index of 0..2 shows that tab's underline and hides the other two.
        for (int i = 0; i < ivTitleLines.length; i++) {
            ivTitleLines[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置etSearch是否能够获得焦点
     */
    private void setEtSearchFocus(boolean focus) {
        // Both flags are set together. The box can take focus from a touch when enabled and gives
        // it up when disabled.
        etSearch.setFocusable(focus);
        etSearch.setFocusableInTouchMode(focus);
    }


    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Skipped when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN. Otherwise the
        // focused view supplies the window token, so nothing happens when no view has focus.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mActivity.getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch-down enables focus on the search box. afterTextChanged, on empty text, and
        // onPageSelected disable it again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setEtSearchFocus(true);
                break;
        }

        // Returning false lets the EditText handle the touch itself, placing the cursor and
        // opening the keyboard.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps mSearchContent in step with the box. Empty text brings back the search icon and
        // drops focus, while non-empty text hides the icon.
        mSearchContent = etSearch.getText().toString();
        if (TextUtils.isEmpty(mSearchContent)) {
            viewSearch.setVisibility(View.VISIBLE);
            setEtSearchFocus(false);
        } else {
            viewSearch.setVisibility(View.GONE);
        }

        // List pages receive the text through setSearchContent, while the to-do page reloads with
        // it at once.
        if (mCurrentIndex == 0 || mCurrentIndex == 1) {
            if (mAdapter.mFragments[mCurrentIndex] != null) {

                FragmentMemberList fragment = ((FragmentMemberList) mAdapter.mFragments[mCurrentIndex]);
                if (fragment != null) {
                    fragment.setSearchContent(mSearchContent);
                }
            }
        } else {
            // Any page other than 0 or 1 is treated as the to-do page, and its fragment is
            // reloaded only if it exists.
            FragmentMemberToDo fragment = ((FragmentMemberToDo) mAdapter.mFragments[mCurrentIndex]);
            if (fragment != null) {
                fragment.refreshPageData(mSearchContent);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                // The back area closes the screen.
                finish();
                break;
            case R.id.ly_title_add: // 显示更多菜单
                showMorePopWindow(ivMenu); //添加会员菜单
                break;
            case R.id.ly_switch_store: //添加会员菜单
                ActivityAddMemberOrPotentialMember.redirectToActivityWithAddMember(mActivity);
                // Each menu row starts its screen and then closes the menu. The menu's dismiss
                // listener also hides the dim view.
                mMenuPopWindow.dismiss();
                break;
            case R.id.ly_switch_club: //群发短信菜单
                ActivitySendGroupSms.redirectToActivity(mActivity, ActivitySendGroupSms.TYPE_PAGE_MEMBER);
                mMenuPopWindow.dismiss();
                break;
            case R.id.ly_share_club: //群发记录菜单
                ActivitySendGroupSmsToMemberRecord.redirectToActivity(mActivity, ActivitySendGroupSmsToMemberRecord.TYPE_ROLE_MEMBER);
                mMenuPopWindow.dismiss();
                break;
            // Tab for page 0. The counter reaches 2 only when page 0 was already the last tab
            // tapped; the popup then opens and the counter returns to 1. For example, after a tap
            // on the page 1 tab the counter is 0, so the first tap here only switches pages and
            // the second opens the popup.
            case R.id.ly_maintenance_time_down:
                mClickMaintenanceTimeCount++;
                mClickNotMaintenanceCount = 0;
                vpMemberMaintenance.setCurrentItem(0);    //滑动到维护时间页面
                if (mClickMaintenanceTimeCount == 2) {
                    showMaintenanceTimePopWindow(maintenanceTimeDownView);
                    mClickMaintenanceTimeCount = 1;
                }
                break;
            // The to-do tab has no popup and resets both counters, so the next tap on either list
            // tab only switches pages.
            case R.id.ly_maintenance_time_up:
                mClickMaintenanceTimeCount = 0;
                mClickNotMaintenanceCount = 0;

                vpMemberMaintenance.setCurrentItem(2);
                break;
            // Page 1 uses the same two-tap rule for its filter popup.
            case R.id.ly_no_maintenance:
                mClickNotMaintenanceCount++;
                mClickMaintenanceTimeCount = 0;
                vpMemberMaintenance.setCurrentItem(1);
                if (mClickNotMaintenanceCount == 2) {
                    showNotMaintenancePopWindow(noMaintenanceView);
                    mClickNotMaintenanceCount = 1;
                }
                break;
            // Page 0 popup rows. Each sets the header label and sort code, highlights its row,
            // reloads page 0 and saves its row position rather than the code; for example, 最近签到
            // saves 2 while its code is 3. The header texts share these ids but have no click
            // listener, so these cases come only from popup rows.
            case R.id.tv_maintenance_time_down: // 维护时间↓  最近维护 //维护时间排序
                tvMaintenanceTimeDown.setText("最近维护");
                mSortTypeByTime = TYPE_SORT_BY_MAINTENANCE_TIME_DOWN;
                changeSubTagsTextColor(0, tvMaintenanceTimes);
                refreshSubTagData(0);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
                break;
            case R.id.tv_maintenance_time_up: // 维护时间↑  //最远维护
                tvMaintenanceTimeDown.setText("最远维护");
                mSortTypeByTime = TYPE_SORT_BY_MAINTENANCE_TIME_UP;
                changeSubTagsTextColor(1, tvMaintenanceTimes);
                refreshSubTagData(0);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE, 1);

                break;
            case R.id.tv_sign_in_time_down: // 签到时间↓  最近签到 //签到时间排序
                tvMaintenanceTimeDown.setText("最近签到");
                mSortTypeByTime = TYPE_SORT_BY_SIGN_IN_TIME_DOWN;
                changeSubTagsTextColor(2, tvMaintenanceTimes);
                refreshSubTagData(0);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE, 2);

                break;
            case R.id.tv_sign_in_time_up: // 签到时间↑  //最远签到
                tvMaintenanceTimeDown.setText("最远签到");
                mSortTypeByTime = TYPE_SORT_BY_SIGN_IN_TIME_UP;
                changeSubTagsTextColor(3, tvMaintenanceTimes);
                refreshSubTagData(0);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE, 3);

                break;
            case R.id.tv_add_time_down: // 最近添加↓
                tvMaintenanceTimeDown.setText("最近添加");
                mSortTypeByTime = TYPE_SORT_BY_ADD_TIME_DOWN;
                changeSubTagsTextColor(4, tvMaintenanceTimes);
                refreshSubTagData(0);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_MAINTENANCE_TIME_SAVE_IN_CACHE, 4);
                break;


            // Page 1 popup rows follow the same pattern with mSortTypeByOthers and save positions
            // 0..7. For example, 高关注 saves 5 while its code is 11.
            case R.id.tv_not_maintenance_in_month: // 本月未维护
                tvNoMaintenance.setText("本月未维护");
                mSortTypeByOthers = TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH;
                changeSubTagsTextColor(0, tvNotMaintenanceTimes);
                refreshSubTagData(1);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);

                break;
            case R.id.tv_will_be_due_time: //即将到期
                tvNoMaintenance.setText("即将到期");
                mSortTypeByOthers = TYPE_SORT_BY_WILL_DUE_TIME;
                changeSubTagsTextColor(1, tvNotMaintenanceTimes);
                refreshSubTagData(1);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 1);

                break;
            case R.id.tv_latest_birthday: //最近生日
                tvNoMaintenance.setText("最近生日");
                mSortTypeByOthers = TYPE_SORT_BY_LATEST_BIRTHDAY;
                changeSubTagsTextColor(2, tvNotMaintenanceTimes);
                refreshSubTagData(1);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 2);

                break;
            case R.id.tv_new_add_member: //本月新增
                tvNoMaintenance.setText("本月新增");
                mSortTypeByOthers = TYPE_SORT_BY_NEW_ADD_MEMBER;
                changeSubTagsTextColor(3, tvNotMaintenanceTimes);
                refreshSubTagData(1);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 3);
                break;
            case R.id.tv_has_due: //已过期
                tvNoMaintenance.setText("已过期");
                mSortTypeByOthers = TYPE_SORT_BY_HAS_DUE;
                changeSubTagsTextColor(4, tvNotMaintenanceTimes);
                refreshSubTagData(1);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 4);
                break;
            case R.id.tv_high_attention: //高
                tvNoMaintenance.setText("高关注");
                mSortTypeByOthers = TYPE_SORT_BY_HIGH_ATTENTION;
                changeSubTagsTextColor(5, tvNotMaintenanceTimes);
                refreshSubTagData(1);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 5);
                break;
            case R.id.tv_normal_attention: //普通
                tvNoMaintenance.setText("普通");
                mSortTypeByOthers = TYPE_SORT_BY_NORMAL_ATTENTION;
                changeSubTagsTextColor(6, tvNotMaintenanceTimes);
                refreshSubTagData(1);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 6);
                break;
            case R.id.tv_not_attention: //不维护
                tvNoMaintenance.setText("不维护");
                mSortTypeByOthers = TYPE_SORT_BY_NOT_ATTENTION;
                changeSubTagsTextColor(7, tvNotMaintenanceTimes);
                refreshSubTagData(1);
                SPUtils.getInstance().putInt(isShowAllMember ? SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE + SP_KEY_DIRECTOR_LOOK_ALL_MEMBER : SP_KEY_NOT_MAINTENANCE_SAVE_IN_CACHE, 7);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs on swipes and on setCurrentItem calls that change the page. It records the page,
        // updates the underline and tab colours, and reloads the new page with its current sort
        // and search text.
        mCurrentIndex = position;
        switch (position) {
            case 0: //维护时间
                showTitleUnderLine(0);
                // On page 0 only the time tab is blue, and its triangle takes the selected icon.
                changeMainTagSortBg(TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected);
                if (mAdapter.mFragments[0] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                }
                break;
            case 1: // 非维护时间
                showTitleUnderLine(1);
                changeMainTagSortBg(TAG_NORMAL_COLOR, TAG_PRESS_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_selected);
                // While the new-member flag is set, the page 1 refresh waits 400 ms, giving the
                // pager time to create the fragment at startup.
                if (isShowNewIncreasedMember) {

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter.mFragments[1] != null) {
                                ((FragmentMemberList) mAdapter.mFragments[1]).refreshPageData(mSortTypeByOthers, mSearchContent);
                            }
                        }
                    }, 400);

                } else {
                    if (mAdapter.mFragments[1] != null) {
                        ((FragmentMemberList) mAdapter.mFragments[1]).refreshPageData(mSortTypeByOthers, mSearchContent);
                    }
                }

                break;
            case 2: // 待办事项
                showTitleUnderLine(2);

                // Only the to-do tab is blue here, and neither triangle shows the selected icon.
                changeMainTagSortBg(TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, TAG_PRESS_COLOR, R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_not_selected);
                ((FragmentMemberToDo) mAdapter.mFragments[2]).refreshPageData(mSearchContent);

                break;
        }

        // Every page change drops focus from the search box and hides the keyboard.
        setEtSearchFocus(false);
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reloads the to-do page with the current search text. The page 2 fragment must already exist
     * when this is called.
     */
    public void refreshTodoData() {
        ((FragmentMemberToDo) mAdapter.mFragments[2]).refreshPageData(mSearchContent);
    }
}
