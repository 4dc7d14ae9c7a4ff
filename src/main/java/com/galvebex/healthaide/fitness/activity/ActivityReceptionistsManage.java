/*
 * Shows a receptionist home menu built from a list of entries. The menu is drawn from a local
 * cache first and then refreshed from the server every time the screen resumes. Both the cache
 * read in bindData and the server post in onResume parse into mItems and then send a message to
 * mHandler, which rebuilds the rows on the main thread through refreshUI. A successful server
 * reply overwrites the cache under the same key. Tapping a row opens its link in a web page if one
 * is set; otherwise the row's type string picks the next screen.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.StringUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.fitness.model.ItemReceptionistsManage;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 前台管理界面
 */

public class ActivityReceptionistsManage extends BaseActivity implements View.OnClickListener {

    /**
     * Context kept for inflating rows, loading images and starting screens from inside anonymous
     * callbacks, where this would point at the callback.
     */
    private Activity mActivity;
    //请求队列
    private RequestQueue mQueue;
    private String mTitle;

    private View viewBack;
    private TextView tvTitle;
    private LinearLayout lyMainContent;

    /**
     * Current menu entries, replaced wholesale by whichever parse finishes, cache or server. The
     * row tags set in refreshUI are indexes into this list, so they only match the list that built
     * those rows.
     */
    private List<ItemReceptionistsManage> mItems;
    private static final String INTENT_TITLE = "title";
    //缓存数据需要
    private static final String KEY_CACHE = "frontDeskManageData";

    /**
     * What codes the cache and network callbacks post so that view work happens on the handler's
     * thread rather than in the callback.
     */
    private static final int MSG_REFRESH_UI_SUCCESS = 100;
    private static final int MSG_REFRESH_UI_FAIL = 101;

    /**
     * Built during construction with the no-argument Handler constructor, so it uses the looper of
     * the thread creating the activity. A success message rebuilds every row from mItems. A
     * failure message only shows a toast and leaves the rows already on screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI_SUCCESS:
                    refreshUI();
                    break;
                case MSG_REFRESH_UI_FAIL:
                    ToastUtils.show("获取数据失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The title travels as an extra and becomes the header text. NEW_TASK lets a non-Activity
     * context start this screen.
     */
    public static void redirectToActivity(Context context, String title) {
        Intent intent = new Intent(context, ActivityReceptionistsManage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receptionists_staff_manage);
        initVariable();
        initView();
        initListener();
        // bindData must come after initView because it writes to tvTitle and then asks for cached
        // data that ends in refreshUI.
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on each return to the screen, so the server list
        // is fetched every time the screen becomes visible. The cached rows fill the gap until it
        // arrives.
        getDataFromServer();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(INTENT_TITLE);

    }

    private void initView() {
        viewBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lyMainContent = (LinearLayout) findViewById(R.id.ly_front_desk_manage_content);
    }

    private void initListener() {
        viewBack.setOnClickListener(this);
    }

    private void bindData() {
        tvTitle.setText(mTitle);
        getDataFromCache();
    }

    private void getDataFromCache() {
        // Key is club id, a fixed suffix, then user id; for club 12 and user 34 it is
        // "12frontDeskManageData34". This matches the key built when saving, so each club and user
        // pair has its own cached menu.
        String key = SPUtils.getInstance().getCurrentClubId() + KEY_CACHE + SPUtils.getInstance().getCurrentUserId();
        DBCacheUtils.getData(key, new GetDbData() {
            @Override
            public void getData(String cacheData) {
                // A null or empty cache draws nothing. A cache that fails to parse is only logged,
                // leaving the screen blank until the server reply arrives.
                if (cacheData != null && cacheData.length() > 0) {
                    try {
                        ItemResponseBase base = ItemResponseBase.parserBaseResponse(cacheData);
                        mItems = ItemReceptionistsManage.parserData(base.data);
                        mHandler.sendEmptyMessage(MSG_REFRESH_UI_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/receptionist/get-home", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                    // cn of 0 is treated as success. Any other code shows the server's message and
                    // keeps the current rows and cache untouched.
                    if (base.cn == 0) {
                        mItems = ItemReceptionistsManage.parserData(base.data);
                        mHandler.sendEmptyMessage(MSG_REFRESH_UI_SUCCESS);
                        int currentClubId = SPUtils.getInstance().getCurrentClubId();
                        // The raw response string is stored, not the parsed list, so the cache
                        // path re-runs the same two parse steps on it.
                        DBCacheUtils.saveData(currentClubId + KEY_CACHE + SPUtils.getInstance().getCurrentUserId(), response);
                    } else {
                        ToastUtils.show(base.message);
                    }
                } catch (JSONException e) {
                    // A malformed reply is reported with the same toast as a network error.
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);

            }
        });
    }

    private void refreshUI() {
        // Clearing first matters because refreshUI can run twice per visit (cache, then server);
        // without it the rows would be duplicated.
        lyMainContent.removeAllViews();

        for (int i = 0; i < mItems.size(); i++) {
            ItemReceptionistsManage item = mItems.get(i);
            View itemView = View.inflate(mActivity, R.layout.item_my_director_content, null);
            View llItemContent = itemView.findViewById(R.id.ly_content_all_item);
            ImageView ivItemPicture = (ImageView) itemView.findViewById(R.id.iv_my_director_content_item_picture);
            TextView tvItemTitle = (TextView) itemView.findViewById(R.id.tv_my_director_content_item_title);
            TextView tvItemContent = (TextView) itemView.findViewById(R.id.tv_my_director_content_item_content);
            TextView tvItemMessageCount = (TextView) itemView.findViewById(R.id.tv_my_director_content_item_message_count);

            ImageUtils.loadImage(mActivity, item.image, ivItemPicture, R.drawable.default_pic, true, null);

            tvItemTitle.setText(item.name);
            tvItemContent.setText(item.desc);

            // The index i is the link back to mItems that onClick reads from the tag.
            llItemContent.setTag(i);
            llItemContent.setOnClickListener(this);

            // The message-count badge is hidden on every row; INVISIBLE still keeps its space in
            // the layout.
            tvItemMessageCount.setVisibility(View.INVISIBLE);
            lyMainContent.addView(itemView);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.ly_content_all_item:
                // Position comes from the tag set in refreshUI, so it indexes the mItems that
                // built this row.
                int position = (int) v.getTag();
                ItemReceptionistsManage itemReceptionistsManage = mItems.get(position);

                // A non-empty link wins over type, and the return skips all the type routing
                // below.
                if (!StringUtils.isEmpty(itemReceptionistsManage.link)) {
                    ActivityWeb.redirectToActivity(mActivity, itemReceptionistsManage.link, itemReceptionistsManage.name);
                    return;
                }

                String type = itemReceptionistsManage.type;
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                // Each supported type is matched against a fixed string. A type matching none of
                // them does nothing on tap.
                if (type.equals("memberSearch")) {
                    //跳转到会员查询
                    ActivityReceptionistsSearchMember.redirectToActivity(mActivity, itemReceptionistsManage.clubCode);
                }
                if (type.equals("valueCardCash")) {
                    //跳转到充值卡收款
                    ActivityReceptionistsToReceiveMoney.redirectToActivity(mActivity, itemReceptionistsManage.clubCode);
                }
                if (type.equals("courseCounsum")) {
                    //跳转到扫描二维码
                    ActivityReceptionistsToScanQrCodeOrEliminateCourse.redirectToActivity(mActivity, itemReceptionistsManage.clubCode);
                }

                if (type.equals("consumeRecords")) {
                    //跳转到扣课记录
                    ActivityReceptionistsToEliminateCourseRecord.redirectToActivity(mActivity);
                }
                // This type opens the sales-record screen with a fixed title and the receptionist
                // role, without a club code.
                if (type.equals("dataquery")) {
                    //跳转到销售记录--储值卡消售记录
                    ActivityDirectorSalesRecord.redirectToActivity(mActivity, "储值卡销售记录", ItemSalesRecord.RoleType.RECEPTIONISTS);
                }
                break;

        }
    }

}
