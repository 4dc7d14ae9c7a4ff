/*
 * Robolectric tests for the sales-record screen, run against the "staff-sales" fixture. Each test
 * opens the screen with a title and a RoleType for a different logged-in role: coach, director
 * ("charge") or receptionist. The tests then check either the totals shown or which list requests
 * the screen sends for that role. The director test takes a slice of the recorded requests so that
 * only the screen's own requests are compared.
 */
package com.galvebex.healthaide.fitness.activity;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.Staff;
import com.galvebex.healthaide.fitness.model.ItemSalesRecord.RoleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * No qualifiers are set here, so these tests use Robolectric's default device configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesRecordTest {

    /**
     * The title and role go into the start intent. The 2.5 s wait lets the screen's opening
     * requests complete before the test reads the screen.
     */
    private ActivityDirectorSalesRecord open(String title, RoleType role) throws Exception {
        ActivityDirectorSalesRecord.redirectToActivity(RuntimeEnvironment.getApplication(), title, role);
        ActivityDirectorSalesRecord screen = Robolectric.buildActivity(ActivityDirectorSalesRecord.class, Staff.started()).setup().get();
        Staff.idle(2500);
        return screen;
    }

    @Test
    public void coachSeesHisPtSalesTotalInTenThousandsAndCountInLessons() throws Exception {
        Backend.load("staff-sales");
        Staff.logIn("coach");
        ActivityDirectorSalesRecord screen = open("私教售课记录", RoleType.COACH);

        assertEquals("私教售课记录", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The total is shown in units of ten thousand. "12.35万" therefore stands for about 123,500
        // yuan.
        assertEquals("￥12.35万", ((TextView) screen.findViewById(R.id.tv_sales_total_money_value)).getText().toString());
        // The count is shown in lessons with a "节" suffix.
        assertEquals("3节", ((TextView) screen.findViewById(R.id.tv_sales_total_count_value)).getText().toString());
    }

    @Test
    public void directorLoadsStaffListsThenPicksTheStoredValueTab() throws Exception {
        BackendServer backend = Backend.load("staff-sales");
        Staff.logIn("charge");
        // The request count before opening marks where this screen's own requests begin in the
        // shared log.
        int before = backend.getRequests().size();
        ActivityDirectorSalesRecord screen = open("销售记录", RoleType.DIRECTOR);
        List<String> lists = new ArrayList<>();
        // subList(before, size) keeps only the requests sent after opening the screen.
        for (BackendServer.Request request : backend.getRequests().subList(before, backend.getRequests().size())) {
            if (request.path.startsWith("club/coache/get")) {
                // A request with no "type" field gives the text "null" here, because string
                // concatenation prints a null value that way.
                lists.add(request.path + " " + request.fields.get("type"));
            }
        }
        // coaches, then receptionists (0), then membership staff (1)
        assertEquals(Arrays.asList("club/coache/getCoachList null", "club/coache/getSpecialList 0", "club/coache/getSpecialList 1"), lists);
        assertNotNull(backend.lastRequest("club/TimeCard/getTimeCardList"));

        // Tapping the stored-value tab moves the pager to page index 3.
        screen.findViewById(R.id.tv_sales_record_saving_card).performClick();
        Staff.idle(1500);
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.vp_sales_record)).getCurrentItem());
        // The stored-value list request must carry a receptionId field. Its value is not checked.
        assertNotNull(backend.lastRequest("club/StoredValueCard/getStoredValueCardList").fields.get("receptionId"));
    }

    @Test
    public void receptionistSeesStoredValueCardSales() throws Exception {
        BackendServer backend = Backend.load("staff-sales");
        Staff.logIn("receptionist");
        open("储值卡销售", RoleType.RECEPTIONISTS);

        // For a receptionist only type "0" must be the last special-list request, the same type
        // the director test shows for receptionists.
        assertEquals("0", backend.lastRequest("club/coache/getSpecialList").fields.get("type"));
        assertNotNull(backend.lastRequest("club/StoredValueCard/getStoredValueCardList"));
    }
}
