/*
 * Backs a list of the user's plans, where a row can slide open a menu strip holding a choose
 * button and a view button. The public changeItemMenuStatus takes the arguments of an item click
 * and animates rows through the private overload. It records the open row in mExpandedPosition,
 * mExpandedView and each item's isExpanded flag, and getView reads that flag so a recycled row is
 * drawn open or closed without animating. The choose button posts the plan's record id to the
 * server; on success only that plan is marked subscribed, every row is closed and the open-row
 * tracking is cleared. mIsExpanding blocks a new toggle while an animation runs, and both notify
 * methods reset this state.
 */
package com.galvebex.healthaide.mine.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.model.ItemPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterListMyPlan extends BaseAdapter {

    private Activity mActivity;
    private RequestQueue mQueue;
    private List<ItemPlan> mItems;

    private View mExpandedView;
    /**
     * Position of the open row, or -1 when no row is open.
     */
    private int mExpandedPosition = -1;
    /**
     * True from a toggle request until the animation ends; while it is set,
     * changeItemMenuStatus(AdapterView, View, int) ignores further clicks.
     */
    private boolean mIsExpanding;

    /**
     * One listener per button kind is shared by all rows; each button carries its row position as
     * a tag, set in getView.
     */
    private View.OnClickListener mOnChooseBtnClick;
    private View.OnClickListener mOnViewBtnClick;

    public AdapterListMyPlan(Activity activity, RequestQueue queue, List<ItemPlan> items) {
        mActivity = activity;
        // The adapter keeps its own copy, so later changes to the caller's list show only after
        // notifyDataSetChanged(List) or a remove.
        mItems = new ArrayList<ItemPlan>(items);
        mQueue = queue;
        mOnChooseBtnClick = new OnChooseBtnClickListener();
        mOnViewBtnClick = new OnViewBtnClickListener();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ItemPlan getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The plan id serves as the row id.
        return mItems.get(position).planId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_list_my_plan, null);
            holder = new Holder();
            holder.layPlan = convertView.findViewById(R.id.lay_item_my_plan);
            holder.ivPlan = (ImageView) convertView.findViewById(R.id.iv_item_my_plan);
            holder.layMask = convertView.findViewById(R.id.lay_item_my_plan_mask);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_my_plan_title);
            holder.ivDifficulty = (ImageView) convertView.findViewById(R.id.iv_item_my_plan_difficulty);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_my_plan_time);
            holder.ivChosen = convertView.findViewById(R.id.iv_item_my_plan_chosen);
            holder.layMenu = convertView.findViewById(R.id.lay_item_my_plan_menu);
            holder.tvChoose = (TextView) convertView.findViewById(R.id.tv_item_my_plan_choose);
            holder.tvView = (TextView) convertView.findViewById(R.id.tv_item_my_plan_view);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ItemPlan item = getItem(position);

        // The cover height follows the screen width: on a 1080 px wide screen (int) (1080 * 0.35)
        // gives 378 px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.layPlan.getLayoutParams();
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.35);
        holder.layPlan.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) holder.layMenu.getLayoutParams();
        // The end states match the animation's values at 1 (open) and 0 (closed), so a recycled
        // row shows the right state at once: menu height 46 dp or 0, mask alpha 0.4 or 0.2, text
        // and badges hidden or fully shown.
        if (item.isExpanded) {
            layoutParams.height = ScreenUtils.dip2px(mActivity, 46);
            holder.layMask.setAlpha(0.4f);
            holder.tvTitle.setAlpha(0.0f);
            holder.tvTime.setAlpha(0.0f);
            holder.ivDifficulty.setAlpha(0.0f);
            holder.ivChosen.setAlpha(0.0f);
        } else {
            layoutParams.height = ScreenUtils.dip2px(mActivity, 0);
            holder.layMask.setAlpha(0.2f);
            holder.tvTitle.setAlpha(1.0f);
            holder.tvTime.setAlpha(1.0f);
            holder.ivDifficulty.setAlpha(1.0f);
            holder.ivChosen.setAlpha(1.0f);
        }
        holder.layMenu.setLayoutParams(layoutParams);

        // 标题
        holder.tvTitle.setText(item.title);

        // 难度
        holder.ivDifficulty.setImageResource(item.getDifficultyRes());

        // 封面
        VolleyUtils.loadImage(mQueue, item.icon, holder.ivPlan, 0);

        // 当前进度
        holder.tvTime.setText(String.format("DAY %d/%d", item.completedDays, item.totalDays));
        holder.tvTitle.setShadowLayer(1f, 0, 3.5f, Color.argb(0x80, 0, 0, 0));
        holder.tvTime.setShadowLayer(1f, 0, 3.5f, Color.argb(0x80, 0, 0, 0));

        // Only 0 shows the set-as-current label and hides the chosen badge; any other value shows
        // the current-plan label and the badge.
        if (item.subscribed == 0) {
            // 设为当前计划
            holder.tvChoose.setText("设为当前计划");
            holder.ivChosen.setVisibility(View.GONE);
        } else {
            // 当前计划
            holder.tvChoose.setText("当前计划");
            holder.ivChosen.setVisibility(View.VISIBLE);
        }

        layoutParams = (RelativeLayout.LayoutParams) holder.layPlan.getLayoutParams();
        // Only the first row gets a 16 dp top margin; every other row is set back to 0 so a
        // recycled first-row view doesn't keep its margin.
        if (position == 0) {
            layoutParams.topMargin = ScreenUtils.dip2px(mActivity, 16);
        } else {
            layoutParams.topMargin = ScreenUtils.dip2px(mActivity, 0);
        }

        // The tag must be refreshed on every bind, because the shared listeners turn it back into
        // an item with getItem.
        holder.tvChoose.setTag(Integer.valueOf(position));
        holder.tvView.setTag(Integer.valueOf(position));
        holder.tvChoose.setOnClickListener(mOnChooseBtnClick);
        holder.tvView.setOnClickListener(mOnViewBtnClick);

        return convertView;
    }

    class OnChooseBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag set in getView gives this row's position.
            ItemPlan item = getItem((Integer) view.getTag());
            if (item.subscribed != 1) {// 没有订阅的计划就设置成订阅的计划，当前计划就不再发送网络请求了
                choosePlan((Integer) view.getTag());
            }
        }
    }

    class OnViewBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ItemPlan item = getItem((Integer) view.getTag());

            // Type 1 stops here with a toast and opens nothing; any other type opens the plan page
            // with its url, title, id and type.
            if (item.type == 1) {
                ToastUtils.show("此计划已过期");
                return;
            }
            ActivityWeb.redirectToActivityPlan(mActivity, item.url, item.title, item.planId, item.type, true);
        }
    }

    /**
     * Shows a wait dialog, posts the item's id (not planId) as recordId to
     * plans/set-current-record, and dismisses the dialog on either outcome.
     */
    public void choosePlan(final int position) {
        final Dialog dialog = DialogUtils.createWaitProgressDialog(mActivity, null);
        dialog.show();
        // The open row view is captured now because mExpandedView can change before the response
        // arrives; the success path animates this captured view closed.
        final View tempView = mExpandedView;

        ItemPlan item = getItem(position);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("recordId", "" + item.id);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "plans/set-current-record", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Every item is cleared before the chosen one is set: choosing position 2
                        // of 4 leaves items 0, 1 and 3 at subscribed 0 and item 2 at 1, with all
                        // rows closed.
                        for (int i = 0; i < mItems.size(); i++) {
                            mItems.get(i).subscribed = 0;
                            mItems.get(i).isExpanded = false;
                        }
                        getItem(position).subscribed = 1;
                        notifyDataSetChanged();
                        changeItemMenuStatus(tempView, false);
                        mExpandedView = null;
                        mExpandedPosition = -1;
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtils.show("设置失败，请稍候重试");
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Clicking the open row closes it; clicking another row closes the open one and opens the
     * clicked one. Positions at or past getCount() are ignored, as are clicks while an animation
     * runs.
     */
    public void changeItemMenuStatus(AdapterView<?> adapterView, View view, int position) {
        if (position >= getCount() || mIsExpanding) {
            return;
        }
        // Set before any animation starts, so a second click that arrives before onAnimationStart
        // is already ignored; onAnimationEnd clears it.
        mIsExpanding = true;

        if (position == mExpandedPosition) {
            changeItemMenuStatus(view, false);
            mExpandedView = null;
            mExpandedPosition = -1;
            getItem(position).isExpanded = false;
        } else {
            if (mExpandedPosition != -1) {
                // getChildAt takes an index among the visible children, so the open position is
                // shifted by the first visible one: with start 5 and the open row at 7, child 2 is
                // animated. If the open row is off screen only its flag is cleared, and getView
                // draws it closed when it comes back.
                final int start = adapterView.getFirstVisiblePosition();
                final int end = adapterView.getLastVisiblePosition();

                if (start <= mExpandedPosition && mExpandedPosition <= end) {
                    changeItemMenuStatus(adapterView.getChildAt(mExpandedPosition - start), false);
                }
                getItem(mExpandedPosition).isExpanded = false;
            }
            changeItemMenuStatus(view, true);
            mExpandedPosition = position;
            mExpandedView = view;
            getItem(position).isExpanded = true;
        }
    }

    /**
     * Animates one row for 300 ms with a value running 0 to 1 to open or 1 to 0 to close. Each
     * frame sets the menu height to value × 46 dp, the mask alpha to 0.2 + 0.2 × value and the
     * title, time, difficulty and badge alpha to 1 − value. At 0.5 that is half the menu height, a
     * mask of 0.3 and text at 0.5.
     */
    private void changeItemMenuStatus(final View view, boolean isExpanded) {
        final View layMask = view.findViewById(R.id.lay_item_my_plan_mask);
        final View layMenu = view.findViewById(R.id.lay_item_my_plan_menu);
        final View tvTitle = view.findViewById(R.id.tv_item_my_plan_title);
        final View tvTime = view.findViewById(R.id.tv_item_my_plan_time);
        final View ivDifficulty = view.findViewById(R.id.iv_item_my_plan_difficulty);
        final View ivAdded = view.findViewById(R.id.iv_item_my_plan_chosen);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layMenu.getLayoutParams();
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(300);
        if (isExpanded) {
            animator.setFloatValues(0, 1);
        } else {
            animator.setFloatValues(1, 0);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            // The flag stays true for the whole run and is cleared at the end, which lets the next
            // toggle through.
            public void onAnimationStart(Animator animation) {
                mIsExpanding = true;
                super.onAnimationStart(animation);
            }

            public void onAnimationEnd(Animator animation) {
                mIsExpanding = false;
                super.onAnimationEnd(animation);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (Float) animator.getAnimatedValue();
                lp.height = (int) (value * ScreenUtils.dip2px(mActivity, 46));
                layMask.setAlpha(0.2f + value * 0.2f);
                tvTitle.setAlpha(1 - value);
                tvTime.setAlpha(1 - value);

                ivDifficulty.setAlpha(1 - value);
                ivAdded.setAlpha(1 - value);
                // The same params object is changed on each frame and set again, which makes the
                // new height take effect.
                layMenu.setLayoutParams(lp);
            }
        });
        animator.start();
    }

    /**
     * Replaces all items and forgets the open row. The new items' isExpanded flags are kept as
     * given, so getView draws whatever state they carry.
     */
    public void notifyDataSetChanged(List<ItemPlan> items) {
        mItems.clear();
        mItems.addAll(items);
        mExpandedPosition = -1;
        mExpandedView = null;
        mIsExpanding = false;
        super.notifyDataSetChanged();
    }

    /**
     * Removing shifts the positions after it, so the open-row tracking is reset and every row is
     * closed. An out-of-range position throws IndexOutOfBoundsException.
     */
    public void notifyDataSetChangedRemove(int position) {
        mItems.remove(position);
        for (ItemPlan item : mItems) {
            item.isExpanded = false;
        }
        mExpandedPosition = -1;
        mExpandedView = null;
        mIsExpanding = false;
        super.notifyDataSetChanged();
    }

    /**
     * Views are found once per inflated row and kept in the row's tag.
     */
    static class Holder {
        View layPlan;
        ImageView ivPlan;
        View layMask;
        TextView tvTitle;
        ImageView ivDifficulty;
        TextView tvTime;
        View ivChosen;
        View layMenu;
        TextView tvChoose;
        TextView tvView;
    }

}
