package com.galvebex.healthaide.fitness.view;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void reportsTheChosenRowWithTheOffsetAdded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<>();
        WheelView wheel = new WheelView(activity);
        // as DialogUtils does: selection before the items, listener after; it subtracts the offset again
        wheel.setOffset(2);
        wheel.setSeletion(3);
        wheel.setItems(Arrays.asList("a", "b", "c", "d", "e", "f"));
        wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                picked.add(selectedIndex + item);
            }
        });
        activity.setContentView(wheel);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("5d"), picked);

        // ActivityScheduleAdd picks the stored row by its text
        wheel.setSelectionByItem("b");
        ShadowLooper.idleMainLooper();
        assertEquals("3b", picked.get(picked.size() - 1));

        // a drag let go past the middle of a row settles on that row
        int rowHeight = wheel.getHeight() / 5;
        wheel.scrollTo(0, rowHeight * 4 + rowHeight * 2 / 3);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("7f", picked.get(picked.size() - 1));
    }
}
