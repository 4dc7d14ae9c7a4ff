/*
 * Base for the app's activities: it registers each instance in ActivitiesContainer for its
 * lifetime and runs code that depends on runtime permissions. performCodeWithPermission checks
 * each permission, calls back at once if none is missing, and otherwise stores the callback and
 * requests only the missing ones. onRequestPermissionsResult later takes the stored callback and
 * reports the outcome. Only one callback is held at a time, so a second request made before the
 * answer arrives replaces the first.
 */
package com.galvebex.healthaide.common.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.galvebex.healthaide.ActivitiesContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面基类：创建时加入 ActivitiesContainer，销毁时移除；performCodeWithPermission 在有权限时执行代码，
 * 没有时先申请。
 */
public class BaseActivity extends FragmentActivity {

    private static final int REQUEST_CODE_PERMISSION = 0x0bac;

    private PermissionCallback mPermissionCallback;

    public interface PermissionCallback {
        void hasPermission();

        void noPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesContainer.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivitiesContainer.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 所有权限都已授予时立即回调 hasPermission；否则申请还没有的权限，用户全部允许后回调 hasPermission，
     * 有一项拒绝则回调 noPermission。
     */
    public void performCodeWithPermission(PermissionCallback callback, String... permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // An empty permissions argument also ends here, calling hasPermission straight away.
        if (needed.isEmpty()) {
            callback.hasPermission();
            return;
        }
        mPermissionCallback = callback;
        ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or arriving when no callback is stored, get only the
        // superclass handling above.
        if (requestCode != REQUEST_CODE_PERMISSION || mPermissionCallback == null) {
            return;
        }
        PermissionCallback callback = mPermissionCallback;
        // The field is cleared before the callback runs, so the callback may start a new request,
        // and a repeated result for this code is ignored.
        mPermissionCallback = null;
        // 申请被打断时结果为空，按未授权处理
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.hasPermission();
        } else {
            callback.noPermission();
        }
    }
}
