/*
 * Shows a full-screen splash layout for SPLASH_TIMEOUT milliseconds, then opens HomeScreen and
 * finishes itself. onCreate reads the preferences and records connectivity once. Each onStart
 * schedules the move on a Timer. When a connection was found and a UserId other than "0" is
 * stored, onStart also starts a NotificationClass task. onStop cancels the pending Timer so a
 * hidden splash does not navigate.
 */
package uk.co.dorvodor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.dorvodor.R;
import uk.co.dorvodor.util.ConnectionDetector;
import uk.co.dorvodor.util.NotificationClass;

public class SplashScreen extends Activity {
	/**
	 * Sampled only in onCreate, so onStart uses the connectivity seen at creation, not at each
	 * restart.
	 */
	private Boolean isInternetPresent = false;
	private ConnectionDetector cd;
	private SharedPreferences prefs;
	/**
	 * Name of the private preferences file whose UserId entry decides whether the notification
	 * task runs.
	 */
	private final String prefName = "RegAndLoginPref";
	public static final int SPLASH_TIMEOUT = 2000;
	// the pending move to HomeScreen, cancelled when the splash stops and scheduled again by onStart
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashscreen);
		cd = new ConnectionDetector(this.getApplicationContext());

		isInternetPresent = cd.isConnectingToInternet();
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkPrefsAndSplash();
		if (isInternetPresent == true
				&& !prefs.getString("UserId", "0").equals("0")) {
			new NotificationClass(SplashScreen.this).execute();
		}
	}

	private void checkPrefsAndSplash() {
		try {
			timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					proceed();
				}
			};
			timer.schedule(task, SPLASH_TIMEOUT);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void proceed() {
		try {
			// The task runs on a Timer thread. onStop cancels the timer that onStart scheduled, and
			// a firing after finish() sees isFinishing() true and does nothing.
			if (!isFinishing()) {
				Intent intent = new Intent(this, HomeScreen.class);
				startActivity(intent);
				finish();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) timer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
