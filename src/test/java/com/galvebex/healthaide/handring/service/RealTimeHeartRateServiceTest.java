/*
 * Runs the real-time heart-rate service end to end. The band web page connects a simulated band
 * and starts monitoring, the service is built from the intent the app started, and each tick of
 * its polling thread reads one heart rate. ShadowTickSleep holds that thread in sleep until the
 * test releases a permit, so the test decides when each tick runs. After five readings the batch
 * is pushed to the local backend and the count drops to zero. After the page stops monitoring, the
 * one pending reading is pushed and a later tick pushes nothing.
 */
package com.galvebex.healthaide.handring.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.os.SystemClock;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.common.util.SPUtils;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.concurrent.Semaphore;

import server.BackendServer;

import static com.galvebex.healthaide.common.fragment.FragmentWebBandTest.BAND;
import static com.galvebex.healthaide.common.fragment.FragmentWebBandTest.alert;
import static com.galvebex.healthaide.common.fragment.FragmentWebBandTest.bandAnswersConnection;
import static com.galvebex.healthaide.common.fragment.FragmentWebBandTest.measure;
import static com.galvebex.healthaide.common.fragment.FragmentWebBandTest.openBandPage;
import static com.galvebex.healthaide.common.fragment.FragmentWebBandTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeHeartRateServiceTest.ShadowTickSleep.class)
public class RealTimeHeartRateServiceTest {

    /**
     * The service's polling thread sleeps between ticks; Robolectric's clock would let it spin at once, so off the
     * main thread a sleep lasts until the test lets one tick through.
     */
    @Implements(SystemClock.class)
    public static class ShadowTickSleep extends ShadowPausedSystemClock {
        /**
         * Starts with no permits, so each off-main sleep blocks until the test calls release; one
         * release lets exactly one sleep return.
         */
        static final Semaphore TICKS = new Semaphore(0);

        @Implementation
        protected static void sleep(long millis) {
            // On the main looper the paused clock's own sleep is kept, so main-thread timing is
            // unchanged.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
            } else {
                // The wait is uninterruptible, so interrupting the polling thread does not end it.
                TICKS.acquireUninterruptibly();
            }
        }
    }

    @Test
    public void serviceReadsTheBandEachTickAndUploadsFiveReadings() throws Exception {
        BackendServer backend = Backend.load("band-none");
        // The push URL points at this backend's port and is set before the service starts.
        System.setProperty("healthaide.band.push.url", "http://127.0.0.1:" + backend.getPort() + "/v1/mamboPush");
        // The stored user id 7 is what the push sends as user_id.
        SPUtils.getInstance().putInt("userid", 7);
        final HealthAideApplication app = HealthAideApplication.getInstance();
        // 网页连上手环并开启实时心率，启动服务
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WebView page = openBandPage();
        alert(page, "{\"type\":\"mamboConnect\",\"data\":{\"UUID\":\"" + BAND + "\"}}");
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND);
        final BluetoothGattCharacteristic heartRate = bandAnswersConnection(band);
        // The band serial SN123 stored after connecting is later sent as lakala_sn.
        until(() -> "SN123".equals(SPUtils.getInstance().getString("band_sn")));
        alert(page, "{\"type\":\"mamboStartHeartRateRealTimeMonitor\"}");
        until(() -> app.isStartRealTimeHeartRate);
        // The service is built from the start intent the app sent when monitoring began.
        Robolectric.buildService(RealTimeHeartRateService.class, shadowOf(app).getNextStartedService()).create();

        // Each pass releases one tick, then sends reading 70 + i on every evaluation of the
        // condition until the count moves off i, so the five readings are 70 to 74.
        for (int i = 0; i < 5; i++) {
            final int count = i;
            ShadowTickSleep.TICKS.release();
            until(() -> {
                measure(band, heartRate, 70 + count);
                return app.getHeartRateCount() != count;
            });
        }
        // 满五条上传，成功后清空
        until(() -> app.getHeartRateCount() == 0);
        // The push carries its JSON as one form field named data.
        JSONObject data = new JSONObject(backend.lastRequest("v1/mamboPush").fields.get("data"));
        assertEquals("SN123", data.getString("lakala_sn"));
        assertEquals("HEART", data.getString("type"));
        assertEquals(7, data.getInt("user_id"));
        // index is the monitoring start time held on the application.
        assertEquals(app.startRealTimeHeartRateDate, data.getLong("index"));
        JSONArray readings = data.getJSONArray("data");
        assertEquals(5, readings.length());
        // Each reading is an array with the rate at position 1; the fifth is 70 + 4 = 74.
        assertEquals(74, readings.getJSONArray(4).getInt(1));

        // 网页关闭实时心率：剩下的读数由网页上传，服务不再取心率
        ShadowTickSleep.TICKS.release();
        // One tick and reading 80 leave a single pending reading.
        until(() -> {
            measure(band, heartRate, 80);
            return app.getHeartRateCount() == 1;
        });
        alert(page, "{\"type\":\"mamboStopHeartRateRealTimeMonitor\"}");
        until(() -> app.getHeartRateCount() == 0);
        data = new JSONObject(backend.lastRequest("v1/mamboPush").fields.get("data"));
        assertEquals(80, data.getJSONArray("data").getJSONArray(0).getInt(1));
        // One more tick is released after the stop, and the short sleep gives the polling thread
        // time to run it.
        ShadowTickSleep.TICKS.release();
        Thread.sleep(200);
        until(() -> true);
        // Two pushes in all, the batch of five and the single reading of 80, so the tick after the
        // stop uploaded nothing.
        assertEquals(2, backend.getRequests().stream().filter(r -> r.path.equals("v1/mamboPush")).count());
    }
}
