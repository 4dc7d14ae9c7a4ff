/*
 * Drives the login screen: a startup animation fades the logo in and then the WeChat, QQ and Weibo
 * buttons. Tapping a button starts ShareSDK authorization. The SDK callbacks post their result to
 * mHandler, which sends the profile map as JSON to the server's third-party login endpoint. On a
 * success code the profile is stored, a home-configuration flag is fetched, and ActivityMain
 * opens. The privacy dialog appears until the user agrees, and a hidden tap sequence switches
 * between the two server roots in dev mode.
 */
package com.galvebex.healthaide.entance.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.mine.model.ItemProfile;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends BaseActivity implements View.OnClickListener,
		DialogInterface.OnDismissListener {
	/**
	 * Message codes for mHandler; each SDK or network callback maps its outcome to one of these so
	 * all UI work happens in handleMessage.
	 */
	private static final int MSG_LOGIN_FAIL = 210;
	private static final int MSG_LOGIN_SUCCESS = 220;
	private static final int MSG_SSO_FAIL = 200;
	private static final int MSG_SSO_CANCEL = 300;
	private static final int MSG_START_ANIMATOR = 1001;
	/**
	 * Tag on the login POST so onDismiss can cancel that request without touching others in the
	 * shared queue.
	 */
	private static final String VOLLEY_TAG_LOGIN = "login";
	private static final int MSG_QQ_SUCCESS = 102;
	private static final int MSG_WECHAT_SUCCESS = 101;
	private static final int MSG_WEIBO_SUCCESS = 103;
	private ImageView ivLogo;
	private View layButtons;
	private View layWechat;
	private View layQQ;
	private View layWeibo;
	private Activity mActivity;
	private Dialog dialogWait;
	/**
	 * Preference key under which getstatus stores the server's isEnabled value, or 0 when the
	 * server answers with code 4.
	 */
	public static final java.lang.String CHOOSE_STATUS_NEW_OR_OLD="choose_status_new_or_old";
	private int status;

	/**
	 * 隐私协议 Dialog
	 */
	private Dialog dialogPrivacy;

	private TextView tvSwitchServer;
	/**
	 * Consecutive taps on tvSwitchServer counted by switchServiceAddress; a gap of more than 2000
	 * ms restarts the count at 1.
	 */
	private int mSwitchServiceClickCount;
	private long mSwitchServiceClickLastTime;
	/**
	 * Seeded from preferences in initVariable and flipped on the tenth tap, so the label and the
	 * saved flag stay in step.
	 */
	private boolean mNowIsDevServer;
	private RequestQueue mQueue;

	/**
	 * The NEW_TASK flag lets a non-activity context start this screen. An activity context is
	 * finished; another context (the Application, from the forced logout) is left as it is.
	 */
	public static void redirectToActivity(Context activity) {
		Intent intent = new Intent(activity, ActivityLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		if (activity instanceof ActivityMain) {
			((ActivityMain) activity).finish();
		} else if (activity instanceof Activity) {
			((Activity) activity).finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVariable must run first: initView reads mNowIsDevServer, and bindData may use mQueue
		// and dialogWait.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	private void initVariable() {
		mActivity = this;

		// One queue shared with the rest of the app; requests here are cancelled by tag, not by
		// stopping the queue.
		mQueue = VolleySingleton.getInstance(ActivityLogin.this).getRequestQueue();
		ShareSDK.initSDK(mActivity);

		mNowIsDevServer = SPUtils.getInstance().getIsDevService();
	}

	private void initView() {
		ivLogo = (ImageView) findViewById(R.id.iv_login_logo);
		layButtons = findViewById(R.id.lay_login_buttons);
		layWechat = findViewById(R.id.lay_login_wechat);
		layQQ = findViewById(R.id.lay_login_qq);
		layWeibo = findViewById(R.id.lay_login_weibo);
		tvSwitchServer = (TextView) findViewById(R.id.tv_login_switch_service);
		if (mNowIsDevServer) {
			tvSwitchServer.setText("DEV SERVER");
		}

		// The wait dialog is built once and reused by every login path, which show it before
		// authorizing and dismiss it on each outcome.
		if (dialogWait == null) {
			dialogWait = DialogUtils.createWaitProgressDialog(this, this);
			dialogWait.setCanceledOnTouchOutside(false);
		}
	}

	private void initListener() {
		// In test mode no buttons are wired, so the only login is the automatic one that bindData
		// starts.
		if(!Constant.TEST_IN_MODE) {

			layWechat.setOnClickListener(this);
			layQQ.setOnClickListener(this);
			layWeibo.setOnClickListener(this);
			ivLogo.setOnClickListener(this);
			tvSwitchServer.setOnClickListener(this);
		}
	}

	private void bindData() {
		// The 400 ms delay lets the layout settle before the first animation frame changes the
		// logo's margin.
		mHandler.sendEmptyMessageDelayed(MSG_START_ANIMATOR, 400);

		if(Constant.TEST_IN_MODE){
			if(dialogWait != null){
				dialogWait.show();
			}
			// Sends a fixed Weibo profile string straight to the server, skipping SDK
			// authorization.
			loginToService("weibo", "{\"urank\":19,\"screen_name\":\"测试用户\",\"mbrank\":0,\"weihao\":\"100000001\",\"province\":\"51\",\"statuses_count\":104,\"following\":false,\"class\":1,\"follow_me\":false,\"verified_type\":-1,\"id\":1000000001,\"verified_reason_url\":\"\",\"cover_image_phone\":\"http://img.example/cover.jpg\",\"domain\":\"\",\"avatar_hd\":\"http://img.example/avatar_hd.jpg\",\"friends_count\":198,\"bi_followers_count\":30,\"location\":\"四川 成都\",\"verified_source\":\"\",\"name\":\"测试用户\",\"pagefriends_count\":0,\"verified_reason\":\"\",\"mbtype\":0,\"verified_source_url\":\"\",\"remark\":\"\",\"url\":\"\",\"city\":\"1\",\"gender\":\"m\",\"block_app\":0,\"ptype\":0,\"block_word\":0,\"star\":0,\"status\":{},\"verified\":false,\"allow_all_act_msg\":false,\"lang\":\"zh-cn\",\"idstr\":\"1000000001\",\"profile_url\":\"100000001\",\"credit_score\":80,\"avatar_large\":\"http://img.example/1000000001/180/1\",\"user_ability\":0,\"online_status\":0,\"geo_enabled\":true,\"followers_count\":66,\"profile_image_url\":\"http://img.example/1000000001/50/1\",\"description\":\"\",\"verified_trade\":\"\",\"created_at\":\"Sun Nov 04 12:19:47 +0800 2012\",\"favourites_count\":284,\"allow_all_comment\":true}\n");
		}

		// 第一次进入则弹出隐私 Dialog
		if(!SPUtils.getInstance().getBoolean("is_agree_provacy", false)) {
			dialogPrivacy = new Dialog(mActivity, R.style.CustomDialog);
			View view = View.inflate(mActivity, R.layout.dialog_privacy, null);
			view.findViewById(R.id.tv_agree).setOnClickListener(this);
			view.findViewById(R.id.tv_not_agree).setOnClickListener(this);
			view.findViewById(R.id.tv_agreement).setOnClickListener(this);
			view.findViewById(R.id.tv_privacy).setOnClickListener(this);
			dialogPrivacy.setContentView(view);
			dialogPrivacy.show();
		}
	}

	/**
	 * Changed before each run by startAnimator, so the first run uses 1500 ms, then 2500, then
	 * 3500, and then the cycle repeats.
	 */
	private int mAnimatorDuration = 3500;

	private void startAnimator() {
		ValueAnimator animator = new ValueAnimator();
		int dp32 = ScreenUtils.dip2px(mActivity, 32);
		int originMarginTop = ScreenUtils.dip2px(mActivity, 88);// Logo原始外边距
		int moveMargin = ScreenUtils.dip2px(mActivity, 220);// Logo的移动距离
		if (mAnimatorDuration == 1500) {
			mAnimatorDuration = 2500;
		} else if (mAnimatorDuration == 2500) {
			mAnimatorDuration = 3500;
		} else {
			mAnimatorDuration = 1500;
		}
		animator.setDuration(mAnimatorDuration);
		// The animated value runs from 0 to π/6, and sin(π/6) is 0.5, so getNewValue maps it onto
		// 0 to 1.
		animator.setFloatValues(0, (float) Math.PI / 6f);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				float newValue = getNewValue(value);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivLogo
						.getLayoutParams();
				// At newValue 0 the margin is 88dp + 220dp = 308dp, and at 1 it is 88dp, so the
				// logo rises as it fades in.
				params.topMargin = (int) (originMarginTop + (1 - newValue)
						* moveMargin);
				ivLogo.setLayoutParams(params);
				ivLogo.setAlpha(newValue);
				// The buttons stay hidden for the first half and then fade in twice as fast; for
				// example, newValue 0.75 gives alpha 0.5.
				if (newValue >= 0.5) {
					layButtons.setAlpha((newValue - 0.5f) * 2);
				} else {
					layButtons.setAlpha(0f);
				}
			}

			private float getNewValue(float value) {
				float newValue;
				newValue = (float) Math.sin(value) * 2f;
				return newValue;
			}
		});
		animator.start();
	}

	private void getSSOWechat() {
		if(dialogWait!=null){
			dialogWait.show();
		}
		Platform plat = ShareSDK.getPlatform(Wechat.NAME);
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> stringObjectHashMap) {
				// A null user map counts as failure, like onError, so the wait dialog is always
				// dismissed.
				if (stringObjectHashMap == null) {
					mHandler.sendEmptyMessage(MSG_SSO_FAIL);
				} else {
					Message msg = Message.obtain();
					msg.obj = stringObjectHashMap;
					msg.what = MSG_WECHAT_SUCCESS;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onCancel(Platform platform, int i) {
				mHandler.sendEmptyMessage(MSG_SSO_CANCEL);
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				mHandler.sendEmptyMessage(MSG_SSO_FAIL);
			}
		});
		// Authorization then the user-info request start on showUser, and the result arrives on
		// the listener set above.
		plat.SSOSetting(false); // true表示不使用SSO方式授权
		plat.showUser(null);
	}

	private void getSSOQQ() {
		if(dialogWait!=null){
			dialogWait.show();
		}
		Platform plat = ShareSDK.getPlatform(QQ.NAME);
		plat.SSOSetting(false); // true表示不使用SSO方式授权
		plat.showUser(null);
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> stringObjectHashMap) {
				if (stringObjectHashMap == null) {
					mHandler.sendEmptyMessage(MSG_SSO_FAIL);
				} else {
					String token = platform.getDb().getToken();
					// Puts the platform token into the user map under "uid" before the map is sent
					// to the server as the QQ login data.
					stringObjectHashMap.put("uid", token);
					Message msg = Message.obtain();
					msg.obj = stringObjectHashMap;
					msg.what = MSG_QQ_SUCCESS;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onCancel(Platform platform, int i) {
				mHandler.sendEmptyMessage(MSG_SSO_CANCEL);
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				mHandler.sendEmptyMessage(MSG_SSO_FAIL);
			}
		});
	}

	private void getSSOWeibo() {
		if(dialogWait!=null){
			dialogWait.show();
		}
		Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> stringObjectHashMap) {
				if (stringObjectHashMap == null) {
					mHandler.sendEmptyMessage(MSG_SSO_FAIL);
				} else {
					Message msg = Message.obtain();
					msg.obj = stringObjectHashMap;
					msg.what = MSG_WEIBO_SUCCESS;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onCancel(Platform platform, int i) {
				mHandler.sendEmptyMessage(MSG_SSO_CANCEL);
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				mHandler.sendEmptyMessage(MSG_SSO_FAIL);
			}
		});
		plat.SSOSetting(false); // true表示不使用SSO方式授权
		plat.showUser(null);
	}

	/**
	 * Flattens the SDK's user map into a JSON object string, the form the server expects in the
	 * "data" field.
	 */
	private void loginToService(String type, HashMap<String, String> data) {
		try {
			JSONObject json = new JSONObject();
			// mHandler casts the map to String values, but JSONObject.put takes any Object, so the
			// runtime values are added as they are.
			for (String key : data.keySet()) {
				json.put(key, data.get(key));
			}
			loginToService(type, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跟服务器做交互，通过第三方账号登录
	 *
	 * @param type
	 * @param data
	 */
	private void loginToService(String type, String data) {

		// Starts from the shared base parameters and adds the login type ("qq", "wechat" or
		// "weibo") and the profile JSON.
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		// type 为第三方登录的类型，如微信、微博、qq，
		// data为第三方登录返回的用户信息，为json数据格式
		params.put("type", type);
		params.put("data", data);
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "users/login-third",
				params, new VolleyUtils.OnResponseListener() {
					@Override
					public void onSuccess(String result) {
						parserDataFromServer(result);
						if (dialogWait != null) {
							dialogWait.dismiss();
						}
					}

					@Override
					public void onError(VolleyError error) {
						// Each later instanceof check replaces the message, so the last matching
						// error type decides the text; a null error logs an empty string.
						String message = "";
						if (error != null) {
							if (error instanceof TimeoutError) {
								message = "网络请求超时，请重试！";
							}
							if (error instanceof ServerError) {
								message = "服务器异常";
							}
							if (error instanceof NetworkError) {
								message = "请检查网络";
							}
							if (error instanceof ParseError) {
								message = "数据格式错误";
							}
						}
						BuglyLog.e("ZYN", message);
						// 检查网络是否正常（ping 会阻塞，在子线程里做）
						new Thread() {
							@Override
							public void run() {
								// Ping blocks, so it runs on its own thread; the outcome is posted
								// to Bugly as a caught exception so connectivity shows up in crash
								// reports.
								boolean pass = NetWorkUtils.pingHostnamePass("www.baidu.com");
								String pingResult = pass ? "百度能ping通" : "百度不能ping通";
								CrashReport.postCatchedException(new Exception(pingResult));
								pass = NetWorkUtils.pingHostnamePass("app.server.example");
							}
						}.start();

						// Sent right away, not after the ping, so the user sees the failure toast
						// and the dialog closes at once.
						mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);

					}
				}, VOLLEY_TAG_LOGIN);
	}

	/**
	 * 解析收到的服务器响应
	 *
	 * @param result
	 */
	private void parserDataFromServer(String result) {
		try {
			Log.e("ZYN", "------" + result);
			ItemResponseBase item = ItemResponseBase
					.parserBaseResponse(result);
			// Code 0 means success; any other code shows the server's message and then falls
			// through to the failure message below.
			if (item.cn == 0) {
				// isNew is true only when the field equals 1; the flag is kept in preferences for
				// later screens.
				boolean isNew = JsonParserBase.getInt(item.data, "isNew") == 1;
				SPUtils.getInstance().putBoolean("user_is_new", isNew);
				ItemProfile profile = ItemProfile.parserProfile(item.data);
				SPUtils.getInstance().saveCurrentUserCompleted(profile);
				// Profile is saved first, so the helper re-initialises with the new user.
				HealthAideApplication.getInstance().reInitEaseHelper();

				mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
				return;
			} else {
				ToastUtils.show(item.message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached on a non-zero code or any parse exception, so every failed response ends with
		// the failure toast.
		mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);

	}

	/**
	 * Created on the main thread with that thread's looper, so SDK callbacks from other threads
	 * are handed over here before any views or dialogs are touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SSO_FAIL:
				if (dialogWait != null) {
					dialogWait.dismiss();
				}
				ToastUtils.show("授权失败，请重试");
				break;
			case MSG_SSO_CANCEL:
				if (dialogWait != null) {
					dialogWait.dismiss();
				}
				ToastUtils.show("取消登录");
				break;
			case MSG_LOGIN_FAIL:
				if (dialogWait != null) {
					dialogWait.dismiss();
				}
				ToastUtils.show("数据获取失败，请重试");
				break;
			// Each success case forwards the profile map, tagged with its platform name, to
			// loginToService.
			case MSG_QQ_SUCCESS:
				loginToService("qq", (HashMap<String, String>) msg.obj);
				break;
			case MSG_WECHAT_SUCCESS:
				loginToService("wechat",
						(HashMap<String, String>) msg.obj);
				break;
			case MSG_WEIBO_SUCCESS:
				loginToService("weibo", (HashMap<String, String>) msg.obj);
				break;
			case MSG_START_ANIMATOR:
				startAnimator();
				break;
				// Login success is not final: getstatus must answer before ActivityMain opens.
				case MSG_LOGIN_SUCCESS:
					getstatus();
					break;
			default:
				break;
			}
		}
	};






	/**
	 * 功能：切换开发/生成ip
	 */
	private void switchServiceAddress() {
		// Outside dev mode the label still takes clicks but does nothing.
		if (!Constant.DEV_MODE) {
			return;
		}
		if (System.currentTimeMillis() > mSwitchServiceClickLastTime + 2000) {
			mSwitchServiceClickCount = 1;
		} else {
			mSwitchServiceClickCount++;
		}

		mSwitchServiceClickLastTime = System.currentTimeMillis();

		// Taps 5 to 9 show a countdown; for example, the 5th tap says 5 more taps are needed.
		if (mSwitchServiceClickCount >= 5) {
			String serverName =  mNowIsDevServer ? "正式" : "开发";
			// On the 10th tap the target flips, the count goes back to 0, and the new choice is
			// persisted and applied.
			if (mSwitchServiceClickCount == 10) {
				ToastUtils.show("已切换到" + serverName + "服务器,请登录");
				mNowIsDevServer = !mNowIsDevServer;
				mSwitchServiceClickCount = 0;
				if (mNowIsDevServer) {
					tvSwitchServer.setText("DEV SERVER");
				} else {
					tvSwitchServer.setText("");
				}
				SPUtils.getInstance().saveIsDevService(mNowIsDevServer);
				// ROOT_URL is reassigned so the next request in this process uses the new server
				// without a restart.
				Constant.ROOT_URL = Constant.getRootUrl();

			} else {
				ToastUtils.show("再点" + (10 - mSwitchServiceClickCount)
						+ "次，可以切换到" + serverName + "服务器");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_logo:
			mHandler.sendEmptyMessage(MSG_START_ANIMATOR);
			break;
		case R.id.lay_login_wechat:
			getSSOWechat();
			break;
		case R.id.lay_login_qq:
			getSSOQQ();
			break;
		case R.id.lay_login_weibo:
			getSSOWeibo();
			break;

		case R.id.tv_login_switch_service:
			switchServiceAddress();
			break;

		case R.id.tv_agree:// 隐私协议同意
			// Stored before dismissing, so the dialog does not appear again in bindData on later
			// launches.
			SPUtils.getInstance().putBoolean("is_agree_provacy", true);
			dialogPrivacy.dismiss();
			break;

		case R.id.tv_not_agree:// 隐私协议不同意

			// Declining ends the whole process, not just this screen, so no part of the app runs
			// without consent.
			System.exit(0);

			break;

		case R.id.tv_agreement:// 用户协议

			ActivityWeb.redirectToActivity(this, "https://app.server.example/assets/app/html/agreement.html", "用户协议");

			break;

		case R.id.tv_privacy:// 隐私政策

			ActivityWeb.redirectToActivity(this, "https://app.server.example/assets/app/html/privacy.html", "隐私政策");

			break;

		default:
			break;
		}
	}






	private void  getstatus(){
		// Posts with no body parameters and reads the response with the shared base-response
		// parser.
		VolleyUtils.post(mQueue, Constant.ROOT_URL+"posts/checkHomeConfiguarable",null,new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String result) {
				try {
					ItemResponseBase base = ItemResponseBase.parserBaseResponse(result);
					// Code 0 stores the server's isEnabled, code 4 stores 0, and any other code
					// leaves the saved value as it was; in all three cases the user then goes to
					// ActivityMain.
					if(base.cn==0){
						JSONObject data = base.data;
						status = data.getInt("isEnabled");
						SPUtils.getInstance().putInt(CHOOSE_STATUS_NEW_OR_OLD,status);
					}else if(base.cn==4){
						SPUtils.getInstance().putInt(CHOOSE_STATUS_NEW_OR_OLD,0);
					}
					ActivityMain.redirectToActivity(mActivity);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show("请求出错，请重新请求");
				}
			}

			@Override
			public void onError(VolleyError error) {
					// Only a toast: the user is already logged in but stays here and must log in
					// again to retry.
					ToastUtils.show("获取状态错误");
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels the pending login POST when a dialog that has this activity as its dismiss
		// listener closes, so a late response cannot act on it.
		mQueue.cancelAll(VOLLEY_TAG_LOGIN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the wait dialog before the activity goes away keeps its window from outliving
		// the activity.
		if (dialogWait != null) {
			dialogWait.dismiss();
		}
	}

}
