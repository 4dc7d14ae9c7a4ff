/*
 * Lets the user pick the recipients of a group SMS from a member list split over three ViewPager
 * pages, each a FragmentMemberList held in the adapter's mFragments array. The tabs are sorted by
 * maintenance time, by another condition and by attention level. Tapping a tab shows its page, and
 * a second consecutive tap opens a popup of sort options. A chosen option is stored as an index in
 * SPUtils and the page is reloaded with the matching sort type and the current search text. Member
 * taps and the select-all icon add to or remove from one shared selection list, whatever page they
 * come from. Confirming returns the phone numbers and ids to the caller through setResult and
 * closes the screen.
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

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterSendGroupSmsToSelectPerson;
import com.galvebex.healthaide.fitness.fragment.FragmentMemberList;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemSendGroupSms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/***
 * 选择会员
 */
public class ActivitySendGroupSmsToMember extends BaseActivity implements View.OnClickListener, TextWatcher, ViewPager.OnPageChangeListener, View.OnTouchListener {

    //会员维护sort类型
    //最近维护
    public static final int TYPE_SORT_BY_MAINTENANCE_TIME_DOWN = 0;
    //最远维护
    public static final int TYPE_SORT_BY_MAINTENANCE_TIME_UP = 1;
    //最近签到
    public static final int TYPE_SORT_BY_SIGN_IN_TIME_DOWN = 3;
    //最远签到
    public static final int TYPE_SORT_BY_SIGN_IN_TIME_UP = 4;
    //最近添加
    public static final int TYPE_SORT_BY_ADD_TIME_DOWN = 5;
    //即将到期
    private static final int TYPE_SORT_BY_WILL_DUE_TIME = 6;
    //最近生日
    private static final int TYPE_SORT_BY_LATEST_BIRTHDAY = 7;
    //本月未维护
    private static final int TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH = 2;
    //本月新增会员
    private static final int TYPE_SORT_BY_NEW_ADD_MEMBER = 9;
    //已经过期
    private static final int TYPE_SORT_BY_HAS_DUE = 10;

    //高关注
    private static final int TYPE_SORT_BY_HIGH_ATTENTION = 11;
    //普通
    private static final int TYPE_SORT_BY_NORMAL_ATTENTION = 12;
    //不维护
    private static final int TYPE_SORT_BY_NOT_ATTENTION = 13;

    /**
     * Extra keys read back in initVariable to choose the list type passed to the adapter.
     */
    private static final String INTENT_IS_COACH_TO_STUDENT_LIST = "intent_is_coach_to_student_list";
    private static final String INTENT_IS_POTENTIAL_STUDENT = "intent_is_potential_student";

    /**
     * Starts the picker with no extras, so both flags read false and the adapter gets type 105.
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public static void redirectToActivity(Context context, int requestCode) {
        Intent intent = new Intent(context, ActivitySendGroupSmsToMember.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Sets only the student-list flag, which makes initVariable pick type 110.
     */
    public static void redirectToActivityWithStudentList(Context context, int requestCode) {
        Intent intent = new Intent(context, ActivitySendGroupSmsToMember.class);
        intent.putExtra(INTENT_IS_COACH_TO_STUDENT_LIST, true);
        intent.putExtra(INTENT_IS_POTENTIAL_STUDENT, false);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Sets both flags; because the potential flag is tested first in initVariable, the adapter
     * gets type 111.
     */
    public static void redirectToActivityWithPotentialStudentList(Context context, int requestCode) {
        Intent intent = new Intent(context, ActivitySendGroupSmsToMember.class);
        intent.putExtra(INTENT_IS_COACH_TO_STUDENT_LIST, true);
        intent.putExtra(INTENT_IS_POTENTIAL_STUDENT, true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
    //选择器在sp中存放的标识key
    private static final String KEY_SELECT_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE = "key_select_member_maintenance_time_save_in_cache";
    /**
     * These keys store a position in the sub-tag text and type arrays, not a sort type, so a
     * stored value must lie within that array's length (0 to 4 for the first two, 0 to 2 for
     * attention).
     */
    private static final String KEY_SELECT_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE = "key_select_member_not_maintenance_save_in_cache";
    private static final String KEY_ATTENTION_SAVE_IN_CACHE = "key_attention_save_in_cache";

    //tag normal color
    private static final int TAG_NORMAL_COLOR = Color.parseColor("#808080");
    //tag press color
    private static final int TAG_PRESS_COLOR = Color.parseColor("#1182ff");
    //activity
    private Activity mActivity;

    //handler
    private Handler mHandler = new Handler();
    //tvTitle
    private TextView tvTitle;
    //已选人数
    private TextView tvSelectedPerson;
    //确认选中
    private TextView tvSure;

    //view pager
    private ViewPager vpMemberList;

    //titles
    //维护时间
    private TextView tvMaintenanceTimeDown;
    //未维护
    private TextView tvNoMaintenance;
    //关注度
    private TextView tvAttention;

    //全选
    private ImageView ivAllSelect;

    //sub maintenance
    private TextView[] tvMaintenanceTimeViews;
    //subNotMaintenance
    private TextView[] tvNotMaintenanceViews;
    //subAttention
    private TextView[] tvAttentionViews;

    //会员信息for search
    private View viewSearch;
    //搜索
    private EditText etSearch;
    //输入法管理器
    private InputMethodManager inputManager;

    //adapter
    private AdapterSendGroupSmsToSelectPerson mAdapter;

    //POP all bg view
    private View popWindowBg;
    //会员维护时间 pop
    private PopupWindow mMaintenanceTimePopWindow;
    //会员未维护 pop
    private PopupWindow mNotMaintenancePopWindow;
    //会员关注度 pop
    private PopupWindow mAttentionPopWindow;

    //移动线
    private ImageView[] ivTitleLines;

    //会员list tags
    //维护时间
    private View maintenanceTimeDownView;
    //未维护
    private View noMaintenanceView;
    //关注度
    private View attentionView;

    //当前选择维护三角形
    private ImageView ivMaintenanceTriangle;
    //当前选择未维护三角形
    private ImageView ivNotMaintenanceTriangle;
    //当前选择关注度三角形
    private ImageView ivAttentionTriangle;

    //五个text
    private String[] subMaintenanceTxt = {"最近维护", "最远维护", "最近签到", "最远签到", "最近添加"};
    //未维护
    private String[] subNotMaintenanceTxt = {"本月未维护", "即将到期", "最近生日", "本月新增", "已过期"};
    //关注度
    private String[] subAttentionTxt = {"高关注", "普通", "不维护"};

    //维护会员
    private int[] subMaintenanceTypes = {TYPE_SORT_BY_MAINTENANCE_TIME_DOWN, TYPE_SORT_BY_MAINTENANCE_TIME_UP, TYPE_SORT_BY_SIGN_IN_TIME_DOWN, TYPE_SORT_BY_SIGN_IN_TIME_UP, TYPE_SORT_BY_ADD_TIME_DOWN};
    //未维护会员
    private int[] subNotMaintenanceTypes = {TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH, TYPE_SORT_BY_WILL_DUE_TIME, TYPE_SORT_BY_LATEST_BIRTHDAY, TYPE_SORT_BY_NEW_ADD_MEMBER, TYPE_SORT_BY_HAS_DUE};

    /**
     * Each type array runs parallel to its text array: position i names and sorts the same option.
     * The positions are not the type values; for example, position 2 of the maintenance arrays is
     * "最近签到" with type 3, and position 0 of the other arrays is type 2.
     */
    private int[] subAttentionTypes = {TYPE_SORT_BY_HIGH_ATTENTION, TYPE_SORT_BY_NORMAL_ATTENTION, TYPE_SORT_BY_NOT_ATTENTION};

    //点击计数器
    //维护
    private int mClickMaintenanceTimeCount;
    //未维护
    private int mClickNotMaintenanceCount;
    //关注
    private int mClickAttentionCount;
    //维护时间sort
    private int mSortTypeByTime;
    //未维护sort
    private int mSortTypeByOthers = TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH;

    //关注度
    private int mSortTypeByAttention = TYPE_SORT_BY_HIGH_ATTENTION;
    //搜索内容
    private String mSearchContent = "";

    //list type
    private boolean isCoachToStudentList;
    /**
     * Set only from the launching intent. Together with isCoachToStudentList it decides the
     * adapter type in initVariable.
     */
    private boolean isCoachPotentialStudentList;

    /**
     * Single selection list shared by all three pages; update and updateAll keep at most one entry
     * per member id, and the result intent is built from it.
     */
    private List<ItemSendGroupSms> mSendGroupSms;
    private FragmentManager mFragmentManager;
    /**
     * Position of the page on screen, set only in onPageSelected and 0 before any page change. The
     * search box and select-all icon use it to reach the visible fragment.
     */
    public int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The four steps run in order: initVariable allocates the view arrays that initView fills,
        // initListener needs those views, and bindData needs the adapter and listeners in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_group_sms_to_select_person);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        // Starts at 1 because page 0 is shown first, so the very first tap on the maintenance tab
        // counts as the second one and opens its popup at once.
        mClickMaintenanceTimeCount = 1;
        mSendGroupSms = new ArrayList<>();
        mFragmentManager = getSupportFragmentManager();

        // Both flags default to false when the activity is started through redirectToActivity.
        isCoachToStudentList = getIntent().getBooleanExtra(INTENT_IS_COACH_TO_STUDENT_LIST, false);
        isCoachPotentialStudentList = getIntent().getBooleanExtra(INTENT_IS_POTENTIAL_STUDENT, false);

        //列表类型: 105 会员, 110 教练学员, 111 教练潜在学员
        int type = 105;
        // The potential-student check comes first, so when both flags are true the type is 111
        // rather than 110.
        if (isCoachPotentialStudentList) {
            type = 111;
        } else if (isCoachToStudentList) {
            type = 110;
        }

        // The adapter owns the page fragments and gets the list type; its mFragments slots are
        // read throughout this class and may still be null.
        mAdapter = new AdapterSendGroupSmsToSelectPerson(mFragmentManager, type);
        // Sizes match the option rows in the three popups (5, 5 and 3) and the three underline
        // images.
        tvMaintenanceTimeViews = new TextView[5];
        tvNotMaintenanceViews = new TextView[5];
        tvAttentionViews = new TextView[3];
        ivTitleLines = new ImageView[3];
        // Used by hideKeyboard to close the soft keyboard when the user changes pages.
        inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        vpMemberList = (ViewPager) findViewById(R.id.vp_member_maintenance);

        maintenanceTimeDownView = findViewById(R.id.ly_maintenance_time_down);
        attentionView = findViewById(R.id.ly_attention);
        noMaintenanceView = findViewById(R.id.ly_no_maintenance);

        ivMaintenanceTriangle = (ImageView) findViewById(R.id.iv_maintenance_time_down);
        ivNotMaintenanceTriangle = (ImageView) findViewById(R.id.iv_not_maintenance_time_down);
        ivAttentionTriangle = (ImageView) findViewById(R.id.iv_attention_tag);

        ivAllSelect = (ImageView) findViewById(R.id.iv_select_all_person);
        tvSelectedPerson = (TextView) findViewById(R.id.tv_selected_number_of_person);
        tvSure = (TextView) findViewById(R.id.tv_sure_selected_person);

        tvMaintenanceTimeDown = (TextView) findViewById(R.id.tv_maintenance_time_down);
        tvNoMaintenance = (TextView) findViewById(R.id.tv_no_maintenance);
        tvAttention = (TextView) findViewById(R.id.tv_attention);

        etSearch = (EditText) findViewById(R.id.et_search);
        viewSearch = findViewById(R.id.ly_search);

        popWindowBg = findViewById(R.id.ry_all_view_bg);

        // Slots 0 to 2 follow page order, so showTitleLine(position) underlines the tab of that
        // page.
        ivTitleLines[0] = (ImageView) findViewById(R.id.iv_maintenance_line);
        ivTitleLines[1] = (ImageView) findViewById(R.id.iv_not_maintenance_line);
        ivTitleLines[2] = (ImageView) findViewById(R.id.iv_attention_line);
    }

    private void initListener() {
        // Every click in this screen, including the popup rows wired later, goes through onClick
        // and is told apart by view id.
        findViewById(R.id.lay_title_back).setOnClickListener(this);

        maintenanceTimeDownView.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        noMaintenanceView.setOnClickListener(this);

        // Text changes filter the visible page, and the touch listener makes the box focusable
        // again once it has been turned off.
        etSearch.addTextChangedListener(this);
        etSearch.setOnTouchListener(this);
        vpMemberList.addOnPageChangeListener(this);

        ivAllSelect.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    private void bindData() {
        tvTitle.setText("选择接收人");
        vpMemberList.setAdapter(mAdapter);
        // With three pages, a limit of 3 keeps every page alive, so mFragments entries are not
        // destroyed when the user moves between tabs.
        vpMemberList.setOffscreenPageLimit(3);
        //会员维护时间默认显示 最近维护
        int maintenanceSelected = SPUtils.getInstance().getInt(KEY_SELECT_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
        // The saved position picks both the tab label and the sort type. With nothing saved it
        // falls back to 0, which is "最近维护" and type 0.
        tvMaintenanceTimeDown.setText(subMaintenanceTxt[maintenanceSelected]);
        // For example, a saved value of 3 gives the label "最远签到" and mSortTypeByTime 4.
        mSortTypeByTime = subMaintenanceTypes[maintenanceSelected];

        //其他 默认显示本月未维护
        int notMaintenanceSelected = SPUtils.getInstance().getInt(KEY_SELECT_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);
        tvNoMaintenance.setText(subNotMaintenanceTxt[notMaintenanceSelected]);
        mSortTypeByOthers = subNotMaintenanceTypes[notMaintenanceSelected];

        //关注度 默认显示高
        int attention = SPUtils.getInstance().getInt(KEY_ATTENTION_SAVE_IN_CACHE, 0);
        tvAttention.setText(subAttentionTxt[attention]);
        mSortTypeByAttention = subAttentionTypes[attention];

        // Page 0 is the starting page, so its underline, text color and triangle are set directly
        // here rather than waiting for a page change.
        vpMemberList.setCurrentItem(0);
        showTitleLine(0);
        changeMainTagSortBg(
                TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR,
                R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_not_selected);

        // Page 0's fragment may not exist yet when bindData runs, so the first load runs 500 ms
        // later. If the slot is still empty then, this refresh is skipped.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdapter.mFragments[0] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                }
            }
        }, 500);
    }

    private void setEtSearchFocus(boolean flag) {
        // Both flags are changed together: turning them off makes the box unfocusable after a page
        // change or when the search text is cleared, and onTouch turns them on again on the next
        // press.
        etSearch.setFocusable(flag);
        etSearch.setFocusableInTouchMode(flag);
    }

    public void hideKeyboard() {
        // Hides the keyboard only when the window's soft input mode is not the hidden state and
        // some view has focus, because the window token comes from that focused view.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mActivity.getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /***
     * 显示title line
     * @param titleType 显示那条线
     */
    private void showTitleLine(int titleType) {
        // Shows exactly one underline and makes the others INVISIBLE, so they keep their space and
        // the tab bar does not shift.
        for (int i = 0, length = ivTitleLines.length; i < length; i++) {
            ivTitleLines[i].setVisibility(i == titleType ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /***
     * 改变主标签选中状态下的背景图片 和 其对应的字体颜色
     * @param maintenanceTimeColor 维护时间标签字体颜色
     * @param notMaintenanceColor 其他标签字体颜色
     * @param attentionColor 关注度标签字体颜色
     */
    private void changeMainTagSortBg(int maintenanceTimeColor, int notMaintenanceColor, int attentionColor,
                                     int maintenanceTriangle, int notMaintenanceTriangle, int attentionTriangle) {
        //text color
        tvMaintenanceTimeDown.setTextColor(maintenanceTimeColor);
        tvNoMaintenance.setTextColor(notMaintenanceColor);
        tvAttention.setTextColor(attentionColor);
        //tag image
        ivMaintenanceTriangle.setImageResource(maintenanceTriangle);
        // The three triangle arguments are drawable resource ids: the active tab gets the selected
        // icon and the other two get the not-selected icon.
        ivNotMaintenanceTriangle.setImageResource(notMaintenanceTriangle);
        ivAttentionTriangle.setImageResource(attentionTriangle);
    }

    /***
     * 子分类标签选中后 将对应标签字体颜色高亮
     * @param mainIndex 父标签index
     * @param index 子index
     * @param views 子标签views
     */
    private void changeSubTagsTextColor(int mainIndex, int index, TextView[] views) {
        // Only the row at index is drawn in the pressed color. An index at or past views.length
        // leaves every row in the normal color.
        for (int i = 0; i < views.length; i++) {
            if (i == index) {
                views[i].setTextColor(getResources().getColor(R.color.item_txt_press_color));
            } else {
                views[i].setTextColor(getResources().getColor(R.color.item_txt_normal_color));
            }
        }
        // Closes the popup of the given tab and reloads that page with its current sort field, so
        // callers must set the sort field first. The popup show methods call this too, so each
        // time a popup opens its page is reloaded with the unchanged sort.
        switch (mainIndex) {
            case 0:
                //维护时间
                mMaintenanceTimePopWindow.dismiss();
                // The fragment slot can be empty if the pager has not created that page yet; then
                // only the popup is closed.
                if (mAdapter.mFragments[0] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                }
                break;
            case 1:
                //其他
                mNotMaintenancePopWindow.dismiss();
                if (mAdapter.mFragments[1] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[1]).refreshPageData(mSortTypeByOthers, mSearchContent);
                }
                break;
            case 2:
                //关注度
                mAttentionPopWindow.dismiss();
                if (mAdapter.mFragments[2] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[2]).refreshPageData(mSortTypeByAttention, mSearchContent);
                }
                break;
            default:
                break;
        }
    }

    /***
     * 显示维护pop
     */
    private void showMaintenanceTimePopWindow(View relationView) {

        // Dims the screen behind the popup; the dismiss listener hides this view again.
        popWindowBg.setVisibility(View.VISIBLE);

        int[] loc = new int[2];
        relationView.getLocationOnScreen(loc);

        View view;
        // The popup is inflated once and kept. Later calls reuse its content view, so findViewById
        // below returns the same row views each time.
        if (mMaintenanceTimePopWindow == null) {
            view = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_time_sort, null);
            mMaintenanceTimePopWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);

            // A transparent background lets the focusable popup close when the user taps outside
            // it.
            mMaintenanceTimePopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            view = mMaintenanceTimePopWindow.getContentView();
        }

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ly_maintenance_pop);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // Sets the popup width to a third of the screen width minus 10 dp, so it lines up with one
        // of the three tabs. For example, on a 1080 px screen where 10 dp converts to 30 px, the
        // width is 360 - 30 = 330 px.
        linearLayoutParams.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);

        linearLayout.setLayoutParams(linearLayoutParams);

        TextView maintenanceTimeDown = (TextView) view.findViewById(R.id.tv_maintenance_time_down);
        // The row views are stored in the same order as subMaintenanceTxt, so the position saved
        // in SPUtils picks the matching row to highlight.
        tvMaintenanceTimeViews[0] = maintenanceTimeDown;

        TextView maintenanceTimeUp = (TextView) view.findViewById(R.id.tv_maintenance_time_up);
        tvMaintenanceTimeViews[1] = maintenanceTimeUp;

        TextView signInTimeDown = (TextView) view.findViewById(R.id.tv_sign_in_time_down);
        tvMaintenanceTimeViews[2] = signInTimeDown;

        TextView signInTimeUp = (TextView) view.findViewById(R.id.tv_sign_in_time_up);
        tvMaintenanceTimeViews[3] = signInTimeUp;

        TextView addTimeDown = (TextView) view.findViewById(R.id.tv_add_time_down);
        tvMaintenanceTimeViews[4] = addTimeDown;

        // Rows send their clicks to onClick, where each row id sets the label, the sort type and
        // the saved position.
        maintenanceTimeDown.setOnClickListener(this);
        maintenanceTimeUp.setOnClickListener(this);
        signInTimeDown.setOnClickListener(this);
        signInTimeUp.setOnClickListener(this);
        addTimeDown.setOnClickListener(this);

        //消失监听
        mMaintenanceTimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });

        //设置当前选中
        int index = SPUtils.getInstance().getInt(KEY_SELECT_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
        // Highlights the saved option before showing the popup. This call also refreshes page 0,
        // so opening the popup reloads that page with mSortTypeByTime.
        changeSubTagsTextColor(0, index, tvMaintenanceTimeViews);

        ivMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        // Drops the popup under the tab, shifted by 5 dp in both directions.
        mMaintenanceTimePopWindow.showAsDropDown(relationView, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    /***
     * 显示 本月未维护popWindow
     */
    private void showNotMaintenancePopWindow(View relationView) {

        // Same steps as the maintenance popup, but for page 1, its five rows and
        // mSortTypeByOthers.
        popWindowBg.setVisibility(View.VISIBLE);

        int[] loc = new int[2];
        relationView.getLocationOnScreen(loc);

        View view;
        if (mNotMaintenancePopWindow == null) {
            view = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_not_maintenance_sort, null);
            mNotMaintenancePopWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);

            mNotMaintenancePopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            view = mNotMaintenancePopWindow.getContentView();
        }

        // The width is set the same way as in the maintenance popup: a third of the screen minus
        // 10 dp.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ly_not_maintenance_pop_all);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        linearLayoutParams.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);

        linearLayout.setLayoutParams(linearLayoutParams);

        TextView notMaintenanceInMonthDown = (TextView) view.findViewById(R.id.tv_not_maintenance_in_month);
        // Row order follows subNotMaintenanceTxt, so saved position 1 highlights "即将到期".
        tvNotMaintenanceViews[0] = notMaintenanceInMonthDown;

        TextView willBeDue = (TextView) view.findViewById(R.id.tv_will_be_due_time);
        tvNotMaintenanceViews[1] = willBeDue;

        TextView latestBirthday = (TextView) view.findViewById(R.id.tv_latest_birthday);
        tvNotMaintenanceViews[2] = latestBirthday;

        TextView newAddMember = (TextView) view.findViewById(R.id.tv_new_add_member);
        tvNotMaintenanceViews[3] = newAddMember;

        TextView hasDue = (TextView) view.findViewById(R.id.tv_has_due);
        tvNotMaintenanceViews[4] = hasDue;

        notMaintenanceInMonthDown.setOnClickListener(this);
        willBeDue.setOnClickListener(this);
        latestBirthday.setOnClickListener(this);
        newAddMember.setOnClickListener(this);
        hasDue.setOnClickListener(this);

        //消失监听
        mNotMaintenancePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        //设置当前选中
        int index = SPUtils.getInstance().getInt(KEY_SELECT_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);
        // Highlights the saved row and reloads page 1 with mSortTypeByOthers before the popup
        // appears.
        changeSubTagsTextColor(1, index, tvNotMaintenanceViews);

        ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        mNotMaintenancePopWindow.showAsDropDown(relationView, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    /***
     * 显示 关注度popWindow
     */
    private void showAttentionPopWindow(View relationView) {
        // Same steps as the other popups for page 2, with only three rows and
        // mSortTypeByAttention.
        popWindowBg.setVisibility(View.VISIBLE);

        int[] loc = new int[2];
        relationView.getLocationOnScreen(loc);

        View view;
        if (mAttentionPopWindow == null) {
            view = View.inflate(mActivity, R.layout.popupwindow_send_group_sms_select_receive_person_attention, null);
            mAttentionPopWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);

            mAttentionPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            view = mAttentionPopWindow.getContentView();
        }

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ly_attention);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        linearLayoutParams.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);

        linearLayout.setLayoutParams(linearLayoutParams);

        TextView tvHighAttention = (TextView) view.findViewById(R.id.tv_high_attention);
        // The three row views are stored in the order of subAttentionTxt (high, normal, none).
        tvAttentionViews[0] = tvHighAttention;

        TextView tvNormalAttention = (TextView) view.findViewById(R.id.tv_normal_attention);
        tvAttentionViews[1] = tvNormalAttention;

        TextView tvNotAttention = (TextView) view.findViewById(R.id.tv_not_attention);
        tvAttentionViews[2] = tvNotAttention;

        tvHighAttention.setOnClickListener(this);
        tvNormalAttention.setOnClickListener(this);
        tvNotAttention.setOnClickListener(this);

        //消失监听
        mAttentionPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivAttentionTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        //设置当前选中
        int index = SPUtils.getInstance().getInt(KEY_ATTENTION_SAVE_IN_CACHE, 0);
        // Highlights the saved attention row and reloads page 2 before the popup is shown.
        changeSubTagsTextColor(2, index, tvAttentionViews);

        ivAttentionTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        mAttentionPopWindow.showAsDropDown(relationView, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    @Override
    public void onClick(View v) {
        // Tab clicks switch pages and may open popups, row clicks change a sort option, and the
        // last two cases handle select-all and confirm.
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            //--------------------------------------------------------------------------------主标签点击开始---------------------------------------
            case R.id.ly_maintenance_time_down://会员维护
                // Counts taps on this tab and clears the other two counters, so only taps in a row
                // on the same tab open its popup. Example: from a count of 0, the first tap gives
                // 1 and only switches to page 0; the next tap gives 2, opens the popup and resets
                // the count to 1, so every later tap opens it again.
                mClickMaintenanceTimeCount++;
                mClickNotMaintenanceCount = 0;
                mClickAttentionCount = 0;

                vpMemberList.setCurrentItem(0);
                // The page switch happens on every tap, and the popup opens only on the second tap
                // in a row.
                if (mClickMaintenanceTimeCount == 2) {
                    showMaintenanceTimePopWindow(maintenanceTimeDownView);
                    mClickMaintenanceTimeCount = 1;
                }
                break;
            case R.id.ly_no_maintenance://会员未维护
                // Same double-tap rule for page 1: a fresh tap only shows the page, and a repeated
                // tap opens the popup.
                mClickNotMaintenanceCount++;
                mClickMaintenanceTimeCount = 0;
                mClickAttentionCount = 0;

                vpMemberList.setCurrentItem(1);
                if (mClickNotMaintenanceCount == 2) {
                    showNotMaintenancePopWindow(noMaintenanceView);
                    mClickNotMaintenanceCount = 1;
                }
                break;
            case R.id.ly_attention://会员关注度
                // Same double-tap rule for page 2 and its attention popup.
                mClickAttentionCount++;
                mClickMaintenanceTimeCount = 0;
                mClickNotMaintenanceCount = 0;

                vpMemberList.setCurrentItem(2);
                if (mClickAttentionCount == 2) {
                    showAttentionPopWindow(attentionView);
                    mClickAttentionCount = 1;
                }
                break;
            //--------------------------------------------------------------------------------主标签点击完成---------------------------------------
            //------------------------------------------------------维护时间子标签------------------------------------------------
            case R.id.tv_maintenance_time_down://最近维护
                // Each row case sets the tab label and the sort field first, because
                // changeSubTagsTextColor closes the popup and reloads the page using that field.
                tvMaintenanceTimeDown.setText("最近维护");
                mSortTypeByTime = TYPE_SORT_BY_MAINTENANCE_TIME_DOWN;

                changeSubTagsTextColor(0, 0, tvMaintenanceTimeViews);
                // Saves the row position, not the sort type; bindData and the next popup opening
                // read this position back.
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
                break;
            case R.id.tv_maintenance_time_up://最远维护
                tvMaintenanceTimeDown.setText("最远维护");
                mSortTypeByTime = TYPE_SORT_BY_MAINTENANCE_TIME_UP;

                changeSubTagsTextColor(0, 1, tvMaintenanceTimeViews);
                // The position (1) differs from the type it stands for, which here also happens to
                // be 1; the sign-in rows map positions 2 and 3 to types 3 and 4.
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 1);
                break;
            case R.id.tv_sign_in_time_down://最近签到
                tvMaintenanceTimeDown.setText("最近签到");
                mSortTypeByTime = TYPE_SORT_BY_SIGN_IN_TIME_DOWN;

                changeSubTagsTextColor(0, 2, tvMaintenanceTimeViews);
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 2);
                break;
            case R.id.tv_sign_in_time_up://最远签到
                tvMaintenanceTimeDown.setText("最远签到");
                mSortTypeByTime = TYPE_SORT_BY_SIGN_IN_TIME_UP;

                changeSubTagsTextColor(0, 3, tvMaintenanceTimeViews);
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 3);
                break;
            case R.id.tv_add_time_down://最近添加
                tvMaintenanceTimeDown.setText("最近添加");
                mSortTypeByTime = TYPE_SORT_BY_ADD_TIME_DOWN;

                changeSubTagsTextColor(0, 4, tvMaintenanceTimeViews);
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 4);
                break;
            //--------------------------------------------------------------------------------子标签点击完成---------------------------------------
            //------------------------------------------------------未维护会员子标签------------------------------------------------
            case R.id.tv_not_maintenance_in_month://本月未维护
                tvNoMaintenance.setText("本月未维护");
                // The rows of the second tab follow the same steps, but update tvNoMaintenance and
                // mSortTypeByOthers and refresh page 1.
                mSortTypeByOthers = TYPE_SORT_BY_NOT_MAINTENANCE_CURRENT_MONTH;

                changeSubTagsTextColor(1, 0, tvNotMaintenanceViews);
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);
                break;
            case R.id.tv_will_be_due_time://即将到期
                tvNoMaintenance.setText("即将到期");
                // Position 1 stands for type 6 (TYPE_SORT_BY_WILL_DUE_TIME).
                mSortTypeByOthers = TYPE_SORT_BY_WILL_DUE_TIME;

                changeSubTagsTextColor(1, 1, tvNotMaintenanceViews);
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 1);
                break;
            case R.id.tv_latest_birthday://最近生日
                tvNoMaintenance.setText("最近生日");
                mSortTypeByOthers = TYPE_SORT_BY_LATEST_BIRTHDAY;

                changeSubTagsTextColor(1, 2, tvNotMaintenanceViews);
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 2);
                break;
            case R.id.tv_new_add_member://本月新增
                tvNoMaintenance.setText("本月新增");
                mSortTypeByOthers = TYPE_SORT_BY_NEW_ADD_MEMBER;

                changeSubTagsTextColor(1, 3, tvNotMaintenanceViews);
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 3);
                break;
            case R.id.tv_has_due://已过期
                tvNoMaintenance.setText("已过期");
                mSortTypeByOthers = TYPE_SORT_BY_HAS_DUE;

                changeSubTagsTextColor(1, 4, tvNotMaintenanceViews);
                SPUtils.getInstance().putInt(KEY_SELECT_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 4);
                break;
            //--------------------------------------------------------------------------------子标签点击完成---------------------------------------
            //------------------------------------------------------关注度级别子标签------------------------------------------------
            case R.id.tv_high_attention://高关注
                tvAttention.setText("高关注");
                // The attention rows follow the same steps for page 2, with saved positions 0 to 2
                // standing for types 11 to 13.
                mSortTypeByAttention = TYPE_SORT_BY_HIGH_ATTENTION;

                changeSubTagsTextColor(2, 0, tvAttentionViews);
                SPUtils.getInstance().putInt(KEY_ATTENTION_SAVE_IN_CACHE, 0);
                break;
            case R.id.tv_normal_attention://普通
                tvAttention.setText("普通");
                mSortTypeByAttention = TYPE_SORT_BY_NORMAL_ATTENTION;

                changeSubTagsTextColor(2, 1, tvAttentionViews);
                SPUtils.getInstance().putInt(KEY_ATTENTION_SAVE_IN_CACHE, 1);
                break;
            case R.id.tv_not_attention://不维护
                tvAttention.setText("不维护");
                mSortTypeByAttention = TYPE_SORT_BY_NOT_ATTENTION;

                changeSubTagsTextColor(2, 2, tvAttentionViews);
                SPUtils.getInstance().putInt(KEY_ATTENTION_SAVE_IN_CACHE, 2);
                break;
            //--------------------------------------------------------------------------------子标签点击完成---------------------------------------
            case R.id.iv_select_all_person:
                // The icon's selected state is flipped first, and the new state is then used both
                // to ask the fragment for its items and as the flag for updateAll.
                ivAllSelect.setSelected(!ivAllSelect.isSelected());
                // Only the visible page is affected; selections made on other pages stay in
                // mSendGroupSms.
                FragmentMemberList currentFragment = (FragmentMemberList) mAdapter.mFragments[mCurrentIndex];
                if (currentFragment != null) {
                    // updateAll merges this page's members into the shared list, and the fragment
                    // then receives the whole list so it can mark its rows.
                    currentFragment.selectAllItem(updateAll(currentFragment.getAdapterAllItems(ivAllSelect.isSelected()), ivAllSelect.isSelected()));
                }
                break;
            //确认选中
            case R.id.tv_sure_selected_person:
                // Builds the result and closes the screen, or stays open with a message if nothing
                // is selected.
                setResultForSelectedPerson();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the whole box text on each change, so the field always holds the full query.
        mSearchContent = etSearch.getText().toString();
        // When the query is empty, the search view from R.id.ly_search is shown and focus is
        // turned off. Any text hides that view.
        if (TextUtils.isEmpty(mSearchContent)) {
            viewSearch.setVisibility(View.VISIBLE);
            setEtSearchFocus(false);
        } else {
            viewSearch.setVisibility(View.GONE);
        }

        // Only the visible page is filtered here. Other pages get mSearchContent when they are
        // next selected, through refreshPageData in onPageSelected.
        if (mAdapter.mFragments[mCurrentIndex] != null) {
            ((FragmentMemberList) mAdapter.mFragments[mCurrentIndex]).setSearchContent(mSearchContent);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Must be set before anything else, because select-all and search read it to find the
        // visible fragment.
        mCurrentIndex = position;
        // Each case underlines its tab, highlights its label and triangle, and reloads the page
        // with that tab's sort field and the current search text.
        switch (position) {
            case 0:
                showTitleLine(0);
                changeMainTagSortBg(
                        TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR,
                        R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_not_selected);

                if (mAdapter.mFragments[0] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                }
                break;
            case 1:
                showTitleLine(1);
                changeMainTagSortBg(
                        TAG_NORMAL_COLOR, TAG_PRESS_COLOR, TAG_NORMAL_COLOR,
                        R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected);

                if (mAdapter.mFragments[1] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[1]).refreshPageData(mSortTypeByOthers, mSearchContent);
                }
                break;
            case 2:
                showTitleLine(2);
                changeMainTagSortBg(
                        TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, TAG_PRESS_COLOR,
                        R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_selected);

                if (mAdapter.mFragments[2] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[2]).refreshPageData(mSortTypeByAttention, mSearchContent);
                }
                break;
            default:
                break;
        }

        // After any page change, focus leaves the search box and the keyboard is closed. The next
        // press on the box turns focus on again through onTouch.
        setEtSearchFocus(false);
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN does anything; other actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Makes the box focusable again at the start of a press, so the same touch can
                // focus it after setEtSearchFocus(false) turned focus off.
                setEtSearchFocus(true);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false lets the EditText handle the touch itself, so the cursor and keyboard
        // still work.
        return false;
    }

    public List<ItemSendGroupSms> update(ItemMemberShipMaintenance maintenance) {
        // Flips one member in or out of the shared list by vipUserId.
        int roleId = maintenance.vipUserId;
        int index = 0;
        boolean isRemove = false;
        // index counts entries checked before a match; if the loop ends without a match it equals
        // the list size.
        if (!mSendGroupSms.isEmpty()) {
            for (ItemSendGroupSms sms : mSendGroupSms) {
                if (sms.targetId == roleId) {
                    // The remove is followed at once by break, so the loop's iterator never moves
                    // on after the list has changed.
                    mSendGroupSms.remove(sms);
                    isRemove = true;
                    break;
                }
                index++;
            }
        }
        // Both checks are needed. Example: ids [7, 9] and member 9 is removed at index 1, leaving
        // a size of 1, so index equals the size. Only isRemove stops 9 from being added back. For
        // a new id 5 on [7, 9], index ends at 2, equal to the size, so 5 is added.
        if (index == mSendGroupSms.size() && !isRemove) {
            ItemSendGroupSms itemSendGroupSms = new ItemSendGroupSms();
            itemSendGroupSms.targetId = maintenance.vipUserId;
            itemSendGroupSms.targetPhoneNumber = maintenance.userPhone;
            mSendGroupSms.add(itemSendGroupSms);
        }
        // The count label is refreshed after every toggle, and the returned value is the live
        // shared list, not a copy.
        tvSelectedPerson.setText("已选" + mSendGroupSms.size() + "人");
        return mSendGroupSms;
    }

    /**
     * Applies a select-all toggle to every member of the current page. An id already in the list
     * stays when flag is true and is removed when flag is false. When the id is not found, index
     * ends equal to the list size and the member is appended only when flag is true. Ids are compared, so an id already
     * present is never added twice.
     */
    private List<ItemSendGroupSms> updateAll(List<ItemMemberShipMaintenance> items, boolean flag) {
        for (int j = 0; j < items.size(); j++) {
            ItemMemberShipMaintenance maintenance = items.get(j);
            int tmpRoleId = maintenance.vipUserId;
            int index = 0;
            boolean isRemove = false;
            // Each page member is matched by id against the whole shared list, so the cost grows
            // with the page size times the selection size.
            for (ItemSendGroupSms sms : mSendGroupSms) {
                if (sms.targetId == tmpRoleId) {
                    if (!flag) {
                        // Deselecting removes a matching entry, and the break below ends the loop
                        // before the iterator moves on.
                        mSendGroupSms.remove(sms);
                        isRemove = true;
                    }
                    // On a match with flag true nothing is removed and index stays below the size,
                    // so the check below adds nothing.
                    break;
                }
                index++;
            }
            if (flag && index == mSendGroupSms.size() && !isRemove) {
                ItemSendGroupSms itemSendGroupSms = new ItemSendGroupSms();
                itemSendGroupSms.targetId = maintenance.vipUserId;
                itemSendGroupSms.targetPhoneNumber = maintenance.userPhone;
                mSendGroupSms.add(itemSendGroupSms);
            }
        }
        // One label update after the whole batch. The count includes members selected on other
        // pages.
        tvSelectedPerson.setText("已选" + mSendGroupSms.size() + "人");
        return mSendGroupSms;
    }

    public void setResultForSelectedPerson() {
        // With an empty selection the user gets a toast and the screen stays open, so the caller
        // never receives an empty result.
        if (mSendGroupSms.size() == 0) {
            ToastUtils.show("请选择接收人");

            return;
        }

        JSONArray rolesArray = new JSONArray();
        // Phone numbers are joined with a ';' after each one, trailing one included; for example,
        // two numbers a and b give "a;b;".
        StringBuffer mPhoneNumber = new StringBuffer();
        for (ItemSendGroupSms sms : mSendGroupSms) {
            mPhoneNumber.append(sms.targetPhoneNumber).append(";");
            // Ids go into a JSON array in selection order, so [7, 9] is sent as the string
            // "[7,9]".
            rolesArray.put(sms.targetId);
        }

        Intent intent = new Intent();
        // The count, the number string and the id string are stored under separate extra keys that
        // the caller reads back.
        intent.putExtra("intent_phone_number_counts", mSendGroupSms.size());
        intent.putExtra("intent_phone_numbers", mPhoneNumber.toString());
        intent.putExtra("intent_role_id", rolesArray.toString());
        // The result code comes from ActivitySendGroupSms, so that screen can tell this result
        // apart in its result handler.
        setResult(ActivitySendGroupSms.RESULT_CODE_SELECTED_PERSON, intent);
        finish();
    }

    public List<ItemSendGroupSms> getSelectedItems() {
        // Returns the live shared list; changes made by the caller also change what this screen
        // will send back.
        return mSendGroupSms;
    }

    public void updateAllSelectIconStatus(boolean isVisible) {
        // Sets the select-all icon's selected state from outside, without changing the selection
        // list.
        ivAllSelect.setSelected(isVisible);
    }
}
