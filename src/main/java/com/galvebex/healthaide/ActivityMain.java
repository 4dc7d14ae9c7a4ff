package com.galvebex.healthaide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.behave.fragment.FragmentMainDiscovery;
import com.galvebex.healthaide.chat.controller.EaseUI;
import com.galvebex.healthaide.chat.model.ItemChatHistoryLiked;
import com.galvebex.healthaide.chat.model.ItemChatHistoryNotify;
import com.galvebex.healthaide.chat.ui.FragmentChatHistoryList;
import com.galvebex.healthaide.club.activity.ActivityJoinClub;
import com.galvebex.healthaide.club.fragment.FragmentMainCertifiedClub;
import com.galvebex.healthaide.club.fragment.FragmentMainClub;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.common.service.ServiceGetuiPush;
import com.galvebex.healthaide.common.service.ServiceGetuiPushIntentService;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.UserCacheUtils;
import com.galvebex.healthaide.common.util.VersionUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.util.VolleyUtils.OnResponseListener;
import com.galvebex.healthaide.entance.login.ActivityLogin;
import com.galvebex.healthaide.fitness.fragment.FragmentCheck;
import com.galvebex.healthaide.fitness.fragment.FragmentMainFitnessPage;
import com.galvebex.healthaide.fitness.model.ActivityConfig;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.galvebex.healthaide.fitness.service.ServicePostMessage.ItemPost;
import com.galvebex.healthaide.fitness.service.ServicePostMessage.OnPostListener;
import com.galvebex.healthaide.fitness.service.ServicePostMessage.PostMessageBinder;
import com.galvebex.healthaide.fitness.service.ServiceRemindsMessage;
import com.galvebex.healthaide.mine.activity.ActivityTagsChoose;
import com.galvebex.healthaide.mine.fragment.FragmentMainMine;
import com.galvebex.healthaide.newfitness.fragment.FragmentMainNewFitess;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.lasque.tusdk.core.TuSdk;

@SuppressLint("DefaultLocale")
public class ActivityMain extends FragmentActivity implements OnClickListener,
		OnPostListener {

	/**
	 * 1002为初始化Tusdk的msg
	 */
	private static final int MSG_INIT_TU_SDK = 1002;

	/**
	 * 1001为刷新未读取消息数通知
	 */
	private static final int MSG_REFRESH_UNREAD = 1001;

	public static final String SP_MAIN_CHECK_TO_CLUB = "sp_main_check_to_club";
	private static final int MSG_HX = 1003;

	private Activity mActivity;
	private Fragment[] mFragments;
	private FragmentManager mFragmentManager;
	private int mCurrentIndex;

	private long mBackClickTime;
	private View[] layTabs;
	private List<ItemChatHistoryNotify> mItemsNotify;

	private int mUserId;
	private TextView tvUnReadMsgCount;
	private Dialog mActivityDialog;

	private ActivityConfig activityConfig;
	private int mClubId = -1;
	private ServicePostMessage mServicePostMessage;
	private int status;

	public static void redirectToActivity(Context context) {
		Intent intent = new Intent(context, ActivityMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		((BaseActivity) context).finish();
	}

	private RequestQueue mQueue;

	private ItemChatHistoryLiked mItemLiked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActivitiesContainer.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);

		initVariable();
		initView();
		initListener();
		bindData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mUserId = SPUtils.getInstance().getInt("userid");
		status = SPUtils.getInstance().getInt("choose_status_new_or_old", 0);
		if (mUserId != 0) {
			getUserDataFromService();
			checkClubStatus();
			switchToFragment(mCurrentIndex);
			getLikedCountFromService();
			if (mServicePostMessage != null) {
				mServicePostMessage.setOnPostListener(this);
			}
			PushManager.getInstance().initialize(getApplicationContext(),
					ServiceGetuiPush.class);
			PushManager.getInstance().registerPushIntentService(
					getApplicationContext(), ServiceGetuiPushIntentService.class);
		} else {
			ActivityLogin.redirectToActivity(this);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		EaseUI.getInstance().popActivity(mActivity);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 解除绑定消息提交服务
		mActivity.unbindService(mConnection);
		ActivitiesContainer.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void initVariable() {
		mActivity = this;
		mFragments = new Fragment[7];
		mFragmentManager = getSupportFragmentManager();
		// Fragments restored after a re-creation take their slots by tag, so they are not added twice.
		for (int i = 0; i < mFragments.length; i++) {
			mFragments[i] = mFragmentManager.findFragmentByTag("main_tab_" + i);
		}
		mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
		mItemLiked = new ItemChatHistoryLiked();
		mItemsNotify = new ArrayList<>();
		status = SPUtils.getInstance().getInt("choose_status_new_or_old", 0);

		Intent intent = new Intent(mActivity, ServicePostMessage.class);
		mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		layTabs = new View[5];
		layTabs[0] = findViewById(R.id.lay_main_tab_fitness);
		layTabs[1] = findViewById(R.id.lay_main_tab_discovery);
		layTabs[2] = findViewById(R.id.lay_main_tab_club);
		layTabs[3] = findViewById(R.id.lay_main_tab_message);
		layTabs[4] = findViewById(R.id.lay_main_tab_mine);
		tvUnReadMsgCount = (TextView) findViewById(R.id.unread_msg_count);

	}

	private void initListener() {
		findViewById(R.id.lay_main_tab_fitness).setOnClickListener(this);
		findViewById(R.id.lay_main_tab_club).setOnClickListener(this);
		findViewById(R.id.lay_main_tab_discovery).setOnClickListener(this);
		findViewById(R.id.lay_main_tab_mine).setOnClickListener(this);
		findViewById(R.id.lay_main_tab_message).setOnClickListener(this);
	}

	private void bindData() {
		mHandler.sendEmptyMessageDelayed(MSG_INIT_TU_SDK, 1000);
		startRemind();
		VersionUtils.checkVersion(mActivity, false);
		checkIsShowTags();
		checkHasClub();
		checkIsNew();
		// 对个推的cid，进行上传服务器
		bindGeTuiCid();
	}

	private void startRemind() {
		ServiceRemindsMessage.startTimeService(mActivity);
	}

	private void checkHasClub() {
		boolean isNew = SPUtils.getInstance().getBoolean("user_is_new", false);
		if (!isNew) {
			SPUtils.getInstance().getInt("user_club_id");
		}
	}

	private void checkIsNew() {
		boolean isNew = SPUtils.getInstance().getBoolean(
				"user_is_new", false);
		if (isNew) {
			ActivityJoinClub.redirectToActivity(mActivity);
		}
		SPUtils.getInstance().putBoolean("user_is_new",
				false);
	}

	private void checkIsShowTags() {
		if (SPUtils.getInstance().getInt("sp_show_tags", 0) == 0) {
			String tags = SPUtils.getInstance().getString(
					"user_tags");
			if (TextUtils.isEmpty(tags)) {
				ActivityTagsChoose.redirectToActivity(mActivity);
				SPUtils.getInstance().putInt("sp_show_tags",
						SPUtils.getInstance().getInt("userid"));
			}
		}
	}

	/**
	 * 对个推的cid，进行上传服务器
	 */
	private void bindGeTuiCid() {
		String cid = SPUtils.getInstance().getString(
				"user_getui_cid");
		if (!TextUtils.isEmpty(cid)) {
			HashMap params = VolleyUtils.getBaseHttpParams();
			params.put("deviceToken", cid);
			VolleyUtils.post(mQueue, Constant.ROOT_URL
					+ "users/add-device-token", params, null);
		}
	}

	/**
	 * 判断环境--线上，测试
	 */
	@SuppressWarnings("deprecation")
	private void checkIsDevServer() {
		if (SPUtils.getInstance().getIsDevService()) {
			layTabs[2].setBackgroundResource(R.drawable.shape_main_tab_club_dev_server);
		} else {
			layTabs[2].setBackgroundResource(R.drawable.selector_main_tab_club_bg);
		}
	}

	public void switchToFragment(int index) {
		mCurrentIndex = index;
		switch (index) {
		case 0:
			Log.i("11111111111111", "=======mCurrentIndex======" + status);
			if (status == 0) {
				if (mFragments[0] == null) {
					mFragments[0] = new FragmentMainFitnessPage();
					mFragmentManager.beginTransaction().add(R.id.lay_main, mFragments[0], "main_tab_0")
							.commitAllowingStateLoss();
				}
				changeEffect(0);
			} else {
				switchToFragment(6);
			}
			break;
		case 1:
			if (mFragments[1] == null) {
				mFragments[1] = new FragmentMainDiscovery();
				mFragmentManager.beginTransaction().add(R.id.lay_main, mFragments[1], "main_tab_1")
						.commitAllowingStateLoss();
			}
			changeEffect(1);
			break;
		case 2:
			if (mFragments[2] == null) {
				mFragments[2] = new FragmentMainCertifiedClub();
				mFragmentManager.beginTransaction().add(R.id.lay_main, mFragments[2], "main_tab_2")
						.commitAllowingStateLoss();
			} else {
				if (((FragmentMainCertifiedClub) mFragments[2]).isResumed()) {
					((FragmentMainCertifiedClub) mFragments[2]).loadCertifiedClubFragmentData();
				}
			}
			changeEffect(2);
			break;
		case 3:
			if (mFragments[3] == null) {
				mFragments[3] = new FragmentChatHistoryList();
				mFragmentManager.beginTransaction().add(R.id.lay_main, mFragments[3], "main_tab_3")
						.commitAllowingStateLoss();
			} else {
				((FragmentChatHistoryList) mFragments[3]).bindData();
			}
			changeEffect(3);
			break;
		case 4:
			if (mFragments[4] == null) {
				mFragments[4] = new FragmentMainMine();
				mFragmentManager.beginTransaction().add(R.id.lay_main, mFragments[4], "main_tab_4")
						.commitAllowingStateLoss();
			}
			changeEffect(4);
			break;
		case 5:
			if (mFragments[5] == null) {
				mFragments[5] = new FragmentMainClub();
				mFragmentManager.beginTransaction().add(R.id.lay_main, mFragments[5], "main_tab_5")
						.commitAllowingStateLoss();
			}
			changeEffect(2);
			break;
		case 6:
			if (mFragments[6] == null) {
				SPUtils.getInstance().putBoolean("new_main_fragment_push", true);
				mFragments[6] = new FragmentMainNewFitess();
				mFragmentManager.beginTransaction().add(R.id.lay_main, mFragments[6], "main_tab_6")
						.commitAllowingStateLoss();
			}
			changeEffect(0);
			break;
		default:
			break;
		}
		showFragment();
	}

	private void showFragment() {
		for (Fragment fragment : mFragments) {
			if (fragment != null) {
				mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
			}
		}
		mFragmentManager.beginTransaction().show(mFragments[mCurrentIndex])
				.commitAllowingStateLoss();
		checkIsRedirectToRecommendPage();
	}

	private void changeEffect(int index) {
		for (int i = 0; i < layTabs.length; i++) {
			if (i == index) {
				layTabs[i].setSelected(true);
			} else {
				layTabs[i].setSelected(false);
			}
		}
	}

	public void checkClubStatus() {
		int clubId = SPUtils.getInstance().getInt("user_club_id");
		if (clubId == 0) {
			layTabs[2].setVisibility(View.GONE);
		} else {
			layTabs[2].setVisibility(View.VISIBLE);
		}
		if (clubId != mClubId) {
			if (mCurrentIndex == 2 && clubId == 0) {
				mCurrentIndex = 5;
			}
			if (mCurrentIndex == 5 && clubId != 0) {
				mCurrentIndex = 2;
			}
			mClubId = clubId;
			FragmentCheck.preloadCoverFromService(mActivity, mQueue);
		}
		/**
		 * 读取是否需要切换到俱乐部界面-- 此逻辑需要在上面一段代码的后面，使用SP保存是否需要切换
		 */
		int check = SPUtils.getInstance()
				.getInt(SP_MAIN_CHECK_TO_CLUB);
		if (check == 1) {
			mCurrentIndex = 2;
			SPUtils.getInstance().putInt(SP_MAIN_CHECK_TO_CLUB,
					0);
		}
		if (mCurrentIndex == 2
				&& SPUtils.getInstance().getInt("user_club_id") == 0) {
			mCurrentIndex = 5;
		}

		/**
		 * 是否需要切换是否到健身首页。
		 * */
		if (check == -1) {
			mCurrentIndex = 0;
			status = 0;
			SPUtils.getInstance().putInt(SP_MAIN_CHECK_TO_CLUB,
					0);
		}
		if (status == 0) {
			boolean showFitnessReacommendPage = SPUtils.getInstance().getBoolean(
					"main_fitness_to_recommend_page", false);
			if (showFitnessReacommendPage) {
				mCurrentIndex = 0;
			}
		}
	}

	private void getUserDataFromService() {
		String url = Constant.ROOT_URL + "users/load-profile";
		VolleyUtils.post(mQueue, url, null, new OnResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					ItemUser item = ItemUser.parserUser(response);
					if (item != null) {
						if (item.id != 0) {
							UserCacheUtils.cacheUser(item.id + "", response);
							SPUtils.getInstance().saveCurrentUser(item);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		});
	}

	/**
	 * 活动页界面
	 */
	private void getActivityConfig() {
		String url = Constant.ROOT_URL + "posts/activityConfig";
		VolleyUtils.post(mQueue, url, null, new OnResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					activityConfig = ActivityConfig.parserConfig(response);
					Date actictivityTime = DateUtils.dateStringToDate(
							activityConfig.activityShowTime, "yyyy-MM-dd");
					long dateDiff = DateUtils.daysFromToday(actictivityTime.getTime());
					if (dateDiff > 0) {
						return;
					}
					if (activityConfig.isShow && SPUtils.getInstance().getInt("ACTIVITYID") != activityConfig.activityId) {
						getActivityDialog().show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {

			}
		});
	}

	private Dialog getActivityDialog() {
		mActivityDialog = new Dialog(mActivity, R.style.ActivityDialog);
		View rootView = View.inflate(mActivity, R.layout.dialog_activity, null);
		((ImageView) rootView.findViewById(R.id.iv_activity)).setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.iv_close)).setOnClickListener(this);
		mActivityDialog.setContentView(rootView);
		return mActivityDialog;
	}

	/**
	 * 获取点赞数目
	 */
	public void getLikedCountFromService() {
		String url = Constant.ROOT_URL + "users/get-up-count";
		VolleyUtils.post(mQueue, url, null, new OnResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					ItemResponseBase item = ItemResponseBase
							.parserBaseResponse(response);
					if (item.cn == 0) {
						mItemLiked = ItemChatHistoryLiked
								.parserLikedItem(item.data);

						mItemsNotify = ItemChatHistoryNotify.parserList(item.data);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mItemLiked = new ItemChatHistoryLiked();
					mItemsNotify.clear();
				}
				mHandler.sendEmptyMessage(MSG_REFRESH_UNREAD);
			}

			@Override
			public void onError(VolleyError error) {
				mItemLiked = new ItemChatHistoryLiked();
				mItemsNotify.clear();
				mHandler.sendEmptyMessage(MSG_REFRESH_UNREAD);
			}
		});
	}

	public int getLikedAndNotifyMsgCountTotal() {
		int count = mItemLiked.likedUnreadCount;
		for (ItemChatHistoryNotify item : mItemsNotify) {
			count += item.unreadCount;
		}
		return count;
	}

	public ItemChatHistoryLiked getLikedItem() {
		return mItemLiked;
	}

	public List<ItemChatHistoryNotify> getNotifyList() {
		return mItemsNotify;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_main_tab_fitness:
			if (status == 0) {
				switchToFragment(0);
				refreshFragment(0);
			} else {
				switchToFragment(6);
			}
			break;
		case R.id.lay_main_tab_discovery:
			switchToFragment(1);
			break;
		case R.id.lay_main_tab_club:
			if (SPUtils.getInstance().getInt("user_club_id") == 0) {
				switchToFragment(5);
			} else {
				switchToFragment(2);
			}
			break;
		case R.id.lay_main_tab_message:
			switchToFragment(3);
			break;
		case R.id.lay_main_tab_mine:
			switchToFragment(4);
			break;
		case R.id.iv_activity:
			mActivityDialog.dismiss();
			ActivityWeb.redirectToActivity(mActivity, activityConfig.activityUrl, "年度报告");
			MobclickAgent.onEvent(mActivity, UMengClickCount.IndexActivityClick);
			SPUtils.getInstance().putInt("ACTIVITYID", activityConfig.activityId);
			break;
		case R.id.iv_close:
			mActivityDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 关联一些具体的主页页面 和 对应的service上传数据
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mServicePostMessage = ((PostMessageBinder) service).getService();
			mServicePostMessage.setOnPostListener(ActivityMain.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mServicePostMessage = null;
		}
	};

	// 提交完成后刷新对应主页页面的数据
	@Override
	public void onPostFinish(ItemPost item) {
		if (item.type == ServicePostMessage.TYPE_CHECK) {
			// 刷新健身主页
			if (mFragments[0] != null) {
				((FragmentMainFitnessPage) mFragments[0]).mMainFitness
						.getDataFromService();
			}
		}

		if (item.type == ServicePostMessage.TYPE_INTEREST_CIRCLE) {
			// 刷新俱乐部
			if (mFragments[5] != null) {
				((FragmentMainClub) mFragments[5]).refreshPublishData();
				return;
			}
		}

		if (item.type == ServicePostMessage.TYPE_CHECK) {
			// 刷新新版主页
			if (mFragments[6] != null) {
				((FragmentMainNewFitess) mFragments[6]).getDataFromServices();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - mBackClickTime > 2000) {
			mBackClickTime = System.currentTimeMillis();
			ToastUtils.show("再按一次返回键退出健身助手");
		} else {
			ToastUtils.cancel();
			finish();
		}
	}

	/**
	 * 刷新到健身主页等页面
	 */
	public void refreshFragment(int index) {
		if (mFragments[index == 0 && status != 0 ? 6 : index] == null) {
			return;
		}
		switch (index) {
		case 0:
			if (status == 0) {
				((FragmentMainFitnessPage) mFragments[0]).refreshPage();
			} else {
				((FragmentMainNewFitess) mFragments[6]).getDataFromServices();
			}
			break;
		case 4:
			((FragmentMainMine) mFragments[4]).updateUserInfoFromService();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否需要切换到健身首页的推荐教练课程页面
	 */
	public void checkIsRedirectToRecommendPage() {
		if (status == 0) {
			if (mCurrentIndex == 0 &&
					SPUtils.getInstance().getBoolean("main_fitness_to_recommend_page", false)) {
				if (mFragments[0] != null) {
					((FragmentMainFitnessPage) mFragments[0]).showMainFitnessRecommendPage();
				}
			}

			SPUtils.getInstance().putBoolean("main_fitness_to_recommend_page", false);
		}

	}

	public RequestQueue getRequestQueue() {
		return mQueue;
	}

	public Handler getHandler() {
		return mHandler;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_TU_SDK:
				try {
					TuSdk.init(getApplicationContext(),
							"YOUR_TUSDK_APP_KEY");
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessageDelayed(MSG_INIT_TU_SDK, 1000);
				}
				break;
			case MSG_REFRESH_UNREAD:
				int total = getLikedAndNotifyMsgCountTotal();
				if (total > 0) {
					tvUnReadMsgCount.setVisibility(View.VISIBLE);
					tvUnReadMsgCount.setText(String.format("%d", total));
				} else {
					tvUnReadMsgCount.setVisibility(View.GONE);
				}
				if (mFragments[3] != null) {
					((FragmentChatHistoryList) mFragments[3]).bindData();
				}
				break;
			default:
				break;
			}
		}

	};

}
