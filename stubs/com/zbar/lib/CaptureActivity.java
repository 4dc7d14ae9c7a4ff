/*
 * A stand-in for the ZBar scanner library's CaptureActivity (a camera scanner; the camera is not rebuilt).
 * It is the screen its subclasses build on, with their layout, fields and hooks; in place of the camera and
 * decoder, the run calls onScanSuccess with the code it scanned.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zbar.lib.decode.CaptureActivityHandler;

public abstract class CaptureActivity extends Activity {

    protected RelativeLayout mContainer;
    protected RelativeLayout mCropLayout;
    /** 预览期间（onResume 到 onPause）不为 null */
    protected CaptureActivityHandler handler;

    private boolean flashOn;

    protected void onCreate(Bundle savedInstanceState, int layoutResId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler = new CaptureActivityHandler();
    }

    @Override
    protected void onPause() {
        handler = null;
        flashOn = false;
        super.onPause();
    }

    /** 扫描框之上多留的高度；没有相机预览可裁剪 */
    protected void setExtraPaddingTop(int extraPaddingTop) {
    }

    /** 开关闪光灯，开着时图标为选中状态 */
    protected void light(ImageView lightView) {
        flashOn = !flashOn;
        lightView.setSelected(flashOn);
    }

    public abstract void onScanSuccess(String result);

    public abstract void openCameraFailed();
}
