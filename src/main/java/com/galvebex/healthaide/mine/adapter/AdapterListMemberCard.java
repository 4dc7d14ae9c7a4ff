/*
 * Binds member cards to list rows with two layouts: a card row and a locker row, chosen by each
 * item's type and reused through holders kept in the view tag. Card rows show remaining days,
 * times, money or lessons according to the card kind, and the row button passes its card to a
 * callback supplied at construction. On a shareable times card, the share icon sets mShareItem and
 * then opens an edit dialog for people and count. Confirming posts these to the server, whose
 * reply fills the shared title, content, url and image read by the WeChat, Moments and QR code
 * options. One wait dialog covers both the request and the share SDK callbacks.
 */
package com.galvebex.healthaide.mine.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ShareTools;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.model.ItemMemberCard;
import com.zbar.lib.encode.EncodingHandler;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 会员卡
 */
public class AdapterListMemberCard extends BaseAdapter implements TextWatcher,
		View.OnClickListener, PlatformActionListener {

	/**
	 * View type codes returned by getItemViewType; they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	private final int TYPE_CARD = 0;

	private final int TYPE_LOCKER = 1;

	/**
	 * Used to inflate rows and dialogs, as the Glide context, and to size dialogs against the
	 * screen width.
	 */
	private Activity mActivity;

	private RequestQueue mQueue;

	/**
	 * The adapter's own list; callers replace or extend its contents only through the two
	 * notifyDataSetChanged overloads.
	 */
	private List<ItemMemberCard> mItems;

	/**
	 * Built once in the constructor and reused; it is shown for the share request and for each
	 * share SDK call, and dismissed in their callbacks.
	 */
	private Dialog dialogWait;

	/**
	 * Built lazily on the first showShareEditDialog call; it and the edit views below stay null
	 * until then and are reused afterwards.
	 */
	private Dialog dialogShareEdit;

	private EditText etSharePeople;

	private EditText etShareCount;

	private TextView tvShareTotal;

	private View btnShareCancel;

	private View btnShareConfirm;

	/**
	 * Built lazily in showShareDialog, with this adapter as the click listener for its options.
	 */
	private Dialog dialogShare;

	private View.OnClickListener mOnButtonClickListener;

	private View.OnClickListener mOnShareButtonClickListener;

	/**
	 * May be null; getView then hides each row's button and share icon.
	 */
	private CardButtonClickCallBack mCardButtonClickCallBack;

	public AdapterListMemberCard(Activity activity, RequestQueue queue,
			CardButtonClickCallBack mCardButtonClickCallBack) {
		mActivity = activity;
		mQueue = queue;
		this.mCardButtonClickCallBack = mCardButtonClickCallBack;
		// One listener instance serves every row; the clicked row is found from the position
		// stored in the view's tag.
		mOnButtonClickListener = new OnItemButtonClickListener();
		mOnShareButtonClickListener = new OnShareButtonClickListener();
		mItems = new ArrayList<>();
		dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ItemMemberCard getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every type other than Locker, including None, uses the card layout.
		return getItem(position).type != ItemMemberCard.Type.Locker ? TYPE_CARD
				: TYPE_LOCKER;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder matching the row's type is filled; the list recycles a convertView only
		// into rows of the same view type, so the tag casts below match.
		Holder holder = null;
		HolderLocker holderLocker = null;
		View view = convertView;
		if (view == null) {
			if (getItemViewType(position) == TYPE_CARD) {
				holder = new Holder();
				// Inflated with a null parent, so no layout parameters come from the list.
				view = View.inflate(mActivity, R.layout.item_member_card, null);
				holder.layCard = view
						.findViewById(R.id.lay_item_member_card);
				holder.layTitle = view
						.findViewById(R.id.lay_item_member_card_title);
				holder.tvTitle = (TextView) view
						.findViewById(R.id.tv_item_member_card_title);
				holder.tvType = (TextView) view
						.findViewById(R.id.tv_item_member_card_type);
				holder.tvExpire = (TextView) view
						.findViewById(R.id.tv_item_member_card_expire);
				holder.tvCoach = (TextView) view
						.findViewById(R.id.tv_item_member_card_coach);
				holder.layBottom = view
						.findViewById(R.id.lay_item_member_card_bottom);
				holder.tvRemainingNumber = (TextView) view
						.findViewById(R.id.tv_item_member_card_remaining_number);
				holder.tvRemaining = (TextView) view
						.findViewById(R.id.tv_item_member_card_remaining);
				holder.tvButton = (TextView) view
						.findViewById(R.id.tv_item_member_card_button);
				holder.ivShare = (ImageView) view
						.findViewById(R.id.iv_item_member_card_share_to_wechat);
				holder.ivBackground = (ImageView) view
						.findViewById(R.id.iv_background);
				view.setTag(holder);
			} else if (getItemViewType(position) == TYPE_LOCKER) {
				holderLocker = new HolderLocker();
				view = View.inflate(mActivity, R.layout.item_member_card_locker,
						null);
				holderLocker.tvName = (TextView) view
						.findViewById(R.id.tv_item_member_card_locker_name);
				holderLocker.tvTime = (TextView) view
						.findViewById(R.id.tv_item_member_card_locker_time);
				view.setTag(holderLocker);
			}
		} else {
			if (getItemViewType(position) == TYPE_CARD) {
				holder = (Holder) view.getTag();
			} else if (getItemViewType(position) == TYPE_LOCKER) {
				holderLocker = (HolderLocker) view.getTag();
			}
		}

		ItemMemberCard itemObject = getItem(position);
		if (getItemViewType(position) == TYPE_CARD) {
			holder.tvTitle.setText(itemObject.title);
			holder.tvType.setText(itemObject.typeName);
			// An expiry time of zero or less leaves the expiry line blank.
			if (itemObject.expireTime <= 0) {
				holder.tvExpire.setText("");
			} else {
				holder.tvExpire.setText(String.format("有效时间: %s",
						DateUtils.formatDate(itemObject.expireTime,
								"yyyy-MM-dd")));
			}

			if (TextUtils.isEmpty(itemObject.memberShipName)) {
				holder.tvCoach.setText("");
			} else {
				holder.tvCoach.setText(String.format("绑定会籍: %s",
						itemObject.memberShipName));
			}

			// Reset on every bind because later branches may blank it, and a recycled row would
			// otherwise keep the blank.
			holder.tvRemaining.setText("剩余");
			// A None card shows zero days and hides the action button.
			if (itemObject.type == ItemMemberCard.Type.None) {
				holder.tvType.setVisibility(View.INVISIBLE);
				holder.tvRemainingNumber.setText("0天");
				holder.tvButton.setVisibility(View.INVISIBLE);
			} else {
				holder.tvType.setVisibility(View.INVISIBLE);
				holder.tvButton.setVisibility(View.VISIBLE);
			}

			// The placeholder is shown while the card background image loads.
			Glide.with(mActivity).load(itemObject.bgImg).placeholder(R.drawable.bg_member_card_item_none_card).into(holder.ivBackground);
			if (itemObject.type == ItemMemberCard.Type.TimeCard) {
				holder.tvButton.setText("签到");
			} else if (itemObject.type == ItemMemberCard.Type.TimesCard) {
				// Remaining times are counts minus usedCounts; for example, 10 and 3 display 7
				// followed by the times unit.
				holder.tvRemainingNumber.setText(String.format("%s次",
						String.valueOf(itemObject.counts - itemObject.usedCounts)));
				holder.tvButton.setVisibility(View.VISIBLE);
				holder.tvCoach.setText("");
				holder.tvButton.setText("消次");
			} else if (itemObject.type == ItemMemberCard.Type.PrepaidCard) {
				// Keeps up to two decimals and drops trailing zeros: 80 shows as 80 and 100.5 as
				// 100.5.
				DecimalFormat df = new DecimalFormat("#.##");
				holder.tvCoach.setText("总额: " + df.format(itemObject.sumMoney) + "元");
				holder.tvRemainingNumber.setText(String.format("%s元",
						df.format(itemObject.sumMoney - itemObject.usedMoney)));
				holder.tvButton.setVisibility(View.GONE);
			} else if (itemObject.type == ItemMemberCard.Type.CoachCard) {
				// A monthly coach card shows a dash instead of a lesson count.
				if(itemObject.monthly==1){
					holder.tvRemainingNumber.setText("-");
				}else {
					holder.tvRemainingNumber.setText(String.format("%s课", String
							.valueOf(itemObject.counts - itemObject.usedCounts)));
				}
				holder.tvCoach.setText(String.format("教练: %s", itemObject.coachName));
				holder.tvButton.setVisibility(View.VISIBLE);
				holder.tvButton.setText("消课");
			}
			// The share icon appears only on times cards marked showShare; the position tag lets
			// the share listener find the card.
			holder.ivShare.setVisibility(itemObject.type == ItemMemberCard.Type.TimesCard && itemObject.showShare ? View.VISIBLE
					: View.GONE);
			holder.ivShare.setTag(position);
			holder.ivShare.setOnClickListener(mOnShareButtonClickListener);
			try {
				// Whole calendar days from today to the expiry day; it goes negative once the
				// expiry day has passed.
				int day = this.getGapDaysFrom2Date(
						System.currentTimeMillis(),
						itemObject.expireTime);

				if (itemObject.type == ItemMemberCard.Type.TimeCard) {
					// A time card counts as opened only when startUseTime is set and not in the
					// future; otherwise it shows the not-opened state, clears the expiry and
					// remaining labels, and keeps the button visible.
					if (itemObject.startUseTime != 0
							&& itemObject.startUseTime <= System
									.currentTimeMillis()) {
						// Once past expiry the card shows zero days and loses its button; a card
						// on leave shows its leave state instead of the day count.
						if (day < 0) {
							holder.tvRemainingNumber.setText("0天");
							holder.tvButton.setVisibility(View.INVISIBLE);
						} else {
							if (itemObject.isOff) {
								holder.tvRemainingNumber.setText("请假中");
								holder.tvButton.setVisibility(View.INVISIBLE);
							} else {
								holder.tvRemainingNumber.setText(String.format(
										"%s天", String.valueOf(day)));
							}
						}
					} else {
						holder.tvExpire.setText("");
						holder.tvRemainingNumber.setText("未开卡");
						holder.tvButton.setVisibility(View.VISIBLE);

						holder.tvRemaining.setText("");
					}
				} else {
					// Other card kinds are marked expired only when an expiry time exists, so a
					// card with expireTime 0 is never shown as expired.
					if (day < 0 && itemObject.expireTime != 0) {
						holder.ivShare.setVisibility(View.GONE);
						holder.tvRemainingNumber.setText("已过期");
						holder.tvButton.setVisibility(View.INVISIBLE);
						holder.tvRemaining.setText("");
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Stored so OnItemButtonClickListener can look up the card for this row.
			holder.tvButton.setTag(position);
			holder.tvButton.setOnClickListener(mOnButtonClickListener);
			// Without a callback the row is display only.
			if(mCardButtonClickCallBack == null){
				holder.tvButton.setVisibility(View.INVISIBLE);
				holder.ivShare.setVisibility(View.GONE);
			}
		} else if (getItemViewType(position) == TYPE_LOCKER) {
			// Shows the locker start and end joined as a range.
			holderLocker.tvName.setText(itemObject.lockerName);
			holderLocker.tvTime.setText(itemObject.lockerStartTime + " 至 "
					+ itemObject.lockerEndTime);
		}
		return view;
	}

	/**
	 * Receives the card whose row button was tapped; the implementer decides what the action does.
	 */
	public interface CardButtonClickCallBack {
		void onCardButtonClick(ItemMemberCard card);
	}

	/**
	 * Caches the card row's views in the row tag so findViewById runs only when a row is inflated.
	 */
	static class Holder {

		View layCard;

		View layTitle;

		TextView tvTitle;

		TextView tvType;

		TextView tvExpire;

		TextView tvCoach;

		View layBottom;

		TextView tvRemainingNumber;

		TextView tvRemaining;

		TextView tvButton;

		ImageView ivShare;

		ImageView ivBackground;
	}

	static class HolderLocker {
		TextView tvName;
		TextView tvTime;
	}

	// 微信分享数据，公用
	/** 分享标题 **/
	private String mShareTitle;

	/** 分享内容 **/
	private String mShareContent;

	/** 分享链接 **/
	private String mShareUrl;

	/** 分享图片 **/
	private String mShareImage;

	/**
	 * People and count from the edit dialog; their product is the number of times deducted from
	 * the card.
	 */
	private int mSharePeople;

	private int mShareCount;

	/**
	 * Each show resets both fields to 1. Because setText fires afterTextChanged, mShareItem must
	 * already be set when this runs.
	 */
	private void showShareEditDialog() {
		if (dialogShareEdit == null) {
			dialogShareEdit = new Dialog(mActivity, R.style.CustomDialog);
			View view = View.inflate(mActivity,
					R.layout.dialog_member_card_share_times, null);
			View dialogView = view.findViewById(R.id.lay_dialog);
			// 调整dialog背景大小
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogView
					.getLayoutParams();
			// Dialog width is 80% of the screen; a 1080 px wide screen gives 864 px.
			params.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.8);
			dialogView.setLayoutParams(params);
			etSharePeople = (EditText) view
					.findViewById(R.id.et_member_card_share_dialog_people);
			etShareCount = (EditText) view
					.findViewById(R.id.et_member_card_share_dialog_count);
			tvShareTotal = (TextView) view
					.findViewById(R.id.tv_member_card_share_dialog_total);

			btnShareCancel = view.findViewById(R.id.tv_dialog_cancel);
			btnShareConfirm = view.findViewById(R.id.tv_dialog_confirm);

			etSharePeople.addTextChangedListener(this);
			etShareCount.addTextChangedListener(this);
			btnShareCancel.setOnClickListener(this);
			btnShareConfirm.setOnClickListener(this);
			dialogShareEdit.setContentView(view);
		}
		etSharePeople.setText("1");
		etShareCount.setText("1");
		tvShareTotal.setText("将会被扣除1次");
		mSharePeople = 1;
		mShareCount = 1;
		dialogShareEdit.show();
	}

	/**
	 * Shown after the server accepts the share settings; the QR code option is made visible in
	 * this dialog.
	 */
	private void showShareDialog() {
		if (dialogShare == null) {
			dialogShare = new Dialog(mActivity, R.style.CustomDialog);
			ShareTools.initShareDialog(dialogShare, mActivity.getLayoutInflater(), this);
			dialogShare.findViewById(R.id.lay_share_qr_code).setVisibility(
					View.VISIBLE);
		}
		dialogShare.show();
	}

	private Dialog dialogShareQRCode;
	private ImageView ivShareQRCode;

	/**
	 * The bitmap is rebuilt from the current mShareUrl on every show at 210 dp square. On a
	 * WriterException the dialog still opens, without a new image.
	 */
	private void showShareQRCodeDialog() {
		if (dialogShareQRCode == null) {
			dialogShareQRCode = new Dialog(mActivity, R.style.CustomDialog);
			View view = View.inflate(mActivity,
					R.layout.dialog_member_card_share_qr_code, null);
			View dialogView = view.findViewById(R.id.lay_dialog);
			// 调整dialog背景大小
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogView
					.getLayoutParams();
			params.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.8);
			dialogView.setLayoutParams(params);
			ivShareQRCode = (ImageView) view
					.findViewById(R.id.iv_member_card_share_qr_code);
			// Shares its id with the edit dialog's confirm button; onClick tests btnShareConfirm
			// by identity first, so only this button reaches the id branch.
			view.findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
			dialogShareQRCode.setContentView(view);
		}
		try {
			Bitmap qrcodeBitmap = EncodingHandler.createQRCode(mShareUrl,
					ScreenUtils.dip2px(mActivity, 210));
			ivShareQRCode.setImageBitmap(qrcodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		dialogShareQRCode.show();
	}

	/**
	 * @param expireTime1
	 *            起始时间
	 * @param expireTime2
	 *            结束时间
	 * @return 相差天数
	 */
	private int getGapDaysFrom2Date(long expireTime1, long expireTime2)
			throws ParseException {
		// Both times are formatted to yyyyMMdd and parsed back, which drops the time of day. For
		// example, 23:00 today and 01:00 tomorrow are two hours apart but give 1.
		String date1 = DateUtils.formatDate(expireTime1, "yyyyMMdd"), date2 = DateUtils
				.formatDate(expireTime2, "yyyyMMdd");
		int days = 0;
		SimpleDateFormat myDate = new SimpleDateFormat("yyyyMMdd");
		Date mDate1 = null;
		Date mDate2 = null;

		mDate1 = myDate.parse(date1);
		mDate2 = myDate.parse(date2);
		long day = (mDate2.getTime() - mDate1.getTime()) / 1000 / 60 / 60 / 24;
		days = (int) day;
		return days;
	}

	/**
	 * Replaces all rows, for example on refresh.
	 */
	public void notifyDataSetChanged(List<ItemMemberCard> items) {
		mItems.clear();
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Appends rows after the existing ones, for example when loading the next page.
	 */
	public void notifyDataSetChangedMore(List<ItemMemberCard> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	private class OnShareButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			// Must be set before the dialog opens, because the text watcher and the confirm checks
			// read it.
			mShareItem = mItems.get(position);
			showShareEditDialog();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Serves both edit fields, so it re-reads both on every change; an empty field counts as 0.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(etSharePeople.getText().toString())) {
			mSharePeople = 0;
		} else {
			mSharePeople = Integer.parseInt(etSharePeople.getText().toString());
		}
		if (TextUtils.isEmpty(etShareCount.getText().toString())) {
			mShareCount = 0;
		} else {
			mShareCount = Integer.parseInt(etShareCount.getText().toString());
		}
		// A shareMaxCount of 0 means no limit. A larger count is clamped and the field is
		// rewritten, which fires this method again to update the total; with a maximum of 5,
		// typing 8 leaves 5.
		if (mShareItem.shareMaxCount != 0 && mShareCount > mShareItem.shareMaxCount) {
			ToastUtils.show("此次卡分享次数不能超过" + mShareItem.shareMaxCount + "次");
			mShareCount = mShareItem.shareMaxCount;
			etShareCount.setText(String.valueOf(mShareItem.shareMaxCount));
		} else {
			tvShareTotal.setText("将会被扣除" + mSharePeople * mShareCount + "次");
		}
	}

	private ItemMemberCard mShareItem;

	/**
	 * Edit dialog buttons are matched by identity; share dialog options and the QR dialog's close
	 * button are matched by id.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnShareCancel) {
			dialogShareEdit.dismiss();
		} else if (v == btnShareConfirm) {
			// A zero product means a field is empty or holds 0.
			if (mSharePeople * mShareCount == 0) {
				ToastUtils.show("分享次数有误");
				return;
			}
			// The requested total is compared against the times left on the card.
			if (mSharePeople * mShareCount > mShareItem.counts - mShareItem.usedCounts) {
				ToastUtils.show("分享次数不能超过您拥有的次数");
				return;
			}
			// Reached only when both checks pass; the edit dialog stays open until the server
			// replies.
			shareTimesCardToService();
		} else if (v.getId() == R.id.lay_share_weixin) {
			dialogShare.dismiss();
			dialogWait.show();
			share2Wechat();
		} else if (v.getId() == R.id.lay_share_circle) {
			dialogShare.dismiss();
			dialogWait.show();
			share2WechatCircle();
		} else if (v.getId() == R.id.lay_share_qr_code) {
			dialogShare.dismiss();
			showShareQRCodeDialog();
		} else if (v.getId() == R.id.lay_share_cancel) {
			dialogShare.dismiss();
		} else if (v.getId() == R.id.tv_dialog_confirm) {
			dialogShareQRCode.dismiss();
		}
	}

	/**
	 * Sends the current club, the card's encryptId and the raw text of both fields. On success the
	 * reply's share fields are stored for the later share options.
	 */
	private void shareTimesCardToService() {
		dialogWait.show();
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("clubId", String.valueOf(SPUtils.getInstance().getCurrentClubId()));
		params.put("id", String.valueOf(mShareItem.encryptId));
		params.put("shareNumber", etSharePeople.getText().toString());
		params.put("shareCounts", etShareCount.getText().toString());
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "page/OnceCard/Tickets/shareSetting", params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String result) {
				// Any successful HTTP reply closes the edit dialog, even when the server rejects
				// the request; on a network error the dialog stays open for retry.
				dialogShareEdit.dismiss();
				dialogWait.dismiss();
				try {
					ItemResponseBase itemResponseBase = ItemResponseBase.parserBaseResponse(result);
					// cn of 0 marks success; otherwise the server's message is shown.
					if (itemResponseBase.cn == 0) {
						mShareTitle = itemResponseBase.data.getString("title");
						mShareContent = itemResponseBase.data.getString("des");
						mShareUrl = itemResponseBase.data.getString("receiveUrl");
						mShareImage = itemResponseBase.data.getString("imgUrl");
						showShareDialog();
					} else {
						ToastUtils.show(itemResponseBase.message);
					}
				} catch (JSONException e) {
					ToastUtils.show(R.string.toast_network_error);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError volleyError) {
				dialogWait.dismiss();
				ToastUtils.show(R.string.toast_network_error);
			}
		});
	}

	/**
	 * 分享到微信
	 */
	private void share2Wechat() {

		// Uses all four share fields stored by shareTimesCardToService.
		Wechat.ShareParams shareParams = ShareTools.getShareParamsWeixin(mShareTitle, mShareContent, mShareUrl, mShareImage);

		Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
		weChat.setPlatformActionListener(this);
		weChat.share(shareParams);
	}

	/**
	 * 微信分享到朋友圈
	 */
	private void share2WechatCircle() {

		// The Moments variant takes no title, only content, url and image.
		WechatMoments.ShareParams shareParams = ShareTools.getShareParamsCircle(mShareContent, mShareUrl, mShareImage);

		Platform weChatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		weChatMoments.setPlatformActionListener(this);
		weChatMoments.share(shareParams);
	}

	/**
	 * Whether sharing completes, fails or is cancelled, the wait dialog is dismissed.
	 */
	@Override
	public void onComplete(Platform platform, int action,
                           HashMap<String, Object> hashMap) {
		dialogWait.dismiss();
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		dialogWait.dismiss();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		dialogWait.dismiss();
	}

	/**
	 * Forwards the tapped row's card to the callback; getView already hides the button when there
	 * is none.
	 */
	private class OnItemButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();

			ItemMemberCard itemMemberCard = mItems.get(position);
			if(mCardButtonClickCallBack != null){
				mCardButtonClickCallBack.onCardButtonClick(itemMemberCard);
			}
		}
	}
}
