/*
 * A stand-in for the TuSDK image SDK's TuSdkHelperComponent: shows a TuFragment in its own screen.
 */
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.content.Context;

import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.activity.TuFragmentActivity;

public class TuSdkHelperComponent {

    private final Context context;

    public TuSdkHelperComponent(Activity activity) {
        context = activity.getApplicationContext();
    }

    public void presentModalNavigationActivity(TuFragment fragment) {
        TuFragmentActivity.present(context, fragment);
    }

    /** 滤镜界面没有，第二个参数无所谓 */
    public void presentModalNavigationActivity(TuFragment fragment, boolean filterable) {
        presentModalNavigationActivity(fragment);
    }
}
