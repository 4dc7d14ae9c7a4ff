/*
 * Fills in the rating dialog for a delayed course and checks its validations in order: the overall
 * star score first, then the written comment, then each extra dimension from the tag settings.
 * Once all are set, the submitted request carries the course id, the overall rank, the comment and
 * a JSON array of per-dimension ranks, and the dialog closes.
 */
package com.galvebex.healthaide.fitness.activity;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.Staff;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DelayCommentTest {

    @Test
    public void memberRatesADelayedCourseOnEveryDimension() throws Exception {
        BackendServer backend = Backend.load("staff-delay-comment");
        Staff.logIn("");
        // as FragmentMainFitness opens it with the DelayComemnt/tags data
        ActivityDelayCommentDialog.redirectToActivity(RuntimeEnvironment.getApplication(), 9,
                "{\"realname\":\"李教练\",\"avatar\":\"\"}",
                "{\"commentSetting\":[{\"id\":\"4\",\"desc\":\"准时\",\"star1\":\"差\",\"star3\":\"一般\"}]}");
        ActivityDelayCommentDialog dialog = Robolectric.buildActivity(ActivityDelayCommentDialog.class, Staff.started()).setup().get();
        assertEquals("李教练", ((TextView) dialog.findViewById(R.id.tv_delay_comment_coach_name)).getText().toString());
        TextView confirm = dialog.findViewById(R.id.tv_delay_comment_confirm);

        // Confirm with nothing filled in shows the score prompt, which shows the score is checked
        // before the comment.
        confirm.performClick();
        assertEquals("请为本次课程打分", Staff.toast());
        // The tap's x offset picks the star: 52 lands on the second, which is later sent as rank
        // "2".
        Staff.tap(dialog.findViewById(R.id.sv_delay_comment), 52);   // second star
        confirm.performClick();
        assertEquals(dialog.getString(R.string.please_input_comment), Staff.toast());
        ((EditText) dialog.findViewById(R.id.et_delay_comment)).setText("晚了十分钟");
        confirm.performClick();
        assertEquals("请对剩余维度进行评分", Staff.toast());
        android.view.View row = Staff.row((ListView) dialog.findViewById(R.id.tag_list), 0);
        // Taps the dimension's own rating bar at x 90, selecting the third star. Its tips text
        // becomes that dimension's star3 label.
        Staff.tap(row.findViewById(R.id.sv_delay_star), 90);   // third star
        assertEquals("一般", ((TextView) row.findViewById(R.id.sv_delay_tips)).getText().toString());
        confirm.performClick();
        Backend.idle(800);

        Map<String, String> sent = backend.lastRequest("DelayComemnt/comment").fields;
        assertEquals("9", sent.get("id"));
        assertEquals("2", sent.get("rank"));
        assertEquals("晚了十分钟", sent.get("comment"));
        // customRank is a JSON array with one entry per dimension. The id comes back as the number
        // 4 and the rank as the string "3".
        JSONArray ranks = new JSONArray(sent.get("customRank"));
        assertEquals(4, ranks.getJSONObject(0).getInt("id"));
        assertEquals("3", ranks.getJSONObject(0).getString("rank"));
        assertEquals("提交成功", Staff.toast());
        assertTrue(dialog.isFinishing());
    }
}
