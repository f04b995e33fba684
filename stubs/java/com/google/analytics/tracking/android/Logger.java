// A stand-in for the Google Analytics v3 library, which no registry serves: it keeps what it is given and sends nothing.
package com.google.analytics.tracking.android;

public class Logger {
	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	private LogLevel logLevel = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		logLevel = level;
	}
}
