/*
 * Tests NewsScreen against the stub server's news. Online, the list shows the four items newest
 * first, each with its title, date and text, and a tap starts NewsDetailScreen with the tapped
 * position and the whole list. Offline, an alert is shown whose OK closes the screen, and no
 * adapter is ever set. day is shared with NewsDetailScreenTest so both tests expect the same date
 * text.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;

@RunWith(RobolectricTestRunner.class)
public class NewsScreenTest {
	// the list's date of a stub date (UTC), in this JVM's zone
	static String day(String utc) {
		// Appends seconds and a Z so the stub's minute-precision UTC time parses as an instant,
		// then formats it as two-digit day, short English month name and year in the default zone;
		// in a zone far from UTC the shown day may differ from the UTC day.
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(Date.from(Instant.parse(utc + ":00Z")));
	}

	@Test
	public void listsNewsNewestFirstAndTapOpensDetail() {
		NewsScreen news = Robolectric.buildActivity(NewsScreen.class).setup().get();
		ListView lv = (ListView) news.findViewById(R.id.newsList);
		// The adapter is set only after the download finishes, so its presence is the signal to
		// wait for.
		Wait.until(() -> lv.getAdapter() != null);
		// Expected rows, newest first; the last item is older than the rest, which tests the
		// ordering across years.
		String[][] expected = {
				{ "Contractor rates rise in London", "2013-05-12T08:00", "Day rates for IT contractors in London rose again this spring." },
				{ "Tech sector hiring outlook", "2013-05-05T16:30", "Hiring of contract developers is expected to grow." },
				{ "New IR35 guidance published", "2013-04-28T12:00", "The new guidance explains how contracts are judged." },
				{ "Year-end tax tips for contractors", "2011-12-20T09:00", "Five things to sort out before the tax year ends." } };
		assertEquals(expected.length, lv.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals(day(expected[i][1]), ((TextView) row.findViewById(R.id.list_row_text_date)).getText().toString());
			assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.desc)).getText().toString());
		}

		// Taps the third row, position 2.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsDetailScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("pos", -1));
		// The intent carries the whole list as well as the position, which lets the detail screen
		// step to neighbouring items.
		List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) detail.getSerializableExtra("list");
		assertEquals("New IR35 guidance published", list.get(2).get("news_title"));
	}

	@Test
	public void offlineAlertClosesScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before setup, because the check runs while the screen starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsScreen news = Robolectric.buildActivity(NewsScreen.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application Can Not Connect With Internet. Please Check Your Connection.",
				shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the finish requested by the button take effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(news.isFinishing());
		// No download was started, so the list never received an adapter.
		assertNull(((ListView) news.findViewById(R.id.newsList)).getAdapter());
	}
}
