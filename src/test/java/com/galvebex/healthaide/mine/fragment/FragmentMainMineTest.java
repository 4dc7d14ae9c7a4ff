/*
 * Checks the mine tab inside the main screen against the "mine-tab" backend script. It covers the
 * profile header, the coach badge, the prompt text and the rows built from the server's module
 * list. The first test also taps rows and header controls, checking which screen each starts and
 * the user type stored by the coach row. The second loads the same script with one piece of text
 * removed, so one module arrives without a type, and checks that the remaining rows still appear.
 */
package com.galvebex.healthaide.mine.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.activity.ActivityMyCoach;
import com.galvebex.healthaide.mine.MineSession;
import com.galvebex.healthaide.mine.activity.ActivityMemberCard;
import com.galvebex.healthaide.mine.activity.ActivityProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainMineTest {

    @Test
    public void mineTabShowsProfileAndServerRows() throws Exception {
        Backend.load("mine-tab");
        MineSession.login(7, 0);
        ActivityMain main = MineSession.startMain();
        main.findViewById(R.id.lay_main_tab_mine).performClick();
        Backend.idle(1500);

        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_mine_coach_verified).getVisibility());
        assertEquals("有新计划", ((TextView) main.findViewById(R.id.tv_prompt)).getText().toString());
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.ly_custom_module);
        // two lines around two rows: the "CoachTimeTableModel" row is left out
        assertEquals(4, rows.getChildCount());
        View card = rows.getChildAt(1);
        assertEquals("会员卡", ((TextView) card.findViewById(R.id.tv_mine_item_text)).getText().toString());
        View coach = rows.getChildAt(2);
        // Each server row has its own tv_prompt, found within the row view, separate from the
        // header prompt read above.
        assertEquals("3", ((TextView) coach.findViewById(R.id.tv_prompt)).getText().toString());

        // Starts queued while the main screen and tab opened are dropped, so each
        // getNextStartedActivity below returns the start caused by the click just before it.
        shadowOf(main).clearNextStartedActivities();
        card.findViewById(R.id.ly_mine_item).performClick();
        assertEquals(ActivityMemberCard.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        coach.findViewById(R.id.ly_mine_item).performClick();
        assertEquals(ActivityMyCoach.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the coach row also stores coach as the special user type in preferences.
        assertEquals("coach", SPUtils.getInstance().getString("specialUserType"));
        main.findViewById(R.id.tv_mine_edit_profile).performClick();
        assertEquals(ActivityProfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.lay_mine_hand_ring).performClick();
        // The hand ring row starts no screen and only shows this toast.
        assertEquals("功能正在开发中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moduleWithoutTypeLeavesTheOtherRows() throws Exception {
        // The script is loaded with the text "type": "TapModel", replaced by an empty string, so
        // one module comes without a type.
        Backend.load("mine-tab", "\"type\": \"TapModel\", ", "");
        MineSession.login(7, 0);
        ActivityMain main = MineSession.startMain();
        main.findViewById(R.id.lay_main_tab_mine).performClick();
        Backend.idle(1500);

        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.ly_custom_module);
        // the row without a type is built but not shown: the coach row between the two lines
        assertEquals(3, rows.getChildCount());
        assertEquals("我是教练", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_mine_item_text)).getText().toString());
    }
}
