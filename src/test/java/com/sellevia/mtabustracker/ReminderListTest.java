/*
 * Drives the saved-reminders screen opened from the main drawer and checks its list, edit dialog
 * and delete button against the reminder table and the scheduled alarms. Reminders are set up in
 * one of two ways: through SetAlarm by ReminderSetTest.setReminder, which also arms alarms, or
 * written straight into tbl_reminder by saved(), which arms none. Every test does this setup
 * before calling reminders(), which launches MainActivity and also stores the activity that
 * texts() reads. Results are read back with ReminderSetTest.rows() and alarmIds(); the last two
 * digits of each alarm id give the time and the day.
 */
package com.sellevia.mtabustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.dalletia.DataBase;
import com.rey.material.widget.CheckBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The saved reminders (Alarms, the drawer's "Reminders"): list, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class ReminderListTest {

    /**
     * Edits save through SetAlarm's spinner code, so the real-spinner property has to be set
     * before any test here runs.
     */
    @BeforeClass
    public static void realSpinner() {
        ReminderSetTest.realSpinner();
    }

    /**
     * Clears the property again so later test classes in the same JVM get Robolectric's default
     * spinner.
     */
    @AfterClass
    public static void shadowSpinner() {
        ReminderSetTest.shadowSpinner();
    }

    /**
     * Set by reminders() and read by texts(), so texts() is only valid after reminders() has run.
     */
    private AppCompatActivity main;

    /**
     * Starts the fake server, launches MainActivity, opens the drawer's third entry and returns
     * the view of the fragment it puts in content_frame.
     */
    private View reminders() throws Exception {
        AppHarness.startServer();
        main = (AppCompatActivity) AppHarness.launch(new Intent(SelleviaSteps.app(), MainActivity.class));
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The position and id are both 2, the index of the Reminders entry in the drawer list.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // Gives the fragment transaction and its list loading time to finish before the content
        // frame is read.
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
        // One row's texts, in screen order: stop code, morning time, days, distance and the delete
        // label.
        assertEquals("[Saved Stop: 400104, 08:30 AM, Mon, 0.9 miles away, Delete]", texts().toString());

        // findViewById returns the first match in the tree, so this taps the first reminder row,
        // which opens the edit dialog.
        list.findViewById(R.id.ll_container).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        TimePicker morning = edit.findViewById(R.id.timepkr_morningtime);
        assertEquals(8, (int) morning.getCurrentHour());
        assertEquals(30, (int) morning.getCurrentMinute());
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_monday)).isChecked());
        TimePicker evening = edit.findViewById(R.id.timepkr_eveningtime);
        evening.setCurrentHour(18);
        evening.setCurrentMinute(5);
        // Sunday starts unchecked, so one click turns it on and Monday stays on.
        edit.findViewById(R.id.cb_sunday).performClick();
        edit.findViewById(R.id.btn_save).performClick();

        // Both times now show, joined by "&", and the days are joined by a comma with no space.
        assertEquals("[Saved Stop: 400104, 08:30 AM & 06:05 PM, Mon,Sun, 0.9 miles away, Delete]", texts().toString());
        // Column 7 of tbl_reminder holds the evening time in the same 12-hour "hh:mm AM/PM" form
        // the list shows.
        assertEquals("06:05 PM", ReminderSetTest.rows().get(0)[7]);
        // Four alarms, one for each pair of day and time: 113 morning Monday, 119 morning Sunday,
        // 123 evening Monday, 129 evening Sunday.
        assertEquals("[113, 119, 123, 129]", sorted(ReminderSetTest.alarmIds()));
    }

    @Test
    public void deleteRemovesTheRowAndCancelsOnlyItsAlarms() throws Exception {
        ReminderSetTest.setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday, R.id.cb_sunday);
        ReminderSetTest.setReminder("400114", "1 AV/E 86 ST", "1.0 miles away", R.id.cb_friday);
        View list = reminders();
        // The first img_cancel belongs to the first row (400104), so only that reminder is
        // deleted.
        list.findViewById(R.id.img_cancel).performClick();

        assertEquals("[Saved Stop: 400114, 08:30 AM, Fri, 1.0 miles away, Delete]", texts().toString());
        assertEquals(1, ReminderSetTest.rows().size());
        // 113 and 119 for the deleted Monday and Sunday reminder are gone. 217 is the Friday
        // morning alarm of the second reminder, and the 2 in its hundreds place marks it apart
        // from the first reminder's 1xx ids.
        assertEquals("[217]", ReminderSetTest.alarmIds().toString());
        list.findViewById(R.id.img_cancel).performClick();
        assertTrue(ReminderSetTest.alarmIds().isEmpty());
        // Once the last reminder is deleted, the empty-list image is shown in its place.
        assertTrue(list.findViewById(R.id.img_notalarm).isShown());
    }

    /** A saved morning reminder of the stop, on Mondays and, if asked, on Sundays. */
    private static void saved(String code, boolean sunday) {
        // Writes the row with no alarm at all, so any alarm seen later was armed by the screen
        // under test.
        DataBase db = new DataBase(SelleviaSteps.app()).open();
        db.createAlert("tbl_reminder", 0, new String[] {"0.9 miles away", "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + code,
            code, "M15", null, "08:30 AM", "", "true", "false", "false", "false", "false", "false", String.valueOf(sunday), "true", "stop"});
        db.close();
    }

    /**
     * The two saved() rows are identical, so a match on stop code alone cannot tell them apart.
     * The alarm ids show which row was armed.
     */
    @Test
    public void editingTheFirstOfTwoRemindersOfAStopRearmsThatOne() throws Exception {
        saved("400104", false);
        saved("400104", false);
        View list = reminders();
        list.findViewById(R.id.ll_container).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.cb_sunday).performClick();
        edit.findViewById(R.id.btn_save).performClick();

        // Column 14 is the Sunday flag of the first row, which is the one that was tapped.
        assertEquals("true", ReminderSetTest.rows().get(0)[14]);
        // All four ids keep hundreds digit 1, the same as the single-reminder ids elsewhere, with
        // Monday and Sunday for each time.
        assertEquals("[113, 119, 123, 129]", sorted(ReminderSetTest.alarmIds()));
    }

    @Test
    public void anEditKeepsTheTimesOnADeviceInAnotherLanguage() throws Exception {
        saved("400104", false);
        Locale locale = Locale.getDefault();
        try {
            // With a Chinese default locale, time text formatted by the device uses other AM/PM
            // markers. The stored value and the alarm times must not change because of that.
            Locale.setDefault(Locale.CHINA);
            View list = reminders();
            list.findViewById(R.id.ll_container).performClick();
            Dialog edit = ShadowDialog.getLatestDialog();
            TimePicker morning = edit.findViewById(R.id.timepkr_morningtime);
            assertEquals(8, (int) morning.getCurrentHour());
            assertEquals(30, (int) morning.getCurrentMinute());
            TimePicker evening = edit.findViewById(R.id.timepkr_eveningtime);
            evening.setCurrentHour(18);
            evening.setCurrentMinute(5);
            edit.findViewById(R.id.btn_save).performClick();
        } finally {
            // Restored in finally so an assertion failure does not leave the Chinese locale in
            // place for later tests.
            Locale.setDefault(locale);
        }
        // Column 6, the morning time, still reads with the English AM marker after the save.
        assertEquals("08:30 AM", ReminderSetTest.rows().get(0)[6]);
        for (ScheduledAlarm alarm : ReminderSetTest.alarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // 113 is the morning Monday alarm; the only other one expected is the evening alarm,
            // 123.
            boolean morning = shadowOf(alarm.operation).getRequestCode() == 113;
            assertEquals(morning ? 8 : 18, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(morning ? 30 : 5, at.get(Calendar.MINUTE));
        }
        assertEquals("[113, 123]", sorted(ReminderSetTest.alarmIds()));
    }

    @Test
    public void afterARebootAnEditedReminderNoLongerGoesOffOnADroppedDay() throws Exception {
        ReminderSetTest.setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday);
        AlarmManager alarmManager = (AlarmManager) SelleviaSteps.app().getSystemService(Context.ALARM_SERVICE);
        // Removes the alarm that was first armed, so the Monday alarm the edit has to drop is the
        // one MyBroadcastReceiver arms again on boot.
        alarmManager.cancel(ReminderSetTest.alarms().get(0).operation);
        new MyBroadcastReceiver().onReceive(SelleviaSteps.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        View list = reminders();
        list.findViewById(R.id.ll_container).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Monday was checked, so this click unchecks it, and the next click checks Sunday.
        edit.findViewById(R.id.cb_monday).performClick();
        edit.findViewById(R.id.cb_sunday).performClick();
        edit.findViewById(R.id.btn_save).performClick();

        // Only the Sunday alarms, 119 morning and 129 evening, are left. No Monday id (113 or 123)
        // survives the reboot and the edit.
        assertEquals("[119, 129]", sorted(ReminderSetTest.alarmIds()));
    }

    /**
     * Sorts the given list in place, so the caller's list is changed. This makes the assertion
     * independent of the order in which AlarmManager lists alarms. An empty list gives "[]".
     */
    private static String sorted(List<Integer> ids) {
        java.util.Collections.sort(ids);
        return ids.toString();
    }
}
