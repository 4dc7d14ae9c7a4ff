package com.galvebex.healthaide.newfitness.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.fitness.activity.ActivityCheck;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainNewFitessTest {

    @Test
    public void serverFlagShowsTheNewPageWithItsSections() throws Exception {
        FitnessSession.login(3);
        SPUtils.getInstance().putInt("choose_status_new_or_old", 1);
        Backend.load("fitness-new-home");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(800);

        assertEquals(null, activity.findViewById(R.id.lay_main_fitness_top));
        assertEquals("128", text(activity, R.id.tvpeople_item_main_new_fitness_top));
        assertEquals("累计打卡12天", text(activity, R.id.tv_new_check_allcheck));
        assertEquals("健身小店", text(activity, R.id.fit_store_name));

        RecyclerView people = (RecyclerView) activity.findViewById(R.id.recyclerview_new_fitness_people);
        people.measure(0, 0);
        people.layout(0, 0, 1000, 200);
        people.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());

        activity.findViewById(R.id.new_check).performClick();
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCheck.class.getName(), check.getComponent().getClassName());
        assertEquals("#健身打卡#第13天\n", check.getStringExtra("intent_default_text"));
        assertTrue(check.getBooleanExtra("intent_is_pioneer", false));

        activity.findViewById(R.id.new_main_fit_store).performClick();
        assertEquals(ActivityMallHome.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
