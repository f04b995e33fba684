/*
 * Checks the notification task end to end. Each test signs a user in by writing the
 * "RegAndLoginPref" and "Profile_data" preferences directly. It then either builds SplashScreen or
 * runs NotificationClass as an AsyncTask, and reads the posted notifications through Robolectric's
 * shadow of the notification manager. The state that ties checks together is "last_noti_date" in
 * "Profile_data". A check that notifies moves it on, so the next check finds nothing newer. A
 * check with no kind switched on leaves it unset, so a later check starts from
 * URLSContainer.FIRST_TIME_NOTI_DATE.
 */
package uk.co.dorvodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import uk.co.dorvodor.Wait;
import uk.co.dorvodor.activities.NewsScreen;
import uk.co.dorvodor.activities.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class NotificationClassTest {
	/**
	 * Robolectric gives each test a fresh application, so preferences and notifications start
	 * empty in every test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf(manager);

	// seed user 1 of the stub's data signed in, with only news notifications switched on
	private void signInWithNewsOn(String userId) {
		// commit() is synchronous, so the values are in place before the splash or task reads
		// them.
		app.getSharedPreferences("RegAndLoginPref", Context.MODE_PRIVATE).edit().putString("LoggedIn", "true").putString("UserId", userId).commit();
		app.getSharedPreferences("Profile_data", Context.MODE_PRIVATE).edit().putString("noty_news", "true").putString("noty_jobs", "false").commit();
	}

	@Test
	public void splashGivesSignedInUserANewsNotificationOpeningNews() {
		signInWithNewsOn("1");
		Robolectric.buildActivity(SplashScreen.class).setup();
		Wait.until(() -> notifications.size() > 0);
		assertEquals(1, notifications.size());
		// The news notification is looked up by id 2; its title and the target of its content
		// intent both confirm that it is news.
		Notification news = notifications.getNotification(2);
		assertEquals("News", news.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(NewsScreen.class.getName(), shadowOf(news.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void nextCheckStartsFromTheStoredTimeAndSignedOutSplashDoesNotCheck() {
		signInWithNewsOn("1");
		SharedPreferences profile = app.getSharedPreferences("Profile_data", Context.MODE_PRIVATE);
		AsyncTask<String, Void, String> first = new NotificationClass(app).execute();
		// An AsyncTask reaches FINISHED only after onPostExecute has run, so the notification has
		// been posted by the time this wait ends.
		Wait.until(() -> first.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(1, notifications.size());
		// A notifying check stores a time that differs from the first-time default.
		assertNotEquals(URLSContainer.FIRST_TIME_NOTI_DATE, profile.getString("last_noti_date", URLSContainer.FIRST_TIME_NOTI_DATE));
		// Clears the shadow's list, so a count of 0 below means the second check posted nothing.
		manager.cancelAll();
		AsyncTask<String, Void, String> second = new NotificationClass(app).execute();
		Wait.until(() -> second.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(0, notifications.size());

		// Without a stored time, any check the splash ran would start from the first date and
		// notify. A count of 0 therefore shows that no check ran.
		profile.edit().remove("last_noti_date").commit();
		// LoggedIn stays "true", but a UserId of "0" is not treated as a signed-in user.
		signInWithNewsOn("0");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Wait.until(splash::isFinishing);
		assertEquals(0, notifications.size());
	}

	@Test
	public void checkWithNoKindOnStoresNoTimeSoTheFirstNewsCheckStartsFromTheFirstDate() {
		signInWithNewsOn("1");
		SharedPreferences profile = app.getSharedPreferences("Profile_data", Context.MODE_PRIVATE);
		// Jobs are already off, so no kind is switched on for this check.
		profile.edit().putString("noty_news", "false").commit();
		AsyncTask<String, Void, String> none = new NotificationClass(app).execute();
		Wait.until(() -> none.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(profile.contains("last_noti_date"));

		profile.edit().putString("noty_news", "true").commit();
		AsyncTask<String, Void, String> news = new NotificationClass(app).execute();
		Wait.until(() -> news.getStatus() == AsyncTask.Status.FINISHED);
		// The text counts the news items found since the first-time date, because the earlier
		// check stored no time.
		assertEquals("3 news items", notifications.getNotification(2).extras.getString(Notification.EXTRA_TEXT));
	}
}
