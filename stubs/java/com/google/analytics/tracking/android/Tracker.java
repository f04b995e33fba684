// A stand-in for the Google Analytics v3 library, which no registry serves: it keeps what it is given and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	// Keeps the hit (the tracker's fields with the hit's own) in the list of hits.
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
	}
}
