/*
 * Background service that, when an alarm fires with a reminder code and alarm id, loads that
 * reminder from the local database and tells the user how far the bus is. onStart reads the extras
 * and the matching tbl_reminder row into an AlarmModel and passes it to GetMiles. GetMiles makes
 * the HTTP request off the main thread and chooses which arrival to announce in onPostExecute.
 * Without a network connection the service posts a generic reminder instead. Each start ends with
 * stopSelf(startId), either in onStart or, when GetMiles runs, in its onPostExecute.
 */
package com.sellevia.mtabustracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.dalletia.DataBase;
import com.galvevio.logger.Logger;
import com.galvevio.model.AlarmModel;
import com.galvevio.model.StopMonitoringModel;
import com.connection.HttpProcess;
import com.galvevio.network.JsonParser;
import com.galvevio.util.Common;
import com.galvevio.util.SharedPreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;

public class Alarmservice extends Service {

    private Notification note;
    private NotificationCompat.Builder builder;
    /**
     * Filled by GetMiles.onPostExecute and read by getNearest, which indexes into this same list.
     */
    private ArrayList<StopMonitoringModel> stopMonitoringModels;
    /**
     * Overwritten on every start. GetMiles keeps its own copy, so a later start does not change
     * the id that an earlier task notifies with.
     */
    private int alarmId=0;
    public Alarmservice() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent == null) {
            // A null intent carries no alarm, so the service stops at once.
            stopSelf();
            return;
        }

        if (Common.isConnectedToInternet(getApplicationContext()))
        {

            super.onStart(intent, startId);
            String code=null;
            try{
                code = intent.getStringExtra("Code");
                alarmId=intent.getIntExtra("alarmid", 0);
            }
            catch(NullPointerException ne){
                code = null;
                alarmId=0;
            }
            // Needs both a non-blank code and a non-zero alarm id. Zero is what a missing id extra
            // yields, and it is also the id that showNotification uses.
            if (code != null && code.trim().length() > 0  && alarmId != 0)
            {
                AlarmModel alarmModel=null;
                DataBase db = new DataBase(this);
                db.open();
                // The code is quoted with sqlEscapeString before it goes into the where clause. If
                // several rows share the code, moveToLast takes the last one.
                Cursor c = db.fetchAlert("tbl_reminder", 0, "code=" + DatabaseUtils.sqlEscapeString(code));
                if (c != null && c.getCount() > 0) {
                    c.moveToLast();
                    alarmModel = new AlarmModel();
                    // Column positions are fixed: 0 serial, 1 miles value, 2 request URI, 3 code,
                    // 4 short name, 5 id, 6 and 7 morning and evening times, 8 to 14 Monday to
                    // Sunday, and 15 the miles flag. Flags are stored as text and read with
                    // Boolean.valueOf, so anything other than "true" in any case is false.
                    alarmModel.setSrNo(c.getInt(0));
                    alarmModel.setCode(c.getString(3));
                    alarmModel.setId(c.getString(5));
                    alarmModel.setMilesValue(c.getString(1));
                    alarmModel.setTimeMorning(c.getString(6));
                    alarmModel.setTimeEvening(c.getString(7));
                    alarmModel.setShortName(c.getString(4));
                    alarmModel.setUri(c.getString(2));
                    alarmModel.setMiles(Boolean.valueOf(c.getString(15)));
                    alarmModel.setMonday(Boolean.valueOf(c.getString(8)));
                    alarmModel.setTuesday(Boolean.valueOf(c.getString(9)));
                    alarmModel.setWednesday(Boolean.valueOf(c.getString(10)));
                    alarmModel.setThuresday(Boolean.valueOf(c.getString(11)));
                    alarmModel.setFriday(Boolean.valueOf(c.getString(12)));
                    alarmModel.setSaturday(Boolean.valueOf(c.getString(13)));
                    alarmModel.setSunday(Boolean.valueOf(c.getString(14)));
                }
                if (c != null) {
                    c.close();
                }
                db.close();
                if(alarmModel!=null) {
                    String milesReminder = alarmModel.getMilesValue();
                    if (milesReminder != null && milesReminder.length() > 0) {
                        if (SharedPreferenceUtil.getInstance(this).isAlarm())
                        {
                            // The task now owns the stop. Returning here skips the stopSelf below,
                            // and GetMiles.onPostExecute calls stopSelf(startId) when it finishes.
                            new GetMiles(alarmModel, alarmId, startId).execute("");
                            return;
                        }
                    }
                else
                    Log.i("In Database :: ", "null");
                }
            }

        }
        else
        {
            // Without a connection no distance can be fetched, so a generic reminder is posted in
            // its place, still only when the alarm setting is on.
            if (SharedPreferenceUtil.getInstance(this).isAlarm())             // when internet is not connected
            {
                showNotification();
                Log.i("In notification:: ", "null");
            }
        }
        // stopSelf with a start id stops the service only if this is the most recent start, so an
        // older request finishing does not cut off a newer one.
        stopSelf(startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Carries the reminder, alarm id and start id from onStart, which ties the result to the
     * request that launched it even if other starts follow.
     */
    public class GetMiles extends AsyncTask<String, Integer, String> {

        AlarmModel alarmModel;
        int alarmId, startId;
        public GetMiles(AlarmModel alarmModel, int alarmId, int startId)
        {
            this.alarmModel = alarmModel;
            this.alarmId = alarmId;
            this.startId = startId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... params) {
            String result = "-1";
            try {

                // Spaces in the stored URI are encoded as %20 before the request. The result stays
                // "-1" if the request throws IOException, and onPostExecute treats that as no
                // data.
                String uri = alarmModel.getUri();
                uri = uri.trim();
                uri = uri.replace(" ", "%20");
                result = HttpProcess.postDataOnServer(uri);

            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.errorLog("result :: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            boolean isAlarmRinged=false;
            // Only a non-empty response other than "-1" is parsed. Otherwise no notification is
            // posted and the service just stops.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0){
            stopMonitoringModels= JsonParser.readStopMoniteringData(result);

                if (stopMonitoringModels!=null && stopMonitoringModels.size() > 0) {
                    Logger.errorLog("stopMonitoringModels.size() :: "+ stopMonitoringModels.size());
                // Walks the list from the last entry back to the first. An entry whose distance
                // text lacks "miles away" is announced at once. Otherwise the number before its
                // first space is compared with the number before the first space of the reminder
                // value, so "0.8 miles away" against a value starting "1.0 " gives 0.8 <= 1.0 and
                // fires.
                for(int i=stopMonitoringModels.size()-1 ;i>=0;i--){
                        String distanceFromJson=stopMonitoringModels.get(i).getPresentableDistance();
                        if(distanceFromJson.contains("miles away")){
                            float distance=Float.parseFloat(distanceFromJson.substring(0, distanceFromJson.indexOf(" ")).trim());
                            float milesReminder=Float.parseFloat(alarmModel.getMilesValue().trim().substring(0, alarmModel.getMilesValue().trim().indexOf(" ")).trim());
                                Log.e("Distance Vs Miles ::",distance+"::"+ milesReminder);
                            if(distance <= milesReminder)
                            {
                                Log.e("in condition apply ::",distance+"::"+ milesReminder);
                                // The entry after i was already checked and found farther than the
                                // reminder, so getNearest compares the two by how close each is to
                                // the threshold.
                                int pos=getNearest(i,milesReminder);
                                notification(alarmModel, stopMonitoringModels.get(pos), alarmId);
                                isAlarmRinged=true;
                                break;
                            }
                        }else{
                            notification(alarmModel, stopMonitoringModels.get(i), alarmId);
                            isAlarmRinged = true;
                            break;
                        }

                }

                // When every entry said "miles away" but all were farther than the reminder, the
                // first entry is announced anyway. An exception from that call is swallowed so the
                // stop below still runs.
                if(!isAlarmRinged){
                    try {
                        Log.e("in isAlarmRinged ::", "isAlarmRinged" + isAlarmRinged);
                        notification(alarmModel, stopMonitoringModels.get(0), alarmId);
                    }catch (Exception e){
                        // ignored
                    }
                }
            }
            }
            stopSelf(startId);
        }
    }
    /**
     * Returns i or i+1, whichever distance is nearer to miles in absolute terms, and a tie gives
     * i+1 because the test is strict. For example, with miles 1.0, entry i at 0.9 and i+1 at 1.05
     * give differences 0.1 and 0.05, so i+1 is returned even though it is past the threshold. The
     * last entry has no neighbour and is returned unchanged.
     */
    public int getNearest(int i,float miles){
        String distanceFromJson=stopMonitoringModels.get(i).getPresentableDistance();
        float distanceCurrent=Float.parseFloat(distanceFromJson.substring(0, distanceFromJson.indexOf(" ")).trim());
        float difCurrent=distanceCurrent-miles;
        if(difCurrent<0){
            difCurrent=-difCurrent;
        }
        if(stopMonitoringModels.size()>i+1){
            String distanceFromJsonNext=stopMonitoringModels.get(i+1).getPresentableDistance();
                   float distanceNext=Float.parseFloat(distanceFromJsonNext.substring(0, distanceFromJsonNext.indexOf(" ")).trim());
            float difNext=distanceNext-miles;
            if(difNext<0){
                difNext=-difNext;
            }
            i=difCurrent<difNext?i:i+1;
        }
        return i;
    }

    /**
     * Posts the distance notification under alarmId, so a repeat for the same alarm replaces the
     * earlier one. Tapping it opens StopMonitoringActivity with the reminder's code and short
     * name.
     */
    public void notification(AlarmModel alarmModel,StopMonitoringModel stopMonitoringModel,int alarmId) {
        String distanceFromJson=stopMonitoringModel.getPresentableDistance();
        String stopName = stopMonitoringModel.getStopPointName();
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mgr = (NotificationManager) this.getSystemService(ns);
        CharSequence tickerText = "Your Bus is " + distanceFromJson; // ticker-text
        long when = System.currentTimeMillis(); // notification time
        CharSequence contentTitle = "Your Bus is " + distanceFromJson; // message title

        CharSequence contentText = stopName; // message text
        /* Implement the intent. */

        note = new Notification(R.drawable.nyc_notification, tickerText, when);
        builder=new NotificationCompat.Builder(this);
        // The tone flag chooses the bundled reminder_tone, addressed by package name and raw
        // resource id, over the system default notification sound.
        if(SharedPreferenceUtil.getInstance(this).isTone()){
            try{
                Uri uri=Uri.parse("android.resource://com.sellevia.mtabustracker/" + R.raw.reminder_tone);
                builder.setSound(uri);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            Uri alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);
        }

        note.defaults |= Notification.DEFAULT_SOUND;
        Intent intentRemind=new Intent(this,StopMonitoringActivity.class);
        intentRemind.putExtra("Code", alarmModel.getCode());
        intentRemind.putExtra("ShortName",alarmModel.getShortName());
        intentRemind.putExtra("Fromnotification","Fromnotification");
        // Starting an activity from a non-activity context such as a service needs a new task.
        intentRemind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using alarmId as the request code keeps one pending intent per alarm, and
        // FLAG_UPDATE_CURRENT refreshes its extras when the same alarm fires again.
        PendingIntent contentIntent = PendingIntent.getActivity(this, alarmId, intentRemind, PendingIntent.FLAG_UPDATE_CURRENT);
        // note is replaced here by the notification built from the builder, so only builder
        // settings and the flags added after build reach the posted notification.
        note= builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.nyc_notification)
                .setTicker("MTA Bus Tracker").setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .build();
        note.flags |= Notification.FLAG_AUTO_CANCEL;
        note.defaults |= Notification.DEFAULT_VIBRATE;
        mgr.notify(alarmId, note);
        Log.e("alarmId in notification",""+alarmId);
    }

    /**
     * Posts the offline reminder under id 0, which never clashes with distance notifications
     * because onStart goes on only with non-zero alarm ids. Tapping it opens MainActivity.
     */
    public void showNotification()
    {
        String strtitle = "Title";
        String strtext = "Title";
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("title", strtitle);
        notificationIntent.putExtra("text", strtext);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.nyc_notification)
                .setTicker("ALERT!!")
                .setContentTitle("MTA Bus Tracker ")
                .setContentText("Please check your bus to see where it's now!")
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(SharedPreferenceUtil.getInstance(this).isTone()){
            try{
                Uri uri=Uri.parse("android.resource://com.sellevia.mtabustracker/" + R.raw.reminder_tone);
                builder.setSound(uri);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else
        {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);
        }
        // The pattern entries alternate between waiting and vibrating, 500 ms each.
        builder.setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});
        notificationmanager.notify(0, builder.build());
    }
}
