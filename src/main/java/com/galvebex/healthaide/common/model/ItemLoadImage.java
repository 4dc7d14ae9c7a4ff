/*
 * Holds an image URL, the ImageView to show it in and a placeholder resource, together with a
 * callback interface for when loading finishes.
 */
package com.galvebex.healthaide.common.model;

import android.widget.ImageView;

import com.galvebex.healthaide.R;

public class ItemLoadImage {

	public String url;
	public ImageView iv;
	public int defaultRes;

	/**
	 * Without an explicit placeholder, R.drawable.default_pic is used.
	 */
	public ItemLoadImage(String url, ImageView iv) {
		this(url, iv, R.drawable.default_pic);
	}

	public ItemLoadImage(String url, ImageView iv, int defaultRes) {
		super();
		this.url = url;
		this.iv = iv;
		this.defaultRes = defaultRes;
	}

	/**
	 * 加载完成
	 */
	public static interface OnLoadImagesListener {
		void onLoadImage();
	}
	
}
