/*
 * Robolectric tests for the profile screen: loading the profile, replacing the avatar, and editing
 * fields through the shared edit dialog. The first test goes from the avatar row to the picture
 * selector and feeds a picked file back as the activity result. It then checks that the file is
 * uploaded before the profile save names the avatar field. The second test runs against a fixture
 * whose save is refused. It checks that local validation keeps bad input from reaching the
 * backend, and that a refused save leaves the shown value unchanged.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mine.MineSession;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityProfileTest {

    /**
     * Gives the picked image a real file on disk, and that file is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadsTheAvatarAndSavesTheRealName() throws Exception {
        BackendServer backend = Backend.load("mine-profile");
        MineSession.login(7, 3);
        Activity activity = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        Backend.idle(1000);
        assertEquals("小刚", text(activity, R.id.tv_profile_name));
        assertEquals("女", text(activity, R.id.tv_profile_sex));
        assertEquals("减脂,增肌", text(activity, R.id.tv_profile_tags));

        // Mounted storage and a camera feature are set before the avatar click, which the test
        // expects to start the picture selector for a result.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        activity.findViewById(R.id.lay_profile_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        File image = folder.newFile("a.jpg");
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(image.getPath()));
        // The result comes back under the selector's result key, holding one LocalMedia for the
        // temporary file. The upload path keeps its avatar prefix with the year, month and day
        // placeholders unfilled. The save then sends only the avatar field, with the URL the
        // upload reply produced.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("picture_selector_result", picked));
        Backend.idle(2000);
        assertTrue(backend.lastRequest("welcome/upyun-file").fields.get("path").startsWith("avatar/{year}{mon}/{day}/"));
        BackendServer.Request save = backend.lastRequest("users/save-profile");
        assertEquals("avatar", save.fields.get("fields"));
        assertEquals("http://images.example/avatar/201801/01/a.jpg", save.fields.get("avatar"));

        // Saving the real name updates its label. The sex label also differs from what was loaded,
        // so after a save the screen shows the profile anew, not only the edited row.
        activity.findViewById(R.id.lay_profile_real_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("张三");
        dialog.findViewById(R.id.positiveButton).performClick();
        Backend.idle(1000);
        assertEquals("张三", backend.lastRequest("users/save-profile").fields.get("realname"));
        assertEquals("张三", text(activity, R.id.tv_profile_real_name));
        assertEquals("男", text(activity, R.id.tv_profile_sex));
    }

    @Test
    public void editDialogRejectsBadValuesAndReportsARefusedSave() throws Exception {
        BackendServer backend = Backend.load("mine-profile-refused");
        MineSession.login(7, 3);
        Activity activity = Robolectric.buildActivity(ActivityProfile.class).setup().get();

        // The requests already sent while loading are counted, so the later check can show that
        // rejected input sent nothing.
        int sent = backend.getRequests().size();
        activity.findViewById(R.id.lay_profile_real_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.editText1);
        // Input made only of whitespace is treated as empty.
        edit.setText("  ");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        // a Chinese character counts 2: eleven of them pass the 20-character field but not the check
        edit.setText("张张张张张张张张张张张");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("真实姓名字符长度不超过20", ShadowToast.getTextOfLatestToast());
        // A rejected value keeps the dialog open, and cancel closes it before the next field is
        // tried.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.negativeButton).performClick();

        activity.findViewById(R.id.lay_profile_number).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("1380000");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        Backend.idle(300);
        assertEquals(sent, backend.getRequests().size());

        ((EditText) dialog.findViewById(R.id.editText1)).setText("13912345678");
        // A valid eleven-digit number is sent, but the fixture refuses it. The failure toast
        // appears and the label keeps the number loaded at start.
        dialog.findViewById(R.id.positiveButton).performClick();
        Backend.idle(1000);
        assertEquals("13912345678", backend.lastRequest("users/save-profile").fields.get("phone"));
        assertEquals("更新失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", text(activity, R.id.tv_profile_number));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
