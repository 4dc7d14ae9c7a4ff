package com.galvebex.healthaide.fitness;

import android.content.ComponentName;
import android.content.Intent;

import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
