/*
 * A stand-in for the TuSDK image SDK's TuSdk (camera, album, editor, filters; see TuSdkGeeV1). It needs no
 * licence key or resource download: its components hand on to the system camera and gallery.
 */
package org.lasque.tusdk.core;

import android.content.Context;

public class TuSdk {

    public static void init(Context context, String appKey) {
    }
}
