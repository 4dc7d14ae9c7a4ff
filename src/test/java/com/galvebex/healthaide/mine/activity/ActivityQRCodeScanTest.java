/*
 * Robolectric tests for QR scanning on the scan screen and on the club authentication screen.
 * scanner() builds the scan screen with a type extra, and each test calls onScanSuccess directly
 * with scanned text instead of decoding a camera image. What follows depends on the text, the scan
 * type and the stored user type. A plan page opens the web plan screen, and a download link with
 * an auth code joins a club after a confirm dialog. A receptionist's scan looks up a member, a
 * for-result start hands the text back, and a coach-card scan opens the link. Club and home values
 * land in SPUtils, which the tests read back.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.activity.ActivityMemberDetail;
import com.galvebex.healthaide.mine.MineSession;
import com.zbar.lib.decode.CaptureActivityHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityQRCodeScanTest {

    /**
     * The type is put in as an extra before setup, so the screen has it at creation.
     */
    private static ActivityQRCodeScan scanner(ActivityQRCodeScan.Type type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityQRCodeScan.class)
                .putExtra(ActivityQRCodeScan.INTENT_TYPE, type);
        return Robolectric.buildActivity(ActivityQRCodeScan.class, intent).setup().get();
    }

    @Test
    public void scanOpensPlansJoinsClubsAndShowsOtherPages() throws Exception {
        BackendServer backend = Backend.load("mine-scan");
        MineSession.login(9, 3);
        ActivityQRCodeScan scan = scanner(ActivityQRCodeScan.Type.Normal);
        // The query is split off the scanned URL. The web URL keeps only the path, the URL-encoded
        // title arrives decoded, planId becomes an int extra, and plan type 2 is set for this
        // page. The scanner then finishes.
        scan.onScanSuccess(Constant.ROOT_URL + "pages/fitcustomplan-one?planId=12&title=%E5%A2%9E%E8%82%8C");
        Intent plan = shadowOf(scan).getNextStartedActivity();
        assertEquals(Constant.ROOT_URL + "pages/fitcustomplan-one", plan.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals("增肌", plan.getStringExtra("intent_title"));
        assertEquals(12, plan.getIntExtra("intent_plan_id", 0));
        assertEquals(2, plan.getIntExtra("intent_plan_type", 0));
        assertTrue(scan.isFinishing());

        scan = scanner(ActivityQRCodeScan.Type.Normal);
        // A download link on the official root with an auth code asks for confirmation first.
        // Confirming sends the code to join-club, stores club id 11 from the reply, sets
        // sp_main_check_to_club to 1 and finishes the scanner.
        scan.onScanSuccess(Constant.ROOT_URL_OFFICIAL + "pages/download?authCode=ab12&appType=5");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        assertEquals("ab12", backend.lastRequest("clubs/join-club").fields.get("authCode"));
        assertEquals(11, SPUtils.getInstance().getInt("user_club_id"));
        assertEquals(1, SPUtils.getInstance().getInt("sp_main_check_to_club"));
        assertTrue(scan.isFinishing());

        // Under the UseCoachCard type, the scanned link is opened unchanged in the web activity.
        scan = scanner(ActivityQRCodeScan.Type.UseCoachCard);
        scan.onScanSuccess("http://127.0.0.1/coach?id=4");
        assertEquals("http://127.0.0.1/coach?id=4",
                shadowOf(scan).getNextStartedActivity().getStringExtra(ActivityWeb.INTENT_URL));
    }

    @Test
    public void receptionistScanOpensTheMember() throws Exception {
        BackendServer backend = Backend.load("mine-scan");
        MineSession.login(9, 3);
        // With the receptionist user type, the whole scanned text, unparsed, is sent as the phone
        // field of the member search. The member detail screen then opens with vipUserId 321 from
        // the reply.
        SPUtils.getInstance().putString("specialUserType", "receptionist");
        ActivityQRCodeScan scan = scanner(ActivityQRCodeScan.Type.Normal);
        String code = Constant.ROOT_URL_OFFICIAL + "pages/download?authCode=ab12&i=#{-[77";
        scan.onScanSuccess(code);
        Backend.idle(1000);
        assertEquals(code, backend.lastRequest("club/membership/receptionist/user-search").fields.get("phone"));
        Intent detail = shadowOf(scan).getNextStartedActivity();
        assertEquals(ActivityMemberDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(321, detail.getIntExtra("vipUserId", 0));
    }

    @Test
    public void downloadLinkWithoutACodeKeepsScanning() throws Exception {
        MineSession.login(9, 3);
        ActivityQRCodeScan scan = scanner(ActivityQRCodeScan.Type.Normal);
        // CaptureActivityHandler.restarts is a static counter. It is read before the scan so that
        // only this scan's restart is counted.
        int restarts = CaptureActivityHandler.restarts;
        // A download link without a query starts nothing, leaves the screen open and restarts
        // scanning exactly once.
        scan.onScanSuccess(Constant.ROOT_URL_OFFICIAL + "pages/download");
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
        assertEquals(restarts + 1, CaptureActivityHandler.restarts);
    }

    @Test
    public void webPagesGetTheScannedTextBack() {
        // When intent_is_for_result is set, the scanned text and the JS method name passed in are
        // put into an OK result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityQRCodeScan.class)
                .putExtra("intent_is_for_result", true).putExtra("INTENT_JS_METHOD_NAME", "onScan");
        ActivityQRCodeScan scan = Robolectric.buildActivity(ActivityQRCodeScan.class, intent).setup().get();
        scan.onScanSuccess("abc");
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("abc", shadowOf(scan).getResultIntent().getStringExtra(ActivityQRCodeScan.INTENT_QR_CODE_RESULT));
        assertEquals("onScan", shadowOf(scan).getResultIntent().getStringExtra("INTENT_JS_METHOD_NAME"));
    }

    @Test
    public void clubCodeFromScanOrTypingJoinsTheClub() throws Exception {
        BackendServer backend = Backend.load("mine-scan");
        MineSession.login(9, 0);
        ActivityClubAuthentiction club = Robolectric.buildActivity(ActivityClubAuthentiction.class).setup().get();
        // The club screen also accepts the hyphenated auth-code key. join-club receives k9x, the
        // club id from the reply is stored, and the screen finishes.
        club.onScanSuccess("http://127.0.0.1/pages/download?auth-code=k9x&appType=5");
        Backend.idle(1000);
        assertEquals("k9x", backend.lastRequest("clubs/join-club").fields.get("authCode"));
        assertEquals("认证俱乐部成功", ShadowToast.getTextOfLatestToast());
        assertEquals(11, SPUtils.getInstance().getInt("user_club_id"));
        // the home check answered cn 4: the old home page
        assertEquals(0, SPUtils.getInstance().getInt("choose_status_new_or_old", -1));
        assertTrue(club.isFinishing());
    }

    @Test
    public void clubAuthenticationRejectsBadCodes() throws Exception {
        BackendServer backend = Backend.load("mine-scan-refused");
        MineSession.login(9, 0);
        ActivityClubAuthentiction club = Robolectric.buildActivity(ActivityClubAuthentiction.class).setup().get();
        int sent = backend.getRequests().size();
        // A download link without an auth code is rejected with a toast, as is an empty typed
        // code. The unchanged request count shows that neither sent anything.
        club.onScanSuccess("http://127.0.0.1/pages/download?club=k9x");
        assertEquals("不是有效的俱乐部二维码，请重新扫描", ShadowToast.getTextOfLatestToast());
        club.findViewById(R.id.tv_club_authentication).performClick();
        assertEquals("请输入认证码", ShadowToast.getTextOfLatestToast());
        Backend.idle(300);
        assertEquals(sent, backend.getRequests().size());

        ((android.widget.EditText) club.findViewById(R.id.et_club_authentication)).setText("zz1");
        club.findViewById(R.id.tv_club_authentication).performClick();
        Backend.idle(1000);
        assertEquals("zz1", backend.lastRequest("clubs/join-club").fields.get("authCode"));
        assertEquals("认证俱乐部失败,请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SPUtils.getInstance().getInt("user_club_id"));
    }
}
