/*
 * Lists the system training plans as image cards in a ListView, where each card has a hidden menu
 * row that slides open. Only one card is open at a time. The open card is tracked by
 * mExpandedPosition, mExpandedView and each ItemPlan's isExpanded flag, so a recycled row redraws
 * in the right state. getView binds each row and hooks up its two buttons, which find their row
 * through a position tag. The add button posts a subscribe request through Volley, and the preview
 * button opens ActivityWeb. Row taps must be routed to changeItemMenuStatus(parent, view,
 * position). notifyDataSetChanged(List) replaces the data and resets the open state, while
 * notifyDataSetChangedMore appends.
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
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.model.ItemPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterListSystemPlan extends BaseAdapter {

	private Activity mActivity;

	private RequestQueue mQueue;

	private List<ItemPlan> mItems;

	private View mExpandedView;
	/**
	 * Position of the open row, or -1 when none is open; it is kept in step with mExpandedView and
	 * that item's isExpanded flag.
	 */
	private int mExpandedPosition = -1;
	/**
	 * Set while a toggle runs so that taps during an animation are ignored; the animator's end
	 * callback and notifyDataSetChanged(List) clear it.
	 */
	private boolean mIsExpanding;

	private View.OnClickListener mOnAddBtnClick;
	private View.OnClickListener mOnViewBtnClick;

	public AdapterListSystemPlan(Activity activity, RequestQueue queue,
			List<ItemPlan> items) {

		mActivity = activity;

		// The list is copied, so the later clear and addAll calls change the adapter's own list
		// and not the caller's.
		mItems = new ArrayList<>(items);

		mQueue = queue;

		// Each button type shares one listener instance; the listener finds the row from the
		// position stored in the clicked view's tag.
		mOnAddBtnClick = new OnAddBtnClickListener();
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
		return mItems.get(position).planId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {

			convertView = View.inflate(mActivity, R.layout.item_list_system_plan, null);

			holder = new Holder();
			holder.layPlan = convertView.findViewById(R.id.lay_item_system_plan);
			holder.ivPlan = (ImageView) convertView.findViewById(R.id.iv_item_system_plan);
			holder.layMask = convertView.findViewById(R.id.lay_item_system_plan_mask);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_system_plan_title);
			holder.ivDifficulty = (ImageView) convertView.findViewById(R.id.iv_item_system_plan_difficulty);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_system_plan_time);
			holder.ivAdded = convertView.findViewById(R.id.iv_item_system_plan_added);
			holder.layMenu = convertView.findViewById(R.id.lay_item_system_plan_menu);
			holder.tvAddToMyPlans = (TextView) convertView.findViewById(R.id.tv_item_system_plan_add);
			holder.tvPreview = (TextView) convertView.findViewById(R.id.tv_item_system_plan_preview);
			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}

		ItemPlan item = getItem(position);

		// The card height is 35% of the screen width, so a 1080 px wide screen gives 378 px.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.layPlan.getLayoutParams();
		p.height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.35);
		holder.layPlan.setLayoutParams(p);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.layMenu.getLayoutParams();
		// These fixed states match the animation's end values. Fraction 1 gives a 46 dp menu, mask
		// alpha 0.4 and text alpha 0, and fraction 0 gives the reverse. A recycled row therefore
		// shows whatever isExpanded records, with no animation.
		if (item.isExpanded) {

			lp.height = ScreenUtils.dip2px(mActivity, 46);

			holder.layMask.setAlpha(0.4f);

			holder.tvTitle.setAlpha(0.0f);
			holder.tvTime.setAlpha(0.0f);
			holder.ivDifficulty.setAlpha(0.0f);
			holder.ivAdded.setAlpha(0.0f);

		} else {

			lp.height = ScreenUtils.dip2px(mActivity, 0);

			holder.layMask.setAlpha(0.2f);

			holder.tvTitle.setAlpha(1.0f);
			holder.tvTime.setAlpha(1.0f);
			holder.ivDifficulty.setAlpha(1.0f);
			holder.ivAdded.setAlpha(1.0f);
		}
		holder.layMenu.setLayoutParams(lp);

		holder.tvTitle.setText(item.title);
		holder.ivDifficulty.setImageResource(item.getDifficultyRes());

		ImageUtils.loadImage(mActivity, item.icon, holder.ivPlan, 0, true, null);

		holder.tvTime.setText("DAY " + item.totalDays);

		holder.tvTitle.setShadowLayer(1.0f, 0, 3.5f, Color.argb(128, 0, 0, 0));
		holder.tvTime.setShadowLayer(1.0f, 0, 3.5f, Color.argb(128, 0, 0, 0));

		// subscribed == 0 shows the add button and a preview label. Otherwise the add button is
		// hidden, the added badge is shown, and the second button starts training.
		if (item.subscribed == 0) {

			// 添加按钮
			holder.tvAddToMyPlans.setText("添加到我的计划");
			holder.tvAddToMyPlans.setVisibility(View.VISIBLE);

			// 预览按钮
			holder.tvPreview.setText("预览");

			// 已添加标志
			holder.ivAdded.setVisibility(View.GONE);

		} else {

			// 添加按钮
			holder.tvAddToMyPlans.setText("已添加到我的计划");
			holder.tvAddToMyPlans.setVisibility(View.GONE);

			// 预览按钮
			holder.tvPreview.setText("开始训练");

			// 已添加标志
			holder.ivAdded.setVisibility(View.VISIBLE);
		}

		// Only the first row gets a 16 dp top margin. The margin is reset to 0 for every other row
		// because recycled views keep their old value.
		p = (RelativeLayout.LayoutParams) holder.layPlan.getLayoutParams();
		if (position == 0) {

			p.topMargin = ScreenUtils.dip2px(mActivity, 16);

		} else {

			p.topMargin = ScreenUtils.dip2px(mActivity, 0);
		}

		// 添加到我的计划按钮
		holder.tvAddToMyPlans.setTag(position);
		// Tags are reset on every bind because a recycled view may still hold another row's
		// position.
		holder.tvPreview.setTag(position);

		holder.tvAddToMyPlans.setOnClickListener(mOnAddBtnClick);
		holder.tvPreview.setOnClickListener(mOnViewBtnClick);

		return convertView;
	}

	/**
	 * Shows a wait dialog, then posts the base params plus type, planId, title and subTitle (sent
	 * as content) to plans/subscribe. The response callback reads getItem(position) again, so it
	 * uses whatever item is at that position when the reply arrives. On error it only shows a
	 * toast and leaves the item unchanged.
	 */
	public void addPlan(final int position) {

		final Dialog dialog = DialogUtils.createWaitProgressDialog(mActivity, null);
		dialog.show();

		ItemPlan item = getItem(position);

		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("type", item.type + "");
		params.put("planId", item.planId + "");
		params.put("title", item.title);
		params.put("content", item.subTitle);

		VolleyUtils.post(mQueue, Constant.ROOT_URL + "plans/subscribe", params, new VolleyUtils.OnResponseListener() {

			@Override
			public void onSuccess(String response) {

				getItem(position).subscribed = 1;
				getItem(position).isExpanded = false;
				// The rebind draws the row closed without animation, because isExpanded is now
				// false. The tracking fields are cleared so the next tap starts fresh.
				notifyDataSetChanged();

				mExpandedView = null;
				mExpandedPosition = -1;

				dialog.dismiss();
			}

			@Override
			public void onError(VolleyError error) {

				ToastUtils.show("添加失败");
				dialog.dismiss();
			}
		});
	}

	/**
	 * Handles row taps. Tapping the open row closes it. Tapping another row closes the previous
	 * one and opens the tapped one; the previous row animates only if it is still on screen,
	 * otherwise just its flag is cleared. A position at or past getCount(), such as a footer row,
	 * is ignored.
	 */
	public void changeItemMenuStatus(AdapterView<?> parent, View view, int position) {

		if (position >= getCount()) {

			return;
		}

		if (mIsExpanding) {

			return;
		}

		// Set before any animator starts so a second tap in the same frame is rejected. The
		// animator listener clears it at the end.
		mIsExpanding = true;

		// 当前记录展开的 view
		if (position == mExpandedPosition) {

			// 收起当前
			changeItemMenuStatus(view, false);

			mExpandedView = null;
			mExpandedPosition = -1;

			getItem(position).isExpanded = false;

		} else {

			if (mExpandedPosition != -1) {

				// getChildAt takes an index relative to the first visible row. For example, if row
				// 5 is the first visible and row 7 is open, child 2 is used.
				int firstVisiblePosition = parent.getFirstVisiblePosition();
				int lastVisiblePosition = parent.getLastVisiblePosition();

				// 收起之前展开的
				if (firstVisiblePosition <= mExpandedPosition && mExpandedPosition <= lastVisiblePosition) {

					changeItemMenuStatus(parent.getChildAt(mExpandedPosition - firstVisiblePosition), false);
				}

				// 记录不是展开
				getItem(mExpandedPosition).isExpanded = false;
			}

			// 展开当前
			changeItemMenuStatus(view, true);

			mExpandedPosition = position;
			mExpandedView = view;

			// 记录是展开
			getItem(mExpandedPosition).isExpanded = true;
		}
	}

	/**
	 * Animates one row's menu open (0 to 1) or closed (1 to 0) over 300 ms. Each frame sets the
	 * menu height to 46 dp times the fraction, the mask alpha to 0.2 + 0.2 × fraction, and the
	 * other views' alpha to 1 − fraction. For example, at fraction 0.5 the mask is 0.3 and the
	 * text is 0.5.
	 */
	private void changeItemMenuStatus(View view, boolean expand) {

		final View layMask = view.findViewById(R.id.lay_item_system_plan_mask);
		final View layMenu = view.findViewById(R.id.lay_item_system_plan_menu);
		final View tvTitle = view.findViewById(R.id.tv_item_system_plan_title);
		final View tvTime = view.findViewById(R.id.tv_item_system_plan_time);
		final View ivDifficulty = view.findViewById(R.id.iv_item_system_plan_difficulty);
		final View ivAdded = view.findViewById(R.id.iv_item_system_plan_added);

		// The same params object is changed every frame and set again in the update listener so a
		// new layout is requested.
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layMenu.getLayoutParams();

		ValueAnimator animator = new ValueAnimator();
		animator.setDuration(300);

		if (expand) {

			animator.setFloatValues(0.0f, 1.0f);

		} else {

			animator.setFloatValues(1.0f, 0.0f);
		}

		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {

				mIsExpanding = true;

				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				mIsExpanding = false;

				super.onAnimationEnd(animation);
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				float fraction = (float) animation.getAnimatedValue();

				lp.height = (int) (ScreenUtils.dip2px(mActivity, 46) * fraction);

				layMask.setAlpha(fraction * 0.2f + 0.2f);

				tvTitle.setAlpha(1 - fraction);
				tvTime.setAlpha(1 - fraction);
				ivDifficulty.setAlpha(1 - fraction);
				ivAdded.setAlpha(1 - fraction);

				layMenu.setLayoutParams(lp);
			}
		});

		animator.start();
	}

	/**
	 * Replaces all items and clears the open state, since old positions no longer match the new
	 * data.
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
	 * Appends items and keeps the open state, because existing positions do not move.
	 */
	public void notifyDataSetChangedMore(List<ItemPlan> items) {

		mItems.addAll(items);

		super.notifyDataSetChanged();
	}

	static class Holder {

		View layPlan;
		ImageView ivPlan;
		View layMask;
		TextView tvTitle;
		ImageView ivDifficulty;
		TextView tvTime;
		View ivAdded;
		View layMenu;
		TextView tvAddToMyPlans;
		TextView tvPreview;
	}

	class OnAddBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Reads back the position that getView stored in this button's tag.
			int position = (int) v.getTag();

			// 已经添加过
			if (getItem(position).subscribed == 1) {

				return;
			}

			addPlan((int) v.getTag());
		}
	}

	class OnViewBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int position = (int) v.getTag();

			// Opens the plan page with the item's url, title and id, and passes whether the plan
			// is already subscribed.
			ItemPlan item = getItem(position);

			// 预览我的计划
			ActivityWeb.redirectToActivityPlan(mActivity, item.url, item.title, item.planId, 2, item.subscribed == 1);
		}
	}
}
