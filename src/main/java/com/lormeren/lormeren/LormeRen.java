/*
 * Hosts the blog site in a full-screen WebView with JavaScript, app cache and cookies enabled.
 * Off-site links open in external apps, and a failed load swaps the screen to an error layout.
 * onCreate sets things up in order: WebView settings, an offline cache fallback, the start URL
 * (from the launching intent's "url" extra, so notifications can deep-link), the page and chrome
 * clients, a push listener that posts a notification reopening this activity, and an hourly alarm
 * that drives MyReceiver. Back navigation walks WebView history before showing an exit dialog.
 */
package com.lormeren.lormeren;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.groboot.pushapps.PushAppsMessageInterface;
import com.groboot.pushapps.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class LormeRen extends Activity {

	WebView mWebView;
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	private static final int NOTIFY_ME_ID = 1337;
	private NotificationManager mManager;

	public static final String GOOGLE_API_PROJECT_NUMBER = "YOUR_GOOGLE_API_PROJECT_NUMBER";
	private PendingIntent pendingIntent;
	public static final String PUSHAPPS_APP_TOKEN = "YOUR_PUSHAPPS_APP_TOKEN";
	/**
	 * Counter for the notification badge; onMessage resets it to 0 and then pre-increments it, so
	 * every push notification shows the number 1.
	 */
	int numMessages = 0;
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bedhund_lahari);

		mWebView = (WebView) findViewById(R.id.activity_main_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.parseColor("#ffcb05"));
		mWebView.setHorizontalScrollBarEnabled(false);

		// Points the application cache at the app's private cache directory before the cache is
		// enabled below.
		mWebView.getSettings().setAppCachePath(
				getApplicationContext().getCacheDir().getAbsolutePath());
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Must run before CookieSyncManager.getInstance() in onPageFinished, which fails if no
		// instance has been created.
		CookieSyncManager.createInstance(this);
		
		// check for network availability
		if(!isNetworkAvailable())
		{
			 // With no active connected network, the user is told the app runs in offline mode.
			 // The WebView then serves cached pages when present, even stale ones, and uses the
			 // network only on a cache miss.
			 Toast toast =  Toast.makeText(this, "हे आप्लिकेशन ऑफलाइन मोडमध्ये चालू आहे", Toast.LENGTH_LONG);
			 toast.show();
			// cache settings
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		
		// Notifications from onMessage and MyAlarmService launch this activity with a "url" extra;
		// a missing or null extra, for example a push without a link, falls back to the site
		// index.
		String url = getIntent().getStringExtra("url");
		 mWebView.loadUrl(url != null ? url : "http://www.marathiblog.example/index?");
		// Exposes a WebAppInterface to the page's JavaScript under the global name Android.
		mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself; true means the link was
				// handed to another app.
				boolean handled = false;
				// links outside the site and its login providers open in an external app
				String host = Uri.parse(url).getHost();
				// && binds tighter than ||, so the link leaves the WebView when the host is null,
				// as for a mailto: URI, or when it matches none of the listed hosts. For example,
				// accounts.google.com ends with .google.com and stays inside, while example.org
				// opens via ACTION_VIEW. The two site hosts and the hub host are compared exactly
				// and case-sensitively, unlike the isHostInDomain checks.
				if (host == null
						|| !host.equals("www.marathiblog.example")
						&& !host.equals("marathiblog.example")
						&& !host.equals("marathiblog.hub.loginradius.com")
						&& !isHostInDomain(host, "loginradius.com")
						&& !isHostInDomain(host, "facebook.com")
						&& !isHostInDomain(host, "twitter.com")
						&& !isHostInDomain(host, "google.com")
						&& !isHostInDomain(host, "microsoft.com")) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					LormeRen.this.startActivity(intent);
					handled = true;

				}
				return handled;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
				 // Shows the WebView's error description followed by a Marathi prompt to check the
				 // internet connection.
				 Toast.makeText(LormeRen.this, "अरे बाप रे! " + description+ "आपले इंटरनेट कनेक्शन तपासा", Toast.LENGTH_SHORT).show();
				
				 // Replaces the whole content view, so the WebView and progress bar leave the
				 // screen. The reload button is hidden, leaving only the close button, which
				 // finishes the activity.
				 setContentView(R.layout.network_error);
				 Button button =  (Button) findViewById(R.id.btn_reload);
				 button.setVisibility(View.GONE);
				 
				 button =  (Button) findViewById(R.id.btn_close);
	 			 button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
						
					}
				});
			}
			
			@Override
			public void onPageFinished(WebView view, final String url) {
				// Flushes cookies, such as login sessions, to persistent storage after each page
				// finishes loading.
				CookieSyncManager.getInstance().sync();
			}

		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);

				// The bar stays visible for every progress value below 100 and hides once loading
				// reaches 100.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}

			}

		});

		PushManager mPushManager = PushManager
				.getInstance(getApplicationContext());

		// Each push message becomes a system notification that reopens this activity at the
		// message's link.
		mPushManager.registerForMessagesEvents(new PushAppsMessageInterface() {

			@Override
			public void onMessage(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				String message = extras
						.getString(PushManager.NOTIFICATION_MESSAGE_KEY);

				String title = extras
						.getString(PushManager.NOTIFICATION_TITLE_KEY);

				String link = extras.getString(PushManager.NOTIFICATION_LINK_KEY);
				mManager = (NotificationManager) getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent openIntent = new Intent(getApplicationContext(),
						LormeRen.class);

				openIntent.putExtra("url", link);
				// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
				// this activity and creates a new one, so only the latest link stays valid;
				// MyAlarmService builds the same kind of intent with the same code.
				PendingIntent pIntent = PendingIntent
						.getActivity(getApplicationContext(), 0, openIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);

				// Fixed id 1, so each new push replaces the previous notification instead of
				// stacking; MyAlarmService also posts with id 1 and therefore shares this slot.
				int noOfNotification = 1;

				numMessages = 0;
				Notification notify = new Notification.Builder(
						getApplicationContext()).setContentTitle(title)
						.setContentText(message).setSmallIcon(R.drawable.ic_notification)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
						.setContentIntent(pIntent).setAutoCancel(true)
						.setNumber(++numMessages)
						.setStyle(new Notification.BigTextStyle().bigText(message))
						.build();

				NotificationManager mNotificationManager =
				    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(noOfNotification, notify);

			}
		});

		// initiate a PushAppsManager instance
		PushManager.init(getApplicationContext(), GOOGLE_API_PROJECT_NUMBER, PUSHAPPS_APP_TOKEN);
		
		// hourly broadcast to MyReceiver
		Calendar calendar = Calendar.getInstance();
		Intent myIntent = new Intent(this, MyReceiver.class);
		// Request code 0 and flags 0 return the same PendingIntent on every onCreate, so
		// AlarmManager replaces the existing alarm rather than adding another.
		PendingIntent pintent = PendingIntent
			     .getBroadcast(this, 0, myIntent, 0);
			   AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			   // RTC_WAKEUP wakes the device; the first broadcast is due at the current time and
			   // later ones follow at hourly intervals.
			   alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
			     (AlarmManager.INTERVAL_HOUR), pintent);

	}
	
	    /**
	     * Downloads an image over HttpURLConnection and decodes it, blocking the calling thread
	     * until done. It returns null when the URL is malformed, an I/O error occurs, or the data
	     * cannot be decoded as an image.
	     */
	    public static Bitmap drawableFromUrl(String url)  {
	        Bitmap bitmap = null;

	        HttpURLConnection connection;
			try {
				connection = (HttpURLConnection)new URL(url).openConnection();
				connection.connect();
		        InputStream input = connection.getInputStream();

		        bitmap = BitmapFactory.decodeStream(input);
		        input.close();
		        connection.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        return bitmap;
	    }
	
	@Override
	public void onBackPressed() {
		// Back steps through WebView history first; on the first page a CustomDialogClass dialog
		// is shown instead of leaving the activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			CustomDialogClass dialog = new CustomDialogClass(
		             LormeRen.this);
		 dialog.show();
			
		}
	}

	/**
	 * Case-insensitive match of a host against a domain or any of its subdomains: mail.google.com
	 * and GOOGLE.COM match google.com, but notgoogle.com does not, because the suffix must start
	 * with a dot.
	 */
	private static boolean isHostInDomain(String host, String domain) {
		String lowerHost = host.toLowerCase(Locale.ROOT);
		return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
	}

	/**
	 * True only when an active network exists and reports connected; with no active network the
	 * info is null and the result is false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Forwards the menu key to the page's openmenu() script; returning false keeps the native
		// menu from being shown.
		mWebView.loadUrl("javascript:openmenu()");
		return false;
	}
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Calls the same openmenu() script again when the menu closes.
		mWebView.loadUrl("javascript:openmenu()");
		
	}
	
}
