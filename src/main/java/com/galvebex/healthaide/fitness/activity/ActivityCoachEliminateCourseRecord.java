/*
 * Shows a coach's course-deduction records in a three-page ViewPager: the month page is index 0,
 * page 1 has no filter bar, and the card-type page is index 2. onCreate runs initVariable,
 * initView, initListener and bindData in that order, so the month lists and pager adapter exist
 * before views and listeners use them. The radio buttons and pager swipes keep each other in step
 * through mCurrentIndex. Tapping the sort label opens a wheel popup over the month or card-type
 * list, and the chosen index takes effect only on confirm, when the matching adapter fragment is
 * asked to search. Card types load first from a per-user cache and then from the server, which
 * refreshes that cache.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterCoachEliminateCourseRecordPager;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemCardType;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * 类描述：消课记录
 */

public class ActivityCoachEliminateCourseRecord extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Intent extra for the coach id; when it is absent, getIntExtra falls back to 0.
     */
    private static final String INTENT_COACH_ID = "coachId";

    /**
     * Prefix of the cache key; the current user id is appended so each user has a separate cached
     * card-type response.
     */
    private static final String KEY_CARD_TYPE_SAVE_IN_CACHE = "key_card_type_save_in_cache";

    /* 统计的月份数据 */
    private List<String> mMonthsString;
    /* 统计的月份对应的date数据 */
    private List<Long> mMonths;
    /**
     * -1 means no month is chosen; setMonthData sets it to the current month's entry when it finds
     * one, and onClick falls back to the last entry ("所有月份").
     */
    private int mMonthIndex = -1;
    /**
     * -1 means no card type is chosen; a server refresh resets it to -1 when the new list is too
     * short for it, and onClick then falls back to the last entry.
     */
    private int mCardTypesIndex = -1;
    /* 滚轮当前停留的位置，确认后才生效 */
    private int mWheelIndex;

    private RequestQueue mQueue;
    private FragmentManager mFragmentManager;
    private Activity mActivity;
    private ImageView ivTitleRight;

    /* 父界面、背景透明的View、返回按钮 */
    private View parentView, popWindowBg, backView;

    private TextView tvTitle, tvSortType, tvSortRecordCount;
    private RadioGroup radioGroup;
    private RadioButton rbSortByMonth, rbSortByStudent, rbSortByCardType;
    private ViewPager vpCoachEliminateCourseRecord;
    private AdapterCoachEliminateCourseRecordPager mAdapterPager;

    /* 当前选择第几个Item */
    private int mCurrentIndex;
    /* 按月份排序时，记录条数 */
    private int mMonthRecordCount;
    /* 按卡种排序时，记录条数 */
    private int mCardTypeCount;

    /* 消课记录月份标签、卡种标签 */
    private LinearLayout lySort;

    // 数据
    private List<String> mCardTypes;
    /**
     * Stays 0 when the screen is started through the overload that passes no id.
     */
    private int mCoachId;

    /**
     * Starts the screen without a coach id, so mCoachId reads 0; FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityCoachEliminateCourseRecord.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The id passed here reaches the pager adapter and the search screen opened from the title
     * icon.
     */
    public static void redirectToActivity(Context context, int coachId) {
        Intent intent = new Intent(context, ActivityCoachEliminateCourseRecord.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_COACH_ID, coachId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eliminate_course_record);
        // initVariable must run first, because bindData attaches mAdapterPager and onClick reads
        // the month lists it builds.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mCardTypes = new ArrayList<String>();

        mFragmentManager = getSupportFragmentManager();

        mCoachId = getIntent().getIntExtra(INTENT_COACH_ID, 0);
        // The adapter gets the coach id here but is attached to the pager only in bindData.
        mAdapterPager = new AdapterCoachEliminateCourseRecordPager(mFragmentManager, mCoachId);

        // Fills mMonthsString, mMonths and mMonthIndex before any page can show them.
        setMonthData();
    }

    private void initView() {
        // 父view
        parentView = findViewById(R.id.ly_all_view);
        // 背景透明的View
        popWindowBg = findViewById(R.id.view_pop_window_bg);
        // 返回按钮
        backView = findViewById(R.id.lay_title_back);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        // Made visible here so it can act as the search button handled in onClick.
        ivTitleRight.setVisibility(View.VISIBLE);

        // 消课记录月份或卡种 排列标签
        lySort = (LinearLayout) findViewById(R.id.ly_tag_sort_type);
        tvSortType = (TextView) findViewById(R.id.tv_sort_type);
        tvSortRecordCount = (TextView) findViewById(R.id.tv_sort_record_count);

        vpCoachEliminateCourseRecord = (ViewPager) findViewById(R.id.vp_eliminate_course_record);
        radioGroup = (RadioGroup) findViewById(R.id.rg_eliminate_course);
        rbSortByMonth = (RadioButton) findViewById(R.id.rb_eliminate_course_record_sort_month);
        rbSortByStudent = (RadioButton) findViewById(R.id.rb_eliminate_course_record_sort_student);
        rbSortByCardType = (RadioButton) findViewById(R.id.rb_eliminate_course_record_sort_card_type);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        ivTitleRight.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        vpCoachEliminateCourseRecord.addOnPageChangeListener(this);
        tvSortType.setOnClickListener(this);
    }

    private void bindData() {
        // The label starts on the current month, which matches the entry setMonthData picks for
        // mMonthIndex.
        tvSortType.setText(DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月"));
        // With three pages, a limit of 3 keeps every page's neighbours retained, so no page is
        // destroyed when the user swipes away.
        vpCoachEliminateCourseRecord.setOffscreenPageLimit(3);
        vpCoachEliminateCourseRecord.setAdapter(mAdapterPager);

        tvTitle.setText("消课记录");

        // 获取卡种数据
        getCardTypeDataFromCache();
        // The cache read lets the card picker fill without waiting for the network; the server
        // call then replaces the list and rewrites the cache.
        getCardTypeDataFromServer();
    }

    private void getCardTypeDataFromCache() {
        DBCacheUtils.getData(KEY_CARD_TYPE_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
            @Override
            public void getData(String json) {
                // Empty or null means nothing is cached yet for this user, so the empty list from
                // initVariable stays.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                // On a parse failure the stack trace is printed and mCardTypes keeps its previous
                // value.
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(json);
                    mCardTypes = ItemCardType.parserCardTypeData(base.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取卡种信息
     */
    private void getCardTypeDataFromServer() {
        // The request sends only the base parameters, and the error callback does nothing, so a
        // network failure leaves the cached or empty list in place.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/getCardType", VolleyUtils.getBaseHttpParams(), new VolleyUtils.OnResponseListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // Only cn == 0 counts as success; any other code leaves both the list and the
                    // cache untouched.
                    if (base.cn == 0) {
                        mCardTypes = ItemCardType.parserCardTypeData(base.data);
                        // For example, if index 5 was chosen and the new list has 4 entries, the
                        // index becomes -1, so the card page shows "所有卡种" and the next popup opens
                        // on the last entry.
                        if (mCardTypesIndex >= mCardTypes.size()) {
                            mCardTypesIndex = -1;
                        }
                        // The raw response is stored so the cache path can parse it exactly like a
                        // fresh reply.
                        DBCacheUtils.saveData(KEY_CARD_TYPE_SAVE_IN_CACHE + SPUtils.getInstance().getCurrentUserId(), response);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored without any message to the user.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 获取 2016-1-1 至 当前年月份数据
     */
    private void setMonthData() {
        // The two lists are parallel: index i holds a month's label in one and its millisecond
        // timestamp in the other.
        mMonthsString = new ArrayList<String>();
        mMonths = new ArrayList<Long>();

        // Used after the lists are built to find mMonthIndex.
        String selectTime = DateUtils.getStringByFormat(System.currentTimeMillis(), "yyyy年MM月");
        Calendar c = Calendar.getInstance();
        // 当前年份
        int currentYear = c.get(Calendar.YEAR);
        // 当前月份
        int currentMonth = c.get(Calendar.MONTH) + 1;

        // If the device clock is before this year, neither branch runs and only the "所有月份" entry
        // is added.
        int startYear = 2016;

        // Example: in March 2018, 2016 and 2017 add 24 entries, January to March 2018 add 3, and
        // the sentinel makes 28, so mMonthIndex becomes 26.
        if (currentYear - startYear > 0) {
            for (int year = startYear; year < currentYear; year++) {
                for (int month = 1; month < 13; month++) {
                    long monthLong = 0;
                    if (month < 10) {
                        // Months are zero-padded to two digits, and each timestamp falls at 01:00
                        // on the first day of the month.
                        monthLong = DateUtils.stingIntoTimestamp(year + "-0" + month + "-01 01:00:00");
                    } else {
                        monthLong = DateUtils.stingIntoTimestamp(year + "-" + month + "-01 01:00:00");
                    }
                    mMonthsString.add(DateUtils.getStringByFormat(monthLong, "yyyy年MM月"));
                    mMonths.add(monthLong);
                }
            }

            // The loop counter is zero-based, so month + 1 is the calendar month, ending at the
            // current month.
            for (int month = 0; month < currentMonth; month++) {
                long monthLong = 0;
                if (month + 1 < 10) {
                    monthLong = DateUtils.stingIntoTimestamp(currentYear + "-0" + (month + 1) + "-01 01:00:00");
                } else {
                    monthLong = DateUtils.stingIntoTimestamp(currentYear + "-" + (month + 1) + "-01 01:00:00");
                }
                mMonthsString.add(DateUtils.getStringByFormat(monthLong, "yyyy年MM月"));
                mMonths.add(monthLong);
            }

        } else if (currentYear - startYear == 0) {
            // 同一年份的情况下
            for (int month = 0; month < currentMonth; month++) {
                long monthLong = 0;
                if (month + 1 < 10) {
                    monthLong = DateUtils.stingIntoTimestamp(startYear + "-0" + (month + 1) + "-01 01:00:00");
                } else {
                    monthLong = DateUtils.stingIntoTimestamp(startYear + "-" + (month + 1) + "-01 01:00:00");
                }
                mMonthsString.add(DateUtils.getStringByFormat(monthLong, "yyyy年MM月"));
                mMonths.add(monthLong);
            }
        }
        // The last entry is the "all months" sentinel, and its timestamp is 0, so choosing it
        // sends 0 / 1000 = 0 to the month fragment.
        mMonthsString.add("所有月份");
        // Evaluates to 0L.
        mMonths.add(Long.parseLong(String.valueOf(0)));

        // The loop has no break, so the last match wins; with no match, mMonthIndex stays -1.
        for (int i = 0; i < mMonthsString.size(); i++) {
            if (mMonthsString.get(i).equals(selectTime)) {
                mMonthIndex = i;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                // 返回
                finish();
                break;
            // 点击搜索按钮
            case R.id.iv_title_right:
                ActivitySearchEliminateCourseRecord.redirectToActivity(mActivity, mCoachId);
                break;
            // 按月份或卡种查询标签
            case R.id.tv_sort_type:
                // Page 0 opens the month picker and page 2 opens the card-type picker; on page 1
                // the tap does nothing.
                if (mCurrentIndex == 0) {
                    if (-1 == mMonthIndex) {
                        // Without a chosen month, the wheel opens on the final "所有月份" entry.
                        mMonthIndex = mMonthsString.size() - 1;
                    }
                    // The wheel works on a copy, so scrolling and then dismissing without
                    // confirming leaves mMonthIndex unchanged.
                    mWheelIndex = mMonthIndex;
                    DialogUtils.createEliminateCourseWheelViewPopWindow(mActivity, parentView, popWindowBg, mMonthsString, mMonthIndex, new OnEliminateCourseRecordWindow() {

                        @Override
                        public void onSelectedItem(int monthIndex) {
                            // The index is kept aside as the wheel moves and only applied on confirm.
                            mWheelIndex = monthIndex;
                        }

                        @Override
                        public void onConfirm() {
                            mMonthIndex = mWheelIndex;
                            // If the fragment is not there, the index is still updated and
                            // onPageSelected shows the new label later.
                            if (null != mAdapterPager.mFragments[0]) {
                                // mMonths holds milliseconds, and dividing by 1000 passes seconds;
                                // for example, 1,000 ms becomes 1.
                                mAdapterPager.mFragments[0].searchEliminateCourseRecord(mMonths.get(mMonthIndex) / 1000);
                                tvSortType.setText(mMonthsString.get(mMonthIndex));
                            }
                        }
                    });
                } else if (mCurrentIndex == 2) {
                    // Before any card types load from the cache or the server, no popup is shown.
                    if (mCardTypes.isEmpty()) {
                        break;
                    }
                    if (-1 == mCardTypesIndex) {
                        mCardTypesIndex = mCardTypes.size() - 1;
                    }
                    mWheelIndex = mCardTypesIndex;
                    DialogUtils.createEliminateCourseWheelViewPopWindow(mActivity, parentView, popWindowBg, mCardTypes, mCardTypesIndex, new OnEliminateCourseRecordWindow() {
                        @Override
                        public void onSelectedItem(int allIndex) {
                            mWheelIndex = allIndex;
                        }

                        @Override
                        public void onConfirm() {
                            mCardTypesIndex = mWheelIndex;
                            if (null != mAdapterPager.mFragments[2]) {
                                // The card fragment is searched by the card-type string itself,
                                // not by its index.
                                mAdapterPager.mFragments[2].searchEliminateCourseRecord(mCardTypes.get(mCardTypesIndex));
                                tvSortType.setText(mCardTypes.get(mCardTypesIndex));
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any unmatched id maps to page 0.
        int index = 0;
        switch (checkedId) {
            case R.id.rb_eliminate_course_record_sort_month:
                index = 0;
                break;
            case R.id.rb_eliminate_course_record_sort_student:
                index = 1;
                break;
            case R.id.rb_eliminate_course_record_sort_card_type:
                index = 2;
                break;
        }
        // The guard ends the feedback loop: setCurrentItem triggers onPageSelected, which checks
        // the radio button and calls back here with the same index.
        if (mCurrentIndex != index) {
            mCurrentIndex = index;
            vpCoachEliminateCourseRecord.setCurrentItem(index, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Set before the switch so onClick acts on the page now showing.
        mCurrentIndex = position;
        switch (position) {
            case 0:
                rbSortByMonth.setChecked(true);
                lySort.setVisibility(View.VISIBLE);
                if (-1 == mMonthIndex) {
                    tvSortType.setText("所有月份");
                } else {
                    tvSortType.setText(mMonthsString.get(mMonthIndex));
                }
                // Shows the count last stored by updateRecordCount, which is 0 until the first
                // report.
                tvSortRecordCount.setText(mMonthRecordCount + " 次");
                break;
            case 1:
                // This page has no month or card filter, so the sort bar is hidden.
                lySort.setVisibility(View.GONE);
                rbSortByStudent.setChecked(true);
                break;
            case 2:
                lySort.setVisibility(View.VISIBLE);
                if (-1 != mCardTypesIndex) {
                    tvSortType.setText(mCardTypes.get(mCardTypesIndex));
                } else {
                    tvSortType.setText("所有卡种");
                }
                tvSortRecordCount.setText(mCardTypeCount + " 次");
                rbSortByCardType.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 查询记录成功时更新记录条数
     */
    public void updateRecordCount(int recordCount, int position) {
        // Counts are kept per page, and any other position is ignored. The label changes only if
        // that page is showing; otherwise onPageSelected shows the stored value when the user
        // swipes back.
        if (position == 0) {
            mMonthRecordCount = recordCount;
            if (mCurrentIndex == 0) {
                tvSortRecordCount.setText(mMonthRecordCount + " 次");
            }
        } else if (position == 2) {
            mCardTypeCount = recordCount;
            if (mCurrentIndex == 2) {
                tvSortRecordCount.setText(mCardTypeCount + " 次");
            }
        }
    }

    /**
     * 点击弹出wheelView时的回调
     */
    public interface OnEliminateCourseRecordWindow {
        /**
         * Called as the wheel moves, with an index into the list given to the popup.
         */
        void onSelectedItem(int index);

        /**
         * Called when the user accepts the wheel's current position.
         */
        void onConfirm();
    }

}
