/*
 * Tests creating and editing jobs on CreateJobsSettingScreen against the real database. rows,
 * which the calendar and job-list tests also use, flattens either the events table or the jobs
 * table into pipe-joined strings. fillAndSave types into the fields, picks shape and colour by
 * spinner position and taps the button, and alert reads the newest dialog. The tests cover a new
 * job being saved before the screen moves to the job list, alerts for empty fields and for a
 * duplicate short name, shape and colour that keep the screen open, and an edit that refuses
 * another job's values but otherwise carries the job's events along.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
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
public class CreateJobsSettingScreenTest {

	/** Rows of a table as "col1|col2|..." (the id left out). */
	static List<String> rows(boolean events) {
		// Each call opens its own connection and closes it together with the cursor before
		// returning.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = events ? db.getAllData() : db.getAllLocal_Job_Data();
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder b = new StringBuilder();
			// Starting at column 1 skips the id, and the separator goes before every value except
			// the first, so values A, B, C become A|B|C.
			for (int i = 1; i < c.getColumnCount(); i++) b.append(i > 1 ? "|" : "").append(c.getString(i));
			out.add(b.toString());
		}
		c.close();
		db.close();
		return out;
	}

	/** Fills the screen's fields and spinners (shape, colour positions) and taps Create / Save. */
	private static void fillAndSave(CreateJobsSettingScreen s, String name, String shName, int shape, int color) {
		((EditText) s.findViewById(R.id.edit_c_job_name)).setText(name);
		((EditText) s.findViewById(R.id.edit_c_job_sh_name)).setText(shName);
		((EditText) s.findViewById(R.id.edit_c_job_desc)).setText("desc");
		((Spinner) s.findViewById(R.id.icon_spinner_c_job)).setSelection(shape);
		// Each selection is followed by an idle so the spinner's listener has recorded the choice
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) s.findViewById(R.id.color_spinner)).setSelection(color);
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.btn_create_job).performClick();
		// Idling after the click lets an alert or a follow-up posted to the main looper appear
		// before the caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null if no dialog has been shown yet.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void createsJobThenSameShortNameShapeColourAlerts() {
		CreateJobsSettingScreen s = Robolectric.buildActivity(CreateJobsSettingScreen.class).setup().get();
		// Positions 1 and 6 are stored as "square" and "red", as the expected row below shows.
		fillAndSave(s, "Acme Ltd", "ACM", 1, 6); // Square, Red
		// The preview image's background is the drawable for the chosen shape and colour.
		assertEquals(R.drawable.b_squre_red,
				shadowOf(((ImageView) s.findViewById(R.id.img)).getBackground()).getCreatedFromResId());
		// Finishing is waited for, not checked at once, before reading the next started activity.
		Wait.until(s::isFinishing);
		assertEquals(ListOfCurrentJobsScreen.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of("Acme Ltd|ACM|square|red|desc"), rows(false));

		CreateJobsSettingScreen again = Robolectric.buildActivity(CreateJobsSettingScreen.class).setup().get();
		// A different name with the same short name, shape and colour is refused, and the job
		// count stays at 1.
		fillAndSave(again, "Other name", "ACM", 1, 6);
		assertEquals("Job Already Exist", alert());
		assertFalse(again.isFinishing());
		assertEquals(1, rows(false).size());
	}

	@Test
	public void emptyNameOrShortNameAlerts() {
		CreateJobsSettingScreen s = Robolectric.buildActivity(CreateJobsSettingScreen.class).setup().get();
		// The three calls give three different messages, for both fields empty, the name empty and
		// the short name empty; the same screen is reused because each failed save leaves it open.
		fillAndSave(s, "", "", 0, 0);
		assertEquals(s.getString(R.string.er_cal_job_name_and_sh_name), alert());
		fillAndSave(s, "", "ACM", 0, 0);
		assertEquals(s.getString(R.string.er_cal_job_name), alert());
		fillAndSave(s, "Acme", "", 0, 0);
		assertEquals(s.getString(R.string.er_cal_job_sh_name), alert());
		assertFalse(s.isFinishing());
		assertEquals(0, rows(false).size());
	}

	@Test
	public void editFromJobListMovesItsEventsAndRefusesAnotherJobsValues() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insert("Acme Ltd", "ACM", "circle", "blue", "desc");
		db.insert("Beta", "BET", "square", "green", "d");
		// The first job gets two events and the second job gets one, so the edit can be seen to
		// touch only the first job's events.
		db.insert_event("3-March-2026", "ACM", "circle", "blue", "3-March-2026");
		db.insert_event("4-March-2026", "ACM", "circle", "blue", "4-March-2026");
		db.insert_event("4-March-2026", "BET", "square", "green", "4-March-2026");
		db.close();

		ListOfCurrentJobsScreen list = Robolectric.buildActivity(ListOfCurrentJobsScreen.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.jobList_existing);
		// The list is filled asynchronously, so the test waits for both rows.
		Wait.until(() -> lv.getChildCount() == 2);
		lv.getChildAt(0).findViewById(R.id.icon_edit_job).performClick();
		// The edit icon of the first row starts an intent, and the edit screen below is built from
		// it.
		Intent edit = shadowOf(list).getNextStartedActivity();

		CreateJobsSettingScreen s = Robolectric.buildActivity(CreateJobsSettingScreen.class, edit).setup().get();
		assertEquals("Acme Ltd", ((EditText) s.findViewById(R.id.edit_c_job_name)).getText().toString());
		// When opened for editing, the button reads Save rather than Create.
		assertEquals("Save", ((Button) s.findViewById(R.id.btn_create_job)).getText().toString());

		// The second job's exact short name, shape and colour is refused even though the job being
		// edited has a different name.
		fillAndSave(s, "Acme Ltd", "BET", 1, 2); // Beta's short name, square, green
		assertEquals("Job Already Exist", alert());
		assertFalse(s.isFinishing());

		fillAndSave(s, "Acme Ltd", "ACX", 2, 6); // Triangle, Red
		Wait.until(s::isFinishing);
		assertEquals(List.of("Acme Ltd|ACX|triangle|red|desc", "Beta|BET|square|green|d"), rows(false));
		// Both of the first job's events now carry the new short name, shape and colour, with
		// their dates kept, while the second job's event is left as it was.
		assertEquals(List.of("3-March-2026|ACX|triangle|red", "4-March-2026|ACX|triangle|red",
				"4-March-2026|BET|square|green"), rows(true));
	}
}
