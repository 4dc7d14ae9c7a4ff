/*
 * Builds and shows a drop-down list of sub-tags for a sales record screen: three kinds of staff
 * lists read from a local cache, plus a list of months. The constructor fills only the staff lists
 * the given role needs, and each list starts with an entry whose id is 0. getAllMonthData fills
 * the month labels, so it has to run before a month list is shown. showSalesRecordSubTagWindow
 * turns the chosen list into clickable rows, marks the current selection and scrolls to it. A
 * click reports the row position and label through the callback and closes the popup; callers then
 * map the position to an id with getRoleId, or to a timestamp through the list getAllMonthData
 * returned.
 */
package com.galvebex.healthaide.fitness.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.inter.OnSalesRecordSubTagItemCallBack;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord;
import com.galvebex.healthaide.fitness.model.ItemSalesRecordSubTag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * 业务员Pop弹窗
 */
public class PopWindowSalesRecordSubTag {
    /**
     * Middle parts of the cache lookup key. loadAllSubTagDataFromCache puts each one between the
     * current club id and the current user id, so cached lists are kept separately for each club
     * and user.
     */
    public static final String KEY_ALL_COACH_SAVE_IN_CACHE = "key_all_coach_save_in_cache";
    public static final String KEY_ALL_MEMBER_SAVE_IN_CACHE = "key_all_member_save_in_cache";
    public static final String KEY_ALL_RECEPTIONISTS_SAVE_IN_CACHE = "key_all_receptionists_save_in_cache";

    /**
     * Type codes used only by loadAllSubTagDataFromCache, where they pick which list to reset and
     * which cache key to read.
     */
    public static final int TYPE_LOAD_ALL_COACH_DATA = 100;
    public static final int TYPE_LOAD_ALL_MEMBER_DATA = 101;
    public static final int TYPE_LOAD_ALL_RECEPTIONISTS_DATA = 102;

    /**
     * Type codes passed to showSalesRecordSubTagWindow and getRoleId. Each row's tag also carries
     * one, so the click handler knows which list the row came from.
     */
    public static final int TYPE_ALL_COACH_SUBTAG = 103;
    public static final int TYPE_ALL_MEMBER_SUBTAG = 104;
    public static final int TYPE_ALL_RECEPTIONISTS_SUBTAG = 105;
    public static final int TYPE_ALL_MONTH_SUBTAG = 106;

    private Context mContext;
    /**
     * Created on the first show and reused afterwards, so its content view and rows are rebuilt in
     * place.
     */
    private PopupWindow mPopupWindow;


    /**
     * Each staff list holds an entry with id 0 at index 0, followed by the cached entries. Row
     * positions in the popup index straight into these lists.
     */
    private List<ItemSalesRecordSubTag> mAllCoachItems;
    private List<ItemSalesRecordSubTag> mAllMemberItems;
    private List<ItemSalesRecordSubTag> mAllReceptionistsItems;
    /**
     * Month labels, aligned index by index with the timestamps returned by getAllMonthData. Stays
     * null until that method runs.
     */
    private List<String> mMonthsString;

    private OnSubTagItemInPopWindowListener mOnSubTagItemInPopWindowListener;
    private OnSalesRecordSubTagItemCallBack mOnSalesRecordSubTagItemCallBack;

    /**
     * The role decides which lists are loaded: DIRECTOR loads all three, MEMBERSHIP only
     * receptionists, COACH only coaches and RECEPTIONISTS only members. Any other role leaves all
     * three lists empty, without even the id-0 entry.
     */
    public PopWindowSalesRecordSubTag(Context context, ItemSalesRecord.RoleType roleType, OnSalesRecordSubTagItemCallBack callBack) {
        this.mContext = context;
        mAllCoachItems = new ArrayList<>();
        mAllMemberItems = new ArrayList<>();
        mAllReceptionistsItems = new ArrayList<>();

        mOnSubTagItemInPopWindowListener = new OnSubTagItemInPopWindowListener();
        this.mOnSalesRecordSubTagItemCallBack = callBack;

        if (roleType == ItemSalesRecord.RoleType.DIRECTOR) {
            loadAllSubTagDataFromCache(TYPE_LOAD_ALL_COACH_DATA);
            loadAllSubTagDataFromCache(TYPE_LOAD_ALL_MEMBER_DATA);
            loadAllSubTagDataFromCache(TYPE_LOAD_ALL_RECEPTIONISTS_DATA);
        } else if (roleType == ItemSalesRecord.RoleType.MEMBERSHIP) {
            loadAllSubTagDataFromCache(TYPE_LOAD_ALL_RECEPTIONISTS_DATA);
        } else if (roleType == ItemSalesRecord.RoleType.COACH) {
            loadAllSubTagDataFromCache(TYPE_LOAD_ALL_COACH_DATA);
        } else if (roleType == ItemSalesRecord.RoleType.RECEPTIONISTS) {
            loadAllSubTagDataFromCache(TYPE_LOAD_ALL_MEMBER_DATA);
        }
    }

    /**
     * Builds rows from the list that type selects, and id picks which row is marked. For staff
     * types the long id must fit in an int, because it passes through Integer.parseInt. For the
     * month type id is a timestamp, and 0 selects the first row.
     */
    public void showSalesRecordSubTagWindow(View view, int type, long id) {
        List<String> mDatas = null;
        int selectPos = 0;
        switch (type) {
            case TYPE_ALL_COACH_SUBTAG:
                mDatas = ItemSalesRecordSubTag.getSalesRecordSubTagNames(mAllCoachItems);
                selectPos = ItemSalesRecordSubTag.getSubTagPosition(Integer.parseInt(String.valueOf(id)), mAllCoachItems);
                break;

            case TYPE_ALL_MEMBER_SUBTAG:
                mDatas = ItemSalesRecordSubTag.getSalesRecordSubTagNames(mAllMemberItems);
                selectPos = ItemSalesRecordSubTag.getSubTagPosition(Integer.parseInt(String.valueOf(id)), mAllMemberItems);
                break;

            case TYPE_ALL_RECEPTIONISTS_SUBTAG:
                mDatas = ItemSalesRecordSubTag.getSalesRecordSubTagNames(mAllReceptionistsItems);
                selectPos = ItemSalesRecordSubTag.getSubTagPosition(Integer.parseInt(String.valueOf(id)), mAllReceptionistsItems);
                break;

            case TYPE_ALL_MONTH_SUBTAG:
                mDatas = mMonthsString;
                // A month id is turned back into a label with the same pattern getAllMonthData
                // uses, then found with indexOf. A label not in the list gives -1, so no row is
                // marked selected and no scrolling happens.
                if (id == 0) {
                    selectPos = 0;
                } else {
                    selectPos = mMonthsString.indexOf(DateUtils.getStringByFormat(id, "yyyy年MM月"));
                }
                break;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        View contentView;
        // Inflated only once. Later calls reuse the same content view, which is why the old rows
        // are cleared below.
        if (mPopupWindow == null) {
            contentView = View.inflate(mContext, R.layout.popupwindow_sales_record_sort_sub_tag, null);
            mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            contentView = mPopupWindow.getContentView();
        }

        ScrollView mScrollView_SubTag = (ScrollView) contentView.findViewById(R.id.scroll_sub_tag);

        LinearLayout mLinearLayout_Window = (LinearLayout) contentView.findViewById(R.id.ly_sales_record_sub_tag_pop_window);
        LinearLayout.LayoutParams linearLayoutParams_Window = (LinearLayout.LayoutParams) mLinearLayout_Window.getLayoutParams();
        // The window width is a third of the screen width, less 10dp as converted by ScreenUtils.
        linearLayoutParams_Window.width = ScreenUtils.getScreenWidth(mContext) / 3 - ScreenUtils.dip2px(mContext, 10);
        mLinearLayout_Window.setLayoutParams(linearLayoutParams_Window);


        LinearLayout mLinearLayout_Scroll = (LinearLayout) contentView.findViewById(R.id.ly_scroll);
        LinearLayout.LayoutParams linearLayoutParams_Scroll = (LinearLayout.LayoutParams) mLinearLayout_Scroll.getLayoutParams();
        // With more than 8 rows, the scroll area is fixed at 316dp and the remaining rows scroll.
        // With 8 or fewer, it wraps its content.
        linearLayoutParams_Scroll.height = mDatas.size() > 8 ? ScreenUtils.dip2px(mContext, 316) : LinearLayout.LayoutParams.WRAP_CONTENT;
        mLinearLayout_Scroll.setLayoutParams(linearLayoutParams_Scroll);

        LinearLayout mLinearLayout_SubTag = (LinearLayout) contentView.findViewById(R.id.ly_sub_tag_content);
        // Rows from the previous show are removed before the new list is added.
        mLinearLayout_SubTag.removeAllViews();

        for (int i = 0; i < mDatas.size(); i++) {
            String item = mDatas.get(i);
            TextView mTextViewItem = new TextView(mContext);
            // The row is added before its layout params are read, because only after addView does
            // it hold LinearLayout params that can be cast and adjusted.
            mLinearLayout_SubTag.addView(mTextViewItem);
            mTextViewItem.setBackgroundResource(R.drawable.selector_item_member_maintenance_pop_window_top_item);
            mTextViewItem.setTextColor(mContext.getResources().getColorStateList(R.color.sales_record_sub_tag_txt_bg));
            mTextViewItem.setTextSize(14);
            mTextViewItem.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams mLinearLayoutParams = (LinearLayout.LayoutParams) mTextViewItem.getLayoutParams();
            mLinearLayoutParams.height = ScreenUtils.dip2px(mContext, 36);
            mTextViewItem.setLayoutParams(mLinearLayoutParams);
            mTextViewItem.setText(item);
            // The tag packs the row index and list type as "index&type", for example "3&103",
            // which OnSubTagItemInPopWindowListener splits apart again.
            mTextViewItem.setTag(i + "&" + type);
            mTextViewItem.setOnClickListener(mOnSubTagItemInPopWindowListener);
            if (i == selectPos) {
                mTextViewItem.setSelected(true);
            } else {
                mTextViewItem.setSelected(false);
            }
        }
        // The scroll is reset first, so the scrollBy below is measured from the top even when the
        // popup is reused.
        mScrollView_SubTag.scrollTo(0, 0);

        // scroll so that the selected item is visible, by pages of items
        double selectPage = (selectPos + 1) / 8.5;
        // For selectPos 8, (8 + 1) / 8.5 is about 1.06, so the view scrolls by 1 × 288dp. For
        // selectPos 16, 17 / 8.5 = 2.0, giving 2 × 288dp. Positions up to 7 stay below 1 and never
        // scroll, and the int cast drops the fraction.
        if ((float) selectPage > 1) {
            mScrollView_SubTag.scrollBy(0, ((int) selectPage) * ScreenUtils.dip2px(mContext, 288));
        }
        // The dismiss listener is set on every show, replacing the earlier one. It notifies the
        // callback however the popup closes, including after a row click.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mOnSalesRecordSubTagItemCallBack.onPopWindowDismiss();
            }
        });
        // Shown under the anchor view, shifted 5dp right and 5dp down.
        mPopupWindow.showAsDropDown(view, ScreenUtils.dip2px(mContext, 5), ScreenUtils.dip2px(mContext, 5));
    }

    /**
     * Resets the list for type to just its id-0 entry, then appends entries parsed from the cached
     * JSON when the cache callback runs. An empty cache string, a non-zero cn or a JSONException
     * leaves only that first entry.
     */
    private void loadAllSubTagDataFromCache(final int type) {
        String cacheKey = null;
        switch (type) {
            case TYPE_LOAD_ALL_COACH_DATA:
                mAllCoachItems.clear();
                ItemSalesRecordSubTag allCoach = new ItemSalesRecordSubTag();
                allCoach.salesRecordSubTagName = "所有教练";
                allCoach.salesRecordSubTagId = 0;
                mAllCoachItems.add(allCoach);
                cacheKey = KEY_ALL_COACH_SAVE_IN_CACHE;
                break;
            case TYPE_LOAD_ALL_MEMBER_DATA:
                mAllMemberItems.clear();
                ItemSalesRecordSubTag allMember = new ItemSalesRecordSubTag();
                allMember.salesRecordSubTagName = "所有会籍";
                allMember.salesRecordSubTagId = 0;
                mAllMemberItems.add(allMember);
                cacheKey = KEY_ALL_MEMBER_SAVE_IN_CACHE;
                break;
            case TYPE_LOAD_ALL_RECEPTIONISTS_DATA:
                mAllReceptionistsItems.clear();
                ItemSalesRecordSubTag allReceptionists = new ItemSalesRecordSubTag();
                allReceptionists.salesRecordSubTagName = "所有前台";
                allReceptionists.salesRecordSubTagId = 0;
                mAllReceptionistsItems.add(allReceptionists);
                cacheKey = KEY_ALL_RECEPTIONISTS_SAVE_IN_CACHE;
                break;
        }
        // The key is club id + cache key + user id, so each club and user pair reads its own
        // cached list.
        DBCacheUtils.getData(SPUtils.getInstance().getCurrentClubId() + cacheKey + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {
            @Override
            public void getData(String jsonString) {
                if (TextUtils.isEmpty(jsonString))
                    return;
                try {
                    ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(jsonString);
                    // Only a response whose cn is 0 is parsed into entries.
                    if (baseResponse.cn == 0) {
                        if (type == TYPE_LOAD_ALL_COACH_DATA) {
                            mAllCoachItems.addAll(ItemSalesRecordSubTag.parserSalesRecordSubTagData(baseResponse.data));
                        } else if (type == TYPE_LOAD_ALL_MEMBER_DATA) {
                            mAllMemberItems.addAll(ItemSalesRecordSubTag.parserSalesRecordSubTagData(baseResponse.data));
                        } else if (type == TYPE_LOAD_ALL_RECEPTIONISTS_DATA) {
                            mAllReceptionistsItems.addAll(ItemSalesRecordSubTag.parserSalesRecordSubTagData(baseResponse.data));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the row's tag back into position and type, then reports the position with the label
     * from the matching list. An unrecognised type reports nothing, but the popup is still
     * dismissed.
     */
    private class OnSubTagItemInPopWindowListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String[] poss = ((String) v.getTag()).split("&");
            int pos = Integer.parseInt(poss[0]);
            int type = Integer.parseInt(poss[1]);
            switch (type) {
                case TYPE_ALL_COACH_SUBTAG:
                    mOnSalesRecordSubTagItemCallBack.onSelectSubTagInfo(pos, mAllCoachItems.get(pos).salesRecordSubTagName);
                    break;
                case TYPE_ALL_MEMBER_SUBTAG:
                    mOnSalesRecordSubTagItemCallBack.onSelectSubTagInfo(pos, mAllMemberItems.get(pos).salesRecordSubTagName);
                    break;
                case TYPE_ALL_RECEPTIONISTS_SUBTAG:
                    mOnSalesRecordSubTagItemCallBack.onSelectSubTagInfo(pos, mAllReceptionistsItems.get(pos).salesRecordSubTagName);
                    break;
                case TYPE_ALL_MONTH_SUBTAG:
                    mOnSalesRecordSubTagItemCallBack.onSelectSubTagInfo(pos, mMonthsString.get(pos));
                    break;
            }
            mPopupWindow.dismiss();
        }
    }

    /**
     * Builds one entry per month from January 2016 through the current month, each at 01:00 on the
     * first day. Both lists are then reversed so the newest month comes first, and the all-time
     * entry with timestamp 0 is put at index 0. In March 2018, for example, this gives 24 months
     * for 2016 and 2017 plus 3 for 2018, 27 in all, or 28 with the all-time entry. Before 2016,
     * only the all-time entry is produced.
     */
    public List<Long> getAllMonthData() {
        mMonthsString = new ArrayList<>();
        List<Long> monthTime = new ArrayList<>();
        Calendar mCalendar = Calendar.getInstance();
        int mThisYear = mCalendar.get(Calendar.YEAR);
        int mThisMonth = mCalendar.get(Calendar.MONTH) + 1;
        int diffYearNumber = mThisYear - 2016;
        if (diffYearNumber > 0) {
            for (int year = 2016; year < mThisYear; year++) {
                for (int month = 1; month < 13; month++) {
                    long monthTimestamp;
                    // Months below 10 get a leading zero, so every string has the form yyyy-MM-01
                    // 01:00:00.
                    if (month < 10) {
                        monthTimestamp = DateUtils.stingIntoTimestamp(year + "-0" + month + "-01 01:00:00");
                    } else {
                        monthTimestamp = DateUtils.stingIntoTimestamp(year + "-" + month + "-01 01:00:00");
                    }
                    mMonthsString.add(DateUtils.getStringByFormat(monthTimestamp, "yyyy年MM月"));
                    monthTime.add(monthTimestamp);
                }
            }
            // The counter is raised at the top of the body, so months 1 through the current month
            // are added.
            for (int month = 0; month < mThisMonth; ) {
                long monthTimestamp;
                month++;
                if (month < 10) {
                    monthTimestamp = DateUtils.stingIntoTimestamp(mThisYear + "-0" + month + "-01 01:00:00");
                } else {
                    monthTimestamp = DateUtils.stingIntoTimestamp(mThisYear + "-" + month + "-01 01:00:00");
                }
                mMonthsString.add(DateUtils.getStringByFormat(monthTimestamp, "yyyy年MM月"));
                monthTime.add(monthTimestamp);
            }
        } else if (diffYearNumber == 0) {
            for (int month = 0; month < mThisMonth; ) {
                long monthTimestamp;
                month++;
                if (month < 10) {
                    monthTimestamp = DateUtils.stingIntoTimestamp("2016-0" + month + "-01 01:00:00");
                } else {
                    monthTimestamp = DateUtils.stingIntoTimestamp("2016-" + month + "-01 01:00:00");
                }
                mMonthsString.add(DateUtils.getStringByFormat(monthTimestamp, "yyyy年MM月"));
                monthTime.add(monthTimestamp);
            }
        }
        // Both lists are reversed together, so index i still pairs a label with its timestamp.
        Collections.reverse(monthTime);
        Collections.reverse(mMonthsString);
        mMonthsString.add(0, "所有时间");
        monthTime.add(0, Long.parseLong(String.valueOf(0)));
        return monthTime;
    }


    /**
     * Maps a row position reported by the callback to the id of that entry. Position 0 gives 0,
     * the id of the leading entry. The month type, or any other type, also returns 0.
     */
    public int getRoleId(int positon, int type) {
        if (type == TYPE_ALL_COACH_SUBTAG) {
            return mAllCoachItems.get(positon).salesRecordSubTagId;
        } else if (type == TYPE_ALL_MEMBER_SUBTAG) {
            return mAllMemberItems.get(positon).salesRecordSubTagId;
        } else if (type == TYPE_ALL_RECEPTIONISTS_SUBTAG) {
            return mAllReceptionistsItems.get(positon).salesRecordSubTagId;
        }
        return 0;
    }
}
