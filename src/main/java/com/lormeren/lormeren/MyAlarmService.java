/*
 * Posts a fixed promotional notification for the Marathi blog each time the service is started,
 * which MyReceiver does whenever its hourly alarm fires. onStart picks a sound, builds a pending
 * intent that opens LormeRen at the site index, and posts the notification under NOTIFICATION_ID.
 */
package com.lormeren.lormeren;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

public class MyAlarmService extends Service {
	private NotificationManager mManager;
	/**
	 * LormeRen's push notifications also use id 1, so the two kinds replace each other.
	 */
	public static final int NOTIFICATION_ID = 1;
	int numMessages = 0;
	
	 @Override
	  public IBinder onBind(Intent arg0) {
	    // Returning null means clients cannot bind; the service is only started.
	    return null;
	  }

	  @Override
	  public void onCreate() {
	    super.onCreate();
	    }

	  @Override
	  public void onStart(Intent intent, int startId) {
		  // The default onStartCommand forwards each start request here, so this runs once per
		  // startService call.
		  mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			// Tries the default ringtone, then the notification sound, then the alarm sound,
			// keeping the first that is not null.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			if (notification == null) {
				notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (notification == null) {
					notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				}
			}
			
			Intent openIntent = new Intent(this, LormeRen.class);

			String url = "http://www.marathiblog.example/index?";
			
			openIntent.putExtra("url", url);
			PendingIntent pIntent = PendingIntent
					.getActivity(this, 0, openIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
			
			// Reset before the pre-increment below, so the badge number is always 1.
			numMessages = 0;
			Notification notify = new Notification.Builder(
					this).setContentTitle("बेधुंद लहरी - मराठी अनुदिनी")
					.setContentText("मराठीतून मराठीचा वारसा पुढे नेणारे एक मराठी संकेतस्थळ").setSmallIcon(R.drawable.ic_notification)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
					.setContentIntent(pIntent).setAutoCancel(true).setSound(notification)
					.setNumber(++numMessages)
					.setStyle(new Notification.BigTextStyle().bigText("मराठी भाषा आणि महाराष्ट्राचा इतिहास, मराठी साहित्य, महाराष्ट्राची संस्कृती आणि कला अशा मराठी भाषेशी संबधीत वेग-वेगळ्या विषंयावरील माहीती उपलब्ध करण्याचा हा एक छोटासा प्रयत्न आहे. मराठीतून मराठीचा वारसा पुढे नेणारे एक मराठी संकेतस्थळ म्हणून मी आपल्या समोर 'बेधुंद लहरी' हि अनुदिनी प्रत्स्तुत करत आहे. आपल्या सगळ्याच्या मदतीची, अनुदानाची गरज आहे."))
					
					.build();
			
			
			NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(NOTIFICATION_ID, notify);

	  }
	    
	 
	 @Override
	  public void onDestroy() 
	  {
		 super.onDestroy();
	  }

}
