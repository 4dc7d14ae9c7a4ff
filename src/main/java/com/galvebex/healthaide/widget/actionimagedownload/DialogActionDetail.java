/*
 * Shows an action's name, description and an animated frame sequence in a dialog. startShowAction
 * fetches the action by id and type from the server behind a wait dialog. Once the reply parses,
 * the private show fills in the text, sizes the image area and starts a TaskDownloadActionImages
 * run. This dialog receives the download callbacks, draws progress, and on completion starts a
 * Timer whose TaskPlay changes frames about ten times a second. pause and resume only toggle a
 * flag the timer checks, and dismissing cancels the download and clears the action, which makes
 * the timer stop itself.
 */
package com.galvebex.healthaide.widget.actionimagedownload;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.circularprogressview.CircularProgressView;
import com.galvebex.healthaide.mine.model.ItemAction;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DialogActionDetail extends Dialog implements View.OnClickListener,
		TaskDownloadActionImages.OnDownloadImagesListener, DialogInterface.OnDismissListener {
	/**
	 * The plain action list type hides the confirm button, and any other type value shows it.
	 */
	public static final int TYPE_ACITON_LIST = 0;
	public static final int TYPE_PLAN_ACITON_LIST = 1;
	private Activity mActivity;
	private Dialog dialogWait;
	private RequestQueue mQueue;
	private ImageView ivAction;
	private CircularProgressView cpvAction;
	private TextView tvActionProgress;
	private TextView tvTitle;
	private ScrollView svDescription;
	private TextView tvDescription;
	private ItemAction mAction;
	private Timer mTimer;
	/**
	 * Target time for the next frame change, which TaskPlay advances in 100 ms steps.
	 */
	private long mCorrectPlayTime;
	/**
	 * Index into mAction.images of the frame to show next, which wraps to 0 after the last frame.
	 */
	private int mCurrentImageIndex;
	private TaskDownloadActionImages mTaskDownload;
	private boolean mIsDownloadCanceling;
	private int mType;
	/**
	 * Read on the UI thread by TaskPlay; false freezes the current frame without stopping the
	 * timer.
	 */
	private boolean mIsPlaying;
	private OnConfirmClick mOnConfirmClick;

	public DialogActionDetail(Activity activity, RequestQueue queue, int type) {
		super(activity, R.style.CustomDialog);
		this.mActivity = activity;
		this.mQueue = queue;
		this.mType = type;
		initView();
	}

	private void initView() {
		dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);

		View v = View.inflate(mActivity, R.layout.dialog_action_detail, null);
		View layDialog = v.findViewById(R.id.lay_dialog);
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) layDialog.getLayoutParams();
		// The dialog is 85% of the screen wide, so a 1080 px wide screen gives a 918 px dialog.
		params.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.85);
		params.height = ScreenUtils.getScreenHeight(mActivity);
		layDialog.setLayoutParams(params);

		tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
		svDescription = (ScrollView) v.findViewById(R.id.sv_dialog_action);
		tvDescription = (TextView) v.findViewById(R.id.tv_dialog_description);
		ivAction = (ImageView) v.findViewById(R.id.iv_dialog_action);
		cpvAction = (CircularProgressView) v.findViewById(R.id.cpv_loading);
		tvActionProgress = (TextView) v.findViewById(R.id.tv_loading);

		v.findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
		v.findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
		setOnDismissListener(this);
		setCanceledOnTouchOutside(false);
		setContentView(v);
		if (mType == TYPE_ACITON_LIST) {
			v.findViewById(R.id.tv_dialog_confirm).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.tv_dialog_confirm).setVisibility(View.VISIBLE);
		}
	}

	public void setOnConfirmClick(OnConfirmClick listener) {
		mOnConfirmClick = listener;
	}

	/**
	 * Called only after the server reply has parsed into a non-null action, so the dialog opens
	 * with complete data.
	 */
	private void show(ItemAction action) {
		mAction = action;
		tvTitle.setText(mAction.name);
		if (TextUtils.isEmpty(mAction.description)) {
			svDescription.setVisibility(View.GONE);
		} else {
			svDescription.setVisibility(View.VISIBLE);
			tvDescription.setText(mAction.description);
		}
		super.show();
		View view = findViewById(R.id.lay_dialog_action_image);
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		// The image area keeps a 16:9 ratio to the dialog width: on a 1080 px screen, 918 * 9 / 16
		// = 516.375, truncated to 516 px.
		params.height = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.85 * 9 / 16);
		view.setLayoutParams(params);
		startDownloadImages();
	}

	public void startShowAction(ItemAction action) {
		dialogWait.show();
		mAction = action;
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("id", mAction.id + "");
		params.put("type", mAction.type + "");
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "customplan/get-motion-one", params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				dialogWait.dismiss();
				// A parse exception and a null result both fall through to the same failure toast
				// below.
				try {
					mAction = ItemAction.parserAction(response, true);
					if (mAction != null) {
						show(mAction);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtils.show("加载动作失败");
			}

			@Override
			public void onError(VolleyError error) {
				dialogWait.dismiss();
				ToastUtils.show("加载动作失败");
			}
		});
	}

	private void startDownloadImages() {
		cpvAction.setVisibility(View.VISIBLE);
		tvActionProgress.setVisibility(View.VISIBLE);
		// A new task is made for each showing, so each action gets its own cache helper and cancel
		// flag.
		mTaskDownload = new TaskDownloadActionImages(mActivity, mQueue);
		mTaskDownload.startDownload(mAction, this);
	}

	public void setProgress(int progress) {
		// Values below 100 update the ring and the percent label, and 100 or more hides both.
		if (progress < 100) {
			cpvAction.setProgress(progress);
			tvActionProgress.setText(progress + "%");
		} else {
			cpvAction.setVisibility(View.GONE);
			tvActionProgress.setVisibility(View.GONE);
		}
	}

	private void play() {
		mCurrentImageIndex = 0;
		mCorrectPlayTime = System.currentTimeMillis();
		// Only one timer is created, so calling play again restarts from frame 0 on the existing
		// timer.
		if (mTimer == null) {
			mTimer = new Timer();
			// The timer ticks every 20 ms, and frame changes are paced by mCorrectPlayTime rather
			// than by the tick rate.
			mTimer.schedule(new TaskPlay(), 0, 20);
		}
		mIsPlaying = true;
	}

	public void resume() {
		// Does nothing before play has created the timer, so resume cannot start playback on its
		// own.
		if (mTimer != null) {
			// Restarting the pacing clock from now prevents a burst of catch-up frames for the
			// time spent paused.
			mCorrectPlayTime = System.currentTimeMillis();
			mIsPlaying = true;
		}

	}

	public void pause() {
		mIsPlaying = false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		mIsDownloadCanceling = true;
		// Clearing mAction makes the next timer tick cancel and drop the timer and show the
		// default image, which ends playback.
		mAction = null;
		ivAction.setImageBitmap(null);
		mTaskDownload.cancel();
		// Resetting the progress display makes the next showing start at 0%.
		cpvAction.setProgress(0);
		tvActionProgress.setText("0%");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_cancel:
			dismiss();
			break;
		case R.id.tv_dialog_confirm:
			// The listener runs before the dismiss, while mAction is still set.
			if (mOnConfirmClick != null) {
				mOnConfirmClick.onConfirmClick();
			}
			dismiss();
			break;
		}
	}

	@Override
	public void onSingleSuccess(int count, int currentIndex, String path) {
		// Integer percent from the zero-based index: with 8 frames, index 3 gives 3 * 100 / 8 = 37
		// and the last frame gives 87, so onSuccess, not this call, hides the indicator.
		setProgress(currentIndex * 100 / count);
	}

	@Override
	public void onSuccess(String path, int count) {
		cpvAction.setVisibility(View.GONE);
		tvActionProgress.setVisibility(View.GONE);
		play();
	}

	@Override
	public void onCancelSuccess() {
	}

	@Override
	public void onDownloadImageError(String msg) {
		// Frame errors are only logged here; the download task moves on to the next frame by
		// itself.
		Log.e("onDownloadImageError", msg);
	}

	class TaskPlay extends TimerTask {
		@Override
		public void run() {
			// Timer tasks run on the timer's own thread, so every view and state access is posted
			// to the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A missing action or an empty frame list stops playback for good: the timer
					// is cancelled and cleared, so a later play must create a new one.
					if (mAction == null || mAction.images.size() == 0) {
						mIsPlaying = false;
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						ivAction.setImageResource(R.drawable.default_action_big);
						return;
					}

					if (mIsPlaying) {
						// The first frame is due about 100 ms after play. Adding 100 to the target
						// each time keeps a fixed cadence near 100, 200, 300 ms, so jitter in the
						// 20 ms ticks does not add up.
						if (System.currentTimeMillis() > mCorrectPlayTime + 95) {
							// show the newest frame already cached at or before the current index
							for (int i = mCurrentImageIndex; i >= 0; i--) {
								Bitmap bitmap = mTaskDownload.getCacheBitmap(mAction.images.get(i));
								if (bitmap != null) {
									ivAction.setImageBitmap(bitmap);
									break;
								}
							}

							mCurrentImageIndex = (mCurrentImageIndex + 1) % mAction.images.size();
							mCorrectPlayTime += 100;
						}
					}
				}
			});
		}
	}

	/**
	 * Implemented by callers that handle the confirm button, which is visible only for types other
	 * than TYPE_ACITON_LIST.
	 */
	public interface OnConfirmClick {
		public void onConfirmClick();
	}
}
