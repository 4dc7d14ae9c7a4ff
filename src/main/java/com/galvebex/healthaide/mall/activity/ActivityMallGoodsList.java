/*
 * Shows the goods of one category as swipeable pages, one per sub-category, under a tab strip. The
 * tab strip is built in code from radio buttons, with a cursor image under the checked tab. Each
 * radio button's id is its page index, and that shared index keeps the strip and the pager in
 * step. A page swipe clicks the matching radio, and a checked radio moves the pager, recolours the
 * tabs, resizes the cursor and scrolls the strip. Below five sub-categories the tabs split the
 * screen width evenly; from five up they take their padded natural width, and the strip scrolls.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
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
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.mall.adapter.AdapterMallGoodsListFragmentPager;
import com.galvebex.healthaide.mall.entity.ItemCategory;

import java.util.ArrayList;

public class ActivityMallGoodsList extends BaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String INTENT_ITEM = "categoryItem";
    private static final String INTENT_CATEGORY_SUB_POSITION = "categorySubPosition";

    /**
     * Created with the activity on the main thread, so the delayed start-page selection in
     * bindData runs there.
     */
    private Handler mHandler = new Handler();

    private View backView;
    private View searchView;
    private HorizontalScrollView horizontalSvCategory;
    private TextView tvTile;
    private LinearLayout lyCategory;
    private ImageView ivCategoryCursor;
    private ViewPager vpGoodsList;

    private RadioGroup radioGroup;
    /**
     * Left edge, in pixels, of the most recently checked tab, taken in onCheckedChanged.
     */
    private int mCurrentCheckedRadioLeft;
    private ArrayList<RadioButton> mRadioList;
    /**
     * Holds each tab's measured width as a decimal string, by index; onCheckedChanged parses it
     * back with Integer.parseInt.
     */
    private ArrayList<String> mCategoryTextWidths;

    private Activity mActivity;
    private ItemCategory mItem;
    private FragmentManager mFragmentManager;

    private int mPages;
    private int mSpaceSize;//用来计算RadioGroup布局中横向的左边距
    private int mSelectedCategorySubPosition;

    private AdapterMallGoodsListFragmentPager mAdapter;

    public static void redirectToActivity(Context context, ItemCategory itemCategory, int position) {
        Intent intent = new Intent(context, ActivityMallGoodsList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_ITEM, itemCategory);
        intent.putExtra(INTENT_CATEGORY_SUB_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goods_list);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;

        mItem = (ItemCategory) getIntent().getSerializableExtra(INTENT_ITEM);
        mSelectedCategorySubPosition = getIntent().getIntExtra(INTENT_CATEGORY_SUB_POSITION, 0);

        // The sub-category count sets the number of tabs, pages and offscreen pages, and picks the
        // layout mode (below five or not).
        mPages = mItem.categorySubs.size();

        mFragmentManager = getSupportFragmentManager();
        mRadioList = new ArrayList<>();
        mCategoryTextWidths = new ArrayList<>();
        mAdapter = new AdapterMallGoodsListFragmentPager(mFragmentManager, mItem);

        if (mPages < 5) {
            // Integer division of the screen width: 1080 px over 3 sub-categories gives tabs 360
            // px wide. This needs at least one sub-category, because zero would divide by zero.
            mSpaceSize = ScreenUtils.getScreenWidth(mActivity) / mPages;
        }
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        searchView = findViewById(R.id.lay_title_right);
        horizontalSvCategory = (HorizontalScrollView) findViewById(R.id.hv_mall_goods_list);
        tvTile = (TextView) findViewById(R.id.tv_title);
        lyCategory = (LinearLayout) findViewById(R.id.ly_mall_list_category);
        ivCategoryCursor = (ImageView) findViewById(R.id.iv_mall_list_cursor);
        vpGoodsList = (ViewPager) findViewById(R.id.vp_mall_goods_list);

        // Needs lyCategory and ivCategoryCursor found above, and mPages and mSpaceSize from
        // initVariable.
        initRadioGroupView();
    }

    private void initListener() {
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        vpGoodsList.addOnPageChangeListener(this);
        // radioGroup only exists once initRadioGroupView has run, so this must follow initView.
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void bindData() {
        tvTile.setText(mItem.categoryName);
        vpGoodsList.setAdapter(mAdapter);
        // A limit equal to the page count keeps every page alive once it has been created.
        vpGoodsList.setOffscreenPageLimit(mPages);
        // Page 0 is set at once. Any other start page is set 400 ms later on the Handler, and that
        // selection reaches onPageSelected, which clicks the matching tab.
        if (mSelectedCategorySubPosition == 0) {
            vpGoodsList.setCurrentItem(mSelectedCategorySubPosition);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vpGoodsList.setCurrentItem(mSelectedCategorySubPosition);
                }
            }, 400);
        }
    }

    /**
     * 初始化RadioGroup控件，并且给光标初始化一个相应的宽度
     */
    private void initRadioGroupView() {
        // Empties the per-tab lists so their indexes match the new buttons.
        mRadioList.clear();
        mCategoryTextWidths.clear();
        radioGroup = new RadioGroup(this);
        radioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        lyCategory.addView(radioGroup);
        for (int i = 0; i < mPages; i++) {
            final RadioButton radioButton = new RadioButton(this);
            // A transparent button drawable hides the radio circle, so only the text shows.
            radioButton.setButtonDrawable(android.R.color.transparent);
            LinearLayout.LayoutParams params;
            if (mPages < 5) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.width = mSpaceSize;
                radioButton.setGravity(Gravity.CENTER);
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A 20 dp padding on each side; the wide-mode cursor maths below subtracts it
                // again.
                radioButton.setPadding(ScreenUtils.dip2px(mActivity, 20),
                        0, ScreenUtils.dip2px(mActivity, 20), 0);
            }
            radioButton.setLayoutParams(params);
            // The id is the page index. onPageSelected and onCheckedChanged look the button up
            // with findViewById(index) and use it as the page number.
            radioButton.setId(i);
            radioButton.setText(mItem.categorySubs.get(i).categorySubName);
            radioButton.setTextColor(Color.parseColor("#333333"));
            radioButton.setTextSize(16);
            if (i == mSelectedCategorySubPosition) {
                radioButton.setTextColor(Color.parseColor("#ab2b2b"));
                if (mPages < 5) {
                    // The cursor is the text width plus 8 dp and is centred in the tab. With
                    // mSpaceSize 360, a text width of 100 and 8 dp as 24 px, the width is 124 and
                    // the left margin is (360-100-24)/2 = 118.
                    params = new LinearLayout.LayoutParams(
                            getViewMeasureWidth(radioButton) + ScreenUtils.dip2px(mActivity, 8),
                            ScreenUtils.dip2px(mActivity, 2));
                    params.setMargins((mSpaceSize - getViewMeasureWidth(radioButton) - ScreenUtils.dip2px(mActivity, 8)) / 2, 0, 0, 0);
                } else {
                    // The measured width includes both 20 dp paddings. Taking away 32 dp leaves
                    // the text width plus 8 dp, and the 16 dp margin starts the cursor 4 dp before
                    // the text.
                    params = new LinearLayout.LayoutParams(
                            getViewMeasureWidth(radioButton) - ScreenUtils.dip2px(mActivity, 32),
                            ScreenUtils.dip2px(mActivity, 2));
                    params.setMargins(ScreenUtils.dip2px(mActivity, 16), 0, 0, 0);
                }
                ivCategoryCursor.setLayoutParams(params);
            }
            // Measured before layout, so later checks can size the cursor without waiting for a
            // layout pass.
            mCategoryTextWidths.add(getViewMeasureWidth(radioButton) + "");
            mRadioList.add(radioButton);
            radioGroup.addView(radioButton);
        }

    }

    /**
     * 根据选中的索引改变相应的RadioButton字体的颜色
     *
     * @param checkedIndex 选中的索引
     */
    private void changeTextColor(int checkedIndex) {
        // An index outside the list, such as -1, leaves every tab in the normal colour.
        for (int i = 0; i < mRadioList.size(); i++) {
            if (i == checkedIndex) {
                mRadioList.get(i).setTextColor(Color.parseColor("#ab2b2b"));
            } else {
                mRadioList.get(i).setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * 获取view的宽度
     *
     * @param view view
     * @return 宽度
     */
    private int getViewMeasureWidth(View view) {
        // UNSPECIFIED specs let the view report its natural size, padding included, even before it
        // is attached or laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }


    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == searchView) {
            // The search screen is scoped to this category's store id.
            ActivityMallGoodsSearch.redirectToActivity(mActivity, mItem.storeId);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Recolours at once instead of waiting for the click to reach onCheckedChanged.
        changeTextColor(position);
        // position为条目的位置，也就是RadioButton的Id
        ((RadioButton) findViewById(position)).performClick();
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Uses the group's checked id, which is also the page index, to drive every update below.
        int checkRadioButtonId = radioGroup.getCheckedRadioButtonId();
        changeTextColor(checkRadioButtonId);
        final RadioButton radioButton = (RadioButton) findViewById(checkRadioButtonId);
        mCurrentCheckedRadioLeft = radioButton.getLeft();
        AnimationSet animationSet = new AnimationSet(true);
        // 光标滑动动画
        TranslateAnimation translateAnimation = new TranslateAnimation(
                mCurrentCheckedRadioLeft, radioButton.getLeft(), 0f, 0f);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillBefore(true);
        // fillAfter keeps the cursor where the 300 ms animation ends rather than snapping back.
        animationSet.setFillAfter(true);
        animationSet.setDuration(300);
        ivCategoryCursor.startAnimation(animationSet);
        // Setting the page that is already showing does nothing in ViewPager, so a swipe-started
        // click does not loop back.
        vpGoodsList.setCurrentItem(checkRadioButtonId);
        LinearLayout.LayoutParams layoutParams;
        if (mPages < 5) {
            // In even-width mode the strip fits the screen, and scrolling to the tab's left edge
            // has no visible effect.
            horizontalSvCategory.smoothScrollTo(mCurrentCheckedRadioLeft, 0);
            layoutParams = new LinearLayout.LayoutParams(
                    Integer.parseInt(mCategoryTextWidths.get(checkRadioButtonId)) + ScreenUtils.dip2px(mActivity, 8),
                    ScreenUtils.dip2px(mActivity, 2));
            // Uses the same centring formula as initRadioGroupView, with the stored width of the
            // checked tab.
            layoutParams.setMargins((mSpaceSize - Integer.parseInt(mCategoryTextWidths.get(checkRadioButtonId)) - ScreenUtils.dip2px(mActivity, 8)) / 2, 0, 0, 0);
        } else {
            // Scrolls so the tab sits about a third of the screen in from the left. A tab at 900
            // px on a 1080 px screen scrolls to 540, and values below zero stop at the start.
            horizontalSvCategory.smoothScrollTo(mCurrentCheckedRadioLeft - ScreenUtils.getScreenWidth(mActivity) / 3, 0);
            // Width comes from the laid-out bounds, padding included, minus 32 dp, matching the
            // first sizing.
            layoutParams = new LinearLayout.LayoutParams(
                    radioButton.getRight() - radioButton.getLeft() - ScreenUtils.dip2px(mActivity, 32),
                    ScreenUtils.dip2px(mActivity, 2));
            layoutParams.setMargins(ScreenUtils.dip2px(mActivity, 16), 0, 0, 0);
        }
        ivCategoryCursor.setLayoutParams(layoutParams);
    }
}
