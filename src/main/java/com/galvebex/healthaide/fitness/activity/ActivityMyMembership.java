/*
 * Shows a membership home screen: a header row of counters and a list of entries, both built from
 * one parsed ItemMyMemberShip held in mItem. In onCreate the last response is read from a local DB
 * cache, and each onResume posts to the server. A good reply is parsed, shown, and its raw text is
 * written back under the same cache key. Both paths only set mItem and then post a message to
 * mHandler, whose handler runs refreshUi and shows a toast on failure. A menu popup offers a
 * course download entry, and the time of the last tap on it, kept in SPUtils, decides whether the
 * tag views are shown.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.StringUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemMyDirectorHeader;
import com.galvebex.healthaide.fitness.model.ItemMyMemberShip;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActivityMyMembership extends BaseActivity implements View.OnClickListener {

    private LinearLayout mainView;
    private Activity mActivity;
    /**
     * Latest parsed data from the cache or the server; refreshUi reads it and assumes it is
     * already set.
     */
    private ItemMyMemberShip mItem;
    private static final int MSG_REFRESH_UI_SUCCESS = 100;
    private static final int MSG_REFRESH_UI_FAIL = 101;
    private RequestQueue mQueue;
    /**
     * Middle part of the cache key: the full key is clubId + this + userId, so each club and user
     * pair has its own entry, and reads and writes must build it the same way.
     */
    private static final String KEY_CACHE_MEMBERSHIP = "saveMemberShip";
    private LinearLayout lyMemberShipTop;
    /**
     * Copied from mItem in refreshUi; onClick indexes these lists by view tags, so they must match
     * the views on screen.
     */
    private List<ItemMyMemberShip> myMemberShipContents;
    private List<ItemMyDirectorHeader> myMemberShipHeaders;

    private View backView;
    private View switchMenuViewBg;
    /**
     * Built on the first showMemberMorePopWindow call and reused after that.
     */
    private PopupWindow mDownloadCoursePopWindow;
    private LinearLayout lyDownloadCourse;
    private RelativeLayout lyTitleMore;
    private ImageView ivMenu;
    private TextView mTvMessageCount;

    private TextView tvTitle;
    private String mTitle;
    private static final String INTENT_TITLE = "title";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen; with no title extra,
     * the title set in the layout stays.
     */
    public static void redirectToActivity(Context context) {
        Intent intent = new Intent(context, ActivityMyMembership.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param title   页面标题
     */
    public static void redirectToActivity(Context context, String title) {
        // A null or empty title leaves the layout title unchanged, because bindData only applies a
        // non-empty one.
        Intent intent = new Intent(context, ActivityMyMembership.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_member_ship);
        // Order matters: initVariable sets mTitle and the queue, and initView finds the views that
        // initListener and bindData then use.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so counts reload when the user comes back from a child screen; the
        // cache is read only once, from onCreate.
        getDataFromServer();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
    }

    private void initView() {
        mainView = findViewById(R.id.ly_member_ship_content);
        backView = findViewById(R.id.lay_title_back);
        tvTitle = findViewById(R.id.tv_title);

        lyMemberShipTop = findViewById(R.id.ly_member_ship_top_content);
        lyTitleMore = findViewById(R.id.ly_title_more);
        switchMenuViewBg = findViewById(R.id.switch_menu_view_bg);
        ivMenu = findViewById(R.id.iv_menu);
        // topTagTextView is declared lower down, after mHandler, but is assigned here before
        // bindData uses it.
        topTagTextView = findViewById(R.id.tv_download_course_top_tag);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        lyTitleMore.setOnClickListener(this);
    }

    private void bindData() {
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }

        // Defaults to 0 when the download entry has never been tapped.
        long lastDownloadCourseTime = SPUtils.getInstance().getLong("last_download_course_date", 0);

        int daysFromToday = DateUtils.daysFromToday(lastDownloadCourseTime);
        // Any non-zero day difference shows the tag; INVISIBLE on the same day keeps its layout
        // space, unlike GONE.
        if (daysFromToday != 0) {
            topTagTextView.setVisibility(View.VISIBLE);
        } else {
            topTagTextView.setVisibility(View.INVISIBLE);
        }

        getDataFromCache();
    }

    private void getDataFromCache() {
        // Key example: club id "12" and user id "34" give "12saveMemberShip34".
        DBCacheUtils.getData(SPUtils.getInstance().getCurrentClubId() + KEY_CACHE_MEMBERSHIP + SPUtils.getInstance().getCurrentUserId(),
                new GetDbData() {
                    @Override
                    public void getData(String cacheResult) {
                        // A null or empty cache does nothing, so the screen stays empty until the
                        // server reply arrives.
                        if (cacheResult != null && cacheResult.length() > 0) {
                            try {
                                ItemResponseBase responseConflict = ItemResponseBase
                                        .parserBaseResponse(cacheResult);
                                mItem = ItemMyMemberShip.parserMemberShipData(responseConflict.data);
                                // The refresh goes through mHandler instead of calling refreshUi
                                // directly, so the view work runs on the handler's thread and not
                                // in the callback.
                                mHandler.sendEmptyMessage(MSG_REFRESH_UI_SUCCESS);
                            } catch (JSONException e) {
                                // A bad cache entry is only logged; no failure toast is shown,
                                // unlike the server path.
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    private void getDataFromServer() {
        HashMap<String, String> map = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/maintain/get-home",
                map, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                            // cn == 0 is treated as success; only then is mItem replaced, the UI
                            // refreshed and the cache overwritten.
                            if (responseBase.cn == 0) {
                                mItem = ItemMyMemberShip.parserMemberShipData(responseBase.data);
                                mHandler.sendEmptyMessage(MSG_REFRESH_UI_SUCCESS);
                                // The raw response is stored, not the parsed item, so
                                // getDataFromCache parses it the same way as a fresh reply.
                                DBCacheUtils.saveData(SPUtils.getInstance().getCurrentClubId() + KEY_CACHE_MEMBERSHIP +
                                        SPUtils.getInstance().getCurrentUserId(), response);
                            } else {
                                // On a non-zero cn the server's message is shown, and mItem, the
                                // cache and the current UI stay as they are.
                                ToastUtils.show(responseBase.message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure shows the generic failure toast, while any earlier
                            // cached content stays visible.
                            mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network errors take the same failure path; the cached view stays on
                        // screen.
                        mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
                    }
                });
    }

    private void refreshUi() {
        myMemberShipContents = mItem.myMemberShipContents;
        myMemberShipHeaders = mItem.myMemberShipHeaders;

        // Clearing first matters because refreshUi can run twice in a row, once for the cache and
        // once for the server, and views would otherwise stack.
        lyMemberShipTop.removeAllViews();
        //填充上部的标题
        View topView = View.inflate(mActivity, R.layout.header_my_director_top_cotent, null);
        TextView tvTheReportName = topView.findViewById(R.id.tv_the_report_name);
        tvTheReportName.setText("本月报表");

        LinearLayout lyTheReportTitle = topView.findViewById(R.id.ly_the_report_title);
        LinearLayout.LayoutParams layoutReportTitleParams = (LinearLayout.LayoutParams) lyTheReportTitle.getLayoutParams();
        // Title width is the screen width minus 30dp; for example, 1080px at density 3 gives 1080
        // - 90 = 990px.
        layoutReportTitleParams.width = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 30);
        lyTheReportTitle.setLayoutParams(layoutReportTitleParams);
        lyMemberShipTop.addView(topView);

        LinearLayout llContent = new LinearLayout(this);
        llContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llContent.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < myMemberShipHeaders.size(); i++) {
            View contentView = View.inflate(mActivity, R.layout.item_my_director_header_content, null);
            LinearLayout lyTopContentAllItem = contentView.findViewById(R.id.ly_top_content_all_item);
            TextView tvMyDirectorTopContentCount = contentView.findViewById(R.id.tv_my_director_top_content_count);
            TextView tvMyDirectorTopContentName = contentView.findViewById(R.id.tv_my_director_top_content_name);
            ImageView ivGoNext = contentView.findViewById(R.id.iv_go_next);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyTopContentAllItem.getLayoutParams();
            // Each counter cell gets a third of that width, so 990px gives 330px and three cells
            // fill the row.
            layoutParams.width = (ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 30)) / 3;
            lyTopContentAllItem.setLayoutParams(layoutParams);

            // The index stored as the tag is read back in onClick to find this header's type.
            lyTopContentAllItem.setTag(i);
            lyTopContentAllItem.setOnClickListener(this);
            // The %d format needs the count to be an integer type.
            tvMyDirectorTopContentCount.setText(String.format("%d", myMemberShipHeaders.get(i).myDirectorHeaderCount));

            String myDirectorHeaderType = myMemberShipHeaders.get(i).myDirectorHeaderType;
            // maintainCount cells hide the arrow, matching onClick, which does nothing for that
            // type.
            if ("maintainCount".equals(myDirectorHeaderType)) {
                ivGoNext.setVisibility(View.GONE);
            }

            tvMyDirectorTopContentName.setText(myMemberShipHeaders.get(i).myDirectorHeaderName);

            llContent.addView(contentView);
        }
        lyMemberShipTop.addView(llContent);

        //填充下面的列表
        mainView.removeAllViews();
        // Each row's index becomes its tag, and rows keep the order of myMemberShipContents.
        for (int i = 0; i < myMemberShipContents.size(); i++) {
            ItemMyMemberShip item = myMemberShipContents.get(i);
            View contentView = View.inflate(mActivity, R.layout.item_my_director_content, null);
            View lyContentAllItem = contentView.findViewById(R.id.ly_content_all_item);
            ImageView ivMyDirectorContentItemPic = contentView.findViewById(R.id.iv_my_director_content_item_picture);
            TextView tvMyDirectorContentItemTitle = contentView.findViewById(R.id.tv_my_director_content_item_title);
            TextView tvMyDirectorContentItemContent = contentView.findViewById(R.id.tv_my_director_content_item_content);
            TextView tvMyDirectorContentItemMessageCount = contentView.findViewById(R.id.tv_my_director_content_item_message_count);

            // default_pic is shown while the image loads or when it cannot be loaded.
            ImageUtils.loadImage(mActivity, item.memberShipImgUrl, ivMyDirectorContentItemPic, R.drawable.default_pic, true, null);
            tvMyDirectorContentItemTitle.setText(item.memberShipName);
            tvMyDirectorContentItemContent.setText(item.memberShipDesc);

            lyContentAllItem.setTag(i);
            lyContentAllItem.setOnClickListener(this);
            // A zero to-do count hides the badge with INVISIBLE, which keeps rows aligned.
            if (item.memberShipTodoCount == 0) {
                tvMyDirectorContentItemMessageCount.setVisibility(View.INVISIBLE);
            } else {
                tvMyDirectorContentItemMessageCount.setVisibility(View.VISIBLE);
                // The count is turned into a String because setText(int) would treat the number as
                // a resource id.
                tvMyDirectorContentItemMessageCount.setText("" + item.memberShipTodoCount);
            }
            mainView.addView(contentView);
        }
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built, so
     * messages are handled on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI_SUCCESS:
                    refreshUi();
                    break;
                case MSG_REFRESH_UI_FAIL:
                    ToastUtils.show("获取数据失败");
                    break;
            }
        }
    };
    private TextView topTagTextView;

    @Override
    public void onClick(View v) {
        // Every header cell shares one id and every content row shares another, so the view tag
        // tells items apart.
        switch (v.getId()) {
            case R.id.ly_top_content_all_item:
                // The tag indexes the lists from the latest refreshUi.
                int position = (int) v.getTag();
                String type = myMemberShipHeaders.get(position).myDirectorHeaderType;
                // addVipUser and addPotentialUser open ActivityPotential with first argument 0 and
                // 1; other header types open nothing.
                if (type.equals("addVipUser")) {
                    ActivityPotential.redirectToActivity(mActivity, 0, 0);
                } else if (type.equals("addPotentialUser")) {
                    ActivityPotential.redirectToActivity(mActivity, 1, 0);
                } else if (type.equals("maintainCount")) {
                }
                break;
            case R.id.ly_content_all_item:
                int currentPosition = (int) v.getTag();

                // A non-empty link always wins and opens a web page titled with the entry name;
                // otherwise the entry type picks the screen, and unknown types do nothing.
                if (!StringUtils.isEmpty(myMemberShipContents.get(currentPosition).memberShipLink)) {
                    ActivityWeb.redirectToActivity(mActivity, myMemberShipContents.
                            get(currentPosition).memberShipLink, myMemberShipContents.get(currentPosition).memberShipName);
                } else {
                    String contentType = myMemberShipContents.get(currentPosition).memberShipType;

                    if (contentType.equals("memberMaintain")) {
                        ActivityPotential.redirectToActivity(mActivity, 0, 0);
                    } else if (contentType.equals("potentialCustomers")) {
                        ActivityPotential.redirectToActivity(mActivity, 1, 0);
                    } else if (contentType.equals("MyData")) {
                        ActivityMyMemberShipToMyData.redirectToActivity(mActivity);
                    } else if (contentType.equals("dataquery")) {
                        // dataquery opens the sales record screen with the MEMBERSHIP role.
                        ActivityDirectorSalesRecord.redirectToActivity(mActivity,
                                "数据查询",
                                ItemSalesRecord.RoleType.MEMBERSHIP);
                    } else if (contentType.equals("EmployeeMaintenance")) {
                        ActivityCoachToEmployee.redirectToActivity(mActivity);
                    }
                }
                break;
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.ly_title_more:
                // The popup is anchored to the menu icon, not to the tapped layout.
                showMemberMorePopWindow(ivMenu);
                break;
            case R.id.ly_download_course:
                // 记录最后一次下载课表的时间
                SPUtils.getInstance().putLong("last_download_course_date", System.currentTimeMillis());
                ActivityWeb.redirectToActivity(mActivity, "https://app.club.example/app/vue/classTable", "课程表下载");
                // The popup exists here, because ly_download_course is only inflated inside it.
                mDownloadCoursePopWindow.dismiss();
                // Hides the page tag at once, without waiting for the next bindData.
                topTagTextView.setVisibility(View.INVISIBLE);
                break;
        }
    }


    public void showMemberMorePopWindow(View view) {
        // Shows the dimming view; the dismiss listener below hides it again.
        switchMenuViewBg.setVisibility(View.VISIBLE);
        //显示下载课表弹窗
        View contentViewMemberShip;
        // Inflated once; later calls reuse the same content view and look up its children again.
        if (mDownloadCoursePopWindow == null) {
            contentViewMemberShip = View.inflate(mActivity, R.layout.pop_window_download_course, null);
            mDownloadCoursePopWindow = new PopupWindow(contentViewMemberShip,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable, here transparent color 0, lets the focusable popup close on
            // an outside touch or the back key.
            mDownloadCoursePopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            contentViewMemberShip = mDownloadCoursePopWindow.getContentView();
        }

        LinearLayout view1 = contentViewMemberShip.findViewById(R.id.ly_download_course_pop_window);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) view1.getLayoutParams();
        // The panel and the triangle row get the same 135dp width so the pointer lines up with the
        // panel.
        params1.width = ScreenUtils.dip2px(mActivity, 135);
        view1.setLayoutParams(params1);

        LinearLayout view2 = contentViewMemberShip.findViewById(R.id.ly_up_triangle);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view2.getLayoutParams();
        params2.width = ScreenUtils.dip2px(mActivity, 135);
        view2.setLayoutParams(params2);

        TextView tvDownloadCourseTag = contentViewMemberShip.findViewById(R.id.tv_download_course_tag);

        // Checked on every open, so a tap earlier in this session is reflected.
        long lastDownloadCourseTime = SPUtils.getInstance().getLong("last_download_course_date", 0);
        int daysFromToday = DateUtils.daysFromToday(lastDownloadCourseTime);
        if (daysFromToday != 0) {
            tvDownloadCourseTag.setVisibility(View.VISIBLE);
        } else {
            tvDownloadCourseTag.setVisibility(View.INVISIBLE);
        }

        lyDownloadCourse = contentViewMemberShip.findViewById(R.id.ly_download_course);
        // The listener is set again on each open; onClick routes it through the ly_download_course
        // case.
        lyDownloadCourse.setOnClickListener(this);

        // Runs on every dismiss, whether from tapping the entry or touching outside, so the
        // dimming view never stays visible.
        mDownloadCoursePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switchMenuViewBg.setVisibility(View.GONE);
            }
        });
        // Style 0 turns off the show and hide animation.
        mDownloadCoursePopWindow.setAnimationStyle(0);
        // Offsets of -101dp horizontally and 19dp down from the icon's bottom-left move the 135dp
        // panel left so it sits under the icon.
        mDownloadCoursePopWindow.showAsDropDown(view, -ScreenUtils.dip2px(mActivity, 101), ScreenUtils.dip2px(mActivity, 19));
    }
}
