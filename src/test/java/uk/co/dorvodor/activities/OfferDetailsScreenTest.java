/*
 * Robolectric tests for the offer detail screen, reached the way a user reaches it. OffersScreen
 * is built, a row of its list is tapped, and the intent that tap started is used to build
 * OfferDetailsScreen. openFromList stores that activity in the detail field, which text and
 * assertShows then read, so every test calls openFromList before using either helper. The tests
 * check arrow navigation through the listed offers, the back button and the share chooser.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailsScreenTest {
	/**
	 * Set only by openFromList; text and assertShows dereference it, so calling them first throws
	 * a NullPointerException.
	 */
	private OfferDetailsScreen detail;

	// opens the detail the way the list does, by a tap on its row
	private void openFromList(int pos) {
		OffersScreen offers = Robolectric.buildActivity(OffersScreen.class).setup().get();
		ListView lv = (ListView) offers.findViewById(R.id.offersList);
		// The list loads asynchronously, so this waits until the adapter exists and has a row at
		// pos; otherwise getView or performItemClick would run against an absent or short adapter.
		Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > pos);
		// The row view is built fresh from the adapter because the ListView is never laid out; pos
		// is passed as both position and id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		// The click only records the started intent in the shadow; building the detail activity
		// from that same intent gives it whatever extras the list attached.
		detail = Robolectric.buildActivity(OfferDetailsScreen.class, shadowOf(offers).getNextStartedActivity()).setup().get();
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * The title is checked twice because the screen shows it both in the body and in the header
	 * bar.
	 */
	private void assertShows(String title, String source) {
		assertEquals(title, text(R.id.txt_offer_title));
		assertEquals(title, text(R.id.top_title));
		assertEquals(source, text(R.id.txt_offer_source_code));
	}

	@Test
	public void arrowsStepThroughOffersAndStopAtBothEnds() {
		// Position 1 is the middle of the three offers in list order, so each arrow has a
		// neighbour to move to.
		openFromList(1);
		assertShows("Discounted co-working passes", "DeskCo");
		assertEquals("http://offers.example/desks", text(R.id.txt_offer_url));
		assertEquals(NewsScreenTest.day("2013-07-31T23:59"), text(R.id.txt_offer_dex_date));
		// trim lets the description view carry surrounding whitespace without failing the
		// comparison.
		assertEquals("Half-price desks in six cities.", text(R.id.txt_offer_desc).trim());

		detail.findViewById(R.id.btn_arrow_right).performClick();
		assertShows("20% off accountancy fees", "AccountCo");
		// the last offer: right stays, and one left goes straight back to the one before
		detail.findViewById(R.id.btn_arrow_right).performClick();
		assertShows("20% off accountancy fees", "AccountCo");
		detail.findViewById(R.id.btn_arrow_left).performClick();
		assertShows("Discounted co-working passes", "DeskCo");
		detail.findViewById(R.id.btn_arrow_left).performClick();
		assertShows("Free contractor insurance quote", "InsureCo");
		detail.findViewById(R.id.btn_arrow_left).performClick();
		assertShows("Free contractor insurance quote", "InsureCo");
		detail.findViewById(R.id.btn_arrow_right).performClick();
		assertShows("Discounted co-working passes", "DeskCo");

		// The header's back button finishes the activity rather than starting another one.
		detail.findViewById(R.id.header_back_offer_detial).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void shareOpensChooserWithTheShownOffer() {
		// Position 0 is the insurance offer, whose title and URL the share text must carry.
		openFromList(0);
		detail.findViewById(R.id.btn_share_offer_detials).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, so the subject and body
		// are read from that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Saw this offer and thought of you...", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only containment is checked, so any other wording around the title and URL in the body
		// is left free.
		String body = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Free contractor insurance quote"));
		assertTrue(body, body.contains("http://offers.example/insurance"));
	}
}
