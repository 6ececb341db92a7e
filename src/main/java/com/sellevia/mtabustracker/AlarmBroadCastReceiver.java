package com.sellevia.mtabustracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //create an intent that will be used to start the Alarmservice service.
        //We need the context of the object that's setting the alarm, and the
        //class of the class that would be run if the alarm goes off.
        Intent alarmIntent = new Intent(context, Alarmservice.class);
        // Forwards the broadcast's extras, including "Code" and "alarmid", which the service
        // reads.
        alarmIntent.putExtras(intent.getExtras());
        //Start the service!
        context.startService(alarmIntent);
    }
}
