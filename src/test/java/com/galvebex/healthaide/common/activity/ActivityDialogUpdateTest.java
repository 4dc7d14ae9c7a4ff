/*
 * Covers the version check and the update screen. `VersionUtils.checkVersion` asks the backend for
 * the latest version and, depending on the install permission, either starts
 * `ActivityDialogUpdate` or shows a dialog leading to the unknown-sources settings. The download
 * test shows that the screen blocks cancel and back while downloading, and that it finishes with a
 * toast when the download completes without a file. Both tests end with a second check, whose
 * request count shows whether a reminder was recorded for the day.
 */
package com.galvebex.healthaide.common.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.VersionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version update: the check (VersionUtils) and the update screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDialogUpdateTest {

    @Test
    public void aNewVersionIsDownloaded() throws Exception {
        BackendServer backend = Backend.load("update-new");
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // With installs allowed, the check goes straight to the update screen, without the
        // permission dialog of the next test.
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(true);

        // The second argument decides whether the reminder is bypassed: true here, so the check
        // runs, and the false check later is skipped after this one.
        VersionUtils.checkVersion(screen, true);
        Backend.idle(1500);
        assertEquals("android", backend.lastRequest("users/updateVersion").fields.get("clientSystem"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityDialogUpdate.class.getName(), next.getComponent().getClassName());

        ActivityDialogUpdate update = Robolectric.buildActivity(ActivityDialogUpdate.class, next).setup().get();
        assertEquals("修复打卡问题", ((TextView) update.findViewById(R.id.tv_dialog_update_content)).getText().toString());
        TextView confirm = (TextView) update.findViewById(R.id.tv_dialog_update_confirm);
        // Starting the download relabels the confirm button and hides cancel; back is then
        // ignored, so the screen stays open.
        confirm.performClick();
        assertEquals("正在下载…", confirm.getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.tv_dialog_update_cancel).getVisibility());
        update.onBackPressed();
        assertFalse(update.isFinishing());

        // the download ends without a file
        Cursor download = ((DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query());
        download.moveToFirst();
        update.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
                download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID))));
        // The broadcast is delivered on the main looper, so the failure toast and finishing are
        // only visible after idling it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());

        // reminded today: the daily check asks nothing more
        int sent = backend.getRequests().size();
        VersionUtils.checkVersion(screen, false);
        Backend.idle(500);
        // No new request shows that the daily check was skipped after today's reminder.
        assertEquals(sent, backend.getRequests().size());
    }

    @Test
    public void installsNeedTheUnknownSourcesPermissionFirst() throws Exception {
        BackendServer backend = Backend.load("update-new");
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(false);
        // With installs not allowed, the check shows a dialog whose confirm opens the
        // unknown-sources settings page.
        VersionUtils.checkVersion(screen, false);
        Backend.idle(1500);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_dialog_confirm).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Only the settings intent is started; the update screen is not.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // not reminded yet: the next check asks again
        int sent = backend.getRequests().size();
        VersionUtils.checkVersion(screen, false);
        Backend.idle(1000);
        // Exactly one new request: leaving for the settings does not record a reminder, so the
        // daily check runs again.
        assertEquals(sent + 1, backend.getRequests().size());
    }
}
