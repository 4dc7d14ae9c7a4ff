/*
 * Shows a tabbed pager of sections taken from the ItemDiscovery passed in the launch intent. Each
 * entry of its specialBarList becomes a RadioButton tab in a horizontal strip and a page in a
 * ViewPager, with an underline image that slides under the checked tab. Checking a tab moves the
 * pager, and selecting a page clicks the matching tab, so both stay in step. onCreate needs the
 * intent extra and runs its setup steps in a fixed order. It also closes older instances of this
 * screen and shows a circle entry only when a circle name is set.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.model.ItemDiscovery;
import com.galvebex.healthaide.behave.model.ItemSpecialBarList;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterNewsImageModePager;
import com.galvebex.healthaide.fitness.model.ItemCategory;
import com.galvebex.healthaide.fitness.model.ItemFitnessRecommend;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文模式
 */
public class ActivityNewsImageMode extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Extra key for the Serializable ItemDiscovery; onCreate finishes at once when no value is
     * stored under it.
     */
    private static final String INTENT_SPECIAL_BAR_LIST = "special_bar_list";

    private RadioGroup radioGroup;
    private LinearLayout lyText;
    private ImageView ivLine;
    private AdapterNewsImageModePager mAdapter;

    /**
     * Tab and page count, equal to the size of the special bar list.
     */
    private int mPages;

    private Activity mActivity;

    /**
     * Width in pixels given to each tab; it stays 0 for a single page, where the strip is hidden.
     */
    private int mSpaceSize;

    /**
     * Left edge of the last checked tab, used as the start x of the next underline slide; it
     * starts at 0, the left of the first tab.
     */
    private int mCurrentCheckedRadioLeft;

    private FragmentManager mFragmentManager;

    private List<ItemSpecialBarList> mSpecialBarList;
    // 装HorizontalScrollView
    private HorizontalScrollView horizontalScrollView;

    /**
     * Tabs in order; each index equals the view id set in initView, which changeTextColor relies
     * on.
     */
    private ArrayList<RadioButton> mRadioList;

    // 整个fragment的父界面
    private ViewPager vp;

    private View lyBack;

    private TextView tvTitle;

    private RelativeLayout layDiscuss;

    private ItemDiscovery itemDiscovery;

    private final int MSG_REFRESH_TITLR_RIGHT = 100;

    private int mInterestCircleId; //圈子ID

    private String mInterestCircleName = ""; //圈子名称


    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityNewsImageMode.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
     */
    public static void redirectToActivity(Context context, ItemDiscovery itemDiscovery) {
        Intent intent = new Intent(context, ActivityNewsImageMode.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_SPECIAL_BAR_LIST, itemDiscovery);
        context.startActivity(intent);
    }

    /**
     * 打开二级页面，注意传ItemDiscovery
     *
     * @param context
     * @param itemDiscovery
     */
    public static void redirectToActivity(Context context, ItemCategory itemDiscovery, String itemDiscoveryTitle) {
        // Copies the fields this screen reads into a new ItemDiscovery, since onCreate only reads
        // that type from the extra; the given title becomes the screen title.
        ItemDiscovery item = new ItemDiscovery();
        item.specialBarList = itemDiscovery.specialBarList;
        item.interestCircleName = itemDiscovery.interestCircleName;
        item.interestCircleId = itemDiscovery.interestCircleId;
        item.title = itemDiscoveryTitle;
        redirectToActivity(context, item);
    }

    /**
     * 打开二级页面，注意传ItemDiscovery
     *
     * @param context
     * @param itemDiscovery
     */
    public static void redirectToActivity(Context context, ItemFitnessRecommend itemDiscovery, String itemDiscoveryTitle) {
        // Same conversion as above, for a recommendation item.
        ItemDiscovery item = new ItemDiscovery();
        item.specialBarList = itemDiscovery.specialBarList;
        item.interestCircleName = itemDiscovery.interestCircleName;
        item.interestCircleId = itemDiscovery.interestCircleId;
        item.title = itemDiscoveryTitle;
        redirectToActivity(context, item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getSerializableExtra(INTENT_SPECIAL_BAR_LIST) == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_news_image_mode);
        // Order matters: initVariable fills the list, page count and adapter that initView and
        // binData read, and initListener needs the views found in initView.
        initVariable();
        initView();
        initListener();
        binData();
    }

    private void initVariable() {
        itemDiscovery = (ItemDiscovery) getIntent().getSerializableExtra(INTENT_SPECIAL_BAR_LIST);
        mSpecialBarList = itemDiscovery.specialBarList;
        mActivity = this;
        // specialBarList must be non-null here, or this line throws.
        mPages = mSpecialBarList.size();
        mInterestCircleName = itemDiscovery.interestCircleName;
        mInterestCircleId = itemDiscovery.interestCircleId;
        mFragmentManager = getSupportFragmentManager();
        mAdapter = new AdapterNewsImageModePager(mFragmentManager, mPages, mSpecialBarList);
        mRadioList = new ArrayList<>();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        lyBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        layDiscuss = (RelativeLayout) findViewById(R.id.lay_news_list_discuss);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hv_mall_goods_list);
        lyText = (LinearLayout) findViewById(R.id.ly_text);
        ivLine = (ImageView) findViewById(R.id.iv_line);
        vp = (ViewPager) findViewById(R.id.vp_news_image_mode);
        radioGroup = new RadioGroup(this);
        radioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        lyText.addView(radioGroup);

        // For a 1080 px wide screen, 6 pages give 1080 / 4.5 = 240 px per tab, so four and a half
        // tabs show and the strip scrolls; 3 pages give 360 px each and fill the width exactly.
        if (mPages > 4) {
            mSpaceSize = (int) (ScreenUtils.getScreenWidth(mActivity) / 4.5);
        } else if (1 < mPages && mPages <= 4) {
            mSpaceSize = ScreenUtils.getScreenWidth(mActivity) / mPages;
        } else if (mPages == 1) {
            horizontalScrollView.setVisibility(View.GONE);
        }
        mRadioList.clear();
        for (int i = 0; i < mPages; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setButtonDrawable(android.R.color.transparent);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 17);
            // The fixed width replaces WRAP_CONTENT, so every tab is mSpaceSize wide.
            layoutParams.width = mSpaceSize;
            radioButton.setLayoutParams(layoutParams);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setPadding(0, 22, 0, 22);
            // The position is used as the view id, so findViewById(position) and
            // getCheckedRadioButtonId map straight to page indexes.
            radioButton.setId(i);
            radioButton.setText(mSpecialBarList.get(i).title);
            radioButton.setTextColor(Color.parseColor("#ababab"));
            // The first tab starts checked and blue, and the underline is one tab wide and 4 px
            // tall; the checked-change listener is not set yet, so this fires no animation.
            if (i == 0) {
                radioButton.setChecked(true);
                radioButton.setTextColor(Color.parseColor("#0079ff"));
                LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(mSpaceSize, 4);
                ivLine.setLayoutParams(linear);
            }
            mRadioList.add(radioButton);
            radioGroup.addView(radioButton);
        }
    }


    private void initListener() {
        lyBack.setOnClickListener(this);
        layDiscuss.setOnClickListener(this);
        vp.addOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) findViewById(id);
                changeTextColor(id);
                // Slides the underline from the previous tab's left edge to the new one over 300
                // ms; fillAfter keeps it at the end position.
                TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
                        radioButton.getLeft(), 0, 0);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(true);
                animationSet.setFillAfter(true);
                animationSet.setDuration(300);
                ivLine.startAnimation(animationSet);
                // If the page changes, onPageSelected clicks this same tab again; clicking an
                // already checked RadioButton does not fire another checked change, so the round
                // trip stops there.
                vp.setCurrentItem(id);
                mCurrentCheckedRadioLeft = radioButton.getLeft();
                // Scrolls the strip so the checked tab sits about two tab widths from the left
                // edge; a tab at left 960 with 240 px tabs scrolls to 480, and negative targets
                // are clamped to 0 by the scroll view.
                horizontalScrollView.smoothScrollTo(mCurrentCheckedRadioLeft - mSpaceSize * 2, 0);
                // Resizes the underline to the checked tab's laid-out width.
                LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(radioButton.getRight() - radioButton.getLeft(), 4);
                ivLine.setLayoutParams(linear);
            }
        });
    }


    private void binData() {

        //判断是从哪个页面打开的，如果是老的页面，则把老的页面关闭
        List<Activity> listActivity = ActivitiesContainer.getInstance().getActivityStack();
        // Finishes every other instance of this screen on the activity stack, so only the newest
        // stays open.
        for (Activity a : listActivity) {
            if (a instanceof ActivityNewsImageMode && a != this) {
                a.finish();
            }
        }

        refreshTitle();
        tvTitle.setText(itemDiscovery.title);
        vp.setAdapter(mAdapter);
        // An offscreen limit equal to the page count keeps every page alive once created.
        vp.setOffscreenPageLimit(mPages);
        vp.setCurrentItem(0);
    }

    /**
     * Relies on tab ids matching their list index: the tab at id turns blue and all others turn
     * grey.
     */
    private void changeTextColor(int id) {

        for (int i = 0; i < mRadioList.size(); i++) {
            if (i == id) {
                mRadioList.get(i).setTextColor(Color.parseColor("#0079ff"));
            } else {
                mRadioList.get(i).setTextColor(Color.parseColor("#ababab"));
            }
        }

    }

    private void refreshTitle() {
        // 控制圈子入口是否可见
        if (TextUtils.isEmpty(mInterestCircleName)) {
            // INVISIBLE rather than GONE keeps the entry's space in the title bar.
            layDiscuss.setVisibility(View.INVISIBLE);
        } else {
            layDiscuss.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        changeTextColor(position);
        // position equals the tab id; performClick checks that tab, which runs the checked-change
        // listener to move the underline and scroll the strip.
        RadioButton radioButton = (RadioButton) findViewById(position);
        radioButton.performClick();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen; the discuss entry opens the circle topic list using the circle
        // name and id from the launch item.
        switch (view.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_news_list_discuss: // 跳转至圈子聊天列表界面
                ActivityCircleTopicList.redirectToActivityInterestCircle(this, mInterestCircleName, mInterestCircleId, false);
                break;
        }
    }
}
