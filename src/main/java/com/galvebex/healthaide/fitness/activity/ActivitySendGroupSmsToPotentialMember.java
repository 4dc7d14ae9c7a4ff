/*
 * Lets the user pick potential members as group-SMS recipients across three ViewPager pages. Each
 * page is a member-list fragment with its own sort type, chosen from a drop-down popup, and the
 * picks are returned to the caller. Tab taps, page swipes and popup choices all end in
 * refreshPageData on the matching fragment, with that page's sort type and the current search
 * text. The chosen recipients live in one list, mSendGroupSms, which update and updateAll toggle
 * and setResultForSelectedPerson turns into the result intent. Each popup's chosen index is saved
 * in SPUtils under one key per page and read back in bindData and on each popup opening.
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

/**
 * 发送群发短信 选择潜在会员接收人界面
 */
public class ActivitySendGroupSmsToPotentialMember extends BaseActivity implements View.OnClickListener, TextWatcher, ViewPager.OnPageChangeListener, View.OnTouchListener {

    /**
     * Extra key set only by redirectToActivityByCoach; initVariable reads it with a default of
     * false to choose the list entrance type.
     */
    private static final String INTENT_COACH_TO_POTENTIAL_MEMBER = "intent_coach_to_potential_member"; // 从教练页面跳转到 有意向的待维护会员页面

    /**
     * SP key holding the index (0 to 2) into subAttentionTxt and subAttentionTypes for the third
     * page.
     */
    private static final String KEY_POTENTIAL_ATTENTION_SAVE_IN_CACHE = "key_potential_attention_save_in_cache";// 潜在会员 关注
    // 用SP 保存记住用户选中的以哪种方式排序
    private static final String KEY_SELECT_POTENTIAL_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE = "key_select_potential_member_maintenance_time_save_in_cache";
    /**
     * SP key holding index 0 or 1 into subNotMaintenanceTxt and subNotMaintenanceTypes for the
     * second page; like the maintenance-time key above, it is written only in onClick.
     */
    private static final String KEY_SELECT_POTENTIAL_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE = "key_select_potential_member_not_maintenance_save_in_cache";

    /**
     * Sort type values are passed unchanged to FragmentMemberList.refreshPageData; the first page
     * uses 0 or 1, the second 2 or 9, the third 11 to 13.
     */
    private static final int TYPE_SORT_BY_HIGH_ATTENTION = 11;
    private static final int TYPE_SORT_BY_NORMAL_ATTENTION = 12;
    private static final int TYPE_SORT_BY_NOT_ATTENTION = 13;
    private static final int TYPE_SORT_BY_RECENTLY_MAINTENANCE = 0;
    private static final int TYPE_SORT_BY_FARTHEST_MAINTENANCE = 1;
    private static final int TYPE_SORT_BY_UN_MAINTENANCE = 2;
    private static final int TYPE_SORT_BY_NEW_ADD_MEMBER = 9;

    /**
     * Text colors for the top tab labels: changeMainTagSortBg gives the active page's label
     * TAG_PRESS_COLOR and the other two TAG_NORMAL_COLOR.
     */
    private static final int TAG_NORMAL_COLOR = Color.parseColor("#808080");
    private static final int TAG_PRESS_COLOR = Color.parseColor("#1182ff");

    /**
     * Created in initVariable and used only to post the delayed first refresh in bindData.
     */
    private Handler mHandler;
    private TextView tvTitle, tvMaintenanceTimeDown, tvNoMaintenance, tvAttention;
    private ViewPager vpMemberList;
    private View viewSearch, popWindowBg, maintenanceTimeDownView, noMaintenanceView, attentionView;
    private EditText etSearch;
    private InputMethodManager inputManager;//键盘管理
    private ImageView ivMaintenanceTriangle, ivNotMaintenanceTriangle, ivAttentionTriangle,
            ivAllSelect;//导航头部的向下倒三角形
    private Activity mActivity;
    /**
     * Starts as an empty string rather than null, so refreshPageData and setSearchContent always
     * receive a string.
     */
    private String mSearchContent = "";
    /**
     * Shared selection list; update and updateAll change it and return this same instance, and
     * getSelectedItems exposes it too.
     */
    private List<ItemSendGroupSms> mSendGroupSms;//保存选择的会员
    // 导航栏按钮的点击次数，第一页默认已选中，所以维护时间从1开始
    private int mClickMaintenanceTimeCount = 1, mClickNotMaintenanceCount, mClickAttentionCount;
    /**
     * The txt and types arrays are parallel: the index saved in SP picks both the tab label and
     * the sort type. For example, index 1 of the first pair gives "最远维护" and
     * TYPE_SORT_BY_FARTHEST_MAINTENANCE.
     */
    private String[] subMaintenanceTxt = {"最近维护", "最远维护"},//次导航栏目的最近维护，最远维护
            subNotMaintenanceTxt = {"本月未维护", "本月新增"},//次导航栏目的本月未维护，本月新增
            subAttentionTxt = {"高关注", "普通", "不维护"};//次导航栏目的高关注，普通，不维护
    private int[] subMaintenanceTypes = {TYPE_SORT_BY_RECENTLY_MAINTENANCE, TYPE_SORT_BY_FARTHEST_MAINTENANCE},
            subNotMaintenanceTypes = {TYPE_SORT_BY_UN_MAINTENANCE, TYPE_SORT_BY_NEW_ADD_MEMBER},
            subAttentionTypes = {TYPE_SORT_BY_HIGH_ATTENTION, TYPE_SORT_BY_NORMAL_ATTENTION, TYPE_SORT_BY_NOT_ATTENTION};
    private AdapterSendGroupSmsToSelectPerson mAdapter;
    /**
     * Each popup is built on its first opening and reused after that, and stays null until then.
     * changeSubTagsTextColor dismisses the popup for its position, so it must only run once that
     * popup exists.
     */
    private PopupWindow mMaintenanceTimePopWindow, mNotMaintenancePopWindow, mAttentionPopWindow;
    /**
     * Current sort type for pages 0, 1 and 2; set from SP in bindData and changed by popup option
     * clicks in onClick.
     */
    private int mSortTypeByTime, mSortTypeByOthers, mSortTypeByAttention;
    //导航栏的三个线
    private ImageView[] ivTitleLines;
    private TextView tvSure,//确认选择
            tvSelectedPerson;//已选人数
    /**
     * Filled with the popup's option views each time that popup opens; initVariable sizes them 2,
     * 2 and 3 to match the options.
     */
    private TextView[] tvMaintenanceTimeViews, tvNotMaintenanceViews, tvAttentionViews;
    private FragmentManager mFragmentManager;
    /**
     * Updated in onPageSelected; decides which fragment receives the search text and the
     * select-all action.
     */
    public int mCurrentIndex;//滑动时候记录Viewpager的位置

    private boolean isCoachToPotentialMember; // 从教练会员页面 跳转到存在购买意向会员 通讯录界面

    /**
     * The context must be an Activity because it is cast to start for a result; no coach extra is
     * set, so the plain potential entrance is used.
     */
    public static void redirectToActivity(Context context, int requestCode) {
        Intent intent = new Intent(context, ActivitySendGroupSmsToPotentialMember.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Same as redirectToActivity but marks the intent, so initVariable picks
     * FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL.
     */
    public static void redirectToActivityByCoach(Activity context, int requestCode) {
        Intent intent = new Intent(context, ActivitySendGroupSmsToPotentialMember.class);
        intent.putExtra(INTENT_COACH_TO_POTENTIAL_MEMBER, true);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_group_sms_to_select_person);

        // The order matters: initVariable creates the adapter and the view arrays that initView
        // fills, initListener needs those views, and bindData needs all of them.
        initVariable();

        initView();

        initListener();

        bindData();
    }

    private void initVariable() {
        mHandler = new Handler();
        mActivity = this;
        mSendGroupSms = new ArrayList<>();
        mFragmentManager = getSupportFragmentManager();
        // A missing extra yields false, which selects the plain potential-member entrance.
        isCoachToPotentialMember = getIntent()
                .getBooleanExtra(INTENT_COACH_TO_POTENTIAL_MEMBER, false);
        // 列表入口类型
        int entranceSign = isCoachToPotentialMember ? FragmentMemberList.TYPE_PAGE_COACH_TO_POTENTIAL : FragmentMemberList.TYPE_PAGE_POTENTIAL;
        // The adapter exposes an mFragments array; every access below null-checks the slot because
        // a page's fragment may not exist yet.
        mAdapter = new AdapterSendGroupSmsToSelectPerson(mFragmentManager, entranceSign);
        tvMaintenanceTimeViews = new TextView[2];
        tvNotMaintenanceViews = new TextView[2];
        tvAttentionViews = new TextView[3];
        ivTitleLines = new ImageView[3];
        // Cached for hideKeyboard.
        inputManager = ((InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        vpMemberList = (ViewPager) findViewById(R.id.vp_member_maintenance);//viewpage
        maintenanceTimeDownView = findViewById(R.id.ly_maintenance_time_down);//次导航栏最近维护排序
        attentionView = findViewById(R.id.ly_attention);//次导航栏关注排序
        noMaintenanceView = findViewById(R.id.ly_no_maintenance);//次导航栏本月排序
        ivMaintenanceTriangle = ((ImageView) findViewById(R.id.iv_maintenance_time_down));//次导航栏最近维护排序图标
        ivNotMaintenanceTriangle = ((ImageView) findViewById(R.id.iv_not_maintenance_time_down));//次导航栏本月排序图标
        ivAttentionTriangle = ((ImageView) findViewById(R.id.iv_attention_tag));//次导航栏关注排序图标
        ivAllSelect = ((ImageView) findViewById(R.id.iv_select_all_person));
        tvSelectedPerson = ((TextView) findViewById(R.id.tv_selected_number_of_person));//选择人数
        tvSure = ((TextView) findViewById(R.id.tv_sure_selected_person));//确认选择
        tvMaintenanceTimeDown = ((TextView) findViewById(R.id.tv_maintenance_time_down));//次导航栏最近维护排序
        tvNoMaintenance = ((TextView) findViewById(R.id.tv_no_maintenance));//次导航栏本月排序
        tvAttention = ((TextView) findViewById(R.id.tv_attention));//次导航栏关注排序
        etSearch = ((EditText) findViewById(R.id.et_search));
        viewSearch = findViewById(R.id.ly_search);//搜索内容为空时显示的提示
        popWindowBg = findViewById(R.id.ry_all_view_bg);//弹窗显示时的背景
        ivTitleLines[0] = ((ImageView) findViewById(R.id.iv_maintenance_line));//首导航栏下面的显示线1
        ivTitleLines[1] = ((ImageView) findViewById(R.id.iv_not_maintenance_line));//首导航栏下面的显示线2
        ivTitleLines[2] = ((ImageView) findViewById(R.id.iv_attention_line));//首导航栏下面的显示线3
    }

    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        maintenanceTimeDownView.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        noMaintenanceView.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
        etSearch.setOnTouchListener(this);
        vpMemberList.addOnPageChangeListener(this);
        ivAllSelect.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    private void bindData() {
        tvTitle.setText("选择接收人");
        vpMemberList.setAdapter(mAdapter);
        // A limit of 3 keeps up to three pages on each side of the current one, so fragments
        // already held in mFragments are kept when switching among the three tabs.
        vpMemberList.setOffscreenPageLimit(3);
        // 显示数据
        // 最近维护 还是 最远维护

        int position = SPUtils.getInstance()
                .getInt(KEY_SELECT_POTENTIAL_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
        // The stored index must fit the array: 0 or 1 here and for the second page, 0 to 2 for the
        // third. onClick only ever writes those values, and a missing key gives 0.
        tvMaintenanceTimeDown.setText(subMaintenanceTxt[position]);
        mSortTypeByTime = subMaintenanceTypes[position];
        // 本月未维护 还是 本月新增
        int position2 = SPUtils.getInstance()
                .getInt(KEY_SELECT_POTENTIAL_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);
        tvNoMaintenance.setText(subNotMaintenanceTxt[position2]);
        mSortTypeByOthers = subNotMaintenanceTypes[position2];
        // 高关注
        int position3 = SPUtils.getInstance()
                .getInt(KEY_POTENTIAL_ATTENTION_SAVE_IN_CACHE, 0);
        tvAttention.setText(subAttentionTxt[position3]);
        mSortTypeByAttention = subAttentionTypes[position3];
        //默认第一页显示
        vpMemberList.setCurrentItem(0);
        // 导航栏的三个线
        showTitleLine(0);
        // 导航栏的三个按钮颜色变化和图标变化
        changeMainTagSortBg(TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_selected,
                R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_not_selected);
        // 延迟执行
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load is posted 500 ms later instead of running at once; if slot 0 is
                // still empty at that time, this call loads nothing.
                if (mAdapter.mFragments[0] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                }
            }
        }, 500);
    }

    //设置编辑框能否响应手势
    private void setEtSearchFocus(boolean isFocus) {
        // Turning both flags off drops focus from the search box; onTouch turns them back on at
        // the next press.
        etSearch.setFocusable(isFocus);
        etSearch.setFocusableInTouchMode(isFocus);
    }

    //隐藏键盘
    public void hideKeyboard() {
        // Skips the call when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN. Hiding
        // also needs a focused view, because it uses that view's window token.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mActivity.getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Shows the indicator line under the tab at position and hides the others with INVISIBLE, so
     * the tab row keeps its layout.
     */
    private void showTitleLine(int position) {
        for (int i = 0; i < ivTitleLines.length; i++) {
            ivTitleLines[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Colors the three tab labels and sets their arrow icons in one call; callers pass the pressed
     * color and the selected icon only for the active page.
     */
    private void changeMainTagSortBg(int tvMaintenanceColor, int tvNoMaintenanceColor,
                                     int tvAttentionColor, int ivMaintenance, int ivNotMaintenance, int ivAttention) {
        tvMaintenanceTimeDown.setTextColor(tvMaintenanceColor);
        tvNoMaintenance.setTextColor(tvNoMaintenanceColor);
        tvAttention.setTextColor(tvAttentionColor);
        ivMaintenanceTriangle.setImageResource(ivMaintenance);
        ivNotMaintenanceTriangle.setImageResource(ivNotMaintenance);
        ivAttentionTriangle.setImageResource(ivAttention);
    }
    // 改变 点击 pop 显示内容的颜色变化 下面对应界面刷新数据
    private void changeSubTagsTextColor(int position, int value, TextView[] tvs) {
        // value is the option index to highlight: that option gets the press color and the rest
        // get the normal color.
        for (int i = 0; i < tvs.length; i++) {
            if (i == value) {
                tvs[i].setTextColor(getResources().getColor(R.color.item_txt_press_color));
            } else {
                tvs[i].setTextColor(getResources().getColor(R.color.item_txt_normal_color));
            }
        }
        // position picks the page: its popup is dismissed, and its fragment, if present, reloads
        // with that page's current sort type and search text.
        switch (position) {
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
            case 2:
                mAttentionPopWindow.dismiss();
                if (mAdapter.mFragments[2] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[2]).refreshPageData(mSortTypeByAttention, mSearchContent);
                }
                break;
        }
    }

    /**
     * Every show method follows the same steps: dim the background, build or reuse the popup, size
     * it, bind option views and listeners, highlight the saved option, switch the arrow icon, then
     * show it below the tab offset by 5 dp each way.
     */
    private void showMaintenanceTimePopWindow(View view) {
        popWindowBg.setVisibility(View.VISIBLE);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        View contentView;
        if (mMaintenanceTimePopWindow == null) {
            contentView = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_time_sort, null);
            mMaintenanceTimePopWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mMaintenanceTimePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            contentView = mMaintenanceTimePopWindow.getContentView();
        }
        LinearLayout lyMemberMaintenanceTime = (LinearLayout) contentView.findViewById(R.id.ly_maintenance_pop);
        LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) lyMemberMaintenanceTime.getLayoutParams();
        // The width is a third of the screen minus 10 dp. For example, with a 1080 px wide screen
        // and dip2px returning 30 for 10 dp, the popup is 360 - 30 = 330 px wide.
        params6.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);
        lyMemberMaintenanceTime.setLayoutParams(params6);
        // The shared maintenance layout is reused with only two options visible; the second is
        // relabelled "最远维护", and its id tv_add_time_down is handled in onClick.
        tvMaintenanceTimeViews[0] = ((TextView) contentView.findViewById(R.id.tv_maintenance_time_down));
        ((TextView) contentView.findViewById(R.id.tv_maintenance_time_up)).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(R.id.tv_sign_in_time_down)).setVisibility(View.GONE);//签到
        ((TextView) contentView.findViewById(R.id.tv_sign_in_time_up)).setVisibility(View.GONE);
        tvMaintenanceTimeViews[1] = ((TextView) contentView.findViewById(R.id.tv_add_time_down));
        tvMaintenanceTimeViews[1].setText("最远维护");
        tvMaintenanceTimeViews[0].setOnClickListener(this);//最近维护
        tvMaintenanceTimeViews[1].setOnClickListener(this);//最远维护
        // Runs on every dismissal, from an option click or a tap outside the focusable popup. It
        // hides the dim background and restores the selected arrow icon.
        mMaintenanceTimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        // changeSubTagsTextColor runs before showAsDropDown, so its dismiss step runs while the
        // popup is not yet shown, and the page is also refreshed each time the popup opens.
        int tempValue = SPUtils.getInstance()
                .getInt(KEY_SELECT_POTENTIAL_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
        changeSubTagsTextColor(0, tempValue, tvMaintenanceTimeViews);
        ivMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        mMaintenanceTimePopWindow.showAsDropDown(view, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    /**
     * Same steps as the maintenance popup, for the second page, using a layout whose three other
     * options are hidden.
     */
    private void showNotMaintenancePopWindow(View view) {
        popWindowBg.setVisibility(View.VISIBLE);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        View contentView;
        if (mNotMaintenancePopWindow == null) {
            contentView = View.inflate(mActivity, R.layout.popupwindow_member_maintenance_not_maintenance_sort, null);
            mNotMaintenancePopWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mNotMaintenancePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            contentView = mNotMaintenancePopWindow.getContentView();
        }
        LinearLayout lyMemberMaintenanceTime = (LinearLayout) contentView.findViewById(R.id.ly_not_maintenance_pop_all);
        LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) lyMemberMaintenanceTime.getLayoutParams();
        params6.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);
        lyMemberMaintenanceTime.setLayoutParams(params6);

        tvNotMaintenanceViews[0] = ((TextView) contentView.findViewById(R.id.tv_not_maintenance_in_month));
        tvNotMaintenanceViews[1] = ((TextView) contentView.findViewById(R.id.tv_new_add_member));
        ((TextView) contentView.findViewById(R.id.tv_has_due)).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(R.id.tv_will_be_due_time)).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(R.id.tv_latest_birthday)).setVisibility(View.GONE);

        tvNotMaintenanceViews[0].setOnClickListener(this);//本月未维护
        tvNotMaintenanceViews[1].setOnClickListener(this);//本月新增
        mNotMaintenancePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        int tempValue = SPUtils.getInstance()
                .getInt(KEY_SELECT_POTENTIAL_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);
        changeSubTagsTextColor(1, tempValue, tvNotMaintenanceViews);
        ivNotMaintenanceTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        mNotMaintenancePopWindow.showAsDropDown(view, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    /**
     * Same steps for the third page with three options, each mapped in onClick to an attention
     * sort type.
     */
    private void showAttentionPopWindow(View view) {
        popWindowBg.setVisibility(View.VISIBLE);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        View contentView;
        if (mAttentionPopWindow == null) {
            contentView = View.inflate(mActivity, R.layout.popupwindow_send_group_sms_select_receive_person_attention, null);
            mAttentionPopWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mAttentionPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            contentView = mAttentionPopWindow.getContentView();
        }
        LinearLayout lyMemberAttention = (LinearLayout) contentView.findViewById(R.id.ly_attention);
        LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) lyMemberAttention.getLayoutParams();
        params6.width = ScreenUtils.getScreenWidth(mActivity) / 3 - ScreenUtils.dip2px(mActivity, 10);
        lyMemberAttention.setLayoutParams(params6);
        tvAttentionViews[0] = ((TextView) contentView.findViewById(R.id.tv_high_attention));
        tvAttentionViews[1] = ((TextView) contentView.findViewById(R.id.tv_normal_attention));
        tvAttentionViews[2] = ((TextView) contentView.findViewById(R.id.tv_not_attention));
        tvAttentionViews[0].setOnClickListener(this);//高关注
        tvAttentionViews[1].setOnClickListener(this);//普通
        tvAttentionViews[2].setOnClickListener(this);//不维护
        mAttentionPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowBg.setVisibility(View.GONE);
                ivAttentionTriangle.setImageResource(R.drawable.ic_maintenance_selected);
            }
        });
        int tempValue = SPUtils.getInstance()
                .getInt(KEY_POTENTIAL_ATTENTION_SAVE_IN_CACHE, 0);
        changeSubTagsTextColor(2, tempValue, tvAttentionViews);
        ivAttentionTriangle.setImageResource(R.drawable.ic_maintenance_expand_pop);
        mAttentionPopWindow.showAsDropDown(view, ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
    }

    /**
     * TextWatch
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Reads from etSearch rather than the Editable argument; an empty result shows the hint
        // view and drops focus from the box.
        mSearchContent = etSearch.getText().toString();//搜索内容
        if (TextUtils.isEmpty(mSearchContent)) {
            viewSearch.setVisibility(View.VISIBLE);
            setEtSearchFocus(false);
        } else {
            viewSearch.setVisibility(View.GONE);
        }
        // Only the current page's fragment receives the new text here; the other pages get
        // mSearchContent through refreshPageData when they are selected or their sort changes.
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

    /**
     * ViewPager.OnPageChangeListener
     *
     * @param position viewpager的position
     */
    @Override
    public void onPageSelected(int position) {
        // Stored first because afterTextChanged and select-all read it to find the current
        // fragment.
        mCurrentIndex = position;
        // Each case highlights its tab and reloads that page with its own sort type, so a page
        // shows the latest search text once it is selected.
        switch (position) {
            case 0:
                showTitleLine(0);
                changeMainTagSortBg(TAG_PRESS_COLOR, TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_selected,
                        R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_not_selected);
                if (mAdapter.mFragments[0] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[0]).refreshPageData(mSortTypeByTime, mSearchContent);
                }
                break;
            case 1:
                showTitleLine(1);
                changeMainTagSortBg(TAG_NORMAL_COLOR, TAG_PRESS_COLOR, TAG_NORMAL_COLOR, R.drawable.ic_maintenance_not_selected,
                        R.drawable.ic_maintenance_selected, R.drawable.ic_maintenance_not_selected);
                if (mAdapter.mFragments[1] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[1]).refreshPageData(mSortTypeByOthers, mSearchContent);
                }
                break;
            case 2:
                showTitleLine(2);
                changeMainTagSortBg(TAG_NORMAL_COLOR, TAG_NORMAL_COLOR, TAG_PRESS_COLOR, R.drawable.ic_maintenance_not_selected,
                        R.drawable.ic_maintenance_not_selected, R.drawable.ic_maintenance_selected);
                if (mAdapter.mFragments[2] != null) {
                    ((FragmentMemberList) mAdapter.mFragments[2]).refreshPageData(mSortTypeByAttention, mSearchContent);
                }
                break;
        }
        // Every page change drops search focus and hides the keyboard.
        setEtSearchFocus(false);
        hideKeyboard();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Popup option clicks set the tab label and sort type, then highlight and refresh
            // through changeSubTagsTextColor. They then save the option index to SP for bindData
            // and the next popup opening.
            case R.id.tv_maintenance_time_down://最近维护
                tvMaintenanceTimeDown.setText("最近维护");
                mSortTypeByTime = TYPE_SORT_BY_RECENTLY_MAINTENANCE;
                changeSubTagsTextColor(0, 0, tvMaintenanceTimeViews);
                SPUtils.getInstance()
                        .putInt(KEY_SELECT_POTENTIAL_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 0);
                break;
            case R.id.tv_add_time_down:
                tvMaintenanceTimeDown.setText("最远维护");
                mSortTypeByTime = TYPE_SORT_BY_FARTHEST_MAINTENANCE;
                changeSubTagsTextColor(0, 1, tvMaintenanceTimeViews);
                SPUtils.getInstance()
                        .putInt(KEY_SELECT_POTENTIAL_MEMBER_MAINTENANCE_TIME_SAVE_IN_CACHE, 1);
                break;
            case R.id.tv_not_maintenance_in_month://本月未维护
                tvNoMaintenance.setText("本月未维护");
                mSortTypeByOthers = TYPE_SORT_BY_UN_MAINTENANCE;
                changeSubTagsTextColor(1, 0, tvNotMaintenanceViews);
                SPUtils.getInstance()
                        .putInt(KEY_SELECT_POTENTIAL_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 0);
                break;
            case R.id.tv_new_add_member://本月新增
                tvNoMaintenance.setText("本月新增");
                mSortTypeByOthers = TYPE_SORT_BY_NEW_ADD_MEMBER;
                changeSubTagsTextColor(1, 1, tvNotMaintenanceViews);
                SPUtils.getInstance()
                        .putInt(KEY_SELECT_POTENTIAL_MEMBER_NOT_MAINTENANCE_SAVE_IN_CACHE, 1);
                break;
            case R.id.tv_high_attention://高关注
                tvAttention.setText("高关注");
                mSortTypeByAttention = TYPE_SORT_BY_HIGH_ATTENTION;
                changeSubTagsTextColor(2, 0, tvAttentionViews);
                SPUtils.getInstance()
                        .putInt(KEY_POTENTIAL_ATTENTION_SAVE_IN_CACHE, 0);
                break;
            case R.id.tv_normal_attention://普通
                tvAttention.setText("普通");
                mSortTypeByAttention = TYPE_SORT_BY_NORMAL_ATTENTION;
                changeSubTagsTextColor(2, 1, tvAttentionViews);
                SPUtils.getInstance()
                        .putInt(KEY_POTENTIAL_ATTENTION_SAVE_IN_CACHE, 1);
                break;
            case R.id.tv_not_attention:
                tvAttention.setText("不维护");
                mSortTypeByAttention = TYPE_SORT_BY_NOT_ATTENTION;
                changeSubTagsTextColor(2, 2, tvAttentionViews);
                SPUtils.getInstance()
                        .putInt(KEY_POTENTIAL_ATTENTION_SAVE_IN_CACHE, 2);
                break;
            // The tapped tab's counter goes up and the other two reset to 0, so a first tap only
            // switches pages and a second tap in a row opens the popup. The first page's counter
            // starts at 1, so one tap there gives 2 and opens it. After a tap on another tab it is
            // 0, so two taps are needed. Once the popup opens, the counter returns to 1, so each
            // further tap opens it again.
            case R.id.ly_maintenance_time_down:
                mClickMaintenanceTimeCount++;//获取到用户点击了最近维护的次数
                mClickNotMaintenanceCount = 0;
                mClickAttentionCount = 0;
                vpMemberList.setCurrentItem(0);
                //第二次点击时 去显示下级导航栏的选项
                if (mClickMaintenanceTimeCount == 2) {
                    showMaintenanceTimePopWindow(maintenanceTimeDownView);
                    mClickMaintenanceTimeCount = 1;
                }
                break;
            case R.id.ly_no_maintenance:
                mClickNotMaintenanceCount++;
                mClickMaintenanceTimeCount = 0;
                mClickAttentionCount = 0;
                vpMemberList.setCurrentItem(1);
                if (mClickNotMaintenanceCount == 2) {
                    showNotMaintenancePopWindow(noMaintenanceView);
                    mClickNotMaintenanceCount = 1;
                }
                break;
            case R.id.ly_attention:
                mClickAttentionCount++;
                mClickMaintenanceTimeCount = 0;
                mClickNotMaintenanceCount = 0;
                vpMemberList.setCurrentItem(2);
                if (mClickAttentionCount == 2) {
                    showAttentionPopWindow(attentionView);
                    mClickAttentionCount = 1;
                }
                break;
            case R.id.iv_select_all_person:
                // Flips the icon's selected state first. The new state then decides both which
                // items the current fragment returns and whether updateAll adds or removes them,
                // and the merged list goes back to that fragment.
                ivAllSelect.setSelected(!ivAllSelect.isSelected());
                // Casting an empty slot yields null, so the check below still covers a page not
                // yet created.
                FragmentMemberList tempFragment = ((FragmentMemberList) mAdapter.mFragments[mCurrentIndex]);
                if (tempFragment != null) {
                    tempFragment.selectAllItem(
                            updateAll(
                                    tempFragment.getAdapterAllItems(ivAllSelect.isSelected()),
                                    ivAllSelect.isSelected()
                            )
                    );
                }
                break;
            case R.id.tv_sure_selected_person://返回数据，上级界面更新数据
                // With an empty selection this only shows a toast and stays open; otherwise it
                // sets the result and finishes.
                setResultForSelectedPerson();
                break;
            case R.id.lay_title_back:
                // Finishes without setting a result.
                finish();
                break;
        }
    }

    /**
     * OnTouchListener
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN re-enables focus. Returning false lets the EditText handle the touch
        // itself, so it can take focus and open the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setEtSearchFocus(true);
        }
        return false;
    }

    /**
     * Toggles one member: a selected item whose targetId equals the member's potentialUserId is
     * removed; otherwise a new item with that id and userPhone is appended. count reaches the list
     * size only when the loop ends without a match. Example: with selected ids [5, 7], passing 7
     * removes it at count 1, leaving [5]; passing 9 ends with count 2, equal to size 2, and
     * appends 9.
     */
    public List<ItemSendGroupSms> update(ItemMemberShipMaintenance itemMemberShipMaintenance) {
        boolean hasSingleElement = false;
        int count = 0;
        int itemMaintenanceId = itemMemberShipMaintenance.potentialUserId;
        for (ItemSendGroupSms iSend : mSendGroupSms) {
            if (iSend.targetId == itemMaintenanceId) {
                // The removal inside the for-each is followed at once by break, so iteration never
                // continues over the changed list.
                mSendGroupSms.remove(iSend);
                hasSingleElement = true;
                break;
            }
            count++;
        }
        if (count == mSendGroupSms.size() && !hasSingleElement) {
            ItemSendGroupSms itemSend = new ItemSendGroupSms();
            itemSend.targetId = itemMemberShipMaintenance.potentialUserId;
            itemSend.targetPhoneNumber = itemMemberShipMaintenance.userPhone;
            mSendGroupSms.add(itemSend);
        }
        tvSelectedPerson.setText("已选" + mSendGroupSms.size() + "人");
        return mSendGroupSms;
    }

    /**
     * Applies a batch: with bool true, each member not yet selected is appended; with false, each
     * selected member is removed; unmatched members are left alone. Example: selected [5], list
     * [5, 6], true: 5 matches at count 0 so nothing is added, and 6 ends with count 1, equal to
     * size 1, and is appended, giving [5, 6]. With false, 5 is removed and 6 is skipped. An id
     * repeated in the list is added once, since its second copy matches the first.
     */
    private List<ItemSendGroupSms> updateAll(
            List<ItemMemberShipMaintenance> list, boolean bool) {
        boolean hasSingleElement;
        int count;
        for (int i = 0; i < list.size(); i++) {
            // Reset for each member so one member's result does not carry over to the next.
            hasSingleElement = false;
            count = 0;
            ItemMemberShipMaintenance itemMemberShipMaintenance = list.get(i);
            int itemMaintenanceId = itemMemberShipMaintenance.potentialUserId;
            for (ItemSendGroupSms iSend : mSendGroupSms) {
                if (iSend.targetId == itemMaintenanceId) {
                    // Only removals happen here, again followed by break; a match with bool true
                    // leaves the item in place.
                    if (!bool) {
                        mSendGroupSms.remove(iSend);
                        hasSingleElement = true;
                    }
                    break;
                }
                count++;
            }
            // count equals the size only when no selected item matched this member.
            if (bool && count == mSendGroupSms.size() && !hasSingleElement) {
                ItemSendGroupSms itemSend = new ItemSendGroupSms();
                itemSend.targetId = itemMemberShipMaintenance.potentialUserId;
                itemSend.targetPhoneNumber = itemMemberShipMaintenance.userPhone;
                mSendGroupSms.add(itemSend);
            }
        }
        // Shows the selected count after the whole batch.
        tvSelectedPerson.setText("已选" + mSendGroupSms.size() + "人");
        return mSendGroupSms;
    }

    /**
     * Builds the result from the selection in list order. Phone numbers are joined with a ";"
     * after each, so two entries give "a;b;". The target ids go out as a JSON array string,
     * together with the count, under result code ActivitySendGroupSms.RESULT_CODE_SELECTED_PERSON.
     */
    public void setResultForSelectedPerson() {
        if (mSendGroupSms.size() == 0) {
            ToastUtils.show("请选择接收人");
            return;
        }
        JSONArray roldIds = new JSONArray();
        StringBuffer mPhoneNumber = new StringBuffer();
        for (ItemSendGroupSms iSend : mSendGroupSms) {
            mPhoneNumber.append(iSend.targetPhoneNumber);
            mPhoneNumber.append(";");
            roldIds.put(iSend.targetId);
        }
        Intent mIntent = new Intent();
        mIntent.putExtra("intent_phone_number_counts", mSendGroupSms.size());
        mIntent.putExtra("intent_phone_numbers", mPhoneNumber.toString());
        mIntent.putExtra("intent_role_id", roldIds.toString());
        setResult(ActivitySendGroupSms.RESULT_CODE_SELECTED_PERSON, mIntent);
        finish();
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes and their own changes
     * affect this screen.
     */
    public List<ItemSendGroupSms> getSelectedItems() {
        return mSendGroupSms;
    }

    /**
     * Sets only the select-all icon state; the selection list is unchanged.
     */
    public void updateAllSelectIconStatus(boolean selected) {
        ivAllSelect.setSelected(selected);
    }
}
