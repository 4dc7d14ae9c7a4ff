/*
 * Drives a coach's day timetable from start to finish under Robolectric. Canned backend answers
 * are loaded, the timetable answer is rebuilt around today's date, and the schedule screen opens
 * for a logged-in coach. The test then searches the day's student list, long-presses a student and
 * drags the row onto a free hour. It checks the add-schedule request the drop sends, the success
 * toast and the notice left in the student's chat conversation. The chat helper is set up before
 * the screen opens, and the search and the drag both use the one day page found after loading.
 */
package com.galvebex.healthaide.fitness.activity;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.controller.EaseHelper;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.fitness.Staff;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Core jobs no other test ran: the coach's student list beside the day timetable, and the chat notice of a booking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class CoreJobsTest {

    @Test
    public void coachSearchesAStudentAndDragsHimIntoTheDay() throws Exception {
        BackendServer backend = Backend.load("core-jobs-schedule");
        // Seconds since the epoch at the start of today. Every time in the timetable answer is an
        // offset from it, for example 9 * 3600 = 32400 s for 9:00.
        long t = DateUtils.getTodayStartTimeMillis() / 1000;
        JSONObject answers = new JSONObject(new String(Files.readAllBytes(
                new File("src/test/resources/backend/core-jobs-schedule.json").toPath()), StandardCharsets.UTF_8));
        // The JSON file holds fixed values, so the timetable answer is replaced with one built
        // from t. It has a working period of 8:00–22:00 and a single rest block of 9:00–10:00,
        // which leaves 11:00 free for the drop.
        answers.put("club/coache/coach-time-new-table", new JSONObject("{\"cn\": 0, \"message\": \"\", \"data\": {"
                + "\"periods\": {\"from\": " + (t + 8 * 3600) + ", \"to\": " + (t + 22 * 3600) + "}, \"subList\": [],"
                + "\"coll\": [{\"type\": 1, \"content\": \"休息\", \"fromTime\": " + (t + 9 * 3600) + ", \"toTime\": " + (t + 10 * 3600) + "}]}}"));
        Staff.answer(backend, answers.toString());
        Staff.logIn("coach");
        // The chat client is logged out and its helper set up before the schedule opens. The
        // conversation read at the end comes from this same EMClient instance.
        EMClient.getInstance().logout(false, null);
        EaseHelper.getInstance().init(RuntimeEnvironment.getApplication());
        ActivitySchedule.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivitySchedule schedule = Robolectric.buildActivity(ActivitySchedule.class, Staff.started()).setup().get();
        Staff.idle(1500);

        ViewGroup pager = schedule.findViewById(R.id.vp_main_schedule_days);
        View today = null;
        // Of the pager's day pages, the one that lists the student is taken as today. The last
        // match wins, and if nothing matches, today stays null and the lookup below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Staff.withText(pager.getChildAt(i), "李四") != null) {
                today = pager.getChildAt(i);
            }
        }
        ListView students = (ListView) today.findViewById(R.id.lv_schedule_day_student);

        // 搜索学员：按姓名查
        today.findViewById(R.id.lay_schedule_day_student_search_empty).performClick();
        ((EditText) today.findViewById(R.id.et_schedule_day_student_search)).setText("李");
        Staff.idle(1000);
        // The typed search text reaches the backend as the realname field of the student-list
        // request.
        assertEquals("李", backend.lastRequest("club/coache/get-coach-vip-user-list").fields.get("realname"));

        // 长按学员，拖到 11 点的空档（每小时 44dp，休息 9-10 点），松手代约
        View row = Staff.withText(students, "李四");
        Rect rest = new Rect();
        Staff.withText(today, "休息").getGlobalVisibleRect(rest);
        // The long-press listener is called directly with position 0, so the row must be the first
        // in the list.
        students.getOnItemLongClickListener().onItemLongClick(students, row, 0, 0);
        int x = rest.centerX();
        // The drop point is worked out from the rest block. rest.top marks 9:00; at 44dp per hour,
        // 88dp is two hours later (11:00). The extra 15dp puts the finger inside the 11:00 hour
        // rather than on its edge, which dayFromTime later checks as t + 39600.
        int y = rest.top + ScreenUtils.dip2px(schedule, 88 + 15);
        // Both events use the same global coordinates and go to the list that started the drag.
        // The MOVE comes before the UP so the drop has a position.
        students.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        students.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Staff.idle(1000);

        BackendServer.Request add = backend.lastRequest("club/coache/add-schedule");
        assertEquals("90", add.fields.get("vipUserId"));
        assertEquals("李四", add.fields.get("realname"));
        assertEquals(String.valueOf(t + 11 * 3600), add.fields.get("dayFromTime"));
        assertEquals("代约成功", Staff.toast());
        // 学员收到聊天通知
        EMConversation chat = EMClient.getInstance().chatManager()
                .getConversation(Constant.CHAT_PREFIX + "9", EMConversation.EMConversationType.Chat, false);
        EMMessage notice = chat.getLastMessage();
        assertTrue(((EMTextMessageBody) notice.getBody()).getMessage().startsWith("我为您代约了一节私教课："));
        // Besides the text prefix, the notice must carry the string attribute type set to "order".
        assertEquals("order", notice.getStringAttribute("type"));
    }
}
