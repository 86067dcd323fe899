/*
 * Stand-in for the PushApps SDK and its push service, which can't be had here: only the members
 * LormeRen calls. After init, a push arrives on the device as a broadcast with the action
 * com.groboot.pushapps.PUSH and the extras message, title and link; it is handed to the
 * registered listener as it is.
 */
package com.groboot.pushapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PushManager {

	public static final String NOTIFICATION_MESSAGE_KEY = "message";
	public static final String NOTIFICATION_TITLE_KEY = "title";
	public static final String NOTIFICATION_LINK_KEY = "link";
	private static final String ACTION_PUSH = "com.groboot.pushapps.PUSH";

	private static PushManager instance;
	private final Context context;
	private PushAppsMessageInterface listener;
	private boolean started;

	private PushManager(Context context) {
		this.context = context;
	}

	public static synchronized PushManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushManager(app);
		}
		return instance;
	}

	public void registerForMessagesEvents(PushAppsMessageInterface listener) {
		this.listener = listener;
	}

	public static synchronized void init(Context context, String projectNumber, String appToken) {
		final PushManager manager = getInstance(context);
		if (manager.started) {
			return;
		}
		manager.started = true;
		manager.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (manager.listener != null) {
					manager.listener.onMessage(c, intent);
				}
			}
		}, new IntentFilter(ACTION_PUSH));
	}
}
