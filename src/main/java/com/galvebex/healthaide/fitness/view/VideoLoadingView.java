/*
 * A TextView that animates a loading label with one, two and then three dots by passing delayed
 * messages around a loop of three codes. The loop starts in the constructor and runs until
 * stopHandlerMsg cancels the pending step.
 */
package com.galvebex.healthaide.fitness.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 视频播放页面状态View
 */
public class VideoLoadingView extends TextView {

    private static final int MSG_START_LOADING = 100;

    private static final int MSG_LOADING = 101;

    private static final int MSG_END_LOADING = 102;

    /**
     * Code of the message currently pending, so stopHandlerMsg can remove exactly that one.
     */
    private int mMsgValue;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_START_LOADING:
                    VideoLoadingView.this.setText("视频加载中.");
                    mMsgValue = MSG_LOADING;
                    mHandler.sendEmptyMessageDelayed(MSG_LOADING,200);
                    break;
                case MSG_LOADING:
                    VideoLoadingView.this.setText("视频加载中..");
                    mMsgValue = MSG_END_LOADING;
                    mHandler.sendEmptyMessageDelayed(MSG_END_LOADING,200);
                    break;
                case MSG_END_LOADING:
                    VideoLoadingView.this.setText("视频加载中...");
                    mMsgValue = MSG_START_LOADING;
                    // The three-dot state holds for 400 ms, making each full cycle 800 ms.
                    mHandler.sendEmptyMessageDelayed(MSG_START_LOADING,400);
                    break;
                default:
                    break;
            }
        }
    };
    public VideoLoadingView(Context context) {
        super(context);
        init();
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setText("视频加载中.");
        // Starts the loop from the one-dot state as soon as the view is constructed.
        mMsgValue = MSG_LOADING;
        mHandler.sendEmptyMessageDelayed(MSG_LOADING,200);
    }

    /**
     * Stops the animation; nothing in this class restarts it.
     */
    public void stopHandlerMsg(){
        mHandler.removeMessages(mMsgValue);
    }
}
