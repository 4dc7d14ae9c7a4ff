/*
 * A stand-in for the YC pedometer SDK's DeviceScanInterfacer: gets each device a BLE scan finds.
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothDevice;

public interface DeviceScanInterfacer {

    void LeScanCallback(BluetoothDevice device, int rssi);
}
