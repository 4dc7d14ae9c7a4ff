/*
 * Shows the user's own page, built the same way as the all-members fragment but from the
 * fragment_my_time layout and the stored keys AVATAR and OWN_LINK. onCreateView first reads those
 * values and the Volley queue, then looks up the avatar and web views. Only after that does it
 * start the image request and the page load, since that step needs both.
 */
package com.galvebex.healthaide.newfitness.getmore.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;
import com.galvebex.healthaide.widget.verticalslideview.VerticalSlideWebView;

public class MyTime extends Fragment {

	private View mView;
	private ImageView bgImage;
	private RoundedImageView avatar;
	private RequestQueue mQueue;
	private VerticalSlideWebView webView;
	private String ava;
	private String link;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my_time, container, false);
		initVriable();
		initView();
		initListener();
		return mView;
	}
	

	private void initListener() {
		VolleyUtils.loadImage(mQueue, ava, avatar,
				R.drawable.default_avatar);
		
		webView.loadUrl(link);
	}

	private void initView() {
		bgImage = (ImageView) mView.findViewById(R.id.img_my_time);
		avatar = (RoundedImageView) mView.findViewById(R.id.avatar_my_time);
		webView = (VerticalSlideWebView) mView.findViewById(R.id.wb_my_time);
	}

	/**
	 * Both strings are read once per onCreateView, so a value stored later is picked up only when
	 * the view is created again.
	 */
	private void initVriable() {
		mQueue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
		ava = SPUtils.getInstance().getString("AVATAR");
		link = SPUtils.getInstance().getString("OWN_LINK");
		
	}

}
