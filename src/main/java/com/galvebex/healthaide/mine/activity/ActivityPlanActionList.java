/*
 * Shows a three-tab pager of plan actions (no equipment, equipment, mine) kept in step with a
 * radio group, and returns the action the user picks to whoever started it for a result. The
 * caller picks create or edit mode through the intent. In create mode a picked action goes on to
 * ActivityActionToPlan, and the ItemMakePlanAction that comes back is returned. In edit mode the
 * picked action itself is returned. A pick can come from a list row, from the search screen or
 * from the make-action screen, and all of them meet in onActivityResult or onClick(ItemAction). A
 * tips overlay is stepped through on the first ever visit.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.mine.adapter.AdapterListPlanAction;
import com.galvebex.healthaide.mine.adapter.AdapterPlanActionPager;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.galvebex.healthaide.mine.model.ItemMakePlanAction;
import com.galvebex.healthaide.widget.PagerIndicatorTransformer;

/**
 * 计划动作列表
 */
public class ActivityPlanActionList
        extends BaseActivity
        implements View.OnClickListener,
        ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener,
        AdapterListPlanAction.OnAddButtonClickListener {

    /**
     * Extra keys; INTENT_ITEM is also the key under which results from the search and action
     * screens are read back.
     */
    private static final String INTENT_TYPE = "INTENT_TYPE";
    private static final String INTENT_ITEM = "INTENT_ITEM";

    /**
     * Modes read from INTENT_TYPE: create forwards a picked action to ActivityActionToPlan, edit
     * returns it straight to the caller.
     */
    private static final int TYPE_CREATE = 0;
    private static final int TYPE_EDIT = 1;

    private int mType;

    /**
     * REQUEST_CODE_CREATE_ACTION is used for ActivityMakeAction both from the title add button and
     * after the search screen answers RESULT_MAKE_ACTION.
     */
    private static final int REQUEST_CODE_SEARCH_ACTION = 4001;
    public static final int REQUEST_CODE_CREATE_ACTION = 4003;
    private static final int REQUEST_CODE_CREATE_PLAN_ACTION = 4002;

    private View layBack, layAdd, layTitleHelp, laySearch, indicator;
    private ImageView ivTips;
    private RadioGroup rgAction;
    private RadioButton rbNoEquipment, rbEquipment, rbMine;

    private ViewPager vpAction;
    private AdapterPlanActionPager mAdapter;

    private FragmentManager mFragmentManager;
    /**
     * Index of the shown tab, 0 to 2; both onCheckedChanged and onPageSelected compare against it
     * first, so a change made by one widget is not echoed back by the other.
     */
    private int mCurrentIndex;

    private Activity mActivity;
    private RequestQueue mQueue;
    /**
     * Tips step, cycling 0, 1, 2; see showTips.
     */
    private int mTipsStep;

    /**
     * Preference key; a missing value reads as true, so the tips show only on the very first
     * entry.
     */
    private final String SP_FIRST_HERE = "plan_action_list_first_in";

    /**
     * 跳转创建添加动作界面
     */
    public static void redirectToActivityCreate(Activity activity,
                                                int requestCode) {
        Intent intent = new Intent(activity, ActivityPlanActionList.class);
        intent.putExtra(INTENT_TYPE, TYPE_CREATE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转编辑添加动作界面
     */
    public static void redirectToActivityEdit(Activity activity,
                                              int requestCode) {
        Intent intent = new Intent(activity, ActivityPlanActionList.class);
        intent.putExtra(INTENT_TYPE, TYPE_EDIT);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results carry an item; the search screen's RESULT_MAKE_ACTION has no data
        // and is handled in the last branch.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SEARCH_ACTION) {
                if (mType == TYPE_CREATE) {
                    // In create mode the action chosen on the search screen still has to be turned
                    // into a plan action, so it goes on to ActivityActionToPlan and comes back
                    // under REQUEST_CODE_CREATE_PLAN_ACTION.
                    ItemAction item = (ItemAction) data
                            .getSerializableExtra(INTENT_ITEM);
                    ActivityActionToPlan.redirectToActivityCreate(mActivity,
                            item, REQUEST_CODE_CREATE_PLAN_ACTION);
                } else if (mType == TYPE_EDIT) {
                    // In edit mode the search screen's result intent, which already holds the
                    // ItemAction under INTENT_ITEM, is passed back unchanged.
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (requestCode == REQUEST_CODE_CREATE_PLAN_ACTION) {
                // 保存DTO
                ItemMakePlanAction item = (ItemMakePlanAction) data
                        .getSerializableExtra(INTENT_ITEM);
                // If no item came back, this screen stays open and nothing is returned.
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_ITEM, item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (requestCode == REQUEST_CODE_CREATE_ACTION) {
                // A newly made action is routed by mode, the same as a search pick.
                ItemAction action = (ItemAction) data
                        .getSerializableExtra(INTENT_ITEM);
                if(mType == TYPE_CREATE){
                    ActivityActionToPlan.redirectToActivityCreate(mActivity,
                            action, REQUEST_CODE_CREATE_PLAN_ACTION);
                }else if(mType == TYPE_EDIT){
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_ITEM,action);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        } else if (resultCode == ActivityPlanActionSearch.RESULT_MAKE_ACTION) {
            // The search screen's footer row asks for a new action, so the make-action screen is
            // opened from here; its result comes back through the REQUEST_CODE_CREATE_ACTION
            // branch above.
            ActivityMakeAction.redirectToActivity(mActivity,
                    REQUEST_CODE_CREATE_ACTION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_action_list);

        // Order matters: initVariable sets mActivity and mAdapter, initView finds the views,
        // initListener needs both, and bindData needs the adapter and the tips image.
        initVariable();
        initView();
        initListener();

        bindData();
    }

    private void initVariable() {
        // With no mode extra the screen acts in create mode.
        mType = getIntent().getIntExtra(INTENT_TYPE, TYPE_CREATE);

        this.mFragmentManager = this.getSupportFragmentManager();

        mCurrentIndex = 0;

        this.mActivity = this;
        this.mQueue = VolleySingleton.getInstance(this).getRequestQueue();

        mAdapter = new AdapterPlanActionPager(mFragmentManager);
    }

    private void initView() {
        layBack = this.findViewById(R.id.lay_title_back);
        layAdd = this.findViewById(R.id.lay_title_add);
        layTitleHelp = this.findViewById(R.id.lay_title_help);
        ivTips = (ImageView) this.findViewById(R.id.iv_action_list_tips);
        laySearch = this.findViewById(R.id.lay_action_list_search);
        indicator = this.findViewById(R.id.lay_action_list_indicator);
        rgAction = (RadioGroup) this.findViewById(R.id.rg_action_list);
        rbNoEquipment = (RadioButton) this
                .findViewById(R.id.rb_action_list_without_equipment);
        rbEquipment = (RadioButton) this
                .findViewById(R.id.rb_action_list_equipment);
        rbMine = (RadioButton) this.findViewById(R.id.rb_action_list_mine);

        vpAction = (ViewPager) this.findViewById(R.id.vp_action_list);
        // Keeps every page alive instead of destroying pages that scroll out of view.
        vpAction.setOffscreenPageLimit(999);

    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layAdd.setOnClickListener(this);
        layTitleHelp.setOnClickListener(this);
        ivTips.setOnClickListener(this);
        laySearch.setOnClickListener(this);

        rgAction.setOnCheckedChangeListener(this);

        // The transformer gets the indicator view and a step of one third of the screen width, one
        // share for each of the three tabs.
        vpAction.setPageTransformer(true, new PagerIndicatorTransformer(
                this.indicator,
                ScreenUtils.getScreenWidth(mActivity)
                        / 3,
                R.id.lv_action_pager));
        vpAction.addOnPageChangeListener(this);
    }

    private void bindData() {
        vpAction.setAdapter(mAdapter);

        // The first tip shows, then the flag is saved as false so later entries skip it.
        boolean isFirstHere = SPUtils.getInstance().getBoolean(SP_FIRST_HERE,
                true);
        if (isFirstHere) {
            this.showTips();
            SPUtils.getInstance().putBoolean(SP_FIRST_HERE, false);
        }
    }

    /**
     * Each call moves one step: step 0 shows the first image, step 1 swaps in the second, step 2
     * hides the view and clears its image.
     */
    private void showTips() {
        switch (mTipsStep) {
            case 0:
                ivTips.setVisibility(View.VISIBLE);
                ivTips.setImageResource(R.drawable.tips_action_list_0);
                break;
            case 1:
                ivTips.setImageResource(R.drawable.tips_action_list_1);
                break;
            case 2:
                ivTips.setVisibility(View.GONE);
                ivTips.setImageResource(0);
                break;
        }
        // Wraps the step around: from 2 it becomes (2+1)%3 = 0, so the next call starts the tips
        // again.
        mTipsStep = ++mTipsStep % 3;
    }

    @Override
    public void onCheckedChanged(RadioGroup group,
                                 int checkedId) {
        // Any other id, including the no-equipment button, maps to tab 0.
        int index = 0;
        switch (checkedId) {
            case R.id.rb_action_list_equipment:
                index = 1;
                break;
            case R.id.rb_action_list_mine:
                index = 2;
                break;
        }
        if (mCurrentIndex != index) {
            mCurrentIndex = index;
            // This fires onPageSelected, which finds the index already equal and does nothing
            // more.
            vpAction.setCurrentItem(index, true);
        }
    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking a button fires onCheckedChanged, which stops at its own equality guard.
        if (mCurrentIndex != position) {
            mCurrentIndex = position;
            switch (mCurrentIndex) {
                case 0:
                    rbNoEquipment.setChecked(true);
                    break;
                case 1:
                    rbEquipment.setChecked(true);
                    break;
                case 2:
                    rbMine.setChecked(true);
                    break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Both the help button and the tips image advance the tips one step.
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.iv_action_list_tips:
                showTips();
                break;
            case R.id.lay_action_list_search:
                ActivityPlanActionSearch.redirectToActivity(mActivity,
                        REQUEST_CODE_SEARCH_ACTION);
                break;
            case R.id.lay_title_add:
                ActivityMakeAction.redirectToActivity(mActivity,
                        REQUEST_CODE_CREATE_ACTION);
                break;
            case R.id.lay_title_help:
                showTips();
                break;
        }
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }

    /**
     * Hands out this activity as the add-button callback, so a pick made that way arrives in
     * onClick(ItemAction).
     */
    public AdapterListPlanAction.OnAddButtonClickListener getOnAddButtonClickListener() {
        return this;
    }

    @Override
    public void onClick(ItemAction item) {
        // Same mode routing as a search result: create goes on to ActivityActionToPlan, edit
        // returns the ItemAction directly.
        if (mType == TYPE_CREATE) {
            ActivityActionToPlan.redirectToActivityCreate(mActivity, item,
                    REQUEST_CODE_CREATE_PLAN_ACTION);
        } else if (mType == TYPE_EDIT) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_ITEM, item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
