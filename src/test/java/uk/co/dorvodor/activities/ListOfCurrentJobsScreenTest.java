/*
 * Tests ListOfCurrentJobsScreen with two jobs that each have one event. Delete asks for
 * confirmation: No keeps everything, while Yes removes the job and its events from the database
 * and leaves one row in the list. The create button finishes the list at once after starting
 * CreateJobsSettingScreen, while the calendar button finishes it later, so that case is waited
 * for. Database contents are read through rows from CreateJobsSettingScreenTest.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dorvodor.activities.CreateJobsSettingScreenTest.rows;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dorvodor.R;
import uk.co.dorvodor.Wait;
import uk.co.dorvodor.adapters.DBAdapter;

@RunWith(RobolectricTestRunner.class)
public class ListOfCurrentJobsScreenTest {

	@Test
	public void deleteAsksThenYesRemovesJobAndItsEvents() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insert("Acme Ltd", "ACM", "circle", "blue", "desc");
		db.insert("Beta", "BET", "square", "green", "d");
		// Giving each job one event shows that deleting one job leaves the other job's event in
		// place.
		db.insert_event("3-March-2026", "ACM", "circle", "blue", "3-March-2026");
		db.insert_event("4-March-2026", "BET", "square", "green", "4-March-2026");
		db.close();

		ListOfCurrentJobsScreen list = Robolectric.buildActivity(ListOfCurrentJobsScreen.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.jobList_existing);
		// The rows appear asynchronously, so the test waits for both of them.
		Wait.until(() -> lv.getChildCount() == 2);
		assertEquals("Acme Ltd", ((TextView) lv.getChildAt(0).findViewById(R.id.txt_job_name)).getText().toString());

		lv.getChildAt(0).findViewById(R.id.icon_delete_job).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.er_list_job_delete), shadowOf(d).getMessage().toString());
		// No closes the dialog; after idling, both jobs are still stored.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(false).size());

		lv.getChildAt(0).findViewById(R.id.icon_delete_job).performClick();
		// Yes deletes the first row's job, and the list then refreshes to one row, which is waited
		// for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> lv.getChildCount() == 1);
		assertEquals("Beta", ((TextView) lv.getChildAt(0).findViewById(R.id.txt_job_name)).getText().toString());
		assertEquals(List.of("Beta|BET|square|green|d"), rows(false));
		// Only the deleted job's event is gone.
		assertEquals(List.of("4-March-2026|BET|square|green"), rows(true));
	}

	@Test
	public void buttonsOpenCalendarAndCreateScreens() {
		ListOfCurrentJobsScreen list = Robolectric.buildActivity(ListOfCurrentJobsScreen.class).setup().get();
		list.findViewById(R.id.btn_create_job).performClick();
		assertEquals(CreateJobsSettingScreen.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The create button finishes the list straight away, so no wait is needed here.
		assertTrue(list.isFinishing());

		ListOfCurrentJobsScreen list2 = Robolectric.buildActivity(ListOfCurrentJobsScreen.class).setup().get();
		list2.findViewById(R.id.btn_job_calender).performClick();
		// The calendar button finishes the list later, so finishing is waited for before reading
		// the started activity.
		Wait.until(list2::isFinishing);
		assertEquals(CalendarScreen.class.getName(),
				shadowOf(list2).getNextStartedActivity().getComponent().getClassName());
	}
}
