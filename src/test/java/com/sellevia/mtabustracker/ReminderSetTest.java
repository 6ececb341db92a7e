/*
 * Exercises SetAlarm, the screen that saves a stop reminder, and the rules behind it. A reminder
 * becomes a row in tbl_reminder plus one weekly AlarmManager alarm for each pair of checked day
 * and set time. The static helpers open(), pickTime(), save() and setReminder() follow a user's
 * steps in that order. alarms(), alarmIds() and rows() read the result back from Robolectric's
 * alarm shadow and the database, and ReminderListTest reuses them too. An alarm id is a
 * three-digit number: the tens digit is 1 for morning and 2 for evening, and the units digit is
 * the weekday, 3 to 8 for Monday to Saturday and 9 for Sunday.
 */
package com.sellevia.mtabustracker;

import static com.sellevia.mtabustracker.SelleviaSteps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalletia.DataBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Setting a reminder (SetAlarm) and the rules it rests on: alarm ids and times, update of a stop's reminder, the time picker. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSetTest {
    /**
     * 604,800,000 ms, the repeat interval every reminder alarm is expected to have.
     */
    static final long WEEK = 7 * 24 * 3600 * 1000L;

    /** Robolectric's own spinner selection calls the listener at once, and SetAlarm's listener selects again: endless. */
    @BeforeClass
    public static void realSpinner() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void shadowSpinner() {
        // Cleared after the class so later classes in the same run get Robolectric's shadow
        // spinner again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** SetAlarm with the extras the arrivals screen's alarm button gives. */
    static SetAlarm open(String code, String stopName) throws Exception {
        // "id" is sent as an explicit null String, so a route id is only stored when the stop list
        // supplies one, as in the first test.
        return (SetAlarm) AppHarness.launch(new Intent(app(), SetAlarm.class).putExtra("code", code)
                .putExtra("id", (String) null).putExtra("ShortName", "M15").putExtra("StopName", stopName));
    }

    /**
     * The text view must open a TimePickerDialog when clicked, or the cast fails. The positive
     * button writes the chosen time back into the text.
     */
    static void pickTime(Activity set, int textId, int hour, int minute) {
        set.findViewById(textId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void save(Activity set, String miles, int... days) {
        Spinner spinner = set.findViewById(R.id.spn_remindbymiles);
        // Selects each entry whose text equals miles. If none matches, the current selection is
        // kept.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(miles)) {
                spinner.setSelection(i);
            }
        }
        // Each click toggles a checkbox, so a day given twice ends up unchecked.
        for (int day : days) {
            set.findViewById(day).performClick();
        }
        set.findViewById(R.id.btn_save).performClick();
    }

    /** A morning reminder for a stop, saved through SetAlarm. */
    static void setReminder(String code, String stopName, String miles, int... days) throws Exception {
        // Only the morning time is set, to 08:30. The evening time stays empty.
        SetAlarm set = open(code, stopName);
        pickTime(set, R.id.txt_mrngbus, 8, 30);
        save(set, miles, days);
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static List<Integer> alarmIds() {
        List<Integer> ids = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            // The request code of the alarm's PendingIntent is what the app uses as the alarm id.
            ids.add(shadowOf(alarm.operation).getRequestCode());
        }
        return ids;
    }

    /**
     * Returns every tbl_reminder row as strings in column order. A null column stays null in the
     * array.
     */
    static List<String[]> rows() {
        DataBase db = new DataBase(app()).open();
        Cursor c = db.fetchAllAlerts("tbl_reminder", 0);
        List<String[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
            rows.add(row);
        }
        // Closed before the database, and both are closed before returning, so each call opens its
        // own connection.
        c.close();
        db.close();
        return rows;
    }

    /**
     * Searches depth-first, checking children before the view itself, and returns the first view
     * whose tag equals the given tag and that has a click listener. Untagged views never match
     * because tag.equals(null) is false.
     */
    static View clickable(View view, String tag) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return tag.equals(view.getTag()) && view.hasOnClickListeners() ? view : null;
    }

    @Test
    public void setsReminderFromTheRouteStopsAlarmButton() throws Exception {
        AppHarness.startServer();
        Activity stops = AppHarness.launch(new Intent(app(), StopListActivity.class)
                .putExtra("Uri", "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_M15.json?key=YOUR_MTA_API_KEY&includePolylines=false&version=2")
                .putExtra("dataId", "MTA NYCT_M15").putExtra("ShortName", "M15").putExtra("LongName", "1 Av/2 Av").putExtra("Description", ""));
        // The stop list tags each row's alarm button with "code,stop name".
        String tag = "400104,2 AV/E 72 ST";
        // Waits for the stop list to load from the fake server and build that button before it is
        // tapped.
        assertTrue(AppHarness.settleUntil(() -> clickable(stops.getWindow().getDecorView(), tag) != null));
        clickable(stops.getWindow().getDecorView(), tag).performClick();
        SetAlarm set = (SetAlarm) AppHarness.launch(AppHarness.nextStarted());
        pickTime(set, R.id.txt_mrngbus, 8, 30);
        assertEquals("08:30 AM", ((TextView) set.findViewById(R.id.txt_mrngbus)).getText().toString());
        save(set, "0.9 miles away", R.id.cb_monday);

        assertTrue(set.isFinishing());
        // Columns: id, distance, arrivals URL, stop code, route short name, route id, morning
        // time, evening time, Monday to Sunday flags (Monday only here), then "true" and the stop
        // name.
        assertEquals("[1, 0.9 miles away, http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=400104, "
                + "400104, M15, MTA NYCT_M15, 08:30 AM, , true, false, false, false, false, false, false, true, 2 AV/E 72 ST]",
                java.util.Arrays.toString(rows().get(0)));
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Alarmservice.class.getName(), fired.getComponent().getClassName());
        assertEquals("400104", fired.getStringExtra("Code"));
        // The same id goes into the fired intent's "alarmid" extra and into the PendingIntent's
        // request code, here 113 for a morning Monday alarm.
        assertEquals(113, fired.getIntExtra("alarmid", 0));
        assertEquals(113, shadowOf(alarm.operation).getRequestCode());
        assertEquals(WEEK, alarm.getIntervalMs());
    }

    @Test
    public void savesOnlyWithTimeDistanceAndDayInThatOrder() throws Exception {
        SetAlarm set = open("400104", "2 AV/E 72 ST");
        set.findViewById(R.id.btn_save).performClick();
        // Checks come in a fixed order: time first, then distance, then day. Each later message
        // only appears once the earlier check passes.
        assertEquals("You have set at least one time, Morning or Evening.", ShadowToast.getTextOfLatestToast());
        pickTime(set, R.id.txt_eveningbus, 18, 5);
        // "Select Miles" counts as no distance chosen.
        save(set, "Select Miles");
        assertEquals("You have to set stop distance for reminder.", ShadowToast.getTextOfLatestToast());
        // A distance but no day is passed, so the day check is the one that fails.
        save(set, "1.0 miles away");
        assertEquals("You have to set at least one day for reminder.", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        assertTrue(alarms().isEmpty());
        assertFalse(set.isFinishing());
    }

    @Test
    public void eachDayAndTimeGetsItsOwnWeeklyAlarmAtItsNextOccurrence() throws Exception {
        SetAlarm set = open("400104", "2 AV/E 72 ST");
        pickTime(set, R.id.txt_mrngbus, 8, 30);
        pickTime(set, R.id.txt_eveningbus, 18, 5);
        // Read before saving, so every computed trigger time has to be later than this moment.
        long now = System.currentTimeMillis();
        save(set, "0.9 miles away", R.id.cb_monday, R.id.cb_tueday, R.id.cb_wedday, R.id.cb_thuday, R.id.cb_friday,
                R.id.cb_satday, R.id.cb_sunday);

        // Seven days times two times gives 14 alarms.
        assertEquals(14, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            int id = shadowOf(alarm.operation).getRequestCode();
            assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarmid", 0));
            assertEquals(1, id / 100);
            boolean morning = id / 10 % 10 == 1;
            assertTrue(morning || id / 10 % 10 == 2);
            // For example, id 125 has units digit 5, which gives 5 - 1 = 4 = Calendar.WEDNESDAY.
            // Units digit 9 is Sunday (Calendar.SUNDAY is 1).
            int day = id % 10 == 9 ? Calendar.SUNDAY : id % 10 - 1;
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals("alarm " + id, day, at.get(Calendar.DAY_OF_WEEK));
            assertEquals("alarm " + id, morning ? 8 : 18, at.get(Calendar.HOUR_OF_DAY));
            assertEquals("alarm " + id, morning ? 30 : 5, at.get(Calendar.MINUTE));
            // Each alarm fires at the next occurrence of its day and time: after now and at most
            // one week away.
            assertTrue("alarm " + id, alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + WEEK);
            assertEquals(WEEK, alarm.getIntervalMs());
        }
    }

    @Test
    public void aReminderGoesOffAtItsTimeOnADeviceInAnotherLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        try {
            // Only the save runs in the Chinese locale. The assertions after it run in the
            // restored locale.
            Locale.setDefault(Locale.CHINA);
            setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday);
        } finally {
            Locale.setDefault(locale);
        }
        // Column 6, the morning time, is stored with the English AM marker whatever the device
        // locale.
        assertEquals("08:30 AM", rows().get(0)[6]);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().get(0).getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    public void aStopsSecondReminderUpdatesItsRowAndCancelsDroppedDays() throws Exception {
        setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday);
        setReminder("400104", "2 AV/E 72 ST", "1.5 miles away", R.id.cb_tueday);

        // The same stop code updates the existing row instead of adding a second one.
        assertEquals(1, rows().size());
        assertEquals("1.5 miles away", rows().get(0)[1]);
        // Column 8 is the Monday flag and column 9 is Tuesday. The second save replaces the days,
        // it does not add to them.
        assertEquals("false", rows().get(0)[8]);
        assertEquals("true", rows().get(0)[9]);
        // The Monday alarm 113 is cancelled and only the Tuesday morning alarm, 114, is left.
        assertEquals("[114]", alarmIds().toString());
    }

    @Test
    public void timePickerOpensOnTheHourOfDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now 3 pm, so that the 12-hour HOUR (3) and HOUR_OF_DAY (15) differ.
            long utcHour = System.currentTimeMillis() / 3600000 % 24;
            // Hours to add so local time reads 15, taken into 0..23. For example, utcHour 20 gives
            // -5, then 19, and 19 is over 12, so the zone becomes UTC-5. utcHour 10 gives UTC+5.
            long offset = ((15 - utcHour) % 24 + 24) % 24;
            // An offset over 12 is turned into the matching negative one so the zone stays within
            // ±12 hours.
            TimeZone.setDefault(new java.util.SimpleTimeZone((int) ((offset > 12 ? offset - 24 : offset) * 3600000), "pm"));
            SetAlarm set = open("400104", "2 AV/E 72 ST");
            set.findViewById(R.id.txt_mrngbus).performClick();
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String shown = ((TextView) set.findViewById(R.id.txt_mrngbus)).getText().toString();
            // At 15:00 the picker must open on hour 15, which shows as "03:... PM". A picker
            // opened on the 12-hour field would show 3 AM.
            assertTrue(shown, shown.startsWith("03:") && shown.endsWith(" PM"));
        } finally {
            // Restored in finally so later tests keep the machine's real zone.
            TimeZone.setDefault(zone);
        }
    }
}
