/*
 * Robolectric tests for RateCheckerScreen. Checking a rate opens a dialog whose title carries the
 * rate from the service, and Yes starts a SearchScreen for the same keyword, sector and location.
 * The form reports a missing keyword, sector, location or connection one at a time, in that order.
 * filled runs SearchScreenTest.home first so the sector and location lists exist before the screen
 * is built, and rateDialog presses the check button and waits for the dialog. The last test builds
 * the screen without those lists and checks that it fetches them itself.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dorvodor.activities.SearchScreenTest.latestAlert;
import static uk.co.dorvodor.activities.SearchScreenTest.select;
import static uk.co.dorvodor.activities.SearchScreenTest.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;

@RunWith(RobolectricTestRunner.class)
public class RateCheckerScreenTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A rate checker opened after HomeScreen's collector wrote the lists, with the fields filled. */
	private RateCheckerScreen filled(String keyword, String sector, String location) {
		// home has the collector write the sector and location files; building the rate checker
		// after that lets its spinners fill from them.
		SearchScreenTest.home();
		RateCheckerScreen r = Robolectric.buildActivity(RateCheckerScreen.class).setup().get();
		((EditText) r.findViewById(R.id.edit_keywords_rate_Checker)).setText(keyword);
		select(r.findViewById(R.id.sp_selector), sector);
		select(r.findViewById(R.id.sp_location), location);
		return r;
	}

	private AlertDialog rateDialog(RateCheckerScreen r) {
		r.findViewById(R.id.btn_chk_rate).performClick();
		// The rate comes back asynchronously, so the dialog is waited for rather than read at
		// once.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void dialogShowsTheServiceRateAndYesSearchesTheRateJobs() {
		// The keyword carries surrounding spaces into the check.
		RateCheckerScreen r = filled(" android developer ", "Information Technology", "London");
		AlertDialog dialog = rateDialog(r);
		// Android Developer (50 an hour) in IT, London; Yes hands on the keyword the check sent
		assertEquals("Job Rate : £ 50.0 per Hour", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the Yes handler, which starts the search.
		shadowOf(Looper.getMainLooper()).idle();
		Intent search = shadowOf(r).getNextStartedActivity();
		assertEquals(SearchScreen.class.getName(), search.getComponent().getClassName());

		ListView list = SearchScreenTest.searchedAtStart(search);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Android Developer", text(list.getAdapter().getView(0, null, list), R.id.list_row_text));
	}

	@Test
	public void zeroRateSaysNoJobs() {
		// nurse matches no IT job in London, so the rate is 0.0, and a second alert's message says
		// no jobs were found.
		AlertDialog dialog = rateDialog(filled("nurse", "Information Technology", "London"));
		assertEquals("Job Rate : £ 0.0 per Hour", shadowOf(dialog).getTitle().toString());
		assertTrue(latestAlert().startsWith("No jobs have been found"));
	}

	@Test
	public void missingKeywordSectorLocationAndOfflineAlert() {
		// Sector and Location are the spinners' placeholder entries, so both count as not chosen.
		RateCheckerScreen r = filled("", "Sector", "Location");
		r.findViewById(R.id.rele_main).performClick(); // a tap on the background with no field focused
		r.findViewById(R.id.btn_chk_rate).performClick();
		// Each press reports only the first missing field, so the fields are supplied one by one
		// to reach each message in turn.
		assertEquals(r.getString(R.string.er_rc_entr_keyword), latestAlert());
		((EditText) r.findViewById(R.id.edit_keywords_rate_Checker)).setText("java");
		r.findViewById(R.id.btn_chk_rate).performClick();
		assertEquals(r.getString(R.string.er_rc_slct_sector), latestAlert());
		select(r.findViewById(R.id.sp_selector), "Finance");
		r.findViewById(R.id.btn_chk_rate).performClick();
		assertEquals(r.getString(R.string.er_rc_slct_location), latestAlert());
		select(r.findViewById(R.id.sp_location), "London");
		// Going offline only after every field is valid shows that the connection is checked last.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		r.findViewById(R.id.btn_chk_rate).performClick();
		assertTrue(latestAlert().contains("Can Not Connect"));
	}

	@Test
	public void openedOnlineWithoutTheListsFetchesThemAndThenChecksARate() {
		// No home() call here, so the screen opens without the sector and location files.
		RateCheckerScreen r = Robolectric.buildActivity(RateCheckerScreen.class).setup().get();
		Spinner sectors = r.findViewById(R.id.sp_selector);
		Spinner locations = r.findViewById(R.id.sp_location);
		// The spinner counts include a placeholder at position 0, as the location checks below
		// show.
		Wait.until(() -> sectors.getCount() == 4);
		// A non-empty sector.json shows the fetched list was also written to disk.
		assertTrue(new File(app.getFilesDir(), "sector.json").length() > 0);
		assertEquals(5, locations.getCount());
		assertEquals("Location", locations.getItemAtPosition(0));
		assertEquals("Edinburgh", locations.getItemAtPosition(3));

		((EditText) r.findViewById(R.id.edit_keywords_rate_Checker)).setText("nurse");
		select(sectors, "Healthcare");
		select(locations, "Edinburgh");
		// The fetch shows a progress dialog; resetting clears it so that rateDialog waits for the
		// rate dialog instead of returning the progress one.
		ShadowAlertDialog.reset(); // the collector's progress dialog
		assertEquals("Job Rate : £ 28.0 per Hour", shadowOf(rateDialog(r)).getTitle().toString());
	}
}
