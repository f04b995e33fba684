/*
 * Robolectric test that RateCheckerDetailedScreen shows the rate passed in its intent, and that
 * its search button starts a SearchScreen filtered by the sector, location and keyword it was
 * given.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dorvodor.activities.SearchScreenTest.text;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dorvodor.R;

@RunWith(RobolectricTestRunner.class)
public class RateCheckerDetailedScreenTest {
	@Test
	public void showsTheRateAndSearchesItsSectorLocationAndKeyword() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RateCheckerDetailedScreen.class)
				.putExtra("rate", "55.0").putExtra("sectorId", "1").putExtra("locationId", "3").putExtra("keyword", "java");
		RateCheckerDetailedScreen d = Robolectric.buildActivity(RateCheckerDetailedScreen.class, in).setup().get();
		// The rate is shown exactly as passed, with no reformatting of "55.0".
		assertEquals("55.0", text(d.getWindow().getDecorView(), R.id.edit_rate_from_service));

		d.findViewById(R.id.btn_rate_checker_serch_list).performClick();
		Intent search = shadowOf(d).getNextStartedActivity();
		assertEquals(SearchScreen.class.getName(), search.getComponent().getClassName());
		// filtered to IT in London: Senior Java Architect (Manchester) is left out
		ListView list = SearchScreenTest.searchedAtStart(search);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Java Developer", text(list.getAdapter().getView(0, null, list), R.id.list_row_text));
		assertEquals("Android Developer", text(list.getAdapter().getView(1, null, list), R.id.list_row_text));
	}
}
