/*
 * Lists people who can be added to the current staff member, and sends the add request for a
 * confirmed row. Each row shows avatar, name, last maintenance date, birthday, app-user and due
 * tags, a level icon, and comma-separated custom tags. Tapping a row's add icon opens a confirm
 * dialog. Confirming posts to an endpoint chosen by the item's addedType while a shared wait
 * dialog is shown. A response with cn 0 removes that item and redraws the list. Callers load data
 * with notifyDataChange, or append a page with notifyMoreDataChange.
 */
package com.galvebex.healthaide.fitness.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemMemberShipMaintenance;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.view.MemberShipMaintenanceItemTag;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 会员维护--待添加--适配器
 */

public class AdapterMemberMaintenanceToAddMember extends BaseAdapter {
    private static final int LABEL_LEVEL_NO_MAINTENANCE = 0;  //关联级别： 无需维护
    private static final int LABEL_LEVEL_NORMAL = 1;    //一般会员
    private static final int LABEL_LEVEL_VIP = 2;      //重点会员

    private Context mContext;
    private List<ItemMemberShipMaintenance> mItems;
    /**
     * One listener serves every row; it finds the clicked row from the position stored in the
     * icon's tag.
     */
    private OnItemCallListener mItemCallListener;
    private RequestQueue mQueue;
    /**
     * Created once and reused for every add request; it is shown before posting and dismissed in
     * both callbacks.
     */
    private Dialog mWaitDialog;

    public AdapterMemberMaintenanceToAddMember(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
        mItemCallListener = new OnItemCallListener();
        mQueue = VolleySingleton.getInstance(context).getRequestQueue();
        mWaitDialog = DialogUtils.createWaitProgressDialog(context, null);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemMemberShipMaintenance getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            View view = View.inflate(mContext, R.layout.item_member_ship_maintenance_to_add_member, null);
            holder.userHead = (RoundedImageView) view.findViewById(R.id.rv_user_head);
            holder.tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
            holder.tvBirthdayTag = (TextView) view.findViewById(R.id.tv_birthday_tag);
            holder.tvIsDueTag = (TextView) view.findViewById(R.id.tv_is_due_tag);
            holder.tvLastSignTime = (TextView) view.findViewById(R.id.tv_last_sign_time);
            holder.tvLastTimeTag = (TextView) view.findViewById(R.id.tv_last_time_tag);
            holder.ivLabelLevel = (ImageView) view.findViewById(R.id.iv_label_level);
            holder.ivAddMember = (ImageView) view.findViewById(R.id.iv_member_ship_maintenance_to_add_member);
            holder.tvIsAppUser = (TextView) view.findViewById(R.id.tv_is_app_user);
            holder.fyMemberTag = (FlowLayout) view.findViewById(R.id.fl_member_ship_maintenance);
            holder.tvAddedByCoach = (TextView) view.findViewById(R.id.tv_has_add);
            view.setTag(holder);
            // Reassigned so that the getTag read below works the same for new and recycled rows.
            convertView = view;
        }
        holder = (ViewHolder) convertView.getTag();
        ItemMemberShipMaintenance item = getItem(position);
        String url = item.avatar;
        ImageUtils.loadImage(mContext, url, holder.userHead, R.drawable.default_avatar, true, null);
        holder.tvUserName.setText(item.realName);
        holder.tvLastTimeTag.setText("最近维护:");
        String signInTimeStr = "";
        // A time of 0 means there has been no maintenance and shows "无"; any other value is
        // formatted as a year-month-day date.
        if (item.lastMaintainTime == 0) {
            signInTimeStr = "无";
        } else {
            signInTimeStr = DateUtils.getStringByFormat(
                    item.lastMaintainTime, "yyyy年MM月dd日");
        }

        holder.tvLastSignTime.setText(signInTimeStr);
        // Each optional tag is hidden first and shown only when its condition holds, so recycled
        // rows do not keep tags from earlier items.
        holder.tvBirthdayTag.setVisibility(View.GONE);

        //是否是今日生日
        if (item.isToDayBirthday) {
            holder.tvBirthdayTag.setVisibility(View.VISIBLE);
            holder.tvBirthdayTag.setText("生日: " + DateUtils.getStringByFormat(item.birthdayDate, "MM-dd"));
        }
        holder.tvIsAppUser.setVisibility(View.GONE);
        if (item.isAppUser) {
            holder.tvIsAppUser.setVisibility(View.VISIBLE);
        }
        holder.tvIsDueTag.setVisibility(View.GONE);
        //设置是否到期
        if (item.isDue != 0) {
            holder.tvIsDueTag.setVisibility(View.VISIBLE);
        }

        /**
         * 设置标签Icon
         */
        switch (item.labelLevel) {
            case LABEL_LEVEL_NO_MAINTENANCE:
                holder.ivLabelLevel.setImageResource(R.drawable.ic_member_ship_label_no_care);
                break;
            case LABEL_LEVEL_NORMAL:
                holder.ivLabelLevel.setImageResource(R.drawable.ic_member_ship_label_normal);
                break;
            case LABEL_LEVEL_VIP:
                holder.ivLabelLevel.setImageResource(R.drawable.ic_member_ship_label_vip);
                break;
        }

        //设置添加为TA的会员/学员的监听
        holder.ivAddMember.setTag(position);
        holder.ivAddMember.setOnClickListener(mItemCallListener);
        // In this list the add icon is always offered and the already-added text is always hidden.
        holder.ivAddMember.setVisibility(View.VISIBLE);
        holder.tvAddedByCoach.setVisibility(View.GONE);

        /**
         * 自定义标签
         */
        String userTagStr = item.userLabel;
        // Old tag views are removed before rebuilding, or recycled rows would collect tags. Empty
        // pieces are skipped, so "a,,b" yields two tags.
        holder.fyMemberTag.removeAllViews();
        if (!TextUtils.isEmpty(userTagStr)) {
            String[] tags = userTagStr.split(",");
            for (int i = 0; i < tags.length; i++) {
                if (!TextUtils.isEmpty(tags[i])) {
                    MemberShipMaintenanceItemTag tag = new MemberShipMaintenanceItemTag(mContext);
                    holder.fyMemberTag.addView(tag);
                    tag.initTag(tags[i]);
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        RoundedImageView userHead;
        TextView tvUserName;
        TextView tvLastTimeTag;
        TextView tvLastSignTime;
        TextView tvBirthdayTag;               //是否生日
        TextView tvIsAppUser;                 //APP标签
        TextView tvIsDueTag;                  //是否到期

        ImageView ivLabelLevel;              //关联级别标签
        ImageView ivAddMember;               //添加学员

        TextView tvAddedByCoach;              //是否已被添加
        //自定义标签
        FlowLayout fyMemberTag;
    }

    private class OnItemCallListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The item is captured at click time, so the confirm callback acts on this entry even
            // if positions shift before the user confirms.
            final int position = (Integer) v.getTag();
            final ItemMemberShipMaintenance clickedItem = mItems.get(position);
            String memberStr = "";
            // addedType -1 maps to 会员, -2 and -3 map to 潜客, and every other value maps to 学员.
            // Listing default first does not change which case matches.
            switch (mItems.get(position).addedType) {
                default:
                    memberStr = "学员";
                    break;
                case -1:
                    memberStr = "会员";
                    break;
                case -2:
                case -3:
                    memberStr = "潜客";
                    break;
            }
            // A new dialog is built per click. Confirm starts the add request and cancel does
            // nothing.
            Dialog dialog = DialogUtils.createConfirmDialogHasDividerLineWithCancelBtnBold(mContext, "确认添加", "确认添加\"" +
                    mItems.get(position).realName + "\"为您的" + memberStr + "吗?", "取消", "确认添加", new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onConfirm() {
                    addMemberToSelf(clickedItem);
                }

                @Override
                public void onCancel() {

                }
            }, false);
            dialog.show();

        }
    }

    private void addMemberToSelf(final ItemMemberShipMaintenance item) {
        // Shown before the request is built, and dismissed only in onSuccess or onError.
        mWaitDialog.show();
        String url = "";
        String paramKey = "";
        int userId = 0;
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        int addedType = item.addedType;
        // -1 posts vipUserId to member-back. -2 and -3 both post potentialUserId as "id" to
        // bind-worker, with type 1 or 2. Any other value posts vipUserId to coach-bind-vip-user.
        if (addedType == -1) {
            //该项是教练会员列表,添加的请求
            url = Constant.ROOT_URL + "club/membership/maintain/member-back";
            userId = item.vipUserId;
            paramKey = "vipUserId";
        } else if (addedType == -2) {
            //该项是潜客保有列表,添加的请求
            url = Constant.ROOT_URL + "club/membership/maintain/bind-worker";
            paramKey = "id";
            userId = item.potentialUserId;
            params.put("type", String.valueOf(1));
        } else if (addedType == -3) {
            url = Constant.ROOT_URL + "club/membership/maintain/bind-worker";
            paramKey = "id";
            userId = item.potentialUserId;
            params.put("type", String.valueOf(2));

        } else {
            //该项是学员列表,添加的请求
            url = Constant.ROOT_URL + "club/coache/coach-bind-vip-user";
            userId = item.vipUserId;
            paramKey = "vipUserId";
        }
        // For example, addedType -2 with potentialUserId 57 sends id=57 and type=1 on top of the
        // base parameters.
        params.put(paramKey, String.valueOf(userId));

        VolleyUtils.post(mQueue, url,
                params, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String responseBody) {
                        // Dismissed before parsing, so the dialog closes even when the body cannot
                        // be parsed.
                        mWaitDialog.dismiss();
                        try {
                            ItemResponseBase addMemberResponse = ItemResponseBase.parserBaseResponse(responseBody);
                            // cn 0 means success: the item captured when the request was made
                            // is removed and the list redrawn. Other codes show the server
                            // message.
                            if (addMemberResponse.cn == 0) {
                                ToastUtils.show("添加成功");
                                //删除列表项
                                mItems.remove(item);
                                notifyDataSetChanged();
                            } else {
                                ToastUtils.show(addMemberResponse.message);
                            }
                        } catch (JSONException e) {
                            // An unparseable body only prints the stack trace; no toast is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mWaitDialog.dismiss();
                        String memberStr;
                        // The item captured when the request was made picks the label for the
                        // failure message.
                        int addedType = item.addedType;
                        if (addedType == -1) {
                            memberStr = "会员";
                        } else if (addedType == -2 || addedType == -3) {
                            memberStr = "潜客";
                        } else {
                            memberStr = "学员";
                        }
                        ToastUtils.show("添加" + memberStr + "失败");
                    }
                });
    }


    /**
     * Replaces all rows; dataList must not be null, because addAll rejects null.
     */
    public void notifyDataChange(List<ItemMemberShipMaintenance> dataList) {
        mItems.clear();
        mItems.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Null or empty pages are ignored, but the list is redrawn either way.
     */
    public void notifyMoreDataChange(List<ItemMemberShipMaintenance> dataList) {
        if (dataList != null && dataList.size() > 0) {
            mItems.addAll(dataList);
        }
        notifyDataSetChanged();
    }
}
