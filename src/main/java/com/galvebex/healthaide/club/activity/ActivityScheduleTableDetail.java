/*
 * Shows the detail page for one group course and lets the user book it, cancel a booking, or share
 * it. Startup loads the course from the server, and a handler message then fills the views in
 * refreshUi. Each booking or cancel request ends by loading the course again, so the booking
 * button always reflects the server's latest state. Button tags carry small integers, or a
 * selected card object, that route every click through the single onClick switch. The embedded web
 * view is resized by a handler loop: it asks the page for its height, and the page answers through
 * a JavaScript alert.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCourseTimeTableDetail;
import com.galvebex.healthaide.club.view.CourseDetailTag;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ShareTools;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemCourseTimeTableCard;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.x5webview.X5WebView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as the click listener for its own views, for every dialog button and for the share
 * entries, and as the ShareSDK result listener for all three share platforms.
 */
public class ActivityScheduleTableDetail extends BaseActivity implements
        View.OnClickListener, PlatformActionListener {
    /**
     * Extra keys written by redirectToActivity and read back in initVariable.
     */
    private static final String INTENT_TITLE = "intent_title";
    private static final String INTENT_COURSE_ID = "intent_course_id";
    /**
     * Tag values stored on dialog buttons so onClick can tell which dialog a btn_sure or
     * btn_cancel click came from; they are kept apart from the order button's tags 0, 1 and 2.
     */
    private static final int TYPE_CONFIRM_ORDER_WINDOW = 101;
    private static final int TYPE_CONFIRM_CANCEL_ORDER_WINDOW = 102;
    private static final int TYPE_CANCEL_SELECT_CARD_WINDOW = 103;
    private static final int TYPE_CANCEL_ORDER_WINDOW = 104;

    /**
     * Message codes handled by mHandler.
     */
    private static final int MSG_REFRESH_UI = 105;
    private static final int MSG_RESIZE_WEB_VIEW = 106;
    // 根布局
    private View emptyPageView;
    private View allPageView;
    // 标题栏
    private TextView tvTitle;
    private ImageView ivTitleRight;
    private String mTitle;

    // 课程信息
    private ImageView ivCourseImg;
    private TextView tvCourseName;
    private TextView tvCourseDate;
    private TextView tvCourseRoom;
    private TextView tvCourseLackOfPersons;
    private TextView tvCourseOrderedPersons;
    private FlowLayout flCourseTag;


    // 预约
    private TextView tvOrder;
    private LinearLayout lyOrderInfo;
    private View orderInfoUpLine;

    // webView
    private int mTempWebViewHeight;

    // request对象
    private RequestQueue mQueue;

    // 数据
    public ItemCourseTimeTableDetail mItem;
    /**
     * Course id taken from the intent; it is sent as syllabusId when loading the course.
     */
    private int mCourseId;
    /**
     * Each show method creates a new dialog and overwrites its field, so onClick always dismisses
     * the most recently shown dialog of that kind.
     */
    private Dialog mOrderConfirmDialog;
    private Dialog mOrderStatusDialog;
    private Dialog mSelectCardDialog;
    private Activity mActivity;
    private Dialog mWaitDialog;


    // 分享模块
    private Dialog mShareDialog;
    private Platform mPlatformWeixin;
    private Platform mPlatformCircle;
    private Platform mPlatformWeibo;

    // 微信分享的对象
    private Wechat.ShareParams mParamsWeixin;

    // 微信朋友圈的对象
    private WechatMoments.ShareParams mParamsCircle;

    // 微博分享的对象
    private SinaWeibo.ShareParams mParamsWeibo;

    // 分享的默认图片
    private String mShareDefaultImgUrl = "http://img.example/post/148231110957591.png";
    private X5WebView mWebView;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so that a context which is not an Activity can also start this
     * screen.
     */
    public static void redirectToActivity(Context context, int courseId,
                                          String title) {
        Intent intent = new Intent(context, ActivityScheduleTableDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_COURSE_ID, courseId);

        context.startActivity(intent);
    }

    /**
     * The order matters: initVariable sets mActivity, mQueue and mWaitDialog, which the later
     * steps use; initListener needs the views found in initView; bindData shows the wait dialog
     * and starts the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_course_detail);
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
        // Defaults to 0 if the caller gave no id, and 0 is then sent to the server as the syllabus
        // id.
        mCourseId = intent.getIntExtra(INTENT_COURSE_ID, 0);

        // One wait dialog is shared by all requests; it is shown before a request starts and
        // dismissed in that request's callbacks.
        mWaitDialog = DialogUtils.createWaitProgressDialog(mActivity, null);


    }

    private void initView() {
        emptyPageView = findViewById(R.id.lay_empty_page);
        allPageView = findViewById(R.id.ly_all_page);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        ivTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        // The title bar's right icon becomes the share button; onClick opens the share dialog only
        // after the course data has loaded.
        ivTitleRight.setImageResource(R.drawable.ic_share);
        ivTitleRight.setVisibility(View.VISIBLE);

        tvCourseName = (TextView) findViewById(R.id.tv_course_name);
        tvCourseDate = (TextView) findViewById(R.id.tv_course_date);
        tvCourseRoom = (TextView) findViewById(R.id.tv_course_start_room);
        tvCourseLackOfPersons = (TextView) findViewById(R.id.tv_course_lack_of_person);
        tvCourseOrderedPersons = (TextView) findViewById(R.id.tv_course_ordered_person);
        tvOrder = (TextView) findViewById(R.id.tv_order);
        ivCourseImg = (ImageView) findViewById(R.id.iv_course_detail);
        flCourseTag = (FlowLayout) findViewById(R.id.fl_course_tag);

        mWebView = (X5WebView) findViewById(R.id.web_view_course_link);
        lyOrderInfo = (LinearLayout) findViewById(R.id.ly_order_info);
        orderInfoUpLine = findViewById(R.id.view_order_info_up_line);

        // initShareDialog runs here, so ShareSDK and the three platforms are ready before any
        // share click can arrive.
        initWebView();
        initShareDialog();
    }

    /**
     * Sets up the height handshake with the course page. Once the page has loaded, the handler
     * calls the page's atHeight() function. The page replies through alert() with a height, and
     * onJsAlert resizes the view to that height in dp.
     */
    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The one-second delay gives the page time to lay out before it is asked for its
                // height.
                mHandler.sendEmptyMessageDelayed(MSG_RESIZE_WEB_VIEW, 1000);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this web view instead of handing it
                // to another app.
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url,
                                     String webViewHeight, JsResult result) {
                // Confirming the alert at once closes it without any visible dialog; returning
                // true below marks the alert as handled.
                result.confirm();
                // the page reports its content height through alert()
                int tempHeight = Integer.parseInt(webViewHeight);
                // Resizes only when the height has changed, or when it is 0. For example, if the
                // page reports "600" and the stored value is 0, the height becomes dip2px(600) and
                // the page is asked again. A second "600" matches the stored value, so nothing is
                // resized and the polling stops. A report of 0 always leads to another poll.
                if (tempHeight != mTempWebViewHeight || tempHeight == 0) {
                    mTempWebViewHeight = tempHeight;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mWebView
                            .getLayoutParams();
                    layoutParams.height = ScreenUtils.dip2px(mActivity,
                            tempHeight);
                    mWebView.setLayoutParams(layoutParams);
                    // Asking again after a resize catches content whose height changes once the
                    // view has grown.
                    mHandler.sendEmptyMessageDelayed(MSG_RESIZE_WEB_VIEW, 1000);
                }
                return true;
            }
        });
    }

    /**
     * The order button, the dialog buttons and the share entries get their listeners later, when
     * refreshUi runs or when each dialog is built.
     */
    private void initListener() {
        findViewById(R.id.lay_title_back).setOnClickListener(this);
        emptyPageView.setOnClickListener(this);
        ivTitleRight.setOnClickListener(this);

    }

    /**
     * Puts up the title passed in the intent right away, so it is visible while the course loads.
     */
    private void bindData() {
        tvTitle.setText(mTitle);
        mWaitDialog.show();
        loadDataFromServer();
    }

    /**
     * Fetches the course, parses it into mItem, and posts MSG_REFRESH_UI so that refreshUi runs
     * from the handler. Every booking and cancel flow calls this again to redraw the page.
     */
    private void loadDataFromServer() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("syllabusId", String.valueOf(mCourseId));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/syllabuses/syllabusGroup", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        mWaitDialog.dismiss();
                        try {
                            ItemResponseBase item = ItemResponseBase
                                    .parserBaseResponse(response);
                            // A cn value of 0 is treated as success. Any other value leaves the
                            // page as it was, with only the wait dialog dismissed.
                            if (item.cn == 0) {
                                mItem = ItemCourseTimeTableDetail
                                        .parserCourseTimeTableDetailData(item.data);
                                mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mWaitDialog.dismiss();
                        // A network failure swaps the whole page for the empty page, and tapping
                        // the empty page retries the load.
                        emptyPageView.setVisibility(View.VISIBLE);
                        allPageView.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * Rebuilds every course view from mItem. It runs after each load, so every view it touches is
     * reset here rather than only set once.
     */
    private void refreshUi() {
        LinearLayout.LayoutParams ivLayoutParams = (LinearLayout.LayoutParams) ivCourseImg
                .getLayoutParams();
        // The image takes the screen width minus dip2px(20) and a 710:320 aspect ratio. For
        // example, on a 1080 px screen where dip2px gives 60, the width is 1020 and the height is
        // 1020*320/710 = 459 after integer division.
        ivLayoutParams.width = ScreenUtils.getScreenWidth(mActivity)
                - ScreenUtils.dip2px(mActivity, 20);
        ivLayoutParams.height = ivLayoutParams.width * 320 / 710;
        ivCourseImg.setLayoutParams(ivLayoutParams);
        ImageUtils.loadImage(mActivity, mItem.courseImg,
                ivCourseImg, R.drawable.default_img, true, null);

        // The load is started in any case, but the image view is hidden when the course has no
        // image URL.
        ivCourseImg.setVisibility(TextUtils.isEmpty(mItem.courseImg) ? View.GONE : View.VISIBLE);

        tvCourseName.setText(mItem.courseName);
        tvCourseDate.setText(mItem.courseStartDate + " " + mItem.courseStartWeek + " " +
                mItem.courseStartHour + "-" + mItem.courseEndHour);

        tvCourseRoom.setText(mItem.courseStartRoom + " " + mItem.coachName);
        // Clears the old tag views first, so that a reload does not add duplicate tags.
        flCourseTag.removeAllViews();
        for (int i = 0; i < mItem.courseTags.size(); i++) {
            CourseDetailTag tag = new CourseDetailTag(mActivity);
            flCourseTag.addView(tag);
            tag.initTag(mItem.courseTags.get(i));
        }
        tvCourseLackOfPersons.setText(mItem.courseLackInfo);
        tvCourseLackOfPersons
                .setVisibility(!TextUtils.isEmpty(mItem.courseLackInfo) ? View.VISIBLE
                        : View.GONE);

        tvCourseOrderedPersons.setText(mItem.courseOrderedInfo);
        tvCourseOrderedPersons
                .setVisibility(!TextUtils.isEmpty(mItem.courseOrderedInfo) ? View.VISIBLE
                        : View.GONE);

        // Resets the background and removes the click listener before the switch, so that a status
        // which is not clickable (3 to 7, or an unknown value) leaves no handler from an earlier
        // status.
        tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_can_order);
        tvOrder.setOnClickListener(null);
        // Each status picks the button's look and text. Only clickable statuses set a tag, which
        // onClick reads: 0 means book, and 1 or 2 mean cancel.
        switch (mItem.courseOrderStatus) {
            case 0: // 预约
                tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_can_order);
                tvOrder.setText("预约");
                tvOrder.setTag(0);
                tvOrder.setOnClickListener(this);
                break;
            case 1: // 已预约
                if (mItem.isCourseCanOrder) {
                    tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_cancel_order);
                    tvOrder.setText("取消预约");
                    tvOrder.setTag(1);
                    tvOrder.setOnClickListener(this);
                } else {
                    tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_cancel_order);
                    tvOrder.setEnabled(false);
                    tvOrder.setText("已预约");
                }

                break;
            // A full course still offers cancelling when isCourseCanOrder is set, using tag 2,
            // which onClick handles the same way as tag 1.
            case 2: // 满
                if (mItem.isCourseCanOrder) {
                    tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_cancel_order);
                    tvOrder.setText("取消预约");
                    tvOrder.setTag(2);
                    tvOrder.setOnClickListener(this);
                } else {
                    tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_fulled);
                    tvOrder.setText("已满");
                }

                break;
            // Statuses 3 to 7 only display a label and get no click listener.
            case 3: // 已开始
                tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_fulled);
                tvOrder.setText("已开始");
                break;
            case 4: // 未开始预约
                tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_fulled);
                tvOrder.setText("未开始预约");
                break;
            case 5: // 已取消
                tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_fulled);
                tvOrder.setText("已取消");
                break;
            case 6: // 已结束
                tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_fulled);
                tvOrder.setText("已结束");
                break;
            case 7: // 已结束预约
                tvOrder.setBackgroundResource(R.drawable.selector_course_detail_order_status_fulled);
                tvOrder.setText("已结束预约");
                break;
        }

        // When the order button is hidden it becomes INVISIBLE and keeps its space, while the
        // order info row and its top line become GONE.
        tvOrder.setVisibility(mItem.isShowOrderBtn ? View.VISIBLE
                : View.INVISIBLE);
        lyOrderInfo.setVisibility(mItem.isShowOrderBtn ? View.VISIBLE
                : View.GONE);
        orderInfoUpLine.setVisibility(mItem.isShowOrderBtn ? View.VISIBLE
                : View.GONE);

        // Loading the detail link triggers onPageFinished, which starts the height handshake again
        // for the new page.
        mWebView.loadUrl(mItem.courseDetailLink);


    }


    /**
     * A card id of 0 means no card, so the personalTrainerCardId parameter is left out.
     */
    private void orderGroupCourse() {
        orderGroupCourse(0);
    }

    /**
     * Books the loaded course (mItem.courseId and clubId) and optionally charges the given card.
     * It needs mItem to be set, so it can only run after a successful load.
     */
    private void orderGroupCourse(final int cardId) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("syllabusId", String.valueOf(mItem.courseId));
        params.put("clubId", String.valueOf(mItem.clubId));
        // Any cardId other than 0 is sent; 0 is reserved to mean no card.
        if (cardId != 0) {
            params.put("personalTrainerCardId", String.valueOf(cardId));
        }

        VolleyUtils.post(mQueue, Constant.ROOT_URL
                        + "club/syllabuses/subscribeSyllabusGroup", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        mWaitDialog.dismiss();
                        try {
                            ItemResponseBase item = ItemResponseBase
                                    .parserBaseResponse(response);
                            if (item.cn == 0) { // 请求成功
                                // Only a booking made without a card shows the success dialog; a
                                // booking with a card just reloads.
                                if (cardId == 0) {
                                    showIsOrderSuccessDialog(true, null);
                                }
                                // Reloads so that refreshUi shows the new booking status.
                                loadDataFromServer();
                            } else { // 请求失败
                                // The server's message is shown as the failure text;
                                // showIsOrderSuccessDialog decides where that text goes.
                                showIsOrderSuccessDialog(false, item.message);
                            }
                        } catch (JSONException e) {
                            // A response that cannot be parsed is shown as a failed booking, and
                            // the page is reloaded anyway, since the server may have accepted the
                            // booking.
                            e.printStackTrace();
                            showIsOrderSuccessDialog(false, "预约失败");
                            loadDataFromServer();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mWaitDialog.dismiss();
                    }
                });

    }

    /**
     * Cancels the booking for the loaded course. The wait dialog stays up through a successful
     * cancel until the following loadDataFromServer dismisses it, so it covers both requests.
     */
    private void cancelCourseOrder() {
        mWaitDialog.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // This request sends the course id as "id", unlike the booking and load requests, which
        // send "syllabusId".
        params.put("id", String.valueOf(mItem.courseId));
        params.put("clubId", String.valueOf(mItem.clubId));
        VolleyUtils.post(mQueue, Constant.ROOT_URL
                + "club/syllabuses/cancelSubscribe", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase item = ItemResponseBase
                                    .parserBaseResponse(response);
                            // On success the dialog is not dismissed here, because the reload's
                            // own onSuccess or onError dismisses it.
                            if (item.cn == 0) {
                                loadDataFromServer();
                            } else {
                                mWaitDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mWaitDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mWaitDialog.dismiss();

                    }
                });
    }


    /**
     * Builds a two-button confirm dialog. showType goes on the confirm button's tag, so onClick
     * knows whether to book or to cancel; the cancel button always carries
     * TYPE_CANCEL_ORDER_WINDOW.
     */
    private void showIsConfirmOrderDialog(String title, String content,
                                          int showType) {
        mOrderConfirmDialog = new Dialog(mActivity, R.style.CustomDialog);
        View rootView = View.inflate(mActivity,
                R.layout.dialog_course_time_table_detail_confirm_order, null);
        LinearLayout lyAllDialog = (LinearLayout) rootView
                .findViewById(R.id.ly_all_dialog);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyAllDialog
                .getLayoutParams();

        layoutParams.width = ScreenUtils.getScreenWidth(mActivity)
                - ScreenUtils.dip2px(mActivity, 50);
        lyAllDialog.setLayoutParams(layoutParams);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        tvContent.setText(content);

        Button btnConfirm = (Button) rootView.findViewById(R.id.btn_sure);
        // showType is TYPE_CONFIRM_ORDER_WINDOW or TYPE_CONFIRM_CANCEL_ORDER_WINDOW at the two
        // call sites in onClick.
        btnConfirm.setTag(showType);
        btnConfirm.setOnClickListener(this);

        Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        // Lets onClick tell this dialog's btn_cancel apart from the card dialog's btn_cancel,
        // which shares the same id.
        btnCancel.setTag(TYPE_CANCEL_ORDER_WINDOW);
        btnCancel.setOnClickListener(this);

        mOrderConfirmDialog.setContentView(rootView);
        mOrderConfirmDialog.show();

    }

    /**
     * Shows the booking result, with an icon for success or failure. On failure, message is the
     * text from the server or the fixed parse-failure text.
     */
    private void showIsOrderSuccessDialog(boolean isSuccess, String message) {
        mOrderStatusDialog = new Dialog(mActivity, R.style.CustomDialog);
        View rootView = View.inflate(mActivity,
                R.layout.dialog_course_time_table_detail_order_status, null);
        LinearLayout lyAllDialog = (LinearLayout) rootView
                .findViewById(R.id.ly_all_dialog);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyAllDialog
                .getLayoutParams();

        // The dialog is dip2px(50) narrower than the screen; for example 1080 - 150 = 930 px when
        // dip2px gives 150.
        layoutParams.width = ScreenUtils.getScreenWidth(mActivity)
                - ScreenUtils.dip2px(mActivity, 50);
        lyAllDialog.setLayoutParams(layoutParams);

        ImageView ivResult = (ImageView) rootView
                .findViewById(R.id.iv_order_status);
        ivResult.setImageResource(isSuccess ? R.drawable.ic_order_course_success
                : R.drawable.ic_order_course_fail);

        TextView tvResult = (TextView) rootView
                .findViewById(R.id.tv_order_status);
        if (isSuccess) {
            tvResult.setText("预约成功");
        } else {
            TextView tvPromptInfo = (TextView) rootView
                    .findViewById(R.id.tv_order_status_prompt_info);
            // This one server message gets a generic failure headline, with the message itself
            // shown in the extra prompt line. Any other message is used as the headline and the
            // prompt line stays hidden.
            if (message.equals("通过俱乐部会员认证后方可预约")) {
                tvResult.setText("预约失败");
                tvPromptInfo.setVisibility(View.VISIBLE);
                tvPromptInfo.setText(message);
            } else {
                tvResult.setText(message);
            }
        }

        Button btnConfirm = (Button) rootView
                .findViewById(R.id.btn_confirm_order_status);
        btnConfirm.setOnClickListener(this);

        mOrderStatusDialog.setContentView(rootView);
        mOrderStatusDialog.show();
    }

    /**
     * Opens the card picker when a booking must use up card sessions. With a null or empty card
     * list it only shows a toast and opens no dialog.
     */
    private void showSelectCardDialog() {
        List<ItemCourseTimeTableCard> cardList = mItem.cardList;
        if (cardList == null || cardList.size() == 0) {
            ToastUtils.show("抱歉，您没有可用的私教卡，请先购买");
            return;
        }
        mSelectCardDialog = new Dialog(mActivity, R.style.CustomDialog);
        View rootView = View.inflate(mActivity,
                R.layout.dialog_course_time_table_detail_choose_card, null);
        LinearLayout lyDialogContent = (LinearLayout) rootView
                .findViewById(R.id.ly_dialog_content);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyDialogContent
                .getLayoutParams();

        // 动态设置dialog的高度
        if (cardList.size() > 3) {
            // More than three cards get a fixed height of 260 dp for the content; three or fewer
            // wrap their content. For example, 4 cards give 260 dp and 3 cards wrap.
            layoutParams.height = ScreenUtils.dip2px(mActivity, 260);
        } else {
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        lyDialogContent.setLayoutParams(layoutParams);

        LinearLayout lyCardListContent = (LinearLayout) rootView
                .findViewById(R.id.ly_card_list);
        Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) rootView.findViewById(R.id.btn_sure);


        // Builds the rows and sets the confirm button's enabled state. Both buttons then get
        // listeners, and onClick routes them by tag.
        addCardItemView(lyCardListContent, btnConfirm);
        btnCancel.setTag(TYPE_CANCEL_SELECT_CARD_WINDOW);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        mSelectCardDialog.setContentView(rootView);
        // Clears every isSelected flag when the dialog closes, so reopening it starts with no card
        // picked and the confirm button disabled.
        mSelectCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (ItemCourseTimeTableCard card : mItem.cardList) {
                    card.isSelected = false;
                }
            }
        });
        mSelectCardDialog.show();
    }

    /**
     * initSDK has to run before getPlatform, so the platform lookups below find an initialized
     * SDK.
     */
    private void initShareDialog() {
        ShareSDK.initSDK(this, Constant.SHARE_SDK_APP_ID);
        mShareDialog = new Dialog(this, R.style.CustomDialog);
        ShareTools.initShareDialog(mShareDialog, getLayoutInflater(), this);

        mPlatformWeixin = ShareSDK.getPlatform(Wechat.NAME);
        mPlatformCircle = ShareSDK.getPlatform(WechatMoments.NAME);
        mPlatformWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);

        mPlatformWeixin.setPlatformActionListener(this);
        mPlatformCircle.setPlatformActionListener(this);
        mPlatformWeibo.setPlatformActionListener(this);

    }

    /**
     * Rebuilds one row per card from the isSelected flags and counts the selected rows to enable
     * or disable the confirm button. Clicking a row calls this method again, so a click redraws
     * the whole list.
     */
    private void addCardItemView(final LinearLayout lyCardListContent, final Button btnConfirm) {
        lyCardListContent.removeAllViews();
        // Counts the selected cards; the row click handler keeps this count at 0 or 1.
        int isCheckCardNum = 0;
        for (int i = 0; i < mItem.cardList.size(); i++) {
            ItemCourseTimeTableCard card = mItem.cardList.get(i);
            if (card.isSelected) {
                isCheckCardNum++;
            }
            View rootView = View
                    .inflate(
                            mActivity,
                            R.layout.item_course_time_table_detail_choose_card,
                            null);
            LinearLayout lyAllCardItem = (LinearLayout) rootView
                    .findViewById(R.id.ly_all_card_item);
            // The last row loses its margins, so no gap is left below the list.
            if (i == mItem.cardList.size() - 1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyAllCardItem
                        .getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                lyAllCardItem.setLayoutParams(layoutParams);
            }
            TextView tvCardName = (TextView) rootView
                    .findViewById(R.id.tv_card_name);
            TextView tvCoachName = (TextView) rootView
                    .findViewById(R.id.tv_coach_name);
            TextView tvRemainCounts = (TextView) rootView
                    .findViewById(R.id.tv_card_remain_counts);

            tvCardName.setText(card.cardName);
            tvCoachName.setText(card.coachName);
            tvRemainCounts.setText(String.format("余%s次",
                    card.remainCardCounts));

            // Cards with 3 or fewer sessions left get a disabled count label; for example, 3
            // disables it and 4 leaves it enabled.
            if (card.remainCardCounts <= 3) {
                tvRemainCounts.setEnabled(false);
            }

            lyAllCardItem.setSelected(card.isSelected);
            // The row's index is kept as its tag, so the shared click handler knows which card was
            // tapped.
            lyAllCardItem.setTag(i);

            lyAllCardItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    ItemCourseTimeTableCard tempItem = mItem.cardList
                            .get(position);
                    // Only the confirm button learns the chosen card; the list itself keeps
                    // only the isSelected flags.
                    btnConfirm.setTag(tempItem);

                    // Selection is exclusive: only the tapped index keeps isSelected set to true.
                    for (int i = 0; i < mItem.cardList.size(); i++) {
                        ItemCourseTimeTableCard card = mItem.cardList.get(i);
                        card.isSelected = i == position;
                    }

                    // Redrawing applies the new selection state and enables the confirm button.
                    addCardItemView(lyCardListContent, btnConfirm);
                }
            });

            lyCardListContent.addView(rootView);
        }

        // The confirm button stays disabled until a card is picked, so its tag always holds the
        // selected card by the time btn_sure can be clicked in this dialog.
        btnConfirm.setAlpha(isCheckCardNum > 0 ? 1.0f : 0.5f);
        btnConfirm.setEnabled(isCheckCardNum > 0 ? true : false);
    }

    /**
     * Builds a WeChat friend share. The title is "courseName-clubName", for example "Yoga-Club A".
     * The content is the date, weekday, start-end time and coach, and the course image is used
     * unless it is empty, in which case the default image is used.
     */
    private void share2Wechat() {
        String title = String.format("%s-%s", mItem.courseName, mItem.clubName);
        String content = String.format("%s %s %s-%s,%s",
                mItem.courseStartDate, mItem.courseStartWeek, mItem.courseStartHour,
                mItem.courseEndHour, mItem.coachName);
        // Links to mItem.shareUrl; the result comes back through onComplete, onError or onCancel.
        mParamsWeixin = ShareTools.getShareParamsWeixin(title, content, mItem.shareUrl, TextUtils.isEmpty(mItem.courseImg) ?
                mShareDefaultImgUrl : mItem.courseImg);
        mPlatformWeixin.share(mParamsWeixin);
    }

    /**
     * WeChat Moments and Weibo shares use the schedule line as the title and pass no separate
     * content.
     */
    private void share2WechatCircle() {
        String title = String.format("%s %s %s-%s,%s",
                mItem.courseStartDate, mItem.courseStartWeek, mItem.courseStartHour,
                mItem.courseEndHour, mItem.coachName);
        mParamsCircle = ShareTools.getShareParamsCircle(title, mItem.shareUrl, TextUtils.isEmpty(mItem.courseImg) ?
                mShareDefaultImgUrl : mItem.courseImg);
        mPlatformCircle.share(mParamsCircle);
    }

    private void share2Weibo() {
        String title = String.format("%s %s %s-%s,%s",
                mItem.courseStartDate, mItem.courseStartWeek, mItem.courseStartHour,
                mItem.courseEndHour, mItem.coachName);
        mParamsWeibo = ShareTools.getShareParamsWeibo(title, mItem.shareUrl, TextUtils.isEmpty(mItem.courseImg) ?
                mShareDefaultImgUrl : mItem.courseImg);
        mPlatformWeibo.share(mParamsWeibo);
    }

    /**
     * Clicks are routed by view id first. Views that share an id, such as btn_sure and btn_cancel
     * in different dialogs, are then told apart by their tags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back: // 标题栏返回
                finish();
                break;
            // Swaps back to the full page as soon as the retry starts, without waiting for the
            // response; a failed retry shows the empty page again.
            case R.id.lay_empty_page: // 空页面
                loadDataFromServer();
                emptyPageView.setVisibility(View.GONE);
                allPageView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_confirm_order_status: // 是否预约成功窗口
                mOrderStatusDialog.dismiss();
                break;
            case R.id.tv_order: // 是否取消或者 预约
                // Reads the tag set in refreshUi. A booking that uses up card sessions goes
                // through the card picker, and any other booking goes through a confirm dialog.
                int position = (int) v.getTag();
                if (position == 0) { // 预约
                    if (mItem.isNeedReduceCardTimes) {
                        showSelectCardDialog();
                    } else {
                        showIsConfirmOrderDialog("预约课程", "是否确定预约本次课程?",
                                TYPE_CONFIRM_ORDER_WINDOW);
                    }
                } else if (position == 1 || position == 2) { // 取消预约
                    showIsConfirmOrderDialog("取消预约", "是否取消本次课程预约?",
                            TYPE_CONFIRM_CANCEL_ORDER_WINDOW);
                }
                break;
            case R.id.btn_cancel:
                // The tag is 103 for the card picker and 104 for the confirm dialog.
                position = (int) v.getTag();
                if (position == TYPE_CANCEL_SELECT_CARD_WINDOW) {
                    mSelectCardDialog.dismiss();
                } else if (position == TYPE_CANCEL_ORDER_WINDOW) {
                    mOrderConfirmDialog.dismiss();
                }
                break;
            case R.id.btn_sure:
                // A card object on the tag becomes 0, which matches neither confirm type and falls
                // to the card branch below; integer tags select the confirm actions.
                position = v.getTag() instanceof ItemCourseTimeTableCard ? 0 : (int) v.getTag();
                if (position == TYPE_CONFIRM_ORDER_WINDOW) { // 确定预约
                    mOrderConfirmDialog.dismiss();
                    orderGroupCourse();
                } else if (position == TYPE_CONFIRM_CANCEL_ORDER_WINDOW) { // 取消预约
                    mOrderConfirmDialog.dismiss();
                    cancelCourseOrder();
                } else { // tag holds the selected card
                    mSelectCardDialog.dismiss();
                    mWaitDialog.show();
                    // Here the wait dialog is shown before booking, and the booking's onSuccess or
                    // onError dismisses it.
                    orderGroupCourse(((ItemCourseTimeTableCard) v.getTag()).cardId);
                }
                break;
            case R.id.iv_title_right:
                // The share button does nothing until a load has filled mItem, because the share
                // methods read its fields.
                if (mItem != null) {
                    mShareDialog.show();
                }
                break;
            // These cases handle the share dialog's entries. Each share starts before the dialog
            // is dismissed.
            case R.id.lay_share_cancel:
                mShareDialog.dismiss();
                break;
            case R.id.lay_share_weixin:
                share2Wechat();
                mShareDialog.dismiss();
                break;
            case R.id.lay_share_circle:
                share2WechatCircle();
                mShareDialog.dismiss();
                break;
            case R.id.lay_share_weibo:
                share2Weibo();
                mShareDialog.dismiss();
                break;
        }
    }

    /**
     * Toasts the share result for any of the three platforms registered in initShareDialog.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        ToastUtils.show("分享成功");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        ToastUtils.show("分享失败");
    }

    /**
     * A cancelled share shows nothing.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed before the web view is destroyed, so a queued atHeight call
        // or refresh cannot reach a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Runs refreshUi and the page height query from the handler's message queue.
     * MSG_RESIZE_WEB_VIEW is posted with a one-second delay, and MSG_REFRESH_UI is posted after
     * each successful load.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    refreshUi();
                    break;
                case MSG_RESIZE_WEB_VIEW:
                    // Calls the page's atHeight() function, which is expected to answer through
                    // alert() with its height, handled in onJsAlert.
                    mWebView.loadUrl("javascript:atHeight()");
                    break;
            }
        }
    };


}
