/*
 * Bound Android service that posts user content, such as check-ins, event entries, questions,
 * answers and circle posts, one at a time from a FIFO queue. startPost builds an ItemPost and
 * fills its endpoint and image folder through initData. It then either starts the item at once or
 * leaves it queued behind mCurrentItem. Each item first uploads its images through
 * TaskUploadImages, whose callbacks post messages to mHandler. The handler sends the form through
 * sendDataToService, advances the queue, retries a failed item once and updates a single progress
 * notification.
 */
package com.galvebex.healthaide.fitness.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.TaskUploadImages;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicePostMessage extends Service implements
		TaskUploadImages.OnUploadImagesListener {
	public static final int TYPE_CHECK = 0;
	public static final int TYPE_EVENT = 1;
	public static final int TYPE_ASK = 2;
	public static final int TYPE_ANSWER = 3;
	public static final int TYPE_CIRCLE = 4;
	public static final int TYPE_INTEREST_CIRCLE = 5;
	/**
	 * Message codes for mHandler: upload and network callbacks are turned into these, so the
	 * follow-up work runs on the thread that created the service.
	 */
	private static final int MSG_POST_SUCCESS = 1001;
	private static final int MSG_POST_FAIL = 1002;
	private static final int MSG_UPLOAD_IMAGE_SUCCESS = 1003;
	private static final int NOTIFICATION_ID = 2001;

	private Context mContext;
	private RequestQueue mQueue;
	/**
	 * Non-null while an item is in flight; startPost uses null to decide whether to start the new
	 * item immediately.
	 */
	private ItemPost mCurrentItem;
	private Queue<ItemPost> mPostQueue;
	/**
	 * Set true when an item starts and false when the queue drains, so isPosting follows whether
	 * mCurrentItem is non-null.
	 */
	private boolean mIsPosting;
	private OnPostListener mOnPostListener;
	private TaskUploadImages mTaskUploadImages;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotificationBuilder;

	@Override
	public void onCreate() {
		mContext = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		mTaskUploadImages = new TaskUploadImages(mQueue);
		mPostQueue = new LinkedList<ItemPost>();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notification_uploading);
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a new binder, but each one returns this same service instance.
		return new PostMessageBinder();
	}

	public class PostMessageBinder extends Binder {
		public ServicePostMessage getService() {
			return ServicePostMessage.this;
		}
	}

	public void startPost(int type, String title, String content,
			List<String> imagePaths, String tag, int id,
			boolean isShareToFitnessCircle) {
		ItemPost item = new ItemPost();
		item.type = type;
		item.title = title;
		item.content = content;
		item.tag = tag;
		item.id = id;
		item.isShareToFitnessCircle = isShareToFitnessCircle;
		// The paths are copied so later changes to the caller's list don't alter the queued post;
		// a null list throws here.
		item.imagePaths = new ArrayList<String>(imagePaths);
		item.imageUrls = new ArrayList<String>();
		initData(item);
		// The item is always queued first and then polled when idle, so the idle and busy paths
		// share one queue.
		mPostQueue.add(item);
		if (mCurrentItem == null) {
			mIsPosting = true;
			mCurrentItem = mPostQueue.poll();
			mNotificationBuilder.setTicker("开始上传").setContentTitle("上传中")
					.setContentText("队列中还有" + (mPostQueue.size() + 1) + "条");
			mNotificationManager.notify(NOTIFICATION_ID,
					mNotificationBuilder.build());
			// A post without images skips the upload and goes straight to sendDataToService.
			if (mCurrentItem.imagePaths != null
					&& mCurrentItem.imagePaths.size() > 0) {
				// The upload path is the type's dated folder template, then the current time in
				// milliseconds, then the brace placeholders, which are passed through unchanged.
				mTaskUploadImages.startUpload(mCurrentItem.imagePaths,
						mCurrentItem.upyunPath + System.currentTimeMillis()
								+ "{random}{.suffix}", this);
			} else {
				sendDataToService();
			}
		} else {
			mNotificationBuilder.setTicker("加入上传队列").setContentTitle("上传中")
					.setContentText("队列中还有" + (mPostQueue.size() + 1) + "条");
			mNotificationManager.notify(NOTIFICATION_ID,
					mNotificationBuilder.build());
		}
	}

	/**
	 * Maps the post type to its endpoint and image folder template; TYPE_ANSWER sets no folder,
	 * and an unknown type leaves both fields unset.
	 */
	private void initData(ItemPost item) {
		switch (item.type) {
		case TYPE_CHECK:// 打卡
			item.url = Constant.ROOT_URL + "user/diarys/add-diary";
			item.upyunPath = "diary/{year}{mon}/{day}/";
			break;
		case TYPE_EVENT:
			item.url = Constant.ROOT_URL + "activitys/add-entry";
			item.upyunPath = "activity/entry/{year}{mon}/{day}/";
			break;
		case TYPE_ASK:
			item.url = Constant.ROOT_URL + "asks/add-question";
			item.upyunPath = "activity/question{year}{mon}/{day}/";
			break;
		case TYPE_CIRCLE:
			item.url = Constant.ROOT_URL + "club/circles/add";
			item.upyunPath = "club/circle/{year}{mon}/{day}/";
			break;
		case TYPE_ANSWER:
			item.url = Constant.ROOT_URL + "asks/add-answer";
			break;
		case TYPE_INTEREST_CIRCLE:
			item.url = Constant.ROOT_URL + "interestCircles/add";
			item.upyunPath = "interest-circles/{year}{mon}/{day}/";
			break;
		}
	}

	private void sendDataToService() {
		HashMap<String, String> params = makeParams();
		String images = "";
		// Joins the uploaded URLs with ';' and no trailing separator, so [a, b, c] becomes
		// "a;b;c"; no images gives an empty string.
		for (int i = 0; i < mCurrentItem.imageUrls.size(); i++) {
			if (i == 0) {
				images = images + mCurrentItem.imageUrls.get(i);
			} else {
				images = images + ";" + mCurrentItem.imageUrls.get(i);
			}
		}
		params.put("images", images);
		// "type" is always sent as "1", whatever the post type.
		params.put("type", "1");
		VolleyUtils.post(mQueue, mCurrentItem.url, params,
				new VolleyUtils.OnResponseListener() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json = new JSONObject(content);
							// A cn of 0 counts as success. Any other value, or a body that fails
							// to parse or lacks cn, goes to the failure path.
							if (json.getInt("cn") == 0) {
								mHandler.sendEmptyMessage(MSG_POST_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(MSG_POST_FAIL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_POST_FAIL);
						}

					}

					@Override
					public void onError(VolleyError error) {
						mHandler.sendEmptyMessage(MSG_POST_FAIL);
					}
				});
	}

	private HashMap<String, String> makeParams() {
		// Starts from the shared base parameters and adds only the fields for the current item's
		// type.
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		switch (mCurrentItem.type) {
		case TYPE_CHECK:
			params.put("content", mCurrentItem.content);
			// The share flag is sent as "1" or "0".
			params.put("syncToCircle", "" + (mCurrentItem.isShareToFitnessCircle ? 1 : 0));
			break;
		case TYPE_EVENT:
			params.put("activityId", mCurrentItem.id + "");
			params.put("content", mCurrentItem.content);
			params.put("syncToCircle", "" + (mCurrentItem.isShareToFitnessCircle ? 1 : 0));
			break;
		case TYPE_ANSWER:
			params.put("questionId", mCurrentItem.id + "");
			params.put("content", mCurrentItem.content);
			break;
		case TYPE_ASK:
			params.put("tag", mCurrentItem.tag);
			params.put("title", mCurrentItem.title);
			params.put("content", mCurrentItem.content);
			break;
		case TYPE_CIRCLE:
			params.put("content", mCurrentItem.content);
			break;
		case TYPE_INTEREST_CIRCLE:
			params.put("content", mCurrentItem.content);
			params.put("circleId", mCurrentItem.id + "");
		}
		return params;
	}

	/**
	 * One queued post. imageUrls is filled by the upload callback, and failTime records whether
	 * the single retry has been used.
	 */
	public class ItemPost {
		public int type;
		public boolean isShareToFitnessCircle;
		public String url;
		public String content;
		public int id;
		public String title;
		public String tag;
		public String upyunPath;
		public int failTime;
		public List<String> imagePaths;
		public List<String> imageUrls;
	}

	public void setOnPostListener(OnPostListener onPostListener) {
		mOnPostListener = onPostListener;
	}

	public interface OnPostListener {

		/**
		 * Called on the handler's thread after a post succeeds, before the queue advances.
		 */
		void onPostFinish(ItemPost item);

	}

	@Override
	public void onUploadStart() {

	}

	@Override
	public void onGetUpyunSecretFail() {
		// A failure to get upload credentials goes through the same retry-or-skip path as any
		// other failure.
		mHandler.sendEmptyMessage(MSG_POST_FAIL);
	}

	@Override
	public void onGetUpyunSecretSuccess(String policy, String Signature) {

	}

	@Override
	public void onSuccess(List<String> urls) {
		// Replaces the URLs rather than appending them, so a retried upload doesn't duplicate
		// them.
		mCurrentItem.imageUrls.clear();
		mCurrentItem.imageUrls.addAll(urls);
		mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_SUCCESS);
	}

	@Override
	public void onSingleSuccess(int count, int max, String imagePath) {

	}

	@Override
	public void onCancelSuccess() {

	}

	@Override
	public void onUploadImageError(String imagePath) {
		mHandler.sendEmptyMessage(MSG_POST_FAIL);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_IMAGE_SUCCESS:
				sendDataToService();
				break;
			case MSG_POST_SUCCESS:
				// Keeps the finished item because mCurrentItem is replaced or cleared below, while
				// the check-in toast at the end still needs it.
				ItemPost item = mCurrentItem;
				if (mOnPostListener != null) {
					mOnPostListener.onPostFinish(mCurrentItem);
				}
				// If the queue is empty, the service clears the notification and goes idle;
				// otherwise it takes the next item and starts its image upload.
				if (mPostQueue.size() == 0) {
					mNotificationManager.cancel(NOTIFICATION_ID);
					ToastUtils.show("发布成功");
					mCurrentItem = null;
					mIsPosting = false;
				} else {
					mCurrentItem = mPostQueue.poll();
					mNotificationBuilder.setTicker("上传成功1条")
							.setContentTitle("上传中")
							.setContentText("队列中还有" + (mPostQueue.size() + 1) + "条");
					mNotificationManager.notify(NOTIFICATION_ID,
							mNotificationBuilder.build());
					mTaskUploadImages.startUpload(mCurrentItem.imagePaths,
							mCurrentItem.upyunPath + System.currentTimeMillis()
									+ "{random}{.suffix}",
							ServicePostMessage.this);
				}
				if (item.type == TYPE_CHECK) {
					if (item.isShareToFitnessCircle) {
						ToastUtils.show("打卡成功并已分享至健身圈");
					} else {
						ToastUtils.show("打卡成功并已保存到健身日记");
					}

				}
				break;
			case MSG_POST_FAIL:
				// The first failure re-runs the image upload for the same item. A second failure
				// drops the item and moves to the next one, or goes idle when none is queued.
				if (mCurrentItem.failTime == 0) {
					mCurrentItem.failTime = 1;
					mTaskUploadImages.startUpload(mCurrentItem.imagePaths,
							mCurrentItem.upyunPath + System.currentTimeMillis()
									+ "{random}{.suffix}", ServicePostMessage.this);
				} else if (mPostQueue.size() > 0) {
					ToastUtils.show("上传失败");
					mCurrentItem = mPostQueue.poll();
					mNotificationBuilder.setTicker("上传失败1条")
							.setContentTitle("上传中")
							.setContentText("队列中还有" + (mPostQueue.size() + 1) + "条");
					mNotificationManager.notify(NOTIFICATION_ID,
							mNotificationBuilder.build());
					mTaskUploadImages.startUpload(mCurrentItem.imagePaths,
							mCurrentItem.upyunPath + System.currentTimeMillis()
									+ "{random}{.suffix}",
							ServicePostMessage.this);
				} else {
					mNotificationManager.cancel(NOTIFICATION_ID);
					ToastUtils.show("上传失败");
					mCurrentItem = null;
					mIsPosting = false;
				}
				break;
			}
		}
	};

	/**
	 * True from the first startPost until the queue drains, whether by success or by final
	 * failure.
	 */
	public boolean isPosting() {
		return mIsPosting;
	}
}
