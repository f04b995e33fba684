// A stand-in for the Google Analytics v3 library, which no registry serves: it keeps what it is given and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;
	private final List<String> startedActivities = new ArrayList<String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		startedActivities.add(activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		startedActivities.remove(activity.getClass().getName());
	}
}
