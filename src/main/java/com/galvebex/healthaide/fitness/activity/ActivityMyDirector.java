/*
 * Shows a manager's home screen: a title bar with a menu popup, an optional row of statistic tiles
 * and a list of entry rows, all built from one ItemMyDirector parsed from a server response.
 * onCreate runs the setup steps in order. bindData then reads a cached response for the current
 * user and also requests a fresh one. Both paths store the parsed result in itemMyDirector and
 * post MSG_REFRESH_SUCCESS, so refreshUI rebuilds the views on the handler's thread. Every tile
 * and row carries its list index as a view tag, which onClick uses to find the matching entry and
 * choose the screen to open.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.galvebex.healthaide.fitness.model.ItemMyDirector;
import com.galvebex.healthaide.fitness.model.ItemMyDirectorHeader;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 我是管理者
 */
public class ActivityMyDirector extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra key for the screen title, written by redirectToActivity and read back in
     * initVariable.
     */
    private static final String INTENT_TITLE = "title";

    /**
     * Handler message codes: success makes the handler call refreshUI, and failure makes it show a
     * toast.
     */
    private static final int MSG_REFRESH_SUCCESS = 100;
    private static final int MSG_REFRESH_FAIL = 101;

    /**
     * Prefix of the cache key; the current user id is appended, so each user's response is cached
     * under its own key.
     */
    private static final String KEY_SAVE_MY_DIRECTOR = "myDirector";

    private Activity mActivity;
    private RequestQueue mQueue;

    private View backView;
    private TextView tvTitle;
    private RelativeLayout lyTitleMore;
    private ImageView ivMenu;
    private TextView topTagTextView;
    private View switchMenuViewBg;
    private LinearLayout lyDownloadCourse;
    /**
     * Created on the first menu tap and reused on later taps.
     */
    private PopupWindow mDownloadCoursePopWindow;
    private String mTitle;

    private LinearLayout lyTopContent;
    private View topContentUnderLine;
    private LinearLayout lyMainContent;

    /**
     * Latest parsed response, written by both the cache callback and the server callback and read
     * by refreshUI. A later result replaces an earlier one.
     */
    private ItemMyDirector itemMyDirector;
    private List<ItemMyDirector> myDirectorContents;
    private List<ItemMyDirectorHeader> myDirectorHeaders;


    /**
     * Starts this screen from any Context; FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to
     * start it. A null or empty title makes bindData fall back to a fixed default.
     */
    public static void redirectToActivity(Context context, String title) {
        Intent intent = new Intent(context, ActivityMyDirector.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_director);

        // Order matters: views must be found before listeners are attached, and bindData needs
        // both mTitle and the views.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(INTENT_TITLE);
    }

    private void initView() {
        backView = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        lyTopContent = (LinearLayout) findViewById(R.id.ly_director_top_content);
        topContentUnderLine = findViewById(R.id.ly_director_top_content_under_line);
        lyMainContent = (LinearLayout) findViewById(R.id.ly_director_content);

        lyTitleMore = (RelativeLayout) findViewById(R.id.ly_title_more);
        switchMenuViewBg = findViewById(R.id.switch_menu_view_bg);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        topTagTextView = (TextView) findViewById(R.id.tv_download_course_top_tag);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        lyTitleMore.setOnClickListener(this);
    }

    private void bindData() {

        if (TextUtils.isEmpty(mTitle)) {
            tvTitle.setText("我是管理者");
        } else {
            tvTitle.setText(mTitle);
        }

        // The title-bar tag is visible when DateUtils.daysFromToday reports a nonzero day count
        // for the stored time of the last course-table visit. The default passed when nothing is
        // stored is 0.
        if (DateUtils.daysFromToday(SPUtils.getInstance().getLong("last_download_course_date", 0)) != 0) {
            topTagTextView.setVisibility(View.VISIBLE);
        } else {
            topTagTextView.setVisibility(View.INVISIBLE);
        }

        // Cache first, so a saved response can fill the screen while the request is pending.
        // refreshUI reads itemMyDirector when each message is handled, so it draws whichever
        // result was stored most recently.
        getDataFromCache();

        getDataFromServer();

    }

    private void getDataFromCache() {

        // Null or empty cached data is skipped without a message. A parse error is only logged and
        // shows no failure toast, so the server result can still fill the screen.
        DBCacheUtils.getData(KEY_SAVE_MY_DIRECTOR + SPUtils.getInstance().getCurrentUserId(), new GetDbData() {

            @Override
            public void getData(String data) {
                if (data != null && data.length() > 0) {

                    try {
                        ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(data);
                        itemMyDirector = ItemMyDirector.parserMyDirectorData(baseResponse.data);
                        // View work is posted to the handler instead of being done inside the
                        // callback.
                        mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getDataFromServer() {
        // Only the base parameters from VolleyUtils are sent; nothing is added for this request.
        HashMap params = VolleyUtils.getBaseHttpParams();

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/coache/my-is-manageList", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase baseResponse = ItemResponseBase.parserBaseResponse(response);
                    itemMyDirector = ItemMyDirector.parserMyDirectorData(baseResponse.data);
                    mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);

                    // The raw response is cached only after it has parsed, so a later cache read
                    // gets a string that parsed at least once.
                    DBCacheUtils.saveData(KEY_SAVE_MY_DIRECTOR + SPUtils.getInstance().getCurrentUserId(), response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure gives the same toast as a network error.
                    mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
            }
        });
    }

    private void refreshUI() {
        // Kept in fields because onClick maps view tags back to these lists.
        myDirectorContents = itemMyDirector.myDirectorContents;
        myDirectorHeaders = itemMyDirector.myDirectorHeaders;

        // The tile row is shown only when some content entry has type "statistics" and the header
        // list is not null; the loop stops at the first match.
        boolean isShowTopContent = false;
        for (int i = 0; i < myDirectorContents.size(); i++) {
            ItemMyDirector itemMyDirector = myDirectorContents.get(i);
            if (itemMyDirector.type.equals("statistics")) {
                isShowTopContent = true;
                break;
            }
        }

        //顶部内容
        if (isShowTopContent && (myDirectorHeaders != null)) {
            lyTopContent.setVisibility(View.VISIBLE);
            topContentUnderLine.setVisibility(View.VISIBLE);
            // Clears the previous render, so the second refresh (cache, then server) replaces the
            // tiles instead of adding a second set.
            lyTopContent.removeAllViews();
            View topView = View.inflate(mActivity, R.layout.header_my_director_top_cotent, null);
            LinearLayout lyTheReportTitle = (LinearLayout) topView.findViewById(R.id.ly_the_report_title);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lyTheReportTitle.getLayoutParams();
            // Title width is the screen width minus 30dp. Example: on a 1080px screen at 3x
            // density, 30dp is 90px, so the title is 990px wide.
            params.width = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 30);
            lyTheReportTitle.setLayoutParams(params);
            lyTopContent.addView(topView);

            LinearLayout lyInnerContent = new LinearLayout(this);
            lyInnerContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lyInnerContent.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < myDirectorHeaders.size(); i++) {
                View itemView = View.inflate(mActivity, R.layout.item_my_director_header_content, null);

                LinearLayout lyAll = (LinearLayout) itemView.findViewById(R.id.ly_top_content_all_item);
                TextView tvCount = (TextView) itemView.findViewById(R.id.tv_my_director_top_content_count);
                TextView tvName = (TextView) itemView.findViewById(R.id.tv_my_director_top_content_name);

                LinearLayout.LayoutParams paramsItem = (LinearLayout.LayoutParams) lyAll.getLayoutParams();
                // Each tile gets a third of that width, so three tiles span the title width: 990 /
                // 3 = 330px in the example above. Integer division drops any remainder, so 1000 /
                // 3 gives 333.
                paramsItem.width = (ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 30)) / 3;
                lyAll.setLayoutParams(paramsItem);

                // The index tag is read back in onClick and looked up in myDirectorHeaders, which
                // was set at the top of this method.
                lyAll.setTag(i);
                lyAll.setOnClickListener(this);

                // Appending "" turns the count into a String, so setText receives text.
                tvCount.setText(myDirectorHeaders.get(i).myDirectorHeaderCount + "");
                tvName.setText(myDirectorHeaders.get(i).myDirectorHeaderName);

                lyInnerContent.addView(itemView);
            }
            lyTopContent.addView(lyInnerContent);
        } else {
            lyTopContent.setVisibility(View.GONE);
            topContentUnderLine.setVisibility(View.GONE);
        }

        //内容
        lyMainContent.removeAllViews();
        // Each content entry becomes one row in list order, including the "statistics" entry that
        // also enabled the tiles.
        for (int i = 0; i < myDirectorContents.size(); i++) {
            ItemMyDirector item = myDirectorContents.get(i);
            View view = View.inflate(mActivity, R.layout.item_my_director_content, null);

            View lyAll = view.findViewById(R.id.ly_content_all_item);
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_my_director_content_item_picture);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_my_director_content_item_title);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_my_director_content_item_content);
            TextView tvCount = (TextView) view.findViewById(R.id.tv_my_director_content_item_message_count);

            // default_pic is passed as the placeholder image for the row picture.
            ImageUtils.loadImage(mActivity, item.image, ivImage, R.drawable.default_pic, true, null);
            tvTitle.setText(item.name);
            tvContent.setText(item.desc);

            // Same index-tag scheme as the tiles, but looked up in myDirectorContents.
            lyAll.setTag(i);
            lyAll.setOnClickListener(this);

            // The message count is hidden on every row.
            tvCount.setVisibility(View.INVISIBLE);

            lyMainContent.addView(view);
        }
    }


    /**
     * A Handler built with no Looper binds to the thread that creates it. This field is
     * initialized while the activity is constructed, so messages are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes other than the two listed are ignored.
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS: // 成功
                    refreshUI();
                    break;
                case MSG_REFRESH_FAIL: // 获取数据失败
                    ToastUtils.show("获取数据失败,请稍后重试");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.ly_title_more:
                // The menu icon is the anchor the popup drops down from.
                showMemberMorePopWindow(ivMenu);
                break;
            case R.id.ly_download_course:
                // Stores the current time as the last visit, so the tags stay hidden until
                // DateUtils.daysFromToday reports a nonzero count for it. The title-bar tag is
                // hidden at once below; the popup's own tag is recomputed the next time it opens.
                SPUtils.getInstance().putLong("last_download_course_date", System.currentTimeMillis());
                ActivityWeb.redirectToActivity(mActivity, "https://fitness.example/app/vue/classTable", "课程表下载");
                mDownloadCoursePopWindow.dismiss();
                topTagTextView.setVisibility(View.INVISIBLE);
                break;
            case R.id.ly_top_content_all_item://顶部内容
                // The tag holds the tile's index in myDirectorHeaders. Header types other than the
                // three below open nothing.
                int headerPosition = (int) v.getTag();
                ItemMyDirectorHeader itemMyDirectorHeader = myDirectorHeaders.get(headerPosition);
                String myDirectorHeaderType = itemMyDirectorHeader.myDirectorHeaderType;

                // Each of the three types opens the same statistics screen with the tile name as
                // title and a page-type constant choosing what it lists.
                if (myDirectorHeaderType.equals("admissionCount")) {
                    ActivityDirectorQueryStatisticsRecord.redirectToActivity(mActivity, itemMyDirectorHeader.myDirectorHeaderName, ActivityDirectorQueryStatisticsRecord.TYPE_PAGE_IS_CURRENT_DAY_ENTRANCE);
                } else if (myDirectorHeaderType.equals("addVipUserCount")) {
                    ActivityDirectorQueryStatisticsRecord.redirectToActivity(mActivity, itemMyDirectorHeader.myDirectorHeaderName, ActivityDirectorQueryStatisticsRecord.TYPE_PAGE_IS_INCREASE_MEMBER);
                } else if (myDirectorHeaderType.equals("spendClassCount")) {
                    ActivityDirectorQueryStatisticsRecord.redirectToActivity(mActivity, itemMyDirectorHeader.myDirectorHeaderName, ActivityDirectorQueryStatisticsRecord.TYPE_PAGE_IS_PERSONAL_COACH_ELIMINATE_COURSE);
                }

                break;
            case R.id.ly_content_all_item://其他内容
                int contentPosition = (int) v.getTag();
                ItemMyDirector itemMyDirector = myDirectorContents.get(contentPosition);
                String type = itemMyDirector.type;

                // A non-empty link takes priority over the type: such an entry opens the web
                // screen titled with its name. The type branches below run only for entries with
                // an empty link, and unmatched types open nothing.
                if (! StringUtils.isEmpty(itemMyDirector.link)) {
                    ActivityWeb.redirectToActivity(mActivity, itemMyDirector.link, itemMyDirector.name);
                } else if (type.equals("coachMange")) {
                    ActivityDirectorCoachManage.redirectToActivity(mActivity);
                } else if (type.equals("membershipManage")) {
                    ActivityDirectorMemberShipManage.redirectToActivity(mActivity);
                } else if (type.equals("statistics")) {
                    ActivityDirectorStoreStatistics.redirectToActivity(mActivity);
                }  else if (type.equals("feedbackManage")) {
                    ActivityWeb.redirectToActivity(mActivity, itemMyDirector.link, "");
                } else if (type.equals("allmembers")) {
                    ActivityMemberMaintenance.redirectToActivityShowAllMember(mActivity, itemMyDirector.name);
                } else if (type.equals("dataquery")) {
                    ActivityDirectorSalesRecord.redirectToActivity(mActivity, itemMyDirector.name, ItemSalesRecord.RoleType.DIRECTOR);
                } else if (type.equals("dashboard")) {
                    ActivityWeb.redirectToActivity(mActivity, itemMyDirector.link, "");
                } else if (type.equals("SyllabusRecordList")) {
                    ActivityCoachToOrderGroupCourse.redirectToActivityByDirector(mActivity);
                }

                break;
        }
    }


    /**
     * Shows the menu popup under the given anchor. The popup is built on first use, and its sizes,
     * tag and listeners are set again on every call. switchMenuViewBg is shown while the popup is
     * open and hidden again by the dismiss listener.
     */
    public void showMemberMorePopWindow(View v) {

        switchMenuViewBg.setVisibility(View.VISIBLE);
        View popContentView;
        if (mDownloadCoursePopWindow == null) {
            popContentView = View.inflate(mActivity, R.layout.pop_window_download_course, null);// 获取popupwindow布局
            // The focusable flag, together with the transparent background drawable set next, lets
            // a tap outside or the back key close the popup, which runs the dismiss listener.
            mDownloadCoursePopWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// 新建一个popupwindow对象
            mDownloadCoursePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            popContentView = mDownloadCoursePopWindow.getContentView();
        }

        //popup中的控件
        LinearLayout lyDownloadCoursePopWindow = (LinearLayout) popContentView.findViewById(R.id.ly_download_course_pop_window);
        LinearLayout.LayoutParams paramsPopup = (LinearLayout.LayoutParams) lyDownloadCoursePopWindow.getLayoutParams();
        // The panel and its pointer triangle both get 135dp, so the pointer lines up with the
        // panel.
        paramsPopup.width = ScreenUtils.dip2px(mActivity, 135);
        lyDownloadCoursePopWindow.setLayoutParams(paramsPopup);

        LinearLayout lyupTriangle = (LinearLayout) popContentView.findViewById(R.id.ly_up_triangle);
        LinearLayout.LayoutParams paramsTriangle = (LinearLayout.LayoutParams) lyupTriangle.getLayoutParams();
        paramsTriangle.width = ScreenUtils.dip2px(mActivity, 135);
        lyupTriangle.setLayoutParams(paramsTriangle);

        TextView tvTag = (TextView) popContentView.findViewById(R.id.tv_download_course_tag);
        // Same daily check as the title-bar tag in bindData, applied to the tag inside the popup.
        if (DateUtils.daysFromToday(SPUtils.getInstance().getLong("last_download_course_date", 0)) != 0) {
            tvTag.setVisibility(View.VISIBLE);
        }  else {
            tvTag.setVisibility(View.INVISIBLE);
        }

        lyDownloadCourse = (LinearLayout) popContentView.findViewById(R.id.ly_download_course);
        // Clicks go to the ly_download_course case of onClick, which records the visit, opens the
        // course-table page and dismisses this popup.
        lyDownloadCourse.setOnClickListener(this);

        mDownloadCoursePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switchMenuViewBg.setVisibility(View.GONE);
            }
        });
        // Style 0 turns off the show and hide animations.
        mDownloadCoursePopWindow.setAnimationStyle(0);

        // Offsets move the popup 101dp left and 19dp down from the anchor's lower-left corner. At
        // 3x density that is -303px horizontally and 57px vertically.
        mDownloadCoursePopWindow.showAsDropDown(v, -ScreenUtils.dip2px(this,101), ScreenUtils.dip2px(this,19));
    }




}
