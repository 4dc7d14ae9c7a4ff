package com.galvebex.healthaide.fitness;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The state after login that the fitness screens start from, and the post service answering binds as on a device. */
public final class FitnessSession {

    private FitnessSession() {
    }

    /** Stores the session of user 42 (club 0 = none) and makes bindService hand out the real post service. */
    public static ServicePostMessage login(int clubId) {
        SPUtils.getInstance().putInt("userid", 42);
        SPUtils.getInstance().putInt("user_club_id", clubId);
        SPUtils.getInstance().putString("user_tags", "减脂");
        ServicePostMessage service = Robolectric.setupService(ServicePostMessage.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServicePostMessage.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ServicePostMessage.class), service.onBind(intent));
        return service;
    }

    /** Runs the frames of the next 50 ms: layout passes, animations and the messages queued behind them. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the app's requests come back while the clock and the frames go on (wall-clock milliseconds). */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frames();
            Thread.sleep(10);
        }
    }
}
