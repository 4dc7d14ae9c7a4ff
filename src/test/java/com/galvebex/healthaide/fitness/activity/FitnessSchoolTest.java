/*
 * Checks the fitness school's category screen and the screens it opens. It covers which activity
 * each list row or header slot starts, what the column and the plan list ask the backend for, and
 * where their rows lead: an article, a video list or a web page. Backend.load with an extra pair
 * of strings runs the same canned answers with one value changed, to reach a variant case without
 * a separate answer set.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.fitness.FitnessSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FitnessSchoolTest {

    @Test
    public void schoolOpensPlansAndColumnsAndAColumnOpensItsArticles() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-school");
        // Requests recorded before the school opens are skipped later, so only the requests made
        // by this flow are counted.
        int before = backend.getRequests().size();
        ActivityFitnessSchool.redirectToActivity(RuntimeEnvironment.getApplication());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityFitnessSchool school = Robolectric.buildActivity(ActivityFitnessSchool.class, start).setup().get();
        FitnessSession.settle(1500);

        ListView list = (ListView) school.findViewById(R.id.lv_category);
        // Three rows are expected. Row 1 opens the plan list and row 2 a picture column.
        assertEquals(3, list.getCount());
        list.performItemClick(null, 1, 0);
        Intent plans = shadowOf(school).getNextStartedActivity();
        assertEquals(ActivityPlanList.class.getName(), plans.getComponent().getClassName());
        list.performItemClick(null, 2, 0);
        Intent column = shadowOf(school).getNextStartedActivity();
        assertEquals(ActivityNewsImageMode.class.getName(), column.getComponent().getClassName());

        ActivityNewsImageMode news = Robolectric.buildActivity(ActivityNewsImageMode.class, column).setup().get();
        FitnessSession.settle(1500);
        assertEquals("营养", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
        // A TreeSet sorts the categroupId values and removes duplicates, so the check holds
        // however often and in whatever order the column's tabs load.
        Set<String> tabs = new TreeSet<>();
        for (BackendServer.Request request : backend.getRequests().subList(before, backend.getRequests().size())) {
            if (request.path.equals("posts/category-post")) {
                tabs.add(request.fields.get("categroupId"));
            }
        }
        // Both tabs, 21 and 22, must have been requested.
        assertEquals("[21, 22]", tabs.toString());
        ListView articles = (ListView) news.findViewById(R.id.lv_news);
        int first = articles.getHeaderViewsCount() + 1; // the banner is the adapter's first row
        articles.performItemClick(null, first, 0);
        Intent detail = shadowOf(news).getNextStartedActivity();
        assertEquals(ActivityNewsDetail.class.getName(), detail.getComponent().getClassName());
        // The row after the first article is a video entry, so it opens the video news list and
        // not a detail page.
        articles.performItemClick(null, first + 1, 0);
        Intent videos = shadowOf(news).getNextStartedActivity();
        assertEquals(ActivityVideoNewsList.class.getName(), videos.getComponent().getClassName());
    }

    @Test
    public void aHeaderSlotOpensTheGroupItShows() throws Exception {
        FitnessSession.login(3);
        // the only group has id 2, so the second header slot shows it
        Backend.load("fitness-school", "\"CatgroupId\": 1,", "\"CatgroupId\": 2,");
        ActivityFitnessSchool.redirectToActivity(RuntimeEnvironment.getApplication());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityFitnessSchool school = Robolectric.buildActivity(ActivityFitnessSchool.class, start).setup().get();
        FitnessSession.settle(1500);

        school.findViewById(R.id.lay_category_header_1).performClick();
        Intent group = shadowOf(school).getNextStartedActivity();
        assertEquals(ActivityNewsImageMode.class.getName(), group.getComponent().getClassName());
    }

    @Test
    public void planListOpensArticlesAndPlanPages() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-school");
        // The arguments are group 11, its title, a circle id of 5 and the circle's name. The posts
        // request must use 11 as categroupId.
        ActivityPlanList.redirectToActivity(RuntimeEnvironment.getApplication(), 11, "减脂", 5, "减脂圈");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityPlanList plans = Robolectric.buildActivity(ActivityPlanList.class, start).setup().get();
        FitnessSession.settle(2000);
        assertEquals("11", backend.lastRequest("posts/category-post").fields.get("categroupId"));

        ListView list = (ListView) plans.findViewById(R.id.lv_plans);
        int first = list.getHeaderViewsCount() + 1; // after the banner row
        list.performItemClick(null, first, 0);
        assertEquals(ActivityNewsDetail.class.getName(),
                shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
        // Two rows past the first article is a plan entry, which opens in ActivityWeb.
        list.performItemClick(null, first + 2, 0);
        Intent plan = shadowOf(plans).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), plan.getComponent().getClassName());
    }

    /** A product row whose original price is empty shows no struck-out price. */
    @Test
    public void planListShowsAProductWithoutOriginalPrice() throws Exception {
        FitnessSession.login(3);
        // Changes a type value in the answers from 2 to 1, which sets up the case the assertion
        // below examines.
        Backend.load("fitness-school", "\"type\": 2,", "\"type\": 1,");
        ActivityPlanList.redirectToActivity(RuntimeEnvironment.getApplication(), 11, "减脂", 5, "减脂圈");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityPlanList plans = Robolectric.buildActivity(ActivityPlanList.class, start).setup().get();
        FitnessSession.settle(2000);

        ListView list = (ListView) plans.findViewById(R.id.lv_plans);
        // ListView.getAdapter wraps the adapter when headers exist, so this position counts
        // headers. getView renders the row directly, without laying out the list.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
        // The price is INVISIBLE, not GONE, so it keeps its space in the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_news_item_original_price).getVisibility());
    }
}
