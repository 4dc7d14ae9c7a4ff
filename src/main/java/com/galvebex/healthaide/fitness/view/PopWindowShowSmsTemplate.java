/*
 * Shows a bottom sheet of SMS templates for one member, fetched from the server page by page, and
 * opens the SMS app with the chosen template filled in. One shared instance serves the app, so
 * initVariable must run before showSmsTemplateWindow to supply the activity, anchor view,
 * backdrop, phone and member name. Each request callback stores its parsed page in mItems and
 * posts a code to mHandler, which pushes the page into the adapter and sets the footer's has-more
 * flag. A long press opens an edit/delete menu, and add, edit and delete each update the adapter
 * at the row held in mCurrentPosition. onItemClick records the sent text for the caller to read
 * through getMsgContent.
 */
package com.galvebex.healthaide.fitness.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterSmsTemplate;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemSms;
import com.galvebex.healthaide.widget.FooterListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class PopWindowShowSmsTemplate implements AdapterView.OnItemClickListener, FooterListView.OnLoadMoreListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Result codes that getDataFromServer posts to mHandler; each pair separates a refresh result
     * from a load-more result.
     */
    private static final int MSG_REFRESH_SUCCESS = 100;

    private static final int MSG_REFRESH_FAIL = 101;

    private static final int MSG_LOAD_MORE_SUCCESS = 102;

    private static final int MSG_LOAD_MORE_FAIL = 103;

    private Activity mActivity;

    private View popWindowView;

    public PopupWindow mSmsTemplatePopupWindow;

    private View parentView;

    private View popWindowViewBgView;

    private RequestQueue mQueue;

    /**
     * Page size, sent as the request limit and given to the footer list; the has-more threshold is
     * half of it.
     */
    private static final int DEFAULT_LOAD_COUNT = 20;

    private FooterListView footerLv;

    private AdapterSmsTemplate mAdapter;

    /**
     * Set to true by onItemClick; nothing in this class sets it back to false.
     */
    public boolean isSendMsg;

    /**
     * Text of the last template sent, prefixed with "短信:" and returned by getMsgContent; null
     * until the first item click.
     */
    public String mSendMsgContent;

    private String mPhone;

    private String mMemberName;

    /**
     * Row of the last long press; the edit and delete menu actions act on this row.
     */
    private int mCurrentPosition;

    /**
     * Latest page parsed by getDataFromServer; mHandler hands it to the adapter as a replacement
     * on refresh or as more rows on load-more.
     */
    private List<ItemSms> mItems;

    private Dialog mAddOrEditSmsDialog;

    private PopupWindow mLongClickMenuPopWindow;

    private static PopWindowShowSmsTemplate instance;

    /**
     * Lazily creates the shared instance; synchronized so that two threads calling first still get
     * the same object.
     */
    public static synchronized PopWindowShowSmsTemplate getInstance() {
        if (instance == null) {
            instance = new PopWindowShowSmsTemplate();
        }
        return instance;
    }

    private LinearLayout lyAllItem;

    private View smsTemplateViewBg;

    /**
     * Applies each request result. Has-more holds while the parsed page has at least 20 / 2 = 10
     * rows, so a page of 10 keeps loading more and a page of 9 ends the list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_SUCCESS:
                    mAdapter.notifySetDataChange(mItems);
                    footerLv.setHasMore(mItems.size() >= DEFAULT_LOAD_COUNT / 2);
                    break;
                case MSG_REFRESH_FAIL:
                    ToastUtils.show("获取数据失败");
                    break;
                case MSG_LOAD_MORE_SUCCESS:
                    mAdapter.notifyMoreData(mItems);
                    footerLv.setHasMore(mItems.size() >= DEFAULT_LOAD_COUNT / 2);
                    break;
                case MSG_LOAD_MORE_FAIL:
                    footerLv.setLoadError();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The popup is built once per activity and reused, but the layout sizes, adapter and listeners
     * are reset on every show. The list therefore starts empty until the refresh below returns.
     */
    public void showSmsTemplateWindow() {
        // Shown before the sheet opens and hidden again by the dismiss listener set below.
        popWindowViewBgView.setVisibility(View.VISIBLE);
        if (mSmsTemplatePopupWindow == null) {
            popWindowView = View.inflate(mActivity, R.layout.pop_window_show_sms_template, null);
            mSmsTemplatePopupWindow = new PopupWindow(popWindowView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            // A transparent background drawable is what lets a focusable PopupWindow close on an
            // outside touch or Back on older Android versions.
            mSmsTemplatePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            popWindowView = mSmsTemplatePopupWindow.getContentView();
        }

        lyAllItem = (LinearLayout) popWindowView.findViewById(R.id.ly_all_pop_window);

        RelativeLayout.LayoutParams lyAllParams = (RelativeLayout.LayoutParams) lyAllItem.getLayoutParams();
        int navigatorHeight = ScreenUtils.getNavigationBarHeight(mActivity);

        // Leaves 100dp plus the navigation bar free above the sheet, e.g. a 1920 px screen at
        // density 3 with a 144 px bar gives 1920 − 300 − 144 = 1476 px.
        lyAllParams.height = ScreenUtils.getScreenHeight(mActivity) - ScreenUtils.dip2px(mActivity, 100) - navigatorHeight;
        lyAllItem.setLayoutParams(lyAllParams);

        smsTemplateViewBg = popWindowView.findViewById(R.id.ry_all_view_bg);
        RelativeLayout.LayoutParams viewBgParams = (RelativeLayout.LayoutParams) smsTemplateViewBg.getLayoutParams();
        // The backdrop behind the long-press menu gets the same height so that it covers the whole
        // sheet.
        viewBgParams.height = ScreenUtils.getScreenHeight(mActivity) - ScreenUtils.dip2px(mActivity, 100) - navigatorHeight;
        smsTemplateViewBg.setLayoutParams(viewBgParams);

        footerLv = (FooterListView) popWindowView.findViewById(R.id.foot_lv_sms_template);
        // Registers this object as the load-more listener, so scrolling to the footer reaches
        // onLoadMore.
        footerLv.initVariable(DEFAULT_LOAD_COUNT, 5, this, null);
        footerLv.setOnItemClickListener(this);
        footerLv.setOnItemLongClickListener(this);
        mAdapter = new AdapterSmsTemplate(mActivity);
        footerLv.setAdapter(mAdapter);

        ImageView addNewSmsContentBtn = (ImageView) popWindowView.findViewById(R.id.iv_add_sms_template);
        TextView cannelBtn = (TextView) popWindowView.findViewById(R.id.tc_cancel);
        addNewSmsContentBtn.setOnClickListener(this);
        cannelBtn.setOnClickListener(this);
        mSmsTemplatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWindowViewBgView.setVisibility(View.GONE);
            }
        });
        mSmsTemplatePopupWindow.setAnimationStyle(R.style.anim_sms_template_pop_window);
        // Avoids showing a window on a finishing activity; the first page is fetched only when the
        // sheet is actually shown.
        if (mActivity != null && !mActivity.isFinishing()) {
            mSmsTemplatePopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            getDataFromServer(true);
        }
    }

    /**
     * Opens the centred edit/delete menu for the long-pressed row. It relies on
     * showSmsTemplateWindow having already set smsTemplateViewBg, which it shows as a backdrop
     * until the menu closes. The menu is 90% of the screen width, e.g. 1080 px gives 972 px.
     */
    private void showSmsTemplateLongClickMenu() {
        View contentView;

        View popMenuView;
        smsTemplateViewBg.setVisibility(View.VISIBLE);
        if (mLongClickMenuPopWindow == null) {
            contentView = View.inflate(mActivity, R.layout.sms_long_click_menu, null);
            mLongClickMenuPopWindow = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            mLongClickMenuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            contentView = mLongClickMenuPopWindow.getContentView();
        }
        popMenuView = contentView.findViewById(R.id.ly_sms_template_long_click_pop_window);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) popMenuView.getLayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.9f);
        popMenuView.setLayoutParams(layoutParams);

        LinearLayout editSmsTemplateLayout = (LinearLayout) contentView.findViewById(R.id.ly_edit_sms_template);
        LinearLayout delSmsTemplateLayout = (LinearLayout) contentView.findViewById(R.id.ly_delete_sms_template);
        editSmsTemplateLayout.setOnClickListener(this);
        delSmsTemplateLayout.setOnClickListener(this);
        mLongClickMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                smsTemplateViewBg.setVisibility(View.GONE);
            }
        });
        mLongClickMenuPopWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * A refresh asks from offset 0. Load-more continues after the rows already in the adapter,
     * e.g. 20 shown gives start=20, limit=20. A JSONException is reported like a network error.
     */
    public void getDataFromServer(final boolean isRefresh) {
        HashMap<String, String> urlParams = VolleyUtils.getBaseHttpParams();
        urlParams.put("start", String.valueOf(isRefresh ? 0 : mAdapter.getCount()));
        urlParams.put("limit", String.valueOf(DEFAULT_LOAD_COUNT));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/user/get-sms-template-list", urlParams, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                    // mItems is replaced on every response, so mHandler always reads the page from
                    // the latest reply.
                    mItems = ItemSms.parserSmsData(responseBase.data, isRefresh);
                    if (isRefresh) {
                        mHandler.sendEmptyMessage(MSG_REFRESH_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_MORE_SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(isRefresh ? MSG_REFRESH_FAIL : MSG_LOAD_MORE_FAIL);
                }
            }

            @Override
            public void onError(VolleyError e) {
                if (isRefresh) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                }
            }
        });
    }

    /**
     * templateId -1 creates a template and any other id edits that one, both on the same endpoint.
     * The adapter is updated only when cn is 0, at the row chosen when the request is sent.
     */
    private void addOrEditSmsTemplate(final int templateId, String smsTemplateContent) {
        // Captured when the request is sent, so a later long press cannot move the update to
        // another row.
        final int position = mCurrentPosition;
        HashMap<String, String> urlParams = VolleyUtils.getBaseHttpParams();
        urlParams.put("templateId", String.valueOf(templateId));
        urlParams.put("templateContent", smsTemplateContent);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/user/add-sms-template", urlParams, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                    if (responseBase.cn ==0) {
                        mAdapter.notifyNewAddData(responseBase.data, templateId, position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {
                ToastUtils.show("保存短信模板失败");
            }
        });
    }


    /**
     * Deletes the row chosen by the last long press. mCurrentPosition is captured when the
     * request is sent, so the removed row is the one deleted on the server.
     */
    private void deleteSmsTemplate() {
        final int position = mCurrentPosition;
        HashMap<String, String> urlParams = VolleyUtils.getBaseHttpParams();
        urlParams.put("templateId", String.valueOf(mAdapter.getItem(position).smsId));
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/user/del-sms-template", urlParams, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                    if (responseBase.cn ==0) {
                        mAdapter.notifyRemoveData(position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {
                ToastUtils.show("删除短信模板失败");
            }
        });
    }

    /**
     * Sends the tapped template through the SMS app and closes the sheet. The "[使用空白模板]" row sends
     * an empty body. Only when the text starts with "[会员姓名]" is each occurrence replaced, by the
     * name in the body and by the bracketed name in the recorded text, e.g. "[会员姓名]好" with name
     * Ann sends "Ann好" and records "短信:[Ann]好". mMemberName must not be null on that path, because
     * String.replace throws on a null replacement.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        isSendMsg = true;
        String msgContent = mAdapter.getItem(position).smsContent;
        String SMS_BODY = msgContent.equals("[使用空白模板]") ? "" : msgContent;
        if (msgContent.startsWith("[会员姓名]")) {
            SMS_BODY = msgContent.replace("[会员姓名]", mMemberName);
            msgContent = msgContent.replace("[会员姓名]", "[" + mMemberName + "]");
        }
        mSendMsgContent = "短信:" + (msgContent.equals("[使用空白模板]") ? "" : msgContent);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setData(Uri.parse("smsto:" + mPhone));
        intent.putExtra("sms_body", SMS_BODY);
        mActivity.startActivity(intent);
        // Dismissing also runs the sheet's dismiss listener, which hides the activity's backdrop.
        mSmsTemplatePopupWindow.dismiss();
    }

    /**
     * Rows with smsId -1 get no menu, since -1 is the id used for creating a template. The long
     * press is consumed only when the menu is shown.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mCurrentPosition = position;
        if (mAdapter.getItem(position).smsId != -1) {
            showSmsTemplateLongClickMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onLoadMore() {
        getDataFromServer(false);
    }

    /**
     * A tap on the footer switches it to loading unless a load is already running.
     */
    @Override
    public void onClickFooter(FooterListView.FooterStatus footerStatus) {
        if (footerStatus != FooterListView.FooterStatus.LOADING) {
            footerLv.setFooterLoading();
        }
    }

    /**
     * Handles clicks from both popups: add and cancel on the sheet, edit and delete on the
     * long-press menu. Empty dialog input is ignored, so no request is sent for it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_sms_template:
                mAddOrEditSmsDialog = DialogUtils.createEditOrAddSmsTemplateDialog(mActivity, "新建短信模板", null, new OnEditSmsTemplateListener() {
                    @Override
                    public void onGetSmsTemplateContent(String smsTemplateContent) {
                        if (!TextUtils.isEmpty(smsTemplateContent)) {
                            addOrEditSmsTemplate(-1, smsTemplateContent);
                        }
                    }
                });
                mAddOrEditSmsDialog.show();
                break;
            case R.id.tc_cancel:
                mSmsTemplatePopupWindow.dismiss();
                break;
            case R.id.ly_delete_sms_template:
                // The menu is closed before the request is sent; its dismiss listener hides the
                // sheet's backdrop.
                mLongClickMenuPopWindow.dismiss();
                deleteSmsTemplate();
                break;
            case R.id.ly_edit_sms_template:
                mLongClickMenuPopWindow.dismiss();
                mAddOrEditSmsDialog = DialogUtils.createEditOrAddSmsTemplateDialog(mActivity, "编辑短信模板", mAdapter.getItem(mCurrentPosition).smsContent, new OnEditSmsTemplateListener() {
                    @Override
                    public void onGetSmsTemplateContent(String smsTemplateContent) {
                        if (!TextUtils.isEmpty(smsTemplateContent)) {
                            // The row is read again when the dialog is confirmed, not when it was
                            // opened.
                            addOrEditSmsTemplate(mAdapter.getItem(mCurrentPosition).smsId, smsTemplateContent);
                        }
                    }
                });
                mAddOrEditSmsDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Each call replaces the activity, anchor view, phone and name; a new activity also drops the
     * sheet, menu and dialog built on the last one. The request queue is taken from the first
     * activity passed in and kept after that.
     */
    public void initVariable(Activity mActivity, View parentView, View smsTemplatePopWindowViewBgView, String phone, String name) {
        // Compares references: popups built on another activity cannot be reused, so they are
        // rebuilt on the next show.
        if (this.mActivity != mActivity) {
            mSmsTemplatePopupWindow = null;
            mLongClickMenuPopWindow = null;
            mAddOrEditSmsDialog = null;
        }
        this.parentView = parentView;
        this.mActivity = mActivity;
        if (mQueue == null) {
            mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        }
        this.popWindowViewBgView = smsTemplatePopWindowViewBgView;
        mPhone = phone;
        mMemberName = name;
    }

    /**
     * Returns null until a template has been sent.
     */
    public String getMsgContent() {
        return mSendMsgContent;
    }

    public interface OnEditSmsTemplateListener {
        void onGetSmsTemplateContent(String smsTemplateContent);
    }

    /**
     * Closes the dialog, the menu and the sheet; each is checked for null, so this can run before
     * any of them has been built.
     */
    public void dismissWindow() {
        if (mAddOrEditSmsDialog != null) {
            mAddOrEditSmsDialog.dismiss();
        }
        if (mLongClickMenuPopWindow != null) {
            mLongClickMenuPopWindow.dismiss();
        }
        if(mSmsTemplatePopupWindow != null){
            mSmsTemplatePopupWindow.dismiss();
        }
    }
}
