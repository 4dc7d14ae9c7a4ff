/*
 * Shows a news or video article in an X5 web view and lets the user share it to Wechat, Wechat
 * Moments or Sina Weibo, collect or uncollect it, and open an optional purchase link. The three
 * static entry points pack the URL, image, title, buy link, id and video flag into the Intent.
 * onCreate reads them back, builds the views, wires the clicks and then binds data. Binding asks
 * the server whether the article is collected and loads the page, and a load error swaps in an
 * empty view whose tap retries binding. isCollected is shared by the status fetch, the collect
 * toggle and finish, which reports the id to a caller that started this activity for a result.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.ShareTools;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VersionUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.widget.x5webview.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情页Activity
 */
public class ActivityNewsDetail extends BaseActivity implements View.OnClickListener, PlatformActionListener {

	/**
	 * Intent extra keys, written by redirectToActivity and read back in initVariable through the
	 * same constants, so both sides always match.
	 */
	private static final String NEWS_ID = "newsId";

	private static final String NEWS_BUY_URL = "newsBuyUrl";

	private static final String NEWS_TITLE = "newsTitle";

	private static final String NEWS_IMAGE = "newsImageUrl";

	private static final String NEWS_URL = "newUrl";

	private RequestQueue mQueue;

	/**
	 * Path appended to Constant.ROOT_URL for the collect toggle request.
	 */
	private static final String API_COLLECT_NEWS = "users/collects";

	private Activity mActivity;

	private X5WebView mWebView;

	private ProgressBar mProgressBar;

	private String url;

	private String title;

	private String imageUrl;

	private String buyUrl;

	private Dialog mShareDialog;

	private static final String INTENT_IS_VIDEO_NEWS = "intent_is_video_news";

	private ImageView ivTitleShare;

	private SinaWeibo.ShareParams mParamsWeibo;

	private Wechat.ShareParams   mParamsWeixin;

	private WechatMoments.ShareParams mParamsCircle;

	private Platform mPlatformWeibo;

	private Platform mPlatformWeixin;

	private Platform mPlatformCircle;

	/**
	 * Holds -1 when the Intent carries no id, and that value is sent as-is in both requests.
	 */
	private long newsId;

	private View layTitleBack;

	private View lyWebView;

	private View lyEmptyView;

	private View btnBuy;

	private boolean isVideoNews;

	private ImageView ivTitleCollect;

	/**
	 * Starts false, so the plain collect icon shows until the status request answers.
	 */
	private boolean isCollected;

	/**
	 * Video entry point: it passes no buy link and starts the activity without waiting for a
	 * result.
	 */
	public static void redirectToActivityVideoNews(Context context, String newUrl, String newImageUrl, String newTitle,
			long newId) {
		redirectToActivity(context, newUrl, null, newImageUrl, newTitle, newId, true, 0);
	}

	public static void redirectToActivityNews(Context context, String newUrl, String newImageUrl, String newTitle,
			long newId) {
		redirectToActivity(context, newUrl, null, newImageUrl, newTitle, newId, false, 0);
	}

	/**
	 * Collection-list entry point: the non-zero request code 2333 makes the caller get the result
	 * set in finish, so context must be an Activity for the cast below.
	 */
	public static void redirectToActivityCollect(Context context, String newUrl, String newBuyUrl, String newImageUrl,
			String newTitle, long newId, boolean isVideoNews) {
		redirectToActivity(context, newUrl, newBuyUrl, newImageUrl, newTitle, newId, isVideoNews, 2333);
	}

	private static void redirectToActivity(Context context, String newUrl, String newBuyUrl, String newImageUrl,
			String newTitle, long newId, boolean isVideoNews, int requestCode) {



		Intent intent = new Intent(context, ActivityNewsDetail.class);
		if(newUrl != null && newUrl.length() > 0 && !newUrl.toLowerCase().startsWith("http") && !newUrl.toLowerCase().startsWith("https:")){
			newUrl = "http://" + newUrl;
		}
		intent.putExtra(NEWS_URL, newUrl);
		intent.putExtra(NEWS_IMAGE, newImageUrl);
		intent.putExtra(NEWS_TITLE, newTitle);
		intent.putExtra(NEWS_BUY_URL, newBuyUrl);
		intent.putExtra(ActivityNewsDetail.NEWS_ID, newId);
		intent.putExtra(INTENT_IS_VIDEO_NEWS, isVideoNews);
		// Request code 0 means no result is wanted, and NEW_TASK lets a non-Activity context start
		// the screen.
		if (requestCode == 0) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		// The order matters: initWebView inside initView reads url, and initListener needs the
		// views that initView finds.
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Loads an empty URL to stop the current page before the view is released.
			mWebView.loadUrl("");
			mWebView.destroy();
		}
		super.onDestroy();
	}

	private void initVariable() {
		mActivity = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		url = getIntent().getStringExtra(NEWS_URL);
		imageUrl = getIntent().getStringExtra(NEWS_IMAGE);
		title = getIntent().getStringExtra(NEWS_TITLE);
		buyUrl = getIntent().getStringExtra(NEWS_BUY_URL);
		newsId = getIntent().getLongExtra(NEWS_ID, -1);
		isVideoNews = getIntent().getBooleanExtra(INTENT_IS_VIDEO_NEWS, false);
	}

	private void initView() {
		layTitleBack = findViewById(R.id.lay_title_back);
		ivTitleShare = (ImageView) findViewById(R.id.iv_title_share);
		ivTitleCollect = (ImageView) findViewById(R.id.iv_title_collect);
		lyWebView = findViewById(R.id.ly_webview);
		lyEmptyView = findViewById(R.id.lay_empty_page);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_news_detail);
		mWebView = (X5WebView) findViewById(R.id.wv_news_detail);
		btnBuy = findViewById(R.id.tv_news_detail_buy);
		initWebView();
		initShareDialog();
	}

	private void initListener() {
		layTitleBack.setOnClickListener(this);
		ivTitleShare.setOnClickListener(this);
		ivTitleCollect.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		lyEmptyView.setOnClickListener(this);
	}

	private void bindData() {
		// The buy button shows only for a non-empty buy link, and only redirectToActivityCollect
		// passes one.
		if(buyUrl == null || buyUrl.isEmpty()){
			btnBuy.setVisibility(View.GONE);
		} else {
			btnBuy.setVisibility(View.VISIBLE);
		}
		if (isCollected) {
			ivTitleCollect.setImageResource(R.drawable.ic_collect_already);
		} else {
			ivTitleCollect.setImageResource(R.drawable.ic_collect);
		}

		// Also rerun by the empty-page retry, which refetches the collect status and reloads the
		// page.
		getDataFromNet();
		mWebView.loadUrl(url);
	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		// url must be non-null here. A URL containing "cache=1" prefers cached content, and any
		// other URL gets mode -1.
		if(url.contains("cache=1")){
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			settings.setCacheMode(-1);
		}
		// The user agent ends with "FitOne/" followed by the app's version name.
		settings.setUserAgent("Mozilla/5.0 (Linux; U; Android 2.3.6; zh-cn; GT-S5660 Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1 FitOne/" + VersionUtils.getVersionName(mActivity));

		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		// 禁止过度滚动
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mWebView.setDrawingCacheEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error hides the web container and shows the empty page, whose tap is
				// handled by the lay_empty_page branch of onClick.
				lyWebView.setVisibility(View.GONE);
				lyEmptyView.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView webView, String s) {
				super.onLoadResource(webView, s);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int i) {
				mProgressBar.setProgress(i);
				// The bar stays visible for progress 0 to 99 and hides at 100, so a progress of 42
				// shows it at 42.
				if (mProgressBar != null && i != 100) {
					mProgressBar.setVisibility(View.VISIBLE);
				} else if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initShareDialog() {
		// 初始化分享弹层
		ShareSDK.initSDK(mActivity, Constant.SHARE_SDK_APP_ID);
		mShareDialog = new Dialog(this, R.style.CustomDialog);
		// This activity is passed along, and onClick handles the dialog's share and cancel ids.
		ShareTools.initShareDialog(mShareDialog, getLayoutInflater(), this);

		mPlatformWeixin = ShareSDK.getPlatform(Wechat.NAME);
		mPlatformCircle = ShareSDK.getPlatform(WechatMoments.NAME);
		mPlatformWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);

		// Every share result comes back to onCancel, onComplete and onError below.
		mPlatformWeixin.setPlatformActionListener(this);
		mPlatformCircle.setPlatformActionListener(this);
		mPlatformWeibo.setPlatformActionListener(this);

	}


	// 发送到微信
	private void share2Wechat() {
		mParamsWeixin = ShareTools.getShareParamsWeixin("发现好文章！《" + title + "》", "我在健身助手发现一篇好文章，快来看看吧", url, imageUrl);
		mPlatformWeixin.share(mParamsWeixin);
	}

	// 发送到朋友圈
	private void share2WechatCircle() {
		mParamsCircle = ShareTools.getShareParamsCircle(title, url, imageUrl);
		mPlatformCircle.share(mParamsCircle);
	}

	// 发送到微博
	private void share2Weibo() {
		mParamsWeibo = ShareTools.getShareParamsWeibo("我发现一篇好文章！《" + title + "》", url, imageUrl);
		mPlatformWeibo.share(mParamsWeibo);
	}

	/**
	 * Result code given to setResult in finish. It stays 0 (Activity.RESULT_CANCELED) unless a
	 * status fetch or toggle got cn equal to "0", after which it is Activity.RESULT_OK.
	 */
	private int collectResult = 0;

	private void collectNews(final boolean isCollect) {
		// Blocks repeat taps until onSuccess or onError re-enables the icon, so only one toggle
		// request runs at a time.
		ivTitleCollect.setClickable(false);
		// 获取网络请求参数集合
		HashMap<String,String> params = VolleyUtils.getBaseHttpParams();
		params.put("postId", "" + newsId);
		// type "1" asks to collect and "0" to cancel, while articleType "1" marks a video article.
		params.put("type", isCollect ? "1" : "0");
		params.put("articleType", isVideoNews ? "1" : "0");


		String targetUrl = Constant.ROOT_URL + API_COLLECT_NEWS;

		VolleyUtils.post(mQueue, targetUrl, params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonResult = new JSONObject(response);
					if (jsonResult.has("cn") && jsonResult.getString("cn").equals("0")) {
						// 收藏成功
						isCollected =  !isCollected;
						if(isCollected ){
							ivTitleCollect.setImageResource(R.drawable.ic_collect_already);
							ToastUtils.show("已经加入收藏");
						} else {
							ivTitleCollect.setImageResource(R.drawable.ic_collect);
							ToastUtils.show("已经取消收藏");
						}
						collectResult = Activity.RESULT_OK;
					} else {
						// isCollected still holds the old state here, so true means that a cancel
						// failed.
						ToastUtils.show(isCollected ? "取消收藏失败" : "收藏失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the catch too, so a malformed response still re-enables the icon.
				ivTitleCollect.setClickable(true);

			}

			@Override
			public void onError(VolleyError error) {
				ToastUtils.show(isCollected ? "取消收藏失败" : "收藏失败");
				ivTitleCollect.setClickable(true);
			}
		});
	}



	/**
	 * 获取收藏状态
	 */
	private void getDataFromNet() {

		// 获取网络请求参数集合
		HashMap<String,String> params = VolleyUtils.getBaseHttpParams();
		params.put("id", "" + newsId);
		params.put("articleType", isVideoNews ? "1" : "0");

		// API请求地址
		String targetUrl = Constant.ROOT_URL + "posts/category-post-one";

		// 发送网络请求
		VolleyUtils.post(mQueue, targetUrl, params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonResult = new JSONObject(response);

					if (jsonResult.has("cn") && jsonResult.getString("cn").equals("0")) {
						// A post status of 1 means collected and any other number means
						// uncollected. A missing data or post object throws JSONException and
						// leaves the icon unchanged.
						if(jsonResult.getJSONObject("data").getJSONObject("post").getInt("status") == 1){
							isCollected = true;
							ivTitleCollect.setImageResource(R.drawable.ic_collect_already);
						} else {
							isCollected = false;
							ivTitleCollect.setImageResource(R.drawable.ic_collect);
						}
						collectResult = Activity.RESULT_OK;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored, so the icon keeps the state that bindData set.
			@Override
			public void onError(VolleyError error) {

			}
		});

	}


	@Override
	public void finish() {
		// The result is set only when the article ends uncollected. For example, uncollecting from
		// the collection list returns RESULT_OK with "getPosition" equal to newsId.
		if(!isCollected){
			Intent intent = new Intent();
			intent.putExtra("getPosition", newsId);
			setResult(collectResult, intent);
		}
		super.finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.iv_title_collect:
			// Requests the opposite of the current state.
			collectNews(!isCollected);
			break;
		case R.id.lay_share_circle:
			// Each share branch closes the dialog before calling its platform.
			mShareDialog.dismiss();
			share2WechatCircle();
			break;
		case R.id.lay_share_weibo:
			mShareDialog.dismiss();
			share2Weibo();
			break;
		case R.id.lay_share_weixin:
			mShareDialog.dismiss();
			share2Wechat();
			break;
		case R.id.iv_title_share:
			mShareDialog.show();
			break;
		case R.id.lay_share_cancel:
			mShareDialog.dismiss();
			break;
		case R.id.lay_title_back:
			finish();
			break;
		case R.id.lay_empty_page:
			// Retries only with a connection, and otherwise shows a toast and stays on the empty
			// page.
			if (NetWorkUtils.isNetworkConnected(mActivity)) {
				lyWebView.setVisibility(View.VISIBLE);
				lyEmptyView.setVisibility(View.GONE);
				bindData();
			} else {
				ToastUtils.show(R.string.lsq_network_connection_interruption);
			}
			break;
		case R.id.tv_news_detail_buy:
			Intent intent= new Intent();
			intent.setAction("android.intent.action.VIEW");
			// buyUrl is non-empty whenever this button can be tapped, because bindData hides it
			// otherwise.
			Uri uri   =   Uri.parse(buyUrl);
			intent.setData(uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// The share callbacks only log the outcome, and nothing on screen changes.
		Log.e("---取消分享---", ""+platform);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		Log.e("---分享完成---", ""+platform);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		Log.e("---分享错误---", platform+" wrong" + throwable.getMessage());
	}

	@Override
	public void onBackPressed() {
		// Steps back through the web history before leaving, and finish still sets the result.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
