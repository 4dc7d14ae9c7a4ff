/*
 * Drives the fitness home page inside ActivityMain under Robolectric against a named backend
 * fixture, and checks what it shows and which screen each tap or gesture starts. Each test builds
 * ActivityMain and waits on Backend.idle or FitnessSession.settle. It then reads views by id and
 * pops started intents from the activity shadow in the order they were started. The club id in
 * SPUtils is changed mid-test to switch between the club-member and non-member branches. The
 * page's children are compared by their top to tell which page is in place, and swipe feeds raw
 * touch events through the root view so the page's own touch handling sees them.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.club.activity.ActivityFitnessCoach;
import com.galvebex.healthaide.club.activity.ActivityJoinClubNew;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.fitness.activity.ActivityCheck;
import com.galvebex.healthaide.fitness.activity.ActivityDelayCommentDialog;
import com.galvebex.healthaide.fitness.activity.ActivityMyCoach;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h1200dp qualifier gives every test here a screen 1200dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FragmentMainFitnessTest {

    @Before
    public void setUp() {
        // Every test starts from the same logged-in session, made by FitnessSession.login(3)
        // before any activity is built.
        FitnessSession.login(3);
    }

    @Test
    public void homeShowsTheCheckInDaysPlanAndRoleCorner() throws Exception {
        Backend.load("fitness-home");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(800);

        assertEquals("6", text(activity, R.id.tv_main_fitness_days));
        assertEquals("减脂计划", text(activity, R.id.tv_main_fitness_plan_name));
        assertEquals("DAY 3/30", text(activity, R.id.tv_main_fitness_plan_progress));
        assertEquals("我的学员", text(activity, R.id.tv_main_fitness_coach));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_main_fitness_check_bubble).getVisibility());
        // The coach corner text goes with the stored user type: this fixture stores coach and
        // shows 我的学员, while the member fixture below shows 预约教练.
        assertEquals("coach", SPUtils.getInstance().getString("specialUserType"));

        // getNextStartedActivity pops one intent per call, so each click is checked before the
        // next click is made.
        activity.findViewById(R.id.lay_main_fitness_coach).performClick();
        assertEquals(ActivityMyCoach.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.lay_main_fitness_top).performClick();
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCheck.class.getName(), check.getComponent().getClassName());
        // The default text is one past the counts shown above: 6 check-in days become day 7, and
        // DAY 3/30 becomes day 4 of the plan, each on its own line.
        assertEquals("#健身打卡#第7天\n#减脂计划#第4天\n", check.getStringExtra("intent_default_text"));
    }

    @Test
    public void aLongUpwardSwipeOnTheHomeOpensTheFitnessCircleForAClubMemberAndStaysHomeWithoutOne() throws Exception {
        Backend.load("fitness-home");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(300);
        View top = activity.findViewById(R.id.lay_main_fitness_top);
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.lay_main_fitness_page);

        // With club id 0 the swipe must start nothing; it begins on the bottom row of the top area
        // and moves up by half the page width.
        SPUtils.getInstance().putInt("user_club_id", 0);
        swipe(top, top.getHeight() - 1, -page.getWidth() / 2f);
        // A layout pass and drawn frames put the pages where the drag left them, so top 0 of the
        // first child means the page stayed home.
        page.requestLayout();
        FitnessSession.frames();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, page.getChildAt(0).getTop());

        // Only the stored club id changes; the same swipe then opens the topic list, read straight
        // from the activity shadow.
        SPUtils.getInstance().putInt("user_club_id", 3);
        swipe(top, top.getHeight() - 1, -page.getWidth() / 2f);
        Intent circle = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCircleTopicList.class.getName(), circle.getComponent().getClassName());
    }

    @Test
    public void aNewDelayedCommentOpensTheCoachReview() throws Exception {
        Backend.load("fitness-home-review");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(1000);

        // No tap is made: with this fixture the review screen is started once the backend is
        // idled, and it carries comment id 9.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDelayCommentDialog.class.getName(), review.getComponent().getClassName());
        assertEquals(9, review.getIntExtra("intent_comment_id", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_main_fitness_checked).getVisibility());
    }

    @Test
    public void aPlainMemberBooksACoachInAClubAndIsAskedToJoinOneOutside() throws Exception {
        // With the member fixture the coach tap opens the coach list instead of ActivityMyCoach.
        Backend.load("fitness-home-member");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(800);
        assertEquals("预约教练", text(activity, R.id.tv_main_fitness_coach));
        activity.findViewById(R.id.lay_main_fitness_coach).performClick();
        Intent coaches = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFitnessCoach.class.getName(), coaches.getComponent().getClassName());

        // The club id is cleared before the tab is tapped again, so the reload runs the no-club
        // branch: the coach corner is hidden and the join-club entry opens ActivityJoinClubNew.
        SPUtils.getInstance().putInt("user_club_id", 0);
        activity.findViewById(R.id.lay_main_tab_fitness).performClick();
        Backend.idle(800);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_main_fitness_coach).getVisibility());
        activity.findViewById(R.id.lay_main_join_club).performClick();
        assertEquals(ActivityJoinClubNew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecommendPushOpensTheRecommendPageAndADragDownGoesBackHome() throws Exception {
        Backend.load("fitness-home-recommend");
        // The flag is stored before ActivityMain is built, so the home opens on the recommend
        // page, child 1 at top 0.
        SPUtils.getInstance().putBoolean("main_fitness_to_recommend_page", true);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FitnessSession.settle(1500);
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.lay_main_fitness_page);
        assertEquals(0, page.getChildAt(1).getTop());
        assertEquals("跑前热身五分钟", text(activity, R.id.tv_recommend_small_content));
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.fy_recommend);
        // Row 2 of the recommend list carries its own category text.
        assertEquals("增肌专栏", ((TextView) list.getChildAt(2).findViewById(R.id.tv_recommend_big_category)).getText().toString());

        // The drag starts 10px below the page top and goes down half the page height.
        swipe(page, 10, page.getHeight() / 2f);
        // no frames are drawn here, so the slide does not run: a layout pass puts the pages where the drag left them
        page.requestLayout();
        FitnessSession.frames();
        // Child 0 back at top 0 means the drag returned to the home page.
        assertEquals(0, page.getChildAt(0).getTop());
    }

    /** Sent from the window: a finger goes down at (10, y) of the view, moves dy in ten steps and lifts. */
    private static void swipe(View view, float y, float dy) {
        // The view's window position is added to y because events go to the root view, which reads
        // window coordinates.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        y += at[1];
        View window = view.getRootView();
        // Eleven events 10ms apart: index 0 is the down at y, 1 to 9 are moves and 10 is the up at
        // y + dy, all at x 10; with dy of -300 each step moves 30px up.
        for (int i = 0; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, y + i * dy / 10, 0));
        }
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
