package com.galvebex.healthaide;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bumptech.glide.request.target.ViewTarget;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.fitness.db.DBHelper;
import com.galvebex.healthaide.fitness.view.PopWindowShowSmsTemplate;
import com.galvebex.healthaide.mine.util.SendLocationToServerUtils;

import java.lang.reflect.Field;

/**
 * The app as the tests start it (robolectric.properties). Robolectric creates the application for every test in one
 * class loader, so what a process starts with is set again before the app's own onCreate: Glide's view tag id (which
 * Glide lets be set once per class loader) and the app's process-wide singletons, which would otherwise hold an
 * earlier test's database, request queue or screen.
 */
public class TestHealthAideApplication extends HealthAideApplication {

    @Override
    public void onCreate() {
        try {
            clear(ViewTarget.class, "tagId", null);
            clear(ViewTarget.class, "isTagUsedAtLeastOnce", false);
            clear(DBHelper.class, "instance", null);
            clear(SendLocationToServerUtils.class, "instance", null);
            clear(PopWindowShowSmsTemplate.class, "instance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Robolectric ends each test here. A reply still on its way would otherwise reach the main thread while the next
     * test's application is being set up, with no application to run on; cancelled requests deliver nothing.
     */
    @Override
    public void onTerminate() {
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        super.onTerminate();
    }

    private static void clear(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
