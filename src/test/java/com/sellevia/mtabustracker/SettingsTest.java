/*
 * Drives the settings screen under Robolectric. It reaches settings through the main screen's
 * drawer, flips the reminder flag three ways, and picks a tone and a text size in their dialogs.
 * It then checks the stored preferences, the summary labels and the arrivals screen's text size,
 * and relaunches settings to see what was kept.
 */
package com.sellevia.mtabustracker;

import static com.sellevia.mtabustracker.SelleviaSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.galvevio.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings (com.brataZa.SettingActivity): reminders on/off, the tone, and the text size the screens apply. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static float arrivalsTextSize() throws Exception {
        // Each call starts a fresh arrivals screen, so the size it reads reflects the preference
        // stored at that moment; the result is in pixels.
        Activity arrivals = AppHarness.launch(new Intent(app(), StopMonitoringActivity.class).putExtra("Code", "400102"));
        return ((TextView) arrivals.findViewById(R.id.txt_viarout)).getTextSize();
    }

    private static float sp(float size) {
        // Converts sp to pixels with the test display's metrics, so the expected values match
        // getTextSize whatever the density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app().getResources().getDisplayMetrics());
    }

    @Test
    public void remindersToneAndTextSizeAreKeptAndApplied() throws Exception {
        MainActivity main = startMain();
        assertEquals(sp(14), arrivalsTextSize(), 0.01);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        // Kept so the same settings screen can be launched a second time at the end.
        Intent open = AppHarness.nextStarted();
        Activity settings = AppHarness.launch(open);
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(settings);

        // The preference is asserted after each click, so each step checks the flag that step
        // wrote.
        settings.findViewById(R.id.onBtn).performClick();
        assertFalse(prefs.isAlarm());
        settings.findViewById(R.id.offBtn).performClick();
        assertTrue(prefs.isAlarm());
        ((SwitchCompat) settings.findViewById(R.id.alarmOnOff)).setChecked(false);
        assertFalse(prefs.isAlarm());

        settings.findViewById(R.id.alarmTone).performClick();
        Dialog tone = ShadowDialog.getLatestDialog();
        tone.findViewById(R.id.applicationrb).performClick();
        tone.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(prefs.isTone());

        settings.findViewById(R.id.appSize).performClick();
        Dialog size = ShadowDialog.getLatestDialog();
        size.findViewById(R.id.LargeText).performClick();
        size.findViewById(R.id.dialogButtonOK).performClick();
        // The reminders label still reads On here even though the switch was just unchecked; only
        // the fresh launch below shows Off.
        assertEquals("Back|Settings|Reminders|On|Reminder tone|Device|Text size|Large", shown(settings));
        // The large text size takes the arrivals text from 14 sp to 22 sp.
        assertEquals(sp(22), arrivalsTextSize(), 0.01);

        Activity again = AppHarness.launch(open);
        assertFalse(((SwitchCompat) again.findViewById(R.id.alarmOnOff)).isChecked());
        assertEquals("Back|Settings|Reminders|Off|Reminder tone|Device|Text size|Large", shown(again));
    }
}
