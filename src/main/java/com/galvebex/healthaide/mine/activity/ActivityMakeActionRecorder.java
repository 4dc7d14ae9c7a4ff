/*
 * Records a short action clip as a numbered series of still frames taken from the camera preview
 * while the user holds down the record button. Touch events post messages to a main-thread
 * Handler, which resets or ends the shared recording state. The preview callback picks one frame
 * roughly every 100 ms and hands a copy to a background task. That task crops the frame to the
 * camera view's focus rectangle, rotates it 90 degrees and writes it as a zero-padded JPEG. On
 * save, the frames' common path prefix and the number of recorded paths go back to the caller as
 * the activity result.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.widget.CameraView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 动作编辑器的自定义动作编辑
 */

public class ActivityMakeActionRecorder extends BaseActivity implements View.OnClickListener, View.OnTouchListener, Camera.PreviewCallback, CameraView.CameraReadyCallback {
    /**
     * Result extra holding the path of the first frame with its "0000.jpg" name removed, so the
     * receiver can rebuild each file name from it and the count.
     */
    public static final String INTENT_IMAGE_PATH_BASE = "INTENT_IMAGE_PATH_BASE";
    public static final String INTENT_IMAGE_COUNT = "INTENT_IMAGE_COUNT";

    /**
     * Message codes for mHandler; touch handling and the preview callback post them so that UI
     * changes and state resets happen on the main thread.
     */
    private static final int MSG_RECORDING_START = 1001;// 开始录制
    private static final int MSG_RECORDING_FINISH = 1002;// 停止录制
    private static final int MSG_RECORDING_CANCEL = 1003;// 取消录制
    private static final int MSG_REFRESH_PROGRESS = 1004;// 刷新进度条

    /** 相机图像的尺寸 */
    private Camera.Size mCameraSize;

    /** 存放图像的目录的根 */
    private String mDirectory;

    /** 摄像头渲染和管理的控件 */
    private CameraView cameraView = null;
    /**
     * Gates frame capture in onPreviewFrame; the START message sets it and both the touch-up
     * handler and the FINISH and CANCEL messages clear it.
     */
    private boolean mIsRecording;
    /** 上次保存图片的时间(毫秒) */
    private long mLastSaveTime;
    /** 下一张保存图片的编号(递增索引) */
    private int mSaveIndex;
    /** 开始录制的时间 **/
    private long mRecordingStartTime;
    /** 录制的最大时长(毫秒) **/
    private long mMaxRecordingTime = 10000;
    /** 录制的最小时长(毫秒) **/
    private long mMinRecordingTime = 2000;
    /** 已保存的图片的路径 */
    private ArrayList<String> mImagePaths;
    private View layBack;
    private SurfaceView svRecorder;
    private TextView tvRemind;
    private TextView tvMake;
    private View laySave;
    private TextView tvRemake;
    private TextView tvSave;
    private TextView tvReleaseCancel;
    private TextView tvMoveUpCance;
    private ProgressBar pbRecorder;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORDING_START:
                    tvMake.setPressed(true);
                    pbRecorder.setVisibility(View.VISIBLE);
                    // Zero marks "no frame taken yet", so the first accepted frame is timed from
                    // mRecordingStartTime instead of from the epoch.
                    mLastSaveTime = 0;
                    // The save tasks' thread takes the index and fills the list under the same lock.
                    synchronized (mImagePaths) {
                        mSaveIndex = 0;
                        mImagePaths.clear();
                    }
                    mRecordingStartTime = System.currentTimeMillis();
                    // Set last, after the index and list are reset, so no frame is saved against
                    // the previous recording's numbering.
                    mIsRecording = true;
                    break;
                case MSG_RECORDING_FINISH:
                    tvMoveUpCance.setVisibility(View.INVISIBLE);
                    tvReleaseCancel.setVisibility(View.INVISIBLE);
                    pbRecorder.setVisibility(View.INVISIBLE);
                    tvMake.setPressed(false);
                    switchRecordingOrSave(true);
                    mIsRecording = false;
                    break;
                case MSG_RECORDING_CANCEL:
                    tvMoveUpCance.setVisibility(View.INVISIBLE);
                    tvReleaseCancel.setVisibility(View.INVISIBLE);
                    pbRecorder.setVisibility(View.INVISIBLE);
                    tvMake.setPressed(false);
                    switchRecordingOrSave(false);
                    mIsRecording = false;
                    break;
                case MSG_REFRESH_PROGRESS:
                    // Example: with 4000 ms between start and the last scheduled frame, progress
                    // is 2000 and secondary progress is 10000 - 2000 = 8000, on a bar whose max is
                    // mMaxRecordingTime.
                    pbRecorder.setProgress((int) ((mLastSaveTime - mRecordingStartTime) / 2));
                    pbRecorder.setSecondaryProgress((int) ((mMaxRecordingTime - (mLastSaveTime - mRecordingStartTime) / 2)));
                    break;
            }

        }
    };

    /**
     * 重定向到当前界面
     *
     * @param activity    承载界面
     * @param requestCode 请求编号
     */
    public static void redirectToActivity(Activity activity, int requestCode) {
        // Started for a result; on RESULT_OK the caller receives INTENT_IMAGE_PATH_BASE and
        // INTENT_IMAGE_COUNT.
        Intent intent = new Intent(activity, ActivityMakeActionRecorder.class);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_action_recorder);

        // The list must exist before any message or save task touches it, and bindData comes after
        // initView because CameraView needs the SurfaceView.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The directory is set here, so it is in place before any recording can begin.
        cameraView.refreshCameraSetting();
        mDirectory = Environment.getExternalStorageDirectory().getPath() + "/healthaide/ActionFrames/";
    }


    /**
     * 初始化变量
     */
    private void initVariable() {
        mImagePaths = new ArrayList<>();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        svRecorder = (SurfaceView) findViewById(R.id.sv_recorder);
        layBack = findViewById(R.id.lay_title_back);
        tvRemind = (TextView) findViewById(R.id.tv_recorder_remind);
        tvMake = (TextView) findViewById(R.id.tv_recorder_make);
        laySave = findViewById(R.id.lay_recorder_save);
        tvRemake = (TextView) findViewById(R.id.tv_recorder_remake);
        tvSave = (TextView) findViewById(R.id.tv_recorder_save);
        tvReleaseCancel = (TextView) findViewById(R.id.tv_recorder_release_cancel);
        tvMoveUpCance = (TextView) findViewById(R.id.tv_recorder_move_up_cancel);

        pbRecorder = (ProgressBar) findViewById(R.id.pb_recorder);
        // The bar's range is the maximum recording time in milliseconds.
        pbRecorder.setMax((int) mMaxRecordingTime);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        layBack.setOnClickListener(this);
        tvMake.setOnTouchListener(this);
        tvRemake.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        cameraView = new CameraView(svRecorder, this, this);
    }

    /**
     * 切换录制或保存界面(true为保存,false为录制)
     */
    private void switchRecordingOrSave(boolean save) {
        // true shows the remake/save panel and hides the record button and hint; false restores
        // the recording controls.
        if (save) {
            laySave.setVisibility(View.VISIBLE);
            tvMake.setVisibility(View.GONE);
            tvRemind.setVisibility(View.INVISIBLE);
        } else {
            laySave.setVisibility(View.GONE);
            tvMake.setVisibility(View.VISIBLE);
            tvRemind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 旋转图片
     *
     * @param bm    需要旋转的图片
     * @param angle 旋转角度
     * @return 旋转后的图片
     */
    Bitmap adjustPhotoRotation(Bitmap bm, final int angle) {

        Matrix matrix = new Matrix();
        // Rotates about the image centre; createBitmap then fits the output to the rotated bounds,
        // so a 90-degree turn swaps width and height.
        matrix.setRotate(angle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Returns null when the copy runs out of memory.
        return bitmap;
    }

    /**
     * 保存图片到sd卡中
     *
     * @param bitmap 需要保存的图片
     */
    public void saveBitmap(Bitmap bitmap, String path) {
        // Pads the index to four digits, e.g. "7" becomes "0007.jpg", which keeps the first frame
        // named "0000.jpg" for the prefix stripped in onClick.
        while (path.length() < 4) {
            path = "0" + path;
        }
        String name = path + ".jpg";
        File file = new File(mDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, name);
        // An older frame with the same number from an earlier recording is overwritten.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            boolean successful = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            // When compression fails, the previous path is repeated so list positions stay in step
            // with the frame numbers; an empty list is left unchanged.
            if ((successful)) {
                mImagePaths.add(file.getAbsolutePath());
            } else {
                if (mImagePaths.size() > 0) {
                    mImagePaths.add(mImagePaths.get(mImagePaths.size() - 1));
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取到图片后保存图片信息
     *
     * @param data   图片数据
     * @param camera 照相机
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are accepted once more than 97 ms after the last scheduled time, but the schedule
        // then advances in fixed 100 ms steps. Example: start at T, frames are scheduled at T,
        // T+100, and so on. FINISH is posted at T+10100, the first step past T+10000, after that
        // frame's task has been queued.
        if (mIsRecording && (mLastSaveTime + 97 < System.currentTimeMillis())) {
            if (mLastSaveTime == 0) {
                mLastSaveTime = mRecordingStartTime;
            } else {
                mLastSaveTime += 100;
            }
            // The task gets its own copy, as the buffer goes back to the camera below.
            new TaskSavePic(data.clone(), camera).execute();
            if (mLastSaveTime > (mRecordingStartTime + mMaxRecordingTime)) {
                mHandler.sendEmptyMessage(MSG_RECORDING_FINISH);
            } else {
                mHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
            }
        }
        // Every buffer goes back to the camera's callback queue, whether a frame was taken or not,
        // so preview callbacks keep arriving.
        camera.addCallbackBuffer(data);
    }

    /**
     * 摄像头配置准备工作完成
     */
    @Override
    public void onCameraReady() {
        // Restarts the preview so it runs with the configuration applied by setupCamera.
        cameraView.stopPreview();
        cameraView.setupCamera();
        cameraView.startPreview();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.tv_recorder_remake:
                // Returns to the recording controls; the next START message clears the previous
                // frame list.
                switchRecordingOrSave(false);
                break;
            case R.id.tv_recorder_save:
                Intent data = new Intent();
                synchronized (mImagePaths) {
                    // Read under the same lock the save tasks use, so the path and count come from
                    // one consistent state.
                    data.putExtra(INTENT_IMAGE_PATH_BASE, mImagePaths.get(0).replace("0000.jpg",""));
                    data.putExtra(INTENT_IMAGE_COUNT, mImagePaths.size());
                }
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                // Returning false on ACTION_DOWN means this view gets no further events from the
                // gesture, so no recording starts.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ToastUtils.show("没有SD卡无法录制");
                    return false;
                }
                mHandler.sendEmptyMessage(MSG_RECORDING_START);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsRecording) {
                    return true;
                }
                // A negative y means the finger has moved above the top of the button, which is
                // the cancel zone; the hints switch to "release to cancel".
                if (event.getY() < 0) {
                    tvMoveUpCance.setVisibility(View.INVISIBLE);
                    tvReleaseCancel.setVisibility(View.VISIBLE);
                } else {
                    tvMoveUpCance.setVisibility(View.VISIBLE);
                    tvReleaseCancel.setVisibility(View.INVISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:// 抬起
                if (!mIsRecording) {
                    return true;
                }
                // Cleared at once, so onPreviewFrame stops taking frames before the posted message
                // is handled.
                mIsRecording = false;
                if (event.getY() < 0) {
                    mHandler.sendEmptyMessage(MSG_RECORDING_CANCEL);
                } else {
                    // 检测录制时长是否过短
                    if (mRecordingStartTime + mMinRecordingTime >= System
                            .currentTimeMillis()) {
                        ToastUtils.show("拍摄时间太短");
                        mHandler.sendEmptyMessage(MSG_RECORDING_CANCEL);
                    } else {
                        mHandler.sendEmptyMessage(MSG_RECORDING_FINISH);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * 存储图片的异步线程
     */
    private class TaskSavePic extends AsyncTask<Void, Void, Void> {

        /**
         * A private copy of the preview frame, so the camera can refill its own buffer while this
         * task runs.
         */
        private byte[] mData;
        private Camera mCamera;

        TaskSavePic(byte[] data, Camera camera) {
            this.mData = data;
            this.mCamera = camera;
        }

        /**
         * This method is called on a background thread and must not access the Android UI. The user
         * can use this method to perform blocking computation.
         *
         * @return null
         */
        @Override
        protected Void doInBackground(Void... params) {
            // The preview size is looked up once and cached in the activity, so later tasks reuse
            // it.
            if (mCameraSize == null) {
                mCameraSize = mCamera.getParameters().getPreviewSize();
            }
            int w = mCameraSize.width;
            int h = mCameraSize.height;
            // Assumes the preview bytes are NV21 at the preview size; the crop below uses the
            // focus rectangle from the camera view.
            YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, w, h, null);
            Rect focusRect = cameraView.getFocusRect();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(mData.length);
            // Encodes at quality 100 here, and the file itself is written at quality 70 in
            // saveBitmap.
            if (yuvimage.compressToJpeg(new Rect(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom), 100, baos)) {
                byte[] rawImage = baos.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
                bitmap = adjustPhotoRotation(bitmap, 90);
                // The index is taken and incremented under the lock, together with the list
                // append, so frame number N and list position N refer to the same file.
                synchronized (mImagePaths) {
                    saveBitmap(bitmap, (mSaveIndex++) + "");
                }

            }
            return null;
        }
    }
}
