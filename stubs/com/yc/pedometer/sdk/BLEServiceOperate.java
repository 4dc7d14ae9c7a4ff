/*
 * A small replacement of the YC pedometer SDK's BLEServiceOperate: the BLE checks and scan, handed on to
 * android.bluetooth.
 */
package com.yc.pedometer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BLEServiceOperate {

    private static BLEServiceOperate instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    private DeviceScanInterfacer scanListener;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            DeviceScanInterfacer listener = scanListener;
            if (listener != null) listener.LeScanCallback(device, rssi);
        }
    };

    private BLEServiceOperate(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public static synchronized BLEServiceOperate getInstance(Context context) {
        if (instance == null) {
            instance = new BLEServiceOperate(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupportBle4_0() {
        return adapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void setDeviceScanListener(DeviceScanInterfacer listener) {
        scanListener = listener;
    }

    public void startLeScan() {
        if (adapter != null) adapter.startLeScan(scanCallback);
    }

    public void stopLeScan() {
        if (adapter != null) adapter.stopLeScan(scanCallback);
    }

    /** 停止扫描，不再向监听者报告 */
    public void unBindService() {
        stopLeScan();
        scanListener = null;
    }
}
