/*
 * Plays one video full screen from a path passed in the starting intent, with a title bar that the
 * media controller shows and hides together with its own controls. redirectToActivity packs the
 * title and path into extras, and onCreate reads them back, wires the controller to the video
 * view, and starts playback with the controls showing. Each touch-down that no child view consumes
 * toggles the controls by checking whether the title bar is visible. The back button closes the
 * screen.
 */
package com.galvebex.healthaide.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.widget.ijkplayer.MediaController;
import com.galvebex.healthaide.widget.ijkplayer.VideoView;

/**
 * 全屏播放一个视频（在线地址或下载好的本地文件），点屏幕显示或隐藏标题栏和控制栏。
 */
public class ActivityVideoPlayer extends BaseActivity implements View.OnClickListener {

    private static final String INTENT_TITLE = "intent_title";
    private static final String INTENT_VIDEO_PATH = "intent_video_path";

    /**
     * 控制栏自动隐藏时间
     */
    private static final int HIDE_INTERVAL = 5000;

    private VideoView mVideoView;
    private MediaController mMediaController;
    private View titleView;

    /**
     * A static starter, so callers only need the title and the path or URL; the extra keys stay
     * private to this class.
     */
    public static void redirectToActivity(Activity activity, String title, String path) {
        Intent intent = new Intent(activity, ActivityVideoPlayer.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_VIDEO_PATH, path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        titleView = findViewById(R.id.ly_video_player_title);
        ((TextView) findViewById(R.id.tv_video_player_title)).setText(getIntent().getStringExtra(INTENT_TITLE));
        findViewById(R.id.iv_video_player_back).setOnClickListener(this);

        mMediaController = new MediaController(this);
        // Handing the title bar to the controller makes its visibility a reliable sign of whether
        // the controls are showing, and onTouchEvent uses it that way.
        mMediaController.setTitleTopView(titleView);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setMediaBufferingIndicator(findViewById(R.id.pb_video_player_buffering), null);
        mVideoView.setVideoPath(getIntent().getStringExtra(INTENT_VIDEO_PATH));
        mVideoView.requestFocus();
        mVideoView.start();
        mMediaController.show(HIDE_INTERVAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMediaController.onPauseVideoPlay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles, so the move and up events of the same touch do not flip the
        // controls again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (titleView.getVisibility() == View.VISIBLE) {
                mMediaController.hide();
            } else {
                mMediaController.show(HIDE_INTERVAL);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view registered with this listener, so any click here closes
        // the player.
        finish();
    }
}
