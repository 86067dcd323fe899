/*
 * Stand-in for the PushApps SDK, which can't be had here: the listener that PushManager hands
 * each push message to.
 */
package com.groboot.pushapps;

import android.content.Context;
import android.content.Intent;

public interface PushAppsMessageInterface {

	void onMessage(Context context, Intent intent);
}
