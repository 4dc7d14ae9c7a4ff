/*
 * Downloads an action's frame images through Volley's ImageLoader into an ActionImagesCacheUtil,
 * reporting progress, per-frame errors, completion or cancellation to one listener. startDownload
 * sets up the cache and calls downloadImage(0), and each response or error then calls
 * downloadImage for the next index, so requests run one after another. cancel only raises a flag
 * that the next step in the chain honours, and getCacheBitmap reads frames back for playback.
 */
package com.galvebex.healthaide.widget.actionimagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galvebex.healthaide.mine.model.ItemAction;

import java.io.IOException;
import java.util.List;

public class TaskDownloadActionImages {
	private Context mContext;
	private RequestQueue mQueue;
	private ItemAction mAction;
	private List<String> mImageUrls;
	private OnDownloadImagesListener mOnDownloadImagesListener;
	private ActionImagesCacheUtil mImageCache;
	private boolean mIsCanceling;

	public TaskDownloadActionImages(Context context, RequestQueue queue) {
		mContext = context;
		mQueue = queue;
	}

	public void startDownload(ItemAction action, OnDownloadImagesListener listener) {
		mAction = action;
		mImageUrls = action.images;
		mOnDownloadImagesListener = listener;
		try {
			mImageCache = new ActionImagesCacheUtil(mAction);
		} catch (IOException e) {
			// When the cache cannot be opened the chain never starts, so neither onSuccess nor
			// onCancelSuccess follows this error.
			mOnDownloadImagesListener.onDownloadImageError("缓存视频初始化失败，请重新加载");
			e.printStackTrace();
			return;
		}
		mIsCanceling = false;
		downloadImage(0);
	}

	public void downloadImage(final int index) {
		// Cancellation takes effect at the next step, after the in-flight request returns, and the
		// flag is cleared so the task can be started again.
		if (mIsCanceling) {
			mIsCanceling = false;
			if (mOnDownloadImagesListener != null) {
				mOnDownloadImagesListener.onCancelSuccess();
			}
			return;
		}
		// Reached after the last frame, or at once when the list is empty, in which case onSuccess
		// reports a count of 0.
		if (index == mImageUrls.size()) {
			if (mOnDownloadImagesListener != null) {
				mOnDownloadImagesListener.onSuccess(mImageCache.getDiskCachePath(), mImageUrls.size());
			}
			return;
		}

		// A frame already cached under its index key is reported as done immediately, and the
		// ImageLoader request below is still made.
		Bitmap bitmap = mImageCache.getBitmap(index + "");
		if (bitmap != null) {
			mOnDownloadImagesListener.onSingleSuccess(mImageUrls.size(), index, mImageCache.getDiskCachePath() + "/" + index);
		}
		ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
		imageLoader.get(mImageUrls.get(index), new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mOnDownloadImagesListener != null) {
					mOnDownloadImagesListener.onDownloadImageError("缓存视频第" + (index + 1) + "/" + mImageUrls.size() + "帧失败");
				}
				// A failed frame is skipped rather than retried, so a download can finish with
				// frames missing.
				downloadImage(index + 1);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
				// Volley may first call onResponse synchronously with a null bitmap while the
				// request is pending; only the call that carries the bitmap advances the chain.
				if (container.getBitmap() != null) {
					if (mOnDownloadImagesListener != null) {
						mOnDownloadImagesListener.onSingleSuccess(mImageUrls.size(), index, mImageCache.getDiskCachePath() + "/" + index);
					}
					downloadImage(index + 1);
				}
			}
		});
	}

	public void cancel() {
		mIsCanceling = true;
	}

	public Bitmap getCacheBitmap(String url) {
		// same key format ImageLoader uses for unbounded CENTER_INSIDE requests
		String cacheKey = new StringBuilder(url.length() + 12).append("#W").append(0).append("#H").append(0).append("#S")
				.append(ImageView.ScaleType.CENTER_INSIDE.ordinal()).append(url).toString();
		// Returns null when the frame is not cached, and the player then falls back to an earlier
		// frame.
		return mImageCache.getBitmap(cacheKey);
	}

	interface OnDownloadImagesListener {
		public void onSingleSuccess(int count, int currentIndex, String path);

		public void onSuccess(String path, int count);

		public void onCancelSuccess();

		public void onDownloadImageError(String msg);
	}
}
