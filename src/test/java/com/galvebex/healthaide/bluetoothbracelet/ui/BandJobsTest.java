/*
 * Opens the band settings screen and checks that its confirm button starts the band home screen.
 */
package com.galvebex.healthaide.bluetoothbracelet.ui;

import com.galvebex.healthaide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Band jobs no other test ran: confirming the band settings. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {

    @Test
    public void confirmingSettingsOpensTheBandHome() {
        BluetoothSettingActivitv settings = Robolectric.buildActivity(BluetoothSettingActivitv.class).setup().get();
        // Checked by the class name on the next started intent; no backend is loaded for this
        // screen.
        settings.findViewById(R.id.setting_bluetooth_sure).performClick();
        assertEquals(BluetoothSportActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
