/*
 * Robolectric tests of the reminder side that runs when an alarm fires. Reminders are set through
 * ReminderSetTest's steps, or rows are written straight into tbl_reminder, and Alarmservice is run
 * with the alarm's intent. The posted notifications are then read from the shadow
 * NotificationManager set in server. Tests cover the online and offline notifications, the tone
 * and on/off settings, re-arming after boot, and which bus the title names for a given distance.
 * Each test starts the harness server first.
 */
package com.sellevia.mtabustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.dalletia.DataBase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** A reminder fires (Alarmservice), offline, under the settings, after a reboot; and which bus it tells of. */
@RunWith(RobolectricTestRunner.class)
public class ReminderFireTest {
    /**
     * The application context the tests use to reach system services and the database.
     */
    private final Context app = SelleviaSteps.app();
    /**
     * Shadow of the notification manager, set again before each test so it reads that test's
     * notifications.
     */
    private ShadowNotificationManager notes;

    @BeforeClass
    public static void realSpinner() {
        // Uses ReminderSetTest's real spinner for this class and restores the shadow spinner
        // afterwards, so reminder forms here behave as they do there.
        ReminderSetTest.realSpinner();
    }

    @AfterClass
    public static void shadowSpinner() {
        ReminderSetTest.shadowSpinner();
    }

    @Before
    public void server() {
        AppHarness.startServer();
        notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the first scheduled alarm as the system would, and returns its notification. */
    private Notification fireFirstAlarm() throws Exception {
        // Sends the first scheduled alarm's pending intent, then runs the services it started.
        ReminderSetTest.alarms().get(0).operation.send();
        AppHarness.runStartedServices();
        AppHarness.settleUntil(() -> notes.size() > 0);
        // Returns null when nothing was posted within the wait, so a missing notification fails at
        // the caller's assertion.
        return notes.size() == 0 ? null : notes.getAllNotifications().get(0);
    }

    private static String title(Notification note) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Hands the intent to the receivers the manifest declares for it, as the system would. */
    private void deliver(Intent intent) throws Exception {
        // Each receiver is built by reflection from its declared class name and called directly
        // with the intent.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    @Test
    public void firedReminderTellsOfTheBusAndOpensTheStop() throws Exception {
        ReminderSetTest.setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday);
        Notification note = fireFirstAlarm();

        // Online, the title gives the bus distance and the text the stop name.
        assertEquals("Your Bus is 0.9 miles away", title(note));
        assertEquals("2 AV/E 72 ST", String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // By default the sound is the app's raw reminder tone.
        assertEquals(Uri.parse("android.resource://com.sellevia.mtabustracker/" + R.raw.reminder_tone), note.sound);
        // The notification is posted under id 113, and its content intent opens the stop's
        // arrivals showing that bus.
        assertEquals(note, notes.getNotification(113));
        Activity stop = AppHarness.launch(shadowOf(note.contentIntent).getSavedIntent());
        assertEquals(StopMonitoringActivity.class, stop.getClass());
        assertTrue(AppHarness.settleUntil(() -> AppHarness.visibleTexts(stop).toString().contains("Stop Code:400104, ")
                && AppHarness.visibleTexts(stop).toString().contains("0.9 miles away")));
    }

    @Test
    public void offlineItAsksToCheckTheBus() throws Exception {
        ReminderSetTest.setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday);
        // A null active network stands for being offline when the alarm fires.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Notification note = fireFirstAlarm();

        // Offline, the title is the app name with a trailing space and the text asks to check the
        // bus.
        assertEquals("MTA Bus Tracker ", title(note));
        assertEquals("Please check your bus to see where it's now!", String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(MainActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        // The offline notification uses id 0 and opens MainActivity, not the stop.
        assertEquals(note, notes.getNotification(0));
    }

    @Test
    public void settingsChooseTheToneAndTurnRemindersOff() throws Exception {
        ReminderSetTest.setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday);
        Activity settings = AppHarness.launch(new Intent(app, com.brataZa.SettingActivity.class));
        // Tone "Device": the system's notification sound instead of the app's tone.
        settings.findViewById(R.id.alarmTone).performClick();
        // The Device choice makes the next reminder use the system default notification sound.
        ShadowDialog.getLatestDialog().findViewById(R.id.applicationrb).performClick();
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, fireFirstAlarm().sound);

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Reminders off: nothing is posted, online or offline.
        settings.findViewById(R.id.onBtn).performClick();
        // The alarm fires online, with time to finish, then again offline; neither may post.
        ReminderSetTest.alarms().get(0).operation.send();
        AppHarness.runStartedServices();
        AppHarness.settle(1500);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ReminderSetTest.alarms().get(0).operation.send();
        AppHarness.runStartedServices();
        assertEquals(0, notes.size());
    }

    @Test
    public void afterRebootTheSavedRemindersAreArmedAgain() throws Exception {
        ReminderSetTest.setReminder("400104", "2 AV/E 72 ST", "0.9 miles away", R.id.cb_monday);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the alarm leaves nothing scheduled, as after a reboot, before the boot
        // broadcast is delivered.
        alarmManager.cancel(ReminderSetTest.alarms().get(0).operation);
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Boot re-arms exactly the saved reminder's alarm, id 113, repeating weekly.
        assertEquals("[113]", ReminderSetTest.alarmIds().toString());
        ScheduledAlarm alarm = ReminderSetTest.alarms().get(0);
        assertEquals(ReminderSetTest.WEEK, alarm.getIntervalMs());
        alarm.operation.send();
        AppHarness.runStartedServices();
        // The re-armed alarm still posts the same bus title under the same id.
        assertTrue(AppHarness.settleUntil(() -> notes.getNotification(113) != null));
        assertEquals("Your Bus is 0.9 miles away", title(notes.getNotification(113)));
    }

    /** A reminder of the stop at the distance is saved; the intent of its alarm. */
    private Intent saved(String code, String miles, int alarmId) {
        DataBase db = new DataBase(app).open();
        // Only the miles, the stop code and the code in the request's MonitoringRef vary with the
        // arguments. The other fields are fixed for every reminder here.
        db.createAlert("tbl_reminder", 0, new String[] {miles, "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + code,
            code, "M15", null, "08:30 AM", "", "true", "false", "false", "false", "false", "false", "false", "true", "stop"});
        db.close();
        // The returned intent carries the stop code and alarm id that Alarmservice reads.
        return new Intent().putExtra("Code", code).putExtra("alarmid", alarmId);
    }

    /** A reminder of the stop at the distance is saved and its alarm goes off. */
    private void start(String code, String miles, int alarmId) {
        // Creates the service with that intent and delivers one start command with start id 1.
        Robolectric.buildService(Alarmservice.class, saved(code, miles, alarmId)).create().startCommand(0, 1);
    }

    /** As start; the title of the notification it posts. */
    private String fire(String code, String miles, int alarmId) {
        start(code, miles, alarmId);
        // Waits for a notification under the alarm id and returns its title.
        AppHarness.settleUntil(() -> notes.getNotification(alarmId) != null);
        return title(notes.getNotification(alarmId));
    }

    @Test
    public void picksTheLastBusWithinTheMilesOrTheNearerOfItAndTheNext() {
        // 400104: [0.5 miles away, 0.9 miles away]; 400114: [approaching, 1.5 miles away]; scanned from the last.
        assertEquals("Your Bus is 1.5 miles away", fire("400114", "1.5 miles away", 113));
        // At 1.0, below the last bus at 400114, the approaching bus is named.
        assertEquals("Your Bus is approaching", fire("400114", "1.0 miles away", 123));
        assertEquals("Your Bus is 0.5 miles away", fire("400104", "0.5 miles away", 213));
        // At 0.8, between 0.5 and 0.9, the 0.9 bus is named, not the 0.5 one.
        assertEquals("Your Bus is 0.9 miles away", fire("400104", "0.8 miles away", 223));
    }

    @Test
    public void twoAlarmsCloseTogetherEachTellOfTheirStopThenTheServiceStops() {
        ServiceController<Alarmservice> service = Robolectric.buildService(Alarmservice.class, saved("400104", "0.9 miles away", 113))
                .create().startCommand(0, 1);
        // A second start command, id 2, reaches the same service before the first has posted.
        service.withIntent(saved("400114", "1.5 miles away", 123)).startCommand(0, 2);

        assertTrue(AppHarness.settleUntil(() -> notes.size() == 2));
        assertEquals("Your Bus is 0.9 miles away", title(notes.getNotification(113)));
        // Each notification uses its alarm id both as its id and as its content intent's request
        // code, so the two do not overwrite each other.
        assertEquals(113, shadowOf(notes.getNotification(113).contentIntent).getRequestCode());
        assertEquals("Your Bus is 1.5 miles away", title(notes.getNotification(123)));
        // After both, the service stops itself with the last start id, 2.
        assertEquals(2, shadowOf(service.get()).getStopSelfId());
    }

    @Test
    public void aStopWithoutArrivalsTellsNothing() {
        // 999999 is a stop without arrivals; its request runs first.
        start("999999", "0.5 miles away", 113);
        // The requests run one after another: once the second has told of its bus, the first is done.
        assertEquals("Your Bus is 0.9 miles away", fire("400104", "1.0 miles away", 123));
        // No notification for the first alarm's id once the later one has posted.
        assertNull(notes.getNotification(113));
    }
}
