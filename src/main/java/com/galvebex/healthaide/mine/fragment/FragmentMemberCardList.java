/*
 * Displays a member's cards in a list whose header shows the profile, points, the card number as a
 * barcode or QR code, and a row of record shortcuts. Data enters as a JSON string in the fragment
 * arguments. parserSuccessData fills the fields and writes the JSON back to the arguments, then
 * posts MSG_GET_DATA_SUCCESS so the handler refreshes the adapter and rebuilds the header. A swipe
 * refresh fetches the same JSON from the server and caches the raw response. While the fragment is
 * between onResume and onStop, it polls a push endpoint every three seconds until a poll returns
 * messages; card buttons open a scanner or a password dialog that uses the card and then reloads
 * the list.
 */
package com.galvebex.healthaide.mine.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.zxing.WriterException;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityPhysicalTestList;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.model.ItemPushMessageBase;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.activity.ActivityMemberCard;
import com.galvebex.healthaide.mine.activity.ActivityQRCodeScan;
import com.galvebex.healthaide.mine.adapter.AdapterListMemberCard;
import com.galvebex.healthaide.mine.model.ItemMemberCard;
import com.galvebex.healthaide.mine.model.ItemMemberCardRelativeRecords;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.zbar.lib.encode.EncodingHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh, item-click, click, card-button and share listener, so every callback
 * reads and writes the same fields.
 */
public class FragmentMemberCardList extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
        AdapterListMemberCard.CardButtonClickCallBack,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        PlatformActionListener {

    private ImageView ivAvatar, ivQRCode, ivBarCode;
    private TextView tvName, tvPhone, tvPoint, tvCardNumber,
            tvQRCode, tvBarCode, tvBarCodeNumber;
    private View mView, layPoint, layQRCode, layBarCode;
    private SwipeRefreshLayout swipe;
    private ListView mListView;

    private RequestQueue mQueue;
    private AdapterListMemberCard mAdapter;
    private ActivityMemberCard mActivity;
    private EditText etUseTimesCard;
    private Dialog dialogUseTimesCard, dialogWait;

    private List<ItemMemberCard> mItems;
    private List<ItemMemberCardRelativeRecords> mRecords;

    /**
     * The card number drives both the barcode and the QR bitmap and is also shown as text in the
     * header.
     */
    private String mQRCode, mCardNumber;
    private String mName, mPhoneNumber, mClubName;
    private int mPoints;
    /**
     * mIsGetPushing gates the polling chain; sendGetPushMessage reschedules only while it is true.
     */
    private boolean mIsShowPoints, mIsShowBarCode, mIsGetPushing;

    /**
     * Time the last swipe refresh began, used to keep the spinner up for at least 1.5 s. It starts
     * at 0, so results bound before any refresh are posted at once.
     */
    private long mRefreshStartTime;

    private static final String ARGS_DATA = "args_data";
    private final int MSG_GET_DATA_SUCCESS = 1001, MSG_GET_DATA_FAIL = 1002,
            MSG_GET_PUSH_MESSAGE = 1003;

    /**
     * The JSON is stored as a string because a Bundle cannot hold a JSONObject. data must be
     * non-null.
     */
    public static FragmentMemberCardList getFragment(JSONObject data){
        FragmentMemberCardList fragment = new FragmentMemberCardList();
        Bundle args = new Bundle();
        args.putString(ARGS_DATA, data.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_member_card_list, null);
        // initVariable must run first because initView and initListener use mActivity and
        // mAdapter.
        initVariable();
        initView();
        initListener();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the first poll so that failed or empty polls keep rescheduling.
        mIsGetPushing = true;
        // Re-parses the JSON kept in the arguments on every resume. Data fetched by a later
        // refresh is written back to the arguments, so a resume shows the newest data.
        bindData();
        mHandler.sendEmptyMessage(MSG_GET_PUSH_MESSAGE);
    }

    @Override
    public void onStop() {
        mIsGetPushing = false;
        // Drops a queued poll. A request already in flight still calls sendGetPushMessage, which
        // then sees the false flag and stops the chain.
        mHandler.removeMessages(MSG_GET_PUSH_MESSAGE);
        super.onStop();
    }

    private void initVariable() {
        // The host must be ActivityMemberCard, or this cast throws; the fragment borrows that
        // activity's request queue and cache key.
        mActivity = (ActivityMemberCard) getActivity();
        mQueue = mActivity.getRequestQueue();
        mAdapter = new AdapterListMemberCard(mActivity, mQueue, this);
    }

    private void initView() {
        View lvHeader = View.inflate(mActivity, R.layout.view_member_card_list_header, null);
        ivAvatar = (ImageView) lvHeader.findViewById(R.id.iv_member_card_header_avatar);
        tvName = (TextView) lvHeader.findViewById(R.id.tv_member_card_header_name);
        tvPhone = (TextView) lvHeader.findViewById(R.id.tv_member_card_header_phone);
        tvCardNumber = (TextView) lvHeader.findViewById(R.id.tv_member_card_header_card_number);
        layQRCode = lvHeader.findViewById(R.id.lay_member_card_header_qr_code);
        tvQRCode = (TextView) lvHeader.findViewById(R.id.tv_member_card_header_qr_code);
        ivQRCode = (ImageView) lvHeader.findViewById(R.id.iv_member_card_header_qr_code);
        // Sizes are fractions of the screen width. On a 1080 px wide screen the QR block is 723 px
        // tall and the QR image is 378 px square.
        layQRCode.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.67);
        ivQRCode.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.35);
        ivQRCode.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.35);
        layBarCode = lvHeader.findViewById(R.id.lay_member_card_header_bar_code);
        tvBarCode = (TextView) lvHeader.findViewById(R.id.tv_member_card_header_bar_code);
        ivBarCode = (ImageView) lvHeader.findViewById(R.id.iv_member_card_header_bar_code);
        tvBarCodeNumber = (TextView) lvHeader.findViewById(R.id.tv_member_card_header_bar_code_number);
        layPoint = lvHeader.findViewById(R.id.lay_member_card_header_point);
        tvPoint = (TextView) lvHeader.findViewById(R.id.tv_member_card_header_point);
        lyMemberCardRelativeRecords = (LinearLayout) lvHeader.findViewById(R.id.ly_member_card_records);
        memberCardRelativeRecordsTopLine = lvHeader.findViewById(R.id.view_member_card_records_line);

        swipe = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_member_card);
        swipe.setColorSchemeResources(R.color.refresh);
        mListView = (ListView) mView.findViewById(R.id.lv_member_card);
        // The header is added before setAdapter, which ListView needs on older platform versions.
        mListView.addHeaderView(lvHeader);
        mListView.setAdapter(mAdapter);

        // A single wait dialog is created here and shown and dismissed by each use-card request.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
    }

    private void initListener() {
        layPoint.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void bindData() {
        try {
            // Relies on arguments set through getFragment. A JSON error is only logged, so the
            // list and header keep their previous content.
            JSONObject data = new JSONObject(getArguments().getString(ARGS_DATA));
            parserSuccessData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler after parsing. It needs mRecords to be non-null, which parserSuccessData
     * guarantees before posting.
     */
    private void refreshHeader() {
        ImageUtils.loadImage(mActivity, SPUtils.getInstance().getString("user_avatar"), ivAvatar,
                R.drawable.default_img, false, null);
        tvName.setText(mName);
        tvPhone.setText(String.format("手机号: %s", mPhoneNumber));
        if (mIsShowPoints) {
            layPoint.setVisibility(View.VISIBLE);
            tvPoint.setText("积分：" + mPoints);
        } else {
            layPoint.setVisibility(View.INVISIBLE);
        }
        tvCardNumber.setText(String.format("会员卡: %s", mCardNumber));
        tvQRCode.setText("您在" + mClubName + "的专属二维码");
        tvBarCode.setText("您在" + mClubName + "的专属条形码");
        // signType == 1 from the club info selects the barcode layout; any other value shows the
        // QR code.
        if (mIsShowBarCode) {
            layBarCode.setVisibility(View.VISIBLE);
            layQRCode.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mCardNumber)) {
                try {
                    Bitmap mBitmap = EncodingHandler.createBarcode(mCardNumber,
                            (int)(ScreenUtils.getScreenWidth(mActivity) * 0.7),
                            ScreenUtils.dip2px(mActivity, 70));
                    ivBarCode.setImageBitmap(mBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A barcode failure returns early, so the spaced number text and the records
                    // row are not updated on that pass.
                    return;
                }
            }
            // Groups the number in fours. For "12345678901" the loop yields "1234 5678 901"; an
            // 8-digit number ends with a trailing space.
            String code = "";
            for (int i = 0; i < mCardNumber.length(); i++) {
                code += mCardNumber.charAt(i);
                if (i % 4 == 3) {
                    code += " ";
                }
            }
            tvBarCodeNumber.setText(code);
        } else {
            layBarCode.setVisibility(View.GONE);
            layQRCode.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mCardNumber)) {
                try {
                    // The QR bitmap side is half the screen width, for example 540 px on a 1080 px
                    // screen.
                    Bitmap mBitmap = EncodingHandler.createQRCode(mCardNumber,
                            ScreenUtils.getScreenWidth(mActivity) / 2);
                    ivQRCode.setImageBitmap(mBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

        }
        // The records row and its divider are hidden entirely when the server sends no records.
        if(mRecords.size() == 0){
            memberCardRelativeRecordsTopLine.setVisibility(View.GONE);
            lyMemberCardRelativeRecords.setVisibility(View.GONE);
        }else{
            memberCardRelativeRecordsTopLine.setVisibility(View.VISIBLE);
            lyMemberCardRelativeRecords.setVisibility(View.VISIBLE);
            // The header is rebuilt on every resume and refresh, so old tiles must be cleared or
            // they would pile up.
            lyMemberCardRelativeRecords.removeAllViews();
            for(int i = 0; i < mRecords.size(); i++){
                final ItemMemberCardRelativeRecords itemRecord = mRecords.get(i);
                View view = View.inflate(mActivity, R.layout.item_member_exclusive_in_member_detail, null);
                LinearLayout ly_member_exclusive_all = (LinearLayout) view.findViewById(R.id.ly_member_exclusive_all_item);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ly_member_exclusive_all.getLayoutParams();
                // Tiles share the screen width equally: three records on a 1080 px screen get 360
                // px each.
                int widthPerItem = ScreenUtils.getScreenWidth(mActivity) / mRecords.size();
                layoutParams.width = widthPerItem;
                ly_member_exclusive_all.setLayoutParams(layoutParams);
                ly_member_exclusive_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A physical-test record opens the native test list; every other type
                        // opens its link in the web activity, titled with its name.
                        if("physicalTestRecord".equals(itemRecord.recordType)){
                            ActivityPhysicalTestList.redirectToActivity(mActivity, 0);
                            return;
                        }else{
                            ActivityWeb.redirectToActivity(mActivity, itemRecord.recordLink, itemRecord.recordName);
                        }
                    }
                });
                ImageView iv_member_exclusive = (ImageView) view.findViewById(R.id.iv_member_exclusive);
                ImageUtils.loadImage(mActivity, mRecords.get(i).recordImageUrl, iv_member_exclusive, R.drawable.default_pic, true, null);
                TextView tv_member_exclusive = (TextView) view.findViewById(R.id.tv_member_exclusive);
                tv_member_exclusive.setText(itemRecord.recordName);
                lyMemberCardRelativeRecords.addView(view);
            }
        }
    }

    /**
     * Posts without parameters. A cn of 0 routes the data through parserSuccessData. A non-zero
     * cn, a parse exception or a network error posts MSG_GET_DATA_FAIL through the same
     * minimum-spinner delay.
     */
    private void getDataFromService() {
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/member-cards/getlist",
                null, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            if (base.cn == 0) {
                                parserSuccessData(base.data);
                                // The cache is written only after parsing succeeds, because an
                                // exception in parserSuccessData skips straight to the catch
                                // block.
                                DBCacheUtils.saveData(mActivity.DB_CACHE_KEY, response);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        sendHandlerMSGWithDelay(MSG_GET_DATA_FAIL);
                    }
                });
    }

    /**
     * Each returned message is passed to handlePushMessage. A non-empty list ends the polling
     * chain until the next onResume. An empty list, a non-zero cn, a JSON error or a network error
     * schedules another poll.
     */
    private void getPushMessageFromService() {
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/membership/receptionist/member-value-spend-info",
                null, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            if (base.cn == 0) {
                                List<ItemPushMessageBase> items =
                                        ItemPushMessageBase.parseList(base.data);
                                for (ItemPushMessageBase item : items) {
                                    ItemPushMessageBase.handlePushMessage(mActivity, item);
                                }
                                if (items.size() > 0) {
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendGetPushMessage();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        sendGetPushMessage();
                    }
                });
    }

    private void sendGetPushMessage() {
        if (mIsGetPushing) {
            // The hasMessages check keeps overlapping callbacks from starting a second polling
            // chain; polls are spaced 3000 ms apart.
            if (!mHandler.hasMessages(MSG_GET_PUSH_MESSAGE)) {
                mHandler.sendEmptyMessageDelayed(MSG_GET_PUSH_MESSAGE, 3000);
            }
        }
    }

    /**
     * Parsing runs before the arguments are overwritten, so a JSON error leaves the last good data
     * in place for the next resume. The success message is posted last, once all fields are set.
     */
    public void parserSuccessData(JSONObject data)
            throws JSONException {
        mItems = ItemMemberCard.parserCardList(data);
        mRecords = ItemMemberCardRelativeRecords.parserMemberCardRecords(data);
        parserUserInfo(data);
        getArguments().putString(ARGS_DATA, data.toString());
        sendHandlerMSGWithDelay(MSG_GET_DATA_SUCCESS);
    }

    private void parserUserInfo(JSONObject data) throws JSONException {
        JSONObject objUser = JsonParserBase.getJSONObject(data, "userInfo");
        mName = JsonParserBase.getString(objUser, "realname");
        mPhoneNumber = JsonParserBase.getString(objUser, "phone");
        mCardNumber = JsonParserBase.getString(objUser, "cardNumber");
        // Flags count as true only when the value is exactly 1.
        mIsShowPoints = JsonParserBase.getInt(objUser, "isShowPoints") == 1;
        mPoints = JsonParserBase.getInt(objUser, "points");

        JSONObject objClub = JsonParserBase.getJSONObject(data, "clubInfo");
        mQRCode = JsonParserBase.getString(objClub, "shareUrl");
        mClubName = JsonParserBase.getString(objClub, "name");
        mIsShowBarCode = JsonParserBase.getInt(objClub, "signType") == 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header view. Subtracting the header count makes a header tap
        // negative, and it is ignored.
        position -= mListView.getHeaderViewsCount();
        if (position >= 0) {
            ItemMemberCard item = mAdapter.getItem(position);
            if (item != null && !TextUtils.isEmpty(item.url)) {
                ActivityWeb.redirectToActivity(mActivity, item.url, null);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Recorded before the request so that sendHandlerMSGWithDelay can measure how long the
        // spinner has been visible.
        mRefreshStartTime = System.currentTimeMillis();
        getDataFromService();
    }

    @Override
    public void onCardButtonClick(ItemMemberCard item) {
        // Time cards open the default scanner, times cards ask for a password, and coach cards
        // open the scanner in coach mode. Other types do nothing.
        if (item.type == ItemMemberCard.Type.TimeCard) {
            ActivityQRCodeScan.redirectToActivity(mActivity);
        } else if (item.type == ItemMemberCard.Type.TimesCard) {
            showUseTimesCardDialog(item);
        } else if (item.type == ItemMemberCard.Type.CoachCard) {
            ActivityQRCodeScan.redirectToActivity(mActivity,
                    ActivityQRCodeScan.Type.UseCoachCard);
        }
    }

    private void showUseTimesCardDialog(final ItemMemberCard item) {
        // A new dialog is built on each tap and replaces the field, so useTimesCard always reads
        // the current dialog's edit box.
        dialogUseTimesCard = DialogUtils.createEditDialogWithTitle(
                mActivity, "消次", "请到俱乐部前台处输入消次密码", "输入消次密码",
                "", 20, new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        useTimesCard(item);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        // Kept in a field because the confirm callback reads the password from it in useTimesCard.
        etUseTimesCard = (EditText) dialogUseTimesCard.findViewById(R.id.et_dialog);
        etUseTimesCard.setText("");
        dialogUseTimesCard.show();
    }

    /**
     * Sends the card's encryptId, the current club id and the typed password. On success it
     * reloads the list, closes the dialog and clears the field. On a server rejection it shows the
     * server's message and leaves the dialog open for another try.
     */
    private void useTimesCard(ItemMemberCard item) {
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("encryptId", item.encryptId);
        params.put("clubId", SPUtils.getInstance().getCurrentClubId() + "");
        params.put("password", etUseTimesCard.getText().toString());
        VolleyUtils.post(mQueue,
                Constant.ROOT_URL + "club/member-cards/sign-by-once-card",
                params, new VolleyUtils.OnResponseListener() {

                    @Override
                    public void onSuccess(String response) {
                        dialogWait.dismiss();
                        try {
                            ItemResponseBase base =
                                    ItemResponseBase.parserBaseResponse(response);
                            if (base.cn == 0) {
                                getDataFromService();
                                dialogUseTimesCard.dismiss();
                                etUseTimesCard.setText("");
                                ToastUtils.show("消次成功");
                            }else{
                                ToastUtils.show(base.message);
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
     * Delivers results and polls on the main thread. Exceptions while rebinding are logged so that
     * bad data cannot crash the refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    try {
                        swipe.setRefreshing(false);
                        mAdapter.notifyDataSetChanged(mItems);
                        refreshHeader();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_GET_DATA_FAIL:
                    swipe.setRefreshing(false);
                    ToastUtils.show("数据加载失败");
                    break;
                case MSG_GET_PUSH_MESSAGE:
                    getPushMessageFromService();
                    break;
            }
        }
    };
    /**
     * Keeps the refresh spinner visible for at least 1500 ms. A response 400 ms after the pull is
     * posted with a 1100 ms delay; one after 2000 ms is posted at once.
     */
    private void sendHandlerMSGWithDelay(int msg) {
        if (System.currentTimeMillis() - mRefreshStartTime > 1500) {
            mHandler.sendEmptyMessage(msg);
        } else {
            mHandler.sendEmptyMessageDelayed(msg, 1500 -
                    (System.currentTimeMillis() - mRefreshStartTime));
        }
    }
    /**
     * Records row and its divider, assigned in initView and toggled by refreshHeader.
     */
    private LinearLayout lyMemberCardRelativeRecords;
    private View memberCardRelativeRecordsTopLine;
    @Override
    public void onClick(View v) {
        // Only the points block registers this listener; a tap opens the points mall page on the
        // app's server.
        if (v == layPoint) {
            ActivityWeb.redirectToActivity(mActivity,
                    Constant.ROOT_URL + "page/wechat/points/index/", ("积分商场"));
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
