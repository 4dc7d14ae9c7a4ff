/*
 * Stand-in for Bugly's crash-report log (an outside service): the lines go to the debug log.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
