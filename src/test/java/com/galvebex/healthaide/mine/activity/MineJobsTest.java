/*
 * Five screen-level checks for the mine module. Each loads a named backend script, logs in, starts
 * one screen, and waits on the backend before reading views or recorded requests. Screens opened
 * through a static redirect helper are built from the intent that helper started on the
 * application, so they receive the helper's own extras. Dialogs are reached as the latest shown
 * dialog, and the QR test decodes the drawn bitmap with ZXing to check the encoded link.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.activity.ActivityReceptionistsScanQrCodeResult;
import com.galvebex.healthaide.mine.MineSession;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /** The card list asks for spends while shown: a spend at the desk opens its result, and the asking stops. */
    @Test
    public void aSpendReportedWhileTheCardIsShownOpensItsResult() throws Exception {
        BackendServer backend = Backend.load("mine-jobs-card");
        MineSession.login(7, 3);
        ActivityMemberCard card = Robolectric.buildActivity(ActivityMemberCard.class).setup().get();
        Backend.idle(1500);

        // No view is clicked: the start of the result screen has to come from the card screen's
        // own requests during the wait above.
        Intent result = shadowOf(card).getNextStartedActivity();
        assertEquals(ActivityReceptionistsScanQrCodeResult.class.getName(), result.getComponent().getClassName());
        // The result screen is built from the very intent the card screen started, so it sees the
        // extras the card screen passed.
        ActivityReceptionistsScanQrCodeResult shown = Robolectric.buildActivity(ActivityReceptionistsScanQrCodeResult.class,
                result).setup().get();
        assertEquals("王明", ((TextView) shown.findViewById(R.id.tv_member_name)).getText().toString());
        // The count is taken once the result has opened; running the main looper 3500 ms further
        // and idling the backend must not raise it, which shows the asking has stopped.
        int asked = Backend.count(backend, "club/membership/receptionist/member-value-spend-info");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Backend.idle(500);
        assertEquals(asked, Backend.count(backend, "club/membership/receptionist/member-value-spend-info"));
    }

    /** The mine tab's profile: gender and nickname each saved alone and shown as the server keeps them; the tags row opens. */
    @Test
    public void genderAndNicknameAreSavedOneAtATime() throws Exception {
        BackendServer backend = Backend.load("mine-jobs-profile");
        MineSession.login(7, 3);
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        Backend.idle(1000);

        profile.findViewById(R.id.lay_profile_sex).performClick();
        // The gender picker is a dialog, so it is reached through ShadowDialog rather than the
        // activity's view tree.
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.rb_female).performClick();
        sex.findViewById(R.id.positiveButton).performClick();
        Backend.idle(1000);
        BackendServer.Request gender = backend.lastRequest("users/save-profile");
        // The fields value names what this request saves, here gender alone; the nickname below
        // goes out in a separate save.
        assertEquals("gender", gender.fields.get("fields"));
        assertEquals("2", gender.fields.get("gender"));
        // The label must read 女, matching the female button clicked and the value 2 that was sent.
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_profile_sex)).getText().toString());

        profile.findViewById(R.id.lay_profile_name).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.editText1)).setText("阿明");
        name.findViewById(R.id.positiveButton).performClick();
        Backend.idle(1000);
        // lastRequest picks the newest save-profile request, so this reads the nickname save and
        // not the earlier gender one.
        assertEquals("阿明", backend.lastRequest("users/save-profile").fields.get("nickname"));
        assertEquals("阿明", ((TextView) profile.findViewById(R.id.tv_profile_name)).getText().toString());

        profile.findViewById(R.id.lay_profile_tags).performClick();
        assertEquals(ActivityTagsEdit.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** A custom plan's QR code carries the plan page with its id, title and type 2, as the scanner reads it back. */
    @Test
    public void aCustomPlanIsSharedAsAQrCode() throws Exception {
        Backend.load("mine-make-plan");
        MineSession.login(7, 3);
        ActivityMakePlanList.redirectToActivity(RuntimeEnvironment.getApplication());
        // The intent the helper started is taken from the application and used to build the list
        // screen.
        ActivityMakePlanList list = Robolectric.buildActivity(ActivityMakePlanList.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Backend.idle(1000);
        MineSession.settle();
        ListView rows = (ListView) list.findViewById(R.id.lv_make_plan);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_item_make_plan_qr_code).performClick();

        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("分享计划", ((TextView) share.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The QR image is read back and decoded, so the checks test the text actually drawn into
        // the code, not a stored string.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_dialog_qr)).getDrawable()).getBitmap();
        // One ARGB int per pixel, row after row with a stride equal to the width, the layout
        // RGBLuminanceSource takes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(text.startsWith("http://127.0.0.1/pages/fitcustomplan-one?"));
        assertTrue(text.contains("planId=31"));
        assertTrue(text.contains("type=2"));
        // The title is compared URL-encoded as UTF-8, so the link must carry it percent-encoded.
        assertTrue(text.contains("title=" + URLEncoder.encode("我的增肌", "utf-8")));
    }

    /** The first-start tags page can be skipped: after the confirm nothing is saved and the page closes. */
    @Test
    public void theFirstStartTagsCanBeSkipped() throws Exception {
        BackendServer backend = Backend.load("mine-tags");
        MineSession.login(7, 3);
        ActivityTagsChoose.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityTagsChoose tags = Robolectric.buildActivity(ActivityTagsChoose.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Backend.idle(1000);

        tags.findViewById(R.id.tv_tags_choose_negative).performClick();
        Dialog skip = ShadowDialog.getLatestDialog();
        assertEquals("暂不选择健身标签", ((TextView) skip.findViewById(R.id.tv_dialog_title)).getText().toString());
        skip.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(tags.isFinishing());
        // No baseline is taken, so the count is zero across the whole test, including the page's
        // start, not just after the confirm.
        assertEquals(0, Backend.count(backend, "users/save-profile"));
    }

    /** A person page opened with only the user id shows the name the server keeps for that user. */
    @Test
    public void aPersonPageOpenedByIdShowsTheFetchedName() throws Exception {
        Backend.load("mine-diary");
        MineSession.login(7, 3);
        // Only the id "7" is passed to the helper, so the name checked below is not among the
        // opening extras.
        ActivityPersonPage.redirectToActivity(RuntimeEnvironment.getApplication(), "7");
        ActivityPersonPage page = Robolectric.buildActivity(ActivityPersonPage.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Backend.idle(1000);
        assertEquals("小明", ((TextView) page.findViewById(R.id.tv_person_page_name)).getText().toString());
    }
}
