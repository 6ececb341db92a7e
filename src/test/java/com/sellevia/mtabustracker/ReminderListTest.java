package com.sellevia.mtabustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.rey.material.widget.CheckBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The saved reminders (Alarms, the drawer's "Reminders"): list, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class ReminderListTest {

    @BeforeClass
    public static void realSpinner() {
        ReminderSetTest.realSpinner();
    }

    @AfterClass
    public static void shadowSpinner() {
        ReminderSetTest.shadowSpinner();
    }

    private AppCompatActivity main;

    private View reminders() throws Exception {
        AppHarness.startServer();
        main = (AppCompatActivity) AppHarness.launch(new Intent(SelleviaSteps.app(), MainActivity.class));
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        AppHarness.settle(300);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private List<String> texts() {
        return AppHarness.visibleTexts(main);
    }

    @Test
    public void listsAReminderAndSavesItsEdit() throws Exception {
        ReminderSetTest.setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday);
        View list = reminders();
        assertEquals("[Saved Stop: 400104, 08:30 AM, Mon, 0.9 miles away, Delete]", texts().toString());

        list.findViewById(R.id.ll_container).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        TimePicker morning = edit.findViewById(R.id.timepkr_morningtime);
        assertEquals(8, (int) morning.getCurrentHour());
        assertEquals(30, (int) morning.getCurrentMinute());
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_monday)).isChecked());
        TimePicker evening = edit.findViewById(R.id.timepkr_eveningtime);
        evening.setCurrentHour(18);
        evening.setCurrentMinute(5);
        edit.findViewById(R.id.cb_sunday).performClick();
        edit.findViewById(R.id.btn_save).performClick();

        assertEquals("[Saved Stop: 400104, 08:30 AM & 06:05 PM, Mon,Sun, 0.9 miles away, Delete]", texts().toString());
        assertEquals("06:05 PM", ReminderSetTest.rows().get(0)[7]);
        assertEquals("[113, 119, 123, 129]", sorted(ReminderSetTest.alarmIds()));
    }

    @Test
    public void deleteRemovesTheRowAndCancelsOnlyItsAlarms() throws Exception {
        ReminderSetTest.setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday, R.id.cb_sunday);
        ReminderSetTest.setReminder("400114", "1 AV/E 86 ST", "1.0 miles away", R.id.cb_friday);
        View list = reminders();
        list.findViewById(R.id.img_cancel).performClick();

        assertEquals("[Saved Stop: 400114, 08:30 AM, Fri, 1.0 miles away, Delete]", texts().toString());
        assertEquals(1, ReminderSetTest.rows().size());
        assertEquals("[217]", ReminderSetTest.alarmIds().toString());
        list.findViewById(R.id.img_cancel).performClick();
        assertTrue(ReminderSetTest.alarmIds().isEmpty());
        assertTrue(list.findViewById(R.id.img_notalarm).isShown());
    }

    private static String sorted(List<Integer> ids) {
        java.util.Collections.sort(ids);
        return ids.toString();
    }
}
