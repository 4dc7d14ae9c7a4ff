/*
 * Shows either the member-maintenance screen or the potential-customer screen, depending on the
 * PAGE_TYPE extra: 0 selects members and any other value selects potential customers. Three header
 * tabs and a ViewPager are kept in step by setSelectIndex, which also decides whether the floating
 * add button shows. The menu icon opens one of two lazily built popups that inflate the same
 * layout. The single onClick handler routes taps from the header, the add button and both popups,
 * using mPageType to tell apart rows that share an id. Every onStart refetches the to-do and
 * appointment counts, cancelling any earlier request with the same Volley tag.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.galvebex.healthaide.fitness.adapter.MemberPagerAdapter;
import com.galvebex.healthaide.fitness.fragment.FragmentMemberList;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.HashMap;

/**
 * 潜在客户/会员维护页
 */
public class ActivityPotential extends BaseActivity implements View.OnClickListener{

    /**
     * Request code passed when the add-potential-member page is launched, from both the add button
     * and the popup menu.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10;
    /**
     * Tag for the count request, so that getCountFromServer can cancel an earlier request that is
     * still in flight before it sends a new one.
     */
    private static final String VOLLEY_TAG_COUNT = "volley_tag_count";

    LinearLayout lyTitleMore;
    LinearLayout layHeader;
    /**
     * Each of the three header tabs is a clickable layout, an underline view and a label; tab 0, 1
     * and 2 map to pager pages 0, 1 and 2.
     */
    RelativeLayout layHeaderItem1;
    View vHeaderItem1;
    TextView tvHeaderItem1;
    RelativeLayout layHeaderItem2;
    View vHeaderItem2;
    TextView tvHeaderItem2;
    RelativeLayout layHeaderItem3;
    View vHeaderItem3;
    TextView tvHeaderItem3;
    ViewPager vpMember;
    ImageView ivAdd;
    /**
     * Badges for today's to-do and appointment counts; they are set to INVISIBLE rather than GONE,
     * so they keep their layout space when hidden.
     */
    TextView tvTodoCount;
    TextView tvAppointmentCount;

    private Activity mActivity;
    private ImageView ivMenu;
    /**
     * Menu popup for the potential-customer page; it is created on first use and its content view
     * is reused on later openings.
     */
    private PopupWindow mMenuPopWindow;
    private LinearLayout lyAddPotentialMember;
    private LinearLayout lyImportPotential;
    private LinearLayout lySendGroupSms;
    private LinearLayout lySendGroupSmsRecord;
    private LinearLayout lyAddComeStore;
    private LinearLayout lyPotentialMemberPool;
    /**
     * Background view that is shown while either popup is open and hidden again from the popup's
     * dismiss listener.
     */
    private View switchMenuViewBg;
    private RequestQueue mQueue;
    TextView tvTitle;

    private LinearLayout lyAddMember;
    private LinearLayout lyMemberSendGroupSms;
    private LinearLayout lyGroupSmsRecord;
    /**
     * Separate menu popup for the member page, built from the same layout as mMenuPopWindow but
     * with only three rows given labels and listeners.
     */
    private PopupWindow mMemberMenuPopWindow;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context. Both
     * extras are read back in initVariable, where a missing value defaults to 0 (the member page).
     */
    public static void redirectToActivity(Context packageContext, int pageType, int membershipId) {
        Intent intent = new Intent(packageContext, ActivityPotential.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PAGE_TYPE",pageType);
        intent.putExtra("MEMBERSHIP_ID",membershipId);
        packageContext.startActivity(intent);
    }
    /**
     * 0为会员所页面，1为潜在客户页面
     */
    private int mPageType;
    /**
     * 会籍id
     */
    private int mMemberShipId;
    MemberPagerAdapter mPagerAdapter;

    RelativeLayout layTitleBack;

    /**
     * Index of the current tab (0 to 2), kept by setSelectIndex and read by the add button to
     * choose which page to open.
     */
    private int selectIndex;
    private InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_potential);
        // The order matters: initVariable sets mActivity and the adapter, which bindData needs;
        // initView finds the views that initListener and bindData dereference; so each step would
        // throw if run before the one it depends on.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, for example after returning from an add
        // or SMS page, so the badges reflect the latest server counts.
        getCountFromServer();
    }

    /**
     * 初始化其他参数变量
     */
    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // The page type is fixed for the activity's lifetime; onClick, setSelectIndex and the
        // count request all branch on it.
        mPageType = getIntent().getIntExtra("PAGE_TYPE", 0);
        mMemberShipId = getIntent().getIntExtra("MEMBERSHIP_ID", 0);
        // The adapter receives true for the potential-customer page and false for the member page.
        mPagerAdapter = new MemberPagerAdapter(getSupportFragmentManager(),(mPageType != 0));
        inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void initView() {
        layTitleBack = (RelativeLayout) findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lyTitleMore = (LinearLayout) findViewById(R.id.ly_title_more);
        layHeader = (LinearLayout) findViewById(R.id.lay_header);
        layHeaderItem1 = (RelativeLayout) findViewById(R.id.lay_header_item1);
        vHeaderItem1 = findViewById(R.id.v_header_item1);
        tvHeaderItem1 = (TextView) findViewById(R.id.tv_header_item1);
        layHeaderItem2 = (RelativeLayout) findViewById(R.id.lay_header_item2);
        vHeaderItem2 = findViewById(R.id.v_header_item2);
        tvHeaderItem2 = (TextView) findViewById(R.id.tv_header_item2);
        layHeaderItem3 = (RelativeLayout) findViewById(R.id.lay_header_item3);
        vHeaderItem3 = findViewById(R.id.v_header_item3);
        tvHeaderItem3 = (TextView) findViewById(R.id.tv_header_item3);
        vpMember = (ViewPager) findViewById(R.id.vp_member);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        switchMenuViewBg = findViewById(R.id.switch_menu_view_bg);
        ivAdd = (ImageView) findViewById(R.id.iv_member_potential_add);
        tvTodoCount = (TextView) findViewById(R.id.tv_tag_todo_count);
        tvAppointmentCount = (TextView) findViewById(R.id.tv_tag_appointment_count);
    }
    /**
     * Called after initView, because every view referenced here must already have been found.
     */
    private void initListener(){
        layTitleBack.setOnClickListener(this);
        layHeaderItem1.setOnClickListener(this);
        layHeaderItem2.setOnClickListener(this);
        layHeaderItem3.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }
    private void bindData(){
        // Styles tab 0 as selected before the adapter is attached. On the potential page, this
        // call makes the add button visible with the add icon, and the next branch keeps it
        // visible.
        setSelectIndex(0);
        if (mPageType == 0) {
            tvTitle.setText("会员维护");
            // The member page uses a weight sum of 2 and the potential page a weight sum of 3, so
            // the header items' layout weights are measured against two units or three.
            layHeader.setWeightSum(2f);
            tvHeaderItem1.setText("我的会员");
            ivAdd.setVisibility(View.INVISIBLE);

        } else {
            tvTitle.setText("潜在客户");
            layHeader.setWeightSum(3f);
            tvHeaderItem1.setText("我的潜客");
            ivAdd.setVisibility(View.VISIBLE);
        }
        vpMember.setAdapter(mPagerAdapter);
        // Swiping the pager routes back through setSelectIndex, so the header highlight follows
        // swipes as well as taps.
        vpMember.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectIndex(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both popups inflate the same layout, so their first, second and record rows share the
        // ids ly_switch_store, ly_switch_club and ly_share_club. mPageType decides which popup to
        // dismiss and which page to open.
        switch (v.getId()) {
            case R.id.iv_menu:
                if (mPageType == 0) {
                    showMemberMorePopWindow(ivMenu);
                } else {
                    showMorePopWindow(ivMenu);
                }
                break;
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_header_item1:
                setSelectIndex(0);
                break;
            case R.id.lay_header_item2:
                setSelectIndex(1);
                break;
            case R.id.lay_header_item3:
                setSelectIndex(2);
                break;
                //<editor-fold desc="添加会员或者潜客的点击事件">
            case R.id.iv_member_potential_add:
                // The add button is visible only on the potential page at tab 0 or tab 2 (see
                // setSelectIndex). Tab 2 opens the come-to-store page, and any other tab opens
                // add-potential-member with ACTIVITY_REQUEST_CODE.
                if (selectIndex == 2) {
                    ActivityAddComeStore.redirectToActivity(mActivity);
                } else {
                    ActivityAddPotentialMember.redirectToActivity(mActivity, ACTIVITY_REQUEST_CODE);
                }
                hideKeyboard();
                break;
                //</editor-fold>

                //<editor-fold desc="弹框菜单的点击事件">
            case R.id.ly_switch_store:
                // On the member page, this row can only be tapped from mMemberMenuPopWindow, so
                // that popup is non-null here; on the potential page the same holds for
                // mMenuPopWindow.
                if (mPageType == 0) {
                    ActivityAddMemberOrPotentialMember.redirectToActivityWithAddMember(mActivity);
                    mMemberMenuPopWindow.dismiss();
                }else{
                    ActivityAddPotentialMember.redirectToActivity(mActivity, ACTIVITY_REQUEST_CODE);
                    hideKeyboard();
                    mMenuPopWindow.dismiss();
                }
                break;
            case R.id.ly_switch_club:
                if (mPageType == 0) {
                    ActivitySendGroupSms.redirectToActivity(mActivity, ActivitySendGroupSms.TYPE_PAGE_MEMBER);
                    mMemberMenuPopWindow.dismiss();
                } else {
                    // The popup is dismissed before the permission explanation dialog opens. Only
                    // confirming the dialog navigates to the contacts import page; cancelling does
                    // nothing.
                    mMenuPopWindow.dismiss();
                    DialogUtils.createConfirmDialogHasDividerLineWithCancelBtnBold(mActivity, "需要权限","从通讯录导入潜客，需要读取联系人的权限，请在系统中设置中允许\"健身助手\"读取联系人", "取消", "确认", new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            ActivityImportPotentialMember.redirectToActivity(mActivity);
                        }

                        @Override
                        public void onCancel() {

                        }
                    },false).show();
                }
                break;
            // This row and the two blank rows below are made visible and given listeners only in
            // showMorePopWindow, so they dismiss mMenuPopWindow alone.
            case R.id.ly_add_come_store:
                ActivityAddComeStore.redirectToActivity(mActivity);
                mMenuPopWindow.dismiss();
                break;
            case R.id.ly_first_blank:
                ActivityAddMemberOrPotentialMember.redirectToActivityWithPotentialMemberPool(mActivity,FragmentMemberList.TYPE_PAGE_POTENTIAL);
                mMenuPopWindow.dismiss();
                break;
            case R.id.ly_second_blank:
                ActivitySendGroupSms.redirectToActivity(mActivity, ActivitySendGroupSms.TYPE_PAGE_POTENTIAL_MEMBER);
                mMenuPopWindow.dismiss();
                break;
            case R.id.ly_share_club:
                // Both branches open the SMS record page, passing the member role or the
                // potential-member role to match the page type.
                if (mPageType == 0) {
                    mMemberMenuPopWindow.dismiss();
                    ActivitySendGroupSmsToMemberRecord.redirectToActivity(mActivity,ActivitySendGroupSmsToMemberRecord.TYPE_ROLE_MEMBER);
                } else {
                    ActivitySendGroupSmsToMemberRecord.redirectToActivity(mActivity,ActivitySendGroupSmsToMemberRecord.TYPE_ROLE_POTENTIAL_MEMBER);
                    mMenuPopWindow.dismiss();
                }
                break;
                //</editor-fold>
            default:
                break;
        }
    }

    /**
     * 会员维护页面的设置选中页面
     * @param selectIndex 选中的索引
     */
    public void setSelectIndex(int selectIndex) {
        // For each of the three tabs, the underline is shown and the label is coloured
        // member_main_yellow when it matches the index; otherwise the underline is INVISIBLE and
        // the label is white.
        this.selectIndex = selectIndex;
        vHeaderItem1.setVisibility(selectIndex == 0 ? View.VISIBLE : View.INVISIBLE);
        tvHeaderItem1.setTextColor(selectIndex == 0 ? ContextCompat.getColor(mActivity, R.color.member_main_yellow) : Color.WHITE);
        vHeaderItem2.setVisibility(selectIndex == 1 ? View.VISIBLE : View.INVISIBLE);
        tvHeaderItem2.setTextColor(selectIndex == 1 ? ContextCompat.getColor(mActivity, R.color.member_main_yellow) : Color.WHITE);
        vHeaderItem3.setVisibility(selectIndex == 2 ? View.VISIBLE : View.INVISIBLE);
        tvHeaderItem3.setTextColor(selectIndex == 2 ? ContextCompat.getColor(mActivity, R.color.member_main_yellow) : Color.WHITE);
        // A header tap goes on to fire onPageSelected, which calls this method again with the same
        // index. For example, tapping tab 2 while on page 0 sets the index to 1, and
        // setCurrentItem(1) then calls back setSelectIndex(1). That nested setCurrentItem(1)
        // targets the current page, so ViewPager fires no further callback and the recursion
        // stops.
        vpMember.setCurrentItem(selectIndex);
        // Only the potential page (type 1) shows the add button: tab 0 shows the add icon, tab 2
        // shows the record icon, and every other case hides it.
        if (selectIndex == 0 && mPageType == 1) {
            ivAdd.setVisibility(View.VISIBLE);
            ivAdd.setImageResource(R.drawable.selector_member_potential_add);
        } else if (selectIndex == 2 && mPageType == 1) {
            ivAdd.setVisibility(View.VISIBLE);
            ivAdd.setImageResource(R.drawable.ic_membership_record);
        } else {
            ivAdd.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 添加潜客点击区域
     * 显示更多提示
     *
     * @param v
     */
    public void showMorePopWindow(View v) {
        // The dimmed background is shown first and is hidden only by the dismiss listener set
        // below.
        switchMenuViewBg.setVisibility(View.VISIBLE);
        View view;
        // The popup is built only once; later calls reuse its content view and reapply the same
        // widths, labels and listeners to it.
        if (mMenuPopWindow == null) {
            view = View.inflate(mActivity, R.layout.pop_window_main_cetified_club_more, null);
            // The fourth argument makes the popup focusable, so it takes touches and closes on an
            // outside touch. The transparent background drawable lets that outside-touch dismissal
            // work on older Android versions.
            mMenuPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mMenuPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            view = mMenuPopWindow.getContentView();
        }
        LinearLayout lyMainCetifiedClubPopWindow = (LinearLayout) view.findViewById(R.id.ly_main_certified_club_pop_window);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyMainCetifiedClubPopWindow.getLayoutParams();
        // Both the menu body and its triangle are set to 120 dp, converted to pixels for the
        // device density.
        layoutParams.width = ScreenUtils.dip2px(mActivity, 120);
        lyMainCetifiedClubPopWindow.setLayoutParams(layoutParams);
        LinearLayout lyUpTriangle = (LinearLayout) view.findViewById(R.id.ly_up_triangle);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) lyUpTriangle.getLayoutParams();
        layoutParams1.width = ScreenUtils.dip2px(mActivity, 120);
        lyUpTriangle.setLayoutParams(layoutParams1);
        lyAddPotentialMember = (LinearLayout) view.findViewById(R.id.ly_switch_store);
        ImageView ivSwitchStore = (ImageView) view.findViewById(R.id.iv_switch_store);
        TextView tvSwitchStore = (TextView) view.findViewById(R.id.tv_switch_store);
        ivSwitchStore.setImageResource(R.drawable.ic_member_maintenance_menu_add_member);
        tvSwitchStore.setText("添加潜客");
        lyImportPotential = (LinearLayout) view.findViewById(R.id.ly_switch_club);
        ImageView ivSwitchClub = (ImageView) view.findViewById(R.id.iv_switch_club);
        TextView tvSwitchClub = (TextView) view.findViewById(R.id.tv_switch_club);
        ivSwitchClub.setImageResource(R.drawable.ic_import_potential_member);
        tvSwitchClub.setText("导入潜客");
        // These rows, and the come-to-store row below, are made visible only here; the member
        // popup leaves them as the layout defines them.
        view.findViewById(R.id.first_blank_top_line).setVisibility(View.VISIBLE);
        lyPotentialMemberPool = (LinearLayout) view.findViewById(R.id.ly_first_blank);
        lyPotentialMemberPool.setVisibility(View.VISIBLE);
        ImageView ivFirstBlank = (ImageView) view.findViewById(R.id.iv_first_blank);
        TextView tvFirstBlank = (TextView) view.findViewById(R.id.tv_first_blank);
        ivFirstBlank.setImageResource(R.drawable.ic_potential_member_pool);
        tvFirstBlank.setText("潜客池");
        view.findViewById(R.id.second_blank_top_line).setVisibility(View.VISIBLE);
        lySendGroupSmsRecord = (LinearLayout) view.findViewById(R.id.ly_second_blank);
        lySendGroupSmsRecord.setVisibility(View.VISIBLE);
        ImageView ivSecondBlank = (ImageView) view.findViewById(R.id.iv_second_blank);
        TextView tvSecondBlank = (TextView) view.findViewById(R.id.tv_second_blank);
        ivSecondBlank.setImageResource(R.drawable.ic_member_maintenance_menu_send_group_sms);
        tvSecondBlank.setText("群发短信");
        lySendGroupSms = (LinearLayout) view.findViewById(R.id.ly_share_club);
        ImageView ivShareClub = (ImageView) view.findViewById(R.id.iv_share_club);
        TextView tvShareClub = (TextView) view.findViewById(R.id.tv_share_club);
        ivShareClub.setImageResource(R.drawable.ic_member_maintenance_send_group_sms_record);
        tvShareClub.setText("群发记录");
        lyAddComeStore = (LinearLayout) view.findViewById(R.id.ly_add_come_store);
        view.findViewById(R.id.v_under_line_come_store).setVisibility(View.VISIBLE);
        lyAddComeStore.setVisibility(View.VISIBLE);

        // Every row routes to this activity's onClick, which tells them apart by view id.
        lyAddPotentialMember.setOnClickListener(this);
        lyImportPotential.setOnClickListener(this);
        lyPotentialMemberPool.setOnClickListener(this);
        lySendGroupSms.setOnClickListener(this);
        lySendGroupSmsRecord.setOnClickListener(this);
        lyAddComeStore.setOnClickListener(this);

        // Hides the background whether the popup is closed by a row tap or by an outside touch.
        mMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switchMenuViewBg.setVisibility(View.GONE);
            }
        });
        mMenuPopWindow.setAnimationStyle(0);
        // An animation style of 0 shows the popup with no animation. The offsets place it 101 dp
        // left of and 19 dp below the anchor's bottom-left corner.
        mMenuPopWindow.showAsDropDown(v, -ScreenUtils.dip2px(mActivity, 101), ScreenUtils.dip2px(mActivity, 19));
    }
    //<editor-fold desc="会员维护更多菜单弹框">
    public void showMemberMorePopWindow(View v) {
        // Follows the same lazy-build and reuse pattern as showMorePopWindow, but gives labels and
        // listeners only to the add-member, group-SMS and SMS-record rows.
        switchMenuViewBg.setVisibility(View.VISIBLE);
        View view;
        if (mMemberMenuPopWindow == null) {
            view = View.inflate(mActivity, R.layout.pop_window_main_cetified_club_more, null);
            mMemberMenuPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mMemberMenuPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            view = mMemberMenuPopWindow.getContentView();
        }
        LinearLayout lyMainCetifiedClubPopWindow = (LinearLayout) view.findViewById(R.id.ly_main_certified_club_pop_window);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyMainCetifiedClubPopWindow.getLayoutParams();
        layoutParams.width = ScreenUtils.dip2px(mActivity, 120);
        lyMainCetifiedClubPopWindow.setLayoutParams(layoutParams);
        LinearLayout lyUpTriangle = (LinearLayout) view.findViewById(R.id.ly_up_triangle);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) lyUpTriangle.getLayoutParams();
        layoutParams1.width = ScreenUtils.dip2px(mActivity, 120);
        lyUpTriangle.setLayoutParams(layoutParams1);
        // The member menu reuses the first row id (ly_switch_store) for adding a member and the
        // second row id (ly_switch_club) for group SMS, so onClick branches on mPageType for these
        // ids.
        lyAddMember = (LinearLayout) view.findViewById(R.id.ly_switch_store);
        ImageView ivSwitchStore = (ImageView) view.findViewById(R.id.iv_switch_store);
        TextView tvSwitchStore = (TextView) view.findViewById(R.id.tv_switch_store);
        ivSwitchStore.setImageResource(R.drawable.ic_member_maintenance_menu_add_member);
        tvSwitchStore.setText("添加会员");
        lyMemberSendGroupSms = (LinearLayout) view.findViewById(R.id.ly_switch_club);
        ImageView ivSwitchClub = (ImageView) view.findViewById(R.id.iv_switch_club);
        TextView tvSwitchClub = (TextView) view.findViewById(R.id.tv_switch_club);
        ivSwitchClub.setImageResource(R.drawable.ic_member_maintenance_menu_send_group_sms);
        tvSwitchClub.setText("群发短信");
        lyGroupSmsRecord = (LinearLayout) view.findViewById(R.id.ly_share_club);
        TextView tvShareClub = (TextView) view.findViewById(R.id.tv_share_club);
        ImageView ivShareClub = (ImageView) view.findViewById(R.id.iv_share_club);
        ivShareClub.setImageResource(R.drawable.ic_member_maintenance_send_group_sms_record);
        tvShareClub.setText("群发记录");
        lyAddMember.setOnClickListener(this);
        lyMemberSendGroupSms.setOnClickListener(this);
        lyGroupSmsRecord.setOnClickListener(this);

        mMemberMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switchMenuViewBg.setVisibility(View.GONE);
            }
        });
        mMemberMenuPopWindow.setAnimationStyle(0);
        mMemberMenuPopWindow.showAsDropDown(v, -ScreenUtils.dip2px(mActivity, 101), ScreenUtils.dip2px(mActivity, 19));
    }
   //</editor-fold>
    /**
     * 使输入法消失的方法
     */
    public void hideKeyboard() {
        // The keyboard is hidden only if the window's soft input mode is not
        // SOFT_INPUT_STATE_HIDDEN and some view has focus, because the window token comes from the
        // focused view. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN &&
                mActivity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(
                    mActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 从服务器获取数据代办和预约的列表量
     */
    public void getCountFromServer(){
        // Cancelling by tag means that when onStart runs again quickly, a stale earlier response
        // cannot overwrite the badges after the newer one arrives.
        mQueue.cancelAll(VOLLEY_TAG_COUNT);
        HashMap<String,String> params = VolleyUtils.getBaseHttpParams();
        // The page type is sent as the string "0" or "1" alongside the base parameters, so the
        // server returns counts for members or for potential customers.
        params.put("type",mPageType + "");
        String url = Constant.ROOT_URL + "club/membership/maintainV2/get-today-count";
        VolleyUtils.post(mQueue,url,params,new VolleyUtils.OnResponseListener(){
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    int todoCount = itemResponseBase.data.getInt("todoCount");
                    int appointmentCount = itemResponseBase.data.getInt("appointmentCount");
                    if (todoCount > 0 ) {
                        tvTodoCount.setVisibility(View.VISIBLE);
                        tvTodoCount.setText(todoCount + "");
                    } else {
                        tvTodoCount.setVisibility(View.INVISIBLE);
                    }
                    if (appointmentCount >0 ) {
                        tvAppointmentCount.setVisibility(View.VISIBLE);
                        tvAppointmentCount.setText(appointmentCount + "");
                    } else {
                        tvAppointmentCount.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    // Any failure while parsing the response or reading either count hides both
                    // badges, so no count from an earlier fetch stays on screen.
                    e.printStackTrace();
                    tvTodoCount.setVisibility(View.INVISIBLE);
                    tvAppointmentCount.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network or server error also hides both badges instead of leaving the old
                // values showing.
                tvTodoCount.setVisibility(View.INVISIBLE);
                tvAppointmentCount.setVisibility(View.INVISIBLE);
            }
        },VOLLEY_TAG_COUNT);
    }
}
