// A stand-in for the Google Analytics v3 library, which no registry serves: it keeps what it is given and sends nothing.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	// A screen view hit ("&t" = "appview").
	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.map.put("&t", "appview");
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
