/*
 * Reports whether the device has an active, connected network, using the ConnectivityManager from
 * the context it was given.
 */
package uk.co.dorvodor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	private final Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	// true when the active network is connected
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and the lack of an active network both count as offline.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}
}
