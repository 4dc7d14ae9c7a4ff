/*
 * Shows a receptionist the profile, member perks and membership cards of a member found by phone
 * and card number, and lets them sign the member in or out and take back a wristband.
 * redirectToActivity passes the name, phone and card number as extras. onCreate reads them, builds
 * the views and posts a member-search request. A successful reply is parsed into mItem, and
 * mHandler then calls refreshUi on the main thread. The sign-in, sign-out and return-band buttons
 * post their own requests, write the returned status back into mItem and call refreshStatus. All
 * three of those actions read mItem, so they need a completed search first.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemMemberExclusiveInMemberDetail;
import com.galvebex.healthaide.fitness.model.ItemReceptionistsSearchMemberResult;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.adapter.AdapterListMemberCard;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 会员卡信息
 */
public class ActivityReceptionistsSearchMemberResult extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys that redirectToActivity writes and initVariable reads back, so both sides must
     * use the same constants.
     */
    private static final String INTENT_MEMBER_PHONE = "intent_member_phone";
    private static final String INTENT_MEMBER_NAME = "intent_member_name";
    private static final String INTENT_MEMBER_CARD_NUMBER = "intent_member_card_number";
    /**
     * Message codes the network callbacks post to mHandler; the messages carry no payload, and
     * refreshUi reads mItem directly.
     */
    private static final int MSG_REFRESH_UI_SUCCESS = 100;
    private static final int MSG_REFRESH_UI_FAIL = 101;

    private ListView lvMemberCardList;
    private RoundedImageView rvMemberAvatar;
    private TextView tvMemberName;
    private TextView tvMemberPhone;
    private TextView tvMemberCardNumber;
    private LinearLayout lyMemberExclusive;

    /**
     * refreshStatus shows exactly one of three groups at a time: laySignIn with the band-number
     * input, btnSignOut alone, or laySignOutAndReturnBand.
     */
    private View laySignIn;
    private EditText etBandNumber;
    private View btnSignIn;
    private View btnSignOut;
    private View laySignOutAndReturnBand;
    private View btnReturnBand;
    private View btnSignOutAndReturnBand;

    private String mMemberPhone;
    private String mMemberName;
    private String mMemberCardNumber;
    /**
     * Null until the first member-search succeeds; after that, the sign and return-band replies
     * update its fields in place instead of searching again.
     */
    private ItemReceptionistsSearchMemberResult mItem;
    private AdapterListMemberCard mAdapter;
    private Activity mActivity;
    private Dialog dialogWait;

    private RequestQueue mQueue;
    private View layBack;
    private TextView tvTitle;


    /**
     * @param context
     * @param memberName
     * @param memberPhone
     * @param memberCardNumber
     * @method 跳转到指定的Activity
     */
    public static void redirectToActivity(Context context, String memberName, String memberPhone, String memberCardNumber) {
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity.
        Intent intent = new Intent(context, ActivityReceptionistsSearchMemberResult.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_MEMBER_NAME, memberName);
        intent.putExtra(INTENT_MEMBER_PHONE, memberPhone);
        intent.putExtra(INTENT_MEMBER_CARD_NUMBER, memberCardNumber);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receptionists_search_member_result);
        // The order matters: initView needs mActivity from initVariable, initListener needs the
        // views from initView, and bindData goes last because it attaches the adapter and starts
        // the request.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    private void initVariable() {
        mActivity = ActivityReceptionistsSearchMemberResult.this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mMemberPhone = getIntent().getStringExtra(INTENT_MEMBER_PHONE);
        mMemberName = getIntent().getStringExtra(INTENT_MEMBER_NAME);
        mMemberCardNumber = getIntent().getStringExtra(INTENT_MEMBER_CARD_NUMBER);
        // The adapter starts with no data; refreshUi fills it through its
        // notifyDataSetChanged(list) overload.
        mAdapter = new AdapterListMemberCard(mActivity, mQueue, null);
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvMemberCardList = (ListView) findViewById(R.id.lv_receptionists_search_member_result);

        laySignIn = findViewById(R.id.lay_sign_in);
        etBandNumber = (EditText) findViewById(R.id.et_band_number);
        btnSignIn = findViewById(R.id.btn_sign_in);
        btnSignOut = findViewById(R.id.btn_sign_out);
        laySignOutAndReturnBand = findViewById(R.id.lay_sign_out_and_return_band);
        btnReturnBand = findViewById(R.id.btn_return_band);
        btnSignOutAndReturnBand = findViewById(R.id.btn_sign_out_and_return_band);

        // The profile header is added as a list header so it scrolls with the cards. It is added
        // here, before bindData calls setAdapter, which older ListView versions require.
        View headerView = View.inflate(mActivity, R.layout.header_receptionists_search_member_result, null);
        rvMemberAvatar = (RoundedImageView) headerView.findViewById(R.id.rv_member_avatar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rvMemberAvatar.getLayoutParams();
        // Makes the avatar a square half the screen width, for example 540 by 540 on a
        // 1080-pixel-wide screen.
        params.width = ScreenUtils.getScreenWidth(mActivity) / 2;
        params.height = params.width;
        rvMemberAvatar.setLayoutParams(params);
        tvMemberName = (TextView) headerView.findViewById(R.id.tv_member_name);
        tvMemberPhone = (TextView) headerView.findViewById(R.id.tv_member_phone);
        tvMemberCardNumber = (TextView) headerView.findViewById(R.id.tv_member_card_number);
        lyMemberExclusive = (LinearLayout) headerView.findViewById(R.id.ly_member_exclusive);
        lvMemberCardList.addHeaderView(headerView);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        btnReturnBand.setOnClickListener(this);
        btnSignOutAndReturnBand.setOnClickListener(this);
    }

    private void bindData() {
        tvTitle.setText(mMemberName);
        lvMemberCardList.setAdapter(mAdapter);
        getDataFromServer();
    }

    private void getDataFromServer() {
        // The base request parameters from VolleyUtils, plus the phone and card number taken from
        // the intent.
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("phone", mMemberPhone);
        params.put("cardNumber", mMemberCardNumber);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/receptionist/member-search", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    // cn of 0 means success. Any other code only shows the server's message, sends
                    // no handler message and leaves the header empty.
                    if (itemResponseBase.cn == 0) {
                        mItem = ItemReceptionistsSearchMemberResult.parserData(itemResponseBase.data);
                        mHandler.sendEmptyMessage(MSG_REFRESH_UI_SUCCESS);
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that fails to parse is treated like a network error: the retry toast
                    // is shown through the handler.
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_FAIL);
            }
        });
    }

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and can touch the views.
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
                    ToastUtils.show("获取数据失败，请重试");
                    break;
            }
        }

    };

    private void refreshUi() {
        // Sets the sign-in layout before the profile is filled in.
        refreshStatus();
        ImageUtils.loadImage(mActivity, mItem.memberInfo.avatar, rvMemberAvatar, R.drawable.default_img, false, null);
        // The displayed name comes from the intent extra, but the phone and card number come from
        // the server reply.
        tvMemberName.setText(mMemberName);
        tvMemberPhone.setText(String.format("手机号:  %s", mItem.memberInfo.memberPhone));
        tvMemberCardNumber.setText(String.format("会员卡号:  %s", mItem.memberInfo.memberCardNumber));

        // Clears perk views from any earlier refresh so repeated refreshes do not stack
        // duplicates.
        lyMemberExclusive.removeAllViews();
        if (mItem.memberExclusives != null && mItem.memberExclusives.size() > 0) {
            final List<ItemMemberExclusiveInMemberDetail> items = mItem.memberExclusives;
            for (int i = 0; i < items.size(); i++) {
                View item = View.inflate(mActivity, R.layout.item_member_exclusive_in_member_detail, null);
                // A final copy of the index that the click listener below can use.
                final int position = i;
                LinearLayout layWidth = (LinearLayout) item.findViewById(R.id.ly_member_exclusive_all_item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layWidth.getLayoutParams();
                // Splits the screen width evenly between the perks, for example 1080 pixels and 3
                // perks gives 360 each.
                layoutParams.width = ScreenUtils.getScreenWidth(mActivity) / items.size();
                layWidth.setLayoutParams(layoutParams);
                layWidth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the tapped perk's link in the web screen, using the perk name as
                        // the title.
                        ActivityWeb.redirectToActivity(mActivity, items.get(position).memberExclusiveLink, items.get(position).memberExclusiveName);
                    }
                });

                ImageView ivPic = (ImageView) item.findViewById(R.id.iv_member_exclusive);
                ImageUtils.loadImage(mActivity, items.get(i).memberExclusiveIcon, ivPic, R.drawable.default_pic, true, null);
                TextView tvContent = (TextView) item.findViewById(R.id.tv_member_exclusive);
                tvContent.setText(items.get(i).memberExclusiveName);
                lyMemberExclusive.addView(item);
            }
        }
        // Passes the card list to the adapter's own overload, which takes the new data along with
        // the refresh.
        mAdapter.notifyDataSetChanged(mItem.memberCardsList);
    }


    /**
     * @description: 根据数据状态刷新UI
     */
    private void refreshStatus() {
        // 根据状态调整手环布局
        if (mItem.isSignIn) {
            // 已签到
            if (mItem.unReturnBandCount > 0 && !TextUtils.isEmpty(mItem.lastBandName)) {
                // 未还手环
                laySignOutAndReturnBand.setVisibility(View.VISIBLE);
                // The combined sign-out-and-return layout needs both a positive outstanding count
                // and a known band name, because both the sign-out and return requests send
                // lastBandName as ringNum.
                btnSignOut.setVisibility(View.GONE);
                laySignIn.setVisibility(View.GONE);
            } else {
                // 已还手环
                laySignOutAndReturnBand.setVisibility(View.GONE);
                btnSignOut.setVisibility(View.VISIBLE);
                laySignIn.setVisibility(View.GONE);
            }
        } else {
            // 未签到
            laySignOutAndReturnBand.setVisibility(View.GONE);
            btnSignOut.setVisibility(View.GONE);
            laySignIn.setVisibility(View.VISIBLE);
            // Clears any selected state left on the sign-in button when the layout switches back
            // to sign-in.
            btnSignIn.setSelected(false);
        }
    }

    /**
     * @param isSignIn true:签到 false:签退
     * @method 发送签到和签退信息到服务器
     */
    public void sendSignInOrOutToServer(boolean isSignIn) {
        // The wait dialog is shown before the request and dismissed in both callbacks.
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        // The empty-string concatenation turns the numeric id into the string the parameter map
        // needs.
        params.put("vipUserId", "" + mItem.memberInfo.vipUserId);
        if (isSignIn) {
            // 签到
            params.put("status", "in");
            // The band number is optional: if the field is empty, no ringNum is sent and the
            // member signs in without a band.
            String bandName = etBandNumber.getText().toString();
            if (!TextUtils.isEmpty(bandName)) {
                params.put("ringNum", bandName);
            }
        } else {
            // 签退
            params.put("status", "out");
            // Uses the same test as refreshStatus, so a sign-out from the combined layout also
            // sends the outstanding band number.
            if (mItem.unReturnBandCount > 0 && !TextUtils.isEmpty(mItem.lastBandName)) {
                params.put("ringNum", mItem.lastBandName);
            }
        }
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/receptionist/replace-sign", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    if (itemResponseBase.cn == 0) {
                        // The reply's ringList object overwrites the three status fields. For
                        // example, isSign 0 sets isSignIn false, and refreshStatus then shows the
                        // sign-in layout without a new search.
                        JSONObject ringListJsonObject = JsonParserBase.getJSONObject(itemResponseBase.data, "ringList");
                        mItem.isSignIn = 1 == JsonParserBase.getInt(ringListJsonObject, "isSign");
                        mItem.unReturnBandCount = JsonParserBase.getInt(ringListJsonObject, "notExpiredCount");
                        mItem.lastBandName = JsonParserBase.getString(ringListJsonObject, "ringNum");
                        refreshStatus();
                    } else {
                        ToastUtils.show(itemResponseBase.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_network_error);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_network_error);
            }
        });

    }

    /**
     * @method 发送还手环信息到服务器
     */
    public void sendReturnBandToServer() {
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("vipUserId", "" + mItem.memberInfo.vipUserId);
        params.put("ringNum", mItem.lastBandName);

        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/receptionist/back-ring", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialogWait.dismiss();
                try {
                    ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(response);
                    // The server message is shown whether or not the return succeeded.
                    ToastUtils.show(itemResponseBase.message);
                    if (itemResponseBase.cn == 0) {
                        // Only the count is reset and lastBandName stays. Because refreshStatus
                        // needs a positive count, a signed-in member now gets the plain sign-out
                        // button.
                        mItem.unReturnBandCount = 0;
                        refreshStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_network_error);
                    dialogWait.dismiss();
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                ToastUtils.show(R.string.toast_network_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. The plain sign-out button and the combined
        // sign-out-and-return button both call the same sign-out request.
        if (v == layBack) {
            finish();
        } else if (v == btnSignIn) {
            //签到
            sendSignInOrOutToServer(true);
        } else if (v == btnSignOutAndReturnBand || v == btnSignOut) {
            //签退
            sendSignInOrOutToServer(false);
        } else if (v == btnReturnBand) {
            //还手环
            sendReturnBandToServer();
        }
    }

}
