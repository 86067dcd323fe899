/*
 * Asks the package manager for the app's launcher intent and builds the activity class that intent
 * names through Robolectric's full setup. It then prints that activity's simple name and the last
 * URL its web view loaded.
 */
package com.lormeren.lormeren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app under Robolectric as Android's launcher would: mvn test -Dtest=LormeRenStart */
@RunWith(RobolectricTestRunner.class)
public class LormeRenStart {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lormeren.lormeren");
		// The class comes from the launch intent, not from a fixed name, so the test follows the
		// manifest. With no launcher entry, launch is null and this line fails.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		WebView webView = activity.findViewById(R.id.activity_main_webview);
		System.out.println(activity.getClass().getSimpleName() + " opens " + shadowOf(webView).getLastLoadedUrl());
	}
}
