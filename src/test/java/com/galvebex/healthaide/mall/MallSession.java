/*
 * Test helpers for the mall screens: login stores the session values and empties the
 * started-activity queue, so next pops only activities started afterwards and checks their class,
 * and open builds that screen from the intent the app made.
 */
package com.galvebex.healthaide.mall;

import android.app.Activity;
import android.content.Intent;

import com.galvebex.healthaide.common.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stored session as after login, and the screen the app started last, built from the intent the app made. */
public final class MallSession {
    /**
     * No instances; every member is static.
     */
    private MallSession() {
    }

    public static void login() {
        SPUtils.getInstance().putString("user_sess", "s-7");
        SPUtils.getInstance().putInt("userid", 7);
        SPUtils.getInstance().putString("user_name", "小明");
        // Clearing here keeps intents from earlier steps from being taken by next.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    public static Intent next(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A different class fails the assertion, so the wrong screen is reported at once.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }
}
