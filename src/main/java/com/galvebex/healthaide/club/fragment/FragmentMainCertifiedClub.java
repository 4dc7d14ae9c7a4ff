/*
 * Club home screen for members. On creation it shows any cached clubs/info response from the local
 * database, then posts clubs/info, and on success redraws and overwrites the cache. mClub holds
 * the parsed club; showClub draws it and onClick reads it, so clicks act on the latest loaded
 * data. showClub fills the header and the bracelet and circle entries, and rebuilds the menu every
 * time, either as a vertical list or as a grid with GRID_COLUMNS per row. Menu clicks dispatch on
 * each item's type, which travels with the view as its tag.
 */
package com.galvebex.healthaide.club.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.UMengClickCount;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.club.activity.ActivityClubActivities;
import com.galvebex.healthaide.club.activity.ActivityClubDynamic;
import com.galvebex.healthaide.club.activity.ActivityFitnessCoach;
import com.galvebex.healthaide.club.activity.ActivityScheduleTable;
import com.galvebex.healthaide.club.model.ItemClub;
import com.galvebex.healthaide.club.model.ItemCustomFlags;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;
import com.umeng.analytics.MobclickAgent;

/**
 * 俱乐部主页（已加入俱乐部的用户）：clubs/info 的俱乐部信息（ItemClub.parserClubNewData），
 * 手环状态，健身圈入口（菜单的 circle 项），和俱乐部的自定义菜单（列表或宫格）：
 * 俱乐部活动、俱乐部动态、教练、课程表、商城，其他项打开它的链接。
 * 与 parserClubNewData 的自定义菜单一样，健身圈入口在 hidden 不为 0 时显示。
 */
public class FragmentMainCertifiedClub extends Fragment implements View.OnClickListener {

    /**
     * Items per grid row; also each row's weight sum, so every item gets an equal share of the
     * width.
     */
    private static final int GRID_COLUMNS = 3;

    private View mView;
    private Activity mActivity;
    private RequestQueue mQueue;
    private ItemClub mClub;

    private ImageView ivBackground;
    private ImageView ivLogo;
    private TextView tvName;
    private TextView tvSlogan;
    private View layBracelet;
    private TextView tvBracelet;
    private View layCircle;
    private ImageView ivCircle;
    private TextView tvCircleName;
    private TextView tvCirclePrompt;
    private LinearLayout layItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_certified_club, container, false);
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        initView();
        // The cache is read before the request starts, and cached data is shown only while mClub
        // is still null, so an earlier network result is not replaced by cached content.
        getDataFromCache();
        loadCertifiedClubFragmentData();
        return mView;
    }

    private void initView() {
        ivBackground = (ImageView) mView.findViewById(R.id.iv_certified_club_bg);
        ivLogo = (ImageView) mView.findViewById(R.id.iv_certified_club_logo);
        tvName = (TextView) mView.findViewById(R.id.tv_certified_club_name);
        tvSlogan = (TextView) mView.findViewById(R.id.tv_certified_club_slogan);
        layBracelet = mView.findViewById(R.id.lay_certified_club_bracelet);
        tvBracelet = (TextView) mView.findViewById(R.id.tv_certified_club_bracelet);
        layCircle = mView.findViewById(R.id.lay_certified_club_circle);
        ivCircle = (ImageView) mView.findViewById(R.id.iv_certified_club_circle);
        tvCircleName = (TextView) mView.findViewById(R.id.tv_certified_club_circle_name);
        tvCirclePrompt = (TextView) mView.findViewById(R.id.tv_certified_club_circle_prompt);
        layItems = (LinearLayout) mView.findViewById(R.id.lay_certified_club_items);
        layBracelet.setOnClickListener(this);
        layCircle.setOnClickListener(this);
    }

    /**
     * Same cache key as ActivityTogether and ActivityClubQuit use for this response.
     */
    private String getCacheKey() {
        // The club id from preferences is appended to the endpoint URL, so each club has its own
        // entry, e.g. club 12 gives ROOT_URL + "clubs/info12".
        return Constant.ROOT_URL + "clubs/info" + SPUtils.getInstance().getInt("user_club_id");
    }

    private void getDataFromCache() {
        DBCacheUtils.getData(getCacheKey(), new GetDbData() {
            @Override
            public void getData(String data) {
                // Parse failures are only logged; the screen then waits for the network result.
                if (!TextUtils.isEmpty(data) && mClub == null) {
                    try {
                        mClub = ItemClub.parserClubNewData(data);
                        showClub();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 重新获取俱乐部信息（ActivityMain 再次切到俱乐部页时调用）。
     */
    public void loadCertifiedClubFragmentData() {
        // Also called from onCreateView, so each open of the page logs the ClubOpen event and
        // fetches again.
        MobclickAgent.onEvent(mActivity, UMengClickCount.ClubOpen);
        // The request carries no parameters; the club id appears only in the cache key.
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/info", null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    mClub = ItemClub.parserClubNewData(response);
                    showClub();
                    // Saved only after parsing and drawing succeed, so a response that fails to
                    // parse never replaces the cache.
                    DBCacheUtils.saveData(getCacheKey(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("获取数据失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error leaves whatever the cache already showed.
                ToastUtils.show(R.string.toast_network_error);
            }
        });
    }

    private void showClub() {
        // A response can arrive after the fragment is detached; drawing is then skipped, though
        // mClub has already been updated.
        if (!isAdded()) {
            return;
        }
        // Uses the background field and falls back to bg when it is empty.
        VolleyUtils.loadImage(mQueue, TextUtils.isEmpty(mClub.background) ? mClub.bg : mClub.background,
                ivBackground, R.drawable.default_pic);
        VolleyUtils.loadImage(mQueue, mClub.logo, ivLogo, R.drawable.default_pic);
        tvName.setText(mClub.name);
        tvSlogan.setText(mClub.slogan);

        // The bracelet entry is hidden when there is no bracelet info, so its click handler is not
        // reachable then.
        layBracelet.setVisibility(mClub.clubBraceletInfo != null ? View.VISIBLE : View.GONE);
        if (mClub.clubBraceletInfo != null) {
            tvBracelet.setText(mClub.clubBraceletInfo.braceletStatusDescription);
        }

        layCircle.setVisibility(mClub.firstItem.hidden != 0 ? View.VISIBLE : View.GONE);
        VolleyUtils.loadImage(mQueue, mClub.firstItem.img, ivCircle, R.drawable.default_pic);
        tvCircleName.setText(mClub.firstItem.name);
        tvCirclePrompt.setText(mClub.firstItem.prompt);

        // Cleared first because showClub runs for the cached data and again for the network
        // result; otherwise the menu would appear twice.
        layItems.removeAllViews();
        boolean isList = mClub.clubItemStyle == ItemClub.ClubItemStyle.ITEM_LIST_STYLE;
        LinearLayout row = null;
        for (int i = 0; i < mClub.customFlags.size(); i++) {
            ItemCustomFlags flag = mClub.customFlags.get(i);
            View item = View.inflate(mActivity, isList ? R.layout.item_certified_club_list
                    : R.layout.item_certified_club_grid, null);
            VolleyUtils.loadImage(mQueue, flag.img, (ImageView) item.findViewById(R.id.iv_certified_club_item_icon),
                    R.drawable.default_pic);
            ((TextView) item.findViewById(R.id.tv_certified_club_item_name)).setText(flag.name);
            ((TextView) item.findViewById(R.id.tv_certified_club_item_prompt)).setText(flag.promt);
            // The tag carries the flag, so onClick can find the menu item from the view alone.
            item.setTag(flag);
            item.setOnClickListener(this);
            if (isList) {
                layItems.addView(item);
                // List style adds each item straight to the vertical container.
                continue;
            }
            // 宫格：每行 GRID_COLUMNS 项，最后一行不足时留空。
            if (i % GRID_COLUMNS == 0) {
                row = new LinearLayout(mActivity);
                row.setWeightSum(GRID_COLUMNS);
                layItems.addView(row);
            }
            // A width of 0 with weight 1 lets the weight alone decide the width, so every cell is
            // the same size.
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void onClick(View v) {
        // The two fixed entries are matched by id and return early; every other clicked view is a
        // menu item with its flag as tag.
        switch (v.getId()) {
            case R.id.lay_certified_club_bracelet:
                ActivityWeb.redirectToActivity(mActivity, mClub.clubBraceletInfo.braceletLink, "");
                return;
            case R.id.lay_certified_club_circle:
                MobclickAgent.onEvent(mActivity, UMengClickCount.ClubCircleClick);
                ActivityCircleTopicList.redirectToActivityFitnessCircle(mActivity, mClub.firstItem.name, false);
                return;
        }
        ItemCustomFlags flag = (ItemCustomFlags) v.getTag();
        if (flag.itemType == null) {
            // A missing type is written back to the flag as TYPE_OTHER, so this click and later
            // ones treat the item as a plain link.
            flag.itemType = ItemCustomFlags.ClubItemType.TYPE_OTHER;
        }
        switch (flag.itemType) {
            case TYPE_ACTIVITIES:
                MobclickAgent.onEvent(mActivity, UMengClickCount.ClubActivityClick);
                ActivityClubActivities.redirectHealthInvitationAcyivity(mActivity, flag.name);
                break;
            case TYPE_CLUB_NEWS:
                MobclickAgent.onEvent(mActivity, UMengClickCount.ClubNewsClick);
                ActivityClubDynamic.redirectToActivity(mActivity, flag.name);
                break;
            case TYPE_COACH:
                MobclickAgent.onEvent(mActivity, UMengClickCount.ClubCoachClick);
                ActivityFitnessCoach.redirectToActivity(mActivity, flag.name);
                break;
            case TYPE_CLUB_COURSE:
                ActivityScheduleTable.redirectToActivity(mActivity, flag.name);
                break;
            case TYPE_MALL:
                MobclickAgent.onEvent(mActivity, UMengClickCount.ClubMallClick);
                ActivityMallHome.redirectToActivity(mActivity, flag.storeId, flag.storeName, flag.storePhone);
                break;
            case TYPE_OTHER:
                // Other items open their link in the web screen only when a link is present;
                // otherwise the tap does nothing.
                if (!TextUtils.isEmpty(flag.link)) {
                    ActivityWeb.redirectToActivity(mActivity, flag.link, flag.name);
                }
                break;
        }
    }
}
