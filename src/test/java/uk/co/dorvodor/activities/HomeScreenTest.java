/*
 * Tests HomeScreen end to end against the stub server. Online, it downloads the sector and
 * location files and the adverts, and lists the latest searches. The lock button opens login when
 * the user is signed out and, after a confirmation, signs out when the user is signed in; offline,
 * a toast is shown. The screen's state is shared through the static adverts in ItemDetails, the
 * app's files directory, the database and the RegAndLoginPref preferences.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ListView;

import java.io.File;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;
import uk.co.dorvodor.adapters.DBAdapter;
import uk.co.dorvodor.authentication.activities.LoginAndRegisterActivity;
import uk.co.dorvodor.util.ItemDetails;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void onlineFetchesListsAndAdvertsAndListsLastFiveSearches() throws Exception {
		// Empties the static adverts first, so the wait below can pass only after the screen has
		// loaded new ones.
		ItemDetails.setIads(new JSONObject("{\"d\":[]}"));
		DBAdapter db = new DBAdapter(app).open();
		// Inserts kw1 to kw6 in that order; the list holds five entries, newest first, kw6 down to
		// kw2, so kw1 is dropped. Only the text before the first comma is expected as the item.
		for (int i = 1; i <= 6; i++) db.insertKeyword("kw" + i + ",1,3,40");
		db.close();

		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		File sectors = new File(app.getFilesDir(), "sector.json");
		File locations = new File(app.getFilesDir(), "location.json");
		// The two files and the adverts arrive on other threads, so all three are awaited
		// together.
		Wait.until(() -> sectors.exists() && locations.exists()
				&& ItemDetails.getIads().optJSONArray("d").length() > 0);
		assertTrue(ItemDetails.getIads().toString().contains("ImageUrl"));

		ListView list = home.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("kw6", list.getAdapter().getItem(0));
		assertEquals("kw2", list.getAdapter().getItem(4));

		home.findViewById(R.id.btn_calculator).performClick();
		assertEquals(CalculatorScreen.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockOpensLoginWhenSignedOutAndSignsOutWhenSignedIn() {
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.findViewById(R.id.btn_lock).performClick();
		assertEquals(LoginAndRegisterActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		SharedPreferences prefs = app.getSharedPreferences("RegAndLoginPref", 0);
		// commit writes the values synchronously, so the next tap sees the user as signed in.
		prefs.edit().putString("LoggedIn", "true").putString("UserId", "1").commit();
		home.findViewById(R.id.btn_lock).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Signing out removes both keys; the test waits because the removal may come after the
		// click returns.
		Wait.until(() -> !prefs.contains("LoggedIn"));
		assertFalse(prefs.contains("UserId"));
	}

	@Test
	public void offlineShowsToast() {
		// The network is removed before setup, because the check runs while the screen starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(HomeScreen.class).setup();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Can Not Connect"));
	}
}
