/*
 * Tests the band commands a web page sends as alert() JSON and the javascript: replies the screen
 * loads back into it, with Robolectric's Bluetooth shadows giving the app a band to talk to. The
 * public helpers form a small kit. openBandPage starts the screen on band.html, alert delivers a
 * message from that page, bandAnswersConnection gives the last GATT connection its services and
 * reports it connected, and measure pushes a heart-rate notification. Checks that depend on the
 * band wait in until, which polls while running the main looper.
 */
package com.galvebex.healthaide.common.fragment;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.handring.service.RealTimeHeartRateService;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The band functions a web page drives through alert() messages in FragmentWeb. */
@RunWith(RobolectricTestRunner.class)
public class FragmentWebBandTest {
    /**
     * The band's address, used by the scan results, the connect message and the stored
     * band_address.
     */
    public static final String BAND = "AA:BB:CC:DD:EE:01";

    /** The page's JS alert(message), as the web view hands it to the page's chrome client. */
    public static void alert(WebView page, String message) {
        // The url matches the page openBandPage loads, so the screen treats the alert as coming
        // from its own page; the JsResult ignores confirm and cancel.
        page.getWebChromeClient().onJsAlert(page, "http://127.0.0.1/band.html", message, new JsResult() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
            }
        });
        // Runs the tasks the alert posted, so quick answers such as toasts are present when the
        // caller checks.
        ShadowLooper.idleMainLooper();
    }

    public static String lastJs(WebView page) {
        // The WebView found by id wraps a platform WebView, whose shadow records the last loadUrl;
        // every javascript: reply is read from there.
        return shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl();
    }

    /** Runs the main looper until the band's answers (on worker threads) have come back. */
    public static void until(Callable<Boolean> done) throws Exception {
        // Checks done before each pass, then asserts the 5000 ms budget, idles the main looper and
        // sleeps 10 ms; a condition that is already true returns without any idling.
        for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    static UUID uuid(int shortUuid) {
        // Expands a 16-bit Bluetooth id into the standard base UUID; for example uuid(0x2A19)
        // gives 00002a19-0000-1000-8000-00805f9b34fb, in lowercase because of %04x.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    static BluetoothGattService service(int uuid, BluetoothGattCharacteristic characteristic) {
        BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        return service;
    }

    /** The connection the app opened last to the band. */
    static BluetoothGatt gatt(BluetoothDevice band) {
        // Each connection the app opens is added to the device's list, so the last one is the one
        // under test; the list must not be empty, or get(-1) throws.
        List<BluetoothGatt> gatts = shadowOf(band).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The band answers the connection with its GATT services: battery 80 %, serial SN123, heart rate. */
    public static BluetoothGattCharacteristic bandAnswersConnection(BluetoothDevice band) {
        BluetoothGatt gatt = gatt(band);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The battery level is one byte, so the 80 set here is the power the status reply reports.
        BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(uuid(0x2A19),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        battery.setValue(new byte[]{80});
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(uuid(0x2A25),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        serial.setValue("SN123");
        // The heart-rate characteristic only notifies; its 0x2902 descriptor is the one a client
        // writes to switch notifications on.
        BluetoothGattCharacteristic heartRate = new BluetoothGattCharacteristic(uuid(0x2A37),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        heartRate.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
        shadow.addDiscoverableService(service(0x180F, battery));
        shadow.addDiscoverableService(service(0x180A, serial));
        shadow.addDiscoverableService(service(0x180D, heartRate));
        // allowCharacteristicNotification lets the app's subscription succeed, and
        // notifyConnection then reports the connection as up to the app's callback.
        shadow.allowCharacteristicNotification(heartRate);
        shadow.notifyConnection(BAND);
        // Returned so that measure can push values through this same characteristic.
        return heartRate;
    }

    /** One heart-rate measurement notified by the band (8-bit value), handed on as BluetoothGatt does. */
    public static void measure(BluetoothDevice band, BluetoothGattCharacteristic heartRate, int bpm) {
        BluetoothGatt gatt = gatt(band);
        // The first byte holds the flags, and 0 selects an 8-bit rate, so the second byte is the
        // bpm; 72 gives {0, 72}.
        byte[] value = {0, (byte) bpm};
        heartRate.setValue(value);
        // Calls the app's callback directly with the new value, as the platform does for a
        // notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, heartRate, value);
    }

    public static WebView openBandPage() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityWeb.redirectToActivity(app, "http://127.0.0.1/band.html", "手环");
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Returns the library's WebView as found by id, not the platform view that
        // ActivityWebTest.page unwraps.
        return (WebView) web.findViewById(R.id.wv_web);
    }

    @Test
    public void pageSearchesConnectsAndReadsTheBand() throws Exception {
        Backend.load("band-none");
        SPUtils.getInstance().putInt("userid", 7);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final WebView page = openBandPage();
        alert(page, "{\"type\":\"mamboStatus\"}");
        // Asking for status before any connection answers with a toast, not a javascript: reply.
        assertEquals("还未连接到设备", ShadowToast.getTextOfLatestToast());

        alert(page, "{\"type\":\"mamboStartEearch\"}");
        // The search started one LE scan; its callback is taken here so results can be fed in by
        // hand.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        final BluetoothDevice band = adapter.getRemoteDevice(BAND);
        shadowOf(band).setName("Lakala B3");
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(other).setName("Mi Band");
        // The band is reported twice with different signal strengths and a second device once; the
        // reply below lists the band once and leaves the second device out.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(band, null, -50, 0));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(band, null, -40, 0));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(other, null, -70, 0));
        // Twenty seconds of looper time lets the scan run its course, and the reply then reports
        // is_finish YES.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals("javascript:mamboStartEearchRet('{\"clients\":[{\"name\":\"Lakala B3\",\"UUID\":\"" + BAND
                + "\"}],\"is_finish\":\"YES\"}')", lastJs(page));

        alert(page, "{\"type\":\"mamboConnect\",\"data\":{\"UUID\":\"" + BAND + "\"}}");
        final BluetoothGattCharacteristic heartRate = bandAnswersConnection(band);
        // Waits until the serial read from the band has been stored, then checks the connected
        // flag and the saved address.
        until(() -> "SN123".equals(SPUtils.getInstance().getString("band_sn")));
        assertTrue(HealthAideApplication.getInstance().isConnectBand);
        assertEquals(BAND, SPUtils.getInstance().getString("band_address"));

        alert(page, "{\"type\":\"mamboStatus\"}");
        until(() -> lastJs(page).startsWith("javascript:mamboStatusRet"));
        // The power and serial in the reply are the values bandAnswersConnection gave the band.
        assertEquals("javascript:mamboStatusRet('{\"is_connect\":\"YES\",\"lakalaSn\":\"SN123\",\"power\":80,"
                + "\"type\":\"LakalaB3\",\"UUID\":\"" + BAND + "\"}')", lastJs(page));

        alert(page, "{\"type\":\"mamboHeartRate\"}");
        // A reading is sent on every poll, because the app may not be listening yet when an early
        // one arrives; the loop ends once the reply has been loaded.
        until(() -> {
            measure(band, heartRate, 72);
            return lastJs(page).startsWith("javascript:mamboHeartRateRet");
        });
        assertEquals("javascript:mamboHeartRateRet('72')", lastJs(page));

        alert(page, "{\"type\":\"mamboStartHeartRateRealTimeMonitor\"}");
        until(() -> "开启实时心率测量成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HealthAideApplication.getInstance().isStartRealTimeHeartRate);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(RealTimeHeartRateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Asking for the real-time value before any has come in answers with a toast.
        alert(page, "{\"type\":\"mamboHeartRateRealTimeMonitor\"}");
        assertEquals("没有获取到实时心率", ShadowToast.getTextOfLatestToast());

        alert(page, "{\"type\":\"mamboStopHeartRateRealTimeMonitor\"}");
        until(() -> "关闭实时心率测量成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!HealthAideApplication.getInstance().isStartRealTimeHeartRate);
        // Stopping clears the flag and also stops the service that starting launched.
        assertEquals(RealTimeHeartRateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bluetoothOffOrBandOutOfReachFailsTheConnection() throws Exception {
        Backend.load("band-none");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off and LE scanning is not always available, so the search fails with a
        // toast.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        final WebView page = openBandPage();
        alert(page, "{\"type\":\"mamboStartEearch\"}");
        assertEquals("未开启蓝牙", ShadowToast.getTextOfLatestToast());
        String connect = "{\"type\":\"mamboConnect\",\"data\":{\"UUID\":\"" + BAND + "\"}}";
        // Connecting with Bluetooth off answers the page with FAILED.
        alert(page, connect);
        until(() -> "javascript:mamboConnectRet('FAILED')".equals(lastJs(page)));

        // 蓝牙开着，但手环不在附近：还没连上就断开
        shadowOf(adapter).setEnabled(true);
        // Replaces the last loaded url, so the next wait needs a new FAILED reply and cannot pass
        // on the one already there.
        page.loadUrl("about:blank");
        alert(page, connect);
        BluetoothGatt gatt = gatt(adapter.getRemoteDevice(BAND));
        // The band reports a disconnect, with status 133, before it ever connected.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        until(() -> "javascript:mamboConnectRet('FAILED')".equals(lastJs(page)));
        // A connection that never came up leaves the connected flag false, so the heart-rate
        // request is refused with a toast.
        assertTrue(!HealthAideApplication.getInstance().isConnectBand);
        alert(page, "{\"type\":\"mamboHeartRate\"}");
        assertEquals("还未连接到设备", ShadowToast.getTextOfLatestToast());
    }
}
