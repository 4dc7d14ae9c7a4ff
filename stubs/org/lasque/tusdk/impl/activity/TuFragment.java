/*
 * A stand-in for the TuSDK image SDK's TuFragment: one step of a component (camera, album, crop), shown in
 * its own screen (TuFragmentActivity) and handing its work on to the system where it can.
 */
package org.lasque.tusdk.impl.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public abstract class TuFragment {

    private TuFragmentActivity host;

    void attach(TuFragmentActivity host) {
        this.host = host;
    }

    /** 所在的界面；显示之前为 null */
    public Activity getActivity() {
        return host;
    }

    /** 界面显示时开始本步骤 */
    protected abstract void onShow(Activity activity);

    /** startActivityForResult 的结果 */
    protected void onActivityResult(int resultCode, Intent data) {
    }

    protected void startActivityForResult(Intent intent) throws ActivityNotFoundException {
        host.startActivityForResult(intent, TuFragmentActivity.REQUEST_CODE);
    }

    /** 媒体库条目的文件路径，查不到为 null */
    protected String queryImagePath(Uri uri) {
        Cursor cursor = host.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** 没有显示进度框 */
    public void hubDismissRightNow() {
    }

    public void dismissActivityWithAnim() {
        if (host != null && !host.isFinishing()) {
            host.finish();
            host.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
