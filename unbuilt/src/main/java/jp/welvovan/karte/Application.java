/*
 * Application subclass that sets up multidex, crash reporting, analytics, attribution, push
 * registration and Facebook event logging when the process starts. It also gives access to itself
 * through a static instance and to a shared Volley request queue. getInstance and getTracker
 * return null until onCreate has run.
 */
package jp.welvovan.karte;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.growthbeat.Growthbeat;
import com.growthpush.GrowthPush;
import com.growthpush.model.Environment;

import io.fabric.sdk.android.Fabric;

public class Application extends android.app.Application {

	private Tracker _tracker;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so that secondary dex classes can be loaded before onCreate
		// starts the SDKs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code reached from the SDK setup below can already call getInstance.
		application = this;
		//Fabric
		Fabric.with(this, new Crashlytics());
		// GoogleAnalyticsの初期化
		_tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);


		AppsFlyerLib.getInstance().startTracking(this, getString(R.string.appsflyer_dev_key));

		// Growthbeatの開始
		Growthbeat.getInstance().start();

		// Asks for a push registration ID with the configured sender ID, in the production
		// environment.
		GrowthPush.getInstance().requestRegistrationId(getString(R.string.growthpush_senderid), Environment.production);

		// Initialize the Facebook SDK
		FacebookSdk.sdkInitialize(getApplicationContext());
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this);

	}

	@Override
	public void onTerminate(){
		super.onTerminate();
		Growthbeat.getInstance().stop();
	}

	public Tracker getTracker() {
		return _tracker;
	}

	private static Application application;
	
	public synchronized static Application getInstance() {
		return application;
	}

	private RequestQueue queue;
	
	/**
	 * Built on the first call and then returned as is, so every caller shares one queue.
	 */
	public RequestQueue getRequestQueue(){
		if(queue==null){
			HurlStack stack = new HurlStack();
			int currentapiLevel = Build.VERSION.SDK_INT;
			// Below API 19 the queue is given an explicit HurlStack; otherwise Volley chooses its
			// default stack.
			if (currentapiLevel < 19) {
				queue = Volley.newRequestQueue(getApplicationContext(),stack);
			} else {
				queue = Volley.newRequestQueue(getApplicationContext());
			}
		}
		return queue;
	}

}
