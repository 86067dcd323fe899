/*
 * Handles the alarm broadcast by scheduling the same broadcast one hour ahead, then starting
 * MyAlarmService, which posts the notification.
 */
package com.lormeren.lormeren;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class MyReceiver extends BroadcastReceiver {

	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent serviceIntent = new Intent(context, MyAlarmService.class);
		// Wraps the intent just received, so the alarm set below delivers this same broadcast back
		// to this receiver.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent,0);
		
		// Schedule the same broadcast again one hour from now
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
		        SystemClock.elapsedRealtime() 
		        + AlarmManager.INTERVAL_HOUR ,
		        alarmIntent);
		
		context.startService(serviceIntent);

		context.startService(serviceIntent);
	}

}
