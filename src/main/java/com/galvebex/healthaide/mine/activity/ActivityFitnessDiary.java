/*
 * Shows a user's fitness diary as a paged list: the signed-in user's own diary, or another user's
 * when the intent extra names a different id. Full reloads from the diarys-list endpoint run on
 * create, on every resume and on pull-to-refresh, and pass through sendMsgDelay into the
 * main-thread handler. Load-more requests append later pages. For the own diary, the last response
 * is cached locally and shown first, a checkbox posts the lock setting, and a long press deletes
 * an entry. For other users, lock and delete are off and a message button opens a chat. A header
 * view at list position 0 holds the avatar, name and empty-state block, so list positions run one
 * ahead of mItems indexes.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.UserCacheUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;
import com.galvebex.healthaide.mine.adapter.AdapterFitnessDiary;
import com.galvebex.healthaide.mine.model.FitnessDiaryEntity;
import com.galvebex.healthaide.mine.model.ParserFitnessDiary;
import com.galvebex.healthaide.widget.FooterListView;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFitnessDiary extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener, FooterListView.OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Preference key for the own diary's open/closed switch, written on each checkbox change.
	 */
	public static final String SP_DIARY_OPEN = "sp_key_diary_open ";
	private static final String INTENT_USER_ID = "INTENT_USER_ID";

	private Activity mActivity;
	private RequestQueue mQueue;
	private SwipeRefreshLayout swipe;
	private FooterListView footerListViewDairy;
	private View layBack, layMessage, topView;
	private CheckBox cbLock;
	private View tvLock, layLock, layTitleBg;
	private ImageView ivAvatar,ivTopBg,ivEmptyDiary;
	private TextView tvName, tvEmptyInfo;
	private ImageView ivCoach;
	/**
	 * Id of the diary being viewed, parsed from the intent extra; 0 when the extra is empty.
	 */
	private int userId;
	/**
	 * Set to 0 after a normal load and to 2 when the server answers cn 2; the empty page uses it
	 * to pick the locked wording.
	 */
	private int mUserType;
	private int mCurrentUserId;
	private static final int MSG_DEFAULT_TIME = 1000;
	/**
	 * Page size for requests; half of it (10) is the threshold for assuming more pages exist.
	 */
	private static final int MSG_DEFAULT_LOAD_COUNT = 20;
	private static final int MSG_REFRESH_SUCCESS = 100;
	private static final int MSG_REFRESH_FAIL = 101;

	private static final int MSG_LOAD_MORE_DATA_SUCCESS = 103;
	private static final int MSG_LOAD_MORE_DATA_FAIL = 104;

	/**
	 * Every loaded entry in display order, shared by the network callbacks, the handler and
	 * delete, which indexes it by list position minus one.
	 */
	private List<FitnessDiaryEntity> mItems;
	private AdapterFitnessDiary mAdapter;
	/**
	 * Time of the last pull-to-refresh, read by sendMsgDelay to keep the spinner visible at least
	 * MSG_DEFAULT_TIME.
	 */
	private long mRefreshTime;
	
	/**
	 * 0 means the diary is open, 1 means locked, matching the value posted to set-setting.
	 */
	private int locked;
	
	
	/**
	 * Created on the main thread, so every case here touches views on that thread; network
	 * callbacks only post messages to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_REFRESH_SUCCESS:
				// msg.obj is the mItems reference captured when sendMsgDelay built the message.
				mItems = (List<FitnessDiaryEntity>) msg.obj;
				swipe.setRefreshing(false);
				mAdapter.notifySetChanged(mItems);
				if((mItems == null || mItems.size() == 0) && mUserType >= 0){
					refreshEmptyPage(mUserType);
				}
				// More than 10 rows, e.g. a full page of 20, leaves load-more on; 8 rows turns it
				// off.
				if (mItems != null && mItems.size() > MSG_DEFAULT_LOAD_COUNT/2) {
					footerListViewDairy.setHasMore(true);
				} else {
					footerListViewDairy.setHasMore(false);
				}

				break;
			case MSG_REFRESH_FAIL:
				swipe.setRefreshing(false);
				ToastUtils.show("数据加载失败，请重试");
				break;
				
				
			case MSG_LOAD_MORE_DATA_SUCCESS:
				List<FitnessDiaryEntity> page = (List<FitnessDiaryEntity>) msg.obj;
				mAdapter.notifyChangeMoreData(page);

				// msg.obj holds the new page alone, so this tests the size of the last
				// page, not the whole list.
				if (page != null && page.size() > MSG_DEFAULT_LOAD_COUNT/2) {
					footerListViewDairy.setHasMore(true);
				} else {
					footerListViewDairy.setHasMore(false);
				}
				break;
			case MSG_LOAD_MORE_DATA_FAIL:
				footerListViewDairy.setLoadError();
				break;
			}
		};
	};
	

	/**
	 * Refuses to start with an empty id, showing a toast instead. FLAG_ACTIVITY_NEW_TASK lets
	 * callers pass a non-Activity context.
	 */
	public static void redirectToActivity(final Context context, String userId) {
		Intent intent = new Intent(context, ActivityFitnessDiary.class);
		if (TextUtils.isEmpty(userId)) {
			ToastUtils.show("用户信息获取失败");
			return;
		}
		intent.putExtra(INTENT_USER_ID, userId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fitness_dairy);

		// Order matters: the ids from initVariable decide which controls initView shows, and
		// bindData needs the adapter and header in place.
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void onResume() {
		// Runs on each return to the screen, including right after onCreate, so the list is
		// reloaded every time it becomes visible.
		super.onResume();
		//刷新数据
		getDataFromService();
	};

	/************************
	 * 初始化变量
	 ************************/
	private void initVariable() {
		mActivity = this;
		mQueue = VolleySingleton.getInstance(this).getRequestQueue();
		mAdapter = new AdapterFitnessDiary(mActivity, mQueue);
		// Signed-in user's id; comparing it with userId decides own-diary behaviour everywhere
		// below.
		mCurrentUserId = SPUtils.getInstance().getInt("userid");
		
		String userIdTemp = getIntent().getStringExtra(INTENT_USER_ID);
		if (TextUtils.isEmpty(userIdTemp)) {
			userId = 0;
		} else if (userIdTemp.contains(".")) {
			userId = Integer.parseInt(userIdTemp.split("\\.")[0]);
		} else {
			userId = Integer.parseInt(userIdTemp);
		}
		
	}

	/************************
	 * 初始化组件
	 ************************/
	private void initView() {
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_dairy);
		footerListViewDairy = (FooterListView) findViewById(R.id.lv_fitness_dairy);
		layBack = findViewById(R.id.lay_fitness_dairy_back);
		cbLock = (CheckBox) findViewById(R.id.cb_fitness_dairy_lock);
		tvLock = findViewById(R.id.tv_fitness_dairy_lock);
		layMessage = findViewById(R.id.iv_fitness_dairy_message);
		layTitleBg = findViewById(R.id.lay_fitness_dairy_title_bg);
		// Own diary gets the lock switch; another user's diary gets the message button instead.
		if(mCurrentUserId == userId){
			tvLock.setVisibility(View.VISIBLE);
			cbLock.setVisibility(View.VISIBLE);
			layMessage.setVisibility(View.GONE);
		}else{
			tvLock.setVisibility(View.GONE);
			cbLock.setVisibility(View.GONE);
			layMessage.setVisibility(View.VISIBLE);
		}
		
		swipe.setColorSchemeResources(R.color.refresh);
		footerListViewDairy.initVariable(MSG_DEFAULT_LOAD_COUNT, 3, this,swipe);
		
		//初始化
		initTopView();
	}

	private void initListener() {
		layBack.setOnClickListener(this);
		layMessage.setOnClickListener(this);
		// 只有自己的日记有锁定开关：查看他人日记时，服务器返回的 locked 不能当作自己的设置再发回去
		if (mCurrentUserId == userId) cbLock.setOnCheckedChangeListener(this);
		footerListViewDairy.setOnScrollListener(this);
		footerListViewDairy.setOnItemLongClickListener(this);
		swipe.setOnRefreshListener(this);
	}

	private void initTopView() {
		topView = LayoutInflater.from(this).inflate(
				R.layout.view_fitness_dairy_top, null);
		ivAvatar = (RoundedImageView) topView
				.findViewById(R.id.tv_fitness_dairy_top_avatar);
		tvName = (TextView) topView
				.findViewById(R.id.tv_fitness_dairy_top_name);
		ivCoach = (ImageView) topView
				.findViewById(R.id.iv_fitness_dairy_top_coach);
		layLock = topView.findViewById(R.id.lay_fitness_dairy_top_locked);
		ivTopBg = (ImageView) topView.findViewById(R.id.iv_fitness_dairy_top_bg);
		tvEmptyInfo = (TextView) topView.findViewById(R.id.tv_empty);
		ivEmptyDiary = (ImageView) topView.findViewById(R.id.iv_empty_dairy);
		
		//动态设置topview的大小
		ViewGroup.LayoutParams topParams = ivTopBg.getLayoutParams();
		// Header background height is 52% of screen width, e.g. 1080 px wide gives 561 px.
		topParams.height = (int) (ScreenUtils.getScreenWidth(this)*0.52);

		// Adding the header before setAdapter in bindData is what makes it list position 0.
		footerListViewDairy.addHeaderView(topView);
	}

	/************************
	 * 初始化数据
	 ************************/
	private void bindData() {
		
		// Only the own diary is cached, so only it can show rows before the network answers.
		if(mCurrentUserId == userId){
			//获取缓存数据数据
			getDataFromCache(); 
		}
		footerListViewDairy.setAdapter(mAdapter);
		
		//获取网络数据
		getDataFromService();
		getUserDataFromService();
	}

	private void getUserDataFromService() {
		// Fills the header name and avatar; failures are printed or ignored and leave the header
		// blank.
		UserCacheUtils.getUser(mQueue, "" + userId,
				new VolleyUtils.OnResponseListener() {
					@Override
					public void onSuccess(String responseBody) {
						try {
							ItemUser user = ItemUser.parserUser(responseBody);
							VolleyUtils.loadImage(mQueue, user.avatar,
									ivAvatar, R.drawable.default_student);
							tvName.setText(user.name);
							
							// Role 1 shows the coach badge; any other role hides it.
							if(user.role == 1){
								ivCoach.setVisibility(View.VISIBLE);
							}else{
								ivCoach.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {}
				});
	}

	// 获取数据库数据
	private void getDataFromCache() {
		// Cache key is the list URL plus the signed-in user's id, the same key saveData and the
		// delete path use.
		DBCacheUtils.getData(Constant.ROOT_URL + "user/diarys/diarys-list" +mCurrentUserId, new
		 GetDbData() {
		
		 @Override
		 public void getData(String jsonResponse) {
			 if (!TextUtils.isEmpty(jsonResponse)) {
				 // UserType -1 keeps refreshEmptyPage from running, so an empty cache never shows
				 // the empty page.
				 parserData(jsonResponse,-1);
			 }
		 }
		 });
	}

	// 获取服务器数据
	private void getDataFromService() {
		
		HashMap<String, String> mapParams = VolleyUtils.getBaseHttpParams();
		// Without a userId parameter the server answers for the signed-in user.
		if(userId != mCurrentUserId){
			mapParams.put("userId", ""+userId);
		}
		mapParams.put("start", "0");
		mapParams.put("count", "20");
		VolleyUtils.post(mQueue, Constant.ROOT_URL
				+ "user/diarys/diarys-list", mapParams,
				new VolleyUtils.OnResponseListener() {

					@Override
					public void onSuccess(String response) {
						
						try {
							JSONObject object = new JSONObject(response);
							// cn 0 is success, cn 2 carries a message and marks the diary locked,
							// any other code is a failure.
							if(object.getInt("cn") == 0){
								JSONObject obj = object.getJSONObject("data");
								locked = obj.getInt("locked");
								if(locked == 0){
									// locked 0 means the diary is open, shown as checked. Changing
									// the checked state of the own diary fires onCheckedChanged, which stores
									// SP_DIARY_OPEN and posts the same flag back through
									// sendDiaryFlag.
									cbLock.setChecked(true);
								}else{
									cbLock.setChecked(false);
								}
								
								// Hides the empty-state block; the handler shows it again if the
								// new list is empty.
								layLock.setVisibility(View.GONE);
								mUserType = 0;
								mItems = ParserFitnessDiary
									.parserfitnessdiaryList(new JSONObject(
											response));
								// mItems is assigned before this call, so the message carries the
								// new list.
								sendMsgDelay(MSG_REFRESH_SUCCESS);
								
								if(userId == mCurrentUserId){
									DBCacheUtils.saveData(Constant.ROOT_URL+ "user/diarys/diarys-list"+mCurrentUserId, response);
								}
						} else if (object.getInt("cn") == 2) {
							ToastUtils.show(object.getString("message"));
							mUserType = 2;
							// The message carries whatever mItems held before; if that is empty,
							// the handler shows the locked empty page.
							sendMsgDelay(MSG_REFRESH_SUCCESS);
						} else {
							sendMsgDelay(MSG_REFRESH_FAIL);
						} } catch (JSONException e) {
							e.printStackTrace();
							// Parse errors skip the minimum-delay rule and report at once.
							mHandler.sendEmptyMessage(MSG_REFRESH_FAIL);
						}

					}

					@Override
					public void onError(VolleyError arg0) {
						sendMsgDelay(MSG_REFRESH_FAIL);
					}
				});
	}

	// 获取更多数据
	private void getMoreDataFromServer() {
		HashMap<String, String> mapParams = VolleyUtils.getBaseHttpParams();
		if(userId != mCurrentUserId){
			mapParams.put("userId", ""+userId);
		}
		// Offset is the number of rows already shown; after one full page, start is 20.
		mapParams.put("start", "" + mAdapter.getCount());
		mapParams.put("count", "20");
		VolleyUtils.post(mQueue, Constant.ROOT_URL
				+ "user/diarys/diarys-list", mapParams,
				new VolleyUtils.OnResponseListener() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("cn") == 0) {
								List<FitnessDiaryEntity> page = ParserFitnessDiary
										.parserfitnessdiaryList(new JSONObject(
												response));
								// Builds a fresh combined list so mItems stays aligned with what
								// the adapter shows and delete can index it.
								List<FitnessDiaryEntity> all = new ArrayList<FitnessDiaryEntity>();
								if (mItems != null) all.addAll(mItems);
								if (page != null) all.addAll(page);
								mItems = all;
								// Only the new page goes to the handler, which appends it through
								// notifyChangeMoreData.
								mHandler.obtainMessage(MSG_LOAD_MORE_DATA_SUCCESS, page).sendToTarget();
							} else {
								mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
						}
					}

					@Override
					public void onError(VolleyError arg0) {
						mHandler.sendEmptyMessage(MSG_LOAD_MORE_DATA_FAIL);
					}
				});
	}

	/**
	 * UserType below 0 suppresses the empty page; refreshes pass mUserType, the cache passes -1.
	 */
	protected void parserData(String jsonResponse, int UserType) {
		try {
			mItems = ParserFitnessDiary.parserfitnessdiaryList(new JSONObject(
					jsonResponse));
			mAdapter.notifySetChanged(mItems);
			if((mItems == null || mItems.size() == 0) && UserType >= 0){
				//没有数据时显示空页面
				refreshEmptyPage(UserType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Type 2 shows the locked text and image; any other type shows empty-diary text, worded for
	 * self or for others.
	 */
	private void refreshEmptyPage(int UserType){
		layLock.setVisibility(View.VISIBLE);
		if(UserType == 2){	//表示已经锁定
			tvEmptyInfo.setText("日记已锁定");
			ivEmptyDiary.setImageResource(R.drawable.dairy_img_lock);
		}else{
			if(mCurrentUserId == userId){
				tvEmptyInfo.setText("空空的~去首页打卡");
			}else{
				tvEmptyInfo.setText("这个日记是空的哦~");
			}
			ivEmptyDiary.setImageResource(R.drawable.ic_empty_dariy);
		}
	}
	
	
	// 延迟time发送消息
	private void sendMsgDelay(int msg) {
		long currentTime = System.currentTimeMillis();
		long Interval = currentTime - mRefreshTime;

		if (Interval > MSG_DEFAULT_TIME) {

			mHandler.sendMessage(mHandler.obtainMessage(msg, mItems));
		} else {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, mItems), MSG_DEFAULT_TIME - Interval);
		}
	}

	/************************
	 * 组件点击监听
	 ************************/
	@Override
	public void onClick(View v) {

		if (v == layMessage) {
			ActivityChat.redirectToActivitySingleChat(mActivity, Constant.CHAT_PREFIX+userId);
		} else if (v == layBack) {
			finish();
		}
	}

	/************************
	 * 其他监听
	 ************************/
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// Checked means open: stores true and sets locked to 0; unchecked stores false and sets
		// locked 1.
		if (isChecked) {// 开关状态利用 SPUtils 存下来
			SPUtils.getInstance().putBoolean(SP_DIARY_OPEN, true);
			locked = 0;
		} else {
			SPUtils.getInstance().putBoolean(SP_DIARY_OPEN, false);
			locked = 1;
		}
		
		sendDiaryFlag(locked);
	}
	
	//发送数据到服务器
	private void sendDiaryFlag(int flag){
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("locked", flag+"");
		// Success is ignored; on error only a toast appears, and the checkbox and stored
		// preference keep the new value.
		VolleyUtils.post(mQueue, Constant.ROOT_URL+"user/diarys/set-setting", params, new VolleyUtils.OnResponseListener() {
			
			@Override
			public void onSuccess(String response) {
			}
			
			@Override
			public void onError(VolleyError arg0) {
				ToastUtils.show(R.string.toast_network_error);
			}
		});
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Title fading is only recomputed while the top two rows are on screen.
		if (firstVisibleItem < 2) {
			changeTitleAlpha();
		}
	}

	//改变标题栏背景色是否显示
	private void changeTitleAlpha(){
		if (mAdapter != null && mAdapter.getSecondView() != null) {
			int[] location = new int[2];
			mAdapter.getSecondView().getLocationOnScreen(location);
			// Alpha is (D - y) / D, where D is the image_on_listview dimension and y the adapter's
			// second view's screen top. With D 200: y 50 gives 0.75, y -20 gives 1.1 clamped to 1,
			// y 300 is negative and clamps to 0.
			float alpha = (getResources().getDimension(R.dimen.image_on_listview)-location[1])/getResources().getDimension(R.dimen.image_on_listview);
			if(alpha < 0){
				alpha = 0;
			}else if(alpha > 1){
				alpha = 1;
			}
			layTitleBg.setAlpha(alpha);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header view, which has no diary entry.
		if(position == 0){
			return false;
		}
		if(userId != mCurrentUserId){//不允许删除其他人的日记本
			return false;
		}
		// Removes the header offset: position 3 maps to mItems index 2.
		final int realPosition = position - 1;
		DialogUtils.createConfirmDialogWithTitle(ActivityFitnessDiary.this, "删除日记", "确认删除此条日记?", new DialogUtils.OnDialogButtonClickListener() {
			
			@Override
			public void onConfirm() {
				deleteDiaryFromServer(realPosition);
				
			}

			@Override
			public void onCancel() {
				
			}
		}).show();
		
		// Returning false, even after showing the dialog, does not consume the long press.
		return false;
	}
	
	
	//删除服务器端
	private void deleteDiaryFromServer(final int realPosition){
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("userId", ""+SPUtils.getInstance().getCurrentUser().id);
		// Reads the entry when the request is built; the success callback removes by the same
		// index.
		params.put("id", ""+mItems.get(realPosition).id);
		
		VolleyUtils.post(mQueue, Constant.ROOT_URL+"user/diarys/remove-diary", params, new VolleyUtils.OnResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if(object.getInt("cn") == 0){
						mItems.remove(realPosition);
						// When the last entry is gone, the own cache is overwritten with an empty
						// response, which getDataFromCache skips, and the empty page is shown.
						if(mItems == null || mItems.size() ==0){//表示已经删除为空了，再缓存
							if(userId == mCurrentUserId){
								//如果是删除完全，再保存空数据到DB
								DBCacheUtils.saveData(Constant.ROOT_URL+ "user/diarys/diarys-list"+mCurrentUserId, "");
							}
							// Type 0 selects the plain empty wording rather than the locked one.
							refreshEmptyPage(0);
						}
						mAdapter.notifySetChanged(mItems);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(VolleyError arg0) {
				ToastUtils.show(R.string.toast_network_error);
			}
		});
	}

	@Override
	public void onLoadMore() {
		getMoreDataFromServer();
	}

	@Override
	public void onClickFooter(FooterListView.FooterStatus status) {
		// A click while already loading does nothing; otherwise the footer is put back into its
		// loading state.
		if(status != FooterListView.FooterStatus.LOADING){//可以点击
			footerListViewDairy.setFooterLoading();
		}
		
	}

	@Override
	public void onRefresh() {
		// Stamped before the request so sendMsgDelay can measure how long the refresh took.
		mRefreshTime = System.currentTimeMillis();
		getDataFromService();
	}

}
