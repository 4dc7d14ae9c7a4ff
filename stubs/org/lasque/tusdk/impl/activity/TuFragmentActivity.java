/*
 * The screen the TuSDK image SDK stand-in shows a TuFragment in (see TuSdkHelperComponent).
 */
package org.lasque.tusdk.impl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TuFragmentActivity extends Activity {

    static final int REQUEST_CODE = 0x7501;

    private static TuFragment pending;

    private TuFragment fragment;

    public static void present(Context context, TuFragment fragment) {
        pending = fragment;
        context.startActivity(new Intent(context, TuFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = pending;
        pending = null;
        if (fragment == null) {
            // 重建后步骤已不在
            finish();
            return;
        }
        fragment.attach(this);
        fragment.onShow(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && fragment != null) {
            fragment.onActivityResult(resultCode, data);
        }
    }
}
