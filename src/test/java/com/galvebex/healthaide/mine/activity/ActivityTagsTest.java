/*
 * Covers the two tag screens against scripted backends. The first test clears the saved tags and
 * the show-tags flag, starts the main screen and expects it to launch the choose screen. It then
 * builds that screen from the started intent, toggles tags and confirms, checking the saved ids,
 * the toast, the close and the locally stored user. The second test opens the edit screen against
 * a backend that refuses the save. It checks the tag order sent, the refusal text, and that the
 * screen and stored tags stay as they were.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.mine.MineSession;
import com.galvebex.healthaide.widget.flowlayout.TagLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityTagsTest {

    @Test
    public void firstStartAsksForTagsAndSavesTheChoice() throws Exception {
        BackendServer backend = Backend.load("mine-tags");
        MineSession.login(8, 3);
        // An empty tag string together with a zero show-tags flag is the state in which the main
        // screen is expected to start tag choosing.
        SPUtils.getInstance().putString("user_tags", "");
        SPUtils.getInstance().putInt("sp_show_tags", 0);
        ActivityMain main = MineSession.startMain();
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTagsChoose.class.getName(), choose.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(ActivityTagsChoose.class, choose).setup().get();
        Backend.idle(1000);
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.lay_tags_choose_flow);
        // The first of the three tags starts checked; clicking the third and then the first leaves
        // a save that carries the single id 12.
        assertEquals(3, tags.getChildCount());
        assertTrue(((TagLayout) tags.getChildAt(0)).isChecked());
        tags.getChildAt(2).performClick();
        tags.getChildAt(0).performClick();
        activity.findViewById(R.id.tv_tags_choose_confirm).performClick();
        Backend.idle(1000);
        // The tags field is a comma-joined string of ids, here with only one id and so no comma.
        assertEquals("12", backend.lastRequest("users/save-profile").fields.get("tags"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The stored current user is updated from the saved choice, so its first tag title can be
        // read back without another request.
        assertEquals("塑身", SPUtils.getInstance().getCurrentUserCompleted().tags.get(0).title);
    }

    @Test
    public void editKeepsClickOrderAndStaysOnARefusedSave() throws Exception {
        BackendServer backend = Backend.load("mine-tags-refused");
        MineSession.login(8, 3);
        Activity activity = Robolectric.buildActivity(ActivityTagsEdit.class).setup().get();
        Backend.idle(1000);
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.lay_tags_edit_flow);
        tags.getChildAt(1).performClick();
        activity.findViewById(R.id.tv_tags_edit_save).performClick();
        Backend.idle(1000);
        // The edit screen already had one tag chosen and the click adds a second, and the expected
        // "3,7" lists the earlier tag before the clicked one.
        assertEquals("3,7", backend.lastRequest("users/save-profile").fields.get("tags"));
        assertEquals("标签太多", ShadowToast.getTextOfLatestToast());
        // After the refused save the screen stays open and the stored user still has its single
        // original tag.
        assertFalse(activity.isFinishing());
        assertEquals(1, SPUtils.getInstance().getCurrentUserCompleted().tags.size());
    }
}
