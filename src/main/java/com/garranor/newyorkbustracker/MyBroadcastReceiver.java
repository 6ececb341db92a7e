/*
 * Schedules and checks bus-arrival reminders kept in the reminder table. On device boot it reads
 * the rows returned by fetchAllAlerts and sets one repeating wake-up alarm per row, which
 * rebroadcasts to this receiver with action "isFromService" and that row's stop data. Each such
 * broadcast looks the row up by code, and if it holds a stop or miles threshold, GetMiles fetches
 * stop-monitoring data off the main thread and passes the first vehicle's distance text to
 * checkDistance. When the bus is within the threshold, notification() posts an alert and deletes
 * the row.
 */
package com.garranor.newyorkbustracker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.connection.HttpProcess;
import com.connection.JsonParser;
import com.dalletia.DataBase;
import com.jalrafen.Logger;
import com.galvevio.model.StopMonitoringModel;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

public class MyBroadcastReceiver extends BroadcastReceiver {


    /**
     * Fields carry data across the asynchronous steps: onReceive fills code, ShortName and
     * alarmId, getReminderDataFromDatabase fills stopReminder and milesReminder, and checkDistance
     * and notification read them later from GetMiles' callback.
     */
    private Context context;
    private DataBase db;
    private NotificationCompat.Builder builder;
    private String uriStop;
    private String stopReminder;
    private String milesReminder;
    private String distanceStop;
    private ArrayList<StopMonitoringModel> stopMonitoringModels;
    private int alarmId = 0;
    private Notification note;
    private int distanceStops;
    private int reminderStops;
    private String UriDatabase, Id, code, ShortName;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        db = new DataBase(context);

        Logger.errorLog("in broadcast", action + "");
        Logger.errorLog("action", action);

        // Two actions are handled: the boot broadcast, which schedules alarms, and
        // "isFromService", which those alarms send; any other action does nothing.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.errorLog("ACTION_BOOT_COMPLETED", "yes");
            Logger.errorLog("sms recieve first time", "yes");

            int interval_time_save = 10;
            Logger.errorLog("time interval change " + interval_time_save);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            db.open();
            Cursor c = db.fetchAllAlerts("tbl_reminder", 0);

            long currentTime = System.currentTimeMillis();

            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {

                        // Columns are read by position: 0 is the row id, reused as alarm request
                        // code and notification id, 3 the request URI, 4 the stop code, 5 the
                        // short name and 6 the id.
                        alarmId = c.getInt(0);
                        UriDatabase = c.getString(3);
                        Id = c.getString(6);
                        code = c.getString(4);
                        ShortName = c.getString(5);
                        Intent startServiceIntent = new Intent(context, MyBroadcastReceiver.class);
                        startServiceIntent.putExtra("uriStop", UriDatabase);
                        startServiceIntent.putExtra("Code", code);
                        startServiceIntent.putExtra("Id", Id);
                        startServiceIntent.putExtra("ShortName", ShortName);
                        startServiceIntent.putExtra("alarmid", alarmId);

                        Logger.errorLog("in start alarm", "yes");
                        // This action routes the alarm's broadcast to the isFromService branch of
                        // onReceive.
                        startServiceIntent.setAction("isFromService");
                        // The row id is the request code, so each row gets its own PendingIntent;
                        // FLAG_UPDATE_CURRENT replaces the extras when one with the same id
                        // already exists.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId,
                                startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Interval is in milliseconds (1000 =1 sec)
                        currentTime = currentTime + 15;
                        // First triggers are staggered 15 ms apart (now+15, now+30, ...), each
                        // alarm then repeats every 10000 ms, and RTC_WAKEUP wakes the device to
                        // deliver it.
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTime, 10000, pendingIntent);
                        c.moveToNext();
                    }
                }
            }
            // The cursor is closed whether or not it held rows, before the database itself is
            // closed.
            if (c != null) {
                c.close();
            }
            db.close();

        } else if (action.equals("isFromService")) {
            // The extras written by the boot branch are read back here; alarmId falls back to 0
            // when absent.
            uriStop = intent.getStringExtra("uriStop");
            Id = intent.getStringExtra("Id");
            ShortName = intent.getStringExtra("ShortName");
            code = intent.getStringExtra("Code");
            alarmId = intent.getIntExtra("alarmid", 0);

            Log.i("Uri", uriStop);
            Logger.errorLog("in broadcast", "yes");
            getReminderDataFromDatabase(uriStop, code);

        }
    }


    /**
     * Reads the first row whose code matches and, if it carries a threshold, starts GetMiles on
     * the row's stored URI. The code is quoted with sqlEscapeString, so quotes in it cannot break
     * the where clause; a null code becomes the text "null". A stop threshold takes precedence
     * over a miles threshold; both paths start the same task, and checkDistance later tells them
     * apart from the fields.
     */
    public void getReminderDataFromDatabase(String uri, String code) {
        db.open();
        try {
            if (uri != null && uri.length() > 0) {
                Cursor cur = db.fetchAlert("tbl_reminder", 0,
                        "code=" + DatabaseUtils.sqlEscapeString(String.valueOf(code)));
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();

                    stopReminder = cur.getString(1);
                    milesReminder = cur.getString(2);
                    String uri_stop = cur.getString(3);

                    if (stopReminder != null && stopReminder.length() > 0) {
                        Log.i("In Database Stop Reminder :: ", stopReminder);
                        GetMiles miles = new GetMiles(uri_stop);
                        // execute returns at once, and the database is closed below before the
                        // result arrives, so notification() has to reopen it.
                        miles.execute("");

                    } else if (milesReminder != null && milesReminder.length() > 0) {
                        Log.i("In Database Miles Reminder :: ", milesReminder);
                        GetMiles miles = new GetMiles(uri_stop);
                        miles.execute("");

                    } else {
                        Log.i("In Database :: ", "null");
                    }

                }
                cur.close();
            }

        } catch (Exception e) {
            // Any exception, including one from the cursor, is printed and swallowed so db.close()
            // below still runs.
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Compares the leading number of the distance text with the leading number of the saved
     * threshold and calls notification() when the bus is at or within it. With stopReminder "3
     * stops", a distance of "2 stops away" parses 2 and 3, and 2 <= 3 notifies; a distance
     * starting with "at" notifies at once. In miles mode, "0.8 miles away" against "1 miles"
     * notifies, and a distance given in stops rather than miles also notifies.
     */
    public void checkDistance(String distance) {

        if (stopReminder != null && stopReminder.length() > 0) {
            if (distance.contains("stop") || distance.contains("stops")) {
                String first = distance.substring(0, distance.indexOf(" ")).trim();
                // A first word of "at" means the bus is at the stop, so there is no number to
                // parse.
                if (!first.equals("at")) {
                    distanceStops = Integer.parseInt(distance.substring(0, distance.indexOf(" ")).trim());
                    reminderStops = Integer.parseInt(stopReminder.substring(0, stopReminder.indexOf(" ")).trim());
                } else {
                    notification();
                }


                Log.i("Distance Vs Stops ::", distanceStops + "::" + reminderStops);

                if (!first.equals("at") && distanceStops <= reminderStops) {
                    notification();
                }
            }

        } else if (milesReminder != null && milesReminder.length() > 0) {
            if (distance.contains("miles")) {
                float distanceMiles = Float.parseFloat(distance.substring(0, distance.indexOf(" ")).trim());
                float reminderMiles = Float.parseFloat(milesReminder.substring(0, milesReminder.indexOf(" ")).trim());
                Log.i("Distance Vs Miles ::", distanceMiles + "::" + reminderMiles);
                if (distanceMiles <= reminderMiles) {
                    notification();
                }
            } else if (distance.contains("stop")) {
                notification();
            }
        }

    }

    /**
     * Builds and posts the reminder notification, then deletes the reminder row so later alarm
     * firings find nothing to report. In miles mode it also rewrites milesReminder to the
     * displayed text.
     */
    public void notification() {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (stopReminder != null && stopReminder.length() > 0) {

            // This note is replaced by the builder's result below; only the builder created
            // alongside it is used.
            note = new Notification(R.drawable.nyc_icon,
                    "Your Bus is " + stopReminder, System.currentTimeMillis());
            builder = new NotificationCompat.Builder(context);

        } else if (milesReminder != null && milesReminder.length() > 0) {

            // Shows the threshold minus 0.2 with exactly one decimal: "1 miles" gives 1.0 - 0.2 =
            // 0.8, shown as "0.8 miles away". The formatter follows the default locale, so the
            // separator may be a comma.
            float milesFloatValue = Float.parseFloat(milesReminder.substring(0, milesReminder.indexOf(" ")).trim());
            Log.i("Miles", Float.toString(milesFloatValue));
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(1);
            formatter.setMaximumFractionDigits(1);

            String output = formatter.format((float) (milesFloatValue - 0.2));

            Log.i("output ::", output + "");
            milesReminder = output + " miles away";

            note = new Notification(R.drawable.nyc_icon,
                    "Your Bus is " + milesReminder, System.currentTimeMillis());

            builder = new NotificationCompat.Builder(context);

        }
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);



        // Tapping opens StopMonitoringFragment with the stop's code and short name; NEW_TASK is
        // needed because a receiver's context is not an activity.
        Intent i = new Intent(context, StopMonitoringFragment.class);
        i.putExtra("Code", code);
        i.putExtra("ShortName", ShortName);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tapIntent = PendingIntent.getActivity(context, alarmId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Put reminder in notification
        if (stopReminder != null && stopReminder.length() > 0) {

            note = builder.setContentIntent(tapIntent)
                    .setSmallIcon(R.drawable.nyc_icon)
                    .setTicker("NYC")
                    .setAutoCancel(true).setContentTitle("Your Bus is " + stopReminder)
                    .setContentText((stopReminder)).build();

        } else if (milesReminder != null && milesReminder.length() > 0) {

            note = builder.setContentIntent(tapIntent)
                    .setSmallIcon(R.drawable.nyc_icon)
                    .setTicker("NYC")
                    .setAutoCancel(true).setContentTitle("Your Bus is " + milesReminder)
                    .setContentText((milesReminder)).build();

        }
        note.flags |= Notification.FLAG_AUTO_CANCEL;

        // The notification id is the alarm id, so a repeat for the same reminder replaces the
        // earlier notification instead of adding another.
        notificationManager.notify(alarmId, note);


        db.open();

        // Once the row is gone, later firings of the still-repeating alarm find no matching row in
        // getReminderDataFromDatabase and post nothing.
        db.deleteAlert("tbl_reminder", 0, "code=" + DatabaseUtils.sqlEscapeString(String.valueOf(code)));

        db.close();

    }

    /**
     * Fetches stop-monitoring data for a reminder's URI off the main thread and hands the first
     * result's distance text to checkDistance back on the main thread.
     */
    public class GetMiles extends AsyncTask<String, Integer, String> {

        String uri;

        public GetMiles(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result;

            try {

                // Spaces are encoded as %20 so the URI can be used as a request target.
                uri = uri.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
                // On a network error the text "-1" goes to the parser in place of a response body.
                result = "-1";
            }
            Logger.errorLog("result :: " + result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            stopMonitoringModels = JsonParser.readStopMoniteringData(result);
            // Only the first model is used; a null or empty parse result ends here without any
            // check.
            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0) {


                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());
                String distance = stopMonitoringModels.get(0).getPresentableDistance();
                // A leading "<" and the character after it are dropped, so "< 1 stop away" becomes
                // "1 stop away" before parsing.
                if (distance.contains("<")) {
                    distanceStop = distance.substring(2);
                } else {
                    distanceStop = distance;
                }

                Log.e("Distance Stop", distanceStop);
                if (distance != null && distance.length() > 0) {
                    checkDistance(distanceStop);
                }
           }
        }
    }
}
