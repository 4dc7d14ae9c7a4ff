package com.galvebex.healthaide.club.activity;

import android.os.Environment;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityTogetherTest {

    @After
    public void noClientApp() {
        Platform.answerer = null;
    }

    /** The invitation poster: publish puts it in the club's fitness circle and shares it to WeChat Moments. */
    @Test
    public void posterGoesToTheCircleAndMoments() throws Exception {
        BackendServer backend = Backend.load("club-info");
        ClubSession.login(7, 3, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<Platform.ShareParams> shared = new ArrayList<>();
        Platform.answerer = new Platform.Answerer() {
            @Override
            public HashMap<String, Object> answer(Platform platform, int action, Platform.ShareParams params) {
                shared.add(params);
                return new HashMap<>();
            }
        };
        ActivityTogether activity = Robolectric.buildActivity(ActivityTogether.class).setup().get();
        Backend.idle(1500);
        assertEquals("力健俱乐部", ((TextView) activity.findViewById(R.id.tv_club)).getText().toString());

        activity.findViewById(R.id.title_right_btn).performClick();
        Backend.idle(300);
        android.support.v4.app.DialogFragment preview = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(activity.getPackageName());
        preview.getView().findViewById(R.id.img_friend).performClick();
        preview.getView().findViewById(R.id.bt_share).performClick();
        Backend.idle(2000);

        BackendServer.Request post = backend.lastRequest("club/circles/add");
        assertEquals("#健身邀约帖#坚持就是胜利", post.fields.get("content"));
        assertTrue(post.fields.get("images").endsWith("date/2024/01/01/a.jpg"));
        assertEquals("1", post.fields.get("type"));
        assertTrue(ShadowToast.showedToast("添加到健身圈成功"));
        assertTrue(ShadowToast.showedToast("WechatMoments分享成功"));
        assertEquals(1, shared.size());
        assertTrue(new File((String) shared.get(0).get("imagePath")).length() > 0);
    }
}
