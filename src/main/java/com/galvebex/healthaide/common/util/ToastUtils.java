package com.galvebex.healthaide.common.util;

import android.widget.Toast;

import com.galvebex.healthaide.HealthAideApplication;

/**
 * 全局 Toast 工具类，用应用的 Context 显示，新的提示会替换掉正在显示的提示
 */
public class ToastUtils {

    private static Toast sToast;

    public static void show(CharSequence text) {
        makeToast(text).show();
    }

    public static void show(int resId) {
        show(HealthAideApplication.getInstance().getText(resId));
    }

    public static void showWithGravity(CharSequence text, int gravity) {
        Toast toast = makeToast(text);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    private static Toast makeToast(CharSequence text) {
        cancel();
        sToast = Toast.makeText(HealthAideApplication.getInstance(), text, Toast.LENGTH_SHORT);
        return sToast;
    }
}
