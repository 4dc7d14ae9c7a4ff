package com.galvebex.healthaide;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * The app as the tests start it (robolectric.properties). Robolectric creates the application for every test in one
 * class loader, and Glide lets its view tag id be set once per class loader, so the tag id is cleared before the app's
 * own onCreate sets it again.
 */
public class TestHealthAideApplication extends HealthAideApplication {

    @Override
    public void onCreate() {
        try {
            Field tagId = ViewTarget.class.getDeclaredField("tagId");
            tagId.setAccessible(true);
            tagId.set(null, null);
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
