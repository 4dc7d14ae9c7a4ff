/*
 * A stand-in for the ZBar scanner library's CaptureActivityHandler: with no camera preview there is nothing
 * to restart, so restarts are only counted; the run calls CaptureActivity.onScanSuccess for each code it scans.
 */
package com.zbar.lib.decode;

public class CaptureActivityHandler {

    /** How many times a scan was restarted (the run reads it) */
    public static int restarts;

    public void restartPreviewAndDecode() {
        restarts++;
    }
}
