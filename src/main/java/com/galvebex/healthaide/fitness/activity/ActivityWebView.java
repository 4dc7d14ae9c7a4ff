/*
 * Hosts a web page in a WebView and lets that page drive native features by calling JavaScript
 * alert(). onJsAlert forwards alert text from pages on the same host as the start URL to mHandler.
 * handleAlert parses that text as JSON and dispatches it by type: opening other screens, dialing,
 * location, image upload, sharing, payment or club sign-up. Results go back to the page by loading
 * "javascript:fn(arg)" URLs. onCreate must run initVariable, initView, initListener and bindData
 * in that order, because each step uses fields the earlier ones set. Share state (isAlertShare,
 * hasAlertShare, the mAlertShare fields) is shared by alert handling, the share dialog and the
 * three share methods.
 */
package com.galvebex.healthaide.fitness.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.model.ItemDiscovery;
import com.galvebex.healthaide.behave.model.ItemSpecialBarList;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.club.activity.ActivityClubActivities;
import com.galvebex.healthaide.club.activity.ActivityClubDynamic;
import com.galvebex.healthaide.club.activity.ActivityCourseTable;
import com.galvebex.healthaide.club.activity.ActivityFitnessCoach;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ShareTools;
import com.galvebex.healthaide.common.util.TaskUploadImages;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.TuSDKUtils;
import com.galvebex.healthaide.common.util.UserCacheUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemWebAlertBase;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsDetail;
import com.galvebex.healthaide.mine.activity.ActivityFitnessDiary;
import com.galvebex.healthaide.mine.activity.ActivityMyPlan;
import com.galvebex.healthaide.mine.activity.ActivityProfile;
import com.galvebex.healthaide.mine.activity.ActivityQRCodeScan;
import com.galvebex.healthaide.mine.model.ItemLocation;
import com.galvebex.healthaide.mine.util.SendLocationToServerUtils;
import com.galvebex.healthaide.widget.x5webview.X5WebView;
import com.pingplusplus.android.Pingpp;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWebView extends BaseActivity implements View.OnClickListener,
		PlatformActionListener, DialogInterface.OnDismissListener {
	private static final String INTENT_IMAGE = "INTENT_IMAGE";
	/**
	 * Intent extra keys filled by the redirect helpers below and read back in initVariable;
	 * INTENT_JS_METHOD_NAME is also read from the scan screen's result intent.
	 */
	public static final String INTENT_URL = "INTENT_URL";
	public static final String INTENT_JS_METHOD_NAME = "INTENT_JS_METHOD_NAME";
	/**
	 * Request codes told apart in onActivityResult; the file chooser uses request code 0 and
	 * payment uses the payment library's own code.
	 */
	private static final int REQUEST_CODE_GET_QR_CODE = 2002;
	private static final int REQUEST_CODE_CHECK = 2001;

	private static final String INTENT_TITLE = "INTENT_TITLE";

	private static final String INTENT_PLAN_TYPE = "INTENT_PLAN_TYPE";
	private static final String INTENT_PLAN_ID = "INTENT_PLAN_ID";
	private static final String INTENT_PLAN_ADDED = "INTENT_PLAN_ADDED";
	private static final String INTENT_COACH_USER_ID = "INTENT_COACH_USER_ID";

	/**
	 * Preference key for the add-plan reminder; a missing value reads as true, and the "no more"
	 * button stores false for good.
	 */
	private static final String SP_SHOW_REMIND_DIALOG = "SP_SHOW_REMIND_DIALOG";

	private String mUrl;
	/**
	 * True from a page's share request until the next share call or dialog dismissal; while set,
	 * the share methods use the mAlertShare values.
	 */
	private boolean isAlertShare;
	/**
	 * Cleared at every page start and finish, set only by an "is_share_true" alert; while set, and
	 * isAlertShare is false, sharing asks the page to run its own get_Share_ function instead of
	 * sharing mTitle and mUrl.
	 */
	private boolean hasAlertShare = false;
	private String mAlertShareImage;
	private String mAlertShareUrl;
	private String mAlertShareContent;
	private String mAlertShareTitle;
	/**
	 * JavaScript function named by the last getPayBar alert; onActivityResult calls it with the
	 * payment result code.
	 */
	private String mJSResultMethodName;

	/**
	 * Created with the activity, so handleAlert runs on that thread's looper, after onJsAlert has
	 * already confirmed the alert and returned.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_HANDLE_ALERT) {
				handleAlert((String) msg.obj);
			}
		};
	};
	private static final int MSG_HANDLE_ALERT = 1001;
	private LinearLayout layAddPlan;
	private LinearLayout layShare;
	private TextView tvTitle;
	private ProgressBar mProgressBar;
	private X5WebView mWebView;
	private LinearLayout layBack;
	private View layCoachEdit;

	/**
	 * mPlanId 0 means the page is not a plan; isPlanAdded and mPlanType only matter when it is
	 * nonzero.
	 */
	private int mPlanId;
	private int mPlanType;
	private boolean isPlanAdded;
	private Activity mActivity;
	private Dialog dialogWait;
	private Dialog dialogRemind;

	private String mTitle;
	private String mImageUrl;

	private SinaWeibo.ShareParams mParamsWeibo;
	private Wechat.ShareParams mParamsWeixin;
	private WechatMoments.ShareParams mParamsCircle;
	private Platform mPlatformWeibo;
	private Platform mPlatformWeixin;
	private Platform mPlatformCircle;
	private Dialog mShareDialog;
	private RequestQueue mQueue;
	/**
	 * 0 unless opened through redirectToActivityCoach; compared with the stored "userid" to decide
	 * whether the edit button shows.
	 */
	private int mCoachUserId;
	private View lyEmptyView;
	/**
	 * The page's pending file-chooser callback, held from openFileChooser until onActivityResult
	 * with request code 0 answers it.
	 */
	private ValueCallback<Uri> mUploadFile;

	public static void redirectToActivity(Context context, String url,
			String title, String imageUrl) {
		Intent intent = new Intent(context, ActivityWebView.class);
		if (url != null && url.length() > 0
				&& !url.toLowerCase().startsWith("http")) {
			url = "http://" + url;
		}
		intent.putExtra(INTENT_URL, url);
		intent.putExtra(INTENT_TITLE, title);
		intent.putExtra(INTENT_IMAGE, imageUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Same as the four-argument form but with no share image, so default shares carry a null
	 * image.
	 */
	public static void redirectToActivity(Context context, String url,
			String title) {
		redirectToActivity(context, url, title, null);
	}

	/**
	 * A null planType is stored as 0. Passing isAdded false with a nonzero planId makes
	 * checkIsPlanPage show the add button and possibly the reminder dialog.
	 */
	public static void redirectToActivityPlan(Context context, String url,
			String title, int planId, Integer planType, boolean isAdded) {
		Intent intent = new Intent(context, ActivityWebView.class);
		if (url != null && url.length() > 0
				&& !url.toLowerCase().startsWith("http")) {
			url = "http://" + url;
		}
		intent.putExtra(INTENT_URL, url);
		intent.putExtra(INTENT_TITLE, title);
		intent.putExtra(INTENT_PLAN_ID, planId);
		intent.putExtra(INTENT_PLAN_TYPE, planType == null ? 0 : planType);
		intent.putExtra(INTENT_PLAN_ADDED, isAdded);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The title is fixed, and userId goes through UserCacheUtils.formatUserId and then
	 * Integer.parseInt, which throws NumberFormatException if the formatted value is not a decimal
	 * int.
	 */
	public static void redirectToActivityCoach(Context context, String url,
			String userId) {
		Intent intent = new Intent(context, ActivityWebView.class);
		if (url != null && url.length() > 0
				&& !url.toLowerCase().startsWith("http")) {
			url = "http://" + url;
		}
		intent.putExtra(INTENT_URL, url);
		intent.putExtra(INTENT_TITLE, "教练主页");
		intent.putExtra(INTENT_COACH_USER_ID, Integer.parseInt(UserCacheUtils.formatUserId(userId)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	
	
	/**
	 * The file-chooser case is handled first and returns early. After that, only RESULT_OK results
	 * are dispatched by request code; any other result only dismisses the wait dialog that payment
	 * shows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && mUploadFile != null) {
			// A cancelled or empty pick still answers the callback, with null, so the page's
			// chooser completes; clearing the field makes sure the callback is answered once.
			mUploadFile.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
			mUploadFile = null;
			return;
		}
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == REQUEST_CODE_CHECK){
				// Reloads so the page shows the check-in that ActivityCheck just recorded.
				mWebView.reload();
			}
			else if(requestCode == REQUEST_CODE_GET_QR_CODE){
				String code = data.getStringExtra(ActivityQRCodeScan.INTENT_QR_CODE_RESULT);
				// The function name comes back on the scan result; the scan screen was started
				// with resultJs, or with "" when the page did not ask for a result.
				String name = data.getStringExtra(INTENT_JS_METHOD_NAME);
				if(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)){
					// 扫描结果作为转义后的字符串字面量传给网页
					mWebView.loadUrl("javascript:" + name + "(" + JSONObject.quote(code) + ")");
				}
			}
			else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
				// Result strings map to codes as success 1, fail or invalid -1, cancel 0; any
				// other string leaves 0. The code is sent quoted, e.g. fn('1').
				dialogWait.dismiss();
				String result = data.getExtras().getString("pay_result");
				int code = 0;

				switch (result) {
				case "success":
					code = 1;
					ToastUtils.show("支付成功");
					break;
				case "fail":
				case "invalid":
					code = -1;
					ToastUtils.show("支付失败");
					break;
				case "cancel":
					code = 0;
					ToastUtils.show("取消付款");
					break;
				}

				// Nothing is sent when the paying page gave no result function.
				if (!TextUtils.isEmpty(mJSResultMethodName)) {
					mWebView.loadUrl("javascript:" + mJSResultMethodName + "('" + code
					+ "')");
				}
			}
		}
		else{
			dialogWait.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	/**
	 * Stopping the Volley queue keeps queued plan, club and upload requests from being dispatched
	 * after the screen is gone.
	 */
	@Override
	public void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void initVariable() {
		mActivity = this;
		mQueue = Volley.newRequestQueue(mActivity);
		mTitle = getIntent().getStringExtra(INTENT_TITLE);
		mImageUrl = getIntent().getStringExtra(INTENT_IMAGE);
		mUrl = getIntent().getStringExtra(INTENT_URL);
		mPlanId = getIntent().getIntExtra(INTENT_PLAN_ID, 0);
		mPlanType = getIntent().getIntExtra(INTENT_PLAN_TYPE, 0);
		// Defaults to true, so the add button stays hidden unless a caller states that the plan is
		// not added.
		isPlanAdded = getIntent().getBooleanExtra(INTENT_PLAN_ADDED, true);
		mCoachUserId = getIntent().getIntExtra(INTENT_COACH_USER_ID, 0);
	}

	private void initView() {
		lyEmptyView = findViewById(R.id.ly_empty_page);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_webview);
		mWebView = (X5WebView) findViewById(R.id.webview);
		layBack = (LinearLayout) findViewById(R.id.lay_plan_back);
		tvTitle = (TextView) findViewById(R.id.tv_plan_title);
		layShare = (LinearLayout) findViewById(R.id.lay_plan_share);
		layAddPlan = (LinearLayout) findViewById(R.id.lay_plan_add);
		layCoachEdit = findViewById(R.id.lay_title_coach_edit);
		// One wait dialog is shared by payment, image upload and plan subscription; each path
		// dismisses it on its own outcome.
		dialogWait = DialogUtils.createWaitProgressDialog(this, null);
		// The share dialog and platforms are set up before the WebView, since page alerts can open
		// the dialog as soon as the page loads.
		initShareDialog();
		initWebView();
	}

	private void initListener() {
		layBack.setOnClickListener(this);
		layShare.setOnClickListener(this);
		layAddPlan.setOnClickListener(this);
		layCoachEdit.setOnClickListener(this);
		lyEmptyView.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.setWebViewClient(new WebViewClient() {
			// Returning false makes every link load inside this WebView, so the host check in
			// onJsAlert compares against pages reached this way.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在当前WebView中打开，不经过手机的默认浏览器
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Share support is per page, so the flag is reset before each new page can report
				// it again.
				hasAlertShare = false;
				Log.e("WebView start loading", url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After each load, the page's plan.getSpeed() and is_share() functions are called.
				// A page that answers is_share() with an "is_share_true" alert makes handleAlert
				// set hasAlertShare.
				view.loadUrl("javascript:plan.getSpeed()");
				view.loadUrl("javascript:is_share()");
				hasAlertShare = false;
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
										String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the WebView is replaced by the empty-page view; tapping that
				// view retries through onClick when the network is up.
				mWebView.setVisibility(View.GONE);
				lyEmptyView.setVisibility(View.VISIBLE);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page's own title is used only when the text is still empty, i.e. the caller
				// passed no title.
				if (tvTitle.getText().toString().isEmpty())
					tvTitle.setText(title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar shows while progress is below 100 and hides at 100; visibility is left
				// alone while the WebView has no URL.
				mProgressBar.setProgress(newProgress);
				if (!TextUtils.isEmpty(view.getUrl())) {
					if (mProgressBar != null && newProgress != 100) {
						mProgressBar.setVisibility(View.VISIBLE);
					} else if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView webView, String url, String message,
									 JsResult jsResult) {
				// Confirming right away lets the page's script continue. Returning true below
				// means no alert dialog of the WebView's own appears.
				jsResult.confirm();
				Log.i("js alert message", message);
				// Only pages of the site the screen opened drive the app, not pages of other sites reached by links
				if (mUrl == null || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
					return true;
				}
				// Handling is posted rather than run here, so the JsResult is settled before any
				// dialog or navigation starts.
				Message msg = Message.obtain();
				msg.what = MSG_HANDLE_ALERT;
				msg.obj = message;
				mHandler.sendMessage(msg);
				return true;
			}

			/**
			 * 网页选择文件时打开系统的文件选择器
			 */
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile,
										String acceptType, String captureType) {
				// Any MIME type is offered. Request code 0 ties the picker's result to the
				// mUploadFile branch in onActivityResult.
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				mUploadFile = uploadFile;
				startActivityForResult(Intent.createChooser(i, "choose files"), 0);
			}
		});
	}

	/**
	 * Also called by the empty-page retry, which reloads mUrl and reapplies the title, buttons and
	 * reminder check.
	 */
	private void bindData() {
		mWebView.loadNewUrl(mUrl);
		checkIsPlanPage();
	}

	private void checkIsPlanPage() {
		tvTitle.setText(mTitle);
		// The add button shows only for a plan page whose plan is not yet added.
		if (mPlanId == 0 || isPlanAdded) {
			layAddPlan.setVisibility(View.GONE);
		} else {
			layAddPlan.setVisibility(View.VISIBLE);
		}

		if (mCoachUserId == SPUtils.getInstance().getInt("userid")) {
			layCoachEdit.setVisibility(View.VISIBLE);
		} else {
			layCoachEdit.setVisibility(View.GONE);
		}

		// The reminder is built once, on first need, and shown only where the add button is
		// visible and the preference is still enabled.
		if (getAddPlanRemindDialogIsEnable() && mPlanId != 0 && !isPlanAdded) {
			if (dialogRemind == null) {
				initAddPlanRemindDialog();
			}
			dialogRemind.show();
		}
	}

	/**
	 * Order of checks: the exact text "is_share_true"; JSON with both "clock" and "url" keys goes
	 * to check-in; otherwise ItemWebAlertBase decides. closePage 1 goes back a page or finishes,
	 * closePage 2 finishes, and anything else switches on type. Unknown types, unparsable text and
	 * any JSONException, including a key missing inside a case, show the raw text in an alert
	 * dialog.
	 */
	private void handleAlert(String alert) {
		if (alert.equals("is_share_true")){
			hasAlertShare = true;
		}else {
			try {
				JSONObject obj = new JSONObject(alert);

				// checkCount, planName and planCheckCount are also required; org.json getters
				// throw when a key is missing, which ends in showAlert.
				if (obj.has("clock") && obj.has("url")) {
					ActivityCheck.redirectToActivity(mActivity,
							obj.getString("clock"), obj.getString("url"),
							obj.getInt("checkCount"), obj.getString("planName"),
							obj.getInt("planCheckCount"), false, false, REQUEST_CODE_CHECK);
				} else {
					ItemWebAlertBase item = ItemWebAlertBase.parse(alert);
					if (item != null && !TextUtils.isEmpty(item.type)) {
						// closePage wins over type, so an alert carrying both only navigates.
						if(item.closePage == 1){
							if (mWebView.canGoBack()) {
								mWebView.goBack();
							} else {
								finish();
							}
						}
						else if(item.closePage == 2){
							finish();
						}
						else{
							switch (item.type) {
								case "pushNewWebview"://在当前WebView中加载新的网址
									String newLoadUrl = item.data.getString("url");
									if (newLoadUrl != null && newLoadUrl.length() > 0 && !newLoadUrl.toLowerCase().startsWith
											("http")) {
										newLoadUrl = "http://" + newLoadUrl;
									}
									mWebView.loadNewUrl(newLoadUrl);
									break;
								case "getScanResult":
								case "fitoneScan"://扫一扫
									// resultJs is forwarded only when needResult is 1; otherwise
									// "" makes onActivityResult skip the page callback.
									ActivityQRCodeScan.redirectToActivityForResult(mActivity, REQUEST_CODE_GET_QR_CODE, item.needResult == 1 ? item.resultJs : "");
									break;
								case "pushCall"://拨打电话
								case "pushCoachVcCall"://教练拨打电话
									String number = item.data.getString("phone");
									Intent callIntent;
									callIntent = new Intent();
									// ACTION_DIAL opens the dialer with the number filled in and
									// leaves placing the call to the user.
									callIntent.setAction(Intent.ACTION_DIAL);
									callIntent.setData(Uri.parse("tel:" + number));
									startActivity(callIntent);
									break;
								case "getNetworktype"://获取用户当前网络条件
									// The network type is passed inside single quotes as the
									// callback's only argument.
									mWebView.loadUrl("javascript:" + item.resultJs + "('" + NetWorkUtils.getNetWorkType(mActivity) + "')");
									break;
								case "getLocation":
									ItemLocation itemLocation = SendLocationToServerUtils.getInstance().getLocation();
									// The location's JSON text is passed inside single quotes to
									// the page callback.
									mWebView.loadUrl("javascript:" + item.resultJs + "('" + itemLocation.convertToJson() + "')");
									break;
								case "getLocalImage":
									getImage(item);
									break;
								case "setShareInvisible":
									// Only hides the button; any value other than 1 leaves it as
									// it is.
									if (item.data.getInt("hiddenShare") == 1) {
										layShare.setVisibility(View.GONE);
									}
									break;
								case "pushDiary"://查看个人运动日记
									ActivityFitnessDiary.redirectToActivity(mActivity, "" + SPUtils.getInstance().getInt("userid"));
									break;
								case "pushCoachVcDiary"://查看教练版个人运动日记
									// Reads userId from the raw alert's "data" object, whereas
									// pushDiary uses the logged-in user's stored id.
									ActivityFitnessDiary.redirectToActivity(mActivity, "" + obj.getJSONObject("data").getInt("userId"));
									break;
								case "pushPrivateTalk"://进入指定用户的单聊页面
								case "pushCoachVcChat"://教练进入和其他用户的聊天页面
									ActivityChat.redirectToActivitySingleChat(mActivity, "" + obj.getJSONObject("data").getInt("userId"));
									break;
								case "pushMap":
									openMap(item);
									break;
								case "pushCoachBook"://预约教练
								case "pushCoachVcBooking"://教练版预约教练
									ItemCoach coach = ItemCoach.parserAlertCoach(alert, mUrl);
									ActivityCoachOrder.redirectToActivity(mActivity, coach);
									break;
								case "pushMyplan":
									ActivityMyPlan.redirectToActivity(mActivity);
									break;
								case "pushNewsCategory"://进入资讯分类的详细页面
										ItemDiscovery itemDiscovery = new ItemDiscovery();
										itemDiscovery.title = item.data.getString("title");
										// hasSpecialBar 0 builds one bar from linkTo, a string
										// parsed as an int; 1 builds one bar per entry of
										// specialBarList; any other value opens the category with
										// no bars.
										if (item.data.getInt("hasSpecialBar") == 0) {
											ItemSpecialBarList itemSpecialBarList = new ItemSpecialBarList();
											itemSpecialBarList.id = Integer.parseInt(item.data.getString("linkTo"));
											itemSpecialBarList.title = item.data.getString("title");
											itemSpecialBarList.appearMode = item.data.getInt("appearMode");
											itemSpecialBarList.isText = item.data.getInt("isText");
											itemDiscovery.specialBarList.add(itemSpecialBarList);
										}else if (item.data.getInt("hasSpecialBar") == 1 && item.data.has("specialBarList") &&item.data.getJSONArray("specialBarList") != null) {
											JSONArray specialBarArray = item.data.getJSONArray("specialBarList");
											for (int j = 0; j < specialBarArray.length(); j++) {
												ItemSpecialBarList itemSpecialBarList = new ItemSpecialBarList();
												JSONObject specialBarObject = specialBarArray.getJSONObject(j);
												itemSpecialBarList.id = specialBarObject.getInt("id");
												itemSpecialBarList.title = specialBarObject.getString("title");
												itemSpecialBarList.appearMode = specialBarObject.getInt("appearMode");
												itemSpecialBarList.isText = specialBarObject.getInt("isText");
												itemDiscovery.specialBarList.add(itemSpecialBarList);
											}
										}
										ActivityNewsImageMode.redirectToActivity(mActivity, itemDiscovery);
									break;
								case "pushClubNews":
									ActivityClubDynamic.redirectToActivity(mActivity, "俱乐部动态");
									break;
								case "pushClubTimetable":
									Intent it = new Intent(mActivity, ActivityCourseTable.class);
									it.putExtra("title","课程表");
									startActivity(it);
									break;
								case "pushClubCoachList":
									ActivityFitnessCoach.redirectToActivity(mActivity, "教练");
									break;
								case "pushActivityList"://进入俱乐部活动的列表页面
									// A stored club id of 0 means no club; the toast is shown and
									// the case is left early.
									if (SPUtils.getInstance().getInt("user_club_id") == 0) {
										ToastUtils.show("没有加入俱乐部，无法进入俱乐部活动页面");
										break;
									}
									ActivityClubActivities.redirectHealthInvitationAcyivity(mActivity,"");
									break;
								case "pushClubCircle"://进入俱乐部的圈子聊天列表页面
									ActivityCircleTopicList.redirectToActivityFitnessCircle(mActivity, item.data.getString("tasteName"), false);
									break;
								case "pushInterestCircle"://进入兴趣爱好的圈子聊天列表页面
									ActivityCircleTopicList.redirectToActivityInterestCircle(mActivity, item.data.getString
											("tasteName"), item.data.getInt("tasteId"), false);
									break;
								case "pushShareBar"://分享弹出框
								case "pushWechatFriendShare":
								case "pushFriendCircleShare":
								case "pushWeiboShare":
									// All four share types store the alert's share data first;
									// handleAlertShare then picks the dialog or a single platform.
									handleAlertShare(item);
									break;


								case "storeGoods":
									ActivityMallGoodsDetail.redirectToActivity(mActivity, item.data.getInt("storeId"), item.data.getInt("goodsId"));
									break;
								case "clock"://跳转到打卡的页面
									// Reads its fields from the top-level alert, while pushClock
									// below reads the same fields from item.data.
									ActivityCheck.redirectToActivity(mActivity,
											obj.getString("clock"), obj.getString("url"),
											obj.getInt("checkCount"), obj.getString("planName"),
											obj.getInt("planCheckCount"), false, false, REQUEST_CODE_CHECK);
									break;
								case "pushClock"://跳转到打卡的页面
									ActivityCheck.redirectToActivity(mActivity,
											item.data.getString("clock"), item.data.getString("url"),
											item.data.getInt("checkCount"), item.data.getString("planName"),
											item.data.getInt("planCheckCount"), false, false, REQUEST_CODE_CHECK);
									break;
								case "getPayBar"://获取支付框的信息，可以进行支付
									handleAlertPay(item, obj);
									break;
								case "AuthCode_AuthClub"://俱乐部认证
									// Joins only when ForceReg is 1 or the user is in no club, so
									// a user already in a club is not moved without ForceReg.
									if (obj.getInt("ForceReg") == 1
											|| SPUtils.getInstance().getInt(
											"user_club_id") == 0) {
										authClub(obj.getString("AuthCode"),
												obj.getString("AuthClub"));
									}
									break;
								default:
									showAlert(alert);
									break;
							}
						}
					}else {
						showAlert(alert);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlert(alert);
			}
		}
	}
	
	private void showAlert(String message){
		DialogUtils.createAlertDialog(mActivity, message, null).show();
	}

	/**
	 * 处理网页调用的分享方法
	 * @param alert
	 * @throws JSONException
	 */
	private void handleAlertShare(ItemWebAlertBase alert) throws JSONException {
		isAlertShare = true;
		mAlertShareTitle = alert.data.getString("title");
		mAlertShareContent = alert.data.getString("content");
		mAlertShareImage = alert.data.getString("img_ioc");
		mAlertShareUrl = alert.data.getString("url");
		switch (alert.type) {
			case "pushShareBar"://弹出分享框
				mShareDialog.show();
				break;
			case "pushFriendCircleShare"://微信朋友圈
				share2WechatCircle();
				break;
			case "pushWechatFriendShare"://微信朋友
				share2Wechat();
				break;
			case "pushWeiboShare"://微博
				share2Weibo();
				break;
		}
	}


	/**
	 * 处理网页调用打开支付
	 * @param item
	 * @param obj
	 * @throws JSONException
	 */
	private void handleAlertPay(ItemWebAlertBase item, JSONObject obj) throws JSONException {
		// The wait dialog stays up until onActivityResult: it is dismissed for the payment result
		// and for any non-OK result. The "param" string is passed to the payment library
		// unchanged.
		dialogWait.show();
		mJSResultMethodName = item.resultJs;
		String data = obj.getString("param");
		Pingpp.createPayment(mActivity, data);
	}

	/**
	 * 处理网页调用打开地图
	 * @param alert
	 * @throws JSONException
	 */
	private void openMap(ItemWebAlertBase alert) throws JSONException {
		// The map app is used only when isBaiduMapAvilible is true and neither coordinate is
		// exactly 0.0; title and address are URL-encoded into its intent. In every other case
		// baiduMapLink is opened with ACTION_VIEW.
		String title = alert.data.getString("clubname");
		String address = alert.data.getString("locationdesc");
		double lat = alert.data.getDouble("latitude");
		double lng = alert.data.getDouble("longitude");
		String url = alert.data.getString("baiduMapLink");
		if (isBaiduMapAvilible() && (lat != 0.0 && lng != 0.0)) {
			try {
				// A URISyntaxException from parsing this intent string is only logged, and no map
				// opens.
				Intent mapIntent = Intent.getIntent("intent://map/marker?location=" + lat + "," + lng + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(address) + "&src=示例公司|健身助手#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				startActivity(mapIntent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			Intent mapIntent = new Intent();
			mapIntent.setAction(Intent.ACTION_VIEW);
			mapIntent.setData(Uri.parse(url));
			startActivity(mapIntent);
		}
	}

	/**
	 * 网页要求获取图片（拍照或相册），上传后把地址回传给网页
	 * @param item
	 * @throws JSONException
	 */
	private void getImage(ItemWebAlertBase item) throws JSONException {
		// sourceType "camera" offers only the camera; a missing or other value offers camera and
		// album. A captured image is uploaded under the "club/webjs/..." path template, and
		// OnAlertImageUploadListener passes the uploaded URL to the page's resultJs.
		String type = "";
		if (item.data.has("sourceType")) {
			type = item.data.getString("sourceType");
		}
		TuSDKUtils.GetPicListener listener = new TuSDKUtils.GetPicListener() {

			@Override
			public void onTuCameraCaptured(String path) {
				dialogWait.show();
				new TaskUploadImages(mQueue).startUpload(path, "club/webjs/{year}{mon}/{day}/{random}{.suffix}",
						new OnAlertImageUploadListener(item.resultJs));
			}

			@Override
			public void onComponentError() {
				dialogWait.dismiss();
				ToastUtils.show("获取图片失败");
			}
		};
		if ("camera".equals(type)) {
			TuSDKUtils.getPicUseCamera(mActivity, listener);
		} else {
			TuSDKUtils.getPicUseCameraAndAlbum(mActivity, listener);
		}
	}
	
	/**
	 * 是否安装百度地图
	 * @return
	 */
	private boolean isBaiduMapAvilible(){
		// Treats the map app as installed when its data directory exists.
		return new File("/data/data/com.baidu.BaiduMap").exists();
	}

	/**
	 * Posts the stored user name and the auth code. Only a response with cn 0 stores the new
	 * clubId, which later unlocks pushActivityList and blocks further AuthCode_AuthClub joins
	 * without ForceReg. Other codes and network errors are only logged.
	 */
	private void authClub(String clubCode, final String clubName) {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("realname",
				SPUtils.getInstance().getString("user_name", ""));
		params.put("authCode", clubCode);
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/join-club", params,
				new VolleyUtils.OnResponseListener() {

                    @Override
					public void onSuccess(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("cn") == 0) {
								int clubId = object.getJSONObject("data")
										.getInt("clubId");
								SPUtils.getInstance().putInt(
										"user_club_id", clubId);
								ToastUtils.show("认证" + clubName + "俱乐部成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

                    @Override
					public void onError(VolleyError error) {
						error.printStackTrace();
					}
				});
	}

	private void showAddPlanDialog() {
		Dialog dialog = DialogUtils
				.createConfirmDialogWithTitle(
						this,
						"添加计划",
						"确认要添加此计划？",
						new DialogUtils.OnDialogButtonClickListener() {

							@Override
							public void onConfirm() {
								addPlanToService();
							}

							@Override
							public void onCancel() {

							}
						});
		dialog.show();
	}

	/**
	 * cn 0 (added) and cn 2 (already added) both hide the add button, since no further add is
	 * possible; any other cn shows the server's message.
	 */
	protected void addPlanToService() {
		dialogWait.show();
		HashMap<String, String> pa = VolleyUtils.getBaseHttpParams();
		pa.put("type", "" + mPlanType);
		pa.put("planId", "" + mPlanId);
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "plans/subscribe", pa,
				new VolleyUtils.OnResponseListener() {

					@Override
					public void onSuccess(String response) {
						dialogWait.dismiss();
						JSONObject obj;
						try {
							obj = new JSONObject(response);
							if (obj.getInt("cn") == 0) {
								layAddPlan.setVisibility(View.GONE);
								ToastUtils.show("添加成功");
							} else if (obj.getInt("cn") == 2) {
								layAddPlan.setVisibility(View.GONE);
								ToastUtils.show("已经添加，请勿重复添加");
							} else {
								ToastUtils.show(obj.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						dialogWait.dismiss();
						ToastUtils.show("网络异常请重试");
					}
				});
	}

	private boolean getAddPlanRemindDialogIsEnable() {
		return SPUtils.getInstance().getBoolean(SP_SHOW_REMIND_DIALOG, true);
	}

	private void setAddPlanRemindDialogNotEnable() {
		SPUtils.getInstance().putBoolean(SP_SHOW_REMIND_DIALOG, false);
	}

	/**
	 * Clicks on both buttons go to onClick. The window sits at the top, full width, pushed down by
	 * title_height so it appears just under the title bar.
	 */
	private void initAddPlanRemindDialog() {
		View dialogView = View.inflate(this, R.layout.dialog_plan_detail_remind,
				null);
		dialogView.findViewById(R.id.tv_dialog_plan_detail_remind_no_more)
				.setOnClickListener(this);
		dialogView.findViewById(R.id.tv_dialog_plan_detail_remind_ok)
				.setOnClickListener(this);
		dialogRemind = new Dialog(this, R.style.CustomDialog);
		dialogRemind.setContentView(dialogView);
		Window dialogWindow = dialogRemind.getWindow();
		android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.y = (int) getResources().getDimension(R.dimen.title_height);;
		dialogWindow.setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_empty_page:
			// Retries only when a connection exists; otherwise the empty page stays.
			if(NetWorkUtils.isNetworkConnected(mActivity)){
				mWebView.setVisibility(View.VISIBLE);
				lyEmptyView.setVisibility(View.GONE);
				bindData();
			}
			else{
				ToastUtils.show(R.string.lsq_network_connection_interruption);
			}
			break;
		case R.id.lay_plan_back:
			finish();
			break;
		case R.id.lay_title_coach_edit:
			ActivityProfile.redirectToActivity(mActivity);
			break;
		case R.id.lay_plan_add:
			showAddPlanDialog();
			break;
		case R.id.lay_plan_share:
			mShareDialog.show();
			break;
		case R.id.tv_dialog_plan_detail_remind_no_more:
			setAddPlanRemindDialogNotEnable();
			dialogRemind.dismiss();
			break;
		case R.id.tv_dialog_plan_detail_remind_ok:
			dialogRemind.dismiss();
			break;
		case R.id.lay_share_weixin:
			// Sharing happens before dismiss because onDismiss clears isAlertShare; in the reverse
			// order a page-requested share would fall back to the page's own defaults.
			share2Wechat();
			mShareDialog.dismiss();
			break;
		case R.id.lay_share_circle:
			share2WechatCircle();
			mShareDialog.dismiss();
			break;
		case R.id.lay_share_weibo:
			share2Weibo();
			mShareDialog.dismiss();
			break;
		case R.id.lay_share_cancel:
			mShareDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化分享弹出框
	 */
	private void initShareDialog() {
		// The SDK is initialised before getPlatform is called. This activity receives both the
		// dialog's dismissal and each platform's share outcome.
		ShareSDK.initSDK(this, Constant.SHARE_SDK_APP_ID);
		mShareDialog = new Dialog(this, R.style.CustomDialog);
		ShareTools.initShareDialog(mShareDialog, this, getLayoutInflater(),
				this);
		mPlatformWeixin = ShareSDK.getPlatform(Wechat.NAME);
		mPlatformCircle = ShareSDK.getPlatform(WechatMoments.NAME);
		mPlatformWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		mShareDialog.setOnDismissListener(this);
		mPlatformWeixin.setPlatformActionListener(this);
		mPlatformCircle.setPlatformActionListener(this);
		mPlatformWeibo.setPlatformActionListener(this);
	}

	/**
	 * 分享到微信
	 */
	private void share2Wechat() {
		// Three sources in order: one-shot alert data; the page's own get_Share_wxhy() when it
		// reported share support; otherwise mTitle as content with mUrl and mImageUrl and a null
		// title.
		if(isAlertShare){
			mParamsWeixin = ShareTools.getShareParamsWeixin(mAlertShareTitle,mAlertShareContent,mAlertShareUrl,mAlertShareImage);
			isAlertShare = false;
			mPlatformWeixin.share(mParamsWeixin);
		}
		else if (hasAlertShare){
			mWebView.loadUrl("javascript:get_Share_wxhy()");
		}
		else{
			mParamsWeixin = ShareTools.getShareParamsWeixin(null,mTitle,mUrl,mImageUrl);
			mPlatformWeixin.share(mParamsWeixin);
		}
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void share2WechatCircle() {
		// Moments shares take title, url and image only, so alert content is not used here.
		if(isAlertShare){
			mParamsCircle = ShareTools.getShareParamsCircle(mAlertShareTitle,mAlertShareUrl,mAlertShareImage);
			isAlertShare = false;
			mPlatformCircle.share(mParamsCircle);
		}
		else if (hasAlertShare){
			mWebView.loadUrl("javascript:get_Share_pyq()");
		}
		else{
			mParamsCircle = ShareTools.getShareParamsCircle(mTitle,mUrl,mImageUrl);
			mPlatformCircle.share(mParamsCircle);
		}
	}

	/**
	 * 分享到微博
	 */
	private void share2Weibo() {
		// Weibo takes alert content in the first slot, but mTitle for the page's default share.
		if(isAlertShare){
			mParamsWeibo = ShareTools.getShareParamsWeibo(mAlertShareContent, mAlertShareUrl,
					mAlertShareImage);
			isAlertShare = false;
			mPlatformWeibo.share(mParamsWeibo);
		}
		else if (hasAlertShare){
			mWebView.loadUrl("javascript:get_Share_weibo()");
		}
		else{
			mParamsWeibo = ShareTools.getShareParamsWeibo(mTitle, mUrl,
					mImageUrl);
			mPlatformWeibo.share(mParamsWeibo);
		}
	}

	public void onCancel(Platform arg0, int arg1) {
	}

	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
	}

	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}

	/**
	 * 网页可以后退时返回上一页，否则关闭页面
	 */
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return;
		}
		finish();
	}

	@Override
	public void finish() {
		// Loads an empty URL through loadNewUrl before the activity finishes; the null check
		// covers a finish before initView has run.
		if(mWebView != null){
			mWebView.loadNewUrl("");
		}
		super.finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing the dialog without choosing a platform drops the page's pending share data,
		// so a later toolbar share uses the defaults.
		if (isAlertShare){
			isAlertShare = false;
		}
	}
	
	/**
	 * Reports one uploaded image back to the page. The single-success and failure callbacks
	 * dismiss the wait dialog that getImage showed; the rest do nothing.
	 */
	private class OnAlertImageUploadListener implements TaskUploadImages.OnUploadImagesListener {
		
		private String mJSMethodName;
		
		public OnAlertImageUploadListener(String jsMethodName){
			mJSMethodName = jsMethodName;
		}

		@Override
		public void onUploadStart() {
		}

		@Override
		public void onGetUpyunSecretSuccess(String upyunPolicy,
				String upyunSignature) {
		}

		@Override
		public void onGetUpyunSecretFail() {
			dialogWait.dismiss();
			ToastUtils.show("图片上传失败");
		}

		@Override
		public void onSingleSuccess(int size, int index, String url) {
			dialogWait.dismiss();
			// The uploaded URL is passed inside single quotes to the function the page named in
			// resultJs.
			mWebView.loadUrl("javascript:" + mJSMethodName + "('" + url  + "')");
		}

		@Override
		public void onSuccess(List<String> imageUrls) {
		}

		@Override
		public void onUploadImageError(String message) {
			dialogWait.dismiss();
			ToastUtils.show("图片上传失败");
		}

		@Override
		public void onCancelSuccess() {
		}
	}
}
