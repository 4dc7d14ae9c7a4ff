/*
 * Checks the club's push list screen against two backends: one loaded from the start file must
 * give exactly one row, whose message and time text are read back, and one loaded from "web-page"
 * must end in the toast for an empty list. Both tests reach the screen through open(), which keeps
 * idling the backend and the main looper until a row or a toast shows up.
 */
package com.galvebex.healthaide.SuperPush;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The club's push list. */
@RunWith(RobolectricTestRunner.class)
public class SuperPushActivityTest {

    /** The list screen, once its first page is answered and laid out (or a second has passed). */
    private static SuperPushActivity open() throws Exception {
        SuperPushActivity screen = Robolectric.buildActivity(SuperPushActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.super_push_recyclerview);
        // At most 50 rounds of 20 ms each, so about one second of looper time; the loop stops
        // early once the list has a child or any toast has been shown, whichever the backend's
        // answer leads to.
        for (int i = 0; i < 50 && list.getChildCount() == 0 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Backend.idle(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return screen;
    }

    @Test
    public void listsTheClubsPushes() throws Exception {
        Backend.load(new File("stubs/server/start.json"));
        RecyclerView list = (RecyclerView) open().findViewById(R.id.super_push_recyclerview);
        assertEquals(1, list.getChildCount());
        assertEquals("本周六闭馆一天",
                ((TextView) list.getChildAt(0).findViewById(R.id.super_push_item_message)).getText().toString());
        assertEquals("2026-12-16 10:00",
                ((TextView) list.getChildAt(0).findViewById(R.id.super_push_item_time)).getText().toString());
    }

    @Test
    public void noPushesSaySo() throws Exception {
        Backend.load("web-page");
        open();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }
}
