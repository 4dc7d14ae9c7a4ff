/*
 * Sends requests through VolleyUtils.post to the BackendServer loaded with core-volley and checks
 * what the user sees for each reply: the forced-logout dialog, a toast or an alert dialog. It also
 * checks the confirm label of club push dialogs raised through GlobalNotifyTools.handleNotifyData.
 * setUp takes the app's Volley queue and a resumed BaseActivity, which is on screen while replies
 * come back and which logout is expected to finish.
 */
package com.galvebex.healthaide;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.entance.login.ActivityLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forced-logout and notify path every VolleyUtils reply goes through. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    private RequestQueue queue;
    private BaseActivity screen;

    @Before
    public void setUp() throws Exception {
        Backend.load("core-volley");
        queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void userNotExistEndsTheSessionAndLeadsToLogin() throws Exception {
        // A stored session, so that the test can see it removed.
        SPUtils.getInstance().putString("user_sess", "s-1");
        // The core-volley answer for this path is expected to report that the user does not exist.
        VolleyUtils.post(queue, Constant.ROOT_URL + "club/coach-list", VolleyUtils.getBaseHttpParams(), null);
        Backend.idle(1000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.toast_response_error_user_not_exist),
                ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // The session is gone as soon as the dialog shows, before the user confirms.
        assertNull(SPUtils.getInstance().getString("user_sess"));

        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        // Runs what the confirm click posted to the main looper.
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ActivityLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Confirming opens login and finishes the screen that was open.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notifyBlocksReachTheUser() throws Exception {
        // Sent without parameters; the text of the toast comes from the reply.
        VolleyUtils.post(queue, Constant.ROOT_URL + "posts/toast", null, null);
        Backend.idle(1000);
        assertEquals("签到成功，积分+5", ShadowToast.getTextOfLatestToast());

        // This reply is expected to raise a dialog with the title and button label given here.
        VolleyUtils.post(queue, Constant.ROOT_URL + "posts/alert", null, null);
        Backend.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("公告", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("知道了", ((TextView) dialog.findViewById(R.id.tv_dialog_confirm)).getText().toString());
    }

    @Test
    public void clubPushDialogsShowTheirButtonLabel() throws Exception {
        // Without confirmBtn, the default label 确定 is expected.
        GlobalNotifyTools.handleNotifyData("superPush", new JSONObject("{\"clubId\":12,\"pushId\":5}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.tv_dialog_confirm)).getText().toString());

        // A different pushId, and confirmBtn sets the button label.
        GlobalNotifyTools.handleNotifyData("superPush", new JSONObject("{\"clubId\":12,\"pushId\":6,\"confirmBtn\":\"好的\"}"));
        assertEquals("好的", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm)).getText().toString());
    }
}
