/*
 * Runs a camera preview on a SurfaceView, tied to the surface's lifecycle through
 * SurfaceHolder.Callback. The constructor only registers itself, and surfaceCreated opens the
 * camera and reports it. setupCamera, startPreview, stopPreview and refreshCameraSetting do
 * nothing until a camera is open, and again after surfaceDestroyed releases it. setupCamera also
 * computes the centred square that getFocusRect returns.
 */
package com.galvebex.healthaide.widget;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头渲染和管理：在给定的 SurfaceView 上显示后置摄像头预览，每帧交给 PreviewCallback。
 * The camera opens when the surface is created (then CameraReadyCallback.onCameraReady) and is
 * released when the surface is destroyed.
 */
public class CameraView implements SurfaceHolder.Callback {

    private SurfaceView mSurfaceView;
    private Camera.PreviewCallback mPreviewCallback;
    private CameraReadyCallback mCameraReadyCallback;
    private Camera mCamera;
    /**
     * Empty until the first setupCamera; the same instance is updated in place and returned, so
     * holders of it see later changes.
     */
    private Rect mFocusRect = new Rect();

    public CameraView(SurfaceView surfaceView, Camera.PreviewCallback previewCallback, CameraReadyCallback readyCallback) {
        mSurfaceView = surfaceView;
        mPreviewCallback = previewCallback;
        mCameraReadyCallback = readyCallback;
        mSurfaceView.getHolder().addCallback(this);
    }

    /**
     * 重新应用相机参数（界面回到前台时）；相机未打开时不做事
     */
    public void refreshCameraSetting() {
        if (mCamera != null) {
            // Preview is stopped first because settings such as preview size may only change while
            // it is off; it is then restarted with the new settings.
            stopPreview();
            setupCamera();
            startPreview();
        }
    }

    /**
     * 设置预览尺寸、格式、方向、对焦，并绑定预览画面和帧回调
     */
    public void setupCamera() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCamera.setParameters(parameters);
        // 竖屏显示
        mCamera.setDisplayOrientation(90);

        // The centred square of the frame, even-aligned for the NV21 crop.
        int side = Math.min(size.width, size.height) & ~1;
        // E.g. a 640x480 frame gives side 480, left 80, top 0; an odd 321x241 frame gives side
        // 240, left 40, top 0.
        int left = ((size.width - side) / 2) & ~1;
        int top = ((size.height - side) / 2) & ~1;
        mFocusRect.set(left, top, left + side, top + side);

        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // NV21 uses 12 bits per pixel.
        mCamera.addCallbackBuffer(new byte[size.width * size.height * 3 / 2]);
        // A 640x480 preview needs 460800 bytes. Only one buffer is queued, and frames are
        // delivered only while a buffer is free, so the PreviewCallback must return it with
        // addCallbackBuffer to get the next frame.
        mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * @return 预览帧中要保存的区域（居中的正方形），以预览帧像素为单位
     */
    public Rect getFocusRect() {
        // Coordinates are in the unrotated frame, because setDisplayOrientation turns only the
        // on-screen image, not the bytes given to the preview callback.
        return mFocusRect;
    }

    /**
     * 取不超过 640 宽的最大预览尺寸，没有则取第一个
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // Sizes are compared by width only: for 1920x1080, 640x480 and 352x288 this picks
            // 640x480, and if every size is wider than 640 the first listed wins.
            if (size.width <= 640 && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera; if it is busy or unavailable the
            // RuntimeException leaves mCamera null and no ready callback is sent.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCamera = null;
        }
        if (mCamera != null && mCameraReadyCallback != null) {
            mCameraReadyCallback.onCameraReady();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The frame callback is removed before stopping and releasing, and the field is
            // cleared so the other methods become no-ops.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public interface CameraReadyCallback {
        void onCameraReady();
    }
}
