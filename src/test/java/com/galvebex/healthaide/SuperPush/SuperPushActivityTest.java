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

    private static SuperPushActivity open() throws Exception {
        SuperPushActivity screen = Robolectric.buildActivity(SuperPushActivity.class).setup().get();
        Backend.idle(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
