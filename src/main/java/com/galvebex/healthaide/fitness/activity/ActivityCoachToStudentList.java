/*
 * An Android screen that lists a coach's students on a three-page ViewPager. Page 0 is ordered by
 * a time criterion, page 1 is filtered by a category, and page 2 holds to-do items. Tapping a tab
 * header switches page, and tapping the tab that is already active opens a dropdown of options for
 * it. The chosen option's array position is saved through SPUtils and restored on the next launch.
 * Each choice is pushed to the current page's fragment through setParams, together with the shared
 * search text. A top-right menu leads to adding students, group SMS and group SMS records.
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
import android.support.v4.content.ContextCompat;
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
import com.galvebex.healthaide.fitness.adapter.AdapterCoachToStudentListPager;
import com.galvebex.healthaide.fitness.fragment.FragmentCoachToStudentList;
import com.galvebex.healthaide.fitness.fragment.FragmentCoachToStudentListToDo;
import com.galvebex.healthaide.fitness.model.ItemMemberDetailToGetContactRecord;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练-学员列表
 */
public class ActivityCoachToStudentList extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnTouchListener, ViewPager.OnPageChangeListener {
    /**
     * These keys store the position inside mTextMaintenanceTime and mTextNotMaintenance, not the
     * sort constant itself. For example, "最近绑定" is saved as 4 while its sort type is 15.
     */
    private static final String KEY_STUDENT_LIST_MAINTENANCE_TIME_SAVE_IN_CACHE = "key_student_list_maintenance_time_save_in_cache";//学员列表---维护时间---本地保存的字段
    private static final String KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE = "key_student_list_not_maintenance_save_in_cache";//学员列表---未维护---本地保存的字段

    /**
     * Extras written by redirectToActivity and read back in initVariable. When an extra is absent,
     * the defaults there apply: coach id 0, not potential, can add.
     */
    private static final String INTENT_COACH_ID = "intent_coach_id";//教练id
    private static final String INTENT_POTENTIAL_STUDENT = "intent_potential_student";//是否是潜在学员
    private static final String INTENT_CAN_ADD = "intent_can_add";//是否可以添加

    /**
     * None of the redirect helpers here set this extra, so only an intent built elsewhere turns on
     * the "本月新增" start state on page 1.
     */
    private static final String INTENT_SHOW_NEW_ADD_MEMBER = "newAddMember";//显示新增会员

    /**
     * 排序方式
     **/
    public static final int TYPE_SORT_BY_MAINTENANCE_TIME_DOWN = 0;//维护时间 (最近 -最远)
    public static final int TYPE_SORT_BY_MAINTENANCE_TIME_UP = 1;//维护时间 (最远 - 最近)
    /**
     * These sort values are handed to the page fragments through setParams. Only the ones listed
     * in mTypeMaintenanceTime and mTypeNotMaintenance can be chosen from the dropdowns.
     */
    private static final int TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH = 2;//本月未维护
    public static final int TYPE_SORT_BY_SIGN_IN_TIME_DOWN = 3;//签到时间 (最近 - 最远)
    public static final int TYPE_SORT_BY_SIGN_IN_TIME_UP = 4;//签到时间(最远-最近)
    public static final int TYPE_SORT_BY_ADD_TIME_DOWN = 5;//新增时间(最近 - 最远)
    private static final int TYPE_SORT_BY_WILL_DUE_TIME = 6;//即将到期
    private static final int TYPE_SORT_BY_LATEST_BIRTHDAY = 7;//最近生日
    private static final int TYPE_SORT_BY_NEW_ADD_MEMBER = 9;//本月新增
    private static final int TYPE_SORT_BY_HAS_DUE = 10;//已过期
    private static final int TYPE_SORT_BY_HIGH_ATTENTION = 11;//高关注
    private static final int TYPE_SORT_BY_NORMAL_ATTENTION = 12;//普通
    private static final int TYPE_SORT_BY_NOT_ATTENTION = 13;//不维护
    private static final int TYPE_SORT_BY_ATTENTION = 14;//关注
    private static final int TYPE_SORT_BY_BIND_TIME = 15;//绑定时间(最近 - 最远)

    /**
     * Tab header text colours passed to changeMainTagSortBg: the first for tabs that are not
     * selected, the second for the selected tab.
     */
    private static final int TAG_NORMAL_COLOR = Color.parseColor("#808080");
    private static final int TAG_PRESS_COLOR = Color.parseColor("#1182ff");

    private Activity mActivity;
    private RequestQueue mQueue;
    private FragmentManager mFragmentManager;

    /**
     * A value of 0 means the caller's own list. The title "+" is shown only then, and
     * loadToDoCountFromServer sends a membershipId only when this is non-zero.
     */
    public int mCoachId;//教练id
    private boolean mIsPotentialStudent;//是否是潜在学员
    /**
     * This decides whether the add-student row appears in the top-right menu. It defaults to true
     * when the extra is missing.
     */
    private boolean mIsShowAdd;

    private LinearLayout lyTitleAdd, lyAddMember, lySendGroupSms, lyGroupSmsRecord;
    private TextView tvMaintenanceTimeDown, tvToDo, tvNoMaintenance, tvTitle, tvToDoCount;
    private EditText etSearch;
    private ViewPager vpMemberMaintenance;
    private View backView, viewSearch, popWindowBg, switchMenuBg;
    private View maintenanceTimeDownView, toDoView, noMaintenanceView;
    private ImageView ivMaintenanceTriangle, ivNotMaintenanceTriangle;
    private ImageView ivMenu;

    /**
     * Each popup is created on first use and reused afterwards. Its content view is looked up
     * again and its listeners are reset on every show.
     */
    private PopupWindow mMaintenanceTimePopWindow;//维护时间下拉popWindow
    private PopupWindow mNotMaintenancePopWindow;//未维护下拉popWindow

    /**
     * This is the sort sent to page 0. bindData overwrites it with the cached choice before any
     * page is refreshed.
     */
    private int mSortTypeByTime = TYPE_SORT_BY_MAINTENANCE_TIME_DOWN;//时间排序方式 维护时间(最近-最远)    默认的
    /**
     * This is the sort sent to page 1. It is restored from the cache, or forced to
     * TYPE_SORT_BY_NEW_ADD_MEMBER by the new-member intent flag.
     */
    private int mSortTypeByOthers = TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH;//未维护  默认--本月未维护
    /**
     * The page index, from 0 to 2. It routes search text and refreshes to the matching fragment
     * and its cast type.
     */
    private int mCurrentIndex;//当前在第几页
    /**
     * A tab's dropdown opens when its count reaches 2. This one starts at 1 because page 0 is
     * shown first, so the first tap on it opens the popup. The counts change only on taps, not on
     * swipes.
     */
    private int mClickMaintenanceTimeCount = 1;//点击维护时间的次数(默认的为1)
    private int mClickNotMaintenanceCount;//点击未维护的次数
    /**
     * The underlines in page order: 0 for the time tab, 1 for the category tab, 2 for the to-do
     * tab.
     */
    private ImageView[] ivTitleLines;

    /**
     * This is cleared only inside showNotMaintenancePopWindow. Until then, onPageSelected keeps
     * delaying page 1's refresh.
     */
    private boolean isShowNewAddMember;

    /**
     * This stays null until the first text change, so the first setParams calls receive null as
     * the search text.
     */
    private String mSearchContent;
    private InputMethodManager inputManager;

    /**
     * The TextViews are filled from the popup each time it is shown. Their positions match both
     * arrays below, which also match the saved cache index.
     */
    private TextView[] tvMaintenanceTime;
    private String[] mTextMaintenanceTime = {"最近维护", "最远维护", "最近签到", "最远签到", "最近绑定"};
    private int[] mTypeMaintenanceTime = {TYPE_SORT_BY_MAINTENANCE_TIME_DOWN, TYPE_SORT_BY_MAINTENANCE_TIME_UP, TYPE_SORT_BY_SIGN_IN_TIME_DOWN, TYPE_SORT_BY_SIGN_IN_TIME_UP, TYPE_SORT_BY_BIND_TIME};
    private PopupWindow mMenuPopWindow;

    private TextView[] tvNotMaintenance;
    /**
     * These are parallel to mTypeNotMaintenance and to the positions 0 to 7 saved in the cache.
     * All eight entries are valid indexes, so the cached value is used without clamping.
     */
    private String[] mTextNotMaintenance = {"本月未维护", "即将到期", "最近生日", "本月新增", "已过期", "高关注", "普通", "不维护"};
    private int[] mTypeNotMaintenance = {TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH, TYPE_SORT_BY_WILL_DUE_TIME, TYPE_SORT_BY_LATEST_BIRTHDAY, TYPE_SORT_BY_NEW_ADD_MEMBER, TYPE_SORT_BY_HAS_DUE, TYPE_SORT_BY_HIGH_ATTENTION, TYPE_SORT_BY_NORMAL_ATTENTION, TYPE_SORT_BY_NOT_ATTENTION};
    private AdapterCoachToStudentListPager mAdapter;
    /**
     * Created with the activity, so delayed refreshes posted here run on the thread that built it.
     */
    private Handler mHandler = new Handler();

    /**
     * Opens the caller's own list (coach id 0) of regular students.
     */
    public static void redirectToActivity(Context context, boolean canAdd) {
        redirectToActivity(context, 0, false, canAdd);
    }

    public static void redirectToActivityPotential(Context context, boolean canAdd) {
        redirectToActivity(context, 0, true, canAdd);
    }

    /**
     * Opens the list of the given coach. With a non-zero id the title "+" stays invisible.
     */
    public static void redirectToActivityByDirector(Context context, int coachId, boolean canAdd) {
        redirectToActivity(context, coachId, false, canAdd);
    }

    /**
     * 跳转至教练-学员列表页面
     *
     * @param coachId            教练id
     * @param isPotentialStudent 是否是潜在学员
     */
    public static void redirectToActivity(Context context, int coachId, boolean isPotentialStudent, boolean canAdd) {
        Intent intent = new Intent(context, ActivityCoachToStudentList.class);
        // NEW_TASK lets a Context that is not an Activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_COACH_ID, coachId);
        intent.putExtra(INTENT_POTENTIAL_STUDENT, isPotentialStudent);
        intent.putExtra(INTENT_CAN_ADD, canAdd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_to_student_list);
        // The order matters. initVariable builds the adapter that bindData attaches, initView
        // needs mCoachId and mIsPotentialStudent, and refreshCurrentPage needs mCurrentIndex,
        // which bindData may have set.
        initVariable();
        initView();
        initListener();
        bindData();
        refreshCurrentPage();
    }

    protected void refreshCurrentPage(){
        // Moves the pager to mCurrentIndex. If a list page's fragment flagged a call, it offers to
        // read the call log. After the first entry it also re-sends the current sort and search to
        // the visible page.
        vpMemberMaintenance.setCurrentItem(mCurrentIndex);
        if(mCurrentIndex == 0 || mCurrentIndex == 1){
            if(mAdapter.mFragments[mCurrentIndex] != null){
                final FragmentCoachToStudentList fragment = (FragmentCoachToStudentList) mAdapter.mFragments[mCurrentIndex];
                // The fragment sets mIsCall, mCallPhone, mCallTime and mCallVipUserId. The dialog
                // is shown only for pages 0 and 1.
                if(fragment.mIsCall){
                    DialogUtils.createConfirmDialogHasDividerLine(mActivity, "提示", "健身助手将读取您的通话记录写入维护记录?", "拒绝", "允许", new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            // Runs only after the user taps "允许". READ_CALL_LOG is requested
                            // first, and nothing happens if it is denied.
                            performCodeWithPermission(new PermissionCallback() {
                                @Override
                                public void hasPermission() {
                                    ItemMemberDetailToGetContactRecord itemMemberDetailToGetContactRecord = ItemMemberDetailToGetContactRecord.getContactTime(mActivity, fragment.mCallPhone, fragment.mCallTime);
                                    // The detail screen opens with the measured call duration only
                                    // when getContactTime found a call for that phone and time.
                                    if(itemMemberDetailToGetContactRecord.userHasCall == true){
                                        ActivityCoachToStudentDetail.redirectToActivity(mActivity, fragment.mCallVipUserId,mCoachId, itemMemberDetailToGetContactRecord.callDuration);
                                    }
                                }

                                @Override
                                public void noPermission() {

                                }
                            },Manifest.permission.READ_CALL_LOG);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                    // The flag is cleared as soon as the dialog is shown, before any answer, so a
                    // later refresh does not ask again for the same call.
                    fragment.mIsCall = false;
                }
            }
        }
        // This is skipped on the first run from onCreate, where bindData's delayed call or
        // onPageSelected supplies the first parameters.
        if(isFirstEntry == false) {
            if (mCurrentIndex == 0) {
                if (mAdapter.mFragments[0] != null) {
                    ((FragmentCoachToStudentList) mAdapter.mFragments[0]).setParams(mSortTypeByTime, mSearchContent);
                }
            } else if (mCurrentIndex == 1) {
                if (mAdapter.mFragments[1] != null) {
                    ((FragmentCoachToStudentList) mAdapter.mFragments[1]).setParams(mSortTypeByOthers, mSearchContent);
                }
            } else if (mCurrentIndex == 2) {
                if (mAdapter.mFragments[2] != null) {
                    ((FragmentCoachToStudentListToDo) mAdapter.mFragments[2]).setParams(mSearchContent);
                }
            }
        }
        isFirstEntry = false;
    }
    /**
     * 初始化常规变量
     */
    private void initVariable() {
        mActivity = this;
        // The shared Volley queue used for the to-do count request.
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        mFragmentManager = getSupportFragmentManager();
        inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Extras are read before the adapter is built, because the adapter needs the potential
        // flag and the coach id.
        mCoachId = getIntent().getIntExtra(INTENT_COACH_ID, 0);
        mIsPotentialStudent = getIntent().getBooleanExtra(INTENT_POTENTIAL_STUDENT, false);
        isShowNewAddMember = getIntent().getBooleanExtra(INTENT_SHOW_NEW_ADD_MEMBER, false);
        // The missing-extra default here is true, unlike the other boolean extras.
        mIsShowAdd = getIntent().getBooleanExtra(INTENT_CAN_ADD, true);

        // mAdapter.mFragments is indexed by page and cast to FragmentCoachToStudentList for pages
        // 0 and 1 and to FragmentCoachToStudentListToDo for page 2 throughout this class.
        mAdapter = new AdapterCoachToStudentListPager(mFragmentManager, mIsPotentialStudent, mCoachId);
    }

    /**
     * 初始化控件View
     */
    private void initView() {
        backView = findViewById(R.id.lay_title_back);

        tvToDoCount = (TextView) findViewById(R.id.tv_to_do_count);
        lyTitleAdd = (LinearLayout) findViewById(R.id.ly_title_more);//右上角的“+”
        // INVISIBLE rather than GONE keeps the title layout the same width when the "+" is hidden.
        int visible = View.INVISIBLE;
        if(mCoachId == 0){//本人管理
            visible = View.VISIBLE;
        }
        lyTitleAdd.setVisibility(visible);
        switchMenuBg = findViewById(R.id.switch_menu_view_bg);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);

        //3个大分类的父布局
        maintenanceTimeDownView = findViewById(R.id.ly_maintenance_time_down);//维护时间(降序)
        toDoView = findViewById(R.id.ly_maintenance_time_up);//待办事项
        noMaintenanceView = findViewById(R.id.ly_no_maintenance);//本月未维护
        ivMaintenanceTriangle = (ImageView) findViewById(R.id.iv_maintenance_time_down);//维护时间的图标
        ivNotMaintenanceTriangle = (ImageView) findViewById(R.id.iv_not_maintenance_time_down);//未维护的图标

        vpMemberMaintenance = (ViewPager) findViewById(R.id.vp_member_maintenance);
        tvMaintenanceTimeDown = (TextView) findViewById(R.id.tv_maintenance_time_down);//维护时间
        tvToDo = (TextView) findViewById(R.id.tv_maintenance_time_up);//待办事项
        tvNoMaintenance = (TextView) findViewById(R.id.tv_no_maintenance);//本月未维护
        etSearch = (EditText) findViewById(R.id.et_search);//输入框
        viewSearch = findViewById(R.id.ly_search);//放大镜
        popWindowBg = findViewById(R.id.ry_all_view_bg);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The sizes match the dropdown label arrays, 5 and 8, and the three tab underlines.
        tvMaintenanceTime = new TextView[5];
        tvNotMaintenance = new TextView[8];
        ivTitleLines = new ImageView[3];
        ivTitleLines[0] = (ImageView) findViewById(R.id.iv_maintenance_line);
        ivTitleLines[1] = (ImageView) findViewById(R.id.iv_not_maintenance_line);
        ivTitleLines[2] = (ImageView) findViewById(R.id.iv_to_do_line);
        if (mIsPotentialStudent) {
            tvTitle.setText("潜在会员");
        } else {
            tvTitle.setText("学员列表");
        }
    }

    /**
     * 添加监听器
     */
    private void initListener() {
        backView.setOnClickListener(this);
        lyTitleAdd.setOnClickListener(this);
        maintenanceTimeDownView.setOnClickListener(this);
        toDoView.setOnClickListener(this);
        noMaintenanceView.setOnClickListener(this);

        // The search box starts unfocusable. A touch makes it focusable, and clearing the text
        // makes it unfocusable again.
        etSearch.addTextChangedListener(this);//输入框
        etSearch.setOnTouchListener(this);//输入框触摸的监听

        vpMemberMaintenance.addOnPageChangeListener(this);//viewpager 的滑动监听器，滑动时用于改变大分类标题的数据、背景及下面的线条颜色
    }

    /**
     * 数据绑定
     */
    private void bindData() {
        vpMemberMaintenance.setAdapter(mAdapter);
        // With only three pages, a limit of 3 keeps every page alive. The fragment slots cast
        // elsewhere therefore stay attached while the user swipes.
        vpMemberMaintenance.setOffscreenPageLimit(3);
        //取缓存中的值--如果为5的话就改成0
        int index = SPUtils.getInstance().getInt(KEY_STUDENT_LIST_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
        // The label and type arrays have five entries (0 to 4), so a cached 5 would be past the
        // end and is read as 0.
        index = index == 5 ? 0 : index;
        tvMaintenanceTimeDown.setText(mTextMaintenanceTime[index]);
        mSortTypeByTime = mTypeMaintenanceTime[index];

        // This index is used as is. The not-maintained arrays have eight entries, and onClick only
        // ever saves 0 to 7.
        int notMaintenanceIndex = SPUtils.getInstance().getInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);
        tvNoMaintenance.setText(mTextNotMaintenance[notMaintenanceIndex]);
        mSortTypeByOthers = mTypeNotMaintenance[notMaintenanceIndex];
        tvToDo.setText("待办事项");
        loadToDoCountFromServer();
        // Tab 1 is selected later through refreshCurrentPage(). Its setCurrentItem(1) fires onPageSelected,
        // which sees this flag, delays the fragment refresh and sets the tab colours that this
        // branch leaves alone.
        if (isShowNewAddMember) {
            tvNoMaintenance.setText("本月新增");
            mSortTypeByOthers = TYPE_SORT_BY_NEW_ADD_MEMBER;
            // Page 1 is chosen with the "本月新增" sort, but the choice is not saved to the cache. The
            // click counts are set as if the category tab had been tapped once.
            mCurrentIndex = 1;
            mClickNotMaintenanceCount = 1;
            // Count 0 means the first tap on the time tab only switches page, and a second tap
            // opens its dropdown.
            mClickMaintenanceTimeCount = 0;
            showTitleLine(1);
        } else {
            vpMemberMaintenance.setCurrentItem(0);//默认显示维护时间
            showTitleLine(0);
            changeMainTagSortBg(TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected);
            // Page 0 receives its first sort and search 500 ms later rather than at once.
            // refreshCurrentPage skips parameters on this first pass, so this delayed call is what
            // first fills page 0.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mAdapter != null && mAdapter.mFragments != null && mAdapter.mFragments.length >0){
                        ((FragmentCoachToStudentList) mAdapter.mFragments[0]).setParams(mSortTypeByTime, mSearchContent);
                    }
                }
            },500);
        }
    }

    /**
     * 加载待办事项数量
     */
    public void loadToDoCountFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", "vipUser");
        // Without membershipId the request covers the caller's own students. A director view
        // passes the chosen coach.
        if (mCoachId != 0) {
            params.put("membershipId", String.valueOf(mCoachId));
        }
        // "1" asks for the potential-student count, and "0" for regular students.
        params.put("personVip", mIsPotentialStudent ? "1" : "0");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/get-coach-todo-count", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    JSONObject jo = itemResponseBase.data;
                    // A missing "count" key or missing data lands in the JSONException handler and
                    // leaves the badge unchanged.
                    int count = jo.getInt("count");
                    tvToDoCount.setText(String.valueOf(count));
                    // A count of 0 hides the badge but keeps its space. Any other value shows the
                    // number, for example "3".
                    tvToDoCount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, so the badge keeps whatever it showed before.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * The arguments set the text colours of tabs 0, 1 and 2, then the triangle icons of tabs 0 and
     * 1. Tab 2 has no triangle.
     */
    private void changeMainTagSortBg(int color, int color2, int color3, int res, int res2) {
        tvMaintenanceTimeDown.setTextColor(color);
        tvNoMaintenance.setTextColor(color2);
        tvToDo.setTextColor(color3);
        ivMaintenanceTriangle.setImageResource(res);
        ivNotMaintenanceTriangle.setImageResource(res2);
    }

    /**
     * 修改下划线的视图
     *
     * @param index 标题下标
     */
    private void showTitleLine(int index) {
        // Shows exactly one underline. An index outside 0 to 2 hides all three.
        for (int i = 0; i < ivTitleLines.length; i++) {
            ivTitleLines[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置EditText是否可以获取焦点
     *
     * @param isFocus
     */
    private void setEtSearchFocus(boolean isFocus) {
        // Both flags are changed together, so a touch can focus the field again after it was made
        // unfocusable.
        etSearch.setFocusable(isFocus);
        etSearch.setFocusableInTouchMode(isFocus);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input state is not already HIDDEN and
        // some view holds focus to provide a window token.
        int softInputMode = mActivity.getWindow().getAttributes().softInputMode;
        if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mActivity.getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示维护时间下拉popWindow
     */
    private void showMaintenanceTimePopWindow(View view) {
        // Shows the dim backdrop. The dismiss listener below hides it again.
        popWindowBg.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        View contentView;
        if (mMaintenanceTimePopWindow == null) {
            contentView = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_time_sort, null);
            // A focusable popup takes key and back events, so back closes the dropdown before it
            // can close the activity.
            mMaintenanceTimePopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A transparent background is set so the popup can be dismissed by touching outside
            // it.
            mMaintenanceTimePopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            contentView = mMaintenanceTimePopWindow.getContentView();
        }
        LinearLayout lyMaintenancePop = (LinearLayout) contentView.findViewById(R.id.ly_maintenance_pop);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyMaintenancePop.getLayoutParams();
        // Sized to one third of the screen minus a margin. For example, on a 1080 px wide screen
        // where dip2px(10) gives 30, the popup is 360 − 30 = 330 px wide.
        lp.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);
        lyMaintenancePop.setLayoutParams(lp);
        tvMaintenanceTime[0] = (TextView) contentView.findViewById(R.id.tv_maintenance_time_down);
        tvMaintenanceTime[1] = (TextView) contentView.findViewById(R.id.tv_maintenance_time_up);
        tvMaintenanceTime[2] = (TextView) contentView.findViewById(R.id.tv_sign_in_time_down);
        tvMaintenanceTime[3] = (TextView) contentView.findViewById(R.id.tv_sign_in_time_up);
        tvMaintenanceTime[4] = (TextView) contentView.findViewById(R.id.tv_add_time_down);
        TextView tvAttention = (TextView) contentView.findViewById(R.id.tv_attention);
        // This dropdown shares its layout with other screens, and its attention row is hidden
        // here.
        tvAttention.setVisibility(View.GONE);
        tvMaintenanceTime[0].setOnClickListener(this);
        tvMaintenanceTime[1].setOnClickListener(this);
        tvMaintenanceTime[2].setOnClickListener(this);
        tvMaintenanceTime[3].setOnClickListener(this);
        tvMaintenanceTime[4].setOnClickListener(this);

        // Closing the popup also restores the tab's selected triangle, undoing the expanded icon
        // set below.
        mMaintenanceTimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        int savedPosition = SPUtils.getInstance().getInt(KEY_STUDENT_LIST_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
        // The saved position is highlighted, with 5 read as 0 as in bindData. With currentIndex 0
        // this call also dismisses the window and reloads page 0 before it is shown.
        changeSubTagsTextColor(0, savedPosition == 5 ? 0 : savedPosition, tvMaintenanceTime);
        ivMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        // Shown 5 dp right and 5 dp below the tapped tab header.
        mMaintenanceTimePopWindow.showAsDropDown(view, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    /**
     * 显示未维护下拉popWindow
     */
    private void showNotMaintenancePopWindow(View view) {
        popWindowBg.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        View contentView;
        if (mNotMaintenancePopWindow == null) {
            contentView = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_not_maintenance_sort, null);
            mNotMaintenancePopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mNotMaintenancePopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            contentView = mNotMaintenancePopWindow.getContentView();
        }
        LinearLayout lyPopAll = (LinearLayout) contentView.findViewById(R.id.ly_not_maintenance_pop_all);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyPopAll.getLayoutParams();
        // Uses the same one-third-of-screen width rule as the time dropdown.
        lp.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);
        lyPopAll.setLayoutParams(lp);
        tvNotMaintenance[0] = (TextView) contentView.findViewById(R.id.tv_not_maintenance_in_month);
        tvNotMaintenance[1] = (TextView) contentView.findViewById(R.id.tv_will_be_due_time);
        tvNotMaintenance[2] = (TextView) contentView.findViewById(R.id.tv_latest_birthday);
        tvNotMaintenance[3] = (TextView) contentView.findViewById(R.id.tv_new_add_member);

        tvNotMaintenance[4] = (TextView) contentView.findViewById(R.id.tv_has_due);
        // Row 4 is given the same selector, a 36 dp height and zero padding here. Rows 5 to 7 are
        // forced visible, which yields all eight options.
        tvNotMaintenance[4].setBackgroundResource(R.drawable.selector_item_member_maintenance_pop_window);
        lp = (LinearLayout.LayoutParams) tvNotMaintenance[4].getLayoutParams();
        lp.height = ScreenUtils.dip2px(mActivity, 36);
        tvNotMaintenance[4].setLayoutParams(lp);
        tvNotMaintenance[4].setPadding(0, 0, 0, 0);
        tvNotMaintenance[5] = (TextView) contentView.findViewById(R.id.tv_high_attention);
        tvNotMaintenance[5].setVisibility(View.VISIBLE);
        tvNotMaintenance[6] = (TextView) contentView.findViewById(R.id.tv_normal_attention);
        tvNotMaintenance[6].setVisibility(View.VISIBLE);
        tvNotMaintenance[7] = (TextView) contentView.findViewById(R.id.tv_not_attention);
        tvNotMaintenance[7].setVisibility(View.VISIBLE);

        tvNotMaintenance[0].setOnClickListener(this);
        tvNotMaintenance[1].setOnClickListener(this);
        tvNotMaintenance[2].setOnClickListener(this);
        tvNotMaintenance[3].setOnClickListener(this);
        tvNotMaintenance[4].setOnClickListener(this);
        tvNotMaintenance[5].setOnClickListener(this);
        tvNotMaintenance[6].setOnClickListener(this);
        tvNotMaintenance[7].setOnClickListener(this);
        mNotMaintenancePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        // With currentIndex 1 this recolours the rows and also reloads page 1 with
        // mSortTypeByOthers before the popup is shown.
        int savedPosition = SPUtils.getInstance().getInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);
        changeSubTagsTextColor(1, savedPosition, tvNotMaintenance);

        // When the screen started on "本月新增", the sort was never saved, so the highlight is moved
        // from the cached row to row 3.
        if (isShowNewAddMember) {
            tvNotMaintenance[savedPosition].setTextColor(ContextCompat.getColor(mActivity, R.color.item_txt_normal_color));
            tvNotMaintenance[3].setTextColor(ContextCompat.getColor(mActivity, R.color.item_txt_press_color));
            // This is cleared here, so later openings highlight the cached choice and
            // onPageSelected stops delaying page 1.
            isShowNewAddMember = false;
        }
        ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        mNotMaintenancePopWindow.showAsDropDown(view, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    public void showMorePopWindow(View anchor) {
        // A separate backdrop for this menu, hidden by its own dismiss listener.
        switchMenuBg.setVisibility(View.VISIBLE);

        View contentView;
        if (mMenuPopWindow == null) {
            contentView = View.inflate(mActivity, R.layout.pop_window_main_cetified_club_more, null);

            mMenuPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mMenuPopWindow.setBackgroundDrawable(new ColorDrawable(0));//设置背景透明
        } else {
            contentView = mMenuPopWindow.getContentView();
        }
        LinearLayout lyAllView = (LinearLayout) contentView.findViewById(R.id.ly_main_certified_club_pop_window);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) lyAllView.getLayoutParams();
        // The 120 dp body width matches the triangle row width below, so the arrow lines up with
        // the box.
        linearLayoutParams.width = ScreenUtils.dip2px(mActivity, 120);
        lyAllView.setLayoutParams(linearLayoutParams);

        LinearLayout view = (LinearLayout) contentView.findViewById(R.id.ly_up_triangle);
        LinearLayout.LayoutParams relativeLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        relativeLayoutParams.width = ScreenUtils.dip2px(mActivity, 120);
        view.setLayoutParams(relativeLayoutParams);

        lyAddMember = (LinearLayout) contentView.findViewById(R.id.ly_switch_store);
        ImageView ivSwitchStore = (ImageView) contentView.findViewById(R.id.iv_switch_store);
        TextView tvSwitchStore = (TextView) contentView.findViewById(R.id.tv_switch_store);
        ivSwitchStore.setImageResource(R.drawable.ic_member_maintenance_menu_add_member);
        tvSwitchStore.setText("添加学员");
        // The layout's rows are reused and relabelled. ly_switch_store becomes add student,
        // ly_switch_club becomes group SMS, and ly_share_club becomes SMS records, and onClick
        // handles these ids that way.
        lyAddMember.setVisibility(mIsShowAdd ? View.VISIBLE : View.GONE);
        lySendGroupSms = (LinearLayout) contentView.findViewById(R.id.ly_switch_club);
        ImageView ivSwitchClub = (ImageView) contentView.findViewById(R.id.iv_switch_club);
        TextView tvSwitchClub = (TextView) contentView.findViewById(R.id.tv_switch_club);
        ivSwitchClub.setImageResource(R.drawable.ic_member_maintenance_menu_send_group_sms);
        tvSwitchClub.setText("群发短信");
        lyGroupSmsRecord = (LinearLayout) contentView.findViewById(R.id.ly_share_club);
        TextView tvShareClub = (TextView) contentView.findViewById(R.id.tv_share_club);
        ImageView ivShareClub = (ImageView) contentView.findViewById(R.id.iv_share_club);
        ivShareClub.setImageResource(R.drawable.ic_member_maintenance_send_group_sms_record);
        tvShareClub.setText("群发记录");
        lyAddMember.setOnClickListener(this);
        lySendGroupSms.setOnClickListener(this);
        lyGroupSmsRecord.setOnClickListener(this);

        mMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switchMenuBg.setVisibility(View.GONE);
            }
        });

        // Style 0 turns off the show and hide animation.
        mMenuPopWindow.setAnimationStyle(0);
        // Shifted 101 dp left and 19 dp down from the menu icon, so the 120 dp menu sits under the
        // right edge of the title.
        mMenuPopWindow.showAsDropDown(anchor, -ScreenUtils.dip2px(mActivity, 101), ScreenUtils.dip2px(mActivity, 19));
    }

    /**
     * 修改子标签的textView的颜色
     *
     * @param currentIndex 当前index
     * @param index        选中的index
     * @param tagViews     子标签的TextView
     */
    private void changeSubTagsTextColor(int currentIndex, int index, TextView[] tagViews) {
        // The row at index gets the pressed colour and every other row the normal colour. An
        // out-of-range index leaves all rows normal.
        for (int i = 0; i < tagViews.length; i++) {
            tagViews[i].setTextColor(ContextCompat.getColor(mActivity, index == i ? R.color.item_txt_press_color : R.color.item_txt_normal_color));
        }
        // Only 0 and 1 dismiss a popup and reload a page. Any other currentIndex just recolours.
        switch (currentIndex) {
            case 0://维护时间
                // The window field must already exist, so callers use this only after the matching
                // popup has been created.
                mMaintenanceTimePopWindow.dismiss();
                ((FragmentCoachToStudentList) mAdapter.mFragments[0]).setParams(mSortTypeByTime, mSearchContent);
                break;
            case 1:
                mNotMaintenancePopWindow.dismiss();
                ((FragmentCoachToStudentList) mAdapter.mFragments[1]).setParams(mSortTypeByOthers, mSearchContent);
                break;
        }
    }

    /**
     * The field initializer runs before onCreate, so the first call to refreshCurrentPage() sees true.
     */
    private boolean isFirstEntry = true;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Set first because refreshCurrentPage() and afterTextChanged route refreshes and search text by
        // mCurrentIndex.
        mCurrentIndex = position;
        // Each case colours the tabs and underline for the new page, then pushes that page's
        // current sort and search to its fragment.
        switch (position) {
            case 0:
                showTitleLine(0);
                changeMainTagSortBg(TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected);
                ((FragmentCoachToStudentList) mAdapter.mFragments[0]).setParams(mSortTypeByTime, mSearchContent);
                break;
            case 1:
                showTitleLine(1);
                changeMainTagSortBg(TAG_NORMAL_COLOR, TAG_PRESS_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_selected);
                // On the new-member start, this refresh is delayed 400 ms. bindData did not send
                // page 1 anything, so this delayed call is its first load.
                if (isShowNewAddMember) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((FragmentCoachToStudentList) mAdapter.mFragments[1]).setParams(mSortTypeByOthers, mSearchContent);
                        }
                    },400);
                } else {
                    ((FragmentCoachToStudentList) mAdapter.mFragments[1]).setParams(mSortTypeByOthers, mSearchContent);
                }
                break;
            case 2:
                showTitleLine(2);
                changeMainTagSortBg(TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, TAG_PRESS_COLOR, R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_not_selected);
                ((FragmentCoachToStudentListToDo) mAdapter.mFragments[2]).setParams(mSearchContent);
                break;
            default:
                setEtSearchFocus(false);
                hideKeyboard();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 刷新待办事项数据
     */
    public void refreshTodoData() {
        ((FragmentCoachToStudentListToDo) mAdapter.mFragments[2]).setParams(mSearchContent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN turns focus back on. Returning false lets the EditText handle the touch
        // itself and take focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setEtSearchFocus(true);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 监听搜索输入框中的内容
     */
    @Override

    public void afterTextChanged(Editable s) {
        // The text is read from the field rather than from s, and stored so later page switches
        // reuse it.
        mSearchContent = etSearch.getText().toString();
        // With no text, the magnifier shows again and the field drops its focusability until the
        // next touch.
        if (TextUtils.isEmpty(mSearchContent)) {
            viewSearch.setVisibility(View.VISIBLE);
            setEtSearchFocus(false);
        } else {
            viewSearch.setVisibility(View.GONE);
        }

        // Pages 0 and 1 are checked for a null slot before the cast. Any other index is sent to
        // the to-do fragment.
        if (mCurrentIndex == 0 || mCurrentIndex == 1) {
            if (mAdapter.mFragments[mCurrentIndex] != null) {
                ((FragmentCoachToStudentList) mAdapter.mFragments[mCurrentIndex]).setSearchContent(mSearchContent);
            }
        } else {
            ((FragmentCoachToStudentListToDo) mAdapter.mFragments[mCurrentIndex]).setSearchContent(mSearchContent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;

            case R.id.ly_maintenance_time_down://维护时间  左1
                // Worked example from page 0 with count 1: a tap makes it 2, the popup opens and
                // the count goes back to 1. From another tab the count is 0, so the first tap
                // makes it 1 and only switches page.
                mClickMaintenanceTimeCount++;
                mClickNotMaintenanceCount = 0;
                vpMemberMaintenance.setCurrentItem(0);
                if (mClickMaintenanceTimeCount == 2) {
                    showMaintenanceTimePopWindow(maintenanceTimeDownView);//显示维护时间下拉popWindow
                    mClickMaintenanceTimeCount = 1;
                }
                break;
            case R.id.ly_maintenance_time_up://待办事项  left3
                // Both counts are zeroed, so the next tap on either list tab switches page without
                // opening its dropdown.
                mClickMaintenanceTimeCount = 0;
                mClickNotMaintenanceCount = 0;
                vpMemberMaintenance.setCurrentItem(2);
                break;
            case R.id.ly_no_maintenance://未维护  left2
                mClickNotMaintenanceCount++;
                mClickMaintenanceTimeCount = 0;
                vpMemberMaintenance.setCurrentItem(1);
                if (mClickNotMaintenanceCount == 2) {
                    showNotMaintenancePopWindow(noMaintenanceView);
                    mClickNotMaintenanceCount = 1;
                }
                break;
            case R.id.ly_title_more:
                showMorePopWindow(ivMenu);
                break;
            //-------------------维护时间子标签-----------------------
            case R.id.tv_maintenance_time_down://最近维护
                // Each option below sets the header label and sort field first, because
                // changeSubTagsTextColor reloads the page with that field. It then stores the
                // option's array position for bindData to restore.
                tvMaintenanceTimeDown.setText("最近维护");
                mSortTypeByTime = TYPE_SORT_BY_MAINTENANCE_TIME_DOWN;
                changeSubTagsTextColor(0, 0, tvMaintenanceTime);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);//最近维护
                break;
            case R.id.tv_maintenance_time_up://最远维护
                tvMaintenanceTimeDown.setText("最远维护");
                mSortTypeByTime = TYPE_SORT_BY_MAINTENANCE_TIME_UP;
                changeSubTagsTextColor(0, 1, tvMaintenanceTime);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_MAINTENANCE_TIME_SAVE_IN_CACHE, 1);//最远维护
                break;
            case R.id.tv_sign_in_time_down://最近签到
                tvMaintenanceTimeDown.setText("最近签到");
                mSortTypeByTime = TYPE_SORT_BY_SIGN_IN_TIME_DOWN;
                changeSubTagsTextColor(0, 2, tvMaintenanceTime);
                // Stores 2, so on the next launch bindData reads mTypeMaintenanceTime[2], which is
                // TYPE_SORT_BY_SIGN_IN_TIME_DOWN (3).
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_MAINTENANCE_TIME_SAVE_IN_CACHE, 2);//最近签到
                break;
            case R.id.tv_sign_in_time_up://最远签到
                tvMaintenanceTimeDown.setText("最远签到");
                mSortTypeByTime = TYPE_SORT_BY_SIGN_IN_TIME_UP;
                changeSubTagsTextColor(0, 3, tvMaintenanceTime);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_MAINTENANCE_TIME_SAVE_IN_CACHE, 3);//最远签到
                break;
            case R.id.tv_add_time_down://最近绑定
                tvMaintenanceTimeDown.setText("最近绑定");
                mSortTypeByTime = TYPE_SORT_BY_BIND_TIME;
                changeSubTagsTextColor(0, 4, tvMaintenanceTime);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_MAINTENANCE_TIME_SAVE_IN_CACHE, 4);//最近绑定
                break;
            //-------------------未维护子标签-----------------------
            case R.id.tv_not_maintenance_in_month://本月未维护
                // The same pattern applies to the category options. Their stored positions 0 to 7
                // index mTypeNotMaintenance.
                tvNoMaintenance.setText("本月未维护");
                mSortTypeByOthers = TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH;
                changeSubTagsTextColor(1, 0, tvNotMaintenance);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);//本月未维护
                break;
            case R.id.tv_will_be_due_time://即将到期
                tvNoMaintenance.setText("即将到期");
                mSortTypeByOthers = TYPE_SORT_BY_WILL_DUE_TIME;
                changeSubTagsTextColor(1, 1, tvNotMaintenance);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 1);//即将到期
                break;
            case R.id.tv_latest_birthday://最近生日
                tvNoMaintenance.setText("最近生日");
                mSortTypeByOthers = TYPE_SORT_BY_LATEST_BIRTHDAY;
                changeSubTagsTextColor(1, 2, tvNotMaintenance);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 2);//最近生日
                break;
            case R.id.tv_new_add_member://本月新增
                tvNoMaintenance.setText("本月新增");
                mSortTypeByOthers = TYPE_SORT_BY_NEW_ADD_MEMBER;
                changeSubTagsTextColor(1, 3, tvNotMaintenance);
                // A manual choice of "本月新增" is saved as 3, unlike the intent-driven start, which
                // leaves the cache untouched.
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 3);//本月新增
                break;
            case R.id.tv_has_due://已过期
                tvNoMaintenance.setText("已过期");
                mSortTypeByOthers = TYPE_SORT_BY_HAS_DUE;
                changeSubTagsTextColor(1, 4, tvNotMaintenance);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 4);//已过期
                break;
            case R.id.tv_high_attention://高关注
                tvNoMaintenance.setText("高关注");
                mSortTypeByOthers = TYPE_SORT_BY_HIGH_ATTENTION;
                changeSubTagsTextColor(1, 5, tvNotMaintenance);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 5);//高关注
                break;
            case R.id.tv_normal_attention://普通
                tvNoMaintenance.setText("普通");
                mSortTypeByOthers = TYPE_SORT_BY_NORMAL_ATTENTION;
                changeSubTagsTextColor(1, 6, tvNotMaintenance);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 6);//普通
                break;
            case R.id.tv_not_attention://不维护
                tvNoMaintenance.setText("不维护");
                mSortTypeByOthers = TYPE_SORT_BY_NOT_ATTENTION;
                changeSubTagsTextColor(1, 7, tvNotMaintenance);
                SPUtils.getInstance().putInt(KEY_STUDENT_LIST_NOT_MAINTENANCE_SAVE_IN_CACHE, 7);//不维护
                break;
            // Each menu action dismisses the shared menu popup first, so its dismiss listener
            // hides the backdrop before the next screen opens.
            case R.id.ly_switch_store:
                //添加学员
                mMenuPopWindow.dismiss();
                ActivityCoachToStudentListToAddStudent.redirectToActivity(mActivity);
                break;
            case R.id.ly_switch_club:
                //群发短信
                mMenuPopWindow.dismiss();
                // The group SMS screen is told whether it came from the potential or the regular
                // student list.
                ActivitySendGroupSms.redirectToActivity(mActivity, mIsPotentialStudent ? ActivitySendGroupSms.TYPE_PAGE_COACH_TO_POTENTIAL_STUDENT : ActivitySendGroupSms.TYPE_PAGE_COACH_TO_STUDENT);
                break;
            case R.id.ly_share_club:
                //群发记录
                mMenuPopWindow.dismiss();
                ActivitySendGroupSmsToMemberRecord.redirectToActivity(mActivity, ActivitySendGroupSmsToMemberRecord.TYPE_ROLE_COACH_TO_STUDENT);
                break;
            default:
                break;
        }
    }
}
