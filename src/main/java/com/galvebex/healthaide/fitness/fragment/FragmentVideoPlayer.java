/*
 * Plays one video inside a fragment with the ijkplayer VideoView and switches between a portrait
 * 16:9 layout with an inline controller and a landscape full-screen layout driven by a
 * MediaController. It also handles praise (like) requests, a share dialog and a popup with the
 * video description. getFragment packs the arguments, and onCreateView then runs initVariable,
 * initView, initListener and bindData in that order, because each step uses fields set by the one
 * before. Playback progress reaches the small-screen bar through onBufferingUpdate, which reads
 * the player held by the full-screen controller. The host activity must be an
 * ActivityVideoPlayWithChat, since several methods cast to it.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityVideoPlayWithChat;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ShareTools;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.widget.PlayerGesture;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.fitness.model.ItemVideoChatPraise;
import com.galvebex.healthaide.fitness.view.VideoLoadingView;
import com.galvebex.healthaide.widget.ijkplayer.MediaController;
import com.galvebex.healthaide.widget.ijkplayer.VideoView;

import java.util.HashMap;

import org.json.JSONException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * FragmentVideoPlayer.java
 * 视频播放Fragment
 */
public class FragmentVideoPlayer extends Fragment implements View.OnClickListener, GestureDetector.OnDoubleTapListener, VideoView.OnHideVideoLoadingStatus, IMediaPlayer.OnBufferingUpdateListener {

	// 声明参数
	private View mView; // 填充视图
	/**
	 * Built in initView over the video container; this fragment is added as the detector's
	 * double-tap listener in initListener, so confirmed single taps arrive in
	 * onSingleTapConfirmed.
	 */
	public PlayerGesture mPlayerGesture; // 播放手势
	public GestureDetector mDetector; // 手势检测器
	public VideoView mVideoView; // 播放器
	/**
	 * Written only by setFullScreen; onSingleTapConfirmed reads it so that taps toggle the
	 * controls only in full-screen mode.
	 */
	public boolean isShowFullScreen;// 是否显示全屏
	private PopupWindow mContentWindow; // 视频描述弹窗
	private View parentView; // 父控件
	private String mVideoUrl; // 播放的URL地址
	/**
	 * The small-screen title bar and controller are shown in portrait, while the full-screen title
	 * bar is faded in and out through its alpha rather than removed.
	 */
	private View mediaControlSmallScreenView, titleTopViewSmallScreen, lyAllMediaControlSmallScreenView, titleTopViewFullScreen;// 顶部导航逻辑区域
	private RelativeLayout ryAllVideoView; // 所有视频View的Layout容器
	private ImageView ivShowFullScreen, ivShareVideo; // 是否显示全屏，分享的ImageView
	private ImageView ivPauseButton; // 播放暂停按钮
	private ProgressBar progressBar; // 播放进度
	private TextView tvEndTime, tvCurrentTime; // 总时长，当前播放进度
	private Dialog dialogShare; // 分享对话框
	private MediaController mMediaControllerFullScreenView; // 全屏控制器
	private View mBufferingIndicator; // 缓冲区域显示控件
	private Activity mActivity; // 获取当前构建容器
	private RequestQueue mQueue; // 网络接口处理类
	private String mShareUrl, mVideoTitle, mVideoContent; // 分享链接，视频标题，视频描述
	private LinearLayout lyVideoInfo; // 视频相关信息
	private TextView tvLookDetail; // 查看详情
	private View praiseView; // 点赞逻辑控件
	/**
	 * Sent as the "postId" parameter to both praise requests; Bundle.getInt gives 0 if the
	 * argument was never set.
	 */
	private int mPostId; // 视频Id号
	private TextView tvPraiseCount; // 点赞数
	private VideoLoadingView videoLoadingView; // 加载转圈View
	private TextView tvVideoTitle; // 视频标题

	// 控制栏自动隐藏时间
	private final int HIDE_INTERVAL = 5000;

	/**
	 * Bundle keys shared by getFragment and initVariable; both sides must use the same constants
	 * or the values read back as null or 0.
	 */
	private static final String VIDEO_TITLE = "videoTitle";
	private static final String VIDEO_PLAY_URL = "videoPlayUrl";
	private static final String VIDEO_SHARE_URL = "video_share_url";
	private static final String VIDEO_POST_ID = "video_post_id";
	private static final String VIDEO_CONTENT = "video_content";
	

	/**
	 * 获取当前Fragment
	 * @param title
	 * @param videoUrl
	 * @param shareUrl
	 * @param postId
	 * @param videoContent
	 * @return
	 */
	public static FragmentVideoPlayer getFragment(String title, String videoUrl, String shareUrl, int postId, String videoContent) {
		// Values go into the arguments Bundle rather than fields so they survive the system
		// re-creating the fragment through its no-argument constructor.
		FragmentVideoPlayer fragmentVideoPlayer = new FragmentVideoPlayer();
		Bundle bundle = new Bundle();
		bundle.putString(VIDEO_TITLE, title);
		bundle.putString(VIDEO_PLAY_URL, videoUrl);
		bundle.putString(VIDEO_SHARE_URL, shareUrl);
		bundle.putInt(VIDEO_POST_ID, postId);
		bundle.putString(VIDEO_CONTENT, videoContent);
		fragmentVideoPlayer.setArguments(bundle);
		return fragmentVideoPlayer;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The four init calls must keep this order: views need the arguments and controller from
		// initVariable, and listeners and data binding need the views.
		mView = inflater.inflate(R.layout.fragment_video_player, null);
		initVariable();
		initView();
		initListener();
		bindData();
		return mView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the native profiling that initVariable starts with native_profileBegin.
		IjkMediaPlayer.native_profileEnd();
	}


	/**
	 * 初始化参数
	 */
	private void initVariable() {
		// Cached once and used by every later step, including the network callbacks and the
		// orientation change.
		mActivity = getActivity();
		mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
		mVideoTitle = getArguments().getString(VIDEO_TITLE);
		mVideoUrl = getArguments().getString(VIDEO_PLAY_URL);
		mShareUrl = getArguments().getString(VIDEO_SHARE_URL);
		mVideoContent = getArguments().getString(VIDEO_CONTENT);
		mPostId = getArguments().getInt(VIDEO_POST_ID);

		// 初始化ijkPlayer播放器
		IjkMediaPlayer.loadLibrariesOnce(null);
		// Comes after loadLibrariesOnce because native_profileBegin is a native call and needs the
		// libraries loaded first.
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		// 初始化MediaController
		mMediaControllerFullScreenView = new MediaController(mActivity);
	}


	/**
	 * 初始化View控件
	 */
	private void initView() {
		// 查询当前View
		ivShowFullScreen = (ImageView) mView.findViewById(R.id.iv_show_full_screen);
		ivShareVideo = (ImageView) mView.findViewById(R.id.iv_share_video);
		ryAllVideoView = (RelativeLayout) mView.findViewById(R.id.player_root);
		praiseView = mView.findViewById(R.id.ly_praise);
		videoLoadingView = (VideoLoadingView) mView.findViewById(R.id.buffering_msg);
		// 设置视频播放宽高比例为16:9
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ryAllVideoView.getLayoutParams();
		// Example: a 1080 px wide screen gives a height of 1080*9/16 = 607 px, since integer
		// division drops the .5.
		layoutParams.width = ScreenUtils.getScreenWidth(mActivity);
		layoutParams.height = layoutParams.width * 9 / 16;
		ryAllVideoView.setLayoutParams(layoutParams);

		mBufferingIndicator = mView.findViewById(R.id.buffering_indicator);
		mVideoView = (VideoView) mView.findViewById(R.id.video_view);
		mPlayerGesture = new PlayerGesture(mActivity, mVideoView, ryAllVideoView); // 实例手势监听
		mDetector = new GestureDetector(mActivity, mPlayerGesture); // 创建监听手势构建实例

		// 顶部导航及底部控制选项
		titleTopViewFullScreen = mView.findViewById(R.id.ly_title_all_screen);

		// 小屏幕显示时界面
		titleTopViewSmallScreen = mView.findViewById(R.id.ly_title_small_screen);
		lyAllMediaControlSmallScreenView = mView.findViewById(R.id.ly_media_controller_small_screen);
		mediaControlSmallScreenView = mView.findViewById(R.id.media_controller_small_screen);
		
		// 视频描述信息
		lyVideoInfo = (LinearLayout) mView.findViewById(R.id.ly_video_info);
		tvVideoTitle = (TextView) mView.findViewById(R.id.tv_fragment_video_title);
		tvLookDetail = (TextView) mView.findViewById(R.id.tv_look_detail);
		tvVideoTitle.setText(mVideoTitle);
		
		// Without a description the title may wrap to two lines; otherwise the line limit comes
		// from the layout.
		if(TextUtils.isEmpty(mVideoContent)){
			tvVideoTitle.setMaxLines(2); // 视频标题最多显示2行
		} 

		// 根据标题和查看详情的宽度决定排列方式
		int videoTitleWidth = getViewMeasureSize(tvVideoTitle, true);
		// With false this returns the measured height. Measuring with UNSPECIFIED
		// gives the natural unwrapped size.
		int videoTitleHeight = getViewMeasureSize(tvVideoTitle, false);
		// Chooses the row layout: maxLength is the screen width less 64dp. Example with 3 px per
		// dp on a 1080 px screen: maxLength is 888. A 150 px detail label plus the 6dp (18 px) gap
		// leaves 720 px, so an 800 px title stacks the two views vertically, and a 600 px title
		// stays beside the label with the 6dp margin.
		int lookDetailWidth = getViewMeasureSize(tvLookDetail, true);
		int maxLength = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 64);
		LinearLayout.LayoutParams layoutParamsLookDetail = (LinearLayout.LayoutParams) tvLookDetail.getLayoutParams();
		// Giving the detail label the title's natural height, together with the CENTER gravity
		// below, lines its text up with a one-line title.
		layoutParamsLookDetail.height = videoTitleHeight;
		if(videoTitleWidth > maxLength - lookDetailWidth - ScreenUtils.dip2px(mActivity, 6)){
			lyVideoInfo.setOrientation(LinearLayout.VERTICAL);
		}else{
			layoutParamsLookDetail.setMargins(ScreenUtils.dip2px(mActivity, 6), 0, 0, 0);
		}
		
		tvLookDetail.setLayoutParams(layoutParamsLookDetail);
		tvLookDetail.setGravity(Gravity.CENTER); // 居中显示
		// Hidden when there is no description; initListener uses the same test to decide whether
		// the info row is clickable.
		tvLookDetail.setVisibility(TextUtils.isEmpty(mVideoContent) ? View.GONE : View.VISIBLE);
		tvPraiseCount = (TextView) mView.findViewById(R.id.tv_praise_count);
		// Anchor view for showAtLocation when the description popup opens.
		parentView = mView.findViewById(R.id.ly_video_chat);

		// 绑定小屏幕下控制器
		initControllerView(mediaControlSmallScreenView);

		// 显示分享选项
		initShareDialog();

	}


	/**
	 * 初始化事件监听
	 */
	private void initListener() {
		mView.findViewById(R.id.ly_title_back).setOnClickListener(this);
		mView.findViewById(R.id.ry_title_small_screen_back).setOnClickListener(this);
		// Without this, the detector would not deliver onSingleTapConfirmed to the fragment, and
		// taps would never toggle the full-screen controls.
		mDetector.setOnDoubleTapListener(this);
		ivShowFullScreen.setOnClickListener(this);
		ivShareVideo.setOnClickListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		praiseView.setOnClickListener(this);
		
		// Same empty-description test as the visibility in initView, so a hidden row never opens
		// an empty popup.
		if(!TextUtils.isEmpty(mVideoContent)){
			lyVideoInfo.setOnClickListener(this);
		}
	}


	/**
	 * 绑定View数据
	 */
	private void bindData() {
		// 获取点赞数
		getVideoPraiseCount();

		// 绑定导航控制项
		titleTopViewFullScreen.setAlpha(0.0f);
		// Starting state matches setFullScreen(false): the full-screen title is transparent, the
		// controller is invisible and the small-screen controls are visible.
		lyAllMediaControlSmallScreenView.setVisibility(View.VISIBLE);
		// The title view is attached before setMediaController so the controller has it when the
		// video view takes it over.
		mMediaControllerFullScreenView.setTitleTopView(titleTopViewFullScreen);

		// 绑定控制器
		mVideoView.setMediaController(mMediaControllerFullScreenView);

		// 隐藏底部控制器
		mMediaControllerFullScreenView.setVisibility(View.INVISIBLE);

		// 监听控制器缓存数据
		mVideoView.setMediaBufferingIndicator(mBufferingIndicator, FragmentVideoPlayer.this);

		// 设置播放URL
		mVideoView.setVideoPath(mVideoUrl);
		// Playback starts as soon as the view is built, with the path taken from the arguments.
		mVideoView.requestFocus();
		mVideoView.start();
	}


	/**
	 * 请求获取点赞数量
	 */
	private void getVideoPraiseCount() {
		// Reads the current count and this user's praise state; a cn of 0 means success, and the
		// praised flag is parsed from the "isUp" field here but from "hasUp" in setVideoPraise.
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("postId", String.valueOf(mPostId));
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/getUpCount", params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String resultJson) {
				try {
					ItemResponseBase base = ItemResponseBase.parserBaseResponse(resultJson);
					// A non-zero cn is ignored, so the count label keeps its layout text.
					if (base.cn == 0) {
						ItemVideoChatPraise praiseData = ItemVideoChatPraise.parserPraiseData(base.data, "isUp");
						tvPraiseCount.setText(praiseData.praiseCount + "赞");
						// Sets the initial selected state, which onClick later flips before
						// sending a praise request.
						praiseView.setSelected(praiseData.isPraised);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			@Override
			public void onError(VolleyError error) {
				ToastUtils.show("获取数据失败");
			}
		});
	}


	/**
	 * 设置视频点赞
	 */
	private void setVideoPraise() {
		HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
		params.put("postId", String.valueOf(mPostId));
		// onClick has already flipped praiseView's selected state; this request confirms the flip,
		// or flips it back on failure.
		VolleyUtils.post(mQueue, Constant.ROOT_URL + "posts/up", params, new VolleyUtils.OnResponseListener() {
			@Override
			public void onSuccess(String resultJson) {
				try {
					ItemResponseBase base = ItemResponseBase.parserBaseResponse(resultJson);
					if (base.cn == 0) {
						// On success only the count is refreshed; the selected state keeps the
						// value onClick set.
						ItemVideoChatPraise praiseData = ItemVideoChatPraise.parserPraiseData(base.data, "hasUp");
						tvPraiseCount.setText(praiseData.praiseCount + "赞");
						ToastUtils.show(base.message);
					} else {
						// A non-zero cn, a parse error or a network error each flip the state
						// back, undoing the optimistic toggle.
						praiseView.setSelected(!praiseView.isSelected());
					}
				} catch (JSONException e) {
					praiseView.setSelected(!praiseView.isSelected());
					e.printStackTrace();
				}
			}


			@Override
			public void onError(VolleyError error) {
				ToastUtils.show("点赞失败");
				praiseView.setSelected(!praiseView.isSelected());
			}
		});
	}


	/**
	 * 设置是否显示全屏
	 * @param isShowFullScreenIn true：显示全屏播放，false：显示小屏幕播放
	 */
	public void setFullScreen(boolean isShowFullScreenIn) {
		// Records the mode for onSingleTapConfirmed, requests landscape or portrait, and hides the
		// activity's chat area in full screen.
		isShowFullScreen = isShowFullScreenIn;
		// 若是显示全屏播放，则将当前Activity设置为横屏并且隐藏底部聊天选项
		mActivity.setRequestedOrientation((isShowFullScreenIn) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((ActivityVideoPlayWithChat) mActivity).setChatViewVisibility(!isShowFullScreenIn);

		// 设置View宽高比例
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ryAllVideoView.getLayoutParams();
		// Full screen fills the parent in both directions; small screen returns to the screen
		// width with a 9/16 height, as in initView.
		layoutParams.width = (isShowFullScreenIn) ? LinearLayout.LayoutParams.MATCH_PARENT : ScreenUtils.getScreenWidth(mActivity);
		layoutParams.height = (!isShowFullScreenIn) ? layoutParams.width * 9 / 16 : LinearLayout.LayoutParams.MATCH_PARENT;
		ryAllVideoView.setLayoutParams(layoutParams);

		// 隐藏小屏幕下控制器
		lyAllMediaControlSmallScreenView.setVisibility(isShowFullScreenIn ? View.GONE : View.VISIBLE);
		// The small-screen title and controller are visible only in portrait; the full-screen
		// title is shown by alpha and the full-screen controller by visibility.
		titleTopViewSmallScreen.setVisibility(!isShowFullScreenIn ? View.VISIBLE : View.GONE);
		// 导航栏和控制器默认显示
		titleTopViewFullScreen.setAlpha(isShowFullScreenIn ? 1.0f : 0.0f);
		mMediaControllerFullScreenView.setVisibility(!isShowFullScreenIn ? View.INVISIBLE : View.VISIBLE);
	}


	/**
	 * 初始化小屏幕时的操作方式
	 * @param view
	 */
	private void initControllerView(View view) {
		// The pause button is handed to the full-screen controller so both modes act on the same
		// play or pause state.
		ivPauseButton = (ImageView) view.findViewById(R.id.mediacontroller_pause);
		if (ivPauseButton != null) {
			ivPauseButton.requestFocus();
			mMediaControllerFullScreenView.setVideoChatPauseStatus(ivPauseButton);
		}

		progressBar = (SeekBar) view.findViewById(R.id.mediacontroller_progress);
		if (progressBar != null) {
			if (progressBar instanceof SeekBar) {
				SeekBar seeker = (SeekBar) progressBar;
				// Sharing the controller's seek listener makes dragging the small bar seek the
				// same way the full-screen controller does.
				seeker.setOnSeekBarChangeListener(mMediaControllerFullScreenView.mSeekListener);
				seeker.setThumbOffset(1);
			}
			// Progress runs in thousandths of the duration; onBufferingUpdate scales position and
			// buffer percentage to this range.
			progressBar.setMax(1000);
		}

		tvEndTime = (TextView) view.findViewById(R.id.mediacontroller_time_total);
		tvCurrentTime = (TextView) view.findViewById(R.id.mediacontroller_time_current);
	}


	/**
	 * 初始化分享对话框
	 */
	private void initShareDialog() {
		// 初始化分享SDK
		ShareSDK.initSDK(mActivity, Constant.SHARE_SDK_APP_ID);
		// ShareTools gets this fragment as the dialog's listener, and onClick handles the
		// lay_share_* ids from that dialog.
		dialogShare = new Dialog(mActivity, R.style.CustomDialog);
		ShareTools.initShareDialog(dialogShare, mActivity.getLayoutInflater(), FragmentVideoPlayer.this);
	}


	/**
	 * 显示视频描述信息弹窗
	 */
	private void showVideoContentDetailWindow() {
		((ActivityVideoPlayWithChat) mActivity).setPopWindowBgVisible(true);
		// The popup is inflated once and reused; the constructor's true argument makes it
		// focusable.
		View popView;
		if (mContentWindow == null) {
			popView = View.inflate(mActivity, R.layout.view_video_paly_content_detail, null);
			mContentWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 点击外面消失
			mContentWindow.setBackgroundDrawable(new ColorDrawable(0));
		} else {
			popView = mContentWindow.getContentView();
		}

		LinearLayout lyAll = (LinearLayout) popView.findViewById(R.id.ly_all_pop_window);
		TextView tvContent = (TextView) popView.findViewById(R.id.tv_video_content);

		// 计算弹窗大小
		int width = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 30);
		// Example: a 1080 px screen less 30dp (90 px at 3 px per dp) gives 990 px wide and 990*1.2
		// = 1188 px tall.
		int height = (int) (width * 1.2f);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyAll.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		lyAll.setLayoutParams(layoutParams);

		// Tapping the text or its frame reaches onClick, which dismisses the popup.
		lyAll.setOnClickListener(this);
		tvContent.setOnClickListener(this);
		tvContent.setText(TextUtils.isEmpty(mVideoContent) ? "暂无描述" : mVideoContent);

		// Clears the background dim that was turned on at the start of this method, however the
		// popup is closed.
		mContentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ActivityVideoPlayWithChat) mActivity).setPopWindowBgVisible(false);
			}
		});

		mContentWindow.setAnimationStyle(R.style.anim_video_chat_pop_window);
		mContentWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}


	/**
	 * 分享到微信
	 */
	private void share2Wechat() {
		// The video title is passed as both the title and the text of the share.
		Platform.ShareParams sp = ShareTools.getShareParamsWeixin(mVideoTitle, mVideoTitle, mShareUrl, "http://images.example/post/logo.png"); // 默认为logo图标
		Platform weixinPlatform = ShareSDK.getPlatform(Wechat.NAME);
		weixinPlatform.share(sp);
	}


	/**
	 * 分享到微信朋友圈
	 */
	private void share2WechatCircle() {
		Platform.ShareParams sp = ShareTools.getShareParamsCircle(mVideoTitle, mShareUrl, "http://images.example/post/logo.png"); // 默认为logo图标
		Platform weixinPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
		weixinPlatform.share(sp);
	}


	/**
	 * 分享到微博
	 */
	private void share2Weibo() {
		Platform.ShareParams sp = ShareTools.getShareParamsWeibo(mVideoTitle, mShareUrl, "http://images.example/post/logo.png"); // 默认为logo图标
		Platform sinaWeiboPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
		sinaWeiboPlatform.share(sp);
	}


	/**
	 * 获取View测量后的宽度或高度
	 */
	private int getViewMeasureSize(View view, boolean isWidth) {
		// Both specs are UNSPECIFIED, so the result is the view's natural size regardless of its
		// parent; this works in initView even before the first layout pass.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return !isWidth ? view.getMeasuredHeight() : view.getMeasuredWidth();
	}


	@Override
	public void onClick(View v) {
		// One handler serves the fragment's own views, the share dialog buttons and the
		// description popup, all told apart by view id.
		switch (v.getId()) {
		case R.id.ly_title_back: // 导航控件点击返回
			setFullScreen(false);
			break;
		case R.id.iv_show_full_screen: // 显示全屏
			setFullScreen(true);
			break;
		case R.id.iv_share_video: // 分享视频
			dialogShare.show();
			// Playback is paused while the share dialog is open.
			mMediaControllerFullScreenView.onPauseVideoPlay();
			break;
		case R.id.lay_share_weixin: // 分享到微信
			dialogShare.dismiss();
			share2Wechat();
			break;
		case R.id.lay_share_circle: // 分享到朋友圈
			dialogShare.dismiss();
			share2WechatCircle();
			break;
		case R.id.lay_share_weibo: // 分享到微博
			dialogShare.dismiss();
			share2Weibo();
			break;
		case R.id.lay_share_cancel: // 取消分享
			dialogShare.dismiss();
			break;
		case R.id.ry_title_small_screen_back: // 返回
			mActivity.finish();
			break;
		case R.id.ly_praise: // 点赞
			// The selected state is flipped before the request so the icon responds at once;
			// setVideoPraise flips it back if the request fails.
			praiseView.setSelected(!praiseView.isSelected());
			setVideoPraise();
			break;
		case R.id.ly_video_info: // 显示视频描述
            showVideoContentDetailWindow();
			break;
		case R.id.tv_video_content: // 隐藏popview
		case R.id.ly_all_pop_window:
			// These ids exist only in the popup, so mContentWindow has already been created when
			// they are clicked.
			mContentWindow.dismiss();
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// In portrait, taps do nothing here. In full screen, the full-screen title's visibility
		// decides whether the controls are hidden or shown for HIDE_INTERVAL ms. Returns false so
		// the tap is not consumed.
		if (isShowFullScreen) {
			if (titleTopViewFullScreen.getVisibility() == View.VISIBLE) {
				mMediaControllerFullScreenView.hide();
			} else {
				mMediaControllerFullScreenView.show(HIDE_INTERVAL);
			}
		}
		return false;
	}


	@Override
	public void hideVideoLoadingStatus() {
		// Called by VideoView through the indicator registered in bindData.
		mBufferingIndicator.setVisibility(View.GONE);
	}
	
	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Example: at 30000 ms of 120000 ms, progress is 1000*30000/120000 = 250. The long math
        // keeps 1000*pos from overflowing int once pos passes about 2147483 ms. A 40% buffer gives
        // a secondary progress of 400.
        int pos = mMediaControllerFullScreenView.mPlayer.getCurrentPosition();
        int duration = mMediaControllerFullScreenView.mPlayer.getDuration();
        if (progressBar != null) {
            // A zero or unknown duration would divide by zero, so the bar's primary progress keeps
            // its last value.
            if (duration > 0) {
                long progress = 1000L * pos / duration;
                progressBar.setProgress( (int) progress);
            }
            int bufferPercentage = mMediaControllerFullScreenView.mPlayer.getBufferPercentage();
            progressBar.setSecondaryProgress(bufferPercentage * 10);
        }

        // The time labels update on every buffering callback, even when the duration is not yet
        // known.
        tvEndTime.setText(MediaController.generateTime(duration));
        tvCurrentTime.setText(MediaController.generateTime(pos));
 	}


	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Double taps are not consumed, so they take no action here.
		return false;
	}


	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

    public void stopLoadingStatus(){
    	// Lets the host stop the loading spinner's pending messages.
    	videoLoadingView.stopHandlerMsg();
    }
    
    public void hiddenContentWindow(){
    	// Requires showVideoContentDetailWindow to have run at least once, since mContentWindow is
    	// created there.
    	mContentWindow.dismiss();
    }
}
