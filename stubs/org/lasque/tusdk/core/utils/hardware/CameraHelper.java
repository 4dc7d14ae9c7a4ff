/*
 * A stand-in for the TuSDK image SDK's CameraHelper: tells whether the device has a camera.
 */
package org.lasque.tusdk.core.utils.hardware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

public class CameraHelper {

    /** 设备没有相机时弹出提示并返回 true */
    public static boolean showAlertIfNotSupportCamera(Activity activity) {
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("此设备不支持相机")
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
