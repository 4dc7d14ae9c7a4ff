/*
 * Runs the potential-member maintenance screen, a three-page ViewPager. Page 0 lists members
 * sorted by maintenance time, page 1 lists them by a second filter, and page 2 shows to-do items;
 * a search box feeds whichever page is showing. onCreate calls initVariable, initView,
 * initListener and bindData in that order, and bindData ends in refreshCurrentPage, which picks
 * the starting page and fetches the unread to-do badge. Tapping the title of the page already
 * shown opens a popup of sort or filter rows; choosing a row stores the sort in mSortTypeByTime or
 * mSortTypeByOthers and reloads that page through mAdapter.mFragments. mPageType, read from the
 * launching intent, decides the adapter's fragment types, the to-do count URL, whether the add
 * controls show, and which screens the add and menu actions open.
 */
package com.galvebex.healthaide.fitness.activity;

import android.Manifest;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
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

/**
 * 潜在客户维护
 */
public class ActivityMemberPotential extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnTouchListener, ViewPager.OnPageChangeListener {
    /**
     * Activity跳转的请求码
     */
    public static final int ACTIVITY_REQUEST_CODE = 10;

    /**
     * Extra keys written by the redirect methods below and read back in initVariable, where a
     * missing pageType or memberShipId becomes 0 and a missing newAddPotentialMember becomes
     * false.
     */
    private static final String INTENT_TYPE = "pageType";
    private static final String INTENT_MEMBER_SHIP_ID = "memberShipId";
    private static final String INTENT_SHOW_NEW_ADD_POTENTIAL_MEMBER = "newAddPotentialMember";

    /**
     * 顶部标签文字颜色
     */
    private static final int TAG_NORMAL_COLOR = Color.parseColor("#808080");
    /**
     * Used for the title of the selected page; changeMainTagSortBg gives the other two titles
     * TAG_NORMAL_COLOR.
     */
    private static final int TAG_PRESS_COLOR = Color.parseColor("#1182ff");

    /**
     * 排序类型:
     */
    private static final int TYPE_SORT_BY_RECENTLY_MAINTENANCE = 0;
    /**
     * Values 0 and 1 are the two rows of the maintenance-time popup and are kept in
     * mSortTypeByTime for page 0; the rest are kept in mSortTypeByOthers for page 1.
     */
    private static final int TYPE_SORT_BY_FARTHEST_MAINTENANCE = 1;
    private static final int TYPE_SORT_BY_UN_MAINTENANCE = 2;
    /**
     * 9 is also the starting filter when the screen is opened through
     * redirectToActivityShowNewAddPotentialMember; 11 to 13 come from the three attention rows of
     * the page-1 popup.
     */
    private static final int TYPE_SORT_BY_NEW_ADD_MEMBER = 9;
    private static final int TYPE_SORT_BY_HIGH_ATTENTION = 11;
    private static final int TYPE_SORT_BY_NORMAL_ATTENTION = 12;
    private static final int TYPE_SORT_BY_NOT_ATTENTION = 13;

    /**
     * Pages by position: 0 maintenance-time list, 1 filtered list, 2 to-do list; the same indices
     * address ivTittleLine and mAdapter.mFragments.
     */
    private ViewPager vpMemberPotential;
    /**
     * 本月未维护页面的子标签
     */
    private TextView[] tvNotMaintenance;
    /**
     * 维护时间页面的子标签
     */
    private TextView[] tvMaintenanceTime;
    /**
     * 顶部标签的下划线
     */
    private ImageView[] ivTittleLine;

    /**
     * Each popup is built on its first show and then reused, so its content view and the text
     * colors set on its rows persist between openings.
     */
    private PopupWindow mMaintenanceTimePopWindow;
    private PopupWindow mNotMaintenancePopWindow;
    private PopupWindow mMenuPopWindow;

    /**
     * Triangle icons beside the first two page titles; each switches to the expanded icon while
     * its popup is open and back on dismiss.
     */
    private ImageView ivDownTriangle;
    private ImageView ivNotMaintenanceTriangle;
    private TextView tvMaintenanceTimeDown;
    private TextView tvToDo;
    private TextView tvNoMaintenance;
    private ImageView ivAddMemberPotential;

    private View maintenanceTimeDownView;
    private View toDoView;
    private View noMaintenanceView;
    /**
     * Made visible while either sort popup is open and hidden again by that popup's dismiss
     * listener.
     */
    private View popWindowBg;

    /**
     * Its mFragments entries stay null until the pager has created them, which is why most callers
     * check for null before casting.
     */
    private AdapterMemberMaintenancePager mAdapter;
    private FragmentManager mFragmentManager;

    private EditText etSearch;
    /**
     * Last text of etSearch, set in afterTextChanged; null until the first edit and passed as-is
     * to every fragment refresh.
     */
    private String mSearchContent;
    private View viewSearch;

    private InputMethodManager inputManager;

    /**
     * Changed only by the popup rows in onClick, or by bindData for the new-member entry.
     */
    private int mSortTypeByTime = TYPE_SORT_BY_RECENTLY_MAINTENANCE;
    private int mSortTypeByOthers = TYPE_SORT_BY_UN_MAINTENANCE;
    /**
     * 0 when the intent has no membership id; loadUnReadToDoCountFromServer sends membershipId
     * only when this is non-zero.
     */
    public int mMemberShipId;

    /**
     * 0 when absent; picks the fragment and to-do record types, the to-do count URL, whether the
     * add controls show and which screens the add and menu actions open.
     */
    public int mPageType;                                    // 页面显示类型
    /**
     * 当前viewPager 所在条目位置（id）
     */
    public int mCurrentIndex;

    /**
     * 维护时间点击计数
     */
    private int mClickMaintenanceTimeCount = 1;
    /**
     * 本月未维护点击计数
     */
    private int mClickNotMaintenanceCount;

    /**
     * Same object as this, kept for use inside the anonymous listeners.
     */
    private Activity mActivity;
    private RequestQueue mQueue;
    private String mToDoUrl;

    /**
     * Posts the delayed first refreshes in bindData and onPageSelected.
     */
    private Handler mHandler = new Handler();
    /**
     * True when opened for this month's new members; cleared the first time the page-1 popup is
     * shown, and while set, onPageSelected delays page 1's reload by 400 ms.
     */
    private boolean isShowNewAddPotentialMember;
    /**
     * Lets refreshCurrentPage tell its first call, from bindData, apart from later ones: the first
     * only moves the pager, later ones reload the current page's data.
     */
    private boolean isFirstEntry = true;

    /**
     * 跳转到该页面
     */
    public static void redirectToActivity(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen; with no extras it
        // opens with page type 0 and membership id 0.
        Intent intent = new Intent(context, ActivityMemberPotential.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 店长进入，根据传入的页面类型和ID显示
     */
    public static void redirectToActivityByDirector(Context context, int pageType, int memberShipId) {
        // Passes both page type and membership id; the id is later sent with the to-do count
        // request and used when adding a member in director management mode.
        Intent intent = new Intent(context, ActivityMemberPotential.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TYPE, pageType);
        intent.putExtra(INTENT_MEMBER_SHIP_ID, memberShipId);
        context.startActivity(intent);
    }

    /**
     * 教练进入，根据传入的页面类型显示
     */
    public static void redirectToActivityByCoach(Context context, int pageType) {
        // Only the page type is passed, so the membership id reads as 0 and is left out of the
        // to-do count request.
        Intent intent = new Intent(context, ActivityMemberPotential.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TYPE, pageType);
        context.startActivity(intent);
    }

    /**
     * 店长从查看教练界面进入，根据传入的页面类型和ID显示
     */
    public static void redirectToActivityByDirectorToCoach(Context context, int pageType, int memberShipId) {
        // Same extras as redirectToActivityByDirector; the page type value alone tells the two
        // entries apart.
        Intent intent = new Intent(context, ActivityMemberPotential.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TYPE, pageType);
        intent.putExtra(INTENT_MEMBER_SHIP_ID, memberShipId);
        context.startActivity(intent);
    }

    /**
     * 显示本月新增潜在客户
     */
    public static void redirectToActivityShowNewAddPotentialMember(Context context) {
        // No page type is passed, so it reads as 0; the boolean extra makes bindData open page 1
        // with the new-member filter.
        Intent intent = new Intent(context, ActivityMemberPotential.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_SHOW_NEW_ADD_POTENTIAL_MEMBER, true);
        context.startActivity(intent);
    }

    /**
     * A result for ACTIVITY_REQUEST_CODE with RESULT_OK replaces mCurrentIndex with the returned
     * mCurrentIndex extra, keeping the current value when the extra is absent; only the stored
     * index changes here, the pager is not moved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mCurrentIndex = data.getIntExtra("mCurrentIndex", mCurrentIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_ship_potential);

        // Order matters: initVariable creates the arrays and adapter that initView and bindData
        // fill, and initListener registers the page-change listener before bindData moves the
        // pager, so onPageSelected sees that first move.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    /**
     * Handles a pending call prompt on the list pages, then brings the pager or the current page's
     * data up to date and reloads the to-do badge. The prompt appears when the current list
     * fragment has mIsCall set; after the user allows it and READ_CALL_LOG is granted, the call
     * log is queried with the fragment's mCallPhone and mCallTime, and if it reports a call the
     * member detail screen opens.
     */
    protected void refreshCurrentPage() {
        if (mCurrentIndex == 0 || mCurrentIndex == 1) {
            // Only pages 0 and 1 hold FragmentMemberList, so the cast is limited to those indices;
            // a fragment that is still null skips the prompt.
            if (mAdapter.mFragments[mCurrentIndex] != null && ((FragmentMemberList) mAdapter.mFragments[mCurrentIndex]).mIsCall) {
                final FragmentMemberList memberList = (FragmentMemberList) mAdapter.mFragments[mCurrentIndex];
                // show() returns at once, so the mIsCall flag below is cleared whether the user
                // allows, refuses or never answers.
                DialogUtils.createConfirmDialogHasDividerLine(mActivity, "提示", "健身助手将读取您的通话记录写入维护记录?", "拒绝", "允许", new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        performCodeWithPermission(new PermissionCallback() {
                            @Override
                            public void hasPermission() {
                                // Runs only once READ_CALL_LOG is available; if it is refused,
                                // noPermission does nothing and the detail screen is not opened.
                                ItemMemberDetailToGetContactRecord contactTime = ItemMemberDetailToGetContactRecord.getContactTime(mActivity, memberList.mCallPhone, memberList.mCallTime);
                                if (contactTime.userHasCall) {
                                    // Opens the detail in potential-member mode with the
                                    // membership id and the call duration found in the log.
                                    ActivityMemberDetail.redirectToActivity(mActivity, memberList.mCallVipUserId, ActivityMemberDetail.TYPE_POTENTIAL, mMemberShipId, contactTime.callDuration);
                                }
                            }

                            @Override
                            public void noPermission() {

                            }
                        }, Manifest.permission.READ_CALL_LOG);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
                memberList.mIsCall = false;
            }
        }
        // On later calls the visible page reloads with its own settings: page 0 with
        // mSortTypeByTime, page 1 with mSortTypeByOthers, page 2 with the search text only.
        if (!isFirstEntry) {
            // 刷新页面数据
            if (mAdapter.mFragments[mCurrentIndex] != null) {
                if (mCurrentIndex == 0) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).loadCurrentAdapterCountData(mSortTypeByTime, mSearchContent);
                } else if (mCurrentIndex == 1) {
                    ((FragmentMemberList) mAdapter.mFragments[1]).loadCurrentAdapterCountData(mSortTypeByOthers, mSearchContent);
                } else if (mCurrentIndex == 2) {
                    ((FragmentMemberToDo) mAdapter.mFragments[2]).loadCurrentAdapterCountData(mSearchContent);
                }
            } else {
                // If that fragment does not exist yet, the pager is moved to the index instead,
                // which fires onPageSelected when the index differs from the shown page.
                vpMemberPotential.setCurrentItem(mCurrentIndex);
            }
        } else {
            // First call: selects the starting page, 0 normally or 1 for the new-member entry;
            // moving to 1 fires onPageSelected, which highlights that page's title.
            vpMemberPotential.setCurrentItem(mCurrentIndex);
        }
        // The badge count is fetched again on every call, whichever branch ran.
        loadUnReadToDoCountFromServer();
        isFirstEntry = false;
    }

    /**
     * Reads the launch extras and maps mPageType to the adapter's fragment types; initView and
     * bindData depend on the arrays and adapter created here.
     */
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mPageType = getIntent().getIntExtra(INTENT_TYPE, 0);
        // Sizes match the rows wired later: five filter rows in the page-1 popup, two sort rows in
        // the page-0 popup, and three title underlines.
        tvNotMaintenance = new TextView[5];
        tvMaintenanceTime = new TextView[2];
        ivTittleLine = new ImageView[3];
        mFragmentManager = getSupportFragmentManager();
        mMemberShipId = getIntent().getIntExtra(INTENT_MEMBER_SHIP_ID, 0);
        isShowNewAddPotentialMember = getIntent().getBooleanExtra(INTENT_SHOW_NEW_ADD_POTENTIAL_MEMBER, false);
        inputManager = (InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE);
        int fragmentType;
        // Page type 0 and the director management type both show the plain potential list; any
        // other type is handed to the fragments unchanged, so TYPE_PAGE_COACH_TO_POTENTIAL stays
        // as it is.
        if (mPageType == 0 || mPageType == ActivityDirectorMemberShipManage.TYPE_DIRECTOR_MEMBER_SHIP_MANAGE) {
            fragmentType = FragmentMemberList.TYPE_PAGE_POTENTIAL;
        } else {
            fragmentType = mPageType;
        }
        int listFragmentType;
        // The to-do record type follows the same page type: coach and director-to-coach views get
        // their own record types, every other mode the plain potential one.
        if (mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL) {
            listFragmentType = AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_COACH_TO_POTENTIAL_PAGE;
        } else if (mPageType == FragmentMemberList.TYPE_PAGE_DIRECTOR_TO_COACH_POTENTIAL) {
            listFragmentType = AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_DIRECTOR_TO_COACH_POTENTIAL_PAGE;
        } else {
            listFragmentType = AdapterMemberToDo.RECORD_TYPE_TO_DO_IN_POTENTIAL_PAGE;
        }
        // Page 2's fragment is created as the potential to-do type whatever the page type.
        mAdapter = new AdapterMemberMaintenancePager(mFragmentManager, fragmentType, listFragmentType, FragmentMemberToDo.TYPE_POTENTIAL_TO_DO);
    }

    private void initView() {
        lyTitleRight = (LinearLayout) findViewById(R.id.ly_title_add);
        // In the director-to-coach and director management modes the menu is hidden but keeps its
        // space (INVISIBLE), while the add button below is removed from layout (GONE).
        lyTitleRight.setVisibility(mPageType == FragmentMemberList.TYPE_PAGE_DIRECTOR_TO_COACH_POTENTIAL || mPageType == ActivityDirectorMemberShipManage.TYPE_DIRECTOR_MEMBER_SHIP_MANAGE ? View.INVISIBLE : View.VISIBLE);
        switchMenuViewBg = findViewById(R.id.switch_menu_view_bg);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        tvToDoCount = (TextView) findViewById(R.id.tv_to_do_count);
        maintenanceTimeDownView = findViewById(R.id.ly_maintenance_time_down);
        toDoView = findViewById(R.id.ly_maintenance_time_up);
        noMaintenanceView = findViewById(R.id.ly_no_maintenance);
        ivDownTriangle = (ImageView) findViewById(R.id.iv_maintenance_time_down);
        ivNotMaintenanceTriangle = (ImageView) findViewById(R.id.iv_not_maintenance_time_down);
        tvMaintenanceTimeDown = (TextView) findViewById(R.id.tv_maintenance_time_down);
        tvToDo = (TextView) findViewById(R.id.tv_maintenance_time_up);
        tvNoMaintenance = (TextView) findViewById(R.id.tv_no_maintenance);
        etSearch = (EditText) findViewById(R.id.et_search);
        viewSearch = findViewById(R.id.ly_search);
        backView = findViewById(R.id.lay_title_back);
        ivAddMemberPotential = (ImageView) findViewById(R.id.iv_member_potential_add);
        ivAddMemberPotential.setVisibility(mPageType == FragmentMemberList.TYPE_PAGE_DIRECTOR_TO_COACH_POTENTIAL || mPageType == ActivityDirectorMemberShipManage.TYPE_DIRECTOR_MEMBER_SHIP_MANAGE ? View.GONE : View.VISIBLE);
        // The add button is made square at 16% of the screen width, truncated to int: a 1080 px
        // wide screen gives 172 px per side.
        int perWidth = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.16f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivAddMemberPotential.getLayoutParams();
        layoutParams.height = perWidth;
        layoutParams.width = perWidth;
        ivAddMemberPotential.setLayoutParams(layoutParams);
        popWindowBg = findViewById(R.id.ry_all_view_bg);
        vpMemberPotential = (ViewPager) findViewById(R.id.vp_member_potential);
        // Order must match pager positions, since showTitleLine indexes this array by page.
        ivTittleLine[0] = (ImageView) findViewById(R.id.iv_maintenance_line);
        ivTittleLine[1] = (ImageView) findViewById(R.id.iv_not_maintenance_line);
        ivTittleLine[2] = (ImageView) findViewById(R.id.iv_to_do_line);
    }

    /**
     * All clicks go to onClick; etSearch gets both text watching through afterTextChanged and
     * touch handling through onTouch, which turns focus back on.
     */
    private void initListener() {
        backView.setOnClickListener(this);
        lyTitleRight.setOnClickListener(this);
        ivAddMemberPotential.setOnClickListener(this);
        maintenanceTimeDownView.setOnClickListener(this);
        toDoView.setOnClickListener(this);
        noMaintenanceView.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
        etSearch.setOnTouchListener(this);
        vpMemberPotential.addOnPageChangeListener(this);
    }

    private void bindData() {
        // Setting the adapter lets the pager create its fragments, which may not have happened yet
        // when the refreshes below run, hence their null checks.
        vpMemberPotential.setAdapter(mAdapter);
        tvNoMaintenance.setText("本月未维护");
        tvMaintenanceTimeDown.setText("最近维护");
        tvToDo.setText("待办事项");
        // Coach and director-to-coach views query the coach to-do count, every other mode the
        // membership one; mToDoUrl must be set before refreshCurrentPage runs below.
        if (mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL || mPageType == FragmentMemberList.TYPE_PAGE_DIRECTOR_TO_COACH_POTENTIAL) {
            mToDoUrl = "club/coache/get-coach-todo-count";
        } else {
            mToDoUrl = "club/membership/maintain/get-membership-todo-count";
        }
        // New-member entry: page 1 starts with that label and sort 9, and the counters are set so
        // the first tap on the page-1 title opens its popup while a tap on the page-0 title only
        // switches pages.
        if (isShowNewAddPotentialMember) {
            tvNoMaintenance.setText("本月新增");
            mSortTypeByOthers = TYPE_SORT_BY_NEW_ADD_MEMBER;
            mCurrentIndex = 1;
            mClickNotMaintenanceCount = 1;
            mClickMaintenanceTimeCount = 0;
        } else {
            // Normal entry: page 0 is highlighted by hand, since the pager already sits on 0 and
            // setCurrentItem(0) in refreshCurrentPage does not fire onPageSelected.
            changeMainTagSortBg(TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected);
            showTitleLine(0);
            // The first load of page 0 runs 500 ms later, and only if its fragment exists by then;
            // otherwise it is skipped without retry.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter.mFragments[0] != null) {
                        ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                    }
                }
            }, 500);
        }
        // isFirstEntry is still true here, so this call only selects the starting page and fetches
        // the badge.
        refreshCurrentPage();
    }

    /**
     * 从服务器获取未读的待办事项数量
     */
    public void loadUnReadToDoCountFromServer() {
        // Body is the shared base parameters plus type=potentialUser, and membershipId only when
        // one was passed in; the path comes from mToDoUrl, set in bindData.
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", "potentialUser");
        if (mMemberShipId != 0) {
            params.put("membershipId", String.valueOf(mMemberShipId));
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + mToDoUrl, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Reads data.count from the parsed reply; 0 hides the badge while keeping its
                    // space, any other value is shown as text, so 3 shows "3".
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    int toDoCount = itemResponseBase.data.getInt("count");
                    tvToDoCount.setText(toDoCount + "");
                    tvToDoCount.setVisibility(toDoCount == 0 ? View.INVISIBLE : View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 显示“维护时间”popWindow
     */
    private void showMaintenanceTimePopWindow(View parentView) {
        // Dims the screen behind the popup until the dismiss listener hides the overlay again.
        popWindowBg.setVisibility(View.VISIBLE);
        parentView.getLocationOnScreen(new int[2]);
        View contentView;
        boolean isFirstLoad = false;
        // Created once with focusable set so it takes input while open, and with a transparent
        // background drawable so taps outside it dismiss it.
        if (mMaintenanceTimePopWindow == null) {
            isFirstLoad = true;
            contentView = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_time_sort, null);
            mMaintenanceTimePopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mMaintenanceTimePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            contentView = mMaintenanceTimePopWindow.getContentView();
        }

        LinearLayout lyContent = (LinearLayout) contentView.findViewById(R.id.ly_maintenance_pop);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyContent.getLayoutParams();
        // Width is a third of the screen minus 10 dp: with a 1080 px screen where 10 dp is 30 px
        // the panel is 330 px wide.
        layoutParams.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);
        lyContent.setLayoutParams(layoutParams);
        // The layout is shared with other sort menus; only the two maintenance-time rows are kept,
        // the sign-in and add-time rows are hidden, and the last visible row gets the bottom-item
        // background, 41 dp height and 5 px bottom padding.
        tvMaintenanceTime[0] = (TextView) contentView.findViewById(R.id.tv_maintenance_time_down);
        tvMaintenanceTime[1] = (TextView) contentView.findViewById(R.id.tv_maintenance_time_up);
        tvMaintenanceTime[1].setBackgroundResource(R.drawable.selector_item_member_maintenance_pop_window_bottom_item);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tvMaintenanceTime[1].getLayoutParams();
        layoutParams1.height = ScreenUtils.dip2px(mActivity, 41);
        tvMaintenanceTime[1].setLayoutParams(layoutParams1);
        tvMaintenanceTime[1].setPadding(0, 0, 0, 5);
        contentView.findViewById(R.id.tv_sign_in_time_down).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_sign_in_time_up).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_add_time_down).setVisibility(View.GONE);

        tvMaintenanceTime[0].setOnClickListener(this);
        tvMaintenanceTime[1].setOnClickListener(this);

        // 设置窗口关闭监听
        mMaintenanceTimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivDownTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        // Highlighting row 0 only on first creation keeps the row last chosen in onClick
        // highlighted on later openings.
        if (isFirstLoad) {
            changeSubTagsTextColor(0, tvMaintenanceTime);
        }
        ivDownTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        // Drops below the title area, shifted 5 dp right and 5 dp down.
        mMaintenanceTimePopWindow.showAsDropDown(parentView, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    /**
     * 显示“本月未维护”popWindow
     */
    private void showNotMaintenancePopWindow(View parentView) {
        // Same dimming, lazy creation and width rule as the maintenance-time popup, with its own
        // layout.
        popWindowBg.setVisibility(View.VISIBLE);
        parentView.getLocationOnScreen(new int[2]);
        boolean isFirstLoad = false;
        View contentView;
        if (mNotMaintenancePopWindow == null) {
            isFirstLoad = true;
            contentView = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_not_maintenance_sort, null);
            mNotMaintenancePopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mNotMaintenancePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            contentView = mNotMaintenancePopWindow.getContentView();
        }
        LinearLayout lyContent = (LinearLayout) contentView.findViewById(R.id.ly_not_maintenance_pop_all);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyContent.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);
        lyContent.setLayoutParams(layoutParams);
        // Rows are stored so their index matches the sort they set in onClick: 0 unmaintained (2),
        // 1 new members (9), 2 high attention (11), 3 normal (12), 4 do-not-maintain (13).
        tvNotMaintenance[0] = (TextView) contentView.findViewById(R.id.tv_not_maintenance_in_month);
        tvNotMaintenance[1] = (TextView) contentView.findViewById(R.id.tv_new_add_member);
        tvNotMaintenance[1].setBackgroundResource(R.drawable.selector_item_member_maintenance_pop_window);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tvNotMaintenance[1].getLayoutParams();
        layoutParams1.height = ScreenUtils.dip2px(mActivity, 36);
        tvNotMaintenance[1].setLayoutParams(layoutParams1);
        tvNotMaintenance[1].setPadding(0, 0, 0, 0);
        // The layout's due-date and birthday rows are hidden; the three attention rows are made
        // visible in their place.
        contentView.findViewById(R.id.tv_has_due).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_will_be_due_time).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_latest_birthday).setVisibility(View.GONE);

        TextView tvHighAttention = (TextView) contentView.findViewById(R.id.tv_high_attention);
        tvHighAttention.setVisibility(View.VISIBLE);
        tvNotMaintenance[2] = tvHighAttention;

        TextView tvNormalAttention = (TextView) contentView.findViewById(R.id.tv_normal_attention);
        tvNormalAttention.setVisibility(View.VISIBLE);
        tvNotMaintenance[3] = tvNormalAttention;

        TextView tvNotAttention = (TextView) contentView.findViewById(R.id.tv_not_attention);
        tvNotAttention.setVisibility(View.VISIBLE);
        tvNotMaintenance[4] = tvNotAttention;

        tvNotMaintenance[0].setOnClickListener(this);
        tvNotMaintenance[1].setOnClickListener(this);
        tvHighAttention.setOnClickListener(this);
        tvNormalAttention.setOnClickListener(this);
        tvNotAttention.setOnClickListener(this);

        // 设置窗口关闭监听
        mNotMaintenancePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        // Row 0 is highlighted only when the popup is first built, so a later choice stays
        // highlighted on reopening.
        if (isFirstLoad) {
            changeSubTagsTextColor(0, tvNotMaintenance);
        }
        // For the new-member entry row 1 is highlighted instead, because that filter is already
        // active; clearing the flag limits this to the first opening and stops onPageSelected from
        // delaying page 1's reload.
        if (isShowNewAddPotentialMember) {
            tvNotMaintenance[0].setTextColor(getResources().getColor(R.color.item_txt_normal_color));
            tvNotMaintenance[1].setTextColor(getResources().getColor(R.color.item_txt_press_color));
            isShowNewAddPotentialMember = false;
        }
        ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        mNotMaintenancePopWindow.showAsDropDown(parentView, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    private LinearLayout lySendGroupSms;
    private LinearLayout lySendGroupSmsRecord;
    private LinearLayout lyPotentialMemberPool;
    private LinearLayout lyImportPotential;
    private LinearLayout lyAddPotentialMember;
    private ImageView ivMenu;
    private View switchMenuViewBg;
    private View backView;
    private LinearLayout lyTitleRight;
    private TextView tvToDoCount;

    /**
     * 显示更多的弹窗
     */
    public void showMorePopWindow(View parentView) {
        // Dims with switchMenuViewBg rather than popWindowBg; the dismiss listener hides it.
        switchMenuViewBg.setVisibility(View.VISIBLE);
        View view;
        if (mMenuPopWindow == null) {
            view = View.inflate(mActivity, R.layout.pop_window_main_cetified_club_more, null);
            mMenuPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mMenuPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            view = mMenuPopWindow.getContentView();
        }
        LinearLayout lyContent = (LinearLayout) view.findViewById(R.id.ly_main_certified_club_pop_window);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyContent.getLayoutParams();
        // Panel and its pointer strip are both fixed at 120 dp wide.
        layoutParams.width = ScreenUtils.dip2px(mActivity, 120);
        lyContent.setLayoutParams(layoutParams);
        LinearLayout lyUpTriangle = (LinearLayout) view.findViewById(R.id.ly_up_triangle);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) lyUpTriangle.getLayoutParams();
        layoutParams1.width = ScreenUtils.dip2px(mActivity, 120);
        lyUpTriangle.setLayoutParams(layoutParams1);

        // The menu rows have generic ids and are relabelled here: ly_switch_store adds a member,
        // ly_switch_club imports from contacts, ly_first_blank opens the pool, ly_second_blank
        // group SMS and ly_share_club the group SMS record; onClick switches on these ids.
        lyAddPotentialMember = (LinearLayout) view.findViewById(R.id.ly_switch_store);
        ImageView ivAddPotentialMember = (ImageView) view.findViewById(R.id.iv_switch_store);
        TextView tvAddPotentialMember = (TextView) view.findViewById(R.id.tv_switch_store);
        ivAddPotentialMember.setImageResource(R.drawable.ic_member_maintenance_menu_add_member);
        tvAddPotentialMember.setText("添加潜客");

        lyImportPotential = (LinearLayout) view.findViewById(R.id.ly_switch_club);
        ImageView ivImportPotential = (ImageView) view.findViewById(R.id.iv_switch_club);
        TextView tvImportPotential = (TextView) view.findViewById(R.id.tv_switch_club);
        ivImportPotential.setImageResource(R.drawable.ic_import_potential_member);
        tvImportPotential.setText("导入潜客");

        // 潜客池
        view.findViewById(R.id.first_blank_top_line).setVisibility(View.VISIBLE);
        lyPotentialMemberPool = (LinearLayout) view.findViewById(R.id.ly_first_blank);
        lyPotentialMemberPool.setVisibility(View.VISIBLE);
        ImageView ivPotentialMemberPool = (ImageView) view.findViewById(R.id.iv_first_blank);
        TextView tvPotentialMemberPool = (TextView) view.findViewById(R.id.tv_first_blank);
        ivPotentialMemberPool.setImageResource(R.drawable.ic_potential_member_pool);
        tvPotentialMemberPool.setText("潜客池");
        // 群发短信
        view.findViewById(R.id.second_blank_top_line).setVisibility(View.VISIBLE);
        lySendGroupSmsRecord = (LinearLayout) view.findViewById(R.id.ly_second_blank);
        lySendGroupSmsRecord.setVisibility(View.VISIBLE);
        ImageView ivSendGroupSmsRecord = (ImageView) view.findViewById(R.id.iv_second_blank);
        TextView tvSendGroupSmsRecord = (TextView) view.findViewById(R.id.tv_second_blank);
        ivSendGroupSmsRecord.setImageResource(R.drawable.ic_member_maintenance_menu_send_group_sms);
        tvSendGroupSmsRecord.setText("群发短信");

        lySendGroupSms = (LinearLayout) view.findViewById(R.id.ly_share_club);
        ImageView ivSendGroupSms = (ImageView) view.findViewById(R.id.iv_share_club);
        TextView tvSendGroupSms = (TextView) view.findViewById(R.id.tv_share_club);
        ivSendGroupSms.setImageResource(R.drawable.ic_member_maintenance_send_group_sms_record);
        tvSendGroupSms.setText("群发记录");

        lyAddPotentialMember.setOnClickListener(this);
        lyImportPotential.setOnClickListener(this);
        lyPotentialMemberPool.setOnClickListener(this);
        lySendGroupSms.setOnClickListener(this);
        lySendGroupSmsRecord.setOnClickListener(this);

        mMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switchMenuViewBg.setVisibility(View.GONE);
            }
        });
        // Animation style 0 shows and hides the menu without animation.
        mMenuPopWindow.setAnimationStyle(0);
        // Shifted 101 dp left and 19 dp down from the view passed in, which onClick gives as
        // ivMenu.
        mMenuPopWindow.showAsDropDown(parentView, -ScreenUtils.dip2px(mActivity, 101), ScreenUtils.dip2px(mActivity, 19));
    }

    /**
     * 修改主标签文字的颜色和三角图标
     */
    private void changeMainTagSortBg(int downColor, int notMaintenanceColor, int upColor,
                                     int maintenanceTimeDownResId, int maintenanceTimeUpResId) {
        // The three colors go to the page 0, page 1 and page 2 titles; the fourth argument sets
        // page 0's triangle and the fifth page 1's.
        tvMaintenanceTimeDown.setTextColor(downColor);
        tvNoMaintenance.setTextColor(notMaintenanceColor);
        tvToDo.setTextColor(upColor);
        ivDownTriangle.setImageResource(maintenanceTimeDownResId);
        ivNotMaintenanceTriangle.setImageResource(maintenanceTimeUpResId);
    }


    /**
     * 子标签点击后颜色的变换
     */
    private void changeSubTagsTextColor(int currentPosition, TextView[] tvSubs) {
        // Every element of tvSubs must be filled, which the popup builders do before calling; only
        // the row at currentPosition gets the press color, and an index out of range leaves all
        // rows normal.
        for (int i = 0; i < tvSubs.length; i++) {
            tvSubs[i].setTextColor(getResources().getColor(currentPosition == i ? R.color.item_txt_press_color : R.color.item_txt_normal_color));
        }
    }

    /**
     * 关闭对应的popWindow并刷新子标签对应的数据
     */
    private void refreshSubTagData(int sortTagType) {
        // The argument is the popup, not the row: 0 means the maintenance-time popup and page 0, 1
        // the filter popup and page 1, and any other value does nothing; the popup already exists
        // because only its own rows call this.
        switch (sortTagType) {
            case 0:
                mMaintenanceTimePopWindow.dismiss();
                if (mAdapter.mFragments[0] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                }
                break;
            case 1:
                mNotMaintenancePopWindow.dismiss();
                if (mAdapter.mFragments[1] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[1]).refreshPageData(mSortTypeByOthers, mSearchContent);
                }
                break;
        }
    }

    /**
     * 设置EditText是否可以获取焦点
     */
    private void setEtSearchFocus(boolean isGetFocus) {
        // Both flags are toggled so touch can focus the field only while enabled; onTouch enables
        // it on press, and afterTextChanged and onPageSelected disable it.
        etSearch.setFocusable(isGetFocus);
        etSearch.setFocusableInTouchMode(isGetFocus);
    }

    /**
     * 显示顶部标签下面的线
     */
    private void showTitleLine(int currentPosition) {
        // INVISIBLE rather than GONE keeps the title row's layout fixed as the underline moves; an
        // index outside 0 to 2 hides all three.
        for (int i = 0; i < ivTittleLine.length; i++) {
            ivTittleLine[i].setVisibility(i == currentPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }


    public void hideKeyboard() {
        // The soft input mode is compared as a whole value, so only a mode of exactly
        // SOFT_INPUT_STATE_HIDDEN skips hiding; with no focused view nothing is done.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mActivity.getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Re-enables focus on press; returning false leaves the touch to the EditText, which still
        // handles it itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setEtSearchFocus(true);
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the whole text from etSearch rather than the editable argument; the stored value
        // also feeds later sort refreshes.
        mSearchContent = etSearch.getText().toString();
        // 查询框没有内容时显示搜索提示
        if (TextUtils.isEmpty(mSearchContent)) {
            viewSearch.setVisibility(View.VISIBLE);
            setEtSearchFocus(false);
        } else {
            viewSearch.setVisibility(View.GONE);
        }

        // List pages only store the text through setSearchContent, while the to-do page reloads
        // with it at once; a fragment not yet created receives nothing now, but mSearchContent
        // reaches it on its next refresh.
        if (mCurrentIndex == 0 || mCurrentIndex == 1) {
            FragmentMemberList currentFragment = (FragmentMemberList) mAdapter.mFragments[mCurrentIndex];
            if (currentFragment != null) {
                currentFragment.setSearchContent(mSearchContent);
            }
        } else {
            FragmentMemberToDo currentFragment = (FragmentMemberToDo) mAdapter.mFragments[mCurrentIndex];
            if (currentFragment != null) {
                currentFragment.refreshPageData(mSearchContent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int subTagPosition;
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.ly_title_add:
                showMorePopWindow(ivMenu);
                break;
            // First tap on a title switches page, second opens its popup: the counter goes from 1
            // to 2, the popup opens and it returns to 1, so each further tap reopens it; another
            // title resets it to 0, so the next tap here only switches.
            case R.id.ly_maintenance_time_down:
                mClickMaintenanceTimeCount++;
                subTagPosition = 0;
                // Resets page 1's counter to 0 so a later tap on its title first switches pages.
                mClickNotMaintenanceCount = subTagPosition;
                vpMemberPotential.setCurrentItem(0);
                if (mClickMaintenanceTimeCount == 2) {
                    showMaintenanceTimePopWindow(maintenanceTimeDownView);
                    mClickMaintenanceTimeCount = 1;
                }
                break;
            // Each row sets the title label and sort, highlights itself and reloads page 0; both
            // rows pass popup index 0 to refreshSubTagData.
            case R.id.tv_maintenance_time_down:
                subTagPosition = 0;
                tvMaintenanceTimeDown.setText("最近维护");
                mSortTypeByTime = TYPE_SORT_BY_RECENTLY_MAINTENANCE;
                changeSubTagsTextColor(subTagPosition, tvMaintenanceTime);
                refreshSubTagData(subTagPosition);
                break;
            case R.id.tv_maintenance_time_up:
                subTagPosition = 1;
                tvMaintenanceTimeDown.setText("最远维护");
                mSortTypeByTime = TYPE_SORT_BY_FARTHEST_MAINTENANCE;
                changeSubTagsTextColor(subTagPosition, tvMaintenanceTime);
                refreshSubTagData(0);
                break;
            // The to-do title has no popup; tapping it resets both counters, so the next tap on
            // either other title only switches pages.
            case R.id.ly_maintenance_time_up:
                mClickMaintenanceTimeCount = 0;
                mClickNotMaintenanceCount = 0;
                vpMemberPotential.setCurrentItem(2);
                break;
            // Same two-tap scheme for page 1; tapping it resets page 0's counter.
            case R.id.ly_no_maintenance:
                mClickNotMaintenanceCount++;
                mClickMaintenanceTimeCount = 0;
                vpMemberPotential.setCurrentItem(1);
                if (mClickNotMaintenanceCount == 2) {
                    showNotMaintenancePopWindow(noMaintenanceView);
                    mClickNotMaintenanceCount = 1;
                }
                break;
            // The five filter rows each set label, mSortTypeByOthers and highlight, then pass
            // popup index 1 to reload page 1.
            case R.id.tv_not_maintenance_in_month:
                subTagPosition = 0;
                tvNoMaintenance.setText("本月未维护");
                mSortTypeByOthers = TYPE_SORT_BY_UN_MAINTENANCE;
                changeSubTagsTextColor(subTagPosition, tvNotMaintenance);
                refreshSubTagData(1);
                break;
            case R.id.tv_new_add_member:
                subTagPosition = 1;
                tvNoMaintenance.setText("本月新增");
                mSortTypeByOthers = TYPE_SORT_BY_NEW_ADD_MEMBER;
                changeSubTagsTextColor(subTagPosition, tvNotMaintenance);
                refreshSubTagData(1);
                break;
            // Director management mode passes the membership id, coach mode uses the coach
            // variant, and every other mode the plain one; ACTIVITY_REQUEST_CODE is the code
            // onActivityResult checks.
            case R.id.iv_member_potential_add:
                if (mPageType == ActivityDirectorMemberShipManage.TYPE_DIRECTOR_MEMBER_SHIP_MANAGE) {
                    ActivityAddPotentialMember.redirectToActivity(mActivity, mMemberShipId, ACTIVITY_REQUEST_CODE);
                } else if (mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL) {
                    ActivityAddPotentialMember.redirectToActivityByCoach(mActivity, ACTIVITY_REQUEST_CODE);
                } else {
                    ActivityAddPotentialMember.redirectToActivity(mActivity, ACTIVITY_REQUEST_CODE);
                }
                hideKeyboard();
                break;
            // Same routing as the add button, plus closing the menu.
            case R.id.ly_switch_store:
                if (mPageType == ActivityDirectorMemberShipManage.TYPE_DIRECTOR_MEMBER_SHIP_MANAGE) {
                    ActivityAddPotentialMember.redirectToActivity(mActivity, mMemberShipId, ACTIVITY_REQUEST_CODE);
                } else if (mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL) {
                    ActivityAddPotentialMember.redirectToActivityByCoach(mActivity, ACTIVITY_REQUEST_CODE);
                } else {
                    ActivityAddPotentialMember.redirectToActivity(mActivity, ACTIVITY_REQUEST_CODE);
                }
                hideKeyboard();
                mMenuPopWindow.dismiss();
                break;
            case R.id.ly_first_blank:
                // Page type 0 is passed on as TYPE_PAGE_POTENTIAL; any other type goes unchanged.
                ActivityAddMemberOrPotentialMember.redirectToActivityWithPotentialMemberPool(mActivity, mPageType == 0 ? FragmentMemberList.TYPE_PAGE_POTENTIAL : mPageType);
                mMenuPopWindow.dismiss();
                break;
            case R.id.ly_second_blank:
                // Coach mode selects the coach variant of the group SMS screen; every other mode
                // uses the potential-member one.
                ActivitySendGroupSms.redirectToActivity(mActivity, mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL ? ActivitySendGroupSms.TYPE_PAGE_COACH_TO_POTENTIAL_MEMBER : ActivitySendGroupSms.TYPE_PAGE_POTENTIAL_MEMBER);
                mMenuPopWindow.dismiss();
                break;
            case R.id.ly_share_club:
                // Same coach-or-not choice for the group SMS record screen.
                ActivitySendGroupSmsToMemberRecord.redirectToActivity(mActivity, mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL ? ActivitySendGroupSmsToMemberRecord.TYPE_ROLE_COACH_TO_POTENTIAL_MEMBER : ActivitySendGroupSmsToMemberRecord.TYPE_ROLE_POTENTIAL_MEMBER);
                mMenuPopWindow.dismiss();
                break;
            case R.id.ly_switch_club:
                // The menu closes first; the import screen opens only if the dialog about reading
                // contacts is confirmed, in its coach variant for coach mode.
                mMenuPopWindow.dismiss();
                DialogUtils.createConfirmDialogHasDividerLineWithCancelBtnBold(mActivity, "需要权限", "从通讯录导入潜客，需要读取联系人的权限，请在系统中设置中允许\"健身助手\"读取联系人", "取消", "确认", new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        if (mPageType == FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL) {
                            ActivityImportPotentialMember.redirectToActivityByCoach(mActivity);
                        } else {
                            ActivityImportPotentialMember.redirectToActivity(mActivity);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }, false).show();

                break;
            case R.id.tv_high_attention:
                subTagPosition = 2;
                tvNoMaintenance.setText("高关注");
                mSortTypeByOthers = TYPE_SORT_BY_HIGH_ATTENTION;
                changeSubTagsTextColor(subTagPosition, tvNotMaintenance);
                refreshSubTagData(1);
                break;
            case R.id.tv_normal_attention:
                subTagPosition = 3;
                tvNoMaintenance.setText("普通");
                mSortTypeByOthers = TYPE_SORT_BY_NORMAL_ATTENTION;
                changeSubTagsTextColor(subTagPosition, tvNotMaintenance);
                refreshSubTagData(1);
                break;
            case R.id.tv_not_attention:
                subTagPosition = 4;
                tvNoMaintenance.setText("不维护");
                mSortTypeByOthers = TYPE_SORT_BY_NOT_ATTENTION;
                changeSubTagsTextColor(subTagPosition, tvNotMaintenance);
                refreshSubTagData(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int currentPosition) {
        // Runs for swipes and setCurrentItem calls alike; it keeps mCurrentIndex in step with the
        // pager, then updates underline, colors and the page's data.
        mCurrentIndex = currentPosition;
        switch (currentPosition) {
            case 0:
                showTitleLine(0);
                changeMainTagSortBg(TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected);
                if (mAdapter.mFragments[0] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                }
                break;
            case 1:
                showTitleLine(1);
                changeMainTagSortBg(TAG_NORMAL_COLOR, TAG_PRESS_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_selected);
                // For the new-member entry page 1 is reloaded after 400 ms and only if its
                // fragment exists by then; once the flag is cleared the reload is immediate.
                if (isShowNewAddPotentialMember) {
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
            case 2:
                showTitleLine(2);
                // Page 2 has no triangle of its own, so both triangles show not-selected, and it
                // reloads with the search text only.
                changeMainTagSortBg(TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, TAG_PRESS_COLOR, R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_not_selected);
                ((FragmentMemberToDo) mAdapter.mFragments[2]).refreshPageData(mSearchContent);
                break;
        }
        // Changing page drops search focus and hides the keyboard, so typing needs a new tap on
        // the field.
        setEtSearchFocus(false);
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Reloads the to-do page with the current search text; mFragments[2] must already exist, as it
     * is used without a null check.
     */
    public void refreshTodoData() {
        ((FragmentMemberToDo) mAdapter.mFragments[2]).refreshPageData(mSearchContent);
    }
}
