/*
 * A stand-in for the ZBar scanner library's CaptureActivityHandler: with no camera preview there is nothing
 * to restart; the run calls CaptureActivity.onScanSuccess for each code it scans.
 */
package com.zbar.lib.decode;

public class CaptureActivityHandler {

    public void restartPreviewAndDecode() {
    }
}
