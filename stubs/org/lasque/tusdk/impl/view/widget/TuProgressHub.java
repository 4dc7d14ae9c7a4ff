/*
 * A stand-in for the TuSDK image SDK's TuProgressHub: its toast is a system Toast.
 */
package org.lasque.tusdk.impl.view.widget;

import android.content.Context;
import android.widget.Toast;

public class TuProgressHub {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
