/*
 * Shows the update notes from an ItemUpdate in a dialog-styled activity and, on confirm, hands the
 * APK URL to the system DownloadManager. The id returned by enqueue is kept in mDownloadId, which
 * is -1 until then. It blocks a second enqueue, disables the back key and lets the completion
 * receiver skip other downloads. The receiver is registered in onCreate and unregistered in
 * onDestroy. When its download finishes it opens the package installer on the file URI, or shows a
 * failure toast, and then closes the dialog.
 */
package com.galvebex.healthaide.common.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.model.ItemUpdate;
import com.galvebex.healthaide.common.util.ToastUtils;

/**
 * 新版本提示(dialog)：显示更新说明，确认后用系统下载管理下载安装包，下载完成后打开安装界面。
 */
public class ActivityDialogUpdate extends BaseActivity implements View.OnClickListener {

    private static final String INTENT_UPDATE_CONTENT = "intent_update_content";
    private static final String INTENT_APK_URL = "intent_apk_url";

    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;

    private String mApkUrl;
    /**
     * -1 means no download has started; it is set once from enqueue and not reset in this class,
     * so confirm starts at most one download per dialog.
     */
    private long mDownloadId = -1;
    private DownloadManager mDownloadManager;

    /**
     * Copies only updateContent and apkUrl into the intent; nothing else from ItemUpdate reaches
     * the activity.
     */
    public static void redirectToActivity(Activity activity, ItemUpdate itemUpdate) {
        Intent intent = new Intent(activity, ActivityDialogUpdate.class);
        intent.putExtra(INTENT_UPDATE_CONTENT, itemUpdate.updateContent);
        intent.putExtra(INTENT_APK_URL, itemUpdate.apkUrl);
        activity.startActivity(intent);
    }

    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The completion broadcast can report any download, so ids other than the one this
            // dialog enqueued are ignored.
            if (id != mDownloadId) {
                return;
            }
            // DownloadManager returns null when the download did not succeed, which is treated as
            // failure.
            Uri apk = mDownloadManager.getUriForDownloadedFile(id);
            if (apk == null) {
                ToastUtils.show("下载失败，请稍后重试");
            } else {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apk, "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start in its own task, and the read grant lets it
                // open the URI supplied by DownloadManager.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            }
            // Runs on success and failure alike, so the dialog always closes once its download
            // ends.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_update);
        // Touching outside does not dismiss the dialog, so the user must choose cancel or confirm.
        setFinishOnTouchOutside(false);
        mApkUrl = getIntent().getStringExtra(INTENT_APK_URL);
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        tvContent = (TextView) findViewById(R.id.tv_dialog_update_content);
        tvCancel = (TextView) findViewById(R.id.tv_dialog_update_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_dialog_update_confirm);
        tvContent.setText(getIntent().getStringExtra(INTENT_UPDATE_CONTENT));
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Registered before any click can enqueue, so a completion broadcast is not missed while
        // this activity lives.
        registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_update_cancel:
                finish();
                break;
            case R.id.tv_dialog_update_confirm:
                if (mDownloadId != -1) {
                    return;
                }
                // A missing or invalid URL makes Request or enqueue throw; mDownloadId then stays
                // -1, so confirm can be pressed again.
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mApkUrl));
                    request.setTitle(getString(R.string.app_name));
                    request.setMimeType("application/vnd.android.package-archive");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file is saved as update.apk in this app's own external files directory.
                    request.setDestinationInExternalFilesDir(this, null, "update.apk");
                    mDownloadId = mDownloadManager.enqueue(request);
                    tvConfirm.setText("正在下载…");
                    // With cancel hidden and back blocked, the receiver's finish is the normal way
                    // the dialog closes.
                    tvCancel.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("下载失败，请稍后重试");
                }
                break;
        }
    }

    /**
     * 下载中返回键不关闭界面，下载完成后由 mDownloadReceiver 打开安装界面。
     */
    @Override
    public void onBackPressed() {
        if (mDownloadId == -1) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Once unregistered, a download still running when the activity is destroyed completes
        // without opening the installer.
        unregisterReceiver(mDownloadReceiver);
        super.onDestroy();
    }
}
