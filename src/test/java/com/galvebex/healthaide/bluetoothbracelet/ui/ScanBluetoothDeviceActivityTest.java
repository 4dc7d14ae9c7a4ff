/*
 * Exercises the Bluetooth LE scan screen under Robolectric. It first opens the screen with no LE
 * feature declared, then again with the feature and an enabled adapter. In the second run it feeds
 * results straight into the scan callback the screen registered. It checks that repeat reports of
 * one device give one row and that a row click toasts the device name. It also checks that
 * scanning stops on its own, that pausing empties the list, and that the confirm button closes the
 * screen.
 */
package com.galvebex.healthaide.bluetoothbracelet.ui;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galvebex.healthaide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanBluetoothDeviceActivityTest {

    @Test
    public void scanListsEachNearbyDeviceOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The LE feature is not yet declared on the package manager, so setup takes the no-BLE
        // path: the toast and finish asserted next.
        ScanBluetoothDeviceActivity noBle = Robolectric.buildActivity(ScanBluetoothDeviceActivity.class).setup().get();
        assertEquals(app.getString(R.string.not_suport_ble), ShadowToast.getTextOfLatestToast());
        assertTrue(noBle.isFinishing());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter bluetooth = shadowOf(adapter);
        // The adapter is enabled before setup, so the screen starts its scan during setup.
        bluetooth.setEnabled(true);
        ActivityController<ScanBluetoothDeviceActivity> controller = Robolectric.buildActivity(ScanBluetoothDeviceActivity.class).setup();
        ScanBluetoothDeviceActivity scan = controller.get();
        // getSingleLeScanCallback needs exactly one registered LE callback, so setup must have
        // started exactly one scan.
        BluetoothAdapter.LeScanCallback callback = bluetooth.getSingleLeScanCallback();

        BluetoothDevice band = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(band).setName("Lakala B3");
        // The same device is reported twice with different signal strengths; it must still give a
        // single row, which is why the count below is 2 for three reports.
        callback.onLeScan(band, -60, null);
        callback.onLeScan(band, -55, null);
        // This second address gets no name, so its row falls back to the generic label checked
        // below.
        callback.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), -80, null);
        // Scan results may be posted to the main thread; idling runs them before the list is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = (RecyclerView) scan.findViewById(R.id.blutooth_scan_devices_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows follow arrival order, so child 1 is the nameless device.
        assertEquals("Unknown device", ((TextView) list.getChildAt(1).findViewById(R.id.tv_bluetooth_name)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("Lakala B3", ShadowToast.getTextOfLatestToast());

        // 扫描 10 秒后停止；离开页面时清空列表
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(bluetooth.getLeScanCallbacks().isEmpty());
        controller.pause();
        // The same adapter is read after pause, so the screen clears its own list rather than
        // swapping in a new adapter.
        assertEquals(0, list.getAdapter().getItemCount());
        scan.findViewById(R.id.blutooth_scan_devices_sure).performClick();
        assertTrue(scan.isFinishing());
    }
}
