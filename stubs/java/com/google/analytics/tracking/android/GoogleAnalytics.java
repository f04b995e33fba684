// A stand-in for the Google Analytics v3 library, which no registry serves: it keeps what it is given and sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	// One tracker per tracking id, carrying the id as "&tid".
	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			tracker.set("&tid", trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public Logger getLogger() {
		return logger;
	}
}
