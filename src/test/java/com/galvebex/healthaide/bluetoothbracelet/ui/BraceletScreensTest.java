/*
 * Runs the band screens. The mine tab's band entry opens the band home with its heart-rate and
 * step pages. The settings screen shows stored values and opens its editors and switches. The
 * target editor saves what is typed, or 0, and the alarm screen stores a time only once switched
 * on. Values pass between screens through SPUtils, so a value written by an editor shows on a
 * settings screen built afterwards.
 */
package com.galvebex.healthaide.bluetoothbracelet.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BraceletScreensTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mineTabOpensBandHomeWithHeartRateAndStepsTabs() throws Exception {
        Backend.load("band-none");
        // A user id of 7 and a session string are stored before the main screen is built, as the
        // stored login it starts with.
        SPUtils.getInstance().putInt("userid", 7);
        SPUtils.getInstance().putString("user_sess", "s-7");
        Application app = RuntimeEnvironment.getApplication();
        // Any bindService for the ServicePostMessage component now gets the binder of a service
        // set up by Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicePostMessage.class),
                Robolectric.setupService(ServicePostMessage.class).onBind(new Intent(app, ServicePostMessage.class)));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.lay_main_tab_mine).performClick();
        Backend.idle(1000);
        // Drops intents started while the mine tab loaded, so the next one read is the band
        // entry's.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.lay_mine_bluetooth_device).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothSportActivity.class.getName(), home.getComponent().getClassName());

        BluetoothSportActivity sport = Robolectric.buildActivity(BluetoothSportActivity.class, home).setup().get();
        Backend.idle(300);
        ViewPager pager = (ViewPager) sport.findViewById(R.id.bluetooth_sport_viewpager);
        // Two pages, heart rate at 0 and steps at 1; the heart page shows 5 day rows, the first
        // with 3 hour rows.
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView days = (RecyclerView) sport.findViewById(R.id.tv_fragment_heart_recycler);
        assertEquals(5, days.getAdapter().getItemCount());
        ListView hours = (ListView) days.getChildAt(0).findViewById(R.id.lv_fragment_heart_item_listview);
        assertEquals(3, hours.getAdapter().getCount());
        pager.setCurrentItem(1);
        // The step page's view is found once page 1 is current.
        assertTrue(sport.findViewById(R.id.tv_fragment_step_swip) != null);

        sport.findViewById(R.id.img_bluetooth_sport_setting).performClick();
        assertEquals(BluetoothSettingActivitv.class.getName(), started(sport));
        sport.findViewById(R.id.ry_title_back).performClick();
        assertTrue(sport.isFinishing());
    }

    @Test
    public void settingsShowStoredValuesAndOpenTheirEditors() {
        BluetoothSettingActivitv settings = Robolectric.buildActivity(BluetoothSettingActivitv.class).setup().get();
        // With nothing stored, the target step reads 0 and the alarm line shows its no-alarm text.
        assertEquals("0", text(settings, R.id.tv_setting_bluetooth_target_step));
        assertEquals("没有闹钟", text(settings, R.id.tv_setting_bluetooth_alarm_setting));

        settings.findViewById(R.id.lay_setting_bluetooth_hight).performClick();
        // Kept to build the height editor further down; its target_status extra picks which editor
        // layout shows.
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals("身高", edit.getStringExtra("target_status"));
        settings.findViewById(R.id.lay_setting_bluetooth_alarm_setting).performClick();
        assertEquals(AlarmSettingActivity.class.getName(), started(settings));
        settings.findViewById(R.id.lay_setting_bluetooth_devices).performClick();
        assertEquals(ScanBluetoothDeviceActivity.class.getName(), started(settings));

        View message = settings.findViewById(R.id.img_message_setting_on_off);
        // Each tap flips the switch's background between symbol_sel and symbol_nor; idling the
        // main looper first runs any work the click posted.
        message.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.symbol_sel, shadowOf(message.getBackground()).getCreatedFromResId());
        message.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.symbol_nor, shadowOf(message.getBackground()).getCreatedFromResId());

        // 编辑身高后回到设置页
        TargetStepsActivity height = Robolectric.buildActivity(TargetStepsActivity.class, edit).setup().get();
        assertEquals("身高", text(height, R.id.tv_title));
        // The height status shows only the height input and hides the step-number input.
        assertEquals(View.VISIBLE, height.findViewById(R.id.layout_target_step_hight).getVisibility());
        assertEquals(View.GONE, height.findViewById(R.id.layout_target_step_number).getVisibility());
        ((EditText) height.findViewById(R.id.et_target_step_hight)).setText("175");
        height.findViewById(R.id.tv_target_step_sure).performClick();
        // Sure finishes the editor and stores the height under PERSON_HIGHT; a settings screen
        // built anew reads 175 back.
        assertTrue(height.isFinishing());
        assertEquals("175", SPUtils.getInstance().getString(BluetoothSettingActivitv.PERSON_HIGHT));
        settings = Robolectric.buildActivity(BluetoothSettingActivitv.class).setup().get();
        assertEquals("175", text(settings, R.id.tv_setting_bluetooth_hight));
    }

    @Test
    public void targetStepsTakesItsValueOrZero() {
        // The same intent is reused: its extra is later replaced with the weight status.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TargetStepsActivity.class).putExtra("target_status", "目标步数");
        TargetStepsActivity steps = Robolectric.buildActivity(TargetStepsActivity.class, intent).setup().get();
        ((EditText) steps.findViewById(R.id.et_target_step_number)).setText("8000");
        steps.findViewById(R.id.tv_target_step_sure).performClick();
        assertEquals("8000", SPUtils.getInstance().getString("target_steps"));

        intent.putExtra("target_status", "体重");
        TargetStepsActivity weight = Robolectric.buildActivity(TargetStepsActivity.class, intent).setup().get();
        // Sure with an empty weight field stores 0 under person_heavy and leaves target_steps at
        // 8000.
        weight.findViewById(R.id.tv_target_step_sure).performClick();
        assertEquals("0", SPUtils.getInstance().getString("person_heavy"));
        assertEquals("8000", SPUtils.getInstance().getString("target_steps"));
    }

    @Test
    public void alarmIsSavedOnlyWhenSwitchedOn() {
        AlarmSettingActivity alarm = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        View time = alarm.findViewById(R.id.layout_alarm_setting_time);
        // While switched off, the time layout is hidden, and sure only shows a warning toast.
        assertEquals(View.GONE, time.getVisibility());
        alarm.findViewById(R.id.tv_alarm_setting_sure).performClick();
        assertEquals("你不能这样！", ShadowToast.getTextOfLatestToast());

        alarm.findViewById(R.id.img_alarm_setting_on_off).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, time.getVisibility());
        TimePicker picker = (TimePicker) alarm.findViewById(R.id.time_picker);
        // 7 and 5 are saved as 07:05, each padded to two digits.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        alarm.findViewById(R.id.tv_alarm_setting_sure).performClick();
        assertEquals("07:05", SPUtils.getInstance().getString(BluetoothSettingActivitv.ALARM_SETTING));
        // Sure finishes the alarm screen once the time is saved.
        assertTrue(alarm.isFinishing());
    }
}
