/*
 * Shows the maintenance relationship between the current user and a target user above a chat
 * screen. It asks club/user/relation-query about the target id stored in the fragment arguments.
 * When the reply's cn is 0, the data is parsed and drawn through the handler. Otherwise the host
 * ActivityChat's layTop is hidden, which makes this fragment usable only inside ActivityChat.
 * Tapping the row opens a member or coach detail page, and repeated taps are throttled.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachToStudentDetail;
import com.galvebex.healthaide.fitness.activity.ActivityMemberDetail;
import com.galvebex.healthaide.fitness.model.ItemMaintenanceMemberChatTop;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMaintenanceMemberChatTop extends Fragment implements View.OnClickListener {

    private static final int MSG_REFRESH_UI = 100;
    private static final int MSG_GET_DATA_FAIL = 101;

    /**
     * The key under which getFragment stores the target user id in the arguments.
     */
    private static final String BUNDLE_TARGET_USER_ID = "targetId";

    private Activity mActivity;
    private RequestQueue mQueue;
    private String mTargetUserId;
    private ItemMaintenanceMemberChatTop mItem;

    private View mView;

    private View allItemView;
    private TextView tvUserName;
    private TextView tvLastMaintainTime;
    private RoundedImageView rvUserPortrait;
    private ImageView ivDirect;
    private ImageView ivMemberTag;

    /**
     * The time in milliseconds of the last accepted or ignored click, used to drop rapid repeat
     * taps.
     */
    private long mClickTime;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    refreshUI();
                    break;
                case MSG_GET_DATA_FAIL:
                    ToastUtils.show("获取数据失败，请稍后重试");
                    break;
            }
        }
    };

    /**
     * The id goes into the arguments so that it is restored with the fragment; initVariable reads
     * it back from there.
     */
    public static FragmentMaintenanceMemberChatTop getFragment(String targetUserId) {
        FragmentMaintenanceMemberChatTop fragment = new FragmentMaintenanceMemberChatTop();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TARGET_USER_ID, targetUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_maintenance_member_chat_top, null);
        initVariable();
        initView();
        bindData();
        return mView;
    }

    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        // getArguments is null unless the fragment was built through getFragment.
        mTargetUserId = getArguments().getString(BUNDLE_TARGET_USER_ID);
    }

    private void initView() {
        //views
        allItemView = mView.findViewById(R.id.ly_all_item);
        tvUserName = (TextView) mView.findViewById(R.id.tv_user_name);
        rvUserPortrait = (RoundedImageView) mView.findViewById(R.id.rv_user_head);
        tvLastMaintainTime = (TextView) mView.findViewById(R.id.tv_last_maintain_time);
        ivDirect = (ImageView) mView.findViewById(R.id.iv_redirect);
        ivMemberTag = (ImageView) mView.findViewById(R.id.iv_member_tag);
    }

    private void bindData() {
        getDataFromServer();
    }

    private void getDataFromServer() {
        HashMap params = VolleyUtils.getBaseHttpParams();
        params.put("userId", mTargetUserId);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/user/relation-query", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            ItemResponseBase item = ItemResponseBase.parserBaseResponse(response);
                            // A nonzero cn hides the whole top bar right inside the callback,
                            // without going through the handler.
                            if (item.cn == 0) {//成功
                                mItem = ItemMaintenanceMemberChatTop.parserData(new JSONObject(response));
                                mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                            } else {
                                ((ActivityChat) mActivity).layTop.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // Failed JSON parsing and network errors both end in the same retry
                            // toast.
                            mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                    }
                });
    }

    private void refreshUI() {
        ImageUtils.loadImage(mActivity, mItem.user.avatar, rvUserPortrait,
                R.drawable.default_avatar, true, null);
        tvUserName.setText(mItem.user.name);
        // A time of 0 means no maintenance was ever recorded and shows "无"; any other value is
        // formatted as a year-month-day date.
        long lastMaintainTime = mItem.lastMaintainTime;
        tvLastMaintainTime.setText(
                (lastMaintainTime == 0) ? "无" : DateUtils.getStringByFormat(lastMaintainTime,
                        "yyyy年MM月dd日"));

        //无维护关系
        if (TextUtils.isEmpty(mItem.relationShip)) {
            ((ActivityChat) mActivity).layTop.setVisibility(View.GONE);
            return;
        }
        // The row becomes visible only after a non-empty relationship is found, so it stays hidden
        // when there is none.
        allItemView.setVisibility(View.VISIBLE);
        //如果现在用户和此维护人无会籍关系
        if (!mItem.relationShip.contains("会籍")) {
            // When the relationship text lacks "会籍", the row is shown on a white background with
            // no click handler, and the arrow and tag are hidden.
            allItemView.setBackgroundColor(Color.parseColor("#ffffff"));
            allItemView.setOnClickListener(null);
            ivDirect.setVisibility(View.INVISIBLE);
            ivMemberTag.setVisibility(View.INVISIBLE);
        } else {
            allItemView.setOnClickListener(this);
            ivDirect.setVisibility(View.VISIBLE);
            ivMemberTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap within 1500 ms of the previous one is dropped but still resets the timer. With
        // taps at 0, 1000 and 2000 ms, only the first goes through, because 2000 minus 1000 is
        // under 1500.
        if (System.currentTimeMillis() - mClickTime < 1500) {
            mClickTime = System.currentTimeMillis();
            return;
        }
        mClickTime = System.currentTimeMillis();

        // For VIP users, a stored preference picks the page, defaulting to true, which opens
        // member detail; non-VIP users open the potential-member page with potentialUserId.
        if (mItem.isVipUser) {
            //根据本地设置决定进入会籍还是教练详情页面
            // false为教练维护，true为会籍界面
            boolean isMemberMaintenance =
                    SPUtils.getInstance().getBoolean("key_send_private_msg_is_member_maintenance", true);
            if (isMemberMaintenance) {
                ActivityMemberDetail.redirectToActivity(mActivity, mItem.vipUserId, ActivityMemberDetail.TYPE_MAINTENANCE, 0);
            } else {
                ActivityCoachToStudentDetail.redirectToActivity(mActivity, mItem.vipUserId, 0);
            }
        } else {
            ActivityMemberDetail.redirectToActivity(mActivity, mItem.potentialUserId, ActivityMemberDetail.TYPE_POTENTIAL, 0);
        }
    }
}
