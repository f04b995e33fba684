package uk.co.dorvodor.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import uk.co.dorvodor.R;
import uk.co.dorvodor.activities.NewsScreen;
import uk.co.dorvodor.activities.OffersScreen;
import uk.co.dorvodor.activities.SearchScreen;
import uk.co.dorvodor.parshers.JSONParser;

/**
 * Asks the notification services what is new for the signed-in user since the last check, for
 * each kind switched on in the profile (Profile_data: noty_jobs, noty_news, noty_offers, "true"
 * or "false"), and posts one notification per kind with news. The time of the check is kept in
 * Profile_data as "last_noti_date", in the URL-encoded OData form of FIRST_TIME_NOTI_DATE (UTC).
 */
public class NotificationClass extends AsyncTask<String, Void, String> {
	private static final String CHANNEL_ID = "dorvodor_notifications";
	private static final String[] PREF_KEYS = { "noty_jobs", "noty_news", "noty_offers" };
	private static final String[] SERVICES = { URLSContainer.NOTIFICATION_JOBS,
			URLSContainer.NOTIFICATION_NEWS, URLSContainer.NOTIFICATION_OFFER };
	private static final String[] TITLES = { "New jobs", "News", "New offers" };
	private static final String[] TEXTS = { " new jobs", " news items", " new offers" };
	private static final Class<?>[] SCREENS = { SearchScreen.class, NewsScreen.class,
			OffersScreen.class };
	private final Context cntx;
	private final int[] counts = new int[3];

	public NotificationClass(Context context) {
		cntx = context.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... params) {
		String userId = cntx.getSharedPreferences("RegAndLoginPref", Context.MODE_PRIVATE)
				.getString("UserId", "0");
		SharedPreferences prefs = cntx.getSharedPreferences("Profile_data", Context.MODE_PRIVATE);
		String lastDate = prefs.getString("last_noti_date", URLSContainer.FIRST_TIME_NOTI_DATE);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String checkDate = "datetime%27" + format.format(new Date()) + "%27";
		boolean asked = false;
		boolean allAnswered = true;
		for (int i = 0; i < SERVICES.length; i++) {
			if (!prefs.getString(PREF_KEYS[i], "false").equals("true")) {
				continue;
			}
			asked = true;
			JSONObject answer = new JSONParser().getJSONFromUrl(URLSContainer.IPADDRESS
					+ URLSContainer.HOST + SERVICES[i] + "?userId=" + userId
					+ "&lastNotificationDate=" + lastDate + "&$format=JSON");
			try {
				counts[i] = answer.getJSONArray("d").length();
			} catch (Exception e) {
				allAnswered = false;
				Log.v("NotificationClass", "Exception reading " + SERVICES[i] + " : " + e);
			}
		}
		// The next check starts from this one only when a kind was asked and every kind asked was answered.
		if (asked && allAnswered) {
			prefs.edit().putString("last_noti_date", checkDate).commit();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		NotificationManager manager = (NotificationManager) cntx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"Dorvo Dor", NotificationManager.IMPORTANCE_DEFAULT));
		}
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] == 0) {
				continue;
			}
			Intent intent = new Intent(cntx, SCREENS[i]);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pending = PendingIntent.getActivity(cntx, i, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new Notification.Builder(cntx, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(cntx);
			}
			builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(TITLES[i])
					.setContentText(counts[i] + TEXTS[i]).setContentIntent(pending)
					.setAutoCancel(true);
			// one notification id per kind: 1 jobs, 2 news, 3 offers
			manager.notify(i + 1, builder.build());
		}
	}
}
