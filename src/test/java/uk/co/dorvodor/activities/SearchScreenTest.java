/*
 * Robolectric tests for SearchScreen, plus static helpers that the other screen tests share. home
 * resets the ads held in ItemDetails to an empty list and waits until HomeScreen's collector fills
 * it again, taking that as the sign its data files are written. search, clickAndWait and
 * searchedAtStart build on home to run a search and wait until the button label returns from
 * Cancel to Search. The tests cover filtered results with the recent-search row saved through
 * DBAdapter, cancelling a search, restoring a recent search from home, and the empty-keyword and
 * offline alerts.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;
import uk.co.dorvodor.adapters.DBAdapter;
import uk.co.dorvodor.util.ItemDetails;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** HomeScreen online: its collector writes sector.json and location.json, then the adverts. */
	static HomeScreen home() {
		// ItemDetails keeps the ads in static state; clearing them first stops the wait below from
		// passing on ads left by an earlier load, so it passes only once HomeScreen has loaded
		// again.
		ItemDetails.setIads(new JSONObject(Collections.singletonMap("d", new JSONArray())));
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		Wait.until(() -> ItemDetails.getIads().optJSONArray("d").length() > 0);
		return home;
	}

	/** HomeScreen's search button, then a search with the given filters; the result list. */
	static SearchScreen search(String keyword, String sector, String location, String rate) {
		HomeScreen home = home();
		home.findViewById(R.id.btn_searchbutton).performClick();
		// The search button only records an intent, so SearchScreen is built from that intent.
		SearchScreen s = Robolectric.buildActivity(SearchScreen.class, shadowOf(home).getNextStartedActivity()).setup().get();
		select(s.findViewById(R.id.sp_selector), sector);
		select(s.findViewById(R.id.sp_location), location);
		((EditText) s.findViewById(R.id.edit_search_w)).setText(keyword);
		((EditText) s.findViewById(R.id.edit_rate)).setText(rate);
		// The filters and text are set before the click, so the search runs with all four values.
		clickAndWait(s);
		return s;
	}

	static void clickAndWait(SearchScreen s) {
		Button btn = s.findViewById(R.id.btn_search_w);
		btn.performClick();
		// The button label is the running flag: Cancel while a search runs and Search once it
		// ends, so the wait below ends with the search.
		assertEquals("Cancel", btn.getText().toString());
		Wait.until(() -> btn.getText().toString().equals("Search"));
	}

	/** SearchScreen started with a keyword searches at once; its result list when done. */
	static ListView searchedAtStart(Intent intent) {
		SearchScreen s = Robolectric.buildActivity(SearchScreen.class, intent).setup().get();
		Button btn = s.findViewById(R.id.btn_search_w);
		// There is no click here: a SearchScreen started with a keyword begins searching by
		// itself, and the label returns to Search when that search ends.
		Wait.until(() -> btn.getText().toString().equals("Search"));
		return s.findViewById(R.id.search_list);
	}

	static void select(Spinner sp, String item) {
		for (int i = 0; i < sp.getCount(); i++) {
			// There is no break, so if an item appears twice the last match is selected; if it is
			// absent the selection is left unchanged.
			if (item.equals(sp.getItemAtPosition(i))) sp.setSelection(i);
		}
		// Idling lets the spinner's selection listener run before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String latestAlert() {
		// This fails with a NullPointerException if no dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void keywordAndFiltersListMatchingJobsAndKeepTheSearch() {
		// With IT, London and rate 45, only two of the java jobs are expected.
		SearchScreen s = search("java", "Information Technology", "London", "45");
		ListView list = s.findViewById(R.id.search_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Java Developer", text(row, R.id.list_row_text));
		// The row shows the posting date, the rate, the location and the rate unit in separate
		// views.
		assertEquals("10 May 2013", text(row, R.id.list_row_text_date));
		assertEquals("60", text(row, R.id.rate_in_txt2));
		assertEquals("London", text(row, R.id.txt_location_name_btn));
		assertEquals("per hour", text(row, R.id.rate_in_formate_txt3));
		assertEquals("Android Developer", text(list.getAdapter().getView(1, null, list), R.id.list_row_text));

		DBAdapter db = new DBAdapter(app).open();
		Cursor c = db.getAllDataForRecent();
		assertTrue(c.moveToFirst());
		// A recent search is stored in column 1 as keyword, sector id, location id and rate joined
		// by commas: Information Technology and London are saved as 1 and 3.
		assertEquals("java,1,3,45", c.getString(1));
		c.close();
		db.close();

		// The intent's pos is the tapped position, 1.
		list.performItemClick(row, 1, 1);
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(SearchDetailScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("pos", -1));
	}

	@Test
	public void cancelStopsTheSearchAndTheNextListsOnlyItsOwnJobs() throws Exception {
		SearchScreen s = search("java", "Sector", "Location", "");
		ListView list = s.findViewById(R.id.search_list);
		// This is the adapter on screen before the new searches; work on the worker thread must
		// leave its contents alone.
		ListAdapter shown = list.getAdapter();
		EditText keyword = s.findViewById(R.id.edit_search_w);
		Button btn = s.findViewById(R.id.btn_search_w);
		List<Runnable> held = new ArrayList<>(); // searches wait here until the test runs them
		// From here on, AsyncTask work is queued in held instead of running, so the test decides
		// when and on which thread it runs.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		keyword.setText("developer");
		btn.performClick();
		// The second press, while the label reads Cancel, cancels the developer search before it
		// has run.
		btn.performClick(); // Cancel
		keyword.setText("nurse");
		btn.performClick();
		// Both queued searches run in queue order on one other thread, and join waits until they
		// are done.
		Thread worker = new Thread(() -> held.forEach(Runnable::run));
		worker.start();
		worker.join();
		assertEquals(0, shown.getCount()); // the worker thread leaves the list on screen alone
		Wait.until(() -> btn.getText().toString().equals("Search"));

		// Once the nurse search completes, the list holds only its own result and none of the
		// cancelled developer matches.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Staff Nurse", text(list.getAdapter().getView(0, null, list), R.id.list_row_text));
		DBAdapter db = new DBAdapter(app).open();
		Cursor c = db.getAllDataForRecent();
		assertEquals(2, c.getCount()); // nurse and java, not the cancelled search
		assertTrue(c.moveToFirst());
		// Empty filters are saved as empty fields, so nurse is stored with no sector, location or
		// rate.
		assertEquals("nurse,,,", c.getString(1));
		c.close();
		db.close();
	}

	@Test
	public void recentSearchRowOfHomeRestoresTheSearch() {
		DBAdapter db = new DBAdapter(app).open();
		// A recent entry in the stored format: keyword android, sector 1, location 3, rate 30.
		db.insertKeyword("android,1,3,30");
		db.close();
		HomeScreen home = home();
		ListView recent = home.findViewById(R.id.list);
		// Home's recent list shows only the keyword part of the stored entry.
		assertEquals("android", recent.getAdapter().getItem(0));
		recent.performItemClick(null, 0, 0);

		SearchScreen s = Robolectric.buildActivity(SearchScreen.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Idling lets the restored values reach the spinners and fields before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android", ((EditText) s.findViewById(R.id.edit_search_w)).getText().toString());
		assertEquals("Information Technology", ((Spinner) s.findViewById(R.id.sp_selector)).getSelectedItem());
		assertEquals("London", ((Spinner) s.findViewById(R.id.sp_location)).getSelectedItem());
		assertEquals("30", ((EditText) s.findViewById(R.id.edit_rate)).getText().toString());

		// the restored filters are the ones searched: Java Developer has no "android"
		clickAndWait(s);
		ListView list = s.findViewById(R.id.search_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Android Developer", text(list.getAdapter().getView(0, null, list), R.id.list_row_text));
	}

	@Test
	public void emptyKeywordAndOfflineAlert() {
		// Built without home(), and with an empty keyword the alert appears before any connection
		// check.
		SearchScreen s = Robolectric.buildActivity(SearchScreen.class).setup().get();
		s.findViewById(R.id.btn_search_w).performClick();
		assertEquals(s.getString(R.string.er_search), latestAlert());

		// The offline state only matters once a keyword is present, so the keyword is set after
		// going offline and before the press.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) s.findViewById(R.id.edit_search_w)).setText("java");
		s.findViewById(R.id.btn_search_w).performClick();
		assertTrue(latestAlert().contains("Can Not Connect"));
	}
}
