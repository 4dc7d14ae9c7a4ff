/*
 * Checks the activity stack of the ActivitiesContainer singleton under Robolectric: activities
 * that are set up join it, a destroyed one leaves so the one below becomes current, and
 * finishAllActivitiesUntilHomePage finishes the screens above the main activity but not the main
 * activity itself.
 */
package com.galvebex.healthaide;

import android.app.Activity;

import com.galvebex.healthaide.common.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesContainerTest {

    @Test
    public void screensJoinAndLeaveTheStackAndPushGoesBackToHome() {
        ActivitiesContainer container = ActivitiesContainer.getInstance();
        // ActivityMain registers itself in onCreate
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).get();
        // The main activity is only built, not created, so the test adds it itself.
        container.addActivity(main);
        Activity list = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ActivityController<BaseActivity> detail = Robolectric.buildActivity(BaseActivity.class).setup();
        // The last activity set up is expected as the current one.
        assertSame(detail.get(), container.getCurrentActivity());
        detail.pause().stop().destroy();
        assertSame(list, container.getCurrentActivity());

        // push "MlsRecommendModels": close what lies above the home page
        assertSame(main, container.isMainActivityInStack());
        container.finishAllActivitiesUntilHomePage();
        assertTrue(list.isFinishing());
        assertFalse(main.isFinishing());
        // Takes the main activity out again, so the singleton does not carry it into later tests.
        container.removeActivity(main);
    }
}
