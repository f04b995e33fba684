// A stand-in for the TestFlight library, which no registry serves: it keeps what it is given and sends nothing.
package com.testflightapp.lib;

import android.app.Application;

public class TestFlight {
	private static Application application;
	private static String appToken;

	public static void takeOff(Application app, String token) {
		application = app;
		appToken = token;
	}
}
