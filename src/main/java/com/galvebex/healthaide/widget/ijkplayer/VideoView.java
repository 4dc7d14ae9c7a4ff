/*
 * Plays one URI on this view's own surface through an IjkMediaPlayer and exposes play, pause, seek
 * and position to a MediaController. Both setVideoPath and surfaceCreated call openVideo, which
 * does nothing until a URI and a surface holder both exist, and builds a fresh player each time it
 * runs. Until onPrepared fires, start and seekTo only record intent in mTargetPlaying and
 * mSeekWhenPrepared, and onPrepared then applies both. Buffering events from the player show or
 * hide the optional indicator view, and reported video sizes feed onMeasure.
 */
package com.galvebex.healthaide.widget.ijkplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放 View：在自己的 Surface 上用 IjkMediaPlayer 播放一个地址或本地文件。Surface 销毁时
 * 释放播放器并记住位置，重建时从该位置接着播。
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    private static final String TAG = "VideoView";

    /**
     * 保持视频比例缩放到父控件之内；其他值铺满
     */
    public static final int VIDEO_LAYOUT_SCALE = 1;

    /**
     * 缓冲提示隐藏时通知
     */
    public interface OnHideVideoLoadingStatus {
        void hideVideoLoadingStatus();
    }

    private Uri mUri;
    private IMediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True only between onPrepared and release; start, pause, seek, duration and position calls
     * reach the player only while it is true.
     */
    private boolean mPrepared;
    /**
     * start() 在准备好之前调用时记下，准备好后开始播放
     */
    private boolean mTargetPlaying;
    /**
     * Position in ms to seek to once prepared; 0 means no pending seek, so a saved position of
     * exactly 0 is not re-applied.
     */
    private int mSeekWhenPrepared;
    /**
     * Video size in pixels, 0 until the player reports it; onMeasure uses it as the preferred size
     * and for the aspect ratio.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoLayout = VIDEO_LAYOUT_SCALE;
    private int mBufferPercentage;

    private MediaController mMediaController;
    private View mBufferingIndicator;
    private OnHideVideoLoadingStatus mOnHideVideoLoadingStatus;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        // Any pending seek is dropped so a new source starts at 0; if the surface is not ready
        // yet, openVideo returns early and surfaceCreated opens the video later.
        mUri = Uri.parse(path);
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setVideoLayout(int layout) {
        // Any value other than VIDEO_LAYOUT_SCALE makes onMeasure keep the size the parent allows,
        // without keeping the aspect ratio.
        mVideoLayout = layout;
        requestLayout();
    }

    /**
     * 把控制栏铺在本 View 的父控件上
     */
    public void setMediaController(MediaController controller) {
        mMediaController = controller;
        mMediaController.setMediaPlayer(this);
        // The controller is added only when it has no parent yet, so setting the same controller
        // twice adds it once; the cast means this view must already sit in a ViewGroup.
        if (mMediaController.getParent() == null) {
            ((ViewGroup) getParent()).addView(mMediaController,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setMediaBufferingIndicator(View bufferingIndicator, OnHideVideoLoadingStatus listener) {
        mBufferingIndicator = bufferingIndicator;
        mOnHideVideoLoadingStatus = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    private void showBuffering(boolean show) {
        // Does nothing without an indicator; every hide also fires the listener, including hides
        // after prepare, errors and buffering end.
        if (mBufferingIndicator == null) {
            return;
        }
        if (show) {
            mBufferingIndicator.setVisibility(VISIBLE);
        } else {
            mBufferingIndicator.setVisibility(GONE);
            if (mOnHideVideoLoadingStatus != null) {
                mOnHideVideoLoadingStatus.hideVideoLoadingStatus();
            }
        }
    }

    private void openVideo() {
        if (mUri == null || mSurfaceHolder == null) {
            return;
        }
        // Any previous player is dropped first, so only the new player is given the surface.
        release();
        try {
            mMediaPlayer = new IjkMediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            // Reset so getBufferPercentage does not report the previous source's value.
            mBufferPercentage = 0;
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation runs in the background; the rest of the setup happens in
            // mPreparedListener.
            mMediaPlayer.prepareAsync();
            showBuffering(true);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Unable to open content: " + mUri, e);
            // Open failures go through the same path as player errors, which clears mTargetPlaying
            // and hides the indicator.
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    private void release() {
        // mTargetPlaying and mSeekWhenPrepared are left as they are, which is what lets a
        // recreated surface resume in the same state.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
    }

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mPrepared = true;
            showBuffering(false);
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            requestLayout();
            // seekTo now passes straight to the player because mPrepared is already true; e.g. a
            // surface destroyed at 42000 ms resumes from 42000.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            // Plays only if start() was called and no pause, completion or error has cleared the
            // intent since.
            if (mTargetPlaying) {
                mp.start();
            }
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Clearing the intent keeps a later re-prepare, such as after surface recreation, from
            // replaying a finished video.
            mTargetPlaying = false;
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.e(TAG, "Error: " + what + "," + extra);
            mTargetPlaying = false;
            showBuffering(false);
            return true;
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                showBuffering(true);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                showBuffering(false);
            }
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Kept for getBufferPercentage and then forwarded to the outside listener, if any.
            mBufferPercentage = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            openVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only a prepared player has a real position; otherwise a pending seek is left as it
            // is.
            if (mPrepared) {
                mSeekWhenPrepared = getCurrentPosition();
            }
            // Cleared before release so a later openVideo waits for the next surfaceCreated.
            mSurfaceHolder = null;
            release();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the video size under an UNSPECIFIED spec and the parent's size
        // under AT_MOST or EXACTLY.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoLayout == VIDEO_LAYOUT_SCALE && mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares aspect ratios without division: a video wider than the
            // box keeps the width and shrinks the height. E.g. 1920x1080 in 1080x1920: 1920*1920 >
            // 1080*1080, so height = 1080*1080/1920 = 607.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void start() {
        // Intent is recorded first so a call made before preparation still starts playback in
        // onPrepared.
        mTargetPlaying = true;
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        // Clears intent even when not prepared, so a pending autoplay is cancelled.
        mTargetPlaying = false;
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        // Duration in ms, cast from long to int; 0 before preparation.
        return mPrepared ? (int) mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            // Stored here and applied in onPrepared.
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // 0 while no player exists.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }
}
