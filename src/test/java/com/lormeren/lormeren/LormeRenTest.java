/*
 * Tests LormeRen under Robolectric. Each test calls start to create, start and resume the activity
 * and keeps it and its web view in fields. A test then calls the web view's recorded clients,
 * keys, broadcasts or alarms directly and reads the result from Robolectric shadows. Those shadows
 * cover toasts, started activities and services, the notification manager and the alarm manager.
 */
package com.lormeren.lormeren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LormeRenTest {

	/**
	 * The tests compare loaded URLs and notification extras with this string exactly, trailing
	 * question mark included.
	 */
	static final String HOME = "http://www.marathiblog.example/index?";
	final Application app = RuntimeEnvironment.getApplication();
	LormeRen activity;
	WebView webView;

	/**
	 * The intent may be null, as most tests pass. The returned shadow records loaded URLs, the
	 * installed clients and the JavaScript interfaces.
	 */
	ShadowWebView start(Intent intent) {
		activity = Robolectric.buildActivity(LormeRen.class, intent).setup().get();
		webView = activity.findViewById(R.id.activity_main_webview);
		return shadowOf(webView);
	}

	/**
	 * Fails unless exactly one notification was posted, so a missing post or a duplicate post both
	 * fail the test.
	 */
	Notification onlyNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void startOpensHomePageAndProgressBarFollowsIt() {
		ShadowWebView web = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals(HOME, web.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
		ProgressBar progressBar = activity.findViewById(R.id.progressBar);
		// The chrome client's progress callback is called directly. At 40 the bar shows 40 and
		// stays visible, and at 100 it is hidden.
		web.getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, progressBar.getProgress());
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		web.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, progressBar.getVisibility());
	}

	@Test
	public void urlExtraOpensThatPage() {
		// The "url" extra replaces HOME as the first page.
		assertEquals("http://www.marathiblog.example/post", start(new Intent().putExtra("url", "http://www.marathiblog.example/post")).getLastLoadedUrl());
	}

	@Test
	public void offlineStartReadsCacheFirst() {
		// A null active network means no connection. It is set before start so that the check
		// during setup sees it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(null);
		assertEquals("हे आप्लिकेशन ऑफलाइन मोडमध्ये चालू आहे", ShadowToast.getTextOfLatestToast());
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
	}

	@Test
	public void siteAndLoginLinksStayOthersOpenOutside() {
		WebViewClient client = start(null).getWebViewClient();
		// The site's host with and without www, and the login hosts, including a mixed-case
		// Facebook host, must stay in the web view. getNextStartedActivity removes what it
		// returns, so each pass checks only its own URL.
		for (String url : new String[] { "http://www.marathiblog.example/a", "https://marathiblog.example/",
				"https://marathiblog.hub.loginradius.com/x", "https://loginradius.com/", "https://M.Facebook.com/login",
				"https://twitter.com/i", "https://accounts.google.com/o", "https://login.microsoft.com/" }) {
			assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
			assertNull(url, shadowOf(activity).getNextStartedActivity());
		}
		// Foreign hosts, a host that only ends in facebook.com, and a mailto link must be handed
		// to the system as ACTION_VIEW with the same URL.
		for (String url : new String[] { "https://example.org/", "https://notfacebook.com/", "mailto:someone@example.org" }) {
			assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(url, started.getDataString());
		}
	}

	@Test
	public void loadErrorShowsErrorScreenWhoseCloseFinishes() {
		// The error code -2 and its description are passed directly. The description must appear
		// in the toast, and the web view must be replaced by the error layout.
		start(null).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", HOME);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("net::ERR_NAME_NOT_RESOLVED"));
		assertNull(activity.findViewById(R.id.activity_main_webview));
		assertEquals(View.GONE, activity.findViewById(R.id.btn_reload).getVisibility());
		activity.findViewById(R.id.btn_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishedPageSyncsCookies() {
		// There is no assertion: the test passes as long as onPageFinished does not throw.
		start(null).getWebViewClient().onPageFinished(webView, HOME);
	}

	@Test
	public void backGoesBackThenAsksBeforeClosing() {
		ShadowWebView web = start(null);
		// Two history entries let the first back press go back in the web view instead of asking.
		// After that one step there is no earlier entry, so the next press shows the dialog.
		web.pushEntryToHistory(HOME);
		web.pushEntryToHistory("http://www.marathiblog.example/post");
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertNull(ShadowDialog.getLatestDialog());

		activity.onBackPressed();
		CustomDialogClass dialog = (CustomDialogClass) ShadowDialog.getLatestDialog();
		// The no button closes the dialog and leaves the activity running. The third press shows a
		// new dialog, whose yes button finishes it.
		dialog.findViewById(R.id.btn_no).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		((CustomDialogClass) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_yes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuKeyOpensAndClosesPageMenu() {
		ShadowWebView web = start(null);
		// Both the down and the up event are sent through the decor view, the way a real key press
		// arrives.
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals("javascript:openmenu()", web.getLastLoadedUrl());
		// HOME is loaded first, so the next assertion holds only if closing the options menu
		// itself loads javascript:openmenu() again.
		webView.loadUrl(HOME);
		activity.onOptionsMenuClosed(null);
		assertEquals("javascript:openmenu()", web.getLastLoadedUrl());
	}

	@Test
	public void pageCanShowToastThroughAndroidObject() {
		((WebAppInterface) start(null).getJavascriptInterface("Android")).showToast("नमस्कार");
		// The object registered under the name "Android" is called directly, as page script would
		// call it.
		assertEquals("नमस्कार", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushMessageIsNotifiedAndOpensItsLink() {
		start(null);
		app.sendBroadcast(new Intent("com.groboot.pushapps.PUSH").putExtra("title", "नवीन लेख")
				.putExtra("message", "वाचा").putExtra("link", "http://www.marathiblog.example/new"));
		// The receiver for the broadcast runs on the main looper, so the looper is idled before
		// the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = onlyNotification();
		assertEquals("नवीन लेख", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("वाचा", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("वाचा", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// Tapping the notification opens LormeRen with the link as its "url" extra, which the
		// activity then loads.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LormeRen.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://www.marathiblog.example/new", tap.getStringExtra("url"));
	}

	@Test
	public void hourlyAlarmStartsReminderNotification() throws Exception {
		start(null);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Starting the activity schedules an hourly repeating RTC_WAKEUP alarm whose pending
		// intent targets MyReceiver.
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyReceiver.class.getName(), fired.getComponent().getClassName());
		new MyReceiver().onReceive(app, fired);
		ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, next.type);
		// The test clock does not move between the receiver's scheduling and this read, so exact
		// equality with now plus one hour holds.
		assertEquals(SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, next.triggerAtTime);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyAlarmService.class.getName(), service.getComponent().getClassName());

		// Flags 0 and start id 1. The service must post exactly one notification, with a fixed
		// title and HOME as the tap URL.
		Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 1);
		Notification notification = onlyNotification();
		assertEquals("बेधुंद लहरी - मराठी अनुदिनी", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(HOME, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
	}

	@Test
	public void drawableFromUrlReadsImageOrGivesNull() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_logo.png"));
		// The image bytes are read from the source tree relative to the working directory. The
		// server binds a free loopback port, because port 0 lets the system choose.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/logo.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			// The logo decodes to a width of 96, which shows the bytes are read and decoded as an
			// image.
			assertEquals(96, LormeRen.drawableFromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png").getWidth());
		} finally {
			// Stopping the server in finally releases the port even when the assertion fails.
			server.stop(0);
		}
		// With the server stopped the connection fails, and the method returns null instead of
		// throwing. It does the same for a string that is not a URL.
		assertNull(LormeRen.drawableFromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png"));
		assertNull(LormeRen.drawableFromUrl("not a url"));
	}
}
