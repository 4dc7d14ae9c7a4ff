/*
 * Checks the two ways out of the guide screen. Its pager has 4 pages, and the enter button shows
 * only on the last one; tapping it opens login and finishes the guide. With a stored session and
 * user id, back goes straight to the main screen.
 */
package com.galvebex.healthaide.entance;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.entance.login.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityGuideTest {

    @Test
    public void enterOnTheLastPageLeadsToLogin() {
        ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        View enter = guide.findViewById(R.id.iv_guide_enter_btn);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());

        // Page 3 is the last of pages 0 to 3, the only page that shows the button.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        // Moving back off the last page hides the button again.
        pager.setCurrentItem(2);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(3);
        enter.performClick();
        // Runs the main looper, so that a start posted by the click happens before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityLogin.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backSkipsTheGuideOfASignedInUser() {
        // A session plus a nonzero user id is what makes the guide treat the user as signed in.
        SPUtils.getInstance().putString("user_sess", "sess-1");
        SPUtils.getInstance().putInt("userid", 1);
        ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class).setup().get();
        guide.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityMain.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
