package uk.co.dorvodor.interfaces;

/**
 * Implemented by the screen that starts a ServerTransector; called when the login or
 * registration has succeeded and the user is stored in the preferences.
 */
public interface TaskCallback {
	void done();
}
