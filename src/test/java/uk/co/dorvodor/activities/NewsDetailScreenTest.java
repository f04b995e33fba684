/*
 * Tests NewsDetailScreen opened the way NewsScreen opens it: openFromList loads the stub news
 * list, taps a row and builds the detail screen from the intent the list started. The tests step
 * through the four stub items with the arrow buttons and check that an arrow at either end leaves
 * the item unchanged. They also check the shown title, author, link, date and text, and check that
 * share starts a chooser around an email-type send intent for the item being shown.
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
public class NewsDetailScreenTest {
	private NewsDetailScreen detail;

	// opens the detail the way the list does, by a tap on its row
	private void openFromList(int pos) {
		NewsScreen news = Robolectric.buildActivity(NewsScreen.class).setup().get();
		ListView lv = (ListView) news.findViewById(R.id.newsList);
		// Waits until the adapter exists and holds the requested position, because the news
		// arrives from the stub server.
		Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > pos);
		// performItemClick calls the list's item listener as a tap would, with a freshly built row
		// and the position also passed as the id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		detail = Robolectric.buildActivity(NewsDetailScreen.class, shadowOf(news).getNextStartedActivity()).setup().get();
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private void assertShows(String title) {
		assertEquals(title, text(R.id.txt_news_title));
		// The title is shown both in the body and in the header.
		assertEquals(title, text(R.id.top_title));
	}

	@Test
	public void arrowsStepThroughNewsAndStopAtBothEnds() {
		openFromList(1);
		assertShows("Tech sector hiring outlook");
		assertEquals("Jane Editor", text(R.id.txt_author_name));
		assertEquals("http://news.example/outlook", text(R.id.txt_newsurl));
		// The date is expected in the same form the list uses, computed in this JVM's zone.
		assertEquals(NewsScreenTest.day("2013-05-05T16:30"), text(R.id.txt_date_news_details));
		assertEquals("Hiring of contract developers is expected to grow.", text(R.id.txt_news_desc).trim());

		String[] titles = { "Contractor rates rise in London", "Tech sector hiring outlook", "New IR35 guidance published",
				"Year-end tax tips for contractors" };
		// Starting from item 1, two right steps reach the last item, index 3.
		for (int i = 2; i <= 3; i++) {
			detail.findViewById(R.id.btn_arrow_right).performClick();
			assertShows(titles[i]);
		}
		// On the last item, right leaves the item as it is.
		detail.findViewById(R.id.btn_arrow_right).performClick();
		assertShows(titles[3]);
		assertEquals("Sam Adviser", text(R.id.txt_author_name));
		for (int i = 2; i >= 0; i--) {
			detail.findViewById(R.id.btn_arrow_left).performClick();
			assertShows(titles[i]);
		}
		// On the first item, left does nothing; the right step after it shows that moving works
		// again.
		detail.findViewById(R.id.btn_arrow_left).performClick();
		assertShows(titles[0]);
		detail.findViewById(R.id.btn_arrow_right).performClick();
		assertShows(titles[1]);

		detail.findViewById(R.id.news_details_header_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void shareOpensChooserWithTheShownNews() {
		openFromList(0);
		// One step from item 0 means share must use the item being shown, not the one the screen
		// opened with.
		detail.findViewById(R.id.btn_arrow_right).performClick();
		detail.findViewById(R.id.btn_share_news_details).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The send intent uses the email type, message/rfc822.
		assertEquals("message/rfc822", send.getType());
		String body = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Tech sector hiring outlook"));
		assertTrue(body, body.contains("http://news.example/outlook"));
	}
}
