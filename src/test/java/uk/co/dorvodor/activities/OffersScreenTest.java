/*
 * Robolectric tests for OffersScreen. One test checks the rows the list shows, their order by
 * expiry and the intent a tap sends to OfferDetailsScreen. The other takes the device offline and
 * checks that the alert's button closes the screen before any list is loaded.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dorvodor.activities.NewsScreenTest.day;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;

@RunWith(RobolectricTestRunner.class)
public class OffersScreenTest {
	@Test
	public void listsOffersLatestExpiryFirstAndTapOpensDetail() {
		OffersScreen offers = Robolectric.buildActivity(OffersScreen.class).setup().get();
		ListView lv = (ListView) offers.findViewById(R.id.offersList);
		// Loading is asynchronous, so the test waits for an adapter before counting rows.
		Wait.until(() -> lv.getAdapter() != null);
		// Each row is title, expiry timestamp and description, ordered latest expiry first.
		String[][] expected = {
				{ "Free contractor insurance quote", "2013-09-30T23:59", "Professional indemnity cover quoted in a day." },
				{ "Discounted co-working passes", "2013-07-31T23:59", "Half-price desks in six cities." },
				{ "20% off accountancy fees", "2013-06-30T23:59", "A fifth off the first year of contractor accountancy." } };
		assertEquals(expected.length, lv.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			// Rows are built straight from the adapter, because the ListView itself is never laid
			// out.
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.title_off)).getText().toString());
			assertEquals(day(expected[i][1]), ((TextView) row.findViewById(R.id.list_row_text_date)).getText().toString());
			assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.desc_off)).getText().toString());
		}

		// Tapping row 1 should pass its index as pos and the whole backing list, so that the
		// detail screen can step between offers.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent detail = shadowOf(offers).getNextStartedActivity();
		assertEquals(OfferDetailsScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("pos", -1));
		// The list travels as a serialized List of HashMaps, and the unchecked cast assumes that
		// shape; offer_code of row 1 is the source shown for the co-working offer.
		List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) detail.getSerializableExtra("list");
		assertEquals("DeskCo", list.get(1).get("offer_code"));
	}

	@Test
	public void offlineAlertClosesScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the screen sees that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		OffersScreen offers = Robolectric.buildActivity(OffersScreen.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application Can Not Connect With Internet. Please Check Your Connection.",
				shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handler is run through the main looper, so the looper is idled
		// before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(offers.isFinishing());
		// No adapter means the offline path stopped before any offers were loaded.
		assertNull(((ListView) offers.findViewById(R.id.offersList)).getAdapter());
	}
}
