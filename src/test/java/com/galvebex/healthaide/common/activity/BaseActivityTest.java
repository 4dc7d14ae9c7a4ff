/*
 * Checks performCodeWithPermission. When the permission is already granted, hasPermission runs at
 * once and no request is made. Otherwise the activity requests the permission, and the answer
 * passed to onRequestPermissionsResult selects hasPermission or noPermission; the calls list
 * records the order, which ends as has, no, has.
 */
package com.galvebex.healthaide.common.activity;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void codeRunsOnlyWithThePermission() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // One callback serves all three cases; it only records which branch ran.
        BaseActivity.PermissionCallback callback = new BaseActivity.PermissionCallback() {
            @Override
            public void hasPermission() {
                calls.add("has");
            }

            @Override
            public void noPermission() {
                calls.add("no");
            }
        };
        String camera = android.Manifest.permission.CAMERA;

        // granted before: runs at once, nothing is asked
        shadowOf(activity.getApplication()).grantPermissions(camera);
        activity.performCodeWithPermission(callback, camera);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // asked; the answer decides (a screen asks once at a time)
        shadowOf(activity.getApplication()).denyPermissions(camera);
        activity.performCodeWithPermission(callback, camera);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // A fresh activity makes the third request, so the granted answer is matched to a request
        // of its own.
        BaseActivity other = Robolectric.buildActivity(BaseActivity.class).setup().get();
        other.performCodeWithPermission(callback, camera);
        answer(other, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("has", "no", "has"), calls);
    }

    private static void answer(BaseActivity activity, int result) {
        // Reads the request the activity made, checks that it asked for the camera permission
        // only, and answers with the same request code so the activity can match the result to the
        // pending call.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }
}
