/*
 * Shows a list of custom training plans, one row each with cover, title, difficulty icon, period,
 * a QR button and a collapsible menu with add/remove, view and edit. Each bind stores the row
 * position as the tag of every clickable view, and four shared listeners read that tag to find the
 * plan. Two fields of the plan drive each row: isExpanded sets the menu height and the overlay
 * alpha, and subscribed chooses the add/remove label and endpoint. A subscription request changes
 * the plan object in place and refreshes the list, while notifyDataSetChanged(List) replaces all
 * rows.
 */
package com.galvebex.healthaide.mine.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.activity.ActivityMakePlan;
import com.galvebex.healthaide.mine.activity.ActivityMakePlanList;
import com.galvebex.healthaide.mine.model.ItemMakePlan;
import com.zbar.lib.encode.EncodingHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “自定义训练计划”列表适配器
 */
public class AdapterListMakePlan extends BaseAdapter {

    private Activity mActivity;
    private List<ItemMakePlan> mItems;
    /**
     * Each listener is created once and shared by all rows; it finds its plan through the clicked
     * view's tag, not a stored reference.
     */
    private View.OnClickListener mOnQRCodeClick;
    private View.OnClickListener mOnAddBtnClick;
    private View.OnClickListener mOnViewBtnClick;
    private View.OnClickListener mOnEditBtnClick;
    /**
     * This queue sends the subscribe and unsubscribe posts and is also handed to the edit screen.
     */
    private RequestQueue mQueue;

    /**
     * 构造函数
     *
     * @param activity
     */
    public AdapterListMakePlan(Activity activity, RequestQueue queue, List<ItemMakePlan> items) {
        mActivity = activity;
        mQueue = queue;
        // The constructor copies the list, so the caller's later changes to it do not reach the
        // adapter until notifyDataSetChanged(List) runs.
        mItems = new ArrayList<>(items);
        mOnQRCodeClick = new OnQRCodeClickListener();
        mOnAddBtnClick = new OnAddBtnClickListener();
        mOnViewBtnClick = new OnViewBtnClickListener();
        mOnEditBtnClick = new OnEditBtnClickListener();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemMakePlan getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The plan's own id is used as the row id, not its position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_list_make_plan, null);
            holder = new Holder();
            holder.layPlan = convertView.findViewById(R.id.lay_item_make_plan);
            holder.layMask = convertView.findViewById(R.id.lay_item_make_plan_mask);
            holder.ivPlan = (ImageView) convertView.findViewById(R.id.iv_item_make_plan);
            holder.tvPlan = (TextView) convertView.findViewById(R.id.tv_item_make_plan);
            holder.ivDifficulty = (ImageView) convertView.findViewById(R.id.iv_item_make_plan_difficulty);
            holder.ivQRCode = (ImageView) convertView.findViewById(R.id.iv_item_make_plan_qr_code);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_make_plan_time);
            holder.layMenu = convertView.findViewById(R.id.lay_item_make_plan_menu);
            holder.tvAddToMyPlans = (TextView) convertView.findViewById(R.id.tv_item_make_plan_add);
            holder.tvView = (TextView) convertView.findViewById(R.id.tv_item_make_plan_view);
            holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_item_make_plan_edit);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ItemMakePlan item = getItem(position);
        holder.tvPlan.setText(item.title);
        holder.ivDifficulty.setImageResource(item.getDifficultyRes());
        holder.tvTime.setText("DAY " + item.period);
        ImageUtils.loadImage(mActivity, item.cover, holder.ivPlan, R.drawable.default_pic, true, null);
        // Positions are set again on each bind because a recycled view otherwise keeps the
        // position of the row it showed before. The listeners cast this tag back to int.
        holder.ivQRCode.setTag(position);
        holder.tvAddToMyPlans.setTag(position);
        holder.tvView.setTag(position);
        holder.tvEdit.setTag(position);
        holder.ivQRCode.setOnClickListener(mOnQRCodeClick);
        holder.tvAddToMyPlans.setOnClickListener(mOnAddBtnClick);
        holder.tvView.setOnClickListener(mOnViewBtnClick);
        holder.tvEdit.setOnClickListener(mOnEditBtnClick);
        // /////////////////////////////
        // 布局 =>内容区域
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.layPlan.getLayoutParams();
        // The content area is 35% of the screen width tall; a 1080 px wide screen gives (int)
        // 378.0 = 378 px.
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.35d);
        holder.layPlan.setLayoutParams(layoutParams);

        // /////////////////////////////
        // 布局 =>菜单区域
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.layMenu.getLayoutParams();
        // Expanded rows open the menu to 46dp, darken the mask to 0.4 and fade the title, period,
        // difficulty and QR icon to fully transparent. Collapsed rows set the menu to 0 height and
        // restore them.
        if (item.isExpanded) {
            layoutParams2.height = ScreenUtils.dip2px(mActivity, 46);
            holder.layMask.setAlpha(0.4f);
            holder.tvPlan.setAlpha(0);
            holder.tvTime.setAlpha(0);
            holder.ivDifficulty.setAlpha(0);
            holder.ivQRCode.setAlpha(0);
        } else {
            layoutParams2.height = ScreenUtils.dip2px(mActivity, 0);
            holder.layMask.setAlpha(0.2f);
            holder.tvPlan.setAlpha(1.0f);
            holder.tvTime.setAlpha(1.0f);
            holder.ivDifficulty.setAlpha(1.0f);
            holder.ivQRCode.setAlpha(1.0f);
        }

        holder.layMenu.setLayoutParams(layoutParams2);
        // //////////////////////////////
        // 文字阴影
        holder.tvPlan.setShadowLayer(1, 0, 3.5f, Color.argb(0x80, 0x00, 0x00, 0x00));
        holder.tvTime.setShadowLayer(1, 0, 3.5f, Color.argb(0x80, 0x00, 0x00, 0x00));
        // 添加计划:
        if (item.subscribed == 1) {
            holder.tvAddToMyPlans.setText("从我的计划中移除");
        } else {
            holder.tvAddToMyPlans.setText("添加到我的计划");
        }

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) holder.layPlan.getLayoutParams();
        // Only the first row gets a 16dp top margin. The margin is reset on every bind so a
        // recycled first row does not pass it on.
        if (position == 0) {
            layoutParams3.topMargin = ScreenUtils.dip2px(mActivity, 16);
        } else {
            layoutParams3.topMargin = ScreenUtils.dip2px(mActivity, 0);
        }
        holder.layPlan.setLayoutParams(layoutParams3);
        return convertView;
    }

    /**
     * Builds url?k=v&k=v with values URL-encoded as UTF-8 and keys left unchanged. The trailing
     * "&" is removed. For example, "u" with {planId: "7"} gives "u?planId=7". With no params the
     * result still ends in "?". The key order follows HashMap iteration order.
     */
    private String getQRCodeURL(String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?");
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * 外部通知数据集已更改
     *
     * @param items
     */
    public void notifyDataSetChanged(List<ItemMakePlan> items) {
        // Replaces every plan, so expanded and subscribed states come from the new items.
        mItems.clear();
        mItems.addAll(items);
        super.notifyDataSetChanged();
    }

    /********************************
     * 类类型
     ******************************/

    // 显示二维码
    class OnQRCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            ItemMakePlan item = getItem(position);
            try {
                Map<String, String> params = new HashMap<>();
                // String concatenation turns a null title into the text "null" instead of
                // throwing.
                params.put("planId", "" + item.id);
                params.put("title", "" + item.title);
                params.put("type", "2");
                // The QR image is half the screen width on a side. Any failure while building the
                // URL, the bitmap or the dialog is only printed, and no dialog appears.
                Bitmap bitmap = EncodingHandler.createQRCode(getQRCodeURL(item.url, params), ScreenUtils.getScreenWidth(mActivity) / 2);
                Dialog dialog = DialogUtils.createQRCodeDialogWithTitle(mActivity, "分享计划", "让其他用户使用健身助手扫一扫\n即可获取你的计划", bitmap);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 添加到计划列表
    // 从计划列表中移除
    class OnAddBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The wait dialog opens before the request and is dismissed in both onSuccess and
            // onError.
            final Dialog dialog = DialogUtils.createWaitProgressDialog(mActivity, null);
            dialog.show();

            int position = (int) v.getTag();
            // The item is captured as final so the callback updates this same plan object.
            final ItemMakePlan item = getItem(position);
            HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
            String url = null;
            // Unsubscribing sends the stored record id. Subscribing sends the plan id with type 2.
            if (item.subscribed == 1) {
                params.put("recordId", "" + item.subscribedId);
                url = Constant.ROOT_URL + "plans/unsubscribe";
            } else {
                params.put("planId", "" + item.id);
                params.put("type", "2");
                url = Constant.ROOT_URL + "plans/subscribe";
            }

            VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {

                @Override
                public void onSuccess(String content) {
                    dialog.dismiss();
                    try {
                        JSONObject jo = new JSONObject(content);
                        // The branch reads subscribed again when the response arrives, not the
                        // value it had when the request was sent.
                        if (item.subscribed == 1) {
                            // A cn of 0 counts as success. Other codes show the server's message,
                            // except code 2 on subscribe.
                            if (jo.getInt("cn") == 0) {
                                ToastUtils.show("移除成功");
                                item.subscribed = 0;
                                notifyDataSetChanged();
                            } else {
                                ToastUtils.show(jo.getString("message"));
                            }
                        } else {
                            if (jo.getInt("cn") == 0) {
                                ToastUtils.show("添加成功");
                                JSONObject jd = jo.getJSONObject("data");
                                jd = jd.getJSONObject("planRecordData");
                                // The returned record id is kept so a later removal can send it as
                                // recordId.
                                item.subscribedId = jd.getInt("id");
                                item.subscribed = 1;
                                notifyDataSetChanged();
                            } else if (jo.getInt("cn") == 2) {
                                ToastUtils.show("已经添加过，请勿重复添加");
                            } else {
                                ToastUtils.show(jo.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed or unexpected response is only logged. The dialog was
                        // already dismissed, and the item keeps its state.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    dialog.dismiss();
                    ToastUtils.show("网络异常请重试");
                }
            });
        }
    }

    // 查看计划
    class OnViewBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            ItemMakePlan item = getItem(position);
            // Opens the plan page with type 2 and the current subscription flag.
            ActivityWeb.redirectToActivityPlan(mActivity, item.url, item.title, item.id, 2, item.subscribed == 1);
        }
    }

    // 编辑计划
    class OnEditBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // The request code comes from the plan list screen, and the shared queue is passed to
            // the edit screen.
            ActivityMakePlan.redirectToActivityEdit(mActivity, mQueue, getItem(position).id, ActivityMakePlanList.REQUEST_CODE_EDIT_PLAN);
        }
    }

    /**
     * Caches a plan row's views, found once at inflation and reused on each later bind.
     */
    static class Holder {
        View layPlan;
        View layMask;
        View layMenu;
        ImageView ivPlan;
        TextView tvPlan;
        ImageView ivDifficulty;
        ImageView ivQRCode;
        TextView tvTime;
        TextView tvAddToMyPlans;
        TextView tvView;
        TextView tvEdit;
    }
}
