/*
 * Plays a video in the top area and shows a chat room below it, each held in its own fragment.
 * redirectToActivity packs the video and chat fields into the intent; onCreate reads them, then
 * reuses the fragments restored by the fragment manager or adds new ones. After that the activity
 * forwards touches in the video area to the player's gesture detector, resets the system bars and
 * video layout on rotation, and gives the player fragment setters to show or hide the chat and the
 * pop-up background.
 */
package com.galvebex.healthaide.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.ui.FragmentChat;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.fragment.FragmentVideoPlayer;
import com.galvebex.healthaide.widget.ijkplayer.VideoView;

public class ActivityVideoPlayWithChat extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_VIDEO_TITLE = "intent_video_title";
    public static final String INTENT_VIDEO_CONTENT = "intent_video_content";
    public static final String INTENT_VIDEO_PLAY_URL = "intent_video_play_url";
    public static final String INTENT_CHAT_ROOM_ID = "intent_chat_room_id";
    public static final String INTENT_POST_ID = "intent_post_id";
    public static final String INTENT_SHARE_URL = "intent_share_url";

    /**
     * The post id goes in as an int extra; the title, content, video URL, chat room id and share
     * URL go in as strings.
     */
    public static void redirectToActivity(Context context, String title, String content, String videoUrl, String chatRoomId, int postId,
                                          String shareUrl) {
        Intent intent = new Intent(context, ActivityVideoPlayWithChat.class);
        intent.putExtra(INTENT_VIDEO_TITLE, title);
        intent.putExtra(INTENT_VIDEO_CONTENT, content);
        intent.putExtra(INTENT_VIDEO_PLAY_URL, videoUrl);
        intent.putExtra(INTENT_CHAT_ROOM_ID, chatRoomId);
        intent.putExtra(INTENT_POST_ID, postId);
        intent.putExtra(INTENT_SHARE_URL, shareUrl);
        context.startActivity(intent);
    }

    /**
     * Context kept for the screen-width lookup in onTouchEvent.
     */
    private Activity mActivity;

    private String mVideoTitle;
    private String mVideoContent;
    private String mVideoUrl;
    private String mChatRoomId;
    private int mPostId;
    private String mShareUrl;

    private View chatView;

    private FragmentManager mManager;
    private FragmentChat mFragmentChat;
    private FragmentVideoPlayer mFragmentVideoPlayer;

    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_with_chat);
        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the player end its loading state whenever the activity leaves the foreground.
        if (mFragmentVideoPlayer != null) {
            mFragmentVideoPlayer.stopLoadingStatus();
        }
    }

    private void initVariable() {
        mActivity = this;
        mVideoTitle = getIntent().getStringExtra(INTENT_VIDEO_TITLE);
        mVideoContent = getIntent().getStringExtra(INTENT_VIDEO_CONTENT);
        mVideoUrl = getIntent().getStringExtra(INTENT_VIDEO_PLAY_URL);
        mChatRoomId = getIntent().getStringExtra(INTENT_CHAT_ROOM_ID);
        // Defaults to 0 when the caller passed no post id.
        mPostId = getIntent().getIntExtra(INTENT_POST_ID, 0);
        mShareUrl = getIntent().getStringExtra(INTENT_SHARE_URL);

        mManager = getSupportFragmentManager();
    }

    private void initView() {
        // After recreation the fragment manager restores fragments by container id, so they are
        // looked up first; new ones are added only when no player exists, which avoids stacking a
        // second pair.
        mFragmentVideoPlayer = (FragmentVideoPlayer) mManager.findFragmentById(R.id.fy_video_play);
        mFragmentChat = (FragmentChat) mManager.findFragmentById(R.id.fy_video_chat_room);
        if (mFragmentVideoPlayer == null) {
            mFragmentVideoPlayer = FragmentVideoPlayer.getFragment(mVideoTitle, mVideoUrl, mShareUrl, mPostId, mVideoContent);
            mFragmentChat = FragmentChat.getFragmentGroupType(mChatRoomId, EaseConstants.TYPE_VIDEO, mPostId, 0, 0, false);
            // commitAllowingStateLoss lets the add go through even if the activity state has
            // already been saved.
            mManager.beginTransaction()
                    .add(R.id.fy_video_play, mFragmentVideoPlayer)
                    .add(R.id.fy_video_chat_room, mFragmentChat)
                    .commitAllowingStateLoss();
        }
        chatView = findViewById(R.id.fy_video_chat_room);
        // popWindowBg must be found here before initListener registers its click.
        popWindowBg = findViewById(R.id.view_pop_window_bg);
    }

    private void initListener() {
        popWindowBg.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Two-finger touches and touches below the video area get default handling. The video area
        // is taken as screen width × 9 / 16, for example 1080 × 9 / 16 = 607 px in integer math.
        if (event.getPointerCount() == 2 || event.getY() > ScreenUtils.getScreenWidth(mActivity) * 9 / 16) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        // Down and up/cancel tell the player's gesture helper when a finger lands and lifts,
        // before the detector sees the same event.
        if (action == MotionEvent.ACTION_DOWN) {
            mFragmentVideoPlayer.mPlayerGesture.onFingerDown();
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            mFragmentVideoPlayer.mPlayerGesture.onFingerUp();
        }

        // Whether the event counts as consumed is left to the player's gesture detector.
        return mFragmentVideoPlayer.mDetector.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View decorView = getWindow().getDecorView();
        // Landscape hides the navigation and status bars, and portrait clears those flags; either
        // way the video layout is reapplied for the new size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(0);
        }
        mFragmentVideoPlayer.mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen, so a second back is needed to close the screen.
        if (mFragmentVideoPlayer.isShowFullScreen) {
            mFragmentVideoPlayer.setFullScreen(false);
        } else {
            finish();
        }
    }

    /**
     * Lets the player fragment hide the chat area, for example while in full screen.
     */
    public void setChatViewVisibility(boolean visibility) {
        chatView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private View popWindowBg;

    public void setPopWindowBgVisible(boolean visible) {
        popWindowBg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only popWindowBg is registered for clicks, so tapping the dim background hides the
        // player's content window.
        mFragmentVideoPlayer.hiddenContentWindow();
    }
}
